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

/**
 * Update prompt whose content is either a URL or raw HTML. Both buttons forward their clicks to
 * one listener.
 */
public class UpdataDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private Button button;
    private Button button_e;
    private WebView webview;
    private String mText;
    private UpdataListener mListener;
    private boolean flag;

    public UpdataDialog(Context context, int theme, String text, boolean flag, UpdataListener listener) {
        super(context, theme);
        mContext = context;
        mText = text;
        mListener=listener;
        this.flag = flag;
        // The view is inflated in the constructor, so it exists before onCreate attaches it.
        mView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_dialog_update", "layout"), null);
    }

    @Override
    public void onClick(View view) {
            // Every click is forwarded without a null check, so a listener must be supplied.
            mListener.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        button = (Button) findViewById(MResources.resourceId(mContext, "next_button_updata", "id"));
        button_e = (Button) findViewById(MResources.resourceId(mContext, "button_updata", "id"));
        // The cast requires button_e to sit inside a LinearLayout. The params are changed below
        // only when flag is set.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) button_e.getLayoutParams();
        webview = (WebView) findViewById(MResources.resourceId(mContext, "result_updata", "id"));

        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setUseWideViewPort(true);

        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Text that passes checkURL is loaded as a page. Anything else is rendered as UTF-8 HTML
        // with no base URL.
        if (LUtils.checkURL(mText)) {
            webview.loadUrl(mText);
        } else {
            webview.loadDataWithBaseURL(null, mText, "text/html", "UTF-8", null);
        }


        button.setOnClickListener(this);
        button_e.setOnClickListener(this);
        // When flag is set, the first button is hidden and button_e takes the row: width -1 is
        // MATCH_PARENT, height -2 is WRAP_CONTENT, with 50 dp side margins.
        if (flag) {
            layoutParams1.width = -1;
            layoutParams1.height = -2;
            layoutParams1.setMargins(dp2px(mContext,50),0,dp2px(mContext,50),0);
            button_e.setLayoutParams(layoutParams1);
            button.setVisibility(View.GONE);
        }


    }

    public interface UpdataListener {
        void onClick(View view);
    }


    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 50 dp at density 2.0 gives 100.5,
        // which becomes 100.
        return (int) (dpValue * scale + 0.5f);
    }
}
