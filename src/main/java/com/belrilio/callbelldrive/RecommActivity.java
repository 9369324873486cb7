/*
 * Registers a referrer phone number with the server, either during sign-up or, when started with
 * CHANGE_MODE 1, to change an existing referrer. The next button, the keyboard action and the skip
 * button all post to the same endpoint; skip sends the literal "global" instead of a typed number.
 * A reply without an error triggers a fresh login through LoginInfo. Only when that login reports
 * 0 does the screen leave: back to the caller with RESULT_OK in change mode, otherwise on to
 * MainActivity.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLUtil;

public class RecommActivity extends AppCompatActivity {

	/**
	 * Intent extra key read in onCreate; 1 selects change mode, and any other value, including a
	 * missing extra (default 0), selects the registration layout.
	 */
	public static final String CHANGE_MODE = "ChangeMode";

	/**
	 * Copied from the intent once in onCreate and read again in onLogin to choose where to go
	 * after a successful login.
	 */
	private int ChgMode;

	private TitleBarView tbTitle;
	private TextFieldView tfPhone;
	private CLButton btNext;
	private CLButton btSkip;
	private CLSmartLayout slSkip;
	private CLSmartLayout slInfo1;
	private CLSmartLayout slInfo2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomm);

		ChgMode = getIntent().getIntExtra(CHANGE_MODE, 0);

		tbTitle = findViewById(R.id.TitleBar);
		tbTitle.setTitle("추천인 등록");

		tfPhone = findViewById(R.id.FldPhone);
		tfPhone.setTitle("추천인 휴대폰번호 또는 대리회사 대표번호");
		tfPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		tfPhone.setListener(onField);

		btNext = findViewById(R.id.BtnNext);
		btNext.setOnClickListener(onClickNext);
		// Starts disabled; onChangeEdit enables it once the typed number reaches 8 characters.
		btNext.setEnabled(false);

		btSkip = findViewById(R.id.BtnSkip);
		btSkip.setOnClickListener(onClickSkip);

		slSkip = findViewById(R.id.LaySkip);
		slInfo1 = findViewById(R.id.LayInfo1);
		slInfo2 = findViewById(R.id.LayInfo2);

		// Change mode retitles the screen, renames the button, hides the skip area and the first
		// info block, and shows the second; the title back listener is attached only in this
		// branch.
		if (ChgMode == 1) {
			tbTitle.setTitle("추천인 변경");
			tbTitle.setListener(onTitle);
			btNext.setText("변경");
			slSkip.setVisibility(View.GONE);
			slInfo1.setVisibility(View.GONE);
			slInfo2.setVisibility(View.VISIBLE);
		} else {
			// In registration mode the skip area stays visible unless the shared login state asks
			// to hide it.
			if (LoginInfo.Instance.HideSkip) {
				slSkip.setVisibility(View.GONE);
				slInfo1.setVisibility(View.GONE);
			}
		}
	}

	private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
		@Override
		public void onBack() {
			finish();
		}
	};

	private TextFieldView.ITextFieldViewListener onField = new TextFieldView.ITextFieldViewListener() {
		@Override
		public void onClicked(TextFieldView sender) {	}

		@Override
		public void onFocusEdit(TextFieldView sender, boolean gainFocus) {	}

		@Override
		public void onChangeEdit(TextFieldView sender) {
			String sVal = sender.getValue();
			// Example: "0101234" (7 characters) keeps the button disabled, and "01012345" (8)
			// enables it.
			btNext.setEnabled(CLString.length(sVal) >= 8);
		}

		@Override
		public void onActionEdit(TextFieldView sender) {
			// The keyboard action reuses the button handler, so the enabled check there also stops
			// a send from input that is too short.
			onClickNext.onClick(btNext);
		}
	};

	private OnSmartClickListener onClickNext = new OnSmartClickListener() {
		@Override
		public void onSmartClick(View view) {
			if (!btNext.isEnabled())
				return;

			Map<String, String> params = Const.getCommonBody();
			params.put("app_code", getResources().getString(R.string.app_code));
			params.put("phone", tfPhone.getValue());

			GsonRequest<CallRes.Recomm> req = new GsonRequest<CallRes.Recomm>(Const.urlAssignRecomm(), params, CallRes.Recomm.class, onResRecomm, onResError);
			VolleySingleton.instance(getApplicationContext()).addQueue(req);
		}
	};

	private OnSmartClickListener onClickSkip = new OnSmartClickListener() {
		@Override
		public void onSmartClick(View view) {
			Map<String, String> params = Const.getCommonBody();
			params.put("app_code", getResources().getString(R.string.app_code));
			// Uses the fixed value "global" in place of a phone number, so a successful skip also
			// leads to a login and the same navigation.
			params.put("phone", "global");

			GsonRequest<CallRes.Recomm> req = new GsonRequest<CallRes.Recomm>(Const.urlAssignRecomm(), params, CallRes.Recomm.class, onResRecomm, onResError);
			VolleySingleton.instance(getApplicationContext()).addQueue(req);
		}
	};

	private Response.Listener<CallRes.Recomm> onResRecomm = new Response.Listener<CallRes.Recomm>() {
		@Override
		public void onResponse(CallRes.Recomm response) {
			boolean bErr = Const.showErrorMsg(RecommActivity.this, response.ErrMsg);
			// A reply carrying an error message has already been shown to the user; stay on this
			// screen.
			if (bErr) return;

			LoginInfo.Instance.requestLogin(RecommActivity.this, onResLogin);
		}
	};

	private Response.ErrorListener onResError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Const.showErrorMsg(RecommActivity.this, error);
		}
	};

	private LoginInfo.LoginListener onResLogin = new LoginInfo.LoginListener() {
		@Override
		public void onLogin(int iResult) {
			// Any non-zero login result leaves the user here with nothing further done.
			if (iResult != 0) return;

			if (ChgMode == 1) {
				CLUtil.hideSoftKeyboard(tbTitle);
				// The caller receives RESULT_OK only after both the referrer change and the
				// re-login succeed.
				setResult(RESULT_OK);
				finish();
			} else {
				Intent main = new Intent(RecommActivity.this, MainActivity.class);
				startActivity(main);
				finish();
			}
		}
	};
}
