/*
 * Clickable key/value row that inflates its layout into itself and forwards clicks to one optional
 * listener. A click on the row reaches the internal onClick handler, which passes this view to the
 * listener. setEnabled also sets the background image's enabled state. Text setters work as in
 * KeyValueBarView: strings are shown as given, ints are formatted by CLString.toMoney with a unit
 * appended.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import net.elleria.camilibrary.CLImageView;
import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class KeyValueView extends CLSmartLayout {

    public interface IKeyValueViewListener {
        void onClick(KeyValueView view);
    }

    /**
     * Null until setListener is called; clicks are dropped while it is null, and a later call
     * replaces the earlier listener.
     */
    private IKeyValueViewListener Listener = null;

    private CLSmartLayout slParent;
    private CLImageView ivBack;
    private CLTextView tvKey;
    private CLTextView tvVal;

    private OnSmartClickListener onClick = new OnSmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            if (Listener != null) {
                Listener.onClick(KeyValueView.this);
            }
        }
    };

    public KeyValueView(Context context) {
        super(context);
        initView(context);
    }

    public KeyValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void setEnabled(boolean isEnable) {
        // The background image follows the row's enabled state as well.
        super.setEnabled(isEnable);
        ivBack.setEnabled(isEnable);
    }

    private void initView(Context context) {
        slParent = (CLSmartLayout)LayoutInflater.from(context).inflate(R.layout.view_key_value, this, true);
        // With attachToRoot true, inflate returns this view itself, so the handler covers the
        // whole row.
        slParent.setOnClickListener(onClick);
        ivBack = (CLImageView)findViewById(R.id.ImgBack);
        tvKey = (CLTextView)findViewById(R.id.TxtKey);
        tvVal = (CLTextView)findViewById(R.id.TxtVal);
    }

    public void setListener(IKeyValueViewListener listener) {
        Listener = listener;
    }

    public void setKeyVal(String key, String val) {
        tvKey.setText(key);
        tvVal.setText(val);
    }

    /**
     * Shows val with thousands formatting from CLString.toMoney followed by the unit suffix,
     * for example a currency unit.
     */
    public void setKeyVal(String key, int val, String unit) {
        tvKey.setText(key);
        tvVal.setText(CLString.toMoney(val) + unit);
    }

    public void setVal(String val) {
        tvVal.setText(val);
    }

    public void setVal(int val, String unit) {
        tvVal.setText(CLString.toMoney(val) + unit);
    }
}
