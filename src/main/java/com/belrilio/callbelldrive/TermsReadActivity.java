/*
 * Shows one terms document in a WebView, chosen by the integer TERM_TYPE extra. The extra sets
 * both the title text and the page address. The page is always loaded from the network with the
 * cache cleared. A progress bar is visible while a page loads and hidden when it finishes.
 */
package com.belrilio.callbelldrive;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class TermsReadActivity extends AppCompatActivity {

    //region 객체정의

    public static final String TERM_TYPE = "TermType";

    private TitleBarView tbTitle;
    // View
    private WebView wvTerm;
    private ProgressBar prProg;

    //endregion


    //region 변수정의
    private String Url;
    //endregion


    //region 기본함수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_read);

        tbTitle = (TitleBarView) findViewById(R.id.TitleBar);
        // Setting a listener also makes the title bar's back button visible.
        tbTitle.setListener(onTitle);
        wvTerm = (WebView) findViewById(R.id.WebView);
        prProg = (ProgressBar) findViewById(R.id.Progress);

        // A missing extra reads as 0. Any value other than 0 or 1 falls through to the third
        // document.
        int nType = getIntent().getIntExtra(TERM_TYPE, 0);
        if(nType == 0) {
            tbTitle.setTitle("서비스 이용약관");
            Url = "http://www.service.example/docs/termsOfService.html";
        } else if (nType == 1) {
            tbTitle.setTitle("개인정보 활용동의");
            Url = "http://www.service.example/docs/privacyAgreement.html";
        } else {
            tbTitle.setTitle("개인정보 취급방침");
            Url = "http://www.service.example/docs/PrivacyStatement.html";
        }

        // Clearing the history and cache, together with LOAD_NO_CACHE below, forces a fresh
        // download of the document on every visit.
        wvTerm.clearHistory();
        wvTerm.clearCache(true);
        wvTerm.getSettings().setJavaScriptEnabled(true);
        wvTerm.getSettings().setBuiltInZoomControls(false);
        wvTerm.getSettings().setSupportZoom(false);
        wvTerm.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvTerm.setBackgroundColor(Color.WHITE);
        wvTerm.setVerticalScrollBarEnabled(false);
        // The client keeps link navigation inside this WebView and drives the progress bar.
        wvTerm.setWebViewClient(onWebView);
        wvTerm.loadUrl(Url);
    }

    //endregion


    //region Object 처리

    private TitleBarView.ITitleBarViewListener onTitle = new TitleBarView.ITitleBarViewListener() {
        @Override
        public void onBack() {
            // TitleBarView also finishes the hosting Activity after calling onBack.
            finish();
        }
    };

    private WebViewClient onWebView = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("http://")) {
                wvTerm.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start, including links followed inside the document.
            prProg.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            prProg.setVisibility(View.INVISIBLE);
        }
    };

    //endregion

}
