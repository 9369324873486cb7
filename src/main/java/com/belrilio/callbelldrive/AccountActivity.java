/*
 * Shows the user's accumulated balance and a list of transactions for a chosen period of one to
 * three months, fetched from the server with Volley. onCreate wires the views, builds the three
 * period options and runs the first query. Picking a period updates Period, marks the matching
 * option as selected and queries again. doQuery clears the list and shows the progress bar; the
 * response listener hides it, stores the returned Mileage in LoginInfo, refills alTrans and
 * refreshes the adapter built over that same list. The withdraw button checks the balance before
 * opening WithdrawActivity, and an OK result from it triggers a fresh query.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLDate;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class AccountActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the return from WithdrawActivity.
     */
    private static final int REQ_WITHDRAW = 1;

    private CLSmartLayout slEmpty;
    private TitleBarView tbTitle;
    private CLTextView tvBalance;
    private CLTextView tvPeriod;
    private ListView lvTrans;
    private ProgressBar pbProg;
    private CLButton btWithdraw;
    private CLButton btPeriod;

    /**
     * Backing list of the transaction adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current items.
     */
    private ArrayList<BaseAdapterObject> alTrans;
    /**
     * Options for the period dialog, one PeriodSelectObject each for 1, 2 and 3 months.
     */
    private ArrayList<BaseAdapterObject> alPeriod;

    /**
     * Selected period in months, 1 to 3; it sets how far back the query starts and which option
     * shows as selected.
     */
    private int Period;

    private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
        @Override
        public void onBack() {
            finish();
        }
    };

    private OnSmartClickListener onBtnWithdraw = new OnSmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            // 최소 출금액 체크
            int minWithdraw = LoginInfo.Instance.UserInfo.MinWithdraw;
            // MinWithdraw is in units of 10,000, so a value of 5 needs a cached Mileage of at
            // least 50000; onResTransList refreshes that Mileage on each successful query.
            if (LoginInfo.Instance.UserInfo.Mileage < minWithdraw * 10000) {
                Const.showErrorMsg(AccountActivity.this, "적립금이 " + minWithdraw + " 만원 이상일 때에만 출금이 가능합니다.");
                return;
            }

            Intent inWithdraw = new Intent(AccountActivity.this, WithdrawActivity.class);
            // Started for a result so that onActivityResult can reload the balance and list after
            // a withdrawal.
            startActivityForResult(inWithdraw, REQ_WITHDRAW);
        }
    };

    private OnSmartClickListener onBtnPeriod = new OnSmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            OptionDialog dlg = new OptionDialog(AccountActivity.this);
            dlg.setListener(1, onOptionPeriod, alPeriod);
            dlg.show();
        }
    };

    private OptionDialog.IOptionDialogListener onOptionPeriod = new OptionDialog.IOptionDialogListener() {
        @Override
        public void onOptionSelect(int dlgNo, int index) {
            // index is the position in alPeriod, so index 0 gives 1 month and index 2 gives 3
            // months.
            PeriodSelectObject obj = (PeriodSelectObject)alPeriod.get(index);
            Period = obj.Period;
            changePeriod();
            doQuery();
        }
    };

    private Response.Listener<CallRes.TransList> onResTransList = new Response.Listener<CallRes.TransList>() {
        @Override
        public void onResponse(CallRes.TransList response) {
            // Hidden before the error check so the spinner also stops when the server reports an
            // error.
            pbProg.setVisibility(View.INVISIBLE);

            // A true result ends handling here, leaving the list empty as doQuery left it and the
            // balance unchanged.
            if (Const.showErrorMsg(AccountActivity.this, response.ErrMsg)) {
                return;
            }

            // Clearing again stops a second response, when two queries overlap, from appending to
            // the items of the first.
            alTrans.clear();

            // Caches the server balance that the withdraw button checks.
            LoginInfo.Instance.UserInfo.Mileage = response.Mileage;
            tvBalance.setText(CLString.toMoney(response.Mileage) + " 원");

            // A missing Items array is treated as an empty list, which then shows the empty view.
            if (response.Items == null) {
                response.Items = new ArrayList<CallRes.TransInfo>();
            }

            for (int i = 0; i < response.Items.size(); i++) {
                alTrans.add(new TransListObject(response.Items.get(i)));
            }

            // doQuery hid the empty view, so it reappears only when this response has no items.
            if (alTrans.size() == 0) {
                slEmpty.setVisibility(View.VISIBLE);
            }

            BaseArrayAdapter arrAdp = (BaseArrayAdapter)lvTrans.getAdapter();
            arrAdp.notifyDataSetChanged();
        }
    };

    private Response.ErrorListener onResError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pbProg.setVisibility(View.INVISIBLE);
            // The list stays empty and the empty view hidden, as doQuery left them.
            Const.showErrorMsg(AccountActivity.this, error);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        alPeriod = new ArrayList<BaseAdapterObject>();
        alTrans = new ArrayList<BaseAdapterObject>();

        tbTitle = findViewById(R.id.TitleBar);
        tbTitle.setListener(onTitle);
        tbTitle.setTitle("적립내역");

        tvBalance = findViewById(R.id.TxtBala);
        tvPeriod = findViewById(R.id.TxtPeriod);
        pbProg = findViewById(R.id.BarProg);
        slEmpty = findViewById(R.id.Empty);

        btWithdraw = findViewById(R.id.BtnWithdraw);
        btPeriod = findViewById(R.id.BtnPeriod);
        btWithdraw.setOnClickListener(onBtnWithdraw);
        btPeriod.setOnClickListener(onBtnPeriod);

        lvTrans = findViewById(R.id.ListTrans);
        // The adapter wraps alTrans itself, so later clear and add calls on alTrans need only
        // notifyDataSetChanged.
        lvTrans.setAdapter(new BaseArrayAdapter(getApplicationContext(), alTrans));

        // Builds the 1, 2 and 3 month options; Period starts at 1 so the first query covers one
        // month.
        for (int i = 1; i <= 3; i++) {
            alPeriod.add(new PeriodSelectObject(i));
        }
        Period = 1;
        changePeriod();
        doQuery();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return from the withdraw screen reloads; a cancelled withdrawal leaves the
        // screen as it is.
        if (resultCode == RESULT_OK && requestCode == REQ_WITHDRAW) {
            doQuery();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows Period as N개월 and flags only the option whose Period matches; for example, Period 2
     * selects the second option and clears the other two.
     */
    private void changePeriod() {
        tvPeriod.setText(Period + "개월");

        for (int i = 0; i < alPeriod.size(); i++) {
            PeriodSelectObject obj = (PeriodSelectObject)alPeriod.get(i);
            obj.setSelected(obj.Period == Period);
        }
    }

    /**
     * Resets the list, hides the empty view and shows the progress bar, then requests the
     * transactions from Period months before the account's today up to today; onResTransList or
     * onResError completes the cycle.
     */
    private void doQuery() {
        alTrans.clear();

        BaseArrayAdapter arrAdp = (BaseArrayAdapter)lvTrans.getAdapter();
        arrAdp.notifyDataSetChanged();
        slEmpty.setVisibility(View.INVISIBLE);

        pbProg.setVisibility(View.VISIBLE);

        // Two separate date objects are needed because transferMonths changes dateStart in place.
        CLDate dateStart = Const.getAccountToday();
        CLDate dateEnd = Const.getAccountToday();
        // For Period 3, dateStart moves back three months from the same day that dateEnd holds.
        dateStart.transferMonths(Period * -1);

        Map<String, String> mp = Const.getCommonBody();
        // Both bounds carry the fixed time 07:00:00, so the range runs from that hour on the start
        // day to the same hour on the end day.
        mp.put("date_s", dateStart.getTextOfDate() + " 07:00:00");
        mp.put("date_e", dateEnd.getTextOfDate() + " 07:00:00");

        GsonRequest gsRqst = new GsonRequest<CallRes.TransList>(Const.urlGetTransList(), mp, CallRes.TransList.class, onResTransList, onResError);
        // The request runs asynchronously; the listeners fire later on response or failure.
        VolleySingleton.instance(getApplicationContext()).addQueue(gsRqst);
    }
}
