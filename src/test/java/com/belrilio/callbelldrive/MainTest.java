/*
 * Covers the main screen and everything reached from it, through AppHost on Robolectric. That
 * includes the header a recommender sets, the call wheel and dialing, the menu, the referral list
 * with its sorting, the mileage rules, and the notice screen with unregistering. Calls and the
 * share chooser leave the app, so they are read from host.external rather than from a started
 * activity. Other members are created over HTTP with AppHost.otherMember, and the recommender is
 * changed through the menu's fourth entry.
 */
package com.belrilio.callbelldrive;

import static com.belrilio.callbelldrive.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiStandIn;

/** A7, A8, A11, A12, A13: the main screen, its call, its menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final AppHost host = new AppHost();

    // A7 ----------------------------------------------------------------------------------------
    @Test
    public void mainShowsNameAndPrOrLogo() {
        // Without a recommender, the header shows the name and slogan text with no logo, and both
        // key figures are 0.
        MainActivity main = host.signUp(AppHost.newMobile(), "global");
        assertEquals("콜벨대리", text(main.getWindow().getDecorView(), R.id.TxtDepName));
        assertEquals("언제 어디서나 콜벨", text(main.getWindow().getDecorView(), R.id.TxtDepPr));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ImgDepLogo).getVisibility());
        assertEquals("0 원", text(main.findViewById(R.id.KeyMile), R.id.TxtVal));
        assertEquals("0 명", text(main.findViewById(R.id.KeyRcmm), R.id.TxtVal));

        // Relaunching after sign-up goes straight to the main screen.
        host.launch();
        host.await(MainActivity.class);
        main = changeRecommender(ApiStandIn.MEMBER_MOBILE);
        ImageView logo = main.findViewById(R.id.ImgDepLogo);
        // The logo appears only after loading, hence the wait; its 300-pixel width shows that the
        // served image was used.
        assertTrue(host.until(10000, () -> logo.getVisibility() == View.VISIBLE));
        assertEquals(300, logo.getDrawable().getIntrinsicWidth());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.TxtDepName).getVisibility());

        // Switching to this number brings back the name and slogan and hides the logo again.
        main = changeRecommender("0313334444");
        assertEquals(View.VISIBLE, main.findViewById(R.id.TxtDepName).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.TxtDepPr).getVisibility());
        assertEquals("콜벨대리", text(main.getWindow().getDecorView(), R.id.TxtDepName));
        assertEquals(View.INVISIBLE, logo.getVisibility());
    }

    /** Menu -> 추천인 변경: enters the number, registers it and returns to the main screen. */
    private MainActivity changeRecommender(String phone) {
        // Index 3 of the menu is the recommender change.
        host.startMenu(3);
        RecommActivity change = host.await(RecommActivity.class);
        host.type(change.findViewById(R.id.FldPhone), phone);
        host.tap(change.findViewById(R.id.BtnNext));
        return host.await(MainActivity.class);
    }

    @Test
    public void callTypesTurnTheWheelAndDialTheirLine() {
        MainActivity main = host.signUp(AppHost.newMobile(), ApiStandIn.MEMBER_MOBILE);
        // With CALL_PHONE granted, a tap on the call button dials without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        int[] icons = {R.id.ImgGuard, R.id.ImgFlower, R.id.ImgQuick, R.id.ImgOther, R.id.ImgDriver};
        // The arrays line up by index: tapping ImgGuard turns the wheel to 72 degrees, names AI 봇
        // in the info text and dials the line ending in 3.
        float[] angles = {72, 36, -36, -72, 0};
        String[] ctypes = {"3", "1", "2", "4", "0"};
        String[] infos = {"AI 봇", "꽃배달", "퀵배달", "세차 서비스", "대리운전"};
        for (int i = 0; i < icons.length; i++) {
            host.tap(main.findViewById(icons[i]));
            // The extra time lets the wheel's rotation finish before its angle is read.
            host.step(600);
            assertEquals(angles[i], main.findViewById(R.id.ImgWheel).getRotation(), 0.01);
            assertTrue(text(main.getWindow().getDecorView(), R.id.TxtInfo).contains(infos[i]));
            // The selected type's icon is disabled, so AppHost.tap would ignore a second tap on
            // it.
            assertFalse(main.findViewById(icons[i]).isEnabled());
            host.tap(main.findViewById(R.id.ImgCall));
            int calls = i + 1;
            // Each call adds one intent to host.external, and calls holds i + 1 as a final copy
            // for the lambda.
            assertTrue(host.until(10000, () -> host.external.size() == calls));
            Intent call = host.external.get(i);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            // The dialed number ends with the ctype digit of the chosen type.
            assertEquals("tel:021700100" + ctypes[i], call.getDataString());
        }
    }

    @Test
    public void callAsksForThePhonePermission() {
        MainActivity main = host.signUp(AppHost.newMobile(), ApiStandIn.MEMBER_MOBILE);
        // Without the permission, the tap requests CALL_PHONE instead of dialing.
        host.tap(main.findViewById(R.id.ImgCall));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The permission result is fed in by hand; a denial shows a toast, and half a second later
        // there is still no call.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("전화 권한을 설정해야 전화를 걸 수 있습니다.", ShadowToast.getTextOfLatestToast());
        int before = host.external.size();
        host.until(500, () -> false);
        assertEquals(before, host.external.size());

        // Granting then dials, still on type 0 because no type was tapped.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(host.until(10000, () -> host.external.size() > before));
        assertEquals("tel:0217001000", host.external.get(before).getDataString());
    }

    // A8 ----------------------------------------------------------------------------------------
    @Test
    public void menuEntriesOpenTheirScreens() {
        host.signUp(AppHost.newMobile(), "global");
        // Menu index 4 opens no screen of the app; it sends a share chooser, which is checked
        // after the loop.
        Class<?>[] screens = {AccountActivity.class, MileageRuleActivity.class, RecommListActivity.class,
                RecommActivity.class, null, NoticeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            host.startMenu(i);
            if (screens[i] == null) continue;
            View screen = host.await(screens[i].asSubclass(android.app.Activity.class)).getWindow().getDecorView();
            // Reached from the menu, the recommender screen shows LayInfo2.
            if (i == 3) assertEquals(View.VISIBLE, screen.findViewById(R.id.LayInfo2).getVisibility());
            host.step(300);
            host.tap(screen.findViewById(R.id.LayBack));
            host.await(MainActivity.class);
        }
        assertTrue(host.until(10000, () -> !host.external.isEmpty()));
        // The chooser wraps the actual share intent in EXTRA_INTENT, and that intent carries the
        // invitation text.
        Intent share = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, host.external.get(0).getAction());
        assertEquals("콜벨 대리 앱을 설치하고 추천인에 [내 핸드폰 번호]를 입력하면 가입 축하 적립금을 드립니다.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // A11 ---------------------------------------------------------------------------------------
    private static String[] rows(ListView list) {
        // Builds one string per row, mobile then count, through the adapter, so the rows need not
        // be on screen.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = text(row, R.id.TxtMobile) + " " + text(row, R.id.TxtCount);
        }
        return rows;
    }

    @Test
    public void referredMembersAreListedAndSorted() throws Exception {
        String mobile = AppHost.newMobile();
        host.signUp(mobile, "global");
        host.startMenu(2);
        RecommListActivity list = host.await(RecommListActivity.class);
        // A new member has no referrals, so the list shows its Empty view.
        assertTrue(host.until(10000, () -> list.findViewById(R.id.Empty).getVisibility() == View.VISIBLE));
        host.tap(list.findViewById(R.id.LayBack));

        String a = AppHost.newMobile(), b = AppHost.newMobile(), c = AppHost.newMobile();
        // Three members name this mobile as recommender and dial 2, 0 and 5 times; each row shows
        // the formatted number and that count.
        AppHost.otherMember(a, mobile, 2);
        AppHost.otherMember(b, mobile, 0);
        AppHost.otherMember(c, mobile, 5);
        String fa = PhoneNumberUtils.formatNumber(a) + " 2 건", fb = PhoneNumberUtils.formatNumber(b) + " 0 건",
                fc = PhoneNumberUtils.formatNumber(c) + " 5 건";
        host.await(MainActivity.class);
        host.startMenu(2);
        RecommListActivity list2 = host.await(RecommListActivity.class);
        ListView rows = list2.findViewById(R.id.ListRcmm);
        assertTrue(host.until(10000, () -> rows.getAdapter().getCount() == 3));
        assertEquals(View.INVISIBLE, list2.findViewById(R.id.Empty).getVisibility());
        // The first order is a, b, c, and only the first sort column shows an arrow.
        assertTrue(java.util.Arrays.equals(new String[] {fa, fb, fc}, rows(rows)));
        ImageView arrow1 = list2.findViewById(R.id.ImgSort1), arrow2 = list2.findViewById(R.id.ImgSort2);
        assertTrue(arrow1.getDrawable() != null && arrow2.getDrawable() == null);

        // Sort1 reverses that order to c, b, a.
        host.tap(list2.findViewById(R.id.BtnSort1));
        assertTrue(java.util.Arrays.equals(new String[] {fc, fb, fa}, rows(rows)));
        // Sort2 orders by count ascending (b 0, a 2, c 5) and moves the arrow to its column.
        host.tap(list2.findViewById(R.id.BtnSort2));
        assertTrue(java.util.Arrays.equals(new String[] {fb, fa, fc}, rows(rows)));
        assertTrue(arrow1.getDrawable() == null && arrow2.getDrawable() != null);
        // One pixel of the arrow bitmap is kept to show that the next tap swaps the arrow image.
        int up = ((android.graphics.drawable.BitmapDrawable) arrow2.getDrawable()).getBitmap().getPixel(12, 20);
        host.tap(list2.findViewById(R.id.BtnSort2));
        // A second tap on Sort2 sorts by count descending: c 5, a 2, b 0.
        assertTrue(java.util.Arrays.equals(new String[] {fc, fa, fb}, rows(rows)));
        assertNotEquals(up, ((android.graphics.drawable.BitmapDrawable) arrow2.getDrawable()).getBitmap().getPixel(12, 20));

        host.tap(list2.findViewById(R.id.LayBack));
        MainActivity main = host.await(MainActivity.class);
        // The main screen's referral count now reads 3.
        assertEquals("3 명", text(main.findViewById(R.id.KeyRcmm), R.id.TxtVal));
    }

    // A12 ---------------------------------------------------------------------------------------
    @Test
    public void mileageRulesShowAmountsAndRates() {
        host.signUp(AppHost.newMobile(), ApiStandIn.MEMBER_MOBILE);
        host.startMenu(1);
        MileageRuleActivity rules = host.await(MileageRuleActivity.class);
        // Keys and expected texts line up by index; amounts get thousands separators and rates get
        // one decimal, such as 3.5 % and 1.0 %.
        int[] keys = {R.id.KeyJoin, R.id.KeyFirst, R.id.KeyRcmm, R.id.KeyMinWd, R.id.KeyMyCash, R.id.KeyMyCard,
                R.id.KeyRcCash, R.id.KeyRcCard};
        String[] values = {"10,000 원", "3,000 원", "5,000 원", "1 만원", "요금의 3.5 %", "건당 1,500 원", "요금의 1.0 %", "건당 500 원"};
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], text(rules.findViewById(keys[i]), R.id.TxtVal));
    }

    // A13 ---------------------------------------------------------------------------------------
    @Test
    public void noticeOpensDocumentsAndLeaving() {
        host.signUp(AppHost.newMobile(), "global");
        host.startMenu(5);
        NoticeActivity notice = host.await(NoticeActivity.class);
        int[] buttons = {R.id.BtnService, R.id.BtnAgree, R.id.BtnPrivacy};
        for (int i = 0; i < 3; i++) {
            host.tap(notice.findViewById(buttons[i]));
            // The three buttons open TermsReadActivity with TERM_TYPE 0, 1 and 2 in order, and -1
            // would mean the extra was missing.
            assertEquals(i, host.await(TermsReadActivity.class).getIntent().getIntExtra(TermsReadActivity.TERM_TYPE, -1));
            host.tap(host.top().findViewById(R.id.LayBack));
            host.await(NoticeActivity.class);
        }
        host.tap(notice.findViewById(R.id.BtnUnreg));
        assertTrue(host.dialogText().startsWith("회원 탈퇴를 하면 적립금이 소멸됩니다."));
        // Cancelling the unregister confirmation leaves the notice screen open.
        host.tapDialog(R.id.LayCc);
        assertFalse(notice.isFinishing());
        host.tap(notice.findViewById(R.id.BtnUnreg));
        host.tapDialog(R.id.LayOk);
        // After OK, the app unregisters and then shows a completion dialog.
        assertTrue(host.until(10000, () -> host.dialogText().startsWith("회원 탈퇴가 완료 되었습니다.")));
        host.tapDialog(R.id.LayOk);
        // Dismissing that dialog finishes every activity, which empties the host's stack.
        assertTrue(host.until(5000, () -> host.stack.isEmpty()));

        // A fresh launch then starts at the terms screen, as it did before sign-up.
        host.launch();
        host.await(TermsActivity.class);
    }
}
