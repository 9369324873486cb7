package com.belrilio.callbelldrive;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();

    private static ApiStandIn startApi() {
        ApiStandIn api = new ApiStandIn(new File("stubs"));
        try {
            api.start(0);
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

    /** A person's tap: some time passes first, so the app's double-tap guard lets it through. */
    public void tap(View view) {
        step(600);
        view.performClick();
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
