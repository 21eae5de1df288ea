/*
 * Keeps the current user in memory and mirrors it to a file in the app's files directory. saveUser
 * sets the in-memory user first, then writes the user as Gson JSON encoded in Base64, so a failed
 * write still leaves the new user current. readUser reads the file back and falls back to the
 * in-memory user when the file is missing or can't be parsed. Both need LApplication's context
 * ready, because getPath asks it for the directory.
 */
package com.CytaVio.user;

import android.text.TextUtils;

import com.CytaVio.common.LApplication;
import com.CytaVio.utils.Base64;
import com.CytaVio.utils.LLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 用户管理：当前登录用户保存在内存中，同时保存到应用私有目录的 User 文件（含密码，其他应用读不到）
 * （与 SharedPreUtil 的 SwitchUsers 相同：Gson 转成 JSON 后 Base64 编码）。
 */
public class UserManager {

    private static final String FILE_NAME = "User";

    /**
     * Volatile with double-checked locking, so another thread never sees a partly built instance.
     */
    private static volatile UserManager mInstance;

    /**
     * Volatile so that a user set by saveUser on one thread is seen by getUser and readUser on
     * another.
     */
    private volatile User mUser;

    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }
        return mInstance;
    }

    private UserManager() {
    }

    /**
     * 当前登录用户，未登录时返回空的 User（不会返回 null）
     */
    public User getUser() {
        // Read once into a local so that a concurrent saveUser can't change it between the null
        // check and the return.
        User user = mUser;
        return user == null ? new User() : user;
    }

    /**
     * 保存用户：更新当前用户并写入本地文件
     */
    public void saveUser(String userName, String pwd, String uid) {
        User user = new User(userName, pwd, uid);
        mUser = user;
        try {
            File dir = new File(getPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Any failure from here on is caught and only logged, and the in-memory user stays
            // set.
            String saveStr = Base64.encode(new Gson().toJson(user).getBytes("UTF-8"));
            // Overwrites any earlier file, so only the latest user is kept.
            FileOutputStream fout = new FileOutputStream(new File(dir, FILE_NAME));
            try {
                fout.write(saveStr.getBytes("UTF-8"));
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            LLog.e("UserManager.saveUser 异常 --> " + e.getMessage());
        }
    }

    /**
     * 读取本地保存的用户；文件不存在或不可读（如没有存储权限）时，
     * 若当前已登录则返回当前用户，否则返回 null
     */
    public User readUser() {
        User user = null;
        // getPath ends with a slash, so concatenating gives the same file that saveUser writes.
        File file = new File(getPath() + FILE_NAME);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators before the Base64 text is decoded.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // A decode or parse failure goes to the catch, which leaves user null for the
                // fallback below.
                user = new Gson().fromJson(Base64.decode(sb.toString()), User.class);
            } catch (Exception e) {
                LLog.e("UserManager.readUser 异常 --> " + e.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // The fallback counts only an in-memory user with a non-empty uid; otherwise the result is
        // null.
        if (user == null && mUser != null && !TextUtils.isEmpty(mUser.getUid())) {
            user = mUser;
        }
        return user;
    }

    private static String getPath() {
        return LApplication.getAppContext().getFilesDir().getAbsolutePath() + "/";
    }
}
