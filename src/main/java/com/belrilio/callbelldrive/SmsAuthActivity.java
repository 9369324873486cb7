/*
 * Confirms a withdrawal with a 5-digit SMS code. The amount, bank code and account number arrive
 * as intent extras. Tapping the auth button posts them, together with the typed code, to the
 * withdrawal endpoint. A reply without an error shows a completion dialog and sets RESULT_OK.
 * Errors from the server reply or from the network are shown through Const.showErrorMsg and leave
 * the screen open for another try.
 */
package com.belrilio.callbelldrive;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLUtil;

public class SmsAuthActivity extends AppCompatActivity {

	/**
	 * Extra keys; their values are forwarded unchanged as the request parameters amount, bank_cd
	 * and acct_no.
	 */
	public static final String AMOUNT = "Amount";
	public static final String BANK_CODE = "BankCode";
	public static final String ACCT_NO = "AcctNo";

	private TitleBarView tbTitle;
	/**
	 * Placeholder field that takes focus off the code field when a request is sent and again when
	 * its reply arrives.
	 */
	private EditText etDummy;
	private TextFieldView tfAuth;
	private CLButton btAuth;

	private Handler hHandler;

	private String Amount;
	private String BankCode;
	private String AcctNo;
	private boolean bGetSms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_auth);

		bGetSms = false;
		hHandler = new Handler();

		tbTitle = findViewById(R.id.TitleBar);
		tbTitle.setListener(onTitle);
		tbTitle.setTitle("출금 인증");

		etDummy = findViewById(R.id.Dummy);

		tfAuth = findViewById(R.id.AuthNo);
		tfAuth.setTitleHint("전송받은 인증번호", "인증번호를 정확히 입력하세요");
		tfAuth.setListener(onTextField);
		// A maximum length of 5 matches the check in onChangeEdit, so the button becomes enabled
		// only for a complete code.
		tfAuth.setMaxLength(5);
		tfAuth.setInputType(InputType.TYPE_CLASS_NUMBER);

		btAuth = findViewById(R.id.BtnAuth);
		btAuth.setOnClickListener(onAuth);

		Amount = getIntent().getStringExtra(AMOUNT);
		BankCode = getIntent().getStringExtra(BANK_CODE);
		AcctNo = getIntent().getStringExtra(ACCT_NO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
		@Override
		public void onBack() {
			CLUtil.hideSoftKeyboard(tbTitle);
			finish();
		}
	};

	private TextFieldView.ITextFieldViewListener onTextField = new TextFieldView.ITextFieldViewListener() {
		@Override
		public void onClicked(TextFieldView sender) {	}

		@Override
		public void onFocusEdit(TextFieldView sender, boolean gainFocus) {	}

		@Override
		public void onChangeEdit(TextFieldView sender) {
			// Example: "1234" disables the button, and "12345" enables it.
			btAuth.setEnabled(CLString.length(tfAuth.getValue()) == 5);
		}

		@Override
		public void onActionEdit(TextFieldView sender) {	}
	};

	private OnSmartClickListener onAuth = new OnSmartClickListener() {
		@Override
		public void onSmartClick(View view) {
			if (bGetSms && view != null)
				return;
			etDummy.requestFocus();

			Map<String, String> params = Const.getCommonBody();
			params.put("amount", Amount);
			params.put("bank_cd", BankCode);
			params.put("acct_no", AcctNo);
			params.put("auth_no", tfAuth.getValue());
			GsonRequest<CallRes.Error> req = new GsonRequest<CallRes.Error>(Const.urlWithdrawFund(), params, CallRes.Error.class, onResAuth, onResError);
			VolleySingleton.instance(getApplicationContext()).addQueue(req);
		}
	};

	private Response.Listener<CallRes.Error> onResAuth = new Response.Listener<CallRes.Error>() {
		@Override
		public void onResponse(CallRes.Error resObj) {
			etDummy.requestFocus();

			// Returns true when an error message was shown; in that case no dialog appears and no
			// result is set.
			boolean bErr = Const.showErrorMsg(SmsAuthActivity.this, resObj.ErrMsg, true);
			if (bErr) return;

			CLUtil.hideSoftKeyboard(tbTitle);

			CommonDialog dlg = new CommonDialog(SmsAuthActivity.this);
			dlg.setTitle("완료");
			dlg.setMessage("출금이 완료되었습니다");
			dlg.setAutoFinish(true);
			dlg.show();
			// The result is recorded after the dialog is shown, so the caller receives RESULT_OK
			// when this screen closes.
			setResult(RESULT_OK);
		}
	};

	private Response.ErrorListener onResError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures only show the error; nothing clears the code field, so the user can
			// retry with the same value.
			Const.showErrorMsg(SmsAuthActivity.this, error);
		}
	};
}
