/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): only the members this SDK calls. It does no
 * network and reads no device identifier service: the ids it answers are generated from the
 * ANDROID_ID and the package name.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 设备标识结果回调。
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
