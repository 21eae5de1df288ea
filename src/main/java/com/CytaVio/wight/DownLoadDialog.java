/*
 * Shows a dialog that downloads an APK from a given URL, writes it to a file on external storage,
 * then starts the system installer and ends the process. onCreate starts the Retrofit request. The
 * response callback copies the body to disk and sends DownLoadBean messages to DownLoadHandler:
 * one after every read, and one when the file is complete. The handler passes each message to
 * refreshDialog, which updates the progress text and the seek bar. Failures are posted to the same
 * handler, so the dialog shows an error and becomes cancelable. The writer and the installer both
 * get the file path from getApkFile.
 */
package com.CytaVio.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.CytaVio.remote.bean.DownLoadBean;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.remote.server.SDKInterface;
import com.CytaVio.sdk.LSDK;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.MResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownLoadDialog extends Dialog {
    private View mView;
    /**
     * Stays true until the bar's maximum has been set from a progress message; if reading the size
     * throws, it stays true and the next message tries again.
     */
    private boolean isFirst = true;
    /**
     * Total size taken from the first progress message; it stays 0 if that never succeeds, and
     * then completion does not force the bar to full.
     */
    private int size;
    private Context mContext;
    private String mDownLoadUrl;

    private TextView mPackageName;
    private TextView mTvProgress;
    private TextView mTvInstall;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that built the
     * dialog; all progress and failure UI changes go through it.
     */
    private DownLoadHandler downLoadHandler;
    private DownLoadSeekBar mSbDownLoad;

    public DownLoadDialog(Context context, int theme, String downLoadurl) {
        super(context ,theme);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(MResources.resourceId(context, "l_dialog_down_load_k", "layout") , null);
        downLoadHandler = new DownLoadHandler(this);
        mDownLoadUrl = downLoadurl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mView);
        // Views are looked up and the download started only with a non-null context; with an empty
        // URL the dialog shows but nothing is requested.
        if(mContext != null){
            mPackageName = (TextView)mView.findViewById(MResources.getId(mContext, "k_dialog_down_load_name"));
            mSbDownLoad = (DownLoadSeekBar)mView.findViewById(MResources.getId(mContext, "k_dialog_down_load_seekBar"));
            mTvProgress = (TextView) mView.findViewById(MResources.getId(mContext, "k_dialog_down_load_progress"));
            mTvInstall = (TextView) mView.findViewById(MResources.getId(mContext, "k_dialog_down_load_install"));
            if(!TextUtils.isEmpty(mDownLoadUrl)){
                downLoadApkFile(mContext , mDownLoadUrl);
            }
        }
        // Back presses and outside touches are blocked during the download; downLoadFailed is the
        // only code here that makes the dialog cancelable again.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Handles the two message codes sent by writeResponseBodyToDisk: 65552 after every read and
     * 65553 once the file is flushed; a message with a null bean is ignored.
     */
    public void refreshDialog(Message msg) {
       DownLoadBean downLoadBean = (DownLoadBean) msg.obj;
       if(downLoadBean != null){
           switch (msg.what){
               case 65552:
               {
                   if(isFirst){
                      try {
                          size = downLoadBean.getFileSizeInt();
                          // The maximum is set once per dialog; setMaxProgressSize ignores values
                          // of zero or less, so a zero size leaves the bar without a maximum.
                          mSbDownLoad.setMaxProgressSize(size);
                          isFirst = false;
                      }catch (Exception e){
                          LLog.e( "转换下载文件大小出错  ");
                      }
                   }
                   String downLoadSize = downLoadBean.getDownLoadSize();
                   String fileSize = downLoadBean.getFileSize();
                   // Both parts were already formatted by formatSize in the writer, so this only
                   // joins them.
                   mTvProgress.setText(downLoadSize + "/" + fileSize);
                   try {
                        int download =  downLoadBean.getProgressInt();
                        if (mSbDownLoad != null) {
                            mSbDownLoad.setProgressSize(download);
                        }
                  }catch (Exception e){
                      LLog.e( "转换下载进度出错 ");
                  }
               }
                   break;
               case 65553:
               {
                   mTvProgress.setText(downLoadBean.getDownLoadSize() + "/" + downLoadBean.getFileSize());
                   // Sets the bar to the full size so it ends complete even if the last progress
                   // message left it short.
                   if(size != 0){
                       mSbDownLoad.setProgressSize(size);
                   }
                   Intent intent = new Intent();
                   intent.setAction(Intent.ACTION_VIEW);
                   // Resolves the same path the writer used, but through the SDK's activity rather
                   // than the dialog's context.
                   File apkFile = getApkFile(LSDK.getInstance().mActivity);
                   // From Android N a file Uri cannot be handed to another app, so a FileProvider
                   // content Uri with a read grant is used; the authority is the package name plus
                   // ".fileProvider" and must match the provider the app declares.
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                       intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                       Uri uri = FileProvider.getUriForFile(LSDK.getInstance().mActivity ,
                               LSDK.getInstance().mActivity.getPackageName() + ".fileProvider" ,apkFile);
                       intent.setDataAndType(uri,"application/vnd.android.package-archive");
                   }else{
                       intent.setDataAndType(Uri.fromFile(apkFile),
                               "application/vnd.android.package-archive");
                       // setFlags replaces earlier flags, so each branch ends with exactly one
                       // flag set.
                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   }
                   // After handing off to the installer, the activity is finished and the process
                   // is killed, so no later app code runs; the installer continues in its own
                   // process.
                   LSDK.getInstance().mActivity.startActivity(intent);
                   //启动安装后退出应用
                   LSDK.getInstance().mActivity.finish();
                   android.os.Process.killProcess(android.os.Process.myPid());
                   System.exit(0);
               }
                   break;
           }
       }
    }

    //下载apk文件
    public void downLoadApkFile(final Context context , String downLoadUrl){
        SDKInterface downLoadInterface = RetrofitUtil.getInstance().downLoadRetrofit().create(SDKInterface.class);
        final Call<ResponseBody> responseBodyCall = downLoadInterface.downLoadApkFile(downLoadUrl);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response does nothing: neither progress nor a failure is shown.
                if(response != null){
                    if(response.isSuccessful()){
                        // A write failure shows the error, but the body is still closed just
                        // below.
                        if(!writeResponseBodyToDisk(context , response.body())){
                            downLoadFailed();
                        }
                        // Closing releases the connection whether or not writing succeeded.
                        if(response.body() != null){
                            response.body().close();
                        }
                    }else{
                        LLog.e( "RetrofitUtil -> 下载apk文件失败 ,onResponse is failed!");
                        downLoadFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LLog.e( "RetrofitUtil -> 下载apk文件失败。");
                downLoadFailed();
            }
        });
    }

    /**
     * 下载失败：回到主线程提示出来，并允许按返回键关掉对话框（回调在下载线程上）
     */
    private void downLoadFailed() {
        downLoadHandler.post(new Runnable() {
            @Override
            public void run() {
                mTvProgress.setText("下载失败");
                setCancelable(true);
            }
        });
    }

    /**
     * Copies the body to the getApkFile path and returns true only if the whole stream was written
     * and flushed. For example, a 10000-byte body read in full 4096-byte chunks gives three
     * progress messages, with totals 4096, 8192 and 10000, then one completion message.
     */
    public boolean writeResponseBodyToDisk(Context context ,ResponseBody body) {
        try {
            File fileApk = getApkFile(context);
            InputStream is = null;
            byte[] data = new byte[1024 * 4];
            long totalSize = 0;
            FileOutputStream os = null;
            try {
                int len;
                // OkHttp reports -1 when the length is unknown; that value is passed on unchanged
                // to the bean and the formatted text.
                long fileSize = body.contentLength();
                String file_size = formatSize( fileSize );
                String target_size = formatSize(totalSize);
                is = body.byteStream();
                os = new FileOutputStream(fileApk);
                while ((len = is.read(data)) != -1) {
                    os.write(data, 0, len);
                    totalSize += len;
                    target_size = formatSize(totalSize);

                    DownLoadBean downLoadBean = new DownLoadBean(file_size ,target_size ,fileSize ,totalSize);
                    Message message = Message.obtain();
                    message.what = 65552;
                    message.obj = downLoadBean;
                    downLoadHandler.sendMessage(message);
                }
                os.flush();

                DownLoadBean downLoadBean = new DownLoadBean(file_size ,target_size);
                Message message = Message.obtain();
                message.what = 65553;
                message.obj = downLoadBean;
                downLoadHandler.sendMessage(message);
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Without a context both parts are empty, so the progress label would show only "/".
     */
    private String formatSize(long target_size ) {
        return mContext != null ? Formatter.formatFileSize(mContext , target_size) : "";
    }

    /**
     * The path is the external storage root plus the app name plus ".apk", or null for a null
     * context; the writer and the installer both use it, so changing it changes both.
     */
    public static File getApkFile(Context context){
        return context == null ? null : new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
                +LUtils.getCurrentAppName(context) +".apk");

    }


    /**
     * Holds the dialog through a WeakReference and forwards only messages with a payload; messages
     * that arrive after the dialog is gone are dropped. Runnables posted by downLoadFailed run
     * directly and never reach handleMessage.
     */
    private class DownLoadHandler extends Handler {
        private WeakReference<DownLoadDialog> dialogWeakReference;
        public DownLoadHandler(DownLoadDialog dialog) {
             this.dialogWeakReference = new WeakReference<DownLoadDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if((dialogWeakReference.get() != null) && (msg.obj != null)){
                dialogWeakReference.get().refreshDialog(msg);
            }
        }
    }
}
