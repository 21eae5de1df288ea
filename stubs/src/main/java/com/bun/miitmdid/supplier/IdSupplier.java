/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): only the members this SDK calls. It does no
 * network and reads no device identifier service: the ids it answers are generated from the
 * ANDROID_ID and the package name.
 */
package com.bun.miitmdid.supplier;

/**
 * 设备标识的提供者, 在 IIdentifierListener.OnSupport 中交给调用方。
 */
public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
