package com.belrilio.callbelldrive;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void startsWithItsLayout() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.TxtDebug));
    }
}
