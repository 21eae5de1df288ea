/*
 * Downloads a patch dex file and, on later starts, injects the cached one through HotPatch. This
 * happens only if the cache was stored for the same SDK version string and its stored patch
 * version is above 1; a mismatched cache is deleted instead.
 */
package com.CytaVio.module.init;

import android.content.Context;
import android.text.TextUtils;

import com.CytaVio.common.LApplication;
import com.CytaVio.lgame.HotPatch;
import com.CytaVio.remote.bean.Patch;
import com.CytaVio.remote.retrofit.util.RetrofitUtil;
import com.CytaVio.utils.LLog;
import com.CytaVio.utils.LUtils;
import com.CytaVio.utils.SaveFileToDisk;
import com.CytaVio.utils.SharedPreUtil;

/**
 * Description：下载并加载补丁文件
 */
public class PatchLogic {

    private Context mContext;

    private String sdkVersion;

    public PatchLogic(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 下载补丁文件
     */
    public void downLoadPatchDexFile(Patch dao){
        // Delegates the download to RetrofitUtil with the patch path, the literal "data" and the
        // patch version.
        RetrofitUtil.getInstance().downLoadPatchFile(mContext,dao.getPath(),"data",dao.getVer());
    }

    /**
     * 加载补丁文件
     */
    public void loadPatchDexFileFromCache(){
        if(SaveFileToDisk.isPatchDexFileHadExists(mContext)){
              // The default "0" means a patch cached without a recorded SDK version never matches
              // and is deleted.
              String patch_sdk = SharedPreUtil.getString(mContext, "PATCH_SDK_VERSION", "0");
              //加载本地补丁
              try{
                  //SDK版本号，版本号不一致，清除本地补丁文件
                  String okSdkVersion = LUtils.getMeteData(LApplication.getAppContext(),"okSdkVersion");
                  if(!TextUtils.isEmpty(okSdkVersion)){
                      sdkVersion = okSdkVersion;
                  }else{
                      sdkVersion = "5.4";
                  }
                  // Example: a manifest without okSdkVersion gives "5.4". A stored "5.4" with
                  // PATCH_DEX_VERSION 3 injects the patch, while a stored "5.3" deletes it. Any
                  // exception is logged and the app starts without the patch.
                  if(!sdkVersion.equals(patch_sdk)){
                        SaveFileToDisk.deletePatchDexFromDisk(mContext);
                  }else{
                      int patchFileVersion = SharedPreUtil.getInt(mContext, "PATCH_DEX_VERSION", 1);
                      if (patchFileVersion > 1) {
                          String patchDexPath = SaveFileToDisk.getPatchDexFilePath(mContext);
                          HotPatch.inject(patchDexPath);
                      }
                  }
               }catch (Exception e){
                  LLog.e("PatchLogic类中加载本地补丁文件的方法报错   ---->  "+e.getMessage());
               }
        }

    }
}
