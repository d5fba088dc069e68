package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.EditText;

import com.fenrivio.inode.ead.EadAuthManager;

import org.junit.After;
import org.junit.Before;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubs.EadServer;
import stubs.UserList;

/** The portal and EAD stand-ins on 127.0.0.2, the EAD one with a policy of the test's own. */
public abstract class EadTestBase extends PortalTestBase {
    protected EadServer eadServer;
    protected Path policy;

    @Before
    public void startEad() throws Exception {
        policy = Files.createTempFile("policy", ".txt");
        // The default adds result.action=offline to the base lines.
        writePolicy("result.action=offline");
        portal.eadIp = "127.0.0.2";
        eadServer = new EadServer("127.0.0.2", policy, new UserList(usersFile));
    }

    @After
    public void stopEad() throws Exception {
        // Subclass @After methods run before the superclass's, so the EAD server closes before the
        // portal's teardown.
        eadServer.close();
        Files.deleteIfExists(policy);
    }

    /**
     * Rewrites the whole file each time: base lines, then the extras given. A call such as
     * writePolicy("forceChangePassword=1") therefore also drops the result.action=offline from
     * startEad.
     */
    protected void writePolicy(String... extra) throws Exception {
        java.util.List<String> lines = new java.util.ArrayList<String>(Arrays.asList("serverVersion=iMCV500R003B04D001",
                "strategyMode=autoAdapt", "heartBeatInterval=1", "heartBeatOutTimes=3", "sessionTimeout=-1",
                "AVMode=PluginNeeded", "forcedAVs=Lookout", "userMessage=Welcome to the campus network",
                "result.downCountForNextAuth=0"));
        lines.addAll(Arrays.asList(extra));
        Files.write(policy, lines, StandardCharsets.UTF_8);
    }

    protected void installAntivirus() {
        PackageInfo lookout = new PackageInfo();
        lookout.packageName = "com.lookout";
        lookout.versionName = "8.1";
        lookout.applicationInfo = new ApplicationInfo();
        lookout.applicationInfo.packageName = "com.lookout";
        lookout.applicationInfo.nonLocalizedLabel = "Lookout Security";
        // Adds a package with this label and version to the shadow package manager, so it is
        // listed as installed during the check.
        shadowOf(app.getPackageManager()).installPackage(lookout);
    }

    /** Logs alice on; the security check runs in the EadAuthManager the host creates. */
    protected LoginProcess logOnAndCheck() throws Exception {
        LoginProcess login = logOn();
        // Waits until the server has recorded a message under key 3, so the check has really
        // started.
        assertTrue(waitFor(() -> eadServer.received.containsKey(3)));
        return login;
    }

    /** Logs alice on under a policy that forces a password change; the check waits for it. */
    protected LoginProcess logOnToAForcedChange() throws Exception {
        writePolicy("forceChangePassword=1");
        installAntivirus();
        LoginProcess login = logOn();
        // Waits for the login screen to start the forced-change screen; callers read it with
        // getNextStartedActivity.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return login;
    }

    /** Logs alice on from the login page and creates the services it starts. */
    protected LoginProcess logOn() throws Exception {
        LoginProcess login = launch(new Intent());
        ((EditText) login.findViewById(R.id.login_edit_account)).setText("alice");
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("secret1");
        ((android.widget.CheckBox) login.findViewById(R.id.login_save_password)).setChecked(true);
        ((Button) login.findViewById(R.id.onLoginButton)).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        // Creates the services the login started, since the host doesn't run them on its own.
        runStartedServices();
        return login;
    }
}
