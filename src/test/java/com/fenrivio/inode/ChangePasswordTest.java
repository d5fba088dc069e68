package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.portal.PortalConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.UserList;

/** Job 14: change password through the EAD stand-in, and the forced change. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends EadTestBase {

    private ChangePWDActivity open(Intent intent) throws Exception {
        ChangePWDActivity screen = Robolectric.buildActivity(ChangePWDActivity.class, intent).setup().get();
        // Idling the main looper runs whatever setup posted, so the screen is ready before fields
        // are filled.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Fills old, new and confirmation fields, then presses modify; results show up as dialog
     * messages.
     */
    private void submit(ChangePWDActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.newPasswordConfirm)).setText(confirm);
        ((Button) screen.findViewById(R.id.modify)).performClick();
    }

    private ChangePWDActivity online() throws Exception {
        installAntivirus();
        logOnAndCheck();
        // SEC_STATE 0 marks the check as passed; until then the change would run before the
        // session is ready.
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        return open(new Intent());
    }

    @Test
    public void rightOldPasswordChangesItAtTheServerAndInTheSavedUser() throws Exception {
        ChangePWDActivity screen = online();
        ((CheckBox) screen.findViewById(R.id.update_psw)).setChecked(true);
        submit(screen, "secret1", "newsecret", "newsecret");
        String success = app.getString(R.string.MUI_Change_Password_success);
        assertTrue(waitFor(() -> success.equals(latestDialogMessage())));
        // The server's user list and the locally saved user must both hold the new password.
        assertEquals("newsecret", new UserList(usersFile).password("alice"));
        assertEquals("newsecret", PortalConnect.getConnect(null).getDbmAdapter().queryUserByName("alice").getPassword());
    }

    @Test
    public void wrongOldPasswordShowsTheServersReason() throws Exception {
        ChangePWDActivity screen = online();
        submit(screen, "wrong", "newsecret", "newsecret");
        // The failure dialog is the fixed prefix followed by the reason the server sent.
        String failure = app.getString(R.string.MUI_Change_Password_fail) + "the old password is wrong";
        assertTrue(waitFor(() -> failure.equals(latestDialogMessage())));
        // A rejected change leaves the server's password as it was.
        assertEquals("secret1", new UserList(usersFile).password("alice"));
    }

    @Test
    public void inputErrorsAndNoAnswer() throws Exception {
        ChangePWDActivity screen = online();
        // Empty old password, empty new password and a mismatched confirmation are each caught on
        // the device.
        submit(screen, "", "a", "a");
        assertEquals(app.getString(R.string.MUI_Change_Password_old_empty), latestDialogMessage());
        submit(screen, "secret1", "", "");
        assertEquals(app.getString(R.string.MUI_Change_Password_new_empty), latestDialogMessage());
        submit(screen, "secret1", "a", "b");
        assertEquals(app.getString(R.string.MUI_Change_Password_new_different), latestDialogMessage());
        // None of the three invalid submissions reached the server, since nothing is recorded
        // under 49.
        assertTrue(!eadServer.received.containsKey(49));

        // With the server closed, a valid request gets no answer and the screen must report the
        // timeout.
        eadServer.close();
        submit(screen, "secret1", "a", "a");
        String timeout = app.getString(R.string.MUI_Change_Password_timeout);
        assertTrue(waitFor(() -> timeout.equals(latestDialogMessage())));
    }

    @Test
    public void forcedChangeIsAskedForAndCancellingGoesOffline() throws Exception {
        // The policy forces a change and supplies the warning text that the screen must show.
        writePolicy("forceChangePassword=1", "forceChgPwdMessage=Your password is too old");
        installAntivirus();
        LoginProcess login = logOn();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent forced = shadowOf(login).getNextStartedActivity();
        // The login screen opens the password screen itself, marked as forced.
        assertEquals("true", forced.getStringExtra("FORCECHANGE"));

        ChangePWDActivity screen = open(forced);
        assertEquals("Your password is too old",
                ((TextView) screen.findViewById(R.id.passwordWarning)).getText().toString());
        ((Button) screen.findViewById(R.id.cancel)).performClick();
        assertEquals(app.getString(R.string.SAU_ForceChangePwdCancel), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the cancel records state 1 and takes alice offline at the portal.
        assertEquals(1, PortalConnect.getConnect(null).getCfgInfo().getForceChangePwdState());
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
    }

    @Test
    public void leavingTheScreenOrTheServiceLetsGoOfThem() throws Exception {
        LoginProcess login = logOnToAForcedChange();
        org.robolectric.android.controller.ActivityController<ChangePWDActivity> screen = Robolectric
                .buildActivity(ChangePWDActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Runs the service's onDestroy on its own thread so a stop that blocks would leave the
        // thread alive after 5 seconds.
        Thread stop = new Thread(ead::onDestroy);
        stop.start();
        stop.join(5000);
        ead = null; // destroyed above
        assertFalse("the service's stop waits for the unanswered forced change", stop.isAlive());

        screen.destroy();
        // Destroying the screen releases its one binding to the service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void forcedChangeConfirmedLetsTheCheckGoOn() throws Exception {
        LoginProcess login = logOnToAForcedChange();
        ChangePWDActivity screen = open(shadowOf(login).getNextStartedActivity());
        submit(screen, "secret1", "newsecret", "newsecret");
        // In forced mode a valid submission first asks for confirmation.
        assertEquals(app.getString(R.string.SAU_ForceChangePwdConfirm), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirmation the paused check resumes and passes.
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        assertEquals("newsecret", new UserList(usersFile).password("alice"));
        assertTrue(screen.isFinishing());
    }
}
