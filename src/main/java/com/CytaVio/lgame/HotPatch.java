/*
 * Loads a patch dex and places its elements ahead of the app loader's own elements by reflection,
 * so later class lookups search the patch first. inject needs LApplication's context, so it does
 * nothing before attachBaseContext has run.
 */
package com.CytaVio.lgame;

import android.content.Context;

import com.CytaVio.common.LApplication;
import com.CytaVio.utils.LLog;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * 补丁加载：用 DexClassLoader 加载补丁包，把它的 dexElements 插到应用 ClassLoader 的
 * pathList.dexElements 最前面，之后首次加载的同名类以补丁为准。
 * 任何失败（文件不存在、反射失败）都只记录日志，不抛出异常。
 */
public class HotPatch {

    public static void inject(String dexPath) {
        try {
            File dexFile = new File(dexPath);
            Context context = LApplication.getAppContext();
            // A missing file or a null context returns early after one log line.
            if (!dexFile.exists() || context == null) {
                LLog.e("HotPatch -> 补丁文件不存在: " + dexPath);
                return;
            }
            ClassLoader appClassLoader = context.getClassLoader();
            // A private directory that DexClassLoader uses for its optimized output.
            File optimizedDir = context.getDir("patch_odex", Context.MODE_PRIVATE);
            DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(),
                    optimizedDir.getAbsolutePath(), null, appClassLoader);

            // Both loaders keep their element arrays in pathList.dexElements, which are read
            // through findField so that fields declared on a superclass are found too.
            Object appPathList = getField(appClassLoader, "pathList");
            Object patchPathList = getField(dexClassLoader, "pathList");
            Object appElements = getField(appPathList, "dexElements");
            Object patchElements = getField(patchPathList, "dexElements");

            int patchLength = Array.getLength(patchElements);
            int appLength = Array.getLength(appElements);
            // The new array takes the app array's component type so it can be written back into
            // the field; for example, 1 patch element and 2 app elements give [patch0, app0,
            // app1].
            Object newElements = Array.newInstance(appElements.getClass().getComponentType(), patchLength + appLength);
            for (int i = 0; i < patchLength; i++) {
                Array.set(newElements, i, Array.get(patchElements, i));
            }
            for (int i = 0; i < appLength; i++) {
                Array.set(newElements, patchLength + i, Array.get(appElements, i));
            }
            // Writing the merged array into the app loader's pathList is what makes the patch
            // visible to that loader.
            setField(appPathList, "dexElements", newElements);
            LLog.i("HotPatch -> 补丁加载成功: " + dexPath);
        } catch (Throwable e) {
            LLog.e("HotPatch -> 补丁加载失败: " + e);
        }
    }

    private static Object getField(Object obj, String name) throws Exception {
        return findField(obj.getClass(), name).get(obj);
    }

    private static void setField(Object obj, String name, Object value) throws Exception {
        findField(obj.getClass(), name).set(obj, value);
    }

    /**
     * Walks from the class up through its superclasses and returns the first match, made
     * accessible. If none declares the field it throws NoSuchFieldException with the name, which
     * inject's catch turns into a log line.
     */
    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
