/*
 * Checks Const's static helpers directly: bank codes to names and icons, Hangul initial matching,
 * the account day, time and address formatting, and the error dialogs. The tests that need a
 * Context or a window first launch the app through AppHost, then call the helpers on its first
 * activity.
 */
package com.belrilio.callbelldrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import net.elleria.camilibrary.CLDate;
import net.elleria.camilibrary.CLUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A14: the app's helpers in Const. */
@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    private final AppHost host = new AppHost();

    @Test
    public void banksHaveNamesAndIcons() {
        // There are fourteen codes, and each must map to a name of its own and to a mipmap named
        // bank_ plus its icon.
        String[] codes = {"004", "039", "034", "003", "011", "031", "032", "007", "088", "027", "020", "071", "081", "023"};
        Set<String> names = new HashSet<>();
        Activity intro = host.launch();
        for (String code : codes) {
            names.add(Const.getBankName(code));
            assertNotEquals(0, CLUtil.getResMipMap(intro, "bank_" + Const.getBankIcon(code)));
        }
        assertEquals(14, names.size());
        assertEquals("국민은행", Const.getBankName("004"));
        // An unknown code gives empty strings rather than null or an exception.
        assertEquals("", Const.getBankName("999"));
        assertEquals("", Const.getBankIcon("999"));
    }

    @Test
    public void initialConsonantsMatchSyllables() {
        // The first and last Hangul syllables map to the compatibility initials ㄱ and ㅎ, and a
        // non-Hangul character gives 0.
        assertEquals(0x3131, Const.getChosung('가'));
        assertEquals(0x314e, Const.getChosung('힣'));
        assertEquals(0, Const.getChosung('A'));
        // A query matches when it lines up with consecutive syllables, each character being either
        // the same syllable or its initial. So ㄱㄷ and 길ㄷ fit 길동, while 길도 fails because 도 is
        // checked against 동.
        assertTrue(Const.isMatchChosung("홍길동", "ㄱㄷ"));
        assertTrue(Const.isMatchChosung("홍길동", "길ㄷ"));
        assertTrue(Const.isMatchChosung("홍길동", ""));
        assertFalse(Const.isMatchChosung("홍길동", "ㄴ"));
        assertFalse(Const.isMatchChosung("홍길동", "길도"));
        assertFalse(Const.isMatchChosung("홍", "홍길"));
    }

    @Test
    public void accountDayTurnsAtSeven() {
        Calendar now = Calendar.getInstance();
        // The result depends on the wall clock. At 08:00 the account day is tomorrow and isToday
        // holds for today's date; at 06:00 the account day is today and isToday holds for
        // yesterday's date.
        boolean late = now.get(Calendar.HOUR_OF_DAY) >= 7;
        CLDate expected = new CLDate();
        if (late) expected.transferDays(1);
        assertEquals(expected.getTextOfDate(), Const.getAccountToday().getTextOfDate());

        CLDate today = new CLDate(), yesterday = new CLDate();
        yesterday.transferDays(-1);
        assertEquals(late, Const.isToday(today.Year, today.Month, today.Day));
        assertEquals(!late, Const.isToday(yesterday.Year, yesterday.Month, yesterday.Day));
    }

    @Test
    public void timesAndDatesAreFormatted() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        // Hour 12 reads as afternoon and hour 0 stays 00 in the morning, and times today carry no
        // day prefix.
        assertEquals("오후 01:05", Const.parseAmPmTime(today + " 13:05:00"));
        assertEquals("오후 12:30", Const.parseAmPmTime(today + " 12:30:00"));
        assertEquals("오전 00:10", Const.parseAmPmTime(today + " 00:10:00"));
        c.add(Calendar.DATE, -1);
        assertEquals("어제 오전 09:00", Const.parseAmPmTime(day.format(c.getTime()) + " 09:00:00"));
        c.add(Calendar.DATE, -1);
        // A date two days back shows the day of the month before the time.
        assertEquals(c.get(Calendar.DAY_OF_MONTH) + "일 오후 11:59", Const.parseAmPmTime(day.format(c.getTime()) + " 23:59:00"));

        assertEquals("2024.03.05", Const.parseRegDate("2024-03-05 10:00:00"));
        // The word ending in 동 is picked when there is one, else the street word, else the last
        // word; null gives an empty string.
        assertEquals("역삼동", Const.parseCallDest("서울 강남구 역삼동 123-4"));
        assertEquals("테헤란로길", Const.parseCallDest("서울 테헤란로길 5"));
        assertEquals("5", Const.parseCallDest("서울 강남구 5"));
        assertEquals("", Const.parseCallDest(null));
    }

    /**
     * Each error dialog is dismissed before the next one, since tapDialog acts on the latest
     * dialog.
     */
    private String errorText(Activity activity, VolleyError error) {
        Const.showErrorMsg(activity, error);
        String text = host.dialogText();
        host.tapDialog(R.id.LayOk);
        return text;
    }

    @Test
    public void errorDialogsNameTheirCause() {
        host.launch();
        Activity intro = host.await(TermsActivity.class);
        assertFalse(Const.showErrorMsg(intro, ""));
        assertTrue(Const.showErrorMsg(intro, "서버 메시지"));
        assertEquals("서버 메시지", host.dialogText());
        host.tapDialog(R.id.LayOk);
        assertFalse(intro.isFinishing());

        assertEquals("네트워크가 연결되어 있지 않습니다.", errorText(intro, new NoConnectionError()));
        assertEquals("서버의 응답이 시간초과 되었습니다.", errorText(intro, new TimeoutError()));
        assertEquals("서버에서 처리 오류가 발생했습니다.", errorText(intro, new ServerError()));
        assertEquals("오류가 발생했습니다.", errorText(intro, new ParseError()));

        // Unlike showErrorMsg, this variant finishes the activity once OK is tapped.
        assertTrue(Const.finishWithShowErrorMsg(intro, "끝"));
        host.tapDialog(R.id.LayOk);
        assertTrue(intro.isFinishing());
    }
}
