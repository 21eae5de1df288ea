/*
 * Drives Lgame.share and Lgame.wxPublicAccount on a logged-in game. Each share target is clicked
 * twice: once with its app missing, when the dialog closes with a toast and nothing starts, and
 * once with the app installed, when the app starts for a result under the target's request code.
 * Results returned to the game reach the IShareCallback and are logged to API 39. The end of the
 * test covers the moments image failing to save and the public-account dialog loading its picture.
 */
package com.CytaVio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.CytaVio.SdkTestBase;
import com.CytaVio.common.IShareCallback;
import com.CytaVio.common.Lgame;
import com.CytaVio.module.login.LoginJobsTest;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J37: the game's share and WeChat public-account calls through Lgame. */
public class ShareAndPublicTest extends SdkTestBase {


    @Test
    public void shareTargetsStartTheirAppOrSayNotInstalledAndTheResultIsLogged() throws Exception {
        GameActivity game = loggedInGame();
        // The API 39 count before the shares, so only this test's five log requests are compared.
        int logs0 = server.backend.requests(39).size();
        List<IShareCallback.Type> shared = new ArrayList<IShareCallback.Type>();
        // The callback records each reported share type in the order it arrives.
        IShareCallback callback = shared::add;
        ShadowActivity shadowGame = shadowOf(game);
        // Drains the activities started during login, so the assertNull checks below see only what
        // a share click starts.
        while (shadowGame.getNextStartedActivityForResult() != null) {
            // 登录时打开的页面
        }
        // 目标: 按钮, 应用包名, 未安装的提示, 请求码
        String[][] targets = {
                {"l_dialog_share_wx_friend", "com.tencent.mm", "手机未安装微信", "18"},
                {"l_dialog_share_weibo", "com.sina.weibo", "手机未安装新浪微博", "20"},
                {"l_dialog_share_qq", "com.tencent.mobileqq", "手机未安装QQ", "16"},
                {"l_dialog_share_qq_zone", "com.qzone", "手机未安装QQ空间", "17"},
                {"l_dialog_share_wx_moments", "com.tencent.mm", "手机未安装微信", "19"}};
        for (String[] t : targets) {
            share(game, callback);
            // The identity check screenshots only the first share dialog.
            if (t == targets[0]) {
                screenshot(latestDialog(), "share_dialog");
            }
            clickInDialog(t[0]);
            // 选一个就关掉：一个框只用一次它的 Intent
            assertFalse(latestDialog().isShowing());
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowGame.getNextStartedActivityForResult());
        }
        // Both WeChat targets use the same package, so it is installed twice; each installed
        // package makes its targets start instead of toasting.
        for (String[] t : targets) {
            PackageInfo info = new PackageInfo();
            info.packageName = t[1];
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        for (String[] t : targets) {
            share(game, callback);
            clickInDialog(t[0]);
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            // The started activity is stored in a one-element array, because a lambda cannot
            // assign a local variable.
            waitFor(() -> (started[0] = shadowGame.getNextStartedActivityForResult()) != null);
            assertEquals(t[0], Integer.parseInt(t[3]), started[0].requestCode);
            // An explicit component gives the package name; otherwise the target comes from the
            // intent's data URI scheme.
            String target = started[0].intent.getComponent() != null ? started[0].intent.getComponent().getPackageName()
                    : started[0].intent.getData().getScheme();
            // Weibo is expected as the sinaweibo scheme, and every other target as its package
            // name.
            assertEquals(t[1].equals("com.sina.weibo") ? "sinaweibo" : t[1], target);
            // 分享完回到游戏
            shadowGame.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent());
        }
        // 游戏自己的其他 onActivityResult 不算分享
        Lgame.onActivityResult(game, 99, Activity.RESULT_OK, null);
        assertEquals("[WeChat, WeiBo, QQ, QQZone, Moments]", shared.toString());
        // Logging happens in the background, so the test waits for exactly five new API 39
        // requests.
        waitFor(() -> server.backend.requests(39).size() == logs0 + 5);
        List<String> logged = new ArrayList<String>();
        for (Map<String, String> r : server.backend.requests(39).subList(logs0, logs0 + 5)) {
            logged.add(r.get("style"));
        }
        // The logged style names follow the order of the clicks.
        assertEquals("[微信好友, 新浪微博, QQ, QQ空间, 微信朋友圈]", logged.toString());

        // 朋友圈：相册存不下分享图片（存什么都不收的内容提供者）时说一声，不打开微信
        Robolectric.setupContentProvider(LoginJobsTest.SmsInbox.class, "media");
        share(game, callback);
        clickInDialog("l_dialog_share_wx_moments");
        waitFor(() -> "分享图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowGame.getNextStartedActivityForResult());

        // 公众号: 下载服务器给的图片显示在框里
        Lgame.wxPublicAccount(game);
        // The picture is downloaded first, so the test waits for the dialog that holds the image
        // view.
        waitFor(() -> latestDialog().findViewById(MResources.getId(game, "l_dialog_public_account_img")) != null);
        ImageView code = view(latestDialog(), "l_dialog_public_account_img");
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The centre pixel must match a fixed opaque colour, so a blank or placeholder image
        // fails.
        assertEquals(0xFF2E8B57, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        screenshot(latestDialog(), "public_account_dialog");
    }

    /** 游戏调用分享，等新的分享框打开 */
    private void share(GameActivity game, IShareCallback callback) {
        // The previous dialog stays the latest until a new one opens, so waiting for a different
        // dialog that is showing ensures the click lands in this share's dialog.
        Dialog before = latestDialog();
        Lgame.share(game, callback);
        waitFor(() -> latestDialog() != before && latestDialog().isShowing());
    }

}
