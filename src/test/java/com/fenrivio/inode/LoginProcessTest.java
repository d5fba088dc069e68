/*
 * Checks that the launcher intent resolves to LoginProcess, and that once the portal address
 * parameter is stored in the database, the login page shows its title, the account and password
 * fields, that address and a domain spinner that has an adapter.
 */
package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivio.inode.database.dao.DBManagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginProcessTest {

    @Test
    public void launcherOpensTheLoginPage() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.fenrivio.inode");
        // The address is written before the activity is built because the page reads
        // PORTAL_TRANSFER_IP from the database at setup, and the portalIp assertion below depends
        // on it.
        DBManagerAdapter db = new DBManagerAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.setParameterValue("PORTAL_TRANSFER_IP", "127.0.0.2");
        db.close();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Only the first resolved activity is compared, so LoginProcess must come first among the
        // launcher matches.
        assertEquals(LoginProcess.class.getName(), found.get(0).activityInfo.name);

        LoginProcess login = Robolectric.buildActivity(LoginProcess.class,
                main.setClassName("com.fenrivio.inode", found.get(0).activityInfo.name)).setup().get();
        assertEquals("iNode Client", ((TextView) login.findViewById(R.id.title)).getText().toString());
        assertNotNull(login.findViewById(R.id.login_edit_account));
        assertNotNull(login.findViewById(R.id.login_edit_pwd));
        assertEquals("127.0.0.2", ((TextView) login.findViewById(R.id.portalIp)).getText().toString());
        assertNotNull(((Spinner) login.findViewById(R.id.spinner1)).getAdapter());
    }
}
