/*
 * Relays Animation callbacks to an ICLAnimationListener by posting START, REPEAT or END as message
 * codes to a Handler. As a result, the listener runs later as a message on that Handler's thread,
 * not inside the animation callback. MainObj, SubInt1 and SubInt2 are caller-set tags that the
 * listener can read back from the owner argument.
 */
package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

public class CLAnimationListener implements
	    Animation.AnimationListener
{
    public static final int START  = 0;
	public static final int REPEAT = 1;
	public static final int END    = 2;
	
	public Object MainObj;
	public int    SubInt1;
	public int    SubInt2;
	
    public static interface ICLAnimationListener {
        public void onNotifyAnimation(CLAnimationListener owner, int param);
    }
    private ICLAnimationListener Listener = null;

    public CLAnimationListener(Object obj, int sub1, int sub2) {
    	MainObj = obj;
    	SubInt1 = sub1;
    	SubInt2 = sub2;
    }
    public CLAnimationListener() {
    	this(null, 0, 0);
    }
    public CLAnimationListener(Object obj) {
    	this(obj, 0, 0);
    }
    
    public void onAnimationStart(Animation animation) {
        onHandler.sendEmptyMessage(START);
    }
    public void onAnimationRepeat(Animation animation) {
        onHandler.sendEmptyMessage(REPEAT);
    }
    public void onAnimationEnd(Animation animation) {
        onHandler.sendEmptyMessage(END);
    }
    
    public void setListener(ICLAnimationListener l) { this.Listener = l; }
    private Handler onHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Listener is read when the message is handled, not when it is posted, so setting or
        	// clearing it in between decides delivery.
        	if ( Listener!=null )
        		Listener.onNotifyAnimation(CLAnimationListener.this, msg.what);
        }
    };
    
    
}
