/*
 * Hosts one slide view inside a frame and lets the user pan, fling, pinch-zoom and double-tap it,
 * always mapping content point (ax, ay) to view point (TransX + ax*Scale, TransY + ay*Scale),
 * since the child's pivot is its top-left corner. Touches go first to the child, then to a scale
 * detector and a gesture detector, which update Scale, TransX and TransY and redraw through
 * adjustSlideViewPos. On release, one of three posted runnables (stable, fling, animate) steps
 * those fields toward a target every FPS_INTERVAL ms, and each new gesture or scroll request first
 * cancels all of them. Targets snap the content inside the view's edges with Scale within
 * [ScaleMin, ScaleMax], while live gestures may overshoot by OverScroll pixels or by the 0.80/1.15
 * scale margins.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

public class CLBoardLayout extends FrameLayout{

    /**
     * Delay in milliseconds between animation steps; every runnable reposts itself with this delay
     * until its interpolated fraction reaches 1.
     */
    private static final int FPS_INTERVAL = 4;
    private static final float DEFAULT_MIN_SCALE = 0.5f;
    private static final float DEFAULT_MAX_SCALE = 4.0f;
    private static final int DEFAULT_DURATION_FLING = 300;
    private static final int DEFAULT_DURATION_STABLE = 50;
    private static final int DEFAULT_DURATION_ANIMATE = 500;

    private Context cContext;
    private View vSlide;
    private GestureDetectorCompat gdScroll;
    private ScaleGestureDetector gdScale;
    /**
     * Unscaled content size passed to attachSlideView; every clamp and anchor computation uses
     * these as the content bounds.
     */
    public int OriginW;
    public int OriginH;
    /**
     * Screen position of the content's top-left corner, because the pivot is set to (0,0); writing
     * these fields directly does not move the view until adjustSlideViewPos runs.
     */
    public float TransX;
    public float TransY;
    public float Scale;
    public float ScaleMin;
    public float ScaleMax;

    /**
     * afBegin holds the pinch's starting scale and center anchor; afTemp is reused by taps, long
     * presses and double taps to avoid allocating per event.
     */
    private AnchorFactor afBegin;
    private AnchorFactor afTemp;
    /**
     * Start and end states shared by the stable and animate runnables, which interpolate linearly
     * between them.
     */
    private TransFactor tfBegin;
    private TransFactor tfFinal;

    private int DurFling;
    private int DurStable;
    private int DurAnimate;

    private Interpolator iDeceler;
    private long StartTime;
    /**
     * Divisor for fling velocity: with OverScroll = 150 it is 20, so a 3000 px/s fling moves 150
     * px on its first step.
     */
    private float Sensitive;
    private int OverScroll;

    private boolean bScroll;
    private boolean bFling;
    private float VelocityX;
    private float VelocityY;
    private float PressX;
    private float PressY;

    private boolean bScale;
    private float BeginSpan;

    private boolean bDouble;
    private boolean bAnimate;

    private boolean bNoTouch;
    private ICLBoardLayoutListner Listner = null;

    public CLBoardLayout(Context context) {
        super(context);
        initView(context);
    }

    public CLBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CLBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        bScroll             = false;
        bFling              = false;
        bScale              = false;
        bDouble             = false;
        bAnimate            = false;
        bNoTouch            = false;
        cContext            = context;
        // OverScroll is the slack, in pixels, that live gestures may drag the content beyond its
        // edges before the stable animation pulls it back.
        OverScroll          = (int)(CLSmartLayout.getResize(context, 150));
        Sensitive           = OverScroll/7.5f;
        gdScale             = new ScaleGestureDetector(cContext, onGestureScale);
        gdScroll            = new GestureDetectorCompat(cContext, onGestureScroll);
        iDeceler            = new AccelerateDecelerateInterpolator();
        // The double-tap listener is attached to the same detector that handles scroll and fling,
        // so one stream of events feeds both.
        gdScroll.setOnDoubleTapListener(onGestureDoubleTap);
        DurFling            = DEFAULT_DURATION_FLING;
        DurStable           = DEFAULT_DURATION_STABLE;
        DurAnimate          = DEFAULT_DURATION_ANIMATE;
        ScaleMin            = DEFAULT_MIN_SCALE;
        ScaleMax            = DEFAULT_MAX_SCALE;
        afBegin             = new AnchorFactor();
        afTemp              = new AnchorFactor();
        tfBegin             = new TransFactor();
        tfFinal             = new TransFactor();
    }

    /**
     * Touch pipeline: when touch is disabled every event is swallowed, even for children, and when
     * a child consumes the event the detectors never see it, so gestures start only on areas the
     * child ignores.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (bNoTouch){
            return true;
        }
        if (super.dispatchTouchEvent(event)){
            return true;
        }
        gdScale.onTouchEvent(event);
        gdScroll.onTouchEvent(event);
        // release
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (bDouble){ // do scroll for Double Tap
                bDouble = false;
                return true;
            }
            if (bScale){ // do scroll for Scale
                bScale = false;
                startTimerStable();
            }
            else if (bFling){ // do fling
                StartTime = System.currentTimeMillis();
                postDelayed(onFlingSlideView, FPS_INTERVAL);
            }else if (!bAnimate){ // do stable, not with double tap
                startTimerStable();
            }
        }
        return true;
    }
    // handle taps, scrolling and fling
    private GestureDetector.OnGestureListener onGestureScroll = new GestureDetector.OnGestureListener() {
        // A new touch stops any running fling, stable or animate step and records the current
        // translation as the base for this drag; during a double tap's second press it leaves
        // state alone so the zoom animation continues.
        @Override
        public boolean onDown(MotionEvent e) {
            if (bDouble){
                return false;
            }
            bScroll = true;
            bFling  = false;
            bAnimate= false;
            removeAllCallbacks();
            PressX = TransX;
            PressY = TransY;
            return false;
        }

        // The tap position is converted to content coordinates before reaching the listener, so
        // callers get points on the slide rather than on the screen.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            makeAnchorFactorAtPos(afTemp, e.getX(), e.getY());
            if (Listner != null){
                Listner.onSingleTapUp(CLBoardLayout.this, afTemp.AnchorX, afTemp.AnchorY);
            }
            return false;
        }
        // handle Scrolling
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // bScroll is cleared when a pinch begins, so two-finger movement never also pans.
            if (!bScroll){
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            TransX = PressX + dx;
            TransY = PressY + dy;
            adjustSlideViewPos();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public void onLongPress(MotionEvent e) {
            makeAnchorFactorAtPos(afTemp, e.getX(), e.getY());
            if (Listner != null){
                Listner.onLongPress(CLBoardLayout.this, afTemp.AnchorX, afTemp.AnchorY);
            }
        }
        // handle Fling
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            bFling = true;
            VelocityX = velocityX;
            VelocityY = velocityY;
            return false;
        }
    };
    // handle onDoubleTap
    private GestureDetector.OnDoubleTapListener onGestureDoubleTap = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            bDouble = true;
            makeAnchorFactorAtPos(afTemp, e.getX(), e.getY());
            float final_scale = (Scale >= ScaleMax * 0.95f) ? ScaleMin : ScaleMax;
            scrollSlideView(final_scale, afTemp.AnchorX, afTemp.AnchorY, false);
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };
    // handle Scale
    private ScaleGestureDetector.SimpleOnScaleGestureListener onGestureScale = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
        // The anchor is the content point under the view center, not the pinch focus, so zooming
        // keeps that center point fixed.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            bScale = true;
            bScroll = false;
            BeginSpan = detector.getCurrentSpan();
            makeAnchorFactorAtPos(afBegin, getWidth()/2.0f, getHeight()/2.0f);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale follows the span ratio from the gesture start: begin span 200, current span
            // 300 and begin scale 1.0 give 1.5.
            float dScale = detector.getCurrentSpan() / BeginSpan;
            float new_scale = afBegin.Scale * dScale;
            setSlideViewScaleAnchor(new_scale, afBegin.AnchorX, afBegin.AnchorY);
            return true;
        }
    };

    /**
     * Cancels all three animation runnables so two of them never write Scale and translation at
     * once.
     */
    private void removeAllCallbacks(){
        removeCallbacks(onFlingSlideView);
        removeCallbacks(onStableSlideView);
        removeCallbacks(onAnimateSlideView);
    }
    // make sure slider after fling will not out the overage
    private void adjustSlideViewPos()
    {
        if (vSlide == null) {
            return;
        }
        float new_x = TransX;
        float new_y = TransY;
        int aw = getWidth();
        int ah = getHeight();
        if ((aw == 0) || (ah == 0)){
            return;
        }
        float sw = OriginW * Scale;
        float sh = OriginH * Scale;
        if (sw >= aw) {
            if (new_x > OverScroll)
                new_x = OverScroll;
            if (new_x < aw-sw-OverScroll)
                new_x = aw-sw-OverScroll;
        } else {
            float less_x = (aw - sw) / 2.0f;
            if (new_x > less_x+OverScroll)
                new_x = less_x+OverScroll;
            if (new_x < less_x-OverScroll)
                new_x = less_x-OverScroll;
        }

        if (sh >= ah) {
            if (new_y > OverScroll)
                new_y = OverScroll;
            if (new_y < ah-sh-OverScroll)
                new_y = ah-sh-OverScroll;
        } else {
            float less_y = (ah - sh) / 2.0f;
            if (new_y > less_y+OverScroll)
                new_y = less_y+OverScroll;
            if (new_y < less_y-OverScroll)
                new_y = less_y-OverScroll;
        }
        TransX = new_x;
        TransY = new_y;
        vSlide.setScaleX(Scale);
        vSlide.setScaleY(Scale);
        vSlide.setTranslationX(TransX);
        vSlide.setTranslationY(TransY);
    }
    // scroll translation with anchor, such as user scale
    private void setSlideViewScaleAnchor(float ScaleTo, float AnchorX, float AnchorY)
    {
        if (vSlide == null){
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if ((w == 0) || (h == 0)){
            return;
        }
        Scale = Math.min(ScaleMax*1.15f, Math.max(ScaleMin*0.80f, ScaleTo));
        // the scaled point
        float _px = Math.min(OriginW, Math.max(0, AnchorX)) * Scale;
        float _py = Math.min(OriginH, Math.max(0, AnchorY)) * Scale;

        float new_x = w / 2.0f - _px;
        float new_y = h / 2.0f - _py;
        TransX = new_x;
        TransY = new_y;
        adjustSlideViewPos();
    }
    // calculate the stable position centered around an anchor point
    private void makeAnchorFactorToStable(AnchorFactor _af, TransFactor _tf, boolean _local){
        if (vSlide == null){
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if ((w == 0) || (h == 0)){
            return;
        }
        // special point, make sure scale not out range
        float scale = Math.min(ScaleMax, Math.max(ScaleMin, _af.Scale));
        float sw = OriginW * scale;
        float sh = OriginH * scale;
        float _px = Math.min(OriginW, Math.max(0, _af.AnchorX)) * scale;
        float _py = Math.min(OriginH, Math.max(0, _af.AnchorY)) * scale;
        float tx = w/2.0f - _px; // ideal origin-x
        float ty = h/2.0f - _py;
        // make sure edge
        if (sw >= w) {
            // Content at least as large as the view must cover it: translation lies between w-sw
            // and 0, so no gap shows at either edge.
            if (tx > 0)
                tx = 0;
            if (tx < w-sw)
                tx = w-sw;
        } else {
            tx = (w - sw) / 2.0f;
        }
        if (sh >= h) {
            if (ty > 0)
                ty = 0;
            if (ty < h-sh)
                ty = h-sh;
        } else {
            ty = (h - sh) / 2.0f;
        }
        if (_local){
            Scale = scale;
            vSlide.setScaleX(Scale);
            vSlide.setScaleY(Scale);
            TransX = tx;
            vSlide.setTranslationX(TransX);
            TransY = ty;
            vSlide.setTranslationY(TransY);
        }
        if (_tf != null){
            _tf.Scale = scale;
            _tf.TransX = tx;
            _tf.TransY = ty;
        }
    }
    // create the adjust AnchorPos from current scale and translation
    private void makeAnchorFactorAtPos(AnchorFactor _af, float _x, float _y){
        float ax = (_x-TransX)/Scale;
        float ay = (_y-TransY)/Scale;
        ax = Math.min(OriginW, Math.max(0, ax));
        ay = Math.min(OriginH, Math.max(0, ay));
        _af.Scale = Scale;
        _af.AnchorX = ax;
        _af.AnchorY = ay;
    }
    // TransFactor is record the position , that using for stabling
    private void copyCurrentTransFactor(TransFactor _tf){
        _tf.Scale = Scale;
        _tf.TransX = TransX;
        _tf.TransY = TransY;
    }
    // calculate the origin position when user touch up
    private void makeStableTransFactor(TransFactor _tf){
        if (vSlide == null){
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if ((w == 0) || (h == 0)){
            return;
        }
        // special point, make sure scale not out range
        float scale = Math.min(ScaleMax, Math.max(ScaleMin, Scale));
        // the content point under the view centre stays there while the scale is brought back
        float tx = w/2.0f - (w/2.0f - TransX)*scale/Scale;
        float ty = h/2.0f - (h/2.0f - TransY)*scale/Scale;
        // make sure edge
        float sw = OriginW * scale;
        float sh = OriginH * scale;
        if (sw >= w) {
            if (tx > 0)
                tx = 0;
            if (tx < w-sw)
                tx = w-sw;
        } else {
            tx = (w - sw) / 2.0f;
        }
        if (sh >= h) {
            if (ty > 0)
                ty = 0;
            if (ty < h-sh)
                ty = h-sh;
        } else {
            ty = (h - sh) / 2.0f;
        }
        _tf.Scale = scale;
        _tf.TransX = tx;
        _tf.TransY = ty;
    }
    // animate from the current position to the stable one
    private void startTimerStable()
    {
        // Order matters: both snapshots must be taken before the first step runs, because the
        // runnable reads tfBegin and tfFinal on every step.
        removeAllCallbacks();
        copyCurrentTransFactor(tfBegin);
        makeStableTransFactor(tfFinal);
        StartTime = System.currentTimeMillis();
        postDelayed(onStableSlideView, FPS_INTERVAL);
    }
    // for stable timer
    private Runnable onStableSlideView = new Runnable() {
        @Override
        public void run() {
            long ct = System.currentTimeMillis();
            long dt = ct - StartTime;
            // Fraction of DurStable elapsed, capped at 1; the durations are at least 1 ms, so the
            // division is defined.
            float interval = Math.min(1.0f, ((float) dt / DurStable));
            float _is = iDeceler.getInterpolation(interval);
            Scale = tfBegin.Scale + (tfFinal.Scale - tfBegin.Scale)*_is;
            TransX = tfBegin.TransX + (tfFinal.TransX - tfBegin.TransX)*_is;
            TransY = tfBegin.TransY + (tfFinal.TransY - tfBegin.TransY)*_is;
            adjustSlideViewPos();
            // Reposts until the eased fraction reaches 1, at which point the final step has
            // written tfFinal exactly.
            if (_is < 1.0f) {
                postDelayed(onStableSlideView, FPS_INTERVAL);
            }
        }
    };
    // for fling timer
    private Runnable onFlingSlideView = new Runnable() {
        @Override
        public void run() {
            long ct = System.currentTimeMillis();
            long dt = ct - StartTime;
            float interval = Math.min(1.0f, ((float) dt / DurFling));
            float _is = iDeceler.getInterpolation(interval);
            // with weight leaving
            TransX += VelocityX * (1 - _is) / Sensitive;
            TransY += VelocityY * (1 - _is) / Sensitive;
            adjustSlideViewPos();
            if (_is < 1.0f) {
                postDelayed(onFlingSlideView, FPS_INTERVAL);
            }else{
                // After coasting, the position may sit in the overscroll band, so a stable
                // animation pulls it back inside the edges.
                bFling = false;
                startTimerStable();
            }
        }
    };
    // for animate to special event
    private Runnable onAnimateSlideView = new Runnable() {
        @Override
        public void run() {
            long ct = System.currentTimeMillis();
            long dt = ct - StartTime;
            float interval = Math.min(1.0f, ((float) dt / DurAnimate));
            float _is = iDeceler.getInterpolation(interval);
            Scale = tfBegin.Scale + (tfFinal.Scale - tfBegin.Scale)*_is;
            TransX = tfBegin.TransX + (tfFinal.TransX - tfBegin.TransX)*_is;
            TransY = tfBegin.TransY + (tfFinal.TransY - tfBegin.TransY)*_is;
            adjustSlideViewPos();
            if (_is < 1.0f) {
                postDelayed(onAnimateSlideView, FPS_INTERVAL);
            }else{
                // Only a finished scroll animation clears bAnimate and notifies the listener,
                // which lets dispatchTouchEvent skip snapping while it runs.
                bAnimate = false;
                if (Listner != null) {
                    Listner.onScrollAnimationEnd(CLBoardLayout.this);
                }
            }
        }
    };
    // attach a slide view to Board
    public void attachSlideView(View slideView, int cx, int cy)
    {
        removeAllViews();
        if (slideView == null)
        {
            return;
        }
        vSlide = slideView;
        OriginW = cx;
        OriginH = cy;
        addView(vSlide);
        FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams) vSlide.getLayoutParams();
        imgLp.width  = OriginW;
        imgLp.height = OriginH;
        vSlide.setLayoutParams(imgLp);
        vSlide.setPivotX(0);
        vSlide.setPivotY(0);
    }
    // attach a slide view by resId
    public void attachSlideView(int layoutId, int cx, int cy)
    {
        View view = null;
        try {
            // If inflation throws, view stays null and the overload below clears the board without
            // attaching anything.
            view = View.inflate(getContext(), layoutId, null);
        }catch (Exception ignored){

        }
        attachSlideView(view, cx, cy);
    }

    public void setListner(ICLBoardLayoutListner listner){
        Listner = listner;
    }
    // make scroll to a special anchor-point by a push event
    public void scrollSlideView(float scale, float anchorX, float anchorY, boolean pureset){
        removeAllCallbacks();
        AnchorFactor af = new AnchorFactor();
        af.Scale = scale;
        af.AnchorX = anchorX;
        af.AnchorY = anchorY;
        makeAnchorFactorToStable(af, tfFinal, pureset);
        if (!pureset){
            copyCurrentTransFactor(tfBegin);
            bAnimate = false;
            // Any difference in scale or either translation is enough to start the animation.
            if (tfBegin.Scale != tfFinal.Scale){
                bAnimate = true;
            }
            if (tfBegin.TransX != tfFinal.TransX){
                bAnimate = true;
            }
            if (tfBegin.TransY != tfFinal.TransY){
                bAnimate = true;
            }
            if (bAnimate){
                StartTime = System.currentTimeMillis();
                postDelayed(onAnimateSlideView, FPS_INTERVAL);
            }else{
                if (Listner != null){
                    Listner.onScrollAnimationEnd(CLBoardLayout.this);
                }
            }
        }
    }
    // get the AttachView for adjust something
    public View getSlideView() {
        return vSlide;
    }
    // set the duration of fling animation
    public void setDurationFling(int d){
        // Clamped to at least 1 ms because the runnables divide elapsed time by it.
        DurFling = Math.max(1, d);
    }
    // set the duration of stable animation
    public void setDurationStable(int d){
        DurStable = Math.max(1, d);
    }
    // set the min scale by comparing the view-width and origin-width
    public void adjustMinScalesByWidth(){
        int w = getWidth();
        if (w == 0){
            return;
        }
        ScaleMin = 1.0f*w/OriginW;
    }
    // set the min scale by comparing the view-height and origin-height
    public void adjustMinScalesByHeight(){
        int h = getHeight();
        if (h == 0){
            return;
        }
        ScaleMin = 1.0f*h/OriginH;
    }
    // set the minimum scale
    public void setMinScale(float s){
        ScaleMin = s;
    }
    // set the max scale
    public void setMaxScale(float s){
        ScaleMax = s;
    }
    // set the duration of animation
    public void setDurationAnimate(int d){
        DurAnimate = Math.max(1, d);
    }
    // set if any touch event is can-use
    public void setPreventTouch(boolean prevent){
        bNoTouch = prevent;
    }

    /**
     * Snapshot of screen state (scale and top-left translation) used as the start or end of an
     * animation.
     */
    public class TransFactor{
        float Scale;
        float TransX;
        float TransY;
    }

    /**
     * Content-space point plus the scale at which it was taken; anchors are clamped to [0,
     * OriginW] and [0, OriginH] when built from touches.
     */
    public class AnchorFactor{
        float Scale;
        float AnchorX;
        float AnchorY;
    }

    /**
     * Taps and long presses give content coordinates; onScrollAnimationEnd fires after a
     * non-pureset scrollSlideView completes, including the immediate case where nothing needed to
     * move.
     */
    public interface ICLBoardLayoutListner{
        void onLongPress(CLBoardLayout layout, float anchorX, float anchorY);
        void onSingleTapUp(CLBoardLayout layout, float anchorX, float anchorY);
        void onScrollAnimationEnd(CLBoardLayout layout);
    }
}
