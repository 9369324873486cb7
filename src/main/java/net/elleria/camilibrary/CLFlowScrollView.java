/*
 * A ScrollView that passes size and scroll changes to a listener, tells a tap from a drag, and
 * detects the end of a scroll. A finger-down starts a pressed state, and any scroll while the
 * finger is down turns the gesture into a scroll and ends that state. On finger-up a tap reports
 * indexTouch as a click, and a scroll starts polling scrollY every TICK_DELAY ms until two samples
 * match, then reports the stop. A lock makes the touch listener swallow every event.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/////////////////////////////////////////////
public class CLFlowScrollView extends ScrollView {
	//*******************************************
	private final int TICK_DELAY = 50;
	//*******************************************
	public interface ICLFlowScrollViewListener {
		public void onSizeChanged(CLFlowScrollView cssView, int w, int h, int oldw, int oldh);
		public void onScrollChanged(CLFlowScrollView cssView, int x, int y, int oldx, int oldy);
		public void onScrollStopped(CLFlowScrollView cssView);
        public void onClicked(CLFlowScrollView cssView, int index);
        public void onDrawState(CLFlowScrollView cssView, boolean isDraw);
	}
	//*******************************************
	private ICLFlowScrollViewListener Listener = null;
	private boolean isLock = false;
    //*******************************************
    private boolean isPress = false, isScroll = false;
    /**
     * isPress is true while a finger is down, isScroll is true from the first scroll during a
     * press until a stop is found, and isState marks a sent onDrawState(true) that has no matching
     * false yet.
     */
    private boolean isState = false;
	private int initPos;
	/**
	 * Written from outside, by CLFlowView's cell touch listener, and reset to -1 after each
	 * finger-up.
	 */
	public int indexTouch = -1;
	//*******************************************
	public CLFlowScrollView(Context ctx) {
		super(ctx);
        init();
	}
    //*******************************************
    private void init()
    {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnTouchListener(onTouch);
    }
	//*******************************************
    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Listener != null) Listener.onSizeChanged(this, w, h, oldw, oldh);
    }
    //*******************************************
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scroll movement counts as a drag only while pressed. Scrolls with no finger down, such
		// as a programmatic snap, never set isScroll.
		if (isPress) {
			if (!isScroll) {
				isScroll = true;
				if (isState) {
					isState = false;
					if (Listener != null) Listener.onDrawState(this, false);
				}
			}
		}
		if (Listener != null) Listener.onScrollChanged(this, l, t, oldl, oldt);
	}
	//*******************************************
	private Runnable onDetectStop = new Runnable() {
		public void run() {
            // A new press stops the polling chain. Because isScroll stays true, the next finger-up
            // starts it again.
            if (isPress) return;
			// Two samples TICK_DELAY ms apart with the same scrollY mean scrolling has stopped.
			// Otherwise the sample is stored and the check is posted again.
			if (initPos - getScrollY() == 0) {
				isScroll = false;
                if (Listener != null) Listener.onScrollStopped(CLFlowScrollView.this);
			} else {
				initPos = getScrollY();
				postDelayed(onDetectStop, TICK_DELAY);
			}
		}
	};
	//*******************************************
	private OnTouchListener onTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event, so the ScrollView does not scroll while locked.
			if (isLock) return true;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				isPress = true;
				// A press that lands while the view is still scrolling keeps the earlier initPos
				// and sends no pressed state.
				if (isScroll) return false;
				initPos = getScrollY();
				if (Listener != null) {
                    isState = true;
                    Listener.onDrawState(CLFlowScrollView.this, true);
                }
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isPress = false;
                if (Listener != null && isState) {
                    isState = false;
                    Listener.onDrawState(CLFlowScrollView.this, false);
                }
				// A finger-up after a drag starts the stop polling. Without a drag it is a tap and
				// reports the current indexTouch.
				if (isScroll) {
                    initPos = getScrollY();
					postDelayed(onDetectStop, TICK_DELAY);
				} else if (Listener != null)
                    Listener.onClicked(CLFlowScrollView.this, indexTouch);
                indexTouch = -1;
			}
			// The event is not consumed, so the ScrollView still does its own scrolling.
			return false;
		}
	};
	//*******************************************
	public void setListener(ICLFlowScrollViewListener listener) {
		Listener = listener;
	}
	public void setScrollLock(boolean lock) {
		isLock = lock;
	}
	public boolean isScrolling() {
		return isScroll;
	}
	//*******************************************
}
///////////////////////////////////////////// end of class
