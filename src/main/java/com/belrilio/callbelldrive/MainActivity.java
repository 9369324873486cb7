/*
 * Main screen. It shows branch info and balances from LoginInfo.Instance.UserInfo, so that object
 * must be loaded before this activity starts. A wheel of five call-type images selects BtnPos
 * through setInfoText. The Call button checks the phone permission, asks the server for a number
 * matching the selected type, and dials it. The menu button opens an OptionDialog whose selected
 * index starts sub-screens or fetches a recommendation message to share. Returning from
 * sub-screens refreshes the figures shown. When no Uuid is stored, the screen backs out shortly
 * after creation.
 */
package com.belrilio.callbelldrive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult, checked in onActivityResult. REQ_CALL is the
     * permission request code matched in onRequestPermissionsResult.
     */
    public static final int REQ_ACCOUNT = 1;
    public static final int REQ_RCMM_LIST = 2;
    public static final int REQ_RCMM_CHANGE = 3;
    public static final int REQ_PRIVACY = 4;
    public static final int REQ_LOCATION = 11;
    public static final int REQ_CALL = 12;

    /**
     * The position of each entry is the index passed to onOptionSelect, so reordering these lines
     * changes what each menu item opens.
     */
    private ArrayList<BaseAdapterObject> alOpt;

    private CLButton btMenu;
    private KeyValueView kvMile;
    private KeyValueView kvRcmm;
    private CLTextView tvDepName;
    private CLTextView tvDepPr;
    private ImageView ivDepLogo;
    private ImageView ivWheel;
    private ImageView ivCall;
    private ImageView ivDriver;
    private ImageView ivFlower;
    private ImageView ivQuick;
    private ImageView ivGuard;
    private ImageView ivOther;
    private CLTextView tvOther;
    private CLTextView tvInfo;

    /**
     * Selected call type, numbered as in setInfoText (0 guard to 4 other). Only setInfoText
     * assigns it, and requestDialButton reads it.
     */
    private int BtnPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        alOpt = new ArrayList<>();
        // Icon resource 0 makes MenuSelectObject hide the icon and shift the text left.
        alOpt.add(new MenuSelectObject(0, "적립내역 보기"));
        alOpt.add(new MenuSelectObject(0, "적립금 지급방식 보기"));
        alOpt.add(new MenuSelectObject(0, "추천인 목록 보기"));
        alOpt.add(new MenuSelectObject(0, "추천인 변경하기"));
        alOpt.add(new MenuSelectObject(0, "지인에게 추천 메세지 보내기"));
        alOpt.add(new MenuSelectObject(0, "개인정보 취급방침 보기"));

        btMenu = (CLButton) findViewById(R.id.BtnMenu);
        kvMile = (KeyValueView) findViewById(R.id.KeyMile);
        kvRcmm = (KeyValueView) findViewById(R.id.KeyRcmm);
        tvDepName = (CLTextView) findViewById(R.id.TxtDepName);
        tvDepPr = (CLTextView) findViewById(R.id.TxtDepPr);
        ivDepLogo = (ImageView) findViewById(R.id.ImgDepLogo);
        ivWheel = (ImageView) findViewById(R.id.ImgWheel);
        ivCall = (ImageView) findViewById(R.id.ImgCall);
        ivDriver = (ImageView) findViewById(R.id.ImgDriver);
        ivFlower = (ImageView) findViewById(R.id.ImgFlower);
        ivQuick = (ImageView) findViewById(R.id.ImgQuick);
        ivGuard = (ImageView) findViewById(R.id.ImgGuard);
        ivOther = (ImageView) findViewById(R.id.ImgOther);
        tvOther = (CLTextView) findViewById(R.id.TxtOther);
        tvInfo = (CLTextView) findViewById(R.id.TxtInfo);

        // These key-value views only display figures.
        kvMile.setEnabled(false);
        kvRcmm.setEnabled(false);

        btMenu.setOnClickListener(onBtnMenu);
        ivCall.setOnClickListener(onBtnCall);
        // The five type images share one listener, which tells them apart by comparing view
        // identity.
        ivDriver.setOnClickListener(onCallType);
        ivFlower.setOnClickListener(onCallType);
        ivQuick.setOnClickListener(onCallType);
        ivGuard.setOnClickListener(onCallType);
        ivOther.setOnClickListener(onCallType);

        displayDeputyInfo();
        // Starts with index 2 (designated driving) selected and its button disabled.
        setInfoText(2);

        // With no stored Uuid the screen backs out after 100 ms. Posting it delays the back press
        // until after onCreate returns.
        if (CLString.isEmpty(LoginInfo.Instance.Uuid))
            btMenu.postDelayed(onDelayBack, 100);
    }

    //-------------------------------------------------------------------------
    // 돌아가기 예약
    //-------------------------------------------------------------------------
    private Runnable onDelayBack = new Runnable() {
        @Override
        public void run() {
            onBackPressed();
        }
    };

    //-------------------------------------------------------------------------
    // 액티비티 결과
    //-------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Mileage and recommend count are re-read from the shared UserInfo after those screens
        // return, whatever their result code.
        if (requestCode == REQ_ACCOUNT) {
            kvMile.setVal(LoginInfo.Instance.UserInfo.Mileage, " 원");
        }
        if (requestCode == REQ_RCMM_LIST) {
            kvRcmm.setVal(LoginInfo.Instance.UserInfo.CntRcmm, " 명");
        }
        // Branch info is redrawn only when the recommender change reports RESULT_OK.
        if (requestCode == REQ_RCMM_CHANGE && resultCode == RESULT_OK) {
            displayDeputyInfo();
        }

        super.onActivityResult(requestCode, resultCode, data);

        // After the privacy notice closes, the same empty-Uuid check as in onCreate runs again.
        if (requestCode == REQ_PRIVACY) {
            if (CLString.isEmpty(LoginInfo.Instance.Uuid))
                btMenu.postDelayed(onDelayBack, 100);
        }
    }

    //-----------------------------------------------------------------------------
    // 권한상태 변화 이벤트
    //-----------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super. onRequestPermissionsResult (requestCode, permissions, grantResults);
        if (requestCode== REQ_CALL) {
            // An empty grantResults array, as when the request is cancelled, is treated as a
            // denial and shows the toast.
            if (grantResults.length> 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                requestDialButton();
            else
                Toast.makeText (getApplicationContext (), "전화 권한을 설정해야 전화를 걸 수 있습니다.", Toast. LENGTH_LONG). show ();
        }
    }

    //-------------------------------------------------------------------------
    // [Call] 버튼터치
    //-------------------------------------------------------------------------
    private OnSmartClickListener onBtnCall = new OnSmartClickListener() {
        @Override
        public void onSmartClick (View v) {
            // The permission is checked on every tap. When it is missing, dialing resumes from
            // onRequestPermissionsResult once it is granted.
            int permissionCall = ContextCompat.checkSelfPermission(MainActivity. this, Manifest. permission.CALL_PHONE);
            if (permissionCall == PackageManager.PERMISSION_GRANTED)
                requestDialButton();
            else
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest. permission.CALL_PHONE}, REQ_CALL);
        }
    };

    private void requestDialButton () {
        // Maps the UI index to the server's type code: 0→"3", 1→"1", 2→"0", 3→"2", 4→"4". For
        // example, selecting the guard (BtnPos 0) sends "3".
        String ctype = "0";
        if (BtnPos== 1) ctype= "1";        //꽃배달
        if (BtnPos== 2) ctype= "0";        //대리운전
        if (BtnPos== 3) ctype= "2";        //퀵배송
        if (BtnPos== 0) ctype= "3";        //경비원
        if (BtnPos== 4) ctype= "4";        //기타

        Map<String ,String> reqParams = Const.getCommonBody ();
        reqParams. put ("depart", "");
        reqParams. put ("ctype", ctype);
        GsonRequest gsonRequest = new GsonRequest (Const.urlAppDialButton (), reqParams, CallRes. AppDial. class, onResDialButton, onResError);
        VolleySingleton.instance (getApplicationContext ()). addQueue (gsonRequest);
    }

    private Response. Listener <CallRes. AppDial> onResDialButton = new Response. Listener <CallRes. AppDial> () {
        @Override
        public void onResponse (CallRes. AppDial res) {
            // An error message from the server stops here, and no call is made.
            if (Const.showErrorMsg (MainActivity. this, res. ErrMsg)) return;

            String tel = res.Tel;

            // ACTION_CALL needs CALL_PHONE. If that permission is lost before the reply arrives,
            // the SecurityException is swallowed and nothing is dialed.
            try {
                Intent intent = new Intent (Intent. ACTION_CALL, Uri.parse ("tel:" + tel));
                startActivity (intent);
            }
            catch (SecurityException e) {}
        }
    };

    /**
     * Shared by the dial request and the recommendation-message request.
     */
    private Response. ErrorListener onResError = new Response. ErrorListener () {
        @Override
        public void onErrorResponse (VolleyError error) {
            Const.showErrorMsg (MainActivity. this, error);
        }
    };

    //-------------------------------------------------------------------------
    // [메뉴] 버튼터치
    //-------------------------------------------------------------------------
    private OnSmartClickListener onBtnMenu = new  OnSmartClickListener () {
        @Override
        public void onSmartClick (View v) {
            // A new dialog is built on each tap from the same alOpt list.
            OptionDialog od = new OptionDialog(MainActivity.this);
            od.setListener(1, onOptionSelect, alOpt);
            od.show();
        }
    };

    //-------------------------------------------------------------------------
    // 호출종류 버튼터치
    //-------------------------------------------------------------------------
    private View.OnClickListener onCallType = new View.OnClickListener () {
        @Override
        public void onClick (View view) {
            // Defaults (index 2, angle 0) apply to ivDriver. The other four images set angles in
            // 36° steps: guard 72, flower 36, quick -36, other -72.
            int selIdx = 2;
            float angle = 0;

            if (view== ivGuard) {
                selIdx= 0;
                angle= 72;
            }
            if (view== ivFlower) {
                selIdx= 1;
                angle= 36;
            }
            if (view== ivQuick) {
                selIdx= 3;
                angle= -36;
            }
            if (view== ivOther) {
                selIdx= 4;
                angle= -72;
            }

            setInfoText (selIdx);

            // Pivot at 35.5% of the wheel's height, e.g. 142 px for a 400 px tall view. The
            // rotation is absolute, so reselecting a type never turns the wheel further.
            ivWheel.setPivotY (ivWheel.getHeight () * 0.355f);
            ivWheel.animate (). rotation (angle);
            // View.animate returns the same animator each time, so this duration applies to the
            // rotation set just above.
            ivWheel.animate ().setDuration (500);
            ivWheel.animate (). start ();
        }
    };

    //-----------------------------------------------------------------------------
    // 메뉴 옵션 선택
    //-----------------------------------------------------------------------------
    private OptionDialog. IOptionDialogListener onOptionSelect= new OptionDialog.IOptionDialogListener () {
        @Override
        public void onOptionSelect (int reqCode, int idx) {
            // idx matches the alOpt order. Items 0, 2, 3 and 5 start for a result that
            // onActivityResult handles; item 1 starts without one; item 4 sends a request instead.
            if (idx== 0) {
                Intent intent= new Intent (MainActivity. this, AccountActivity. class);
                startActivityForResult (intent, REQ_ACCOUNT);
            }

            if (idx== 1) {
                Intent intent= new Intent (MainActivity. this, MileageRuleActivity. class);
                startActivity (intent);
            }

            if (idx== 2) {
                Intent intent= new Intent (MainActivity. this, RecommListActivity. class);
                startActivityForResult (intent, REQ_RCMM_LIST);
            }
            if (idx== 3) {
                Intent intent= new Intent (MainActivity. this, RecommActivity. class);
                // Opens the recommender screen in change mode (1); on RESULT_OK, onActivityResult
                // redraws the branch info.
                intent.putExtra (RecommActivity.CHANGE_MODE, 1);
                startActivityForResult (intent, REQ_RCMM_CHANGE);
            }
            if (idx== 4) {
                Map <String, String> reqParams = Const.getCommonBody ();
                // The app's own code from resources selects which message the server returns.
                reqParams. put ("app_code", getResources (). getString (R.string.app_code));
                GsonRequest gsonRequest = new GsonRequest <> (Const.urlGetRecommMsg (), reqParams, CallRes. RcmmMsg. class, onResRecommMsg, onResError);
                VolleySingleton.instance (getApplicationContext ()). addQueue (gsonRequest);
            }
            if (idx== 5) {
                Intent intent= new Intent (MainActivity. this, NoticeActivity. class);
                startActivityForResult (intent, REQ_PRIVACY);
            }
        }
    };

    private Response. Listener <CallRes. RcmmMsg> onResRecommMsg= new Response. Listener <CallRes. RcmmMsg> () {
        @Override
        public void onResponse (CallRes. RcmmMsg res) {
            if (Const.showErrorMsg (MainActivity. this, res. ErrMsg)) return;

            // String.replace swaps every "[PHONE]" in the server text for the fixed label.
            String msg= res. RcmmMsg. replace ("[PHONE]", "[내 핸드폰 번호]를 ");
            String title= "앱을 선택하세요";

            Intent sendIntent = new Intent ();
            sendIntent. setAction (Intent. ACTION_SEND);
            sendIntent. setType ("text/plain");
            sendIntent. putExtra (Intent. EXTRA_TEXT, msg);
            // Shows the system chooser so the user picks which app sends the plain-text message.
            Intent chooser = Intent. createChooser (sendIntent, title);

            startActivity (chooser);
        }
    };

    //-------------------------------------------------------------------------
    // 지사정보 보여주기
    //-------------------------------------------------------------------------
    private void displayDeputyInfo () {
        // Every value shown here comes from the shared UserInfo.
        tvOther.setText (LoginInfo. Instance. UserInfo. OtherName);
        kvMile. setKeyVal ("적립금", LoginInfo. Instance. UserInfo. Mileage, " 원");
        kvRcmm. setKeyVal ("추천하기", LoginInfo. Instance. UserInfo. CntRcmm, " 명");

        // Without a logo URL the branch name and PR text are shown and the logo view is hidden.
        // With one, the texts are hidden and Const.loadImage fills ivDepLogo.
        if (CLString. isEmpty (LoginInfo.Instance. UserInfo. DepLogo)) {
            tvDepName.setText (LoginInfo. Instance. UserInfo. DepName);
            tvDepPr.setText (LoginInfo. Instance. UserInfo. DepPr);
            tvDepName.setVisibility (View. VISIBLE);
            tvDepPr.setVisibility (View. VISIBLE);
            ivDepLogo. setVisibility (View. INVISIBLE);
        }
        else {
            tvDepName.setVisibility (View. INVISIBLE);
            tvDepPr.setVisibility (View. INVISIBLE);
            Const.loadImage (ivDepLogo, LoginInfo. Instance. UserInfo. DepLogo);
        }
    }

    //-------------------------------------------------------------------------
    // 정보텍스트 보여주기
    //-------------------------------------------------------------------------
    private void setInfoText (int selIdx) {
        // 0>경비원, 1>꽃배달, 2>대리운전, 3>퀵, 4>기타
        BtnPos= selIdx;

        // An index outside 0–4 leaves the info text empty.
        String s= "";
        if (BtnPos== 3) s= "Call 버튼을 누르면\n퀵배달 요청 전화를 겁니다.";
        if (BtnPos== 2) s= "Call 버튼을 누르면\n대리운전 콜센터로 전화를 겁니다.";
        if (BtnPos== 1) s= "Call 버튼을 누르면\n꽃배달 주문 전화를 겁니다.";
        if (BtnPos== 0) s= "Call 버튼을 누르면 AI 봇이 접수,\n카드결제는 요금안내 후 '카드'라고 말하세요.";
        // The "other" type uses the service name from UserInfo, the same text shown in tvOther.
        if (BtnPos== 4) s= "Call 버튼을 누르면\n" +LoginInfo.Instance.UserInfo.OtherName+" 서비스 요청 전화를 겁니다.";
        tvInfo. setText (s);

        // The selected type's image is disabled and the rest enabled. A disabled view does not
        // fire its click listener, so tapping the current type again does nothing.
        ivGuard. setEnabled (BtnPos!= 0);
        ivFlower. setEnabled (BtnPos!= 1);
        ivDriver. setEnabled (BtnPos!= 2);
        ivQuick. setEnabled (BtnPos!= 3);
        ivOther. setEnabled (BtnPos!= 4);
    }
}
