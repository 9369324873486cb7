/*
 * Shows the accrual rules for reward money as read-only key/value rows, filled once in onCreate
 * from the shared LoginInfo.Instance. Four rows take fixed amounts from
 * LoginInfo.Instance.UserInfo with a unit suffix. The other four take rates from getEarnRate by
 * index. The values are only read, never changed, so UserInfo must already be set when this screen
 * opens.
 */
package com.belrilio.callbelldrive;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MileageRuleActivity extends AppCompatActivity
{
    private TitleBarView        tbTitle;

    private KeyValueBarView     kvJoin;
    private KeyValueBarView     kvFirst;
    private KeyValueBarView     kvRcmm;
    private KeyValueBarView     kvMinWd;
    private KeyValueBarView     kvMyCash;
    private KeyValueBarView     kvMyCard;
    private KeyValueBarView     kvRcCash;
    private KeyValueBarView     kvRcCard;

    /**
     * The title bar's back action closes this screen with finish().
     */
    private TitleBarView.ITitleBarViewListener  onTitle = new TitleBarView.ITitleBarViewListener()
    {
        @Override
        public void onBack()
        {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_rule);

        tbTitle     = (TitleBarView) findViewById(R.id.TitleBar);
        tbTitle.setListener(onTitle);
        tbTitle.setTitle("적립금 지급방식");

        kvJoin      = (KeyValueBarView) findViewById(R.id.KeyJoin);
        kvFirst     = (KeyValueBarView) findViewById(R.id.KeyFirst);
        kvRcmm      = (KeyValueBarView) findViewById(R.id.KeyRcmm);
        kvMinWd     = (KeyValueBarView) findViewById(R.id.KeyMinWd);
        kvMyCash    = (KeyValueBarView) findViewById(R.id.KeyMyCash);
        kvMyCard    = (KeyValueBarView) findViewById(R.id.KeyMyCard);
        kvRcCash    = (KeyValueBarView) findViewById(R.id.KeyRcCash);
        kvRcCard    = (KeyValueBarView) findViewById(R.id.KeyRcCard);

        // The three-argument setKeyVal shows the number followed by the unit string, so the
        // minimum-withdrawal row uses a different unit from the three amounts above it.
        kvJoin.setKeyVal("가입 축하 적립금", LoginInfo.Instance.UserInfo.MileJoin, " 원");
        kvFirst.setKeyVal("첫 이용시 추가 적립금", LoginInfo.Instance.UserInfo.MileFirst, " 원");
        kvRcmm.setKeyVal("지인 추천시 적립금", LoginInfo.Instance.UserInfo.MileRcmm, " 원");
        kvMinWd.setKeyVal("인출 가능 최소 적립금", LoginInfo.Instance.UserInfo.MinWithdraw, " 만원");

        // The two-argument form shows the value from getEarnRate as is. Indices 0 and 1 fill the
        // kvMyCash and kvMyCard rows.
        kvMyCash.setKeyVal("현금 이용시", LoginInfo.Instance.getEarnRate(0));
        kvMyCard.setKeyVal("카드 이용시", LoginInfo.Instance.getEarnRate(1));

        // Indices 2 and 3 fill the kvRcCash and kvRcCard rows, in the same cash-then-card order as
        // 0 and 1.
        kvRcCash.setKeyVal("현금 이용시", LoginInfo.Instance.getEarnRate(2));
        kvRcCard.setKeyVal("카드 이용시", LoginInfo.Instance.getEarnRate(3));
    }
}
