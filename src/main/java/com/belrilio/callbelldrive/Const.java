/*
 * Holds static helpers shared across the app's screens: bank-code lookups, Hangul
 * initial-consonant search, business-day and time labels, address shortening, request bodies,
 * error dialogs, remote logo loading and server endpoint URLs. The helpers keep no mutable state
 * of their own. Request bodies read LoginInfo.Instance at call time, so they carry whatever login
 * has stored by then. Every endpoint URL is built from getUrl except the version URL, which always
 * uses the production base.
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.elleria.camilibrary.CLDate;
import net.elleria.camilibrary.CLString;

import org.json.JSONObject;

public class Const
{
    public final static Boolean IS_DEBUG = false;
    public final static String SERVER_URL_DEV = "https://api-server.example:3792";
    // The server setting: a run or test points the app at another server with -Dcallbelldrive.server=URL.
    public final static String SERVER_URL_PRD = System.getProperty("callbelldrive.server", "https://api-server.example:3782");
    public final static String CALLBELL_SMS = "15550100";
    public final static String CALLBELL_SMS_2 = "15550101";

    /**
     * Maps a bank code to its display name by exact comparison through CLString.isSame; any code
     * not listed returns the empty string. The code set is the same as in getBankIcon.
     */
    public static String getBankName(String code) {
        if (CLString.isSame(code,"004")) {
            return "국민은행";
        }
        else if (CLString.isSame(code,"039")) {
            return "경남은행";
        }
        else if (CLString.isSame(code,"034")) {
            return "광주은행";
        }
        else if (CLString.isSame(code,"003")) {
            return "기업은행";
        }
        else if (CLString.isSame(code,"011")) {
            return "농협";
        }
        else if (CLString.isSame(code,"031")) {
            return "대구은행";
        }
        else if (CLString.isSame(code,"032")) {
            return "부산은행";
        }
        else if (CLString.isSame(code,"007")) {
            return "수협";
        }
        else if (CLString.isSame(code, "088")) {
            return "신한은행";
        }
        else if (CLString.isSame(code, "027")) {
            return "씨티은행";
        }
        else if (CLString.isSame(code, "020")) {
            return "우리은행";
        }
        else if(CLString.isSame(code, "071")) {
            return "우체국";
        }
        else if (CLString.isSame(code, "081")) {
            return "KEB 하나은행";
        }
        else if (CLString.isSame(code, "023")) {
            return "SC제일은행";
        }
        return "";
    }

    /**
     * Returns the icon key for the same codes getBankName accepts, or the empty string for any
     * other code, so callers can test for a missing icon with an emptiness check.
     */
    public static String getBankIcon(String code) {
        if (CLString.isSame(code,"004")) {
            return "kmb";
        }
        else if (CLString.isSame(code,"039")) {
            return "knb";
        }
        else if (CLString.isSame(code,"034")) {
            return "kjb";
        }
        else if (CLString.isSame(code,"003")) {
            return "ibk";
        }
        else if (CLString.isSame(code,"011")) {
            return "nhb";
        }
        else if (CLString.isSame(code,"031")) {
            return "dgb";
        }
        else if (CLString.isSame(code,"032")) {
            return "bsb";
        }
        else if (CLString.isSame(code,"007")) {
            return "shj";
        }
        else if (CLString.isSame(code, "088")) {
            return "shb";
        }
        else if (CLString.isSame(code, "027")) {
            return "ctb";
        }
        else if (CLString.isSame(code, "020")) {
            return "wrb";
        }
        else if(CLString.isSame(code, "071")) {
            return "ucg";
        }
        else if (CLString.isSame(code, "081")) {
            return "keb";
        }
        else if (CLString.isSame(code, "023")) {
            return "scj";
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 초성 추출
    ////////////////////////////////////////////////////////////////////////////////
    private static int[] chosung = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
            0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e
    };

    /**
     * Returns the initial consonant (choseong) jamo of a precomposed Hangul syllable, or 0 for any
     * other character. A syllable's offset from 0xAC00 is (initial*21 + medial)*28 + final, so
     * 11172 syllables span offsets 0..11171. Example: 0xAC01 gives u=1, (1-1)/28/21 = 0, so the
     * result is 0x3131.
     */
    public static int getChosung(int unicode) {
        // Characters below 0xAC00 give a negative offset and are rejected by the range check.
        int u = (unicode - 0xac00);
        if (u < 0 || u > 11171) { // 한글 유니코드 범위를 벗어남
            return 0;
        }
        else {
            // Removes the final-consonant part, then divides out 28 finals and 21 medials, leaving
            // an initial index 0..18 that fits the 19-entry table. Example: 0xB098 gives u=1176,
            // 1176/28=42, 42/21=2, so entry index 2.
            return chosung[(u - u % 28) / 28 / 21];
        }
    }

    /**
     * Compares two strings position by position. keys.charAt(i) is read for every index of
     * excerpt, so the caller must pass a window exactly the key's length.
     */
    private static boolean isMatchChosungSub(String excerpt, String keys) {
        int eLen = CLString.length(excerpt);
        for (int i = 0; i < eLen; i++) {
            char ch1 = excerpt.charAt(i);
            char ch2 = keys.charAt(i);
            if (ch1 != ch2) { // 다를 경우 초성을 검사한다.
                int cho1 = getChosung(ch1);
                int cho2 = getChosung(ch2);
                // A key character passes when it equals the target character, or when it is not a
                // full syllable (cho2 is 0) and equals the target syllable's initial. A bare
                // consonant in the key therefore matches any syllable starting with it, while a
                // full syllable must match exactly.
                if (cho2 != 0 || cho1 != ch2) { // 초성으로도 다를 경우 실패.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns whether keys occurs as a contiguous run anywhere in target, each key character
     * matching exactly or as a bare initial consonant. A key-length window slides over every start
     * position and the search stops at the first match.
     */
    public static boolean isMatchChosung(String target, String keys) {
        // An empty key matches every target.
        if (CLString.isEmpty(keys)) {
            return true;
        }

        int tLen = CLString.length(target);
        int kLen = CLString.length(keys);
        if (tLen < kLen) {
            return false;
        }

        // Last valid window start. Example: target length 5 and key length 2 give maxLen 3, so
        // windows start at 0, 1, 2 and 3.
        int maxLen = tLen - kLen;
        for (int i = 0; i <= maxLen; i++) {
            String s = CLString.mid(target, i, kLen);
            if (isMatchChosungSub(s, keys)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The returned date moves forward a day from 07:00 onward, so it rolls over at 07:00 rather
     * than midnight. Example: at 06:59 on the 10th it gives the 10th; at 07:00 it gives the 11th.
     */
    public static CLDate getAccountToday() {
        CLDate today = new CLDate();
        if (today.Hour >= 7) {
            today.transferDays(1);
        }
        return today;
    }

    public static boolean isToday(int year, int month, int day) {
        // 오늘 기준 날짜를 여기서 계산
        CLDate today = getAccountToday();
        // Stepping back a day yields the current business day: before 07:00 the comparison uses
        // the previous calendar day, from 07:00 today's date. Example: at 05:00 on the 10th only
        // the 9th matches.
        today.transferDays(-1);
        if (today.Year != year) {
            return false;
        }
        if (today.Month != month) {
            return false;
        }
        if (today.Day != day) {
            return false;
        }
        return true;
    }

    /**
     * Builds a 12-hour time with a morning or afternoon label. A time from today gets no prefix,
     * one from the previous calendar day gets the yesterday label, and any other date gets its day
     * of month only.
     */
    public static String parseAmPmTime(String rcvTime) {
        CLDate rcvDate = new CLDate(rcvTime);
        CLDate today = new CLDate();

        int hour = rcvDate.Hour;
        String AmPm;
        if (hour >= 12) {
            AmPm = "오후";
        }
        else {
            AmPm = "오전";
        }
        // Noon stays 12 with the afternoon label and midnight stays 00 with the morning label.
        // Example: 13:05 becomes 01:05 with the afternoon label.
        if (hour > 12) {
            hour -= 12;
        }

        String str = "";
        if (rcvDate.isSameDay(today) == false) {
            // Moves today back a day in place, so the next isSameDay tests for yesterday.
            today.transferDays(-1);
            if (rcvDate.isSameDay(today)) {
                str = "어제 ";
            }
            else {
                str = rcvDate.Day + "일 ";
            }
        }
        return str + AmPm + String.format(" %02d:%02d", hour, rcvDate.Minute);
    }

    /**
     * Returns the date part only, as a four-digit year and two-digit month and day joined by dots.
     */
    public static String parseRegDate(String rcvTime) {
        CLDate rcvDate = new CLDate(rcvTime);
        return String.format("%04d.%02d.%02d", rcvDate.Year, rcvDate.Month, rcvDate.Day);
    }

    /**
     * Shortens an address to one word: the first space-separated word ending in 동 or 길, else the
     * last word. Example: words A, B길, C give B길; words A, B, C give C.
     */
    public static String parseCallDest(String JibunAddr) {
        if (JibunAddr == null) {
            return "";
        }
        // Splitting on a single space turns consecutive spaces into empty words, which never pass
        // the suffix checks.
        String[] arrAddr = JibunAddr.split(" ");
        for (int i = 0; i < arrAddr.length; i++) {
            String r = CLString.right(arrAddr[i], 1);
            if (CLString.isSame(r, "동")) {
                return arrAddr[i];
            }
            else if (CLString.isSame(r, "길")) {
                return arrAddr[i];
            }
        }
        // A string of only spaces splits into an empty array; this guard returns the empty string
        // for it instead of indexing past the end.
        if (arrAddr.length >= 1) {
            return arrAddr[arrAddr.length - 1];
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Volley 관련
    ////////////////////////////////////////////////////////////////////////////////
    public static String toJson(Map<String, String> body) {
        // A null map gives an empty JSON object rather than null.
        if (body != null) {
            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.toString();
        }
        return "{}";
    }

    /**
     * The login body carries the app_code resource and stored Uuid, without the user_id and token
     * that getCommonBody adds.
     */
    public static Map<String, String> getLoginBody(Activity activity) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("app_code", activity.getResources().getString(R.string.app_code));
        body.put("uuid", LoginInfo.Instance.Uuid);
        return body;
    }

    public static Map<String, String> getCommonBody() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("user_id", LoginInfo.Instance.UserId);
        body.put("uuid", LoginInfo.Instance.Uuid);
        body.put("token", LoginInfo.Instance.Token);
        return body;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 에러 메시지
    ////////////////////////////////////////////////////////////////////////////////
    public static Boolean showErrorMsg(Activity activity, String errMsg) {
        return showErrorMsg(activity, errMsg, false);
    }

    /**
     * Returns false only when the message is empty, so callers can use the result to tell whether
     * there was an error. A finishing activity still returns true, but no dialog is created.
     */
    public static Boolean showErrorMsg(Activity activity, String errMsg, boolean autoFinish) {
        if (CLString.isEmpty(errMsg)) {
            return false;
        }
        if (activity.isFinishing()) {
            return true;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("오류");
        dialog.setMessage(errMsg);
        if (autoFinish) {
            dialog.setAutoFinish(true);
        }
        dialog.show();
        return true;
    }

    /**
     * Behaves as showErrorMsg(activity, errMsg, true), with the same return rules.
     */
    public static Boolean finishWithShowErrorMsg(Activity activity, String errMsg) {
        if (CLString.isEmpty(errMsg)) {
            return false;
        }
        if (activity.isFinishing()) {
            return true;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("오류");
        dialog.setMessage(errMsg);
        dialog.setAutoFinish(true);
        dialog.show();
        return true;
    }

    /**
     * Picks the message by exact runtime class, so any other class, including subclasses of the
     * three checked, gets the generic text. Nothing is shown once the activity is finishing.
     */
    public static void showErrorMsg(Activity activity, VolleyError error) {

        if (activity.isFinishing()) {
            return;
        }

        String strErr = "오류가 발생했습니다.";
        if (error.getClass().equals(NoConnectionError.class)) {
            strErr = "네트워크가 연결되어 있지 않습니다.";
        }
        if (error.getClass().equals(TimeoutError.class)) {
            strErr = "서버의 응답이 시간초과 되었습니다.";
        }
        if (error.getClass().equals(ServerError.class)) {
            strErr = "서버에서 처리 오류가 발생했습니다.";
        }

        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("오류");
        dialog.setMessage(strErr);
        dialog.show();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 이미지 로드
    ////////////////////////////////////////////////////////////////////////////////
    public static void loadImage(ImageView view, String name) {
        if (view == null) {
            return;
        }

        // Hiding first means an empty name or a failed load leaves the view hidden instead of
        // showing its previous image.
        view.setVisibility(View.INVISIBLE);
        if (CLString.isEmpty(name)) {
            return;
        }

        VolleySingleton vs = VolleySingleton.instance(view.getContext().getApplicationContext());
        vs.getImageLoader().get(urlLogo(name), getImageListener(view));
    }

    /**
     * Volley's ImageLoader can call onResponse at once with a null bitmap when the image is not
     * cached, then again when it arrives. The null case keeps the view hidden, so only a real
     * bitmap makes it visible.
     */
    public static ImageLoader.ImageListener getImageListener(ImageView view) {

        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    view.setVisibility(View.VISIBLE);
                }
                else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 서버 URL
    ////////////////////////////////////////////////////////////////////////////////
    public static String getUrl() {
        // IS_DEBUG is false, so this returns SERVER_URL_PRD.
        return (IS_DEBUG) ? SERVER_URL_DEV : SERVER_URL_PRD;
    }

    public static String urlLogo(String name) {
        return getUrl() + "/logo/" + name;
    }

    public static String urlLogin() {
        return getUrl() + "/staff/loginBtnApp";
    }

    public static String urlAssignRecomm() {
        return getUrl() + "/staff/assignRecomm";
    }

    public static String urlGetUserInfo() {
        return getUrl() + "/staff/getUserBtnInfo";
    }

    public static String urlGetRcmmList() {
        return getUrl() + "/staff/getRcmmList";
    }

    public static String urlAppDialButton() {
        return getUrl() + "/call/appDialButton";
    }

    public static String urlGetTransList() {
        return getUrl() + "/trans/getTransList";
    }

    public static String urlWithdrawFund() {
        return getUrl() + "/trans/withdrawFund";
    }

    public static String urlGetRecommMsg() {
        return getUrl() + "/etc/getRecommMsg";
    }

    public static String urlMobileAuth() {
        return getUrl() + "/etc/mobileAuth";
    }

    public static String urlUnregBtnApp() {
        return getUrl() + "/staff/unregBtnApp";
    }

    /**
     * Ignores IS_DEBUG and always targets the production base.
     */
    public static String urlGetVersion() {
        return SERVER_URL_PRD + "/etc/getVersion";
    }
}
