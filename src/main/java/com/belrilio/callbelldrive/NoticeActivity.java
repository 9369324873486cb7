/*
 * Settings screen with three buttons that open TermsReadActivity on a chosen document, plus a
 * membership-withdrawal flow. Withdrawal runs as a chain of callbacks: a confirm dialog, then a
 * Volley request, then either an error message or a local logout, then a completion dialog whose
 * button closes the screen. Each step only starts the next one through a listener field, so the
 * order is fixed by the callbacks and not by sequential code.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import net.elleria.camilibrary.CLButton;

public class NoticeActivity extends AppCompatActivity
{
    private TitleBarView        tbTitle;
    private CLButton           btService;
    private CLButton           btAgree;
    private CLButton           btPrivacy;
    private CLButton          btUnreg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        tbTitle     = (TitleBarView) findViewById(R.id.TitleBar);
        tbTitle.setListener(onTitle);
        tbTitle.setTitle("개인정보 취급방침");

        btService   = (CLButton) findViewById(R.id.BtnService);
        btAgree     = (CLButton) findViewById(R.id.BtnAgree);
        btPrivacy   = (CLButton) findViewById(R.id.BtnPrivacy);
        btUnreg     = (CLButton) findViewById(R.id.BtnUnreg);
        // All three document buttons share one onClickRead instance, so its 500 ms tap guard
        // counts taps across all of them. A tap on btAgree just after one on btService is ignored.
        btService.setOnClickListener(onClickRead);
        btAgree.setOnClickListener(onClickRead);
        btPrivacy.setOnClickListener(onClickRead);
        btUnreg.setOnClickListener(onBtnUnreg);


    }

    /**
     * Back in the title bar goes through onBackPressed, so it behaves the same as the system back
     * key.
     */
    private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener()
    {
        @Override
        public void onBack()
        {
            onBackPressed();
        }
    };

    private OnSmartClickListener onClickRead = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            // The clicked view decides TERM_TYPE: btService sends 0, btAgree sends 1 and btPrivacy
            // sends 2.
            Intent intent = new Intent(NoticeActivity.this, TermsReadActivity.class);
            if(view == btService)
                intent.putExtra(TermsReadActivity.TERM_TYPE, 0);
            if(view == btAgree)
                intent.putExtra(TermsReadActivity.TERM_TYPE, 1);
            if(view == btPrivacy)
                intent.putExtra(TermsReadActivity.TERM_TYPE, 2);
            startActivity(intent);
        }
    };

    private OnSmartClickListener onBtnUnreg = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            CommonDialog dlg = new CommonDialog(NoticeActivity.this);
            dlg.setTitle("회원 탈퇴");
            dlg.setMessage("회원 탈퇴를 하면 적립금이 소멸됩니다.\n\n정말로 회원 탈퇴를 진행하겠습니까?");
            // Dialog number 1 is passed, but onDialogUnreg never reads dialogNo.
            dlg.setListener(1, onDialogUnreg);
            dlg.setOkText("탈퇴");
            dlg.showCancel(true);
            dlg.show();
        }
    };

    private CommonDialog.ICommonDialogListener onDialogUnreg = new CommonDialog.ICommonDialogListener()
    {
        @Override
        public void onDialogResult(int dialogNo, int option)
        {
            // 탈퇴 버튼(1)을 눌렀을 때만 진행
            if(option != CommonDialog.BTN_OK)
                return;

            // The body is Const.getCommonBody() with nothing added. The reply is parsed as
            // CallRes.Error, so its ErrMsg is the only field this screen uses.
            Map<String, String> param = Const.getCommonBody();
            GsonRequest req = new GsonRequest<>(Const.urlUnregBtnApp(), param, CallRes.Error.class,
                                                onResUnreg, onResError);
            VolleySingleton.instance(getApplicationContext()).addQueue(req);
        }
    };

    private Response.Listener<CallRes.Error> onResUnreg = new Response.Listener<CallRes.Error>()
    {
        @Override
        public void onResponse(CallRes.Error res)
        {
            // When showErrorMsg returns true, the server refused the request and the handler stops
            // there, leaving the stored Uuid and license untouched.
            if(Const.showErrorMsg(NoticeActivity.this, res.ErrMsg))
                return;

            // Local logout runs in this order: clear Uuid to an empty string, persist it with
            // saveUuid, then clear the license. Without saveUuid the empty value would stay in
            // memory only.
            LoginInfo.Instance.Uuid = "";
            LoginInfo.Instance.saveUuid();
            LoginInfo.Instance.clearLicense();

            CommonDialog dlg = new CommonDialog(NoticeActivity.this);
            dlg.setTitle("탈퇴 완료");
            dlg.setMessage("회원 탈퇴가 완료 되었습니다.\n\n이용해 주셔서 감사합니다.");
            // With the cancel button hidden, the only button goes to onDialogFinish, which closes
            // the screen.
            dlg.setListener(1, onDialogFinish);
            dlg.showCancel(false);
            dlg.show();
        }
    };

    private Response.ErrorListener onResError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError err)
        {
            // A network failure shows a message only, and the account data on the device stays as
            // it was.
            Const.showErrorMsg(NoticeActivity.this, err);
        }
    };

    private CommonDialog.ICommonDialogListener onDialogFinish = new CommonDialog.ICommonDialogListener()
    {
        @Override
        public void onDialogResult(int dialogNo, int option)
        {
            // Finishes whatever option is reported.
            finish();
        }
    };
}
