/*
 * Starts the MdidSdk device-identifier lookup and passes its results to the AppIdsUpdater given to
 * the constructor. getDeviceIds initialises the SDK with this object as its listener and stores
 * the init return code as text in AppConfig.OAID_SDK_INIT_CODE. The SDK then calls OnSupport,
 * which reads the OAID, VAID and AAID from the supplier and forwards them to the callback.
 */
package com.CytaVio.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.CytaVio.config.AppConfig;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    public static final String TAG = "MiitHelper";

    private String oaid_init_code;

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        try {
            long timeb = System.currentTimeMillis();

            int nres;
            // From API 28 (Build.VERSION_CODES.P) on, init goes through MdidSdkHelper; older
            // releases construct MdidSdk directly. Both paths return the code stored below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                nres = CallFromReflect(cxt);
            } else {
                nres = DirectCall(cxt);
            }

            long timee = System.currentTimeMillis();
            long offset = timee - timeb;

            oaid_init_code = nres+"";

            Log.i(TAG, "Init return code [ " + nres + " ]");
            AppConfig.OAID_SDK_INIT_CODE = oaid_init_code;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过反射去调用
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    //直接调用
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    //回调函数
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Without a supplier, the listener is never called.
        if (_supplier == null) {
            return;
        }

        try {
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();

            // The IDs are read before shutDown. The listener then gets the support flag first and
            // the three IDs after it, with any null or empty ID passed as "" to keep the @NonNull
            // contract.
            _supplier.shutDown();
            if (_listener != null) {
                _listener.OnOAIDIsSupport(isSupport ? "true" : "false");
                _listener.OnOAIDValid(TextUtils.isEmpty(oaid) ? "" : oaid);
                _listener.OnVAIDValid(TextUtils.isEmpty(vaid) ? "" : vaid);
                _listener.OnAAIDValid(TextUtils.isEmpty(aaid) ? "" : aaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AppIdsUpdater {
        void OnOAIDIsSupport(@NonNull String isSupport);
        void OnOAIDValid(@NonNull String oaid);
        void OnVAIDValid(@NonNull String vaid);
        void OnAAIDValid(@NonNull String aaid);
    }
}
