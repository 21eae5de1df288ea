/*
 * Saves a small bitmap through SaveFileToDisk into the folder named by SharedPreUtil.path. A save
 * into a folder that does not yet exist must create it, write one file and show the given toast.
 * When the folder cannot be created, neither overload shows a toast and nothing is thrown.
 */
package com.CytaVio.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.CytaVio.SdkTestBase;
import com.example.game.GameActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Pictures saved to the album folder (the register page's screenshot, a saved image with its own toast). */
public class SaveFileToDiskTest extends SdkTestBase {

    @Test
    public void theFirstSaveMakesTheFolderAndAFolderThatCantBeMadeFailsQuietly() throws Exception {
        GameActivity game = startGame();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // unique() gives a folder name that does not exist yet, so the save itself has to create
        // it.
        File album = new File(Environment.getExternalStorageDirectory(), "album" + unique());
        SharedPreUtil.path = album + "/";
        SaveFileToDisk.saveBitmapForSdCard(game, bitmap, "图片已保存");
        assertEquals("图片已保存", toast());
        assertEquals(1, album.list().length);

        // 存不下（文件夹建不起来）：不保存也不提示，游戏照常
        File blocked = new File(game.getFilesDir(), "blocked");
        // "blocked" is made a plain file, so no folder can be created beneath it.
        blocked.createNewFile();
        SharedPreUtil.path = blocked + "/album/";
        SaveFileToDisk.saveBitmapForSdCard(game, bitmap);
        SaveFileToDisk.saveBitmapForSdCard(game, bitmap, "图片已保存到相册");
        // The latest toast is still the one from the first save, which shows that the failed saves
        // showed none.
        assertEquals("图片已保存", toast());
    }
}
