package com.fenrivio.inode;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.entity.User;
import com.fenrivio.inode.portal.PortalConnect;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.PortalServer;
import stubs.UserList;

/** Wi-Fi up on 127.0.0.3, the settings pointing at the portal stand-in on 127.0.0.2. */
public abstract class PortalTestBase {
    protected PortalServer portal;
    protected Path usersFile;
    protected android.app.Application app;

    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own copy of the user list, and stopPortal deletes it.
        usersFile = Files.createTempFile("users", ".txt");
        Files.copy(Paths.get("stubs/users.txt"), usersFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        portal = new PortalServer("127.0.0.2", new UserList(usersFile));
        setWifi(true);
        DBManagerAdapter db = new DBManagerAdapter(app);
        db.open();
        db.setParameterValue("PORTAL_TRANSFER_IP", "127.0.0.2");
        db.close();
    }

    @After
    public void stopPortal() throws Exception {
        // The services exist only if runStartedServices or a test built them; static state such as
        // the heartbeat flag and PortalConnect lives on between tests in one JVM, which is why it
        // is reset here.
        if (heartBeat != null)
            heartBeat.onDestroy();
        waitFor(() -> !PortalHeartBeatService.isHeartBeatStart());
        Thread.sleep(1100); // a stopped heartbeat thread clears the shared flag on its next tick
        if (ead != null)
            ead.onDestroy();
        PortalConnect.disconnect();
        NotifyMessage.distory();
        EadAuthManager.setSecState(-1);
        portal.close();
        Files.deleteIfExists(usersFile);
    }

    protected void setWifi(boolean on) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This address is what the app reads as the client's own IP; the enable flag is set
        // separately, so Wi-Fi switched off still reports an address.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.3"));
        shadowOf(info).setMacAddress("00:1a:2b:3c:4d:5e");
        shadowOf(wifi).setConnectionInfo(info);
    }

    protected void saveUser(String name, String password, boolean autoLogin) {
        DBManagerAdapter db = new DBManagerAdapter(app);
        db.open();
        db.updateUser(new User(null, name, password, "1", true, autoLogin));
        db.close();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep give the ten seconds; the looper is idled before each
        // check so posted handler work runs, and the first check happens before any sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The login page, its domain list filled from the stand-in. */
    protected LoginProcess launch(Intent intent) throws Exception {
        ActivityController<LoginProcess> controller = Robolectric.buildActivity(LoginProcess.class, intent).setup();
        final LoginProcess login = controller.get();
        // Returns once the config holds a service id and the spinner has more than one entry, or
        // after ten seconds regardless, so tests that closed the server still get the page.
        waitFor(() -> PortalConnect.getConnect(null).getCfgInfo().getAttrSrvIdArray().length > 0
                && ((android.widget.Spinner) login.findViewById(R.id.spinner1)).getCount() > 1);
        return login;
    }

    /** Creates and starts the services the activity asked for, as the host would. */
    protected void runStartedServices() {
        Intent intent;
        // Drains every queued start, so a second call never builds the same service twice.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("android.intent.action.PortalHeartBeatService".equals(intent.getAction()))
                heartBeat = Robolectric.buildService(PortalHeartBeatService.class, intent).create().startCommand(0, 1).get();
            else {
                ead = Robolectric.buildService(EadAuthManager.class, intent).create().startCommand(0, 1).get();
                // Registering the binder makes a later bindService from the app connect to this
                // same instance.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                        new ComponentName(app, EadAuthManager.class), ead.onBind(intent));
            }
        }
    }

    protected PortalHeartBeatService heartBeat;
    protected EadAuthManager ead;

    protected static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog has been shown; String.valueOf turns the CharSequence message
        // into a String so it compares equal to plain strings.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
