/*
 * Opens the user centre from the float ball, switches to the custom service page and taps each
 * contact row in turn, confirming its dialog. Each confirmation must start one activity, whose
 * action and data the test then checks. Each confirm reads the next started intent right after its
 * own tap, so the three intents are checked in the order the rows are tapped.
 */
package com.CytaVio.module.user.fragment.customService;

import android.app.Activity;
import android.content.Intent;

import com.CytaVio.module.user.fragment.account.AccountTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J31: custom service rows from the init answer (QQ, QQ group, phone), each confirmed in a dialog. */
public class CustomServiceTest extends AccountTestBase {

    /**
     * Taps the row, saves a picture of the dialog it opens and presses that dialog's ensure
     * button. It returns the intent that press started, or null when no intent was queued.
     */
    private Intent confirm(Activity centre, String row) throws Exception {
        tap(centre, row);
        screenshot(latestDialog(), "j31-" + row.substring(23));
        clickInDialog("l_dialog_tip_ensure");
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void contactRows() throws Exception {
        loggedInGame();
        Activity centre = tapFloatBall();
        tap(centre, "l_user_center_custom_service");
        screenshot(centre, "j31-service");
        Intent qq = confirm(centre, "l_frg_custom_service_qq_layout");
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());
        Intent group = confirm(centre, "l_frg_custom_service_qqGroup_layout");
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode", group.getDataString());
        Intent call = confirm(centre, "l_frg_custom_service_phone_layout");
        // The phone row must place the call straight away rather than only open a dialer with the
        // number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }
}
