/*
 * Covers ConfigActivity, the server address probe, Logger and the log list, on top of
 * PortalTestBase's server and Wi-Fi. Parameters are read and written through a fresh
 * DBManagerAdapter each time, the same store the activities use, so assertions see exactly what a
 * save committed. Log tests create files under CommonUtil.LOG_DIR, named by module and yyyyMMdd
 * date. They check which of these files the viewer, the settings delete button and the heartbeat
 * service's cleanup remove.
 */
package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 12 and 13: the settings, the server address probe, and the logs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLogsTest extends PortalTestBase {

    /**
     * Returns the value typed as the adapter stores it: the assertions below expect an Integer for
     * the log settings, a Boolean for the switches and a String for the others.
     */
    private Object parameter(String name) {
        DBManagerAdapter db = new DBManagerAdapter(app);
        db.open();
        Object value = db.getParameterValue(name);
        db.close();
        return value;
    }

    private void setParameter(String name, String value) {
        DBManagerAdapter db = new DBManagerAdapter(app);
        db.open();
        db.setParameterValue(name, value);
        db.close();
    }

    private ConfigActivity settings(boolean autoAddress) {
        // The automatic address switch is stored as "1" or "0" before the activity is built, so
        // the page opens in that mode.
        setParameter("AUTO_REFRESH_SERVER_IP", autoAddress ? "1" : "0");
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    @Test
    public void saveStoresEachParameterAndTheLoginPageFollows() throws Exception {
        LoginProcess login = launch(new Intent());
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        ConfigActivity config = controller.get();
        assertEquals("127.0.0.2", ((EditText) config.findViewById(R.id.portalServerIp)).getText().toString());
        // 5 is the keep-days value shown when the test has set none.
        assertEquals("5", ((EditText) config.findViewById(R.id.notifyInfoTime)).getText().toString());

        ((ToggleButton) config.findViewById(R.id.autoGetServerIp)).setChecked(false);
        ((EditText) config.findViewById(R.id.portalServerIp)).setText("127.0.0.5");
        ((Spinner) config.findViewById(R.id.spinnerLogLevel)).setSelection(4);
        ((Spinner) config.findViewById(R.id.spinnerLogKeepDate)).setSelection(2);
        ((EditText) config.findViewById(R.id.notifyInfoTime)).setText("12");
        ((ToggleButton) config.findViewById(R.id.autoStart)).setChecked(false);
        ((Button) config.findViewById(R.id.title_left_btn)).performClick();
        // Saving finishes the screen; log level position 4 is stored as 4, while keep-days
        // position 2 is stored as 10, so spinner positions do not always equal the stored values.
        assertTrue(config.isFinishing());
        assertEquals("127.0.0.5", parameter("PORTAL_TRANSFER_IP"));
        assertEquals(4, parameter("LOG_LEVEL"));
        assertEquals(10, parameter("LOG_STORE_TIME"));
        assertEquals("12", parameter("NOTIFY_STORE_TIME"));
        assertEquals(false, parameter("AUTO_START"));
        assertEquals(false, parameter("AUTO_REFRESH_SERVER_IP"));

        // A second server on the new address, with two descriptions, shows that the restarted
        // login page really talks to the saved address.
        stubs.PortalServer moved = new stubs.PortalServer("127.0.0.5", new stubs.UserList(usersFile));
        moved.serviceDescs = "Staff2,Guest2";
        try {
            login.onRestart();
            assertEquals("127.0.0.5", ((TextView) login.findViewById(R.id.portalIp)).getText().toString());
            // onRestart is expected to pick up the changed address itself and leave
            // isServerIpChanged false.
            assertFalse(CommonUtil.isServerIpChanged);
            assertTrue(waitFor(() -> "Staff2".equals(((Spinner) login.findViewById(R.id.spinner1)).getSelectedItem())));
        } finally {
            moved.close();
        }
    }

    @Test
    public void saveRefusesABadAddressAndABadNotificationTime() {
        ConfigActivity config = settings(false);
        EditText address = (EditText) config.findViewById(R.id.portalServerIp);
        EditText days = (EditText) config.findViewById(R.id.notifyInfoTime);
        Button save = (Button) config.findViewById(R.id.title_left_btn);
        String[][] cases = { { "300.1.1.1", "5", app.getString(R.string.config_save_format_error) },
                { "127.0.0.1", "5", app.getString(R.string.config_save_format_error) },
                { "127.0.0.5", " ", app.getString(R.string.notifyInfo_keepTime_blank) },
                { "127.0.0.5", "0", app.getString(R.string.notifyInfo_keepTime_invalide) },
                { "127.0.0.5", "31", app.getString(R.string.notifyInfo_keepTime_invalide) } };
        for (String[] c : cases) {
            address.setText(c[0]);
            days.setText(c[1]);
            save.performClick();
            assertEquals(c[0] + "/" + c[1], c[2], latestDialogMessage());
            assertFalse(config.isFinishing());
        }
        // None of the refused saves changed the stored address, and the screen stayed open after
        // each one.
        assertEquals("127.0.0.2", parameter("PORTAL_TRANSFER_IP"));

        ((Button) config.findViewById(R.id.title_right_btn)).performClick();
        // The right button closes without saving, so keep days stay at 5 even though 31 was typed
        // last.
        assertTrue(config.isFinishing());
        assertEquals("5", parameter("NOTIFY_STORE_TIME"));
    }

    @Test
    public void automaticAddressComesFromTheProbesRedirect() throws Exception {
        ConfigActivity config = settings(false);
        ToggleButton auto = (ToggleButton) config.findViewById(R.id.autoGetServerIp);
        EditText address = (EditText) config.findViewById(R.id.portalServerIp);
        address.setText("");
        // Switching on starts a probe whose redirect names the portal; the field is filled from it
        // and then disabled.
        auto.performClick();
        assertTrue(waitFor(() -> "127.0.0.2".equals(address.getText().toString())));
        assertFalse(address.isEnabled());
        assertEquals("127.0.0.2", CommonUtil.getIpFromUrl("http://127.0.0.2:8080/portal"));

        setParameter("PORTAL_TRANSFER_IP", "");
        setParameter("AUTO_REFRESH_SERVER_IP", "1");
        // With an empty stored address and the automatic switch on, launching the login page
        // probes as well and stores what it finds.
        launch(new Intent());
        assertEquals("127.0.0.2", parameter("PORTAL_TRANSFER_IP"));
    }

    @Test
    public void aProbeThatFindsNothingShowsTheFailure() throws Exception {
        // With the server closed the probe gets no redirect, and the failure dialog appears.
        portal.close();
        ConfigActivity config = settings(false);
        ((ToggleButton) config.findViewById(R.id.autoGetServerIp)).performClick();
        String failure = app.getString(R.string.config_get_portal_error);
        assertTrue(waitFor(() -> failure.equals(latestDialogMessage())));
    }

    /**
     * Creates an empty file, and the log directory if needed; an existing file is left as it is.
     */
    private File logFile(String name) throws Exception {
        File file = new File(CommonUtil.LOG_DIR, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void logsAreListedOpenedAndDeleted() throws Exception {
        // At Info level the Debug line is dropped, and writeLog picks the file from the module and
        // today's date.
        Logger.setLevel(Logger.Info);
        Logger.writeLog(Logger.PORTAL, Logger.Info, "written at info");
        Logger.writeLog(Logger.PORTAL, Logger.Debug, "not written at info");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File portalLog = new File(CommonUtil.LOG_DIR, "portal-" + today + ".txt");
        String text = new String(java.nio.file.Files.readAllBytes(portalLog.toPath()));
        assertTrue(text.contains("written at info"));
        assertFalse(text.contains("not written"));

        ViewLogActivity logs = Robolectric.buildActivity(ViewLogActivity.class).setup().get();
        int count = logs.getListAdapter().getCount();
        int position = -1;
        for (int i = 0; i < count; i++)
            if (((IconifiedText) logs.getListAdapter().getItem(i)).getText().endsWith(portalLog.getName()))
                position = i;
        // Clicks the entry that ends with today's portal file name; in the item dialog, choice 0
        // opens it as text and choice 1 asks to delete it.
        shadowOf(logs.getListView()).performItemClick(position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/*", open.getType());

        shadowOf(logs.getListView()).performItemClick(position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first positive button confirms the deletion, which removes the file; the second
        // answers the dialog shown after it, and then the list has one entry fewer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(portalLog.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, logs.getListAdapter().getCount());
    }

    @Test
    public void logFilesThatCannotBeOpenedAreSkipped() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File portalLog = new File(CommonUtil.LOG_DIR, "portal-" + today + ".txt");
        File eadLog = new File(CommonUtil.LOG_DIR, "ead-" + today + ".txt");
        portalLog.delete();
        eadLog.delete();
        // Directories with the log files' names make those files impossible to open; writeLog must
        // return without throwing, and the directories are removed afterwards.
        assertTrue(portalLog.mkdirs() && eadLog.mkdirs());
        try {
            Logger.writeLog(Logger.PORTAL, Logger.Error, "not written");
        } finally {
            portalLog.delete();
            eadLog.delete();
        }
    }

    @Test
    public void deleteLogsFromTheSettingsRemovesThemAll() throws Exception {
        File log = logFile("ead-20200101.txt");
        ConfigActivity config = settings(false);
        ((Button) config.findViewById(R.id.deleteLog)).performClick();
        // Confirming the delete-logs prompt must remove the dated ead log created above.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !log.exists()));
    }

    @Test
    public void heartBeatServiceRemovesLogsOlderThanTheKeptDays() throws Exception {
        // A log dated six days back is removed once the service is created, while yesterday's log
        // and a file without the module and date pattern are kept.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 6L * 24 * 3600 * 1000));
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        File old = logFile("portal-" + day + ".txt");
        File recent = logFile("portal-" + yesterday + ".txt");
        File foreign = logFile("notes.txt");
        heartBeat = Robolectric.buildService(PortalHeartBeatService.class).create().get();
        assertTrue(waitFor(() -> !old.exists()));
        assertTrue(recent.exists());
        assertTrue(foreign.exists());

        heartBeat.onDestroy();
        // The private timer is read by reflection; after onDestroy, scheduling on it must throw
        // IllegalStateException, which java.util.Timer does once cancelled, proving the hourly
        // cleanup stops with the service.
        java.lang.reflect.Field timer = PortalHeartBeatService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((java.util.Timer) timer.get(heartBeat)).schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            fail("the hourly cleanup outlives the service");
        } catch (IllegalStateException cancelled) {
        }
    }
}
