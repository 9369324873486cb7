/*
 * Modal option picker on a translucent, dimmed window. setListener builds one row per
 * BaseAdapterObject, puts it in the dialog and records it in alView. A row tap reports the row's
 * position to the listener, tagged with the caller's DlgNo, then dismisses. The cancel area
 * dismisses without calling the listener. setTitle and setListener are meant to run before show().
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;

public class OptionDialog extends AppCompatDialog
{
    private CLSmartLayout          slInner;
    private CLTextView               tvTitle;
    private LinearLayout             llAdd;
    private CLSmartLayout          slCc;
    private Activity                 acAct;

    /**
     * Rows in the order they were added; a row's index here is the option number reported to the
     * listener.
     */
    private ArrayList<View>          alView;
    private IOptionDialogListener    Listener;
    private int                      DlgNo;

    public OptionDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_option);

        getWindow().getAttributes().dimAmount = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alView = new ArrayList<>();

        // The cast requires the dialog to be built with an Activity context; any other Context
        // throws ClassCastException.
        acAct   = (Activity) context;
        // Tapping outside does not close the dialog; a row tap or the slCc area does.
        setCanceledOnTouchOutside(false);

        slInner = (CLSmartLayout) findViewById(R.id.LayInner);
        tvTitle = (CLTextView) findViewById(R.id.TxtTitle);
        llAdd   = (LinearLayout) findViewById(R.id.LayAdd);
        slCc    = (CLSmartLayout) findViewById(R.id.LayCc);
        slCc.setOnClickListener(onClickCancel);
    }

    /**
     * 옵션 다이얼로그 설정
     *
     * @param dlgNo 사용자 정의 번호
     * @param listener IOptionDialogListener
     * @param alItem 옵션 항목 목록
     */
    public void setListener(int dlgNo, IOptionDialogListener listener, List<BaseAdapterObject> alItem)
    {
        DlgNo       = dlgNo;
        Listener    = listener;

        // The inner layout's base height is the sum of the rows' BaseH plus 80, and setChildBase
        // receives that total plus 100. For example, two rows of BaseH 120 give 240 + 80 = 320,
        // and 420 is passed on.
        int     height = 0;
        CLSmartLayout  slChild;
        for(int i = 0; i < alItem.size(); i++)
        {
            // Passing null makes each item build a new view. The item's root view must be a
            // CLSmartLayout or the cast fails.
            slChild = (CLSmartLayout) alItem.get(i).loadView(getContext(), null);
            slChild.setOnClickListener(onClickItem);
            height += slChild.BaseH;
            // Rows are appended, not replaced. A second call adds rows after the existing ones,
            // and their indices follow on from them.
            alView.add(slChild);
            llAdd.addView(slChild);
        }

        height += 80;
        slInner.setChildBase(slInner.BaseW, height + 100);
    }

    /**
     * 옵션 타이틀을 지정한다
     *
     * @param title 타이틀
     */
    public void setTitle(String title)
    {
        tvTitle.setText(title);
    }

    // 다이얼로그 닫기
    private OnSmartClickListener       onClickCancel = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            // Dismisses without calling the listener, so the caller gets no selection.
            dismiss();
        }
    };

    private OnSmartClickListener       onClickItem = new OnSmartClickListener()
    {
        @Override
        public void onSmartClick(View view)
        {
            // indexOf finds the tapped row in alView, so the first row reports 0. A null listener
            // still leads to dismiss.
            if(Listener != null)
                Listener.onOptionSelect(DlgNo, alView.indexOf(view));
            dismiss();
        }
    };

    /**
     * Option 다이얼로그 리스너
     */
    public interface IOptionDialogListener
    {
        /**
         * 옵션을 선택하였다.
         *
         * @param dlgNo 사용자 정의 번호
         * @param option 선택한 옵션 번호 (첫 항목은 0번)
         */
        void onOptionSelect(int dlgNo, int option);
    }

}
