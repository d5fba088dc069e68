/*
 * Covers starting at boot and the crash screen. boot() sends BOOT_COMPLETED to iNodeBootStart and
 * returns what it started. The boot tests check that an auto-login user is signed on in the
 * background and that nothing starts otherwise. The crash test raises an exception on the main
 * thread and follows the crash screen until it closes.
 */
package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.fenrivio.inode.crash.CrashActivity;
import com.fenrivio.inode.database.dao.DBManagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 15 and 16. */
@RunWith(RobolectricTestRunner.class)
public class BootAndCrashTest extends PortalTestBase {

    private Intent boot() {
        // Limits the query to this app's package so the first receiver found must be
        // iNodeBootStart.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(iNodeBootStart.class.getName(), receivers.get(0).activityInfo.name);
        // Calls the receiver directly instead of broadcasting; a null result means it started
        // nothing.
        new iNodeBootStart().onReceive(app, boot);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootLogsTheAutoLoginUserOnInTheBackground() throws Exception {
        saveUser("bob", "secret2", true);
        Intent started = boot();
        assertEquals("true", started.getStringExtra("LOGIN_START"));

        // Building LoginProcess with the boot intent performs the login, which the portal then
        // reports as online.
        LoginProcess login = Robolectric.buildActivity(LoginProcess.class, started).setup().get();
        assertTrue(waitFor(() -> portal.isOnline("bob@1")));
        // After logging on, the login screen sends the user to the home screen, leaving the app in
        // the background.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        runStartedServices();
        // Services have to be created before their toast and notification appear.
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.PAU_User_autoRunOnline),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void bootStartsNothingWithoutStartAtBootOrAnAutoLoginUser() throws Exception {
        saveUser("bob", "secret2", false);
        assertNull(boot());
        saveUser("bob", "secret2", true);
        DBManagerAdapter db = new DBManagerAdapter(app);
        db.open();
        // Turns off AUTO_START so the second boot also starts nothing, even with an auto-login
        // user.
        db.setParameterValue("AUTO_START", "0");
        db.close();
        assertNull(boot());
    }

    @Test
    public void anUncaughtExceptionShowsTheCrashScreen() throws Exception {
        Robolectric.buildActivity(LoginProcess.class).setup();
        new Handler(Looper.getMainLooper()).post(() -> { throw new IllegalStateException("boom"); });
        try {
            // Robolectric rethrows what the posted task threw while idling the looper.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // the host hands what the main thread threw to the default handler
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
        }
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // NEW_TASK is required because the crash screen is started from outside an activity.
        assertTrue((crash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        assertEquals(app.getString(R.string.str_crash_message), latestDialogMessage());
        // Pressing OK must finish the crash screen once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
