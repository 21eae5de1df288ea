/*
 * Shows one of two agreement pages in a WebView. It reads protocol_Type from the arguments, picks
 * a title and the matching AppConfig URL, sets up the host activity's top bar, then loads the page
 * or shows a toast when no URL is known.
 */
package com.CytaVio.module.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.ToastUtil;

/**
 * 服务协议 / 隐私声明页面（showingType 6 的首页）。
 * protocol_Type 为 1 时显示隐私声明，其余（2 或未传）显示服务协议；地址来自初始化接口缓存在
 * AppConfig 里的 Agreement / Privacy。返回键由 BaseAccountActivity 直接关闭页面。
 */
public class KProtocolFragment extends BackBaseFragment {

    /**
     * 隐私声明
     */
    private static final int TYPE_PRIVACY = 1;
    /**
     * 服务协议
     */
    private static final int TYPE_AGREEMENT = 2;

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResources.getLayoutId(getActivity(), "l_activity_web"), container, false);
        mWebView = (WebView) view.findViewById(MResources.getId(getActivity(), "webview"));

        // With no arguments, no such key, or any value other than 1 (for example 5), the agreement
        // page is shown.
        int protocolType = TYPE_AGREEMENT;
        if (getArguments() != null) {
            protocolType = getArguments().getInt("protocol_Type", TYPE_AGREEMENT);
        }
        String title;
        String url;
        if (protocolType == TYPE_PRIVACY) {
            title = "隐私声明";
            url = AppConfig.privacy;
        } else {
            title = "服务协议";
            url = AppConfig.agreement;
        }

        // The host must be a BaseAccountActivity; any other activity makes this cast throw.
        BaseAccountActivity activity = (BaseAccountActivity) getActivity();
        activity.setTopTitle(title);
        // 作为首页打开，没有可以返回的页面
        activity.setBackImageVisibility(false);
        // 登录前打开，不显示当前账号一栏
        activity.hideAccountNameLayout(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode let the page lay out at its own width and then zoom out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 协议页里的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        // An empty or null URL leaves the WebView blank and only shows a toast such as 暂无服务协议.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            ToastUtil.toastMsg(getActivity(), "暂无" + title);
        }
        return view;
    }
}
