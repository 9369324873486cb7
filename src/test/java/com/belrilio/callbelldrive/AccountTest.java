/*
 * Drives the account screens end to end through AppHost. Each test signs up a fresh mobile, opens
 * the history from the main menu, and taps, types and reads views as a user would. The first two
 * tests check the balance, the period dialog and the empty case. The third chooses a bank, fills
 * the form and cancels once, then withdraws with a wrong and then a right SMS code, and checks the
 * history and the main screen afterwards.
 */
package com.belrilio.callbelldrive;

import static com.belrilio.callbelldrive.AppHost.API;
import static com.belrilio.callbelldrive.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiStandIn;

/** A9 and A10: the mileage history and the withdrawal with its bank choice and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A new host per test, so its activity stack and captured intents start empty.
     */
    private final AppHost host = new AppHost();

    private AccountActivity openHistory() {
        host.startMenu(0);
        AccountActivity account = host.await(AccountActivity.class);
        // The history counts as loaded once BarProg is hidden again, and the checks that follow
        // read the list only after that.
        assertTrue(host.until(10000, () -> account.findViewById(R.id.BarProg).getVisibility() == View.INVISIBLE));
        return account;
    }

    // A9 ----------------------------------------------------------------------------------------
    @Test
    public void historyListsTheChosenPeriod() {
        // A member's mobile as recommender gives a 10,000 won balance with a single deposit row.
        host.signUp(AppHost.newMobile(), ApiStandIn.MEMBER_MOBILE);
        AccountActivity account = openHistory();
        assertEquals("10,000 원", text(account.getWindow().getDecorView(), R.id.TxtBala));
        assertEquals("1개월", text(account.getWindow().getDecorView(), R.id.TxtPeriod));
        ListView list = account.findViewById(R.id.ListTrans);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("입금", text(row, R.id.TxtType));
        assertEquals("10,000 원", text(row, R.id.TxtAmnt));
        assertEquals("[가입축하]", text(row, R.id.TxtSubj));
        assertEquals(View.INVISIBLE, account.findViewById(R.id.Empty).getVisibility());

        for (int pick : new int[] {2, 1}) {
            host.tap(account.findViewById(R.id.BtnPeriod));
            ViewGroup rows = host.dialog().findViewById(R.id.LayAdd);
            for (int i = 0; i < 3; i++) {
                assertEquals((i + 1) + "개월 적립내역", text(rows.getChildAt(i), R.id.TxtPeriod));
                // The tick marks the period chosen before this tap. At first that is 1 month, so
                // pick 2 sees index 0 ticked and chooses 3 months; then pick 1 sees index 2 ticked
                // and chooses 2 months.
                boolean checked = i == (pick == 2 ? 0 : 2);
                assertEquals(checked ? View.VISIBLE : View.INVISIBLE, rows.getChildAt(i).findViewById(R.id.ImgCheck).getVisibility());
            }
            host.tap(rows.getChildAt(pick));
            assertEquals((pick + 1) + "개월", text(account.getWindow().getDecorView(), R.id.TxtPeriod));
            // The list is fetched again for the new period and still holds the one row.
            assertTrue(host.until(10000, () -> list.getAdapter().getCount() == 1));
        }
    }

    @Test
    public void emptyHistoryAndTooLittleToWithdraw() {
        // Skipping the recommender leaves the balance at 0 and the list empty.
        host.signUp(AppHost.newMobile(), "global");
        AccountActivity account = openHistory();
        assertEquals("0 원", text(account.getWindow().getDecorView(), R.id.TxtBala));
        assertEquals(View.VISIBLE, account.findViewById(R.id.Empty).getVisibility());
        host.tap(account.findViewById(R.id.BtnWithdraw));
        assertEquals("적립금이 3 만원 이상일 때에만 출금이 가능합니다.", host.dialogText());
        // After the message the account screen is still on top, because no withdrawal screen
        // opened.
        host.step(300);
        assertTrue(host.top() == account);
    }

    // A10 ---------------------------------------------------------------------------------------
    @Test
    public void withdrawalConfirmedBySmsCode() {
        String mobile = AppHost.newMobile();
        host.signUp(mobile, ApiStandIn.MEMBER_MOBILE);
        AccountActivity account = openHistory();
        host.tap(account.findViewById(R.id.BtnWithdraw));
        WithdrawActivity withdraw = host.await(WithdrawActivity.class);
        View button = withdraw.findViewById(R.id.BtnWithdraw);
        TextFieldView bank = withdraw.findViewById(R.id.Bank), acct = withdraw.findViewById(R.id.Account),
                amount = withdraw.findViewById(R.id.Amount);
        assertEquals("10,000 원", text(withdraw.getWindow().getDecorView(), R.id.TxtBala));
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.TxtTax).getVisibility());

        host.tap(bank);
        SelectBankActivity banks = host.await(SelectBankActivity.class);
        GridView grid = banks.findViewById(R.id.GridBank);
        assertEquals(14, grid.getAdapter().getCount());
        // No bank has been chosen yet, so row 1's ViewBg is hidden; after reopening, the same row
        // shows it.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.ViewBg).getVisibility());
        grid.performItemClick(null, 1, 1);
        host.await(WithdrawActivity.class);
        assertEquals("경남은행", bank.getValue());
        // With the account and amount still empty, the button stays disabled.
        assertFalse(button.isEnabled());

        host.type(acct, "12345678");
        host.type(amount, "1234");
        // Amounts are in units of 10,000 won. 1,234 is far over the 10,000 won balance, so the
        // button stays off; after clearing and typing 1, the amount equals the balance and the
        // button turns on.
        assertEquals("1,234 만원", amount.getValue());
        assertFalse(button.isEnabled());
        host.backspace(amount);
        assertEquals("123 만원", amount.getValue());
        for (int i = 0; i < 3; i++) host.backspace(amount);
        host.type(amount, "1");
        assertEquals("1 만원", amount.getValue());
        assertTrue(button.isEnabled());

        host.tap(button);
        assertTrue(host.dialogText().startsWith("1 만원을 출금하시겠습니까?"));
        host.tapDialog(R.id.LayCc);
        // Half a second passes with nothing to wait for, and the cancelled confirmation must not
        // have sent any code.
        host.until(500, () -> false);
        assertNull(API.lastCode(mobile));

        host.tap(withdraw.findViewById(R.id.LayBack));
        host.await(AccountActivity.class);
        host.tap(account.findViewById(R.id.BtnWithdraw));
        withdraw = host.await(WithdrawActivity.class);
        bank = withdraw.findViewById(R.id.Bank);
        // Leaving and reopening keeps the chosen bank and account number.
        assertEquals("경남은행", bank.getValue());
        assertEquals("12345678", ((TextFieldView) withdraw.findViewById(R.id.Account)).getValue());
        host.tap(bank);
        banks = host.await(SelectBankActivity.class);
        grid = banks.findViewById(R.id.GridBank);
        // Reopened, the grid now marks the saved bank at position 1.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.ViewBg).getVisibility());
        host.tap(banks.findViewById(R.id.LayBack));
        host.await(WithdrawActivity.class);

        TextFieldView field = withdraw.findViewById(R.id.Amount);
        field.setValue("0000");
        // Leading zeros are dropped, which leaves the field empty before its unit.
        assertEquals(" 만원", field.getValue());
        host.type(field, "1");
        // A wrong code comes first, then the right one, and each round asks for a fresh SMS.
        for (String code : new String[] {"wrong", "right"}) {
            host.tap(withdraw.findViewById(R.id.BtnWithdraw));
            host.dialogText();
            // The last code is noted so awaitCode waits for the one this round sends.
            String previous = API.lastCode(mobile);
            host.tapDialog(R.id.LayOk);
            SmsAuthActivity sms = host.await(SmsAuthActivity.class);
            String sent = host.awaitCode(mobile, previous);
            // wrongCode changes only the fifth digit, so 12345 becomes 12346 and 12349 becomes
            // 12340.
            String typed = code.equals("right") ? sent : AppHost.wrongCode(sent);
            host.type(sms.findViewById(R.id.AuthNo), typed);
            host.tap(sms.findViewById(R.id.BtnAuth));
            assertEquals(code.equals("right") ? "출금이 완료되었습니다" : "인증번호가 일치하지 않습니다.", host.dialogText());
            host.tapDialog(R.id.LayOk);
        }
        host.await(AccountActivity.class);
        ListView list = account.findViewById(R.id.ListTrans);
        // The withdrawal adds a second row at the top and leaves a zero balance.
        assertTrue(host.until(10000, () -> list.getAdapter().getCount() == 2));
        assertEquals("0 원", text(account.getWindow().getDecorView(), R.id.TxtBala));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("출금", text(row, R.id.TxtType));
        assertEquals("0 원", text(row, R.id.TxtBala));

        host.tap(account.findViewById(R.id.LayBack));
        MainActivity main = host.await(MainActivity.class);
        // The main screen's mileage figure reflects the withdrawal too.
        assertEquals("0 원", text(main.findViewById(R.id.KeyMile), R.id.TxtVal));
    }
}
