/*
 * Robolectric tests that place the library's views in a plain activity and check where they land,
 * what colour they draw in each state, which listener callbacks fire, and how the board and flow
 * views respond to touch and scrolling. Most checks follow one order: set the content, run the
 * looper once so layout happens, then read geometry or sample a rendered pixel. Touch tests feed
 * hand-built MotionEvents straight to dispatchTouchEvent and let real time pass with settle before
 * reading results. The last test takes a CLActivity subclass through its lifecycle and checks the
 * timing and animation helpers.
 */
package net.elleria.camilibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrilio.callbelldrive.KeyValueView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** L1, L7, L8, L9: the library's views for a caller, on a 540 x 960 screen (the 720 base scaled by 0.75). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CLLayoutTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity,
     * already taken through create, start and resume by setup(). Tests then replace its content
     * with setContentView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then. idle(0) runs
     * only what is already queued, such as the layout pass that setContentView schedules, which is
     * why it follows each change of content.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The board animates by the wall clock: lets real time pass while the looper runs. */
    private void settle(long ms) throws InterruptedException {
        // Each round sleeps about 10 ms of real time and then idles the looper by 10 ms, so the
        // fake clock and the wall clock move roughly together. With ms 300 that is about thirty
        // rounds, or fewer if the sleeps overrun.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) idle(10);
    }

    /**
     * Renders the whole view into a new bitmap of its laid-out size and reads one ARGB pixel, so
     * an undrawn pixel reads as 0. The view must already be laid out, because Bitmap.createBitmap
     * rejects a width or height of zero.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Takes attribute names and values in alternating pairs, so attrs("color_normal", "#ff0000")
     * gives one attribute, and an odd count throws at pairs[i + 1]. Each name is looked up as an
     * attr resource of the activity's package.
     */
    private AttributeSet attrs(String... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2)
            builder.addAttribute(activity.getResources().getIdentifier(pairs[i], "attr", activity.getPackageName()), pairs[i + 1]);
        return builder.build();
    }

    // L1 ----------------------------------------------------------------------------------------
    @Test
    public void framesScaleAndWidgetsFollowTheirState() {
        // The layout is inflated from the app's resources, but the ids checked below come from the
        // library's R.
        activity.setContentView(com.belrilio.callbelldrive.R.layout.activity_terms);
        idle(0);
        CLButton ok = activity.findViewById(R.id.BtnOk);
        assertEquals(30, ok.getLeft());
        assertEquals(780, ok.getTop());
        assertEquals(480, ok.getWidth());
        assertEquals(82, ok.getHeight());
        // The hdpi density is 1.5, so 360 x 640 dp is 540 x 960 px, and a title bar that spans the
        // screen is 540 wide.
        assertEquals(540, activity.findViewById(R.id.TitleBar).getWidth());
        assertEquals(27f, ((CLTextView) activity.findViewById(R.id.TxtTitle)).getTextSize(), 0.01);

        // Samples just inside the corner at (2, 2), so the background fill is what gets read. The
        // colour here differs from the one after setEnabled(true), so the button in this layout
        // starts out not enabled.
        assertEquals(Color.parseColor("#B0BEC5"), pixel(ok, 2, 2));
        ok.setEnabled(true);
        assertEquals(Color.parseColor("#1E88E5"), pixel(ok, 2, 2));
        // Pressed is expected to override the enabled colour while the button stays enabled.
        ok.setPressed(true);
        assertEquals(Color.parseColor("#0D47A1"), pixel(ok, 2, 2));

        // The checks go normal, then pressed, then disabled while still pressed, so the disabled
        // colour is expected to win over the pressed one.
        CLTextView text = new CLTextView(activity, attrs("color_normal", "#ff0000", "color_press", "#00ff00", "color_disable", "#0000ff"));
        activity.setContentView(text);
        idle(0);
        assertEquals(Color.RED, text.getCurrentTextColor());
        text.setPressed(true);
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        text.setEnabled(false);
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        // Without colour attributes, pressing is expected to leave the text colour as it was.
        CLTextView plain = new CLTextView(activity);
        int colour = plain.getCurrentTextColor();
        plain.setPressed(true);
        assertEquals(colour, plain.getCurrentTextColor());

        CLImageView image = new CLImageView(activity);
        activity.setContentView(image, new FrameLayout.LayoutParams(96, 24));
        idle(0);
        // Samples the centre of the 96 x 24 view, (48, 12). The arrow is expected to show blue
        // there, and touch_bg is expected to draw nothing there, which reads as 0.
        image.setImage(R.mipmap.sort_arrow_a, 0, 0);
        assertEquals(Color.parseColor("#1E88E5"), pixel(image, 48, 12));
        image.setImage(R.drawable.touch_bg, 0, 0);
        assertEquals(0, pixel(image, 48, 12));

        KeyValueView key = new KeyValueView(activity);
        activity.setContentView(key, new FrameLayout.LayoutParams(300, 120));
        idle(0);
        // Same order as the text view: normal, pressed, then disabled while still pressed, read
        // from the background at (2, 2).
        assertEquals(Color.parseColor("#E3F2FD"), pixel(key, 2, 2));
        key.setPressed(true);
        assertEquals(Color.parseColor("#90CAF9"), pixel(key, 2, 2));
        key.setEnabled(false);
        assertEquals(Color.parseColor("#FFF3E0"), pixel(key, 2, 2));
    }

    @Test
    public void arrangedChildrenStretchAndRoundViewsDraw() {
        // The expected geometry works out as follows. The 200 x 100 base becomes 300 x 100, so x
        // scales by 1.5 and y by 1.0. Frame 10,10,50,50 with space 5 then gives left 10 × 1.5 + 5
        // = 20, top 10 + 5 = 15, width 50 × 1.5 − 2 × 5 = 65 and height 50 − 2 × 5 = 40, which are
        // the values asserted below.
        CLSmartLayout root = new CLSmartLayout(activity, attrs("child_base", "200,100", "child_arrange", "S,S", "real_size", "300P,100P"));
        CLBgView bg = new CLBgView(activity, attrs("color_normal", "#ff0000", "color_press", "#00ff00", "color_disable", "#0000ff"));
        CLRoundView round = new CLRoundView(activity, attrs("fill_color", "#ff0000", "stroke_color", "#0000ff", "round_radius", "P20", "stroke_width", "P4"));
        CLSmartLayout.LayoutParams lp = new CLSmartLayout.LayoutParams(activity);
        lp.setFrame("10,10,50,50");
        lp.setSpace("5");
        root.addView(bg, lp);
        CLSmartLayout.LayoutParams lp2 = new CLSmartLayout.LayoutParams(activity);
        lp2.setFrame("100,0,100,100");
        root.addView(round, lp2);
        activity.setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle(0);
        assertEquals(300, root.getWidth());
        assertEquals(20, bg.getLeft());
        assertEquals(15, bg.getTop());
        assertEquals(65, bg.getWidth());
        assertEquals(40, bg.getHeight());

        // (1, 1) lies inside the background view, so each state's fill colour is read. The
        // disabled state is checked while the view is still pressed.
        assertEquals(Color.RED, pixel(bg, 1, 1));
        bg.setPressed(true);
        assertEquals(Color.GREEN, pixel(bg, 1, 1));
        bg.setEnabled(false);
        assertEquals(Color.BLUE, pixel(bg, 1, 1));

        // At the same scale, frame 100,0,100,100 makes the round view 150 x 100. So (75, 50) is
        // its centre fill, (75, 1) lies in the stroke along the top edge, and (0, 0) falls outside
        // the rounded corner.
        assertEquals(Color.RED, pixel(round, 75, 50));
        assertEquals(Color.BLUE, pixel(round, 75, 1));
        assertEquals(0, pixel(round, 0, 0));
    }

    @Test
    public void editTextAndViewReportToTheirListeners() {
        List<String> heard = new ArrayList<>();
        CLEditText edit = new CLEditText(activity);
        CLView view = new CLView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(edit, new FrameLayout.LayoutParams(200, 60));
        frame.addView(view, new FrameLayout.LayoutParams(120, 30));
        activity.setContentView(frame);
        edit.setListener(new CLEditText.ICLEditTextListener() {
            public void CLEditTextOnKeyboardHided(CLEditText e, boolean isCancel) { heard.add("hided " + isCancel); }
            public void CLEditTextOnLineCountChanged(CLEditText e, int count) { heard.add("lines " + count); }
        });
        view.setListener(new CLView.ICLViewListener() {
            public void onSizeChanged(CLView v, int x, int y) { heard.add("size " + x + "x" + y); }
            public void onDrawState(CLView v) { heard.add("state " + v.isPressed()); }
        });
        CLButton button = new CLButton(activity);
        frame.addView(button, new FrameLayout.LayoutParams(100, 40));
        button.setListener(new CLButton.ICLButtonListener() {
            public void onDrawableStateChanged(CLButton b) { heard.add("button " + b.isPressed()); }
            public void onSizeChanged(CLButton b, int w, int h) {}
        });
        // This is the only looper run in the test, so the layout pass that produces the 120 x 30
        // size report checked at the end happens here.
        idle(0);
        edit.requestFocus();
        // Each step checks only the newest entry, because other callbacks, such as line-count
        // reports, may also land in the list. The done action is expected to report a hide with
        // isCancel false.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("hided false", heard.get(heard.size() - 1));
        // A back key release seen before the input method handles it is expected to count as a
        // cancel, so true is reported.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("hided true", heard.get(heard.size() - 1));
        // Losing focus is expected to report a hide that is not a cancel.
        edit.clearFocus();
        assertEquals("hided false", heard.get(heard.size() - 1));
        view.setPressed(true);
        frame.removeView(button);
        frame.addView(button);
        // Only membership is checked, because the test does not fix the order or number of size
        // and state callbacks.
        button.setPressed(true);
        assertTrue(heard.toString(), heard.contains("size 120x30"));
        assertTrue(heard.toString(), heard.contains("state true"));
        assertTrue(heard.toString(), heard.contains("button true"));
    }

    // L7 ----------------------------------------------------------------------------------------
    private static MotionEvent touch(long down, long at, int action, float x, float y) {
        // Builds a single-pointer event with meta state 0. down is the gesture's start and at is
        // this event's own time, both in uptime milliseconds.
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    /** Two fingers on the board's middle row, span apart around its centre. */
    private static MotionEvent pinch(long down, long at, int action, float span) {
        // Pointer ids 0 and 1 sit at x = 200 ∓ span / 2 and y = 200, so span 200 puts them at 100
        // and 300. The long obtain call sets two pointers, precision 1 on both axes, and zero for
        // meta state, buttons, device, edge flags, source and flags.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at2 = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at2[i].x = 200 + (i == 0 ? -span : span) / 2;
            at2[i].y = 200;
        }
        return MotionEvent.obtain(down, at, action, 2, ids, at2, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void boardPansFlingsAndZoomsByTouch() throws InterruptedException {
        // The 800 x 800 slide view inside the 400 x 400 board can move 400 on each axis, so its
        // translation ranges from 0 down to 400 − 800 = −400.
        CLBoardLayout board = new CLBoardLayout(activity);
        activity.setContentView(board, new FrameLayout.LayoutParams(400, 400));
        board.attachSlideView(new View(activity), 800, 800);
        idle(0);
        List<String> ends = new ArrayList<>();
        board.setListner(new CLBoardLayout.ICLBoardLayoutListner() {
            public void onLongPress(CLBoardLayout l, float x, float y) {}
            public void onSingleTapUp(CLBoardLayout l, float x, float y) {}
            public void onScrollAnimationEnd(CLBoardLayout l) { ends.add("end " + l.Scale); }
        });
        // Centring content point (400, 400) on the board's centre (200, 200) at scale 1 gives a
        // translation of 200 − 400 = −200.
        board.scrollSlideView(1f, 400, 400, true);
        assertEquals(-200, board.TransX, 0.01);
        assertEquals(1f, board.getSlideView().getScaleX(), 0.01);

        long t = SystemClock.uptimeMillis();
        // The drag moves (+50, +20) in total, so TransX goes from −200 to −150 and the y
        // translation, also −200 after centring, goes to −180.
        board.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 200));
        board.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_MOVE, 230, 200));
        board.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_MOVE, 250, 220));
        assertEquals(-150, board.TransX, 0.01);
        assertEquals(-180, board.getSlideView().getTranslationY(), 0.01);
        // A still move 500 ms later, followed by the release, leaves no speed. No fling follows,
        // so TransX stays at −150 after settling.
        board.dispatchTouchEvent(touch(t, t + 600, MotionEvent.ACTION_MOVE, 250, 220));
        board.dispatchTouchEvent(touch(t, t + 650, MotionEvent.ACTION_UP, 250, 220));
        settle(300);
        assertEquals(-150, board.TransX, 0.01);

        t += 2000;
        // A quick leftward drag of 100 px in 30 ms. Its release speed starts a fling that keeps
        // moving left after the finger lifts and is expected to stop at the −400 edge.
        board.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 200));
        board.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, 150, 200));
        board.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200));
        board.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_UP, 100, 200));
        float released = board.TransX;
        settle(1500);
        assertTrue(board.TransX < released);
        assertEquals(-400, board.TransX, 0.01);

        t += 2000;
        // Two taps 100 ms apart at the centre make a double tap. The board is expected to zoom to
        // scale 4 and to report exactly one animation end, carrying 4.0, with none recorded for
        // the earlier fling.
        for (long at : new long[] {t, t + 100}) {
            board.dispatchTouchEvent(touch(at, at, MotionEvent.ACTION_DOWN, 200, 200));
            board.dispatchTouchEvent(touch(at, at + 50, MotionEvent.ACTION_UP, 200, 200));
        }
        settle(1500);
        assertEquals(4f, board.Scale, 0.01);
        assertEquals("[end 4.0]", ends.toString());

        float centred = board.TransX;
        t += 2000;
        // One finger goes down at (100, 200), then pointer index 1 joins, with its index shifted
        // into the action. The span then grows from 200 to 350 in steps of 30, zooming past 4.5
        // during the gesture.
        board.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
        board.dispatchTouchEvent(pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        for (int i = 1; i <= 5; i++) board.dispatchTouchEvent(pinch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 200 + 30 * i));
        assertTrue(board.Scale > 4.5f);
        // After both fingers lift, the board is expected to return to scale 4 and to the TransX it
        // had after the double tap, within half a pixel.
        board.dispatchTouchEvent(pinch(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 350));
        board.dispatchTouchEvent(touch(t, t + 210, MotionEvent.ACTION_UP, 125, 200));
        settle(500);
        assertEquals(4f, board.Scale, 0.01);
        assertEquals(centred, board.TransX, 0.5);
    }

    // L8 ----------------------------------------------------------------------------------------
    @Test
    public void flowShowsCellsAroundTheCentreIndex() {
        List<Integer> appeared = new ArrayList<>();
        CLFlowView flow = new CLFlowView(activity);
        // The listener hands the flow three property records when asked. The test checks only the
        // resulting cell visibility, alpha and order.
        flow.setListener(new CLFlowView.ICLFlowViewListener() {
            public void onLoadProperty(CLFlowView v, ArrayList<CLFlowProperty> props) {
                props.add(new CLFlowProperty(new float[] {-2, -300, 0, 0, 0, 0, 0, 0, 0}));
                props.add(new CLFlowProperty(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 1}));
                props.add(new CLFlowProperty(new float[] {2, 300, 0, 0, 0, 0, 0, 0, 0}));
            }
            public void onAppeared(CLFlowView v, int index, View cell) { appeared.add(index); }
            public void onDrawState(CLFlowView v, int index, boolean isDraw, View cell) {}
            public void onClicked(CLFlowView v, int index, View cell) {}
            public void onScrollStoped(CLFlowView v, int index, View cell) {}
        });
        activity.setContentView(flow, new FrameLayout.LayoutParams(540, 600));
        // Cells are inflated from the app's item_rcmm_list layout.
        flow.setCellCount(2, 200, 200, com.belrilio.callbelldrive.R.layout.item_rcmm_list);
        flow.setMaxIndex(10);
        idle(0);
        // Jumps to index 4 without animation, then idles once so the cells are placed. Cells 3 to
        // 5 around the centre are expected to exist and to have been reported through onAppeared,
        // while 6 and 8 are not.
        flow.scrollToIndex(4, false);
        idle(0);
        assertEquals(4, flow.IndexCenter);
        assertTrue(flow.isCellVisible(3) && flow.isCellVisible(4) && flow.isCellVisible(5));
        assertFalse(flow.isCellVisible(6));
        assertTrue(appeared.containsAll(java.util.Arrays.asList(3, 4, 5)));
        // The centre cell is expected to be fully opaque and its neighbour half transparent, with
        // the lower index placed further left.
        assertEquals(1f, flow.getCellView(4).getAlpha(), 0.01);
        assertEquals(0.5f, flow.getCellView(3).getAlpha(), 0.01);
        assertTrue(flow.getCellView(3).getLeft() < flow.getCellView(4).getLeft());
        assertNull(flow.getCellView(8));
        // A count of 0 is expected to remove every cell, so even the former centre cell 4 is gone.
        flow.setCellCount(0, 200, 200, com.belrilio.callbelldrive.R.layout.item_rcmm_list);
        flow.setMaxIndex(10);
        assertNull(flow.getCellView(4));
    }

    // L9 ----------------------------------------------------------------------------------------
    public static class Screen extends CLActivity {
        /**
         * After CLActivity's own creation runs, this sets the app's item_period_select layout,
         * which holds the ImgCheck image looked up below.
         */
        @Override
        protected void onCreate(android.os.Bundle state) {
            super.onCreate(state);
            setContentView(com.belrilio.callbelldrive.R.layout.item_period_select);
        }
    }

    @Test
    public void activityTearsDownItsViewsAndHelpersReport() throws InterruptedException {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the layout is attached before the lookups.
        org.robolectric.android.controller.ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ImageView check = screen.get().findViewById(R.id.ImgCheck);
        assertTrue(check.getDrawable() != null);
        // After destroy, CLActivity is expected to have removed every content child and cleared
        // the image's drawable.
        screen.pause().stop().destroy();
        assertEquals(0, content.getChildCount());
        assertNull(check.getDrawable());

        CLTick tick = new CLTick("tick", "L9");
        tick.start();
        // Sleeping at least 20 ms makes totalTime at least 0.02, so times are expected in seconds.
        // ShadowLog captures the Log call behind lapLogTime, tagged with the first constructor
        // argument, with the second argument in brackets at the start of the message.
        Thread.sleep(20);
        tick.lap();
        tick.lapLogTime();
        assertTrue(tick.totalTime() >= 0.02f && tick.totalTime() >= tick.lapTime());
        assertTrue(ShadowLog.getLogsForTag("tick").get(0).msg.startsWith("[L9] 2 times : total = "));

        List<String> heard = new ArrayList<>();
        // Callbacks are posted to the main looper rather than made at once, so nothing is heard
        // until idle(0). Start then reports param 0 and end reports param 2, each with MainObj
        // "cell" and SubInt1 3.
        CLAnimationListener listener = new CLAnimationListener("cell", 3, 4);
        listener.setListener((owner, param) -> heard.add(owner.MainObj + " " + owner.SubInt1 + " " + param));
        listener.onAnimationStart(null);
        listener.onAnimationEnd(null);
        assertTrue(heard.isEmpty());
        idle(0);
        assertEquals("[cell 3 0, cell 3 2]", heard.toString());
    }
}
