/*
 * Customer-service screen shown inside a BaseAccountActivity, offering three contact rows: QQ
 * chat, QQ group and phone. onCreateView inflates the layout by resource name, makes this fragment
 * the click listener of each row, and sets the host's title and back button from the "canBack"
 * argument. onStart then shows each row only when its AppConfig value is non-empty, and re-checks
 * on every start. A click first shows a confirm dialog, and only on confirm opens a QQ URI or,
 * once CALL_PHONE is granted, places the call through callPhone.
 */
package com.CytaVio.module.user.fragment.customService;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.CytaVio.config.AppConfig;
import com.CytaVio.module.BackBaseFragment;
import com.CytaVio.module.user.fragment.account.BaseAccountActivity;
import com.CytaVio.utils.DialogUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.MResources;
import com.CytaVio.utils.PermissionsUtil;
import com.CytaVio.utils.ToastUtil;

/**
 * 客服
 */

public class CustomServiceFragment extends BackBaseFragment implements View.OnClickListener {
    private FrameLayout mPhoneLayout, mQQLayout, mQQGroupLayout;
    /**
     * Stays false when there are no arguments or no "canBack" key, because getBoolean returns
     * false for a missing key, so the back image is then hidden.
     */
    private boolean mCanBack = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(MResources.getLayoutId(getActivity(), "l_frg_custom_service"), container, false);
        mQQLayout = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "l_frg_custom_service_qq_layout"));
        mQQLayout.setOnClickListener(this);

        mQQGroupLayout = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "l_frg_custom_service_qqGroup_layout"));
        mQQGroupLayout.setOnClickListener(this);

        mPhoneLayout = (FrameLayout) view.findViewById(MResources.getId(getActivity(), "l_frg_custom_service_phone_layout"));
        mPhoneLayout.setOnClickListener(this);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mCanBack = bundle.getBoolean("canBack");
        }
        ((BaseAccountActivity) getActivity()).setTopTitle("客服");
        if(mCanBack) {
            ((BaseAccountActivity) getActivity()).setBackImageVisibility(true);
        }else{
            ((BaseAccountActivity) getActivity()).setBackImageVisibility(false);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // INVISIBLE rather than GONE keeps the hidden row's space in the layout, so the other rows
        // do not shift position.
        if(TextUtils.isEmpty(AppConfig.phone)) {
            mPhoneLayout.setVisibility(View.INVISIBLE);
        }else{
            mPhoneLayout.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(AppConfig.qq)) {
            mQQLayout.setVisibility(View.INVISIBLE);
        }else{
            mQQLayout.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(AppConfig.qq_group)) {
            mQQGroupLayout.setVisibility(View.INVISIBLE);
        }else{
            mQQGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by resource name on each click rather than through R constants; a view
        // whose id matches none of the three names is ignored.
        if(id == MResources.resourceId(getActivity(), "l_frg_custom_service_qq_layout", "id")) {
            DialogUtil.showTipDialog(getActivity(), "联系QQ客服", new DialogUtil.OnTipEnsureListener() {
                @Override
                public void ensure() {
                    try {
                        // The row's visibility depends on AppConfig.qq, but the URI opened here is
                        // AppConfig.newQQ. When no app handles the URI, startActivity throws, and
                        // the catch reports that QQ is missing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.newQQ)));
                    }catch (Exception e) {
                        ToastUtil.toastMsg(getActivity(), "请安装手机QQ");
                        LLog.e("手机没有安装QQ");
                    }

                }
            });

        }else if(id == MResources.resourceId(getActivity(), "l_frg_custom_service_phone_layout", "id")) {
            DialogUtil.showTipDialog(getActivity(), "拨打客服电话", new DialogUtil.OnTipEnsureListener() {
                @Override
                public void ensure() {
                    // The reminder text is passed for the rejection case; callPhone runs only from
                    // the granted callback.
                    PermissionsUtil.requestPermissionAndRejectRemind(getActivity(), Manifest.permission.CALL_PHONE, "拒绝该权限后，将无法使用打电话功能", new PermissionsUtil.IOnPermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            callPhone();
                        }
                        @Override
                        public void onPermissionDenied() {
                            ToastUtil.toastMsg(getActivity(), "您已拒绝使用打电话功能");
                        }
                    });
                }
            });

        } else if(id == MResources.resourceId(getActivity(), "l_frg_custom_service_qqGroup_layout", "id")) {
            DialogUtil.showTipDialog(getActivity(), "加入QQ群", new DialogUtil.OnTipEnsureListener() {
                @Override
                public void ensure() {
                    try {
                        // The group number is inserted into the mqqapi URI as-is, without
                        // encoding.
                        String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + AppConfig.qq_group + "&card_type=group&source=qrcode";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e) {
                        ToastUtil.toastMsg(getActivity(), "请安装手机QQ");
                        LLog.e("手机没有安装QQ");
                    }
                }
            });
        }
    }

    /**
     * 拨打客服电话
     */
    private void callPhone() {
        try {
            // ACTION_CALL dials directly and needs CALL_PHONE. A failure here is only logged, with
            // no toast, unlike the QQ branches.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AppConfig.phone));
            startActivity(intent);
        }catch (Exception e) {
            LLog.e("拨打客服电话失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
