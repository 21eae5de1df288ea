/*
 * Tests PermissionsUtil's runtime requests on a bare Robolectric Activity. The request the shadow
 * Activity records is answered by passing it back into PermissionsUtil.onRequestPermissionsResult,
 * as the Activity's own result handler would. That routes the answer to the callback registered
 * for the request code.
 */
package com.CytaVio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.CytaVio.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runtime permissions the SDK asks for, and how the player's answer reaches the asking page. */
public class PermissionsUtilTest extends SdkTestBase {

    /** A permission never asked for is asked for; the refusal is explained and reaches the callback. */
    @Test
    public void remindAsksForAPermissionNeverAskedAndReportsTheRefusal() {
        // A plain Activity is used, so the only permission request it records is the one
        // PermissionsUtil makes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PermissionsUtil.remindPermissionUsage(activity, "拨打客服电话需要电话权限", Manifest.permission.CALL_PHONE,
                new PermissionsUtil.IOnPermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        answers.add("granted");
                    }

                    @Override
                    public void onPermissionDenied() {
                        answers.add("denied");
                    }
                });
        // The recorded request supplies the request code PermissionsUtil chose, so the test has no
        // need to know it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // A refusal is fed back under the same code and permission list, as Android would report
        // it.
        PermissionsUtil.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[denied]", answers.toString());
        // The refusal is also explained to the player in a toast naming the phone permission.
        assertEquals("您已禁止打电话，请先到手机应用中勾选允许权限后再试", toast());
    }

    /** Asked twice under one request code, the one answer reaches the callback once. */
    @Test
    public void oneAnswerReachesTheMultiPermissionCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The map key is the request code and the value is the permission asked for under it.
        Map<Integer, String> ask = Collections.singletonMap(21, Manifest.permission.CAMERA);
        List<Integer> granted = new ArrayList<>();
        PermissionsUtil.IOnMultiPermissionCallback callback = new PermissionsUtil.IOnMultiPermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                granted.add(requestCode);
            }

            @Override
            public void onPermissionDenied(int requestCode) {
            }
        };
        PermissionsUtil.requestMultiPermission(activity, ask, callback);
        // The same code is asked for again with the same callback; if both requests stayed
        // registered, the list below would read [21, 21].
        PermissionsUtil.requestMultiPermission(activity, ask, callback);
        // The grant is reported under code 21, the key used in the map.
        PermissionsUtil.onRequestPermissionsResult(activity, 21, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[21]", granted.toString());
    }
}
