/*
 * Runs the security check that follows a portal log-on against the EAD server from EadTestBase,
 * together with the screens that show its outcome. Tests shape the server's policy with
 * writePolicy and may install an antivirus package. They then log on through logOnAndCheck and
 * wait on EadAuthManager.SEC_STATE, the portal's list of online accounts and the text gathered in
 * NotifyMessage. eadServer.received maps message keys to the fields the client sent, so tests can
 * assert both what was reported and that a later message arrived.
 */
package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.portal.PortalConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8-11: the security check against the EAD stand-in, and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckTest extends EadTestBase {

    @Test
    public void passingCheckOpensTheUserStateScreenSafe() throws Exception {
        // With the antivirus package installed the check passes; without it, as in the next test,
        // the policy takes the user offline.
        installAntivirus();
        LoginProcess login = logOnAndCheck();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(UserActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, EadAuthManager.SEC_STATE);
        // The client reports its result as a category and package name joined by a bar, stored
        // under key 3 of the received messages.
        assertEquals("AV-Software|Lookout", eadServer.received.get(3).get("checkResult").get(0));
        assertTrue(NotifyMessage.getInstance().getMessage().endsWith("Welcome to the campus network"));
        assertTrue(NotifyMessage.getInstance().getAuthInfoStr().contains(app.getString(R.string.SAU_MsgPassSecauthHint)));
        assertEquals(2, PortalConnect.getConnect(null).getCfgInfo().getConnState());
        assertTrue(waitFor(() -> eadServer.received.containsKey(17)));
    }

    @Test
    public void failingCheckTakesTheUserOfflineAndShowsTheResult() throws Exception {
        LoginProcess login = logOnAndCheck();
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent result = shadowOf(login).getNextStartedActivity();
        assertEquals(SecuAuthResultActivity.class.getName(), result.getComponent().getClassName());
        // A failed check leaves SEC_STATE at 3 and opens the result screen instead of the user
        // screen.
        assertEquals(3, EadAuthManager.SEC_STATE);

        SecuAuthResultActivity screen = Robolectric.buildActivity(SecuAuthResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.SUI_gszActionOFFLINE),
                ((TextView) screen.findViewById(R.id.secstate_result)).getText().toString());
        ExpandableListView groups = screen.getExpandableListView();
        assertEquals(app.getString(R.string.SUI_AVCheckHtml), groups.getExpandableListAdapter().getGroup(0).toString());
        // Clicking the second child of the first group opens ViewResultItemActivity for that item,
        // which shows the same offline action.
        groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups).performClick();
        Intent item = shadowOf(screen).getNextStartedActivity();
        ViewResultItemActivity details = Robolectric.buildActivity(ViewResultItemActivity.class, item).setup().get();
        assertEquals(app.getString(R.string.SUI_gszActionOFFLINE),
                ((TextView) details.findViewById(R.id.action)).getText().toString());
    }

    @Test
    public void remindLeavesTheUserOnline() throws Exception {
        writePolicy("result.action=remind", "result.downCountForNextAuth=30");
        logOnAndCheck();
        // Waits for SEC_STATE 1 or the failure message, whichever the client records first;
        // afterwards the portal session must still be up and a notification must be posted.
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 1 || NotifyMessage.getInstance().getAuthInfoStr()
                .contains(app.getString(R.string.MUI_SecAuthFail))));
        assertTrue(portal.isOnline("alice@1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
    }

    @Test
    public void isolateKeepsThePortalSessionAndShowsTheResult() throws Exception {
        // With the repair action the result screen opens, while the portal session and connection
        // state 2 stay as they were.
        writePolicy("result.action=repair");
        LoginProcess login = logOnAndCheck();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(SecuAuthResultActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(portal.isOnline("alice@1"));
        assertEquals(2, PortalConnect.getConnect(null).getCfgInfo().getConnState());
    }

    @Test
    public void serverInformErrorNoticeAndOfflineOrder() throws Exception {
        installAntivirus();
        logOnAndCheck();
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        // Each server push is confirmed in the log text before the next one is sent, so the
        // inform, the error notice and the offline order are handled one at a time.
        eadServer.sendInform("inform", "Maintenance at noon");
        assertTrue(waitFor(() -> NotifyMessage.getInstance().getAuthInfoStr().contains("Maintenance at noon")));
        eadServer.sendErrNotice();
        String loggedOut = app.getString(R.string.PAU_User_ActiveLogout);
        assertTrue(waitFor(() -> NotifyMessage.getInstance().getAuthInfoStr().contains(loggedOut)));
        eadServer.sendInform("offline", "Bye");
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
    }

    @Test
    public void updatePromptAndTheServersWebPage() throws Exception {
        // no stock browser here, only another one
        shadowOf(app).checkActivities(true);
        // A third-party activity that answers http VIEW intents is registered, and activity
        // checking is on, so an unresolved start would throw and the welcome page must resolve to
        // this browser.
        android.content.ComponentName browser = new android.content.ComponentName("org.example.web", "org.example.web.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The web door's page address is sent Base64-encoded as the last field of the ITWebDoors
        // entry.
        String page = new String(com.fenrivio.inode.common.Base64.encode("http://127.0.0.2/welcome".getBytes()));
        // The update entry pairs a version after V: with a download address after U:; accepting
        // the prompt opens that address.
        writePolicy("smClientUpdateInfo=V:V5.20-0001;U:http://127.0.0.2/client.apk",
                "ITWebDoors=Intranet;SecAuthSucc;1;noAuth;0;0;" + page);
        installAntivirus();
        LoginProcess login = logOn();
        String update = app.getString(R.string.client_update_content);
        assertTrue(waitFor(() -> update.equals(latestDialogMessage())));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The download is expected as an activity started from the login page, with the apk
        // address as its data.
        assertEquals("http://127.0.0.2/client.apk", shadowOf(login).getNextStartedActivity().getDataString());

        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        // The welcome page may be started from the application context, so the loop drains every
        // started intent until one carries the plain address.
        assertTrue(waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;)
                if ("http://127.0.0.2/welcome".equals(started.getDataString()))
                    return true;
            return false;
        }));
    }

    @Test
    public void aLaterLoginInTheSameServiceChecksAgainAndNoticesASilentServer() throws Exception {
        logOnToAForcedChange();
        // Quitting the check leaves the service alive, so onStart with new start ids repeats a
        // later log-on in the same service instance.
        ead.quitSecAuth(); // while the check waits for the forced change
        writePolicy();
        // Clearing received makes the key 3 wait below show that the second start sent a new
        // report.
        eadServer.received.clear();
        ead.onStart(new Intent(), 2);
        assertTrue(waitFor(() -> eadServer.received.containsKey(3)));

        eadServer.close();
        ead.onStart(new Intent(), 3);
        String noList = app.getString(R.string.SAU_MsgAbortOnlineReq);
        // the client resends SEC_START for four rounds of 5 s before it gives up
        java.util.concurrent.Callable<Boolean> gaveUp = () -> NotifyMessage.getInstance().getAuthInfoStr().contains(noList);
        // Three waits allow up to thirty seconds, which covers the resend rounds with some slack.
        assertTrue(waitFor(gaveUp) || waitFor(gaveUp) || waitFor(gaveUp));
    }

    @Test
    public void realTimeMonitoringReportsAndASilentServerIsNoticed() throws Exception {
        // Real-time monitoring of all checks at interval 1 makes the client report again soon
        // after the antivirus package is removed.
        writePolicy("result.action=remind", "result.isRealtimeMonitor=true", "result.monitorInterval=1",
                "result.realtimeMonitorAll=true");
        installAntivirus();
        logOnAndCheck();
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        shadowOf(app.getPackageManager()).deletePackage("com.lookout");
        assertTrue(waitFor(() -> eadServer.received.containsKey(7)));
        String alarm = app.getString(R.string.SAU_MsgSecFoundAlarm);
        assertTrue(waitFor(() -> NotifyMessage.getInstance().getAuthInfoStr().contains(alarm)));
        // Removing the package while monitored moves SEC_STATE from 0 to 1 and logs the alarm;
        // once the server closes, unanswered heartbeats take the account offline and log the
        // no-response message.
        assertEquals(1, EadAuthManager.SEC_STATE);
        eadServer.close();
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
        assertTrue(NotifyMessage.getInstance().getAuthInfoStr().contains(app.getString(R.string.SAU_HeartBeatsNotRespond)));
    }

    @Test
    public void authenticationLogAndNotificationsScreens() throws Exception {
        // These screens read the static NotifyMessage directly, so no log-on is needed; the log
        // view ends each entry with a newline.
        NotifyMessage.getInstance().setAuthInfoStr("first line");
        SecuAuthActivity log = Robolectric.buildActivity(SecuAuthActivity.class).setup().get();
        assertTrue(((TextView) log.findViewById(R.id.scanning_result)).getText().toString().endsWith("first line\n"));

        NotifyMessage.getInstance().setMessage("current notice");
        NotifyMessage.getInstance().setHisNotify("old notice");
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        TextView message = (TextView) notify.findViewById(R.id.message);
        assertTrue(message.getText().toString().endsWith("current notice"));
        ((Button) notify.findViewById(R.id.title_left_btn)).performClick();
        assertTrue(message.getText().toString().contains("old notice"));
    }
}
