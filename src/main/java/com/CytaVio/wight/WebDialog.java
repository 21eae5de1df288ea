/*
 * Shows a titled WebView dialog that loads mUrl as a page when LUtils.checkURL accepts it, and
 * otherwise renders the string as HTML. The close frame forwards its click, together with the
 * dialog itself, to WebDialogListener, which does any dismissing. Only http and https links
 * navigate inside the view.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;

public class WebDialog extends Dialog implements View.OnClickListener {

    public Context mContext;
    public View mView;
    public WebView mWebView;
    private String title;
    public String mUrl;
    public WebDialogListener mWebDialogListener;
    private TextView mTvTitle;
    private FrameLayout mFlClose;

    public WebDialog(Context context, String title, String url, WebDialogListener listener) {
        // Uses the OkGame_Dialog_theme style from MResources as the default theme.
        this(context, MResources.resourceId(context, "OkGame_Dialog_theme", "style"), title, url, listener);
    }

    public WebDialog(Context context, int theme, String title, String url, WebDialogListener listener) {
        super(context, theme);
        mContext = context;
        mUrl = url;
        this.title = title;
        mWebDialogListener = listener;
        mView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_dialog_web", "layout"), null);
    }

    @Override
    public void onClick(View view) {
        // With no listener the close tap does nothing, since the dialog never dismisses itself
        // here.
        if (mWebDialogListener != null) {
            mWebDialogListener.onClick(this, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        mWebView = (WebView) findViewById(MResources.resourceId(mContext, "webview", "id"));
        mFlClose = (FrameLayout) findViewById(MResources.resourceId(mContext, "l_dialog_web_close", "id"));
        mTvTitle = (TextView) findViewById(MResources.resourceId(mContext, "l_dialog_web_title", "id"));
        mFlClose.setOnClickListener(this);

        mTvTitle.setText(title);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A transparent page background lets the dialog background show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other scheme, such as tel:, returns true, which marks the load as handled.
                // The WebView then neither opens it nor passes it on.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    return true;
                }
                return false;
            }
        });
        if (LUtils.checkURL(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            // A string that is not a URL is shown as UTF-8 HTML with no base URL.
            mWebView.loadDataWithBaseURL(null, mUrl, "text/html", "UTF-8", null);
        }
    }

    /**
     * The dialog is passed along so the listener can dismiss it.
     */
    public interface WebDialogListener {
        void onClick(WebDialog webDialog, View view);
    }

}
