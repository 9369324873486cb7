/*
 * First screen: after a one-second delay it asks the server for version info, may prompt for a
 * mandatory or optional update, then logs in with stored data and opens the next screen. Control
 * passes through callbacks in turn: onProcessLogin, onResVersion, onDialogVer when a prompt
 * appears, processLogin, onResLogin, then gotoNext. gotoNext picks the destination from ErrLogin
 * and finishes this activity. A network error on the version request ends the chain at an error
 * dialog.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class IntroActivity extends AppCompatActivity {

    /**
     * Login result that gotoNext routes by: 1 opens TermsActivity, 2 RecommActivity, any other
     * value MainActivity.
     */
    private int ErrLogin;
    private Handler hHandler;

    // UI
    private CLTextView tvDebug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        LoginInfo.Instance.init(getApplicationContext());

        // Starting at 1 sends the user to the terms screen when processLogin skips login because
        // License or Uuid is missing.
        ErrLogin = 1;

        hHandler = new Handler();

        tvDebug = (CLTextView)findViewById(R.id.TxtDebug);
        if (Const.IS_DEBUG) {
            tvDebug.setVisibility(View.VISIBLE);
        }

        // onBackPressed and onDestroy remove this same runnable if it has not run yet.
        hHandler.postDelayed(onProcessLogin, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without finishing (rotation, the system): the delayed check and any request in
        // flight are dropped, so no dialog or next screen comes from this dead screen.
        hHandler.removeCallbacks(onProcessLogin);
        if (!isFinishing()) VolleySingleton.instance(getApplicationContext()).cancelAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        VolleySingleton.instance(getApplicationContext()).cancelAll();
        hHandler.removeCallbacks(onProcessLogin);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 로그인 처리
    //////////////////////////////////////////////////////////////////////////////////////
    private void processLogin() {
        // 라이센스 정보가 없으면 약관 다시 동의 해야 하므로 다음 화면으로 바로 넘어간다.
        if (CLString.isEmpty(LoginInfo.Instance.License)) {
            gotoNext();
            return;
        }
        // GUID 정보가 없어도 약관 다시 동의 해야 하므로 다음 화면으로 바로 넘어간다.
        if (CLString.isEmpty(LoginInfo.Instance.Uuid)) {
            gotoNext();
            return;
        }
        // 로그인이 되어 있지 않아도 다음 화면으로 이동한다.
        LoginInfo.Instance.requestLogin(this, onResLogin);
    }

    private Runnable onProcessLogin = new Runnable(){
        @Override
        public void run() {
            String ver = IntroActivity.this.getResources().getString(R.string.app_code);
            // A non-empty app_code resource is appended after an underscore to the os_type sent to
            // the server.
            if (CLString.isEmpty(ver) == false) {
                ver = "_" + ver;
            }

            Map<String, String> body = new HashMap<String, String>();
            body.put("os_type", "android_drive" + ver);

            GsonRequest<CallRes.Version> request = new GsonRequest<CallRes.Version>(
                    Const.urlGetVersion(),
                    body,
                    CallRes.Version.class,
                    onResVersion,
                    onResError
            );
            VolleySingleton.instance(getApplicationContext()).addQueue(request);
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////
    // 서버에서 버전 정보 확인
    //////////////////////////////////////////////////////////////////////////////////////
    private Response.Listener<CallRes.Version> onResVersion =
            new Response.Listener<CallRes.Version>() {
                @Override
                public void onResponse(CallRes.Version response) {
                    // When the server reports an error message, the version check is skipped and
                    // login proceeds anyway.
                    if (CLString.isEmpty(response.ErrMsg) == false) {
                        processLogin();
                        return;
                    }

                    String curVer = CLString.getVersion(IntroActivity.this.getApplicationContext());
                    // A positive compareVersion result opens an update prompt. VerMan is checked
                    // first, so the mandatory prompt wins when both versions are higher. Dialog
                    // ids 1 and 2 tell onDialogVer which prompt answered.
                    if (CLString.compareVersion(response.VerMan, curVer) > 0) {

                        CommonDialog dlg = new CommonDialog(IntroActivity.this);
                        dlg.setTitle("업데이트");
                        dlg.setMessage("필수 업데이트가 있습니다.\n\n새로운 버전으로 업데이트 후 사용해야만 합니다.");
                        dlg.setListener(1, onDialogVer);
                        dlg.setOkText("업데이트");
                        dlg.showCancel(true);
                        dlg.show();
                    }
                    else if (CLString.compareVersion(response.VerOpt, curVer) > 0) {

                        CommonDialog dlg = new CommonDialog(IntroActivity.this);
                        dlg.setTitle("업데이트");
                        dlg.setMessage("새로운 버전이 있습니다.\n\n업데이트 하시겠습니까?");
                        dlg.setListener(2, onDialogVer);
                        dlg.setOkText("업데이트");
                        dlg.showCancel(true);
                        dlg.show();
                    }
                    else {
                        processLogin();
                    }
                }
            };


    /**
     * Shows the dialog only and calls neither processLogin nor gotoNext, so a failed version
     * request leaves the app on this screen.
     */
    private Response.ErrorListener onResError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Const.showErrorMsg(IntroActivity.this, error);
        }
    };

    private CommonDialog.ICommonDialogListener onDialogVer = new CommonDialog.ICommonDialogListener() {
        @Override
        public void onDialogResult(int id, int result) {
            // OK on either prompt opens this package's store page and closes the intro; cancel on
            // the optional prompt continues with login as if no update existed.
            if (result == CommonDialog.BTN_OK) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                finish();
            }
            else if(id == 1) {  // 필수 업데이트에서 취소 시 프로그램 종료
                finish();
            }
            else {
                processLogin();
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////
    // 로그인 응답 처리
    //////////////////////////////////////////////////////////////////////////////////////
    private LoginInfo.LoginListener onResLogin = new LoginInfo.LoginListener() {
        @Override
        public void onLogin(int err) {
            // Every login outcome, success or error code, ends here and moves on; this screen
            // shows no login error itself.
            ErrLogin = err;
            gotoNext();
        }
    };

    private void gotoNext() {
        Class goNext = MainActivity.class;
        if (ErrLogin == 1) {
            goNext = TermsActivity.class;
        }
        if (ErrLogin == 2) {
            goNext = RecommActivity.class;
        }

        Intent intent = new Intent(IntroActivity.this, goNext);
        startActivity(intent);
        finish();
    }

}
