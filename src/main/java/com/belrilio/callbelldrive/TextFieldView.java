/*
 * Provides a compound input field: a title, a read-only label shown while idle, and an edit box
 * that replaces the label while it has focus. Tapping the field either starts editing or, in
 * select mode, only reports the click to the listener. A TextWatcher can rewrite the typed text as
 * a grouped number followed by a postfix, or strip every space. The result is mirrored into the
 * label whenever the focus state changes. Focus, text-change and IME-action events are passed on
 * through ITextFieldViewListener, which setValue mutes while it sets the text.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.graphics.Color;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import net.elleria.camilibrary.CLEditText;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;
import net.elleria.camilibrary.CLUtil;

public class TextFieldView extends CLSmartLayout {

    //region 객체정의

    public interface ITextFieldViewListener {
        void onClicked(TextFieldView self);
        void onFocusEdit(TextFieldView self, boolean bFocused);
        void onChangeEdit(TextFieldView self);
        void onActionEdit(TextFieldView self);
    }

    private CLSmartLayout slParent;
    // Tags
    private CLTextView tvTitle;
    private CLTextView tvInput;
    private CLEditText etInput;
    private View vUnderF;
    private ImageView ivArrow;

    //endregion


    //region 변수정의

    private ITextFieldViewListener Listener = null;

    /**
     * When true, a tap calls onClicked instead of opening the edit box, and the arrow is shown.
     */
    private boolean bSelMode;
    private boolean bNoSpace;
    /**
     * Text the idle label shows in grey while the edit box is empty.
     */
    private String Hint;
    /**
     * A non-empty postfix switches the watcher into number formatting. An empty one turns it off.
     */
    private String PostFix;

    //endregion


    //region 기본함수(부모)

    public TextFieldView(Context context) {
        super(context);

        initView(context);
    }
    public TextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * The PostFix and flag defaults are set before any watcher is attached, so the formatting
     * branches start out disabled.
     */
    private void initView(Context context) {
        bSelMode = false;
        bNoSpace = false;
        PostFix = "";

        slParent = (CLSmartLayout) LayoutInflater.from(context).inflate(
                R.layout.view_text_field,
                TextFieldView.this,
                true);
        slParent.setListener(onLayoutListener);
        slParent.setOnClickListener(onClick);

        tvTitle = (CLTextView) findViewById(R.id.TxtTitle);
        tvInput = (CLTextView) findViewById(R.id.TxtInput);
        etInput = (CLEditText) findViewById(R.id.EdtInput);
        vUnderF = findViewById(R.id.UnderF);
        ivArrow = (ImageView) findViewById(R.id.Arrow);

        // setHint and setInputFocus both call syncInputText, which reads etInput, so they must
        // come after the view lookups above.
        setHint("입력하세요");
        setInputFocus(false);
        setSelectMode(false);

        // The listeners are attached last, so the setup calls above raise no focus or change
        // callbacks.
        etInput.setOnFocusChangeListener(onFocus);
        etInput.addTextChangedListener(onChange);
        etInput.setOnEditorActionListener(onEditor);
    }

    /**
     * Counts every character that is not a digit. For example, "1,23" gives 1, and an empty string
     * gives 0.
     */
    private int getCountOfNonDigit(String source) {
        if(CLString.length(source) == 0) return 0;

        char[] arText = source.toCharArray();
        int nCount = 0;

        for ( char ch : arText ) {
            if ( !Character.isDigit(ch) ) {
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * Copies the edit text into the idle label, or shows the hint in grey when there is no text.
     */
    private void syncInputText() {
        String sInput = etInput.getText().toString();

        if(CLString.length(sInput) == 0) {
            tvInput.setText(Hint);
            tvInput.setTextColor(CLTextView.NORMAL, 0xffb8b8b8);
        } else {
            tvInput.setText(sInput);
            tvInput.setTextColor(CLTextView.NORMAL, 0xFF000000);
        }
    }

    //endregion


    //region Object 처리

    private CLSmartLayout.ICLSmartLayoutListener onLayoutListener = new CLSmartLayout.ICLSmartLayoutListener() {
         @Override
         public void onDrawState(CLSmartLayout self) {
             // While the edit box has focus, the focus listener controls the underline, so the
             // pressed-state drawing is skipped.
             if(etInput.isFocused()) return;
             vUnderF.setBackgroundColor(Color.LTGRAY);
             vUnderF.setVisibility(self.isPressed() ? View.VISIBLE : View.INVISIBLE);
         }

         @Override
         public void onSizeChanged(CLSmartLayout self, int w, int h) {

         }
     };

     private View.OnClickListener onClick = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // In select mode the field acts as a button and never takes keyboard input.
             if(bSelMode) {
                 if(Listener != null) Listener.onClicked(TextFieldView.this);
                 return;
             }
             setInputFocus(true);
         }
     };

     private View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean bFocused) {
            // The underline turns blue and is visible only while the edit box has focus.
            vUnderF.setBackgroundColor(0xff00a0e9);
            vUnderF.setVisibility(bFocused ? View.VISIBLE : View.INVISIBLE);
            setInputFocus(bFocused);
            if(bFocused) CLUtil.showSoftKeyboard(etInput);

            if(Listener != null) Listener.onFocusEdit(TextFieldView.this, bFocused);
        }
    };

    private TextWatcher onChange = new TextWatcher() {
        // Calling replace inside afterTextChanged runs this watcher again. The flag makes that
        // nested pass return at once and reset itself.
        private boolean isEdited = false;
        private int SPos = 0;
        private int SCnt = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the user's edit started and how many characters it inserted. Changes
            // made by the watcher itself are ignored.
            if (!isEdited) {
                SPos = start;
                SCnt = count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String sFmt = "";
            String sOrg = "";
            String sCut = "";
            String sDigit = "";
            int nOrgLen = 0;
            int nFmtLen = 0;
            int nSetPos = 0;


            if(isEdited) {
                isEdited = false;
                return;
            }
            // 화폐단위형식
            if(CLString.length(PostFix) > 0) {
                sOrg = s.toString();

                // text with the character at the edit position removed
                sCut = CLString.left(sOrg, SPos) + CLString.mid(sOrg, SPos + 1);
                // Changes the cursor from a position in the text to a position among the digits
                // alone. For "1,2345 원" after typing 5 at SPos 5 with SCnt 1, one non-digit comes
                // before it, so nSetPos = 5 - 1 + 1 = 5.
                nSetPos = SPos - getCountOfNonDigit(CLString.left(sOrg, SPos)) + SCnt;
                sDigit = CLString.extractDigit(sOrg);
                nOrgLen = CLString.length(sDigit);

                // Adds one position for each separator to the left of the cursor, with groups of
                // three counted from the right. With 5 digits and the cursor after digit 5, this
                // adds (0 + 5 - 1) / 3 = 1, giving 6. After digit 2 it adds (0 + 2 - 1) / 3 = 0.
                nSetPos += (((nOrgLen - nSetPos) % 3 + nSetPos) - 1) / 3;
                sFmt = CLString.toMoney(CLString.toInt(sDigit));
                // A zero value is shown as empty, so the field does not keep a stray "0".
                if(CLString.isSame(sFmt, "0")) sFmt = "";

                nFmtLen = CLString.length(sFmt);
                // The cursor is clamped to the number part, so it never lands inside the postfix.
                if(nSetPos > nFmtLen) nSetPos = nFmtLen;

                isEdited = true;
                // When no number is left but the cut text is longer than five characters, the cut
                // text is kept as it is, with the cursor at the edit start.
                if(nFmtLen == 0 && CLString.length(sCut) > 5) {
                    s.replace(0, s.length(), sCut);
                    Selection.setSelection(s, SPos);
                } else {
                    // Otherwise the text becomes the number, a space and the postfix. With no
                    // digits this leaves a space and the postfix, and the cursor goes to 0.
                    s.replace(0, s.length(), sFmt + " " + PostFix);
                    Selection.setSelection(s, nSetPos);
                }

            } else if(bNoSpace) {
                sOrg = s.toString();
                // Every space is removed. The text before SPos held no spaces already, so SPos
                // still fits in the shorter text.
                if(sOrg.contains(" ")) {
                    isEdited = true;
                    s.replace(0, s.length(), sOrg.replaceAll(" ", ""));
                    Selection.setSelection(s, SPos);
                }
            }

            // Reached once per user edit, after any rewrite, because the nested pass returns
            // before this line.
            if(Listener != null) Listener.onChangeEdit(TextFieldView.this);
        }
    };

    private TextView.OnEditorActionListener onEditor = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int nActionId, KeyEvent keyEvent) {
            // Next and Done are consumed and reported. Other actions return false so the default
            // IME handling still runs.
            if(nActionId == EditorInfo.IME_ACTION_NEXT || nActionId == EditorInfo.IME_ACTION_DONE) {
                if(Listener != null) Listener.onActionEdit(TextFieldView.this);
                return true;
            } else {
                return false;
            }
        }
    };

    //endregion


    //region 사용자정의(public)

    public void setListener(ITextFieldViewListener pListener) {
        Listener = pListener;
    }

    /**
     * Only swaps which of the edit box and the label is visible. syncInputText then refreshes the
     * label from the edit text.
     */
    public void setInputFocus(boolean bFocused) {
        if(bFocused) {
            etInput.setVisibility(VISIBLE);
            tvInput.setVisibility(INVISIBLE);
            etInput.requestFocus();
        } else {
            etInput.setVisibility(INVISIBLE);
            tvInput.setVisibility(VISIBLE);
        }

        syncInputText();
    }

    public void setSelectMode(boolean bMode) {
        bSelMode = bMode;
        ivArrow.setVisibility(bMode ? VISIBLE : INVISIBLE);
    }

    public void setNoSpaceInput(boolean bNoSpace) {
        this.bNoSpace = bNoSpace;
    }

    public void setTitle(String sTitle) {
        tvTitle.setText(sTitle);
    }

    public void setHint(String sHint) {
        Hint = sHint;
        syncInputText();
    }

    public void setTitleHint(String sTitle, String sHint) {
        setTitle(sTitle);
        setHint(sHint);
    }

    public String getValue() {
        return etInput.getText().toString();
    }

    public void setValue(String sValue) {
        // The listener is set aside so setText raises no onChangeEdit. The watcher still runs, so
        // money and no-space formatting apply to the value being set.
        ITextFieldViewListener liHold = Listener;
        Listener = null;
        etInput.setText(sValue);
        // The watcher may have reformatted the text, so the cursor goes to the end of what it left.
        etInput.setSelection(etInput.getText().length());

        syncInputText();
        // Restored only after the text and label are settled.
        Listener = liHold;
    }

    public void setInputType(int nInputType) {
        etInput.setInputType(nInputType);

        // 전화번호 단위일 경우
        if(nInputType == InputType.TYPE_CLASS_PHONE) {
            // Each call with the phone class adds another formatting watcher, which runs alongside
            // onChange.
            etInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
    }

    public void setMoneyType(String sPostFix) {
        PostFix = sPostFix;
        // A raw phone class gives a numeric keypad without the phone formatting watcher that
        // setInputType would add.
        etInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setMaxLength(int nMaxLen) {
        // Replaces any filters already on the edit box with this single length limit.
        etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nMaxLen) });
    }

    /**
     * Returns the title label, not the input label.
     */
    public CLTextView getText() {
        return tvTitle;
    }

    public CLEditText getEdit() {
        return etInput;
    }

    public void setGravity(int nGravity) {
        tvInput.setGravity(nGravity);
        etInput.setGravity(nGravity);
    }

    /**
     * In money mode a field with no digits still holds a space and the postfix, so it does not
     * count as empty.
     */
    public boolean isEmpty() {
        return  etInput.getText().length() < 1;
    }

    //endregion

}
