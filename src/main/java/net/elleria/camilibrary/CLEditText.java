/*
 * An EditText that scales its text size once when it is built and tells an optional listener when
 * input ends or when its line count changes. Losing focus and the Done action report the end of
 * input as accepted, and Back caught before the IME reports it as cancelled. Each hook calls the
 * listener before handing the event to the superclass. hideKeyboard only hides the soft keyboard
 * and sends no callback.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/////////////////////////////////////////////
public class CLEditText extends EditText {
    //************************************************
    private ICLEditTextListener Listener = null;
    /**
     * isCancel is true only for the Back key. Focus loss and Done pass false.
     */
    public interface ICLEditTextListener {
        public void CLEditTextOnKeyboardHided(CLEditText clEditText, boolean isCancel);
        public void CLEditTextOnLineCountChanged(CLEditText clEditText, int count);
    }
    //************************************************
    public CLEditText(Context context) {
        this(context, null);
    }

    public CLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pixel size from the attributes goes through CLSmartLayout.getResize and is set back
        // in pixels; the one-argument constructor delegates here, so the scaling runs once per
        // instance.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(context, getTextSize()));
    }

    public CLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(context, getTextSize()));
    }
    //************************************************
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Gaining focus reports nothing. Nothing removes duplicates, so Done followed by focus
        // loss sends two accepted reports for one edit.
        if (!focused)
            if (Listener != null) Listener.CLEditTextOnKeyboardHided(this, false);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The Done action is reported with isCancel false: the input was accepted.
        if (actionCode == EditorInfo.IME_ACTION_DONE)
            if (Listener != null) Listener.CLEditTextOnKeyboardHided(this, false);
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is checked before the IME takes it, so closing the keyboard with Back is also
        // reported, as a cancel.
        if (event.getAction() == KeyEvent.ACTION_UP)
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                if (Listener != null) Listener.CLEditTextOnKeyboardHided(this, true);
        // The event is still passed to the superclass, so reporting it does not consume it.
        return super.onKeyPreIme(keyCode, event);
    }

    //************************************************
    private int mLineCnt;

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        // mLineCnt starts at 0, so the first text that gives a nonzero line count is reported;
        // later calls fire only when the count differs from the last one reported.
        if (mLineCnt != getLineCount()) {
            mLineCnt = getLineCount();
            if (Listener != null) Listener.CLEditTextOnLineCountChanged(this, mLineCnt);
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    //************************************************
    public void setListener(ICLEditTextListener listener) {
        Listener = listener;
    }

    public void hideKeyboard() {
        // The listener is not told here; only the focus, editor-action and key hooks report a
        // hidden keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
    //************************************************
}
///////////////////////////////////////////// end of class
