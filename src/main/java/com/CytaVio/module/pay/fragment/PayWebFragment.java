/*
 * Opens a payment page in a WebView and hands wallet links to external apps. setView loads the url
 * from the fragment arguments, and its WebViewClient shows a loading dialog while pages load. When
 * an app link launches, it stores an order record and sets AppConfig.isPayWebViewIsShowing two
 * seconds later. That shared flag ties onResume and onStop together: a resume with the flag set
 * finishes the host activity, and a stop with the flag set clears it and reports through LSDK
 * callbackPayResult. onDestroy drops the dialog and context, and the page callbacks check context
 * before touching the dialog.
 */
package com.CytaVio.module.pay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.user.UserManager;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;
import com.CytaVio.utils.database.DBManager;
import com.CytaVio.utils.database.OrderInfo;
import com.CytaVio.wight.Loading.ShapeLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayWebFragment extends BackBaseFragment {
    /**
     * Set in onCreateView and nulled in onDestroy; the WebView callbacks test it to skip dialog
     * work after destruction.
     */
    private Context context;
    private WebView mWebView;
    private ShapeLoadingDialog loadingDialog = null;
    private String mOrderId; //当前APP发起的某笔支付的订单号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.resourceId(getActivity(), "l_activity_web", "layout"), container, false);
        context = getActivity();
        mWebView = (WebView) view.findViewById(MResources.getId(getActivity(), "webview"));
        // showProgressDialog has no null check, so the dialog must exist before setView starts
        // loading; touching outside it does not cancel it.
        loadingDialog = new ShapeLoadingDialog.Builder(getActivity())
                .setTheme(MResources.resourceId(getActivity(), "OkGame_Dialog_theme", "style")).build();
        loadingDialog.setCanceledOnTouchOutside(false);
        ((BaseAccountActivity) getActivity()).hideAccountNameLayout(true);
        setView();
        return view;
    }

    public void setView() {
        // Reads the "url" and "orderId" keys set by PayViewFragment's success callbacks.
        Bundle bundle = getArguments();
        String mUrl = bundle.getString("url");
        mOrderId = bundle.getString("orderId");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条在WebView内侧显示
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true); // 支持放大缩小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setInitialScale(100); // 设置默认缩放的百分比
        mWebView.setBackgroundColor(Color.TRANSPARENT); // WebView背景颜色，透明。默认白色
        mWebView.setVerticalScrollbarOverlay(true);//让垂直滚动条覆盖于WebViewContent
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays false unless an app link launches, so the WebView itself handles every
                // other url.
                boolean result = false;

                try {
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        // Only these four schemes are sent out; any other non-http scheme returns
                        // false.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")
                                || url.startsWith("mailto://") || url.startsWith("tel://")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                // Runs on the main looper two seconds after launch. It records the
                                // order with the user uid, AppConfig.EncryptToken and today's date
                                // in yyyy-MM-dd form, then sets the flag and order id that onStop
                                // and onResume read.
                                new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        OrderInfo orderInfo = new OrderInfo();
                                        orderInfo.setUserCode(UserManager.getInstance().getUser().getUid());
                                        orderInfo.setOrderId(mOrderId);
                                        orderInfo.setEncryptToken(AppConfig.EncryptToken);
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        String dateStr = sdf.format(new Date());
                                        orderInfo.setDateStr(dateStr);
                                        DBManager.getInstance(getActivity()).insertOne(orderInfo);
                                        AppConfig.isPayWebViewIsShowing = true;
                                        AppConfig.payOrderId = mOrderId;
                                        dismissProgressDialog();
                                    }
                                }, 2000);
                                // Returning true keeps the WebView from trying to load the app
                                // link itself.
                                result = true;
                            } catch (Exception e) {
                                if (url.startsWith("weixin://")) {
                                    if (context != null)
                                        ToastUtil.toastMsg(getActivity(), "请下载微信");
                                } else if (url.startsWith("alipays://")) {
                                    if (context != null)
                                        ToastUtil.toastMsg(getActivity(), "请下载支付宝");
                                }
                            }
                        }
                    } else {
                        // An http or https url ending in .apk is also opened by an external
                        // viewer, but result stays false, so the WebView still receives it.
                        if (url.endsWith(".apk")) { // 下载包特殊处理
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any other exception is printed, and the result reached so far is returned.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Skipped once onDestroy has nulled context.
                if (context != null)
                    showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (context != null)
                    dismissProgressDialog();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    private void showProgressDialog() {
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check covers calls that arrive after onDestroy has dropped the dialog, such as
        // the delayed task.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Clearing the flag before the callback means each launch is reported only once.
        if (AppConfig.isPayWebViewIsShowing) {
            AppConfig.isPayWebViewIsShowing = false;
            LSDK.getInstance().callbackPayResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAccountActivity) getActivity()).setTopTitle("支付中心");
        ((BaseAccountActivity) getActivity()).setBackImageVisibility(false);
        // The flag is set only by the delayed task after an app link launched; finishing the
        // activity leads to onStop, which clears the flag and reports the result.
        if (AppConfig.isPayWebViewIsShowing) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        context = null;
    }
}
