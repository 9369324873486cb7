/*
 * Compound view that inflates a key/value bar layout into itself and fills its key and value text
 * views. The String setters show text unchanged; the int setters format through CLString.toMoney
 * and append a unit. initView runs from both constructors, so the text views are found before any
 * setter runs.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import net.elleria.camilibrary.CLImageView;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class KeyValueBarView extends CLSmartLayout {

    private CLSmartLayout slParent;
    private CLImageView ivBack;
    private CLTextView tvKey;
    private CLTextView tvVal;

    public KeyValueBarView(Context context) {
        super(context);
        initView(context);
    }

    public KeyValueBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        slParent = (CLSmartLayout)LayoutInflater.from(context).inflate(R.layout.view_key_value_bar, this, true);
        ivBack = (CLImageView)findViewById(R.id.ImgBack);
        tvKey = (CLTextView)findViewById(R.id.TxtKey);
        tvVal = (CLTextView)findViewById(R.id.TxtVal);
    }

    public void setKeyVal(String key, String val) {
        tvKey.setText(key);
        tvVal.setText(val);
    }

    /**
     * Shows val with thousands formatting from CLString.toMoney followed by the unit suffix.
     */
    public void setKeyVal(String key, int val, String unit) {
        tvKey.setText(key);
        tvVal.setText(CLString.toMoney(val) + unit);
    }

    public void setVal(String val) {
        tvVal.setText(val);
    }

    /**
     * Changes only the value text; the key stays as last set.
     */
    public void setVal(int val, String unit) {
        tvVal.setText(CLString.toMoney(val) + unit);
    }
}
