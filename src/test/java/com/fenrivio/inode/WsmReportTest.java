/*
 * Runs the Wi-Fi reporting path end to end under Robolectric. A WsmServer object listens on a
 * loopback address, and the policy written through EadTestBase points the client at it. After
 * logon and a passed security check, the test reads what the client reported and then sends two
 * commands back. The second test builds, serializes and parses WSMPacket objects directly. It
 * checks byte offsets and that the parser refuses packets whose byte 15 does not fit the
 * attributes present.
 */
package com.fenrivio.inode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.wsm.WSMConstants;
import com.fenrivio.inode.wsm.WSMPacket;
import com.fenrivio.inode.wsm.WSMPkgHeader;
import com.fenrivio.inode.wsm.WSMPkgParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.WsmServer;

/** Job 17: Wi-Fi reports to the WSM stand-in and its notices. */
@RunWith(RobolectricTestRunner.class)
public class WsmReportTest extends EadTestBase {
    private WsmServer wsm;

    /**
     * Closes the server's socket after each test; the null check covers a test that never created
     * one, such as packetRules.
     */
    @After
    public void stopWsm() {
        if (wsm != null)
            wsm.close();
    }

    @Test
    public void scanReachesTheServerAndItsNoticesAreActedOn() throws Exception {
        wsm = new WsmServer("127.0.0.2");
        // The address and port match the WsmServer bound in the line above, so the client's
        // reports reach that object.
        writePolicy("WSMConfig=127.0.0.2;" + WsmServer.PORT + ";1;1");
        installAntivirus();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two scan results with distinct SSIDs; the assertions below expect both to arrive, with
        // "campus" among them.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("campus", "00:11:22:33:44:55", "", -60, 2412),
                ShadowScanResult.newInstance("guest", "00:11:22:33:44:66", "", -70, 2437)));
        logOnAndCheck();
        // Wrapping waitFor in assertTrue makes a condition that never comes true fail the test;
        // the security state must reach 0 before reports are awaited.
        assertTrue(waitFor(() -> EadAuthManager.SEC_STATE == 0));
        assertTrue(waitFor(() -> wsm.reports > 0));
        assertEquals("alice@1", wsm.userName);
        // The MAC is expected as twelve lowercase hex digits with no separators.
        assertEquals("001a2b3c4d5e", wsm.mac);
        assertEquals(1, wsm.interval);
        assertEquals(2, wsm.accessPoints.size());
        assertTrue(wsm.accessPoints.contains("campus"));

        // The server sends a keyword, not display text: the client is expected to show the app's
        // R.string.WSM_notify_msg for it, both in the NotifyMessage auth info and in the latest
        // toast's message view.
        wsm.send(WSMConstants.CLINET_MSG_CMD, "WSM_NOTIFY_MSG");
        String notice = app.getString(R.string.WSM_notify_msg);
        assertTrue(waitFor(() -> NotifyMessage.getInstance().getAuthInfoStr().contains(notice)));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null && notice.equals(((android.widget.TextView)
                ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString())));

        // An offline command should make the client log off, which the portal object sees as the
        // user no longer online.
        wsm.send(WSMConstants.CLINET_OFFLINE_CMD, "WSM_OFFLINE_MSG");
        assertTrue(waitFor(() -> !portal.isOnline("alice@1")));
    }

    @Test
    public void packetRules() {
        // The second header argument is the packet type: it lands in byte 1 here and comes back
        // from getType() as 4 for the notice below.
        WSMPacket report = new WSMPacket(new WSMPkgHeader((byte) 0, (byte) 1, (byte) 1));
        report.AddAttribute((byte) 3, new byte[] { 5, 0, 0, 0 });
        report.AddAttribute((byte) 1, new byte[] { 17, 3, 'a' });
        byte[] bytes = report.toBytes();
        // Each record is a type byte and a length byte that counts itself. Attribute 3 with four
        // value bytes gives length 6 at offsets 32 and 33. Attribute 1 also takes six bytes from
        // offset 38, with 0 rather than the given 17 as its first value byte.
        assertEquals(32 + 6 + 6, bytes.length);
        assertEquals(1, bytes[1]);
        assertEquals(1, bytes[15]);
        assertEquals(3, bytes[32]);
        assertEquals(6, bytes[33]);
        assertEquals(1, bytes[38]);
        assertEquals(6, bytes[39]);
        assertEquals(0, bytes[40]);

        WSMPacket notice = new WSMPacket(new WSMPkgHeader((byte) 0, (byte) 4, (byte) 1));
        notice.AddAttribute((byte) 61, "WSM_NOTIFY_MSG".getBytes());
        // Round trip: the parsed notice keeps type 4 and attribute 61's bytes unchanged.
        WSMPacket parsed = new WSMPkgParser().parse(notice.toBytes(), null);
        assertEquals(4, parsed.getHeader().getType());
        assertEquals("WSM_NOTIFY_MSG", new String(parsed.getAttribute((byte) 61)));

        // Raising byte 15 from 1 to 2 while only one attribute is present makes parse return null.
        byte[] miscounted = notice.toBytes();
        miscounted[15] = 2;
        assertEquals(null, new WSMPkgParser().parse(miscounted, null));

        // copyOf adds one zero byte, which is then set to 61: a second record with a type byte but
        // no length byte, which the parser also refuses.
        byte[] oneByteMore = java.util.Arrays.copyOf(notice.toBytes(), miscounted.length + 1);
        oneByteMore[15] = 2;
        oneByteMore[miscounted.length] = 61;
        assertEquals(null, new WSMPkgParser().parse(oneByteMore, null));
    }
}
