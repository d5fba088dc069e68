/*
 * Stand-in, not the real product: a small WSM (wireless security) server for running the
 * client's Wi-Fi reports here. It reads the reports as the client's WSMPacket writes them
 * (header, MD5 with WSMConstants.INODE_WSM_SHAREKEY, interval and time attributes, the connection
 * record and one record per access point), keeps what the last one said, and on demand sends a
 * notice (type 4) or an offline order (type 2) in the layout the client's WSMPkgParser reads.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.WsmServer
 * then type "notice", "offline" or "quit". Its address and port go into the EAD policy's
 * WSMConfig line: "WSMConfig=127.0.0.2;9020;INTERVAL;SCANS".
 */
package stubs;

import com.fenrivio.inode.wsm.WSMConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WsmServer {
	public static final int PORT = 9020;

	/** What the last valid report said. */
	public volatile String userName;
	public volatile String mac;
	public volatile int interval;
	public volatile List<String> accessPoints = new ArrayList<String>();
	public volatile int reports;

	private final DatagramSocket socket;
	private volatile SocketAddress client;

	public WsmServer(String address) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(address, PORT));
		PortalServer.serve(socket, this::read);
	}

	public static void main(String[] args) throws Exception {
		WsmServer server = new WsmServer(args.length > 0 ? args[0] : "127.0.0.2");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("quit");) {
			if (line.equals("notice")) server.send(WSMConstants.CLINET_MSG_CMD, "WSM_NOTIFY_MSG");
			else if (line.equals("offline")) server.send(WSMConstants.CLINET_OFFLINE_CMD, "WSM_OFFLINE_MSG");
			else System.out.println(server.userName + " " + server.mac + " " + server.accessPoints);
		}
		server.close();
	}

	public void close() {
		socket.close();
	}

	/** Sends a notice or an offline order whose attribute 61 names the message. */
	public void send(byte type, String message) throws Exception {
		byte[] text = message.getBytes();
		byte[] out = new byte[WSMConstants.MIN_PACKET_BUF_LEN + 2 + text.length];
		out[WSMConstants.MIN_PACKET_BUF_LEN] = WSMConstants.TYPE_INFO_MESSAGE;
		out[WSMConstants.MIN_PACKET_BUF_LEN + 1] = (byte) (2 + text.length);
		System.arraycopy(text, 0, out, WSMConstants.MIN_PACKET_BUF_LEN + 2, text.length);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(out);
		System.arraycopy(md5.digest(WSMConstants.INODE_WSM_SHAREKEY.getBytes()), 0, out, WSMConstants.HEADER_LEN, 16);
		out[0] = WSMConstants.VERSION;
		out[1] = type;
		out[15] = 1;
		socket.send(new DatagramPacket(out, out.length, client));
	}

	private void read(SocketAddress from, byte[] data) throws Exception {
		// The authenticator covers the packet with the header and the authenticator still zero.
		byte[] check = data.clone();
		Arrays.fill(check, 0, WSMConstants.MIN_PACKET_BUF_LEN, (byte) 0);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(check);
		if (data[1] != WSMConstants.WLAN_INFO_REPORT || !Arrays.equals(md5.digest(WSMConstants.INODE_WSM_SHAREKEY.getBytes()),
				Arrays.copyOfRange(data, WSMConstants.HEADER_LEN, WSMConstants.MIN_PACKET_BUF_LEN)))
			return;
		client = from;
		List<String> aps = new ArrayList<String>();
		for (int i = WSMConstants.MIN_PACKET_BUF_LEN; i < data.length;) {
			byte type = data[i];
			if (type == WSMConstants.TYPE_CONTAINER_ITEM) {
				int len = ByteBuffer.wrap(data, i + 1, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
				record(Arrays.copyOfRange(data, i + 3, i + len), aps);
				i += len;
			} else {
				int len = data[i + 1] & 0xff;
				if (type == WSMConstants.TYPE_REPORT_INTERVAL)
					interval = ByteBuffer.wrap(data, i + 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				i += len;
			}
		}
		accessPoints = aps;
		reports++;
	}

	/** A connection record (user name, MAC) or an access point record (BSSID, SSID, ...). */
	private void record(byte[] tlv, List<String> aps) {
		for (int i = 0; i + 2 <= tlv.length;) {
			int len = tlv[i + 1] & 0xff;
			byte[] value = Arrays.copyOfRange(tlv, i + 2, i + len);
			if (tlv[i] == WSMConstants.TYPE_USER_NAME)
				userName = new String(value);
			else if (tlv[i] == WSMConstants.TYPE_CIENT_MAC_ADDRESS)
				mac = String.format("%0" + 2 * value.length + "x", new java.math.BigInteger(1, value));
			else if (tlv[i] == WSMConstants.TYPE_AP_SSID)
				aps.add(new String(value));
			i += len;
		}
	}
}
