/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): only the members this SDK calls. It does no
 * network and reads no device identifier service: the ids it answers are generated from the
 * ANDROID_ID and the package name.
 */
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * 直接调用方式的入口, 与 MdidSdkHelper.InitSdk 相同。
 */
public class MdidSdk {

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.InitSdk(context, false, listener);
    }
}
