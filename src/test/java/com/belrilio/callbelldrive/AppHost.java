package com.belrilio.callbelldrive;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiStandIn;

/**
 * The part Android plays for the app, here on Robolectric: the API stand-in on 127.0.0.1 with the
 * server setting pointed at it, the launcher activity started from the manifest, the main looper
 * run in step with the clock, each activity the app starts built as Android would, and results
 * handed back to the caller when one finishes. Intents for other apps are kept in external.
 */
public class AppHost {

    public static final ApiStandIn API = startApi();
    private static final AtomicInteger MOBILES = new AtomicInteger(new Random().nextInt(1000000) * 10);

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();

    /** Starts the stand-in where the server setting points (the build sets it), else on a free port. */
    private static ApiStandIn startApi() {
        String url = System.getProperty("callbelldrive.server");
        ApiStandIn api = new ApiStandIn(new File("stubs"));
        try {
            api.start(url == null ? 0 : URI.create(url).getPort());
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("callbelldrive.server", "http://127.0.0.1:" + api.port());
        return api;
    }

    /** Starts the manifest's MAIN / LAUNCHER activity. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity start(Activity caller, Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            if (caller != null) {
                callers.put(controller.get(), caller);
                requests.put(controller.get(), intent);
            }
            return controller.get();
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app in step with the clock for up to ms, until done says so; false when it never did. */
    public boolean until(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step(20);
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits until the top activity is of that class and returns it. */
    public <T extends Activity> T await(Class<T> cls) {
        if (!until(10000, () -> cls.isInstance(top()) && !top().isFinishing()))
            throw new AssertionError("expected " + cls.getSimpleName() + " but " + top() + " is on top");
        return cls.cast(top());
    }

    /** A person's tap: some time passes first, so the app's double-tap guard lets it through; a disabled view ignores it. */
    public void tap(View view) {
        step(600);
        if (view.isEnabled()) view.performClick();
        step(0);
    }

    /** Taps the view of that id on the dialog shown last. */
    public void tapDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Types text into the field as keys would, each character at the cursor. */
    public void type(TextFieldView field, String text) {
        tap(field);
        for (char c : text.toCharArray()) {
            Editable e = field.getEdit().getText();
            int at = Math.max(0, field.getEdit().getSelectionEnd());
            e.replace(at, at, String.valueOf(c));
        }
        step(0);
    }

    /** Presses backspace once in the field. */
    public void backspace(TextFieldView field) {
        Editable e = field.getEdit().getText();
        int at = field.getEdit().getSelectionEnd();
        if (at > 0) e.delete(at - 1, at);
        step(0);
    }

    /**
     * Walks the app's own sign-up from its start: all terms, the phone number, the code the
     * stand-in texted. Returns the screen it lands on (RecommActivity without a company).
     */
    public Activity signUp(String mobile) {
        launch();
        TermsActivity terms = await(TermsActivity.class);
        tap(terms.findViewById(R.id.LayAgreeA));
        tap(terms.findViewById(R.id.BtnOk));
        PhoneInputActivity input = await(PhoneInputActivity.class);
        type(input.findViewById(R.id.PhoneNo), mobile);
        tap(input.findViewById(R.id.BtnNext));
        PhoneAuthActivity auth = await(PhoneAuthActivity.class);
        String code = awaitCode(mobile, null);
        type(auth.findViewById(R.id.AuthNo), code);
        tap(auth.findViewById(R.id.BtnAuth));
        until(10000, () -> !(top() instanceof PhoneAuthActivity) || dialog() != null);
        return top();
    }

    /** Signs up and names a recommender (a member's mobile, a company's number or "global" to skip). */
    public MainActivity signUp(String mobile, String recommender) {
        RecommActivity recomm = (RecommActivity) signUp(mobile);
        if (recommender.equals("global")) {
            tap(recomm.findViewById(R.id.BtnSkip));
        }
        else {
            type(recomm.findViewById(R.id.FldPhone), recommender);
            tap(recomm.findViewById(R.id.BtnNext));
        }
        return await(MainActivity.class);
    }

    /** The code the stand-in texts to that mobile, once it has one other than previous. */
    public String awaitCode(String mobile, String previous) {
        if (!until(10000, () -> API.lastCode(mobile) != null && !API.lastCode(mobile).equals(previous)))
            throw new AssertionError("no SMS to " + mobile);
        until(300, () -> false);
        return API.lastCode(mobile);
    }

    /** The message of the dialog on screen, after waiting for one; null when none came. */
    public String dialogText() {
        if (!until(10000, () -> dialog() != null)) return null;
        return text(dialog().getWindow().getDecorView(), R.id.TxtMsg);
    }

    /** The text of the text view of that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A code one digit off the one texted. */
    public static String wrongCode(String code) {
        return code.substring(0, 4) + (char) ('0' + (code.charAt(4) - '0' + 1) % 10);
    }

    /** A mobile number no member has yet. */
    public static String newMobile() {
        return "010" + (20000000 + MOBILES.incrementAndGet());
    }

    /** Opens the main screen's menu and taps its entry at index. */
    public void startMenu(int index) {
        tap(top().findViewById(R.id.BtnMenu));
        step(300);
        tap(((ViewGroup) dialog().findViewById(R.id.LayAdd)).getChildAt(index));
    }

    /** Another member on another phone: signs up over HTTP as the app does, names the recommender, dials. */
    public static void otherMember(String mobile, String recommender, int dials) throws IOException {
        post("/etc/mobileAuth", "mobile", mobile, "auth_no", "");
        String uuid = post("/etc/mobileAuth", "mobile", mobile, "auth_no", API.lastCode(mobile)).get("Uuid");
        String userId = post("/staff/loginBtnApp", "app_code", ApiStandIn.APP_CODE, "uuid", uuid).get("UserId");
        post("/staff/assignRecomm", "user_id", userId, "uuid", uuid, "app_code", ApiStandIn.APP_CODE, "phone", recommender);
        for (int i = 0; i < dials; i++) post("/call/appDialButton", "user_id", userId, "uuid", uuid, "ctype", "0");
    }

    private static Map<String, String> post(String path, String... keyValues) throws IOException {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) body.put(keyValues[i], keyValues[i + 1]);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + API.port() + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        Map<String, String> answer = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        if (answer.containsKey("ErrMsg")) throw new IOException(answer.get("ErrMsg"));
        return answer;
    }

    /** Advances the clock by ms, then follows what the app asked for. */
    public void step(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        ShadowActivity.IntentForResult started;
        Activity caller = top();
        while (caller != null && (started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(caller.getPackageName()))
                start(started.requestCode >= 0 ? caller : null, intent);
            else
                external.add(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            stack.remove(i);
            controller.pause().stop().destroy();
            Activity caller2 = callers.remove(activity);
            if (caller2 != null && !caller2.isFinishing())
                shadowOf(caller2).receiveResult(requests.remove(activity), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Writes a PNG of what the screen shows (the top activity and a dialog over it) to target/screens/name.png. */
    public File screen(String name) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            canvas.drawARGB(153, 0, 0, 0);
            d.getWindow().getDecorView().draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
