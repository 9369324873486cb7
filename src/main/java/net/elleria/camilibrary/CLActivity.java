/*
 * Base activity that tears down its child views through CLUtil before normal destruction.
 */
package net.elleria.camilibrary;

import android.app.Activity;

public class CLActivity
    extends Activity
{
    @Override
    protected void onDestroy()
    {
        CLUtil.destroyChildViews(this);
        super.onDestroy();
    }
}
