/*
 * Second step of phone sign-in. On opening, it sends the number stored in
 * LoginInfo.Instance.Mobile with an empty auth_no. The user then types the 5-digit code, and the
 * same request is sent again with that code. IsFirst marks the first reply as the answer to the
 * code-sending call. A later successful reply stores the returned Uuid, logs in through LoginInfo,
 * saves the license and moves on to MainActivity or RecommActivity.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLString;

public class PhoneAuthActivity extends AppCompatActivity
{
    private CLButton     btAuth;
    private TextFieldView   tfAuth;
    /**
     * True until the first response or network error arrives. That first response is the reply to
     * the code-sending request, not a verification.
     */
    private boolean         IsFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);

        // Must be set before requestMobileAuth("") so that its reply is taken as the code-sending
        // answer.
        IsFirst = true;
        tfAuth  = (TextFieldView) findViewById(R.id.AuthNo);
        tfAuth.setTitleHint("전송받은 인증번호", "인증번호를 정확히 입력하세요");
        tfAuth.setListener(onTextField);
        // The 5-character limit matches the exact-length check that enables btAuth.
        tfAuth.setMaxLength(5);
        tfAuth.setInputType(InputType.TYPE_CLASS_NUMBER);

        btAuth  = (CLButton) findViewById(R.id.BtnAuth);
        btAuth.setOnClickListener(onBtnAuth);

        // The focus call is posted to the field and runs 200 ms later, after onCreate has
        // returned.
        tfAuth.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                tfAuth.setInputFocus(true);
            }
        }, 200);

        // An empty auth_no is the code-sending request.
        requestMobileAuth("");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private TextFieldView.ITextFieldViewListener onTextField = new TextFieldView.ITextFieldViewListener()
    {
        @Override
        public void onClicked(TextFieldView who)
        {

        }

        @Override
        public void onChangeEdit(TextFieldView who)
        {
            // The button is on only at exactly 5 characters; 4 turns it off.
            btAuth.setEnabled(CLString.length(tfAuth.getValue()) == 5);
        }

        @Override
        public void onActionEdit(TextFieldView who)
        {

        }

        @Override
        public void onFocusEdit(TextFieldView who, boolean hasFocus)
        {

        }
    };

    private OnSmartClickListener onBtnAuth = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            requestMobileAuth(tfAuth.getValue());
        }
    };

    private void requestMobileAuth(String auth)
    {
        // The same endpoint and keys serve both calls; only auth_no differs. app_type is always
        // "drive".
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile",   LoginInfo.Instance.Mobile);
        params.put("auth_no",  auth);
        params.put("app_type", "drive");

        GsonRequest<CallRes.MobileAuth> req = new GsonRequest<>(Const.urlMobileAuth(), params,
                                                            CallRes.MobileAuth.class, onResMobileAuth, onResError);
        VolleySingleton.instance(getApplicationContext()).addQueue(req);
    }

    private Response.Listener<CallRes.MobileAuth> onResMobileAuth = new Response.Listener<CallRes.MobileAuth>()
    {
        @Override
        public void onResponse(CallRes.MobileAuth res)
        {
            // The first reply, even an error, answers the code-sending request; every later one
            // answers a verification.
            boolean bFirst = IsFirst;
            IsFirst = false;
            if(Const.showErrorMsg(PhoneAuthActivity.this, res.ErrMsg))
                return;

            // The code-sending reply ends here with no login; only a later successful reply goes
            // on.
            if(bFirst)
                return;

            LoginInfo.Instance.Uuid = res.Uuid;
            LoginInfo.Instance.saveUuid();
            LoginInfo.Instance.requestLogin(PhoneAuthActivity.this, onResLogin);
        }
    };

    private Response.ErrorListener onResError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError err)
        {
            // A failed code-sending call also clears IsFirst, so the next reply is handled as a
            // verification.
            IsFirst = false;
            Const.showErrorMsg(PhoneAuthActivity.this, err);
        }
    };

    private LoginInfo.LoginListener onResLogin = new LoginInfo.LoginListener()
    {
        @Override
        public void onLogin(int result)
        {
            LoginInfo.Instance.saveLicense();
            // Result 0 opens MainActivity and any other value opens RecommActivity. finish()
            // removes this screen from the back stack.
            Class<?> clsNext = result == 0 ? MainActivity.class : RecommActivity.class;
            Intent intent = new Intent(PhoneAuthActivity.this, clsNext);
            startActivity(intent);
            finish();
        }
    };
}
