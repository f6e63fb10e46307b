/*
 * Robolectric tests of the launch flow, the main tabs, exit on back, the theme colour and the
 * agreement pages. Each test builds its activities directly and steps the main looper with idle()
 * so that posted work has run before it asserts. Dialogs are found through ShadowDialog's record
 * of the latest dialog, which is reset before each relaunch so the earlier dialog is not reported
 * again. Whether the consent dialog shows depends on state kept between launches in one test:
 * agreeing stops it from showing next time, but exiting does not. The shadows only record started
 * activities and permission requests, so the tests build the next activity from the captured
 * intent themselves.
 */
package com.priletor.remind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppController;
import com.priletor.remind.AppTestBase;
import com.priletor.remind.R;
import com.priletor.remind.utils.ColorUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1 launch, J3 theme colour, J4 agreement pages. */
public class ShellJobsTest extends AppTestBase {

    /**
     * Builds and resumes the welcome screen, then idles so that work it posts on the main looper
     * has run before callers look for the dialog.
     */
    private ActivityWelcome launch() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        idle();
        return welcome;
    }

    @Test
    public void firstRunAgreeAsksPermissionsThenOpensMainOnNotesTab() {
        ActivityWelcome welcome = launch();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.btn_enter).performClick();
        // Robolectric only records the permission request and nobody answers it, so the test calls
        // the result callback itself below.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        // the host answers the request: granted
        welcome.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // Notes is the tab that opens first, not reminders.
        assertTrue(main.mNoteFragment.isVisible());
        assertFalse(main.mRemindFragment.isVisible());
        // The my-info tab is reached by clicking more_switch first.
        main.findViewById(R.id.more_switch).performClick();
        main.findViewById(R.id.myinfo_switch).performClick();
        idle();
        assertTrue(main.mMyInfoFragment.isVisible());
        assertFalse(main.mFindFragment.isVisible());
        main.findViewById(R.id.home_switch).performClick();
        idle();
        assertTrue(main.mRemindFragment.isVisible());

        // a second launch goes straight on, without the dialog
        ShadowDialog.reset();
        ActivityWelcome again = launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // With no dialog, the screen forwards by itself; waitFor is used because it does not
        // finish during setup.
        waitFor(again::isFinishing);
    }

    @Test
    public void exitClosesAndTheDialogComesBackNextLaunch() {
        ActivityWelcome welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(welcome.isFinishing());
        // Exit finishes the screen without starting anything.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        ShadowDialog.reset();
        ActivityWelcome again = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // storage already allowed: agreeing asks nothing and goes straight on
        shadowOf(again.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceOnNotesTabExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        // The second back press calls System.exit(0). A SecurityManager whose checkExit throws
        // turns that call into an exception the test can catch, and its empty checkPermission lets
        // every other check pass. The old manager is put back in finally so that later code runs
        // as before.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reaching this line means onBackPressed returned without trying to exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void themeColourIsPickedFromTheListAndKeptAfterRestart() {
        ActivityColorStyle colors = Robolectric.buildActivity(ActivityColorStyle.class).setup().get();
        ListView list = colors.findViewById(R.id.all_color_list);
        // There are 24 theme rows; row 5 is the sixth, which matches select_color_06.
        assertEquals(24, list.getAdapter().getCount());
        View row = list.getAdapter().getView(5, null, list);
        int colour = colors.getResources().getColor(R.color.select_color_06);
        assertEquals(ColorUtil.getColorName(colour), ((TextView) row.findViewById(R.id.tv_theme_name)).getText().toString());
        row.performClick();
        // CurSelectColor keeps the resource id, not the colour value.
        assertEquals(R.color.select_color_06, AppConfig.CurSelectColor);
        assertEquals(colour, ((ColorDrawable) colors.findViewById(R.id.title_view).getBackground()).getColor());

        // another screen's title bar follows
        ActivityTips tips = Robolectric.buildActivity(ActivityTips.class).setup().get();
        // A screen built afterwards reads the same setting for its title bar.
        assertEquals(colour, ((ColorDrawable) tips.findViewById(R.id.title_view).getBackground()).getColor());

        // restart: the saved colour comes back
        AppConfig.CurSelectColor = R.color.select_color_01;
        ((AppController) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate reloads the saved choice and overwrites the select_color_01 set just before it,
        // which shows the value came from storage and not from the static field.
        assertEquals(R.color.select_color_06, AppConfig.CurSelectColor);
    }

    @Test
    public void agreementPagesOpenFromTheDialogAndFromSettings() throws Exception {
        ActivityWelcome welcome = launch();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spannable text = (Spannable) tips.getText();
        // Characters 40-46 and 47-53 of the tips text carry the two clickable agreement links;
        // getSpans returns every span overlapping the range, and the first one is clicked.
        // Changing the wording of the tips moves these offsets.
        text.getSpans(40, 46, ClickableSpan.class)[0].onClick(tips);
        assertEquals(ActivityUserServiceAgreement.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        text.getSpans(47, 53, ClickableSpan.class)[0].onClick(tips);
        assertEquals(ActivityUserPrivacyAgreement.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        ActivitySystemSet set = Robolectric.buildActivity(ActivitySystemSet.class).setup().get();
        // ReLayout_yhxy opens the service agreement and ReLayout_ysxy opens the privacy one; each
        // intent is captured, and its page is built from it below.
        set.findViewById(R.id.ReLayout_yhxy).performClick();
        Intent service = shadowOf(set).getNextStartedActivity();
        set.findViewById(R.id.ReLayout_ysxy).performClick();
        Intent privacy = shadowOf(set).getNextStartedActivity();
        ActivityUserServiceAgreement page1 = Robolectric.buildActivity(ActivityUserServiceAgreement.class, service).setup().get();
        ActivityUserPrivacyAgreement page2 = Robolectric.buildActivity(ActivityUserPrivacyAgreement.class, privacy).setup().get();
        assertPage(page1.findViewById(R.id.cur_web_view), "user_service_agreement.html");
        assertPage(page2.findViewById(R.id.cur_web_view), "user_privacy_agreement.html");
    }

    private void assertPage(WebView view, String asset) throws Exception {
        // The shadow WebView only records the URL and loads nothing, so the test checks the exact
        // URL string and, separately, that the asset exists.
        assertEquals("file:android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
        assertNotNull(RuntimeEnvironment.getApplication().getAssets().open(asset));
    }
}
