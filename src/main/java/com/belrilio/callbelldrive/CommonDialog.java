/*
 * Modal message dialog with an OK button and an optional cancel button, shown over a background
 * dimmed to 0.6 that does not close when touched outside. Callers set the message, button texts,
 * cancel visibility and listener before calling show. Each button first dismisses the dialog and
 * then reports BTN_OK or BTN_CANCEL together with the dialog number. When auto-finish is on, OK
 * also finishes the activity that created the dialog.
 */
package com.belrilio.callbelldrive;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;

public class CommonDialog extends AppCompatDialog {

    public static final int BTN_CANCEL = 0;
    public static final int BTN_OK = 1;

    // 버튼 다이얼로그 리스너
    public interface ICommonDialogListener {
        void onDialogResult(int dlgNo, int btnNo);
    }

    private Activity acAct;
    /**
     * Stays 0 if setListener is never called.
     */
    private int DlgNo;
    private boolean bAutoFinish;
    private boolean bShowCancel;

    private CLSmartLayout slInner;
    private CLSmartLayout slOk;
    private CLSmartLayout slCc;
    private CLTextView tvMsg;
    private CLTextView tvOk;
    private CLTextView tvCc;

    private ICommonDialogListener Listener;

    public CommonDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_common);

        getWindow().getAttributes().dimAmount = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The context must be an Activity, because it is cast here and finished later by
        // auto-finish; any other Context throws ClassCastException.
        acAct = (Activity)context;
        setCanceledOnTouchOutside(false);

        slInner = findViewById(R.id.LayInner);
        slOk = findViewById(R.id.LayOk);
        slCc = findViewById(R.id.LayCc);

        tvMsg = findViewById(R.id.TxtMsg);
        tvOk = findViewById(R.id.TxtOk);
        tvCc = findViewById(R.id.TxtCc);

        bAutoFinish = false;
        bShowCancel = false;

        // Cancel starts hidden, so a plain dialog shows only OK until showCancel(true) is called.
        slCc.setVisibility(View.INVISIBLE);
        slOk.setOnClickListener(onClickOk);
        slCc.setOnClickListener(onClickCancel);
    }

    private OnSmartClickListener onClickOk = new OnSmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            dismiss();
            if (Listener != null) {
                Listener.onDialogResult(DlgNo, BTN_OK);
            }

            // Runs after the listener, so the listener still sees the activity before it finishes.
            if (bAutoFinish) {
                acAct.finish();
            }
        }
    };

    private OnSmartClickListener onClickCancel = new OnSmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            // Cancel never finishes the activity, even when auto-finish is on.
            dismiss();
            if (Listener != null) {
                Listener.onDialogResult(DlgNo, BTN_CANCEL);
            }
        }
    };

    /**
     * dlgNo comes back to the listener so one listener can tell several dialogs apart.
     */
    public void setListener(int dlgNo, ICommonDialogListener listener) {
        DlgNo = dlgNo;
        Listener = listener;
    }

    public void setMessage(String msg) {
        tvMsg.setText(msg);

        int orgW = 540;           // 다이얼로그 기준 너비.
        int ptW = (int)CLSmartLayout.getResize(getContext(), orgW);
        // Measures the text at the scaled width ptW, converts that height back to the 540 base by
        // multiplying by orgW / ptW in integer arithmetic, and adds 50 and 110. For example, with
        // ptW 1080 and a text height of 200, ptH is 200 * 540 / 1080 + 160 = 260.
        int ptH = tvMsg.getTextHeight(ptW) * orgW / ptW + 50 + 110;
        // Only the height is changed; the inner layout keeps its base width.
        slInner.setChildBase(slInner.BaseW, ptH);
    }

    public void setOkText(String ok) {
        tvOk.setText(ok);
    }

    public void setCancelText(String cc) {
        tvCc.setText(cc);
    }

    public void showCancel(boolean showCancel) {
        bShowCancel = showCancel;
        slCc.setVisibility(bShowCancel ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Applies only to OK; see onClickOk.
     */
    public void setAutoFinish(boolean bAuto) {
        bAutoFinish = bAuto;
    }
}
