/*
 * Holds the login and user state shared by every screen as one static instance. Call init first,
 * because it opens the private preferences file that every save method writes to. requestLogin
 * posts the login form through Volley. onResLogin then either reports result 1, shows a dialog
 * that leads to result 2, or chains into requestUserInfo. That request's response stores UserInfo
 * and reports 0. All responses go to the activity and listener kept in acLogin and llLogin, so the
 * most recent request decides who receives results.
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import net.elleria.camilibrary.CLString;

public class LoginInfo {
    /**
     * Name of the private preferences file that holds the License3, Uuid, UserId, PrevBank and
     * PrevAccnt keys.
     */
    private static final String PREF_NAME= "Config";
    private SharedPreferences spConfig;
    /**
     * Created eagerly when the class loads, so every screen reads and writes this same state.
     */
    public static LoginInfo Instance= new LoginInfo ();
    /**
     * Set by requestLogin or requestUserInfo and read by every response callback to show errors
     * and dialogs.
     */
    public Activity acLogin;
    public String AppVer;
    public LoginListener llLogin;
    public String Token;
    public String Uuid;
    public String UserId;
    public String Mobile;
    public String License;
    public Boolean HideSkip;
    public Boolean OutOfApp;
    public String PrevBank;
    public String PrevAccnt;
    /**
     * Stays null until onResUserInfo stores a response without an error; getEarnRate and other
     * screens dereference it.
     */
    public CallRes.UserInfo UserInfo;

    public void init (Context context) {
        AppVer = CLString.getVersion (context);
        // Token is reset to empty on each init rather than read from preferences.
        Token= "";

        spConfig= context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE);
        // Keys that are missing load as empty strings.
        License= spConfig.getString ("License3", "");
        Uuid= spConfig.getString ("Uuid", "");
        UserId= spConfig.getString ("UserId", "");
        PrevBank= spConfig.getString ("PrevBank", "");
        PrevAccnt= spConfig.getString ("PrevAccnt", "");
    }

    public void clearLicense () {
        // commit writes synchronously. Any exception is swallowed, including the one thrown when
        // init has not run and spConfig is null, so in that case nothing is written.
        try {
            SharedPreferences.Editor editor= spConfig.edit ();
            editor.putString ("License3", "");
            editor.commit ();
        }
        catch (Exception e) {}
    }

    public void saveLicense () {
        try {
            SharedPreferences.Editor editor= spConfig.edit ();
            // Writes the literal "ok" under the same key that init reads into License.
            editor.putString ("License3", "ok");
            editor.commit ();
        }
        catch (Exception e) {}
    }

    public void saveUuid () {
        try {
            SharedPreferences.Editor editor= spConfig.edit ();
            // Writes the current field value, so assign Uuid before calling.
            editor.putString ("Uuid", Uuid);
            editor.commit ();
        }
        catch (Exception e) {}
    }

    public void saveUserId () {
        try {
            SharedPreferences.Editor editor= spConfig.edit ();
            editor.putString ("UserId", UserId);
            editor.commit ();
        }
        catch (Exception e) {}
    }

    public void saveBankAccount () {
        try {
            SharedPreferences.Editor editor= spConfig.edit ();
            editor.putString ("PrevBank", PrevBank);
            // Both values go into one commit, so they are stored together.
            editor.putString ("PrevAccnt", PrevAccnt);
            editor.commit ();
        }
        catch (Exception e) {}
    }

    /**
     * Result codes used here: 0 after user info loads, 1 when the login reply has no AloneId, 2
     * when the user presses OK in the out-of-app dialog.
     */
    public interface LoginListener {
        void onLogin (int res);
    }

    //-----------------------------------------------------------------------------
    // 적립율 문자열 구하기
    //-----------------------------------------------------------------------------
    public String getEarnRate (int ctype) {
        // ctype picks a type/value pair: 0 and 1 are earn cash and card, 2 and 3 are recommend
        // cash and card. Any other ctype returns "".
        if (ctype== 0) return getEarnRateSub (UserInfo.EarnCashT, UserInfo.EarnCashV);
        if (ctype== 1) return getEarnRateSub (UserInfo.EarnCardT, UserInfo.EarnCardV);
        if (ctype== 2) return getEarnRateSub (UserInfo.RcmmCashT, UserInfo.RcmmCashV);
        if (ctype== 3) return getEarnRateSub (UserInfo.RcmmCardT, UserInfo.RcmmCardV);
        return "";
    }

    public String getEarnRateSub (int rtype, float rate) {
        // rtype 1 formats a percentage, e.g. 3.5 gives "요금의 3.5 %". Any other rtype truncates the
        // rate to an int before formatting, e.g. 1500.7 becomes 1500.
        if (rtype== 1)
            return "요금의 " + rate + " %";
        else
            return "건당 " + CLString.toMoney ((int) rate) + " 원";
    }

    //-----------------------------------------------------------------------------
    // 로그인
    //-----------------------------------------------------------------------------
    public void requestLogin (Activity ac, LoginListener ll) {
        // Kept so the asynchronous callbacks below know which activity and listener to use.
        acLogin= ac;
        llLogin= ll;

        Map <String ,String> reqParams = Const.getLoginBody (ac);
        GsonRequest gsonRequest = new GsonRequest <> (Const.urlLogin (), reqParams, CallRes. Login. class, onResLogin, onResError);
        VolleySingleton.instance (ac.getApplicationContext ()).addQueue (gsonRequest);
    }

    private Response. Listener <CallRes. Login> onResLogin = new Response. Listener <CallRes. Login> () {
        @Override public void onResponse (CallRes. Login res) {
            // When showErrorMsg reports an error, the stored license value is cleared and login
            // stops without calling the listener.
            if (Const.showErrorMsg (acLogin, res. ErrMsg)) {
                clearLicense ();
                return;
            }

            UserId= res. UserId;
            HideSkip= res. HideSkip;
            OutOfApp= res. OutOfApp;
            // Only UserId is persisted; HideSkip and OutOfApp live in memory.
            saveUserId ();

            // With no AloneId the listener gets 1 at once and user info is not fetched, so
            // UserInfo keeps whatever it held before.
            if (CLString. isEmpty (res. AloneId)) {
                llLogin.onLogin (1);
            }
            else {
                if (res. OutOfApp) {
                    String msg = "고객님은 현재 " +acLogin.getResources().getString(R.string.alliance_name)+" 대리앱 소속의 회원이 아닙니다.\n\n이 앱을 사용하시려면 소속 회원사를 이전해야만 합니다.";
                    CommonDialog cd = new CommonDialog(acLogin);
                    cd.setTitle("알림");
                    cd.setMessage(msg);
                    // The dialog's result goes to onDialogOut under request code 1.
                    cd.setListener(1, onDialogOut);
                    cd.setOkText("다음");
                    cd.showCancel(true);
                    cd.show();
                }
                else {
                    requestUserInfo ();
                }
            }
        }
    };

    private CommonDialog.ICommonDialogListener onDialogOut= new CommonDialog. ICommonDialogListener () {
        @Override
        public void onDialogResult (int reqCode, int result) {
            // OK reports 2 to the listener; any other button closes the login activity.
            if (result == CommonDialog.BTN_OK)
                llLogin. onLogin (2);
            else
                acLogin. finish ();
        }
    };

    /**
     * Records the activity and listener, then runs the same request as the no-argument form.
     */
    public void requestUserInfo (Activity ac, LoginListener ll) {
        acLogin= ac;
        llLogin= ll;
        requestUserInfo ();
    }

    public void requestUserInfo () {
        Map <String ,String> reqParams= Const.getCommonBody ();
        GsonRequest <CallRes. UserInfo> gsonRequest = new GsonRequest <> (Const.urlGetUserInfo (), reqParams, CallRes. UserInfo. class, onResUserInfo, onResError);
        // Uses acLogin's application context, so acLogin must already be set by one of the entry
        // methods.
        VolleySingleton.instance (acLogin.getApplicationContext ()). addQueue (gsonRequest);
    }

    private Response. Listener <CallRes. UserInfo> onResUserInfo= new Response. Listener <CallRes. UserInfo> () {
        @Override
        public void onResponse (CallRes. UserInfo res) {
            if (Const.showErrorMsg (acLogin, res. ErrMsg)) return;

            UserInfo= res;
            // Raises small minimums to 1, e.g. 0 or -5 becomes 1; values above 1 are kept.
            if (UserInfo. MinWithdraw<= 1) UserInfo. MinWithdraw= 1;
            llLogin. onLogin (0);
        }
    };

    private Response. ErrorListener onResError = new Response. ErrorListener () {
        @Override
        public void onErrorResponse (VolleyError error) {
            // Transport errors are only shown; the listener is not called.
            Const.showErrorMsg (acLogin, error);
        }
    };
}
