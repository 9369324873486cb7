/*
 * First step of phone sign-in. It collects the user's number, up to 11 digits, and enables Next at
 * 10 or more digits. On Next it stores the number in LoginInfo.Instance.Mobile for
 * PhoneAuthActivity and replaces itself with that screen.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLString;

public class PhoneInputActivity extends AppCompatActivity
{
    private CLButton     btNext;
    private TextFieldView   tfPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_input);

        tfPhone = (TextFieldView) findViewById(R.id.PhoneNo);
        tfPhone.setTitleHint("사용자 본인 전화번호", "전화번호를 정확히 입력하세요");
        tfPhone.setListener(onTextField);
        tfPhone.setMaxLength(11);
        tfPhone.setInputType(InputType.TYPE_CLASS_NUMBER);

        btNext  = (CLButton) findViewById(R.id.BtnNext);
        btNext.setOnClickListener(onBtnNext);

        // The focus call is posted to the field and runs 200 ms later, after onCreate has
        // returned.
        tfPhone.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                tfPhone.setInputFocus(true);
            }
        }, 200);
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
            // With the 11-digit cap, only 10 or 11 digits enable the button; 9 turns it off.
            btNext.setEnabled(CLString.length(tfPhone.getValue()) >= 10);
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

    private OnSmartClickListener onBtnNext = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            // The typed value is stored as entered; PhoneAuthActivity sends it as the "mobile"
            // parameter.
            LoginInfo.Instance.Mobile = tfPhone.getValue();
            Intent intent = new Intent(PhoneInputActivity.this, PhoneAuthActivity.class);
            startActivity(intent);
            // Finishing here means back from the auth screen does not return to this one.
            finish();
        }
    };
}
