/*
 * Tests the hot-patch path. When the init answer offers a newer patch, the bytes are saved to
 * SaveFileToDisk's patch file and the versions are stored in SharedPreUtil. An app_patch_odex
 * directory shows the patch was handed on. A restart through app().onCreate injects a cached patch
 * of the same SDK version again and deletes one of another version. resetServer stops offering a
 * patch after each test, so later tests in the same JVM get none.
 */
package com.CytaVio.module.init;

import com.CytaVio.SdkTestBase;
import com.CytaVio.utils.SaveFileToDisk;
import com.CytaVio.utils.SharedPreUtil;
import com.example.game.GameActivity;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4 hot patch: a newer patch in the init answer is downloaded and handed to HotPatch; at start the cached one is checked. */
public class PatchLogicTest extends SdkTestBase {

    @After
    public void resetServer() {
        server.backend.setPatch(0, null);
    }

    @Test
    public void aNewerPatchIsDownloadedInjectedAndCheckedAgainAtStart() throws Exception {
        // The content need not be a valid dex; the test only checks the saved bytes, the stored
        // versions and the created directory.
        server.backend.setPatch(2, "not a dex".getBytes("UTF-8"));
        GameActivity game = startGame();
        File patch = SaveFileToDisk.getPatchDexFile(app());
        // HotPatch.inject 建的 odex 目录说明补丁交给了它
        File odex = new File(app().getApplicationInfo().dataDir, "app_patch_odex");
        waitFor(() -> odex.exists() && game.events.contains("init success"));
        assertEquals("not a dex".length(), patch.length());
        // The defaults 1 and "0" differ from the expected values, so a missing entry fails the
        // assert.
        assertEquals(2, SharedPreUtil.getInt(app(), SaveFileToDisk.PATCH_DEX_VERSION, 1));
        assertEquals("5.4", SharedPreUtil.getString(app(), SaveFileToDisk.PATCH_SDK_VERSION, "0"));

        // 下次启动：LApplication 检查本地补丁，同一 SDK 版本的补丁再次注入；初始化请求带上补丁版本
        assertTrue(odex.delete());
        app().onCreate();
        assertTrue(odex.exists());
        server.backend.setPatch(0, null);
        GameActivity next = startGame();
        waitFor(() -> next.events.contains("init success"));
        List<Map<String, String>> inits = server.backend.requests(1);
        // The last init request's patch parameter must report the cached version 2, even though
        // the server no longer offers a patch.
        assertEquals("2", inits.get(inits.size() - 1).get("patch"));
    }

    @Test
    public void aCachedPatchOfAnotherSdkVersionIsDeletedAtStart() throws Exception {
        File patch = SaveFileToDisk.getPatchDexFile(app());
        FileOutputStream out = new FileOutputStream(patch);
        out.write(1);
        out.close();
        // Version 3 is stored under SDK "5.3", while the other test shows the current SDK as
        // "5.4", so onCreate must discard this patch.
        SharedPreUtil.saveInt(app(), SaveFileToDisk.PATCH_DEX_VERSION, 3);
        SharedPreUtil.saveString(app(), SaveFileToDisk.PATCH_SDK_VERSION, "5.3");
        app().onCreate();
        assertFalse(patch.exists());
        assertFalse(new File(app().getApplicationInfo().dataDir, "app_patch_odex").exists());
    }
}
