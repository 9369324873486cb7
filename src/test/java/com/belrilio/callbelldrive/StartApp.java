package com.belrilio.callbelldrive;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as its host would, against the API stand-in, for a bounded time, and
 * prints the name of each screen it shows and the PNG written for it under target/screens/.
 * Run with: mvn -B test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity shown = null;
        int n = 0;
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            host.until(100, () -> false);
            if (host.top() != shown && host.top() != null) {
                shown = host.top();
                host.step(300);
                String name = ++n + "-" + shown.getClass().getSimpleName();
                System.out.println("SCREEN " + shown.getClass().getSimpleName() + " -> " + host.screen(name));
            }
        }
    }
}
