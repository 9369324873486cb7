package com.belrilio.callbelldrive;

import static com.belrilio.callbelldrive.AppHost.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiStandIn;

/** A1 to A6: start and version check, terms, documents, phone sign-up, login, recommender. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * host and its own record of external intents.
     */
    private final AppHost host = new AppHost();

    private String license() {
        // Reads the stored license from the Config preferences. The empty default means sign-up
        // has stored none, which the tests below use to tell success from failure.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).getString("License3", "");
    }

    // A1 ----------------------------------------------------------------------------------------
    @Test
    public void freshStartChecksVersionThenOpensTerms() {
        Activity intro = host.launch();
        assertTrue(intro instanceof IntroActivity);
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.TxtDebug).getVisibility());
        // With no update pending, the start screen goes on to terms by itself and leaves no dialog
        // open.
        host.await(TermsActivity.class);
        assertNull(host.dialog());
    }

    @Test
    public void requiredUpdateOpensStoreOrEnds() {
        API.verMan = "3.5.2";
        try {
            Activity intro = host.launch();
            assertTrue(host.dialogText().startsWith("필수 업데이트가 있습니다."));
            host.tapDialog(R.id.LayOk);
            assertTrue(intro.isFinishing());
            assertEquals("market://details?id=com.belrilio.callbelldrive", host.external.get(0).getDataString());

            intro = host.launch();
            assertTrue(host.dialogText().startsWith("필수 업데이트"));
            // Cancel also finishes the start screen, and the count staying at one shows that no
            // second store intent was sent.
            host.tapDialog(R.id.LayCc);
            assertTrue(intro.isFinishing());
            assertEquals(1, host.external.size());
        }
        finally {
            API.verMan = "3.0.0";
        }
    }

    @Test
    public void optionalUpdateOpensStoreOrGoesOn() {
        // With a higher optional version the dialog can be passed over: cancel lets the start go
        // on to terms, and OK finishes the start screen and sends the store intent.
        API.verOpt = "3.6";
        try {
            host.launch();
            assertTrue(host.dialogText().startsWith("새로운 버전이 있습니다."));
            host.tapDialog(R.id.LayCc);
            host.await(TermsActivity.class);

            Activity intro = host.launch();
            assertTrue(host.dialogText().startsWith("새로운 버전"));
            host.tapDialog(R.id.LayOk);
            assertTrue(intro.isFinishing());
            assertEquals("market://details?id=com.belrilio.callbelldrive", host.external.get(0).getDataString());
        }
        finally {
            API.verOpt = "3.4.0";
        }
    }

    @Test
    public void versionErrMsgGoesOnAndNetworkErrorShowsDialog() throws Exception {
        ApiStandIn.Alliance own = API.alliances.remove(ApiStandIn.APP_CODE);
        try {
            host.launch();
            host.await(TermsActivity.class);
        }
        finally {
            API.alliances.put(ApiStandIn.APP_CODE, own);
        }
        int port = API.port();
        API.stop();
        try {
            Activity intro = host.launch();
            assertEquals("네트워크가 연결되어 있지 않습니다.", host.dialogText());
            // The condition never holds, so this only lets 1.5 seconds pass. After that the
            // network dialog has still not moved the app off the start screen.
            host.until(1500, () -> false);
            assertTrue(host.top() == intro);
        }
        finally {
            API.start(port);
        }
    }

    // A2, A3 ------------------------------------------------------------------------------------
    private static int color(ImageView image) {
        // Samples one pixel of the shown icon to tell its unchecked colour from its checked one.
        // It throws if the image is not a bitmap drawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void termsNeedAllThreeBoxes() {
        host.launch();
        TermsActivity terms = host.await(TermsActivity.class);
        View ok = terms.findViewById(R.id.BtnOk);
        ImageView all = terms.findViewById(R.id.ImgAgreeA);
        // Two of the three boxes keep OK disabled and the all-agree icon in its unchecked colour.
        // The third box enables OK and turns the icon to the checked colour.
        host.tap(terms.findViewById(R.id.LayAgree1));
        host.tap(terms.findViewById(R.id.LayAgree2));
        assertFalse(ok.isEnabled());
        assertEquals(Color.parseColor("#9E9E9E"), color(all));
        host.tap(terms.findViewById(R.id.LayAgree3));
        assertTrue(ok.isEnabled());
        assertEquals(Color.parseColor("#2E7D32"), color(all));

        // With every box checked, the all-agree row unchecks all of them, box 2 included, and a
        // second tap checks them all again.
        host.tap(terms.findViewById(R.id.LayAgreeA));
        assertFalse(ok.isEnabled());
        assertEquals(Color.parseColor("#9E9E9E"), color(terms.findViewById(R.id.ImgAgree2)));
        host.tap(terms.findViewById(R.id.LayAgreeA));
        assertEquals(Color.parseColor("#2E7D32"), color(terms.findViewById(R.id.ImgAgree2)));
        // OK opens phone input and finishes the terms screen.
        host.tap(ok);
        host.await(PhoneInputActivity.class);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void eachReadRowOpensItsDocument() {
        host.launch();
        TermsActivity terms = host.await(TermsActivity.class);
        // The three arrays line up by index: row i must open the reader with type i, title i and
        // document page i.
        int[] rows = {R.id.LayRead1, R.id.LayRead2, R.id.LayRead3};
        String[] titles = {"서비스 이용약관", "개인정보 활용동의", "개인정보 취급방침"};
        String[] docs = {"termsOfService", "privacyAgreement", "PrivacyStatement"};
        for (int i = 0; i < 3; i++) {
            host.tap(terms.findViewById(rows[i]));
            TermsReadActivity read = host.await(TermsReadActivity.class);
            assertEquals(i, read.getIntent().getIntExtra(TermsReadActivity.TERM_TYPE, -1));
            assertEquals(titles[i], AppHost.text(read.getWindow().getDecorView(), R.id.TxtTitle));
            assertEquals("http://www.service.example/docs/" + docs[i] + ".html",
                    shadowOf((WebView) read.findViewById(R.id.WebView)).getLastLoadedUrl());
            // Back returns to terms, so the next row is tapped on the same terms screen.
            host.tap(read.findViewById(R.id.LayBack));
            host.await(TermsActivity.class);
        }
    }

    @Test
    public void documentShowsProgressWhileLoading() {
        host.launch();
        TermsActivity terms = host.await(TermsActivity.class);
        host.tap(terms.findViewById(R.id.LayRead2));
        TermsReadActivity read = host.await(TermsReadActivity.class);
        WebView web = read.findViewById(R.id.WebView);
        View progress = read.findViewById(R.id.Progress);
        // Robolectric's WebView loads nothing, so the test calls the activity's own client
        // directly to play a page start and then a page finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    // A4 ----------------------------------------------------------------------------------------
    @Test
    public void phoneSignUpStoresUuidAndLicense() {
        String mobile = AppHost.newMobile();
        host.launch();
        TermsActivity terms = host.await(TermsActivity.class);
        host.tap(terms.findViewById(R.id.LayAgreeA));
        host.tap(terms.findViewById(R.id.BtnOk));
        PhoneInputActivity input = host.await(PhoneInputActivity.class);
        View next = input.findViewById(R.id.BtnNext);
        // The next button stays off after nine characters and turns on once the whole number is
        // typed.
        host.type(input.findViewById(R.id.PhoneNo), mobile.substring(0, 9));
        assertFalse(next.isEnabled());
        host.type(input.findViewById(R.id.PhoneNo), mobile.substring(9));
        assertTrue(next.isEnabled());
        host.tap(next);

        PhoneAuthActivity auth = host.await(PhoneAuthActivity.class);
        TextFieldView field = auth.findViewById(R.id.AuthNo);
        View button = auth.findViewById(R.id.BtnAuth);
        String code = host.awaitCode(mobile, null);
        String wrong = AppHost.wrongCode(code);
        // Four characters leave the confirm button off, and the rest of the code enables it.
        host.type(field, wrong.substring(0, 4));
        assertFalse(button.isEnabled());
        host.type(field, wrong.substring(4));
        assertTrue(button.isEnabled());
        host.tap(button);
        // A wrong code shows the mismatch dialog and stores no license.
        assertEquals("인증번호가 일치하지 않습니다.", host.dialogText());
        host.tapDialog(R.id.LayOk);
        assertEquals("", license());

        // Backspaces clear the wrong code before the code that was sent is typed.
        for (int i = 0; i < 5; i++) host.backspace(field);
        host.type(field, code);
        host.tap(button);
        host.await(RecommActivity.class);
        assertFalse(LoginInfo.Instance.Uuid.isEmpty());
        assertEquals("ok", license());
    }

    // A5 ----------------------------------------------------------------------------------------
    @Test
    public void nextStartLogsInToMain() {
        // Sign-up is completed first, so the next launch finds the stored license, logs in and
        // shows the company name from login on the main screen.
        host.signUp(AppHost.newMobile(), "global");
        host.launch();
        MainActivity main = host.await(MainActivity.class);
        assertEquals("콜벨대리", AppHost.text(main.getWindow().getDecorView(), R.id.TxtDepName));
    }

    @Test
    public void loginErrMsgClearsLicense() {
        host.signUp(AppHost.newMobile(), "global");
        // Removing the alliance after sign-up makes the login at start fail with the
        // unsupported-app message, and that failure empties the stored license.
        ApiStandIn.Alliance own = API.alliances.remove(ApiStandIn.APP_CODE);
        try {
            host.launch();
            assertEquals("지원하지 않는 앱입니다.", host.dialogText());
            assertEquals("", license());
        }
        finally {
            API.alliances.put(ApiStandIn.APP_CODE, own);
        }
        // With the entry back and no license left, the next start goes through terms again, as on
        // a first run.
        host.tapDialog(R.id.LayOk);
        host.launch();
        host.await(TermsActivity.class);
    }

    @Test
    public void memberOfAnotherAllianceMovesOrLeaves() {
        Activity auth = host.signUp(ApiStandIn.OUTSIDER_MOBILE);
        assertTrue(auth instanceof PhoneAuthActivity);
        assertTrue(host.dialogText().startsWith("고객님은 현재 콜벨 대리앱 소속의 회원이 아닙니다."));
        host.tapDialog(R.id.LayOk);
        host.await(RecommActivity.class);

        // The same question comes back on the next start, and cancel finishes the start screen
        // there.
        Activity intro = host.launch();
        assertTrue(host.dialogText().startsWith("고객님은 현재"));
        host.tapDialog(R.id.LayCc);
        assertTrue(intro.isFinishing());
    }

    // A6 ----------------------------------------------------------------------------------------
    @Test
    public void recommenderMobileAssignsItsCompany() {
        RecommActivity recomm = (RecommActivity) host.signUp(AppHost.newMobile());
        View next = recomm.findViewById(R.id.BtnNext);
        TextFieldView phone = recomm.findViewById(R.id.FldPhone);
        host.type(phone, "0101111");
        assertFalse(next.isEnabled());
        host.type(phone, "2222");
        assertTrue(next.isEnabled());
        host.tap(next);
        host.await(MainActivity.class);
        assertEquals("한빛대리", LoginInfo.Instance.UserInfo.DepName);
        assertEquals(1, LoginInfo.Instance.UserInfo.MinWithdraw);
        assertEquals(10000, LoginInfo.Instance.UserInfo.Mileage);
    }

    @Test
    public void unknownNumberIsRefusedThenCompanyNumberAssigns() {
        RecommActivity recomm = (RecommActivity) host.signUp(AppHost.newMobile());
        TextFieldView phone = recomm.findViewById(R.id.FldPhone);
        host.type(phone, "01012345678");
        host.tap(recomm.findViewById(R.id.BtnNext));
        assertEquals("등록되지 않은 번호입니다.", host.dialogText());
        host.tapDialog(R.id.LayOk);
        while (!phone.getValue().isEmpty()) host.backspace(phone);
        host.type(phone, "0313334444");
        host.tap(recomm.findViewById(R.id.BtnNext));
        host.await(MainActivity.class);
        assertEquals("콜벨대리", LoginInfo.Instance.UserInfo.DepName);
    }

    @Test
    public void skipSendsGlobal() {
        RecommActivity recomm = (RecommActivity) host.signUp(AppHost.newMobile());
        // Skipping is offered by default and gives the same company as a global sign-up.
        assertEquals(View.VISIBLE, recomm.findViewById(R.id.LaySkip).getVisibility());
        host.tap(recomm.findViewById(R.id.BtnSkip));
        host.await(MainActivity.class);
        assertEquals("콜벨대리", LoginInfo.Instance.UserInfo.DepName);
    }

    @Test
    public void hideSkipHidesTheSkipRows() {
        // The alliance's hideSkip flag hides both the skip row and the first info row. It is reset
        // in finally because the alliance object is shared.
        API.alliances.get(ApiStandIn.APP_CODE).hideSkip = true;
        try {
            RecommActivity recomm = (RecommActivity) host.signUp(AppHost.newMobile());
            assertEquals(View.GONE, recomm.findViewById(R.id.LaySkip).getVisibility());
            assertEquals(View.GONE, recomm.findViewById(R.id.LayInfo1).getVisibility());
        }
        finally {
            API.alliances.get(ApiStandIn.APP_CODE).hideSkip = false;
        }
    }
}
