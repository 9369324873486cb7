/*
 * Click listener base that drops any click arriving less than 500 ms after the last accepted one
 * on the same instance, then forwards accepted clicks to onSmartClick.
 */
package com.belrilio.callbelldrive;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSmartClickListener implements View.OnClickListener
{
    /**
     * Uptime of the last accepted click. It starts at 0, so the first click passes.
     */
    private long        TickLast;

    @Override
    public void onClick(View view)
    {
        if(SystemClock.uptimeMillis() - TickLast < 500)
            return;
        TickLast = SystemClock.uptimeMillis();

        onSmartClick(view);
    }

    public abstract void onSmartClick(View view);
}
