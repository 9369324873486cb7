/*
 * Lets the user withdraw their mileage balance to a bank account. The bank and account fields are
 * prefilled from the last withdrawal stored on LoginInfo, and every edit re-validates the form and
 * enables or disables the withdraw button. Pressing the button saves the account and asks for
 * confirmation. On OK it posts the withdrawal request, and a successful reply opens SMS
 * authentication. BankCode and Amount are shared by validation, the request and the SMS screen, so
 * Amount is whatever changeOkButton last computed. The activity finishes with RESULT_OK only after
 * SMS authentication returns OK.
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;
import net.elleria.camilibrary.CLUtil;

public class WithdrawActivity extends AppCompatActivity {

    /**
     * Request codes let onActivityResult tell a bank-picker result apart from an
     * SMS-authentication result.
     */
    private static final int REQ_SELECT_BANK = 1;
    private static final int REQ_SMS_AUTH    = 2;

    // ------------------------------------------------------------------------
    // Field
    // ------------------------------------------------------------------------
    private TitleBarView	    tbTitle;
    private CLTextView          tvBalance;
    /**
     * The dialog listener moves focus here when the dialog closes, so no form field keeps focus.
     */
    private EditText            etDummy;
    private TextFieldView       tfBank, tfAccount, tfAmount;
    private CLTextView          tvTax;
    private CLButton            btWithdraw;
    /**
     * Code of the selected bank; the field shows only the name from Const.getBankName, while this
     * code is what gets sent and passed on.
     */
    private String 				BankCode;
    /**
     * Withdrawal amount in won, recomputed on every edit by changeOkButton and then reused
     * unchanged by the request and the SMS screen.
     */
    private int                 Amount;

    // ------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Title
        tbTitle = (TitleBarView) findViewById(R.id.TitleBar);
        tbTitle.setListener(onTitle);
        tbTitle.setTitle("적립금 출금");

        tvBalance = (CLTextView)findViewById(R.id.TxtBala);
        etDummy   = (EditText)findViewById(R.id.Dummy);
        tfBank    = (TextFieldView)findViewById(R.id.Bank);
        tfAccount = (TextFieldView)findViewById(R.id.Account);
        tfAmount  = (TextFieldView)findViewById(R.id.Amount);
        tvTax     = (CLTextView)findViewById(R.id.TxtTax);

        tfBank.setTitleHint("입금은행", "은행을 선택하세요");
        tfBank.setSelectMode(true);
        tfAccount.setTitleHint("계좌번호", "계좌번호를 정확히 입력하세요");
        tfAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        tfAmount.setTitleHint("신청금액", "만원 단위로 입력하세요");
        tfAmount.setMoneyType("만원");

        tfBank.setListener(onTextField);
        tfAccount.setListener(onTextField);
        tfAmount.setListener(onTextField);

        btWithdraw  = (CLButton)findViewById(R.id.BtnWithdraw);
        btWithdraw.setOnClickListener(onClickWithdraw);

        // Data
        BankCode = LoginInfo.Instance.PrevBank;
        tfBank.setValue( Const.getBankName(BankCode) );
        tfAccount.setValue( LoginInfo.Instance.PrevAccnt );

        // The mileage shown here is also the upper limit changeOkButton enforces on Amount.
        tvBalance.setText( CLString.toMoney(LoginInfo.Instance.UserInfo.Mileage) + " 원" );
        // INVISIBLE rather than GONE keeps the tax notice's space in the layout, so nothing shifts
        // when it is hidden.
        tvTax.setVisibility( LoginInfo.Instance.UserInfo.TaxWithdraw ? View.VISIBLE : View.INVISIBLE );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored, leaving BankCode and the form exactly as they were.
        if ( resultCode == Activity.RESULT_OK ) {
            if ( requestCode == REQ_SELECT_BANK ) {
                // Replaces the shared BankCode, so later requests use the newly picked bank and
                // not the prefilled one.
                BankCode = data.getStringExtra(SelectBankActivity.BANK_CODE);
                tfBank.setValue( Const.getBankName(BankCode) );
            }
            if ( requestCode == REQ_SMS_AUTH ) {
                // A successful SMS authentication completes the withdrawal, so OK is passed back
                // to this screen's caller and the screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------------------
    // Private
    // -------------------------------------------------------------------------
    private void changeOkButton()
    {
        // The button is enabled only when all three fields are non-empty and Amount lies between 1
        // and the mileage. For example, if the amount field's digits read 3, Amount becomes 30000;
        // with a mileage of 25000 the button stays disabled.
        boolean bEnable = true;
        if ( tfBank.isEmpty() ) {
            bEnable = false;
        }

        if ( tfAccount.isEmpty() ) {
            bEnable = false;
        }

        if ( tfAmount.isEmpty() ) {
            bEnable = false;
        }

        // Amount is entered in units of 10,000 won
        Amount = CLString.toInt(CLString.extractDigit(tfAmount.getValue())) * 10000;
        // Zero covers an empty or non-numeric amount field.
        if ( Amount <= 0 || Amount > LoginInfo.Instance.UserInfo.Mileage ) {
            bEnable = false;
        }

        btWithdraw.setEnabled(bEnable);
    }


    // ------------------------------------------------------------------------
    // Event Listener
    // -------------------------------------------------------------------------
    private View.OnClickListener onClickWithdraw = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The bank and account are saved before the dialog opens, so they become the next
            // prefill even if the user then cancels.
            LoginInfo.Instance.PrevBank  = BankCode;
            LoginInfo.Instance.PrevAccnt = tfAccount.getValue();
            LoginInfo.Instance.saveBankAccount();

            String  msg = tfAmount.getValue() + "을 출금하시겠습니까?\n\n출금을 요청하면 인증번호가 SMS로 전송됩니다.";
            CommonDialog dlg = new CommonDialog(WithdrawActivity.this);
            dlg.setOkText("출금");
            dlg.setMessage(msg);
            // Dialog id 1 is not checked by onDialog, which reacts only to the button result.
            dlg.setListener(1, onDialog);
            dlg.showCancel(true);
            dlg.show();
        }
    };

    private CommonDialog.ICommonDialogListener onDialog = new CommonDialog.ICommonDialogListener()
    {
        @Override
        public void onDialogResult(int dlgId, int result)
        {
            etDummy.requestFocus();

            switch ( result ) {
                // Only OK sends the request. Any other result just closes the dialog.
                case CommonDialog.BTN_OK:
                {
                    // Builds the body from Const.getCommonBody plus the shared Amount and
                    // BankCode, as last validated, and the account as currently typed.
                    Map<String, String> mapBody = Const.getCommonBody();
                    mapBody.put("amount", Amount + "");
                    mapBody.put("bank_cd", BankCode);
                    mapBody.put("acct_no", tfAccount.getValue());
                    // The reply is parsed as CallRes.Error; a parsed reply goes to onResWithdraw
                    // and a Volley failure goes to onResError.
                    GsonRequest<CallRes.Error> req = new GsonRequest<CallRes.Error>(
                            Const.urlWithdrawFund(), mapBody,
                            CallRes.Error.class, onResWithdraw, onResError);
                    VolleySingleton.instance(getApplicationContext()).addQueue(req);
                }
                break;
            }
        }
    };

    private Response.Listener<CallRes.Error> onResWithdraw = new Response.Listener<CallRes.Error>()
    {
        @Override
        public void onResponse(CallRes.Error res)
        {
            // A false return from showErrorMsg is treated as success. Only then does SMS
            // authentication start, under REQ_SMS_AUTH.
            if ( Const.showErrorMsg(WithdrawActivity.this, res.ErrMsg) == false ) {
                Intent intent = new Intent(WithdrawActivity.this, SmsAuthActivity.class);
                // The SMS screen receives the same amount, bank and account that were just sent.
                intent.putExtra(SmsAuthActivity.AMOUNT, Amount + "");
                intent.putExtra(SmsAuthActivity.BANK_CODE, BankCode);
                intent.putExtra(SmsAuthActivity.ACCT_NO, tfAccount.getValue());
                startActivityForResult(intent, REQ_SMS_AUTH);
            }
        }
    };

    private Response.ErrorListener onResError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Const.showErrorMsg(WithdrawActivity.this, error);
        }
    };


    private TextFieldView.ITextFieldViewListener onTextField = new TextFieldView.ITextFieldViewListener()
    {
        @Override public void onFocusEdit(TextFieldView owner, boolean bFocus) {}

        @Override public void onChangeEdit(TextFieldView owner)
        {
            // Every text change in any of the three fields re-runs validation.
            changeOkButton();
        }

        @Override public void onActionEdit(TextFieldView owner) {}

        @Override public void onClicked(TextFieldView tv)
        {
            // Opens the picker with the current code so it can show the existing choice; the pick
            // comes back through REQ_SELECT_BANK.
            Intent intent = new Intent(WithdrawActivity.this, SelectBankActivity.class);
            intent.putExtra(SelectBankActivity.BANK_CODE, BankCode);
            startActivityForResult(intent, REQ_SELECT_BANK);
        }
    };

    private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener()
    {
        @Override
        public void onBack()
        {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            CLUtil.hideSoftKeyboard(tbTitle);
            finish();
        }
    };

}
