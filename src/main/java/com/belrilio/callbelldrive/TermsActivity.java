/*
 * Shows the terms-consent screen, where three separate consent boxes and one "agree to all" box
 * are kept in sync, and the OK button stays enabled only while all three are checked. Every tap on
 * a box changes the four flags, then changeCheckImages redraws the check images and calls
 * changeOkButton. The read rows open TermsReadActivity with a document index. OK moves on to
 * PhoneInputActivity and closes this screen.
 */
package com.belrilio.callbelldrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import net.elleria.camilibrary.CLButton;
import net.elleria.camilibrary.CLSmartLayout;

/**
 * Each consent row is a clickable CLSmartLayout paired with an ImageView that shows its check
 * state.
 */
public class TermsActivity extends AppCompatActivity {

    //region 객체정의

    public static final int REQ_PHONE = 11;

    private TitleBarView tbTitle;
    // View
    private CLSmartLayout slAgreeA, slAgree1, slAgree2, slAgree3;
    private ImageView ivAgreeA, ivAgree1, ivAgree2, ivAgree3;
    private CLSmartLayout slRead1, slRead2, slRead3;
    private CLButton btOk;

    //endregion


    //region 변수정의

    private boolean bAgree1, bAgree2, bAgree3, bAgreeA;

    //endregion


    //region 기본함수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        tbTitle = (TitleBarView) findViewById(R.id.TitleBar);
        tbTitle.setTitle("약관동의");

        slAgree1 = (CLSmartLayout) findViewById(R.id.LayAgree1);
        slAgree2 = (CLSmartLayout) findViewById(R.id.LayAgree2);
        slAgree3 = (CLSmartLayout) findViewById(R.id.LayAgree3);
        slAgreeA = (CLSmartLayout) findViewById(R.id.LayAgreeA);
        ivAgree1 = (ImageView) findViewById(R.id.ImgAgree1);
        ivAgree2 = (ImageView) findViewById(R.id.ImgAgree2);
        ivAgree3 = (ImageView) findViewById(R.id.ImgAgree3);
        ivAgreeA = (ImageView) findViewById(R.id.ImgAgreeA);

        slRead1 = (CLSmartLayout) findViewById(R.id.LayRead1);
        slRead2 = (CLSmartLayout) findViewById(R.id.LayRead2);
        slRead3 = (CLSmartLayout) findViewById(R.id.LayRead3);

        btOk = (CLButton) findViewById(R.id.BtnOk);

        slAgree1.setOnClickListener(onClickAgree);
        slAgree2.setOnClickListener(onClickAgree);
        slAgree3.setOnClickListener(onClickAgree);
        slAgreeA.setOnClickListener(onClickAgree);

        slRead1.setOnClickListener(onClickRead);
        slRead2.setOnClickListener(onClickRead);
        slRead3.setOnClickListener(onClickRead);

        btOk.setOnClickListener(onClickOk);

        // All boxes start unchecked, and the redraw that follows leaves the OK button disabled
        // until the user agrees.
        bAgree1 = bAgree2 = bAgree3 = bAgreeA = false;
        changeCheckImages();
    }

    //endregion


    //region Object 처리

    private View.OnClickListener onClickAgree = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A row toggles only its own flag, so tapping it twice returns it to its earlier
            // state.
            if(view == slAgree1) bAgree1 = !bAgree1;
            if(view == slAgree2) bAgree2 = !bAgree2;
            if(view == slAgree3) bAgree3 = !bAgree3;
            // "Agree to all" sets all four flags to the opposite of bAgreeA, which checks or
            // clears every box in one tap.
            if(view == slAgreeA) {
                if(bAgreeA) bAgree1 = bAgree2 = bAgree3 = bAgreeA = false;
                else bAgree1 = bAgree2 = bAgree3 = bAgreeA = true;
            }
            // bAgreeA is always recomputed from the three single flags. For example, clearing box
            // 2 while all are checked turns bAgreeA false, and checking the last open box turns it
            // true.
            if(bAgree1 && bAgree2 && bAgree3) bAgreeA = true;
            else bAgreeA = false;

            changeCheckImages();
        }
    };

    private View.OnClickListener onClickRead = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TermsActivity.this, TermsReadActivity.class);

            // Row 1 maps to document 0, row 2 to 1 and row 3 to 2, matching the index
            // TermsReadActivity switches on.
            if(view == slRead1) intent.putExtra(TermsReadActivity.TERM_TYPE, 0);
            if(view == slRead2) intent.putExtra(TermsReadActivity.TERM_TYPE, 1);
            if(view == slRead3) intent.putExtra(TermsReadActivity.TERM_TYPE, 2);
            // This screen is not finished, so the consent state is still there when the reader is
            // closed.
            startActivity(intent);
        }
    };

    private View.OnClickListener onClickOk = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TermsActivity.this, PhoneInputActivity.class);
            startActivity(intent);
            // Finishing removes the terms screen from the back stack, so Back from the phone input
            // does not return here.
            finish();
        }
    };

    //endregion


    //region 사용자정의

    private void changeCheckImages() {
        ivAgree1.setImageResource(bAgree1 ? R.mipmap.box_check : R.mipmap.box_uncheck);
        ivAgree2.setImageResource(bAgree2 ? R.mipmap.box_check : R.mipmap.box_uncheck);
        ivAgree3.setImageResource(bAgree3 ? R.mipmap.box_check : R.mipmap.box_uncheck);
        ivAgreeA.setImageResource(bAgreeA ? R.mipmap.box_check : R.mipmap.box_uncheck);

        // The button state is refreshed after every image redraw, so the two cannot drift apart.
        changeOkButton();
    }

    private void changeOkButton() {
        // Enabled exactly when all three consents are given, since bAgreeA mirrors their
        // conjunction.
        btOk.setEnabled(bAgreeA);
    }

    //endregion

}
