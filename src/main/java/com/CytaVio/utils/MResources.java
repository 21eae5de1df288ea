/*
 * Resolves resource ids by name and type in the running app's package at runtime, so callers need
 * no compiled R class; the typed helpers just fix the type argument.
 */
package com.CytaVio.utils;

import android.content.Context;

/**
 * 按名称查找资源 id（资源随 SDK 合入游戏工程，不能直接引用 R）
 */
public class MResources {

    /**
     * @param name 资源名称
     * @param type 资源类型：id、layout、drawable、color、style、anim ...
     * @return 资源 id，找不到时返回 0
     */
    public static int resourceId(Context context, String name, String type) {
        // The lookup uses the context's own package, so SDK resources must be merged into the host
        // app under these exact names.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return resourceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return resourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return resourceId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return resourceId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return resourceId(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return resourceId(context, name, "anim");
    }
}
