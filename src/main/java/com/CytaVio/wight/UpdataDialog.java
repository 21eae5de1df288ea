/*
 * Shows update notes in a WebView with an update button and a next-time button. Both buttons
 * forward to UpdataListener, which tells them apart by the clicked view. The layout is inflated in
 * the constructor and wired in onCreate. mText loads as a page when LUtils.checkURL accepts it,
 * and otherwise renders as HTML.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;

public class UpdataDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private Button nextButton;
    private Button updateButton;
    private WebView webview;
    private String mText;
    private UpdataListener mListener;
    private boolean isForceUpdate;

    public UpdataDialog(Context context, int theme, String text, boolean isForceUpdate, UpdataListener listener) {
        super(context, theme);
        mContext = context;
        mText = text;
        mListener=listener;
        this.isForceUpdate = isForceUpdate;
        mView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_dialog_update", "layout"), null);
    }

    /**
     * The dialog does not close itself, so dismissal is up to the listener. The listener must be
     * non-null, since it is called without a check.
     */
    @Override
    public void onClick(View view) {
            mListener.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        nextButton = (Button) findViewById(MResources.resourceId(mContext, "next_button_updata", "id"));
        updateButton = (Button) findViewById(MResources.resourceId(mContext, "button_updata", "id"));
        // The cast requires updateButton to sit inside a LinearLayout. The params are changed below
        // only when isForceUpdate is set.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateButton.getLayoutParams();
        webview = (WebView) findViewById(MResources.resourceId(mContext, "result_updata", "id"));

        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setUseWideViewPort(true);

        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Returning the default result, false, keeps link navigation inside this WebView rather
        // than handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        if (LUtils.checkURL(mText)) {
            webview.loadUrl(mText);
        } else {
            // Text that is not a URL is shown as UTF-8 HTML with no base URL, so relative links
            // have nothing to resolve against.
            webview.loadDataWithBaseURL(null, mText, "text/html", "UTF-8", null);
        }


        nextButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        // When isForceUpdate is set, the next-time button is hidden and updateButton takes the
        // row, with 50 dp side margins.
        if (isForceUpdate) {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(dp2px(mContext,50),0,dp2px(mContext,50),0);
            updateButton.setLayoutParams(layoutParams);
            nextButton.setVisibility(View.GONE);
        }


    }

    public interface UpdataListener {
        void onClick(View view);
    }


    /**
     * Rounds dp to whole pixels by adding 0.5 before truncating. At density 3.0, 50 dp is 150.5,
     * then 150; at 1.5 it is 75.5, then 75.
     */
    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
