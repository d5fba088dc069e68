package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.portal.PortalConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-7 against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest extends PortalTestBase {

    /**
     * Pops the next started intent, so a second call returns the one after it; the peek calls
     * elsewhere leave the queue untouched.
     */
    private Intent started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the account and password and presses log-on; true once the portal answered. */
    private void logIn(final LoginProcess login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
        ((Button) login.findViewById(R.id.onLoginButton)).performClick();
        // Stops waiting once the connection state reaches 2 or a dialog other than the progress
        // dialog has a message, so both accepted and refused log-ons return here; the waitFor
        // result is ignored and callers assert afterwards.
        waitFor(() -> PortalConnect.getConnect(null).getCfgInfo().getConnState() == 2
                || (latestDialogMessage() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
    }

    /** Logs alice on and returns the user state screen that opens. */
    private UserActivity online(LoginProcess login) throws Exception {
        logIn(login, "alice", "secret1");
        // Robolectric only records started services, so the heartbeat and EAD services come to
        // life here and not at log-on.
        runStartedServices();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent user = started(login);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // Waits for the static heartbeat flag, which needs the service that runStartedServices
        // built.
        assertTrue(waitFor(() -> PortalHeartBeatService.isHeartBeatStart()));
        return Robolectric.buildActivity(UserActivity.class, user).setup().get();
    }

    @Test
    public void launchFillsTheDomainsFromTheServer() throws Exception {
        LoginProcess login = launch(new Intent());
        Spinner domains = (Spinner) login.findViewById(R.id.spinner1);
        // The server's descriptions yield three entries with Staff selected; launch has already
        // waited for more than one entry.
        assertEquals(3, domains.getCount());
        assertEquals("Staff", domains.getSelectedItem());
        assertEquals("127.0.0.2", ((TextView) login.findViewById(R.id.portalIp)).getText().toString());
    }

    @Test
    public void launchWithWifiOffShowsTheAlert() throws Exception {
        // Wi-Fi is switched off before the activity is built, so the check made at setup sees it
        // disabled; the plain buildActivity avoids launch's ten-second wait for the domain list.
        setWifi(false);
        Robolectric.buildActivity(LoginProcess.class).setup();
        assertEquals(app.getString(R.string.login_wifi_recon), latestDialogMessage());
    }

    @Test
    public void rightPasswordOpensTheUserStateScreen() throws Exception {
        LoginProcess login = launch(new Intent());
        UserActivity user = online(login);
        // The server records the account with the @1 suffix although the page was given the bare
        // name, and the user screen shows that suffixed form.
        assertTrue(portal.isOnline("alice@1"));
        assertEquals("alice@1", ((TextView) user.findViewById(R.id.userName)).getText().toString());
        assertEquals("Staff", ((TextView) user.findViewById(R.id.domain)).getText().toString());
        assertEquals("127.0.0.2", ((TextView) user.findViewById(R.id.serverIP)).getText().toString());
        assertEquals("127.0.0.3", ((TextView) user.findViewById(R.id.userIP)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        LoginProcess login = launch(new Intent());
        logIn(login, "alice", "wrong");
        // The dialog joins the fixed rejection prefix to the reason text the server sent back.
        assertEquals(app.getString(R.string.login_reject) + "wrong user name or password", latestDialogMessage());
        assertFalse(portal.isOnline("alice@1"));
    }

    @Test
    public void inputErrorsAreShownAndNothingIsSent() throws Exception {
        LoginProcess login = launch(new Intent());
        String forbidden = app.getString(R.string.username_format_error1) + "#+/?%&=*'@\\\"[]()<>`"
                + app.getString(R.string.username_format_error2);
        // Each row is account, password and expected dialog: an empty account, a forbidden
        // character, two @ signs, a space in the domain part and a blank password all fail
        // validation, and the final check shows none of them got the account online.
        String[][] cases = { { "", "x", app.getString(R.string.username_notnull) },
                { "al#ice", "x", forbidden }, { "a@b@c", "x", forbidden }, { "alice@bad domain", "x", forbidden },
                { "alice", "  ", app.getString(R.string.password_notnull) } };
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.login_edit_account)).setText(c[0]);
            ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(c[1]);
            ((Button) login.findViewById(R.id.onLoginButton)).performClick();
            // The account is used as the assertion message, so a failing row names itself.
            assertEquals(c[0], c[2], latestDialogMessage());
        }
        assertFalse(portal.isOnline("alice@1"));
    }

    @Test
    public void noAnswerShowsTheReceiveError() throws Exception {
        LoginProcess login = launch(new Intent());
        // With the server closed before log-on no reply arrives, and logIn returns on the error
        // dialog rather than on the connection state.
        portal.close();
        logIn(login, "alice", "secret1");
        assertEquals(app.getString(R.string.receive_server_data_error), latestDialogMessage());
    }

    @Test
    public void anonymousLogIn() throws Exception {
        LoginProcess login = launch(new Intent());
        CheckBox anonymous = (CheckBox) login.findViewById(R.id.no_name_account);
        // Ticking the box fills the account field with the anonymous name, which the server then
        // lists as anonymous@1.
        anonymous.performClick();
        assertEquals(app.getString(R.string.user_anonymous),
                ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
        ((Button) login.findViewById(R.id.onLoginButton)).performClick();
        assertTrue(waitFor(() -> portal.isOnline("anonymous@1")));
        runStartedServices();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        UserActivity user = Robolectric.buildActivity(UserActivity.class, started(login)).setup().get();
        assertEquals(app.getString(R.string.user_anonymous), ((TextView) user.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void savedUserWhoChoseItLogsOnAtLaunch() throws Exception {
        // The saved user carries the auto-login flag, so launch alone logs them on without any
        // click.
        saveUser("bob", "secret2", true);
        LoginProcess login = launch(new Intent());
        assertEquals("bob", ((EditText) login.findViewById(R.id.login_edit_account)).getText().toString());
        assertTrue(waitFor(() -> portal.isOnline("bob@1")));
    }

    @Test
    public void savePasswordOffForgetsTheUser() throws Exception {
        saveUser("bob", "secret2", false);
        LoginProcess login = launch(new Intent());
        ((CheckBox) login.findViewById(R.id.login_save_password)).setChecked(false);
        logIn(login, "alice", "secret1");
        DBManagerAdapter db = PortalConnect.getConnect(null).getDbmAdapter();
        assertNull(db.queryCurrentUser());
    }

    @Test
    public void heartBeatKeepsTheSessionThenGoesOfflineWhenTheServerIsSilent() throws Exception {
        // Shorter server handshake settings let the test see a kept session after 6.5 s, then a
        // timeout within the next ten seconds plus waitFor's own ten.
        portal.handshakeInterval = 5000;
        portal.handshakeTimeout = 12000;
        online(launch(new Intent()));
        Thread.sleep(6500);
        // The main looper is idled by hand because Robolectric's paused looper does not run posted
        // work while the test thread sleeps.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, PortalConnect.getConnect(null).getCfgInfo().getConnState());
        assertTrue(PortalHeartBeatService.isHeartBeatStart());

        // A silent server stops answering handshakes; the client must then stop its heartbeat and
        // drop to state 0, and the server must drop the account.
        portal.setSilent(true);
        Thread.sleep(10000);
        assertTrue(waitFor(() -> !PortalHeartBeatService.isHeartBeatStart() && !portal.isOnline("alice@1")));
        assertEquals(0, PortalConnect.getConnect(null).getCfgInfo().getConnState());
    }

    @Test
    public void portalNoticeTakesTheUserOffline() throws Exception {
        online(launch(new Intent()));
        // A server notice must end the session on the client side: the log text gains the
        // active-logout message and the heartbeat stops.
        portal.sendNotice();
        assertTrue(waitFor(() -> NotifyMessage.getInstance().getAuthInfoStr()
                .contains(app.getString(R.string.PAU_User_ActiveLogout))));
        assertEquals(0, PortalConnect.getConnect(null).getCfgInfo().getConnState());
        assertFalse(PortalHeartBeatService.isHeartBeatStart());
    }

    @Test
    public void userStateCountsTheTimeOnlineAndDisconnects() throws Exception {
        UserActivity user = online(launch(new Intent()));
        TextView onlineTime = (TextView) user.findViewById(R.id.loginTotalTime);
        String before = onlineTime.getText().toString();
        // Just over a second of real time plus two seconds of idled looper lets the counter tick
        // at least once; the check relies on a later time text comparing greater as a string.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(onlineTime.getText().toString().compareTo(before) > 0);
        Class<?>[] screens = { ChangePWDActivity.class, SecuAuthActivity.class, SecuAuthResultActivity.class,
                NotifyActivity.class, ConfigActivity.class };
        // Menu ids 0 to 4 must open these screens in this order; started(user) pops each intent,
        // so every round reads its own.
        for (int i = 0; i < screens.length; i++) {
            user.onOptionsItemSelected(new RoboMenuItem(i));
            assertEquals(screens[i].getName(), started(user).getComponent().getClassName());
        }

        ((Button) user.findViewById(R.id.title_right_btn)).performClick();
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
        Intent back = started(user);
        assertEquals(LoginProcess.class.getName(), back.getComponent().getClassName());
        // AUTOLOGIN is passed back as the string false, not as a boolean extra.
        assertEquals("false", back.getStringExtra("AUTOLOGIN"));
        assertTrue(user.isFinishing());
    }

    @Test
    public void exitFromEitherMenuEndsTheSession() throws Exception {
        UserActivity user = online(launch(new Intent()));
        // Item 6 on the user screen, and item 1 on the login page below, each raise a confirmation
        // whose positive button logs off; the first path also sets CommonUtil.exit.
        user.onOptionsItemSelected(new RoboMenuItem(6));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
        assertTrue(CommonUtil.exit);
        assertTrue(waitFor(() -> !PortalHeartBeatService.isHeartBeatStart()));

        // A fresh login page and session are started only after the heartbeat flag has cleared, so
        // the two sessions never overlap.
        LoginProcess login = launch(new Intent());
        online(login);
        login.onOptionsItemSelected(new RoboMenuItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        LoginProcess login = launch(new Intent());
        // Menu item 0 on the login page shows the version text in a dialog.
        MenuItem about = new RoboMenuItem(0);
        login.onOptionsItemSelected(about);
        assertEquals(app.getString(R.string.app_about_version), latestDialogMessage());
    }
}
