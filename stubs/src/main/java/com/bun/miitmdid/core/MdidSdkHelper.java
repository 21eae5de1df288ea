/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): only the members this SDK calls. It does no
 * network and reads no device identifier service: the ids it answers are generated from the
 * ANDROID_ID and the package name.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 同步回调 listener 并返回 INIT_INFO_RESULT_OK。
 */
public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper(stub)";

    /** 已同步回调结果 */
    private static final int INIT_INFO_RESULT_OK = 0;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = context.getPackageName();
        // OAID 按设备, VAID 按开发者(这里用包名代替), AAID 按应用
        String oaid = uuid("oaid|" + androidId);
        String vaid = uuid("vaid|" + androidId + "|" + packageName);
        String aaid = uuid("aaid|" + androidId + "|" + packageName + "|" + context.getApplicationInfo().uid);
        if (isLogOn) {
            Log.i(TAG, "InitSdk oaid=" + oaid + " vaid=" + vaid + " aaid=" + aaid);
        }
        // Always reports support and calls the listener before InitSdk returns, so a caller's
        // unsupported path is never taken here; the real SDK reports no support on devices that
        // lack an identifier service.
        listener.OnSupport(true, new StubIdSupplier(oaid, vaid, aaid));
        return INIT_INFO_RESULT_OK;
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }

    private static class StubIdSupplier implements IdSupplier {

        private String oaid;
        private String vaid;
        private String aaid;

        StubIdSupplier(String oaid, String vaid, String aaid) {
            this.oaid = oaid;
            this.vaid = vaid;
            this.aaid = aaid;
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return vaid;
        }

        @Override
        public String getAAID() {
            return aaid;
        }

        /** 释放后不再给出标识。 */
        @Override
        public void shutDown() {
            oaid = null;
            vaid = null;
            aaid = null;
        }
    }
}
