/*
 * Unit tests that pin the value rules of the library's date, string and attribute-string helpers
 * with fixed inputs and expected outputs. Only the date test changes JVM-wide state, the default
 * time zone, and it restores it in a finally block. Robolectric supplies the application context
 * needed to read the app's version.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L6: the rules of CLDate, CLString and CLAttrString. */
@RunWith(RobolectricTestRunner.class)
public class CLStringTest {

    @Test
    public void datesParseMoveAndCompare() {
        // 31 January 2024 fell on a Wednesday, matching Calendar.WEDNESDAY.
        CLDate date = new CLDate("2024-01-31 22:15:09");
        assertEquals("2024-01-31 22:15:09", date.toString());
        assertEquals(2024, date.Year);
        assertEquals(Calendar.WEDNESDAY, date.WeekDay);
        // Adding a month to 31 January clamps to 29 February, the last day of February in the leap
        // year 2024.
        date.transferMonths(1);
        assertEquals("2024-02-29", date.getTextOfDate());
        assertEquals(29, date.getLastDayOfMonth());
        // Adds 1 day, 2 hours and 45 minutes: Feb 29 22:15:09 becomes Mar 1 22:15:09, then Mar 2
        // 01:00:09.
        date.transferDays(1, 2, 45);
        assertEquals("2024-03-02 01:00:09", date.getTextOfDateTime());
        assertEquals("00:00:00", new CLDate("2024-03-01").getTextOfTime());
        // The long forms pack digits as yyyyMMddHHmmss (14 digits) or yyyyMMdd (8 digits), and the
        // long constructor accepts either. 0 gives an empty date whose text is "", and a copy of
        // it stays empty.
        assertEquals(20240302010009L, date.getLongDateTime());
        assertEquals("2024-03-02 01:00:09", new CLDate(20240302010009L).toString());
        assertEquals(20240105L, new CLDate(20240105L).getLongDate());
        assertEquals("", new CLDate(0L).toString());
        assertEquals("", new CLDate(new CLDate(0L)).toString());

        // Months are 1-based: 2 is February here, and 3 must be March for isSameMonth below to
        // hold against Mar 2. From Feb 27 23:00:00 to Mar 2 01:00:09 is 3 days, 2 hours and 9
        // seconds, so 3 days, 74 hours, 4440 minutes and 4440 × 60 + 9 seconds. The calendar dates
        // are 4 days apart, which differenceDaysCount reports as −4.
        CLDate before = new CLDate(2024, 2, 27, 23, 0, 0);
        assertEquals(-4, date.differenceDaysCount(before));
        assertEquals(3, date.differenceDays(before));
        assertEquals(74, date.differenceHours(before));
        assertEquals(74 * 60, date.differenceMinutes(before));
        assertEquals(date.differenceMinutes(before) * 60 + 9, date.differenceSeconds(before));
        assertTrue(date.compare(before) > 0);
        assertTrue(date.isSameMonth(new CLDate(2024, 3, 20)) && !date.isSameDay(new CLDate(2024, 3, 20)));
        assertTrue(date.clone().isSameDateTimeMin(date));
        assertTrue(new CLDate().isToday());

        // Exactly 20 years back counts as over 20, but one day later does not, so the anniversary
        // day itself is the threshold.
        CLDate born = new CLDate();
        born.transferYears(-20);
        assertTrue(born.isOverYears(20));
        born.transferDays(1);
        assertFalse(born.isOverYears(20));
        assertTrue(born.isOverYears(19));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Seoul is UTC+9 with no daylight saving, so both conversions move 18:00 back nine
            // hours to 09:00. The default zone is JVM-wide, hence the restore in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
            CLDate utc = new CLDate("2024-01-31 18:00:00"), gmt = new CLDate(utc);
            utc.transferUtc();
            gmt.transferGmt();
            assertEquals("2024-01-31 09:00:00", utc.toString());
            assertEquals(utc.toString(), gmt.toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stringsCutJoinAndCompare() {
        assertEquals("ab", CLString.left("abc", 2));
        assertEquals("bc", CLString.right("abc", 2));
        assertEquals("b", CLString.mid("abc", 1, 1));
        // mid clamps a length that runs past the end, and a start past the end gives an empty
        // string.
        assertEquals("bc", CLString.mid("abc", 1, 9));
        assertEquals("", CLString.mid("abc", 5));
        assertEquals("c", CLString.cutLeft("abc", 2));
        assertEquals("a", CLString.cutRight("abc", 2));
        assertEquals("xyxy", CLString.repeat("xy", 2));
        // token is zero-based, and an index past the last token gives "".
        assertEquals("b", CLString.token("a,b,c", ",", 1));
        assertEquals("", CLString.token("a,b", ",", 5));
        // Comparisons ignore case. null never matches, and a prefix longer than the string does
        // not match.
        assertTrue(CLString.isSame("ABC", "abc") && !CLString.isSame(null, "a"));
        assertTrue(CLString.isSamePrefix("Hello", "he") && CLString.isSamePostfix("Hello", "LO"));
        assertFalse(CLString.isSamePrefix("he", "hello"));
        assertEquals(0, CLString.length(null));
        assertTrue(CLString.isEmpty(null) && CLString.isEmpty(""));

        assertEquals("1,234,567", CLString.toMoney(1234567));
        assertEquals("0101234", CLString.extractDigit("010-12 34"));
        // The whole text must parse, so "12a" gives 0, not 12.
        assertEquals(0, CLString.toInt("12a"));
        assertEquals(1.5f, CLString.toFloat("1.5"), 0);
        assertEquals(2.25, CLString.toDouble("2.25"), 0);
        // Versions compare part by part as numbers, with missing parts counted as 0. So "1.2"
        // equals "1.2.0", and 10 > 9 puts "3.10" above "3.9.9".
        assertEquals(0, CLString.compareVersion("1.2", "1.2.0"));
        assertEquals(1, CLString.compareVersion("3.10", "3.9.9"));
        assertEquals(-1, CLString.compareVersion("3.5.1", "3.5.2"));
        // Read from the app's package info in the Robolectric environment.
        assertEquals("3.5.1", CLString.getVersion(RuntimeEnvironment.getApplication()));

        // addPath joins with exactly one slash whether either side has one. upPath of a top-level
        // path such as /data gives null, and lastPath ignores a trailing slash.
        assertEquals("/data/app/x.db", CLString.addPath("/data/app/", "/x.db"));
        assertEquals("/data/app/x.db", CLString.addPath("/data/app", "x.db"));
        assertEquals("/data", CLString.upPath("/data/app"));
        assertNull(CLString.upPath("/data"));
        assertEquals("app", CLString.lastPath("/data/app/"));
        // fileName drops the extension, and a trailing dot gives an empty extension.
        assertEquals("x", CLString.fileName("/data/x.db"));
        assertEquals("db", CLString.fileExt("/data/x.db"));
        assertEquals("", CLString.fileExt("/data/x."));

        // Unicode Hangul arithmetic: 한 is U+D55C, and 0xD55C − 0xAC00 = 10588 = 18 × 588 + 0 × 28
        // + 4. That gives initial 0x1100 + 18 = 0x1112, medial 0x1161 + 0 and final 0x11A7 + 4 =
        // 0x11AB. 하 has no final consonant, so it gives the base 0x11A7, and a non-Hangul
        // character gives 0.
        assertEquals(0x1112, CLString.getChosung('한'));
        assertEquals(0x1161, CLString.getJungsung('한'));
        assertEquals(0x11AB, CLString.getJongsung('한'));
        assertEquals(0x11A7, CLString.getJongsung('하'));
        assertEquals(0, CLString.getChosung('a'));
    }

    @Test
    public void attributeTokensSplitAndType() {
        // Tokens are comma-separated and trimmed, so " 30 " counts as "30". An index past the end
        // gives "", and non-numbers give 0.
        assertEquals(4, CLAttrString.tokenCount("10,20, 30 ,40"));
        assertEquals("30", CLAttrString.token("10,20, 30 ,40", 2));
        assertEquals("", CLAttrString.token("10,20", 3));
        assertEquals(20, CLAttrString.tokenInt("10, 20", 1));
        assertEquals(0, CLAttrString.toInt("x"));
        // The type is the trailing letter, or 0 for an empty string, and cutoffType removes it.
        assertEquals('P', CLAttrString.getType("120P"));
        assertEquals(0, CLAttrString.getType(""));
        assertEquals("120", CLAttrString.cutoffType("120P"));
        assertEquals(120, CLAttrString.cutoffTypeInt("120P"));
        // Arrangement letters map C to 1, S or s to 2 and R to 3, and a missing token gives 0.
        assertEquals(1, CLAttrString.tokenArrange("C,S,R", 0));
        assertEquals(2, CLAttrString.tokenArrange("C,s,R", 1));
        assertEquals(3, CLAttrString.tokenArrange("C,S,R", 2));
        assertEquals(0, CLAttrString.tokenArrange("C,S,R", 3));
    }
}
