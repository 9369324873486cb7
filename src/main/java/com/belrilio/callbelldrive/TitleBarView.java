/*
 * Provides a title bar with a title text and a back button that starts out hidden. The button
 * appears when a listener is set or when showBackButton is called. A tap calls the listener, hides
 * the soft keyboard and finishes the Activity that hosts this view.
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;
import net.elleria.camilibrary.CLUtil;

public class TitleBarView extends CLSmartLayout {

    //region 객체정의

    public interface ITitleBarViewListener {
        void onBack();
    }

    private CLSmartLayout slParent;
    // Tags
    private CLSmartLayout slBack;
    private CLTextView tvTitle;

    //endregion


    //region 변수정의

    private ITitleBarViewListener Listener = null;

    //endregion


    //region 기본함수(부모)

    public TitleBarView(Context context) {
        super(context);

        initView(context);
    }
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        slParent = (CLSmartLayout) LayoutInflater.from(context).inflate(
                R.layout.view_title_bar,
                TitleBarView.this,
                true);

        slBack = (CLSmartLayout) findViewById(R.id.LayBack);
        tvTitle = (CLTextView) findViewById(R.id.TxtTitle);

        slBack.setOnClickListener(onBack);

        // Stays hidden until setListener or showBackButton makes it visible.
        slBack.setVisibility(INVISIBLE);
    }

    //endregion


    //region Object 처리

    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener runs before the Activity is finished. The cast below requires the view
            // to have been inflated with an Activity context.
            if(Listener != null) Listener.onBack();
            CLUtil.hideSoftKeyboard(slBack);
            ((Activity) getContext()).finish();
        }
    };

    //endregion


    //region 사용자정의(public)

    public void setListener(ITitleBarViewListener pListener) {
        Listener = pListener;
        // Passing null hides the button again.
        slBack.setVisibility((pListener == null) ? INVISIBLE : VISIBLE);
    }

    public void setTitle(String sTitle) {
        tvTitle.setText(sTitle);
    }

    public void showBackButton(boolean bShow) {
        // Works regardless of the listener. A tap with no listener still hides the keyboard and
        // finishes the Activity.
        slBack.setVisibility(bShow ? VISIBLE : INVISIBLE);
    }

    //endregion

}
