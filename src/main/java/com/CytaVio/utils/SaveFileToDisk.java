/*
 * Saves bitmaps, either a capture of the current window or a bitmap the caller supplies, as PNG
 * files in the SharedPreUtil.path directory. It first asks for storage permission through
 * PermissionsUtil, then broadcasts a media scan and shows a toast. It also manages a single
 * downloaded patch file, patch_dex.jar. That file's location comes from one flag, an old copy is
 * deleted before a new download is written, and the patch and SDK versions are recorded in
 * SharedPreferences only after a full copy.
 */
package com.CytaVio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.CytaVio.common.LApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class SaveFileToDisk {

    /**
     * This is private and false with no setter here, so patch paths resolve under the app cache
     * directory.
     */
    private static boolean isTestPatchDexLoad = false;

    /** SharedPreferences 中保存补丁版本信息的 key */
    public static final String PATCH_DEX_VERSION        = "PATCH_DEX_VERSION";
    /**
     * Stores the okSdkVersion metadata value, or a fallback, that was current when the patch was
     * saved.
     */
    public static final String PATCH_SDK_VERSION        = "PATCH_SDK_VERSION";


    /**
     using 保存当前截屏图片
     @param activity.
     @return None.
     */
    public static void saveCurrentImage(final Activity activity) {

        if (activity == null) {

            return;
        }

        // On a denial the user sees only the fixed reject toast, because the denial handler is
        // empty.
        PermissionsUtil.requestPermissionAndRejectRemind(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "拒绝权限，您将不能保存注册截图，无法看到注册的账号密码",
                new PermissionsUtil.IOnPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {

                        // Enabling the drawing cache makes getDrawingCache return a bitmap of the
                        // whole decor view, which means everything on screen; it is left enabled
                        // afterwards.
                        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
                        Bitmap bmp = activity.getWindow().getDecorView().getDrawingCache();

                        // This calls the two-argument overload, which does not check permission
                        // again.
                        SaveFileToDisk.saveBitmapForSdCard(activity, bmp);
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
    }

    /**
     using 保存BitMap至本地SD卡
     @param activity. bitmap.
     @return None.
     */
    public static void saveBitmapForSdCard(final Activity activity, final Bitmap mBitmap) {

        if (activity == null || mBitmap == null)
            return;

        // SharedPreUtil.path is used both as a directory and as a file prefix, so it must end with
        // a separator; for example, "/x/shots/" gives "/x/shots/1234567890123.png".
        File dir = new File(SharedPreUtil.path);
        if (!dir.exists()) {

            dir.mkdirs();
        }

        // Naming by milliseconds means two saves in the same millisecond write to the same file.
        String fileName = SharedPreUtil.path + System.currentTimeMillis() + ".png";
        File f = new File(fileName);
        try {

            // A failure here is ignored; the FileOutputStream below creates the file anyway, or it
            // fails and returns.
            f.createNewFile();
        } catch (IOException e) {

        }

        FileOutputStream fOut = null;
        try {

            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        // If the file cannot be opened, the method returns without a toast or a scan.
        if (fOut == null) {
            return;
        }

        // PNG is lossless, so the quality value of 100 has no effect.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {

            if (fOut != null) {

                fOut.flush();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }

        try {

            // The scan broadcast and toast run only if close succeeds, because an IOException
            // skips them.
            if (fOut != null) {

                fOut.close();
            }

            // The media scanner broadcast makes the new file appear in the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(f);
            intent.setData(uri);
            activity.sendBroadcast(intent);

            Toast.makeText(activity, "注册界面已截屏，图片保存到手机相册里", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     using 保存BitMap至本地SD卡
     @param activity. bitmap.
     @return None.
     */
    public static void saveBitmapForSdCard(final Activity activity, final Bitmap mBitmap, final String toastMsg) {

        if (activity == null || mBitmap == null)
            return;


        // This uses the same permission and reject text as the screenshot path, even for arbitrary
        // bitmaps.
        PermissionsUtil.requestPermissionAndRejectRemind(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "拒绝权限，您将不能保存注册截图，无法看到注册的账号密码",
                new PermissionsUtil.IOnPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {

                        startSaveBitmap(activity, mBitmap, toastMsg);
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });

    }

    /**
     * Unlike the two-argument overload, this closes the stream in a finally block. It also
     * broadcasts and toasts even after flush or close fails, and falls back to a default toast
     * when toastMsg is empty.
     */
    private static void startSaveBitmap(final Activity activity, final Bitmap mBitmap, final String toastMsg){

        // The result of mkdirs is not checked; an unusable directory shows up as a failed
        // FileOutputStream.
        new File(SharedPreUtil.path).mkdirs();
        String fileName = SharedPreUtil.path + System.currentTimeMillis() + ".png";
        File f = new File(fileName);
        try {

            f.createNewFile();
        } catch (IOException e) {

        }

        FileOutputStream fOut = null;
        try {

            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }

        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {

            if (fOut != null) {

                fOut.flush();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }finally{

            if(fOut != null){

                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        activity.sendBroadcast(intent);

        if(!TextUtils.isEmpty(toastMsg))
            Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "图片已保存到相册中", Toast.LENGTH_SHORT).show();
    }

    /**
     * 补丁文件 patch_dex.jar 的路径。
     *
     * @param context 上下文
     * @return 文件路径
     */
    public static String getPatchDexFilePath(Context context) {

        // This builds the same path as getPatchDexFile, so the two must be changed together.
        StringBuilder pathBuilder = new StringBuilder();

        if (isTestPatchDexLoad) {

            pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "patch_dex.jar");
        } else {

            pathBuilder.append(context.getCacheDir().getAbsolutePath()
                    + File.separator + "patch_dex.jar");
        }

        return pathBuilder.toString();
    }


    /**
     * 补丁文件 patch_dex.jar。
     *
     * @param context 上下文
     * @return 补丁文件
     */
    public static File getPatchDexFile(Context context) {

        File file = null;

        if (isTestPatchDexLoad) {

            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "patch_dex.jar");

        } else {

            file = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + "patch_dex.jar");
        }

        return file;
    }

    /**
     *
     * @description 保存从服务器接口到的patchDex部分。
     * @param context 上下文
     * @param body
     * @return boolean 保存是否成功
     */
    public static boolean writeResponseBodyToDisk(Context context, ResponseBody body, int patchDexFileVersion) {

        // This stays false unless the copy, the preference writes and both closes all finish.
        boolean isSaveSuccess = false;

        try {

            //如果还存在，则先删除
            if(isPatchDexFileHadExists(context) == true){

                // The old patch is removed before the new one is written, so a failed write leaves
                // no patch file behind.
                deletePatchDexFromDisk(context);
            }

            File file = getPatchDexFile(context);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The body is copied in 4096-byte chunks until read returns -1 at end of stream.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {

                    int read = inputStream.read(fileReader);

                    if (read == -1) {

                        break;
                    }

                    // Only the bytes actually read are written, so a final short chunk of 100
                    // bytes writes 100, not 4096.
                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                //记录最新patch的版本号
                SharedPreUtil.saveInt(context, PATCH_DEX_VERSION, patchDexFileVersion);

                //记录最新patch对应的SDK版本号
                String okSdkVersion = LUtils.getMeteData(LApplication.getAppContext(), "okSdkVersion");
                // If the manifest metadata is missing or empty, "5.4" is stored instead.
                if(TextUtils.isEmpty(okSdkVersion) == false)
                    SharedPreUtil.saveString(context, PATCH_SDK_VERSION, okSdkVersion);
                else
                    SharedPreUtil.saveString(context, PATCH_SDK_VERSION, "5.4");

                LLog.e("=====  已经保存 补丁文件 patch_dex.jar 文件到本地 ！  =====");
            } catch (IOException e) {

                // A copy failure returns false; the finally block still closes both streams first.
                return isSaveSuccess;
            } finally {

                if (inputStream != null) {

                    inputStream.close();
                }

                if (outputStream != null) {

                    outputStream.close();
                }
            }

            // This is reached only when the copy and both closes succeed, because an IOException
            // from close goes to the outer catch and leaves false.
            isSaveSuccess = true;
        }catch (IOException e) {

        }

        return isSaveSuccess;
    }

    /**
     * 删除旧的补丁文件。
     *
     * @param context 上下文
     * ***/
    public static void deletePatchDexFromDisk(Context context){

        // Deletion runs only if the file exists; the result of delete is ignored.
        if(isPatchDexFileHadExists(context) == true){

            try{

                File file = getPatchDexFile(context);
                if(file != null){

                    file.delete();

                    LLog.e("删除了旧补丁文件");
                }
            }catch(Exception e){

            }
        }
    }

    /**
     *  判断patchDex文件是否存在。
     *
     * @param context 上下文
     * @return boolean 文件是否存在。
     * ***/
    public static boolean isPatchDexFileHadExists(Context context){

        File file = getPatchDexFile(context);
        // This checks the same path that writeResponseBodyToDisk writes to.
        return file.exists();
    }
}
