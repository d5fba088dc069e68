/*
 * Stand-in, not the real product: a small portal server for running the client here. It answers
 * the client's UDP packets (domain request, log-in, handshake, log-out) from its own user list,
 * in the packet layout of the client's PortalPacketBuilder and PortalPacketAnalyse, on loopback.
 * On port 80 of the same address (where it may bind) it answers the client's server-address
 * probe (PortalConnect.getTransferIp, pointed here by -Dinode.probe.addresses) with a redirect
 * that names this server.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.PortalServer
 * then type "silent", "answer", "notice" or "quit".
 */
package stubs;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.ead.common.TeaEncrypt;
import com.fenrivio.inode.portal.PacketHeader;
import com.fenrivio.inode.portal.PortalPacketBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PortalServer {
	public static final String SHARE_KEY = "SHARE_KEY_PLACEHOLDER";
	public static final int TRANSFER_PORT = 50200;
	public static final int PORTAL_PORT = 50100;

	public String serviceIds = "1,2";
	public String serviceDescs = "Staff,Guest";
	public String defaultService = "1";
	public boolean encrypt = true;
	public long handshakeInterval = 30000;
	public long handshakeTimeout = 100000;
	/** The EAD server that the log-in answer names; none when null. */
	public String eadIp;
	public int eadPort = 9019;

	private final String address;
	private final UserList users;
	private final DatagramSocket transfer;
	private final DatagramSocket portal;
	private ServerSocket probe;
	private final Map<Long, String> online = new HashMap<Long, String>();
	private final Map<Long, SocketAddress> clients = new HashMap<Long, SocketAddress>();
	private long nextUserId = 1;
	private volatile boolean silent;

	public PortalServer(String address, UserList users) throws SocketException {
		this.address = address;
		this.users = users;
		transfer = new DatagramSocket(new InetSocketAddress(address, TRANSFER_PORT));
		portal = new DatagramSocket(new InetSocketAddress(address, PORTAL_PORT));
		serve(transfer, (from, data) -> answer(transfer, from, data));
		serve(portal, (from, data) -> answer(portal, from, data));
		try {
			probe = new ServerSocket();
			probe.bind(new InetSocketAddress(address, 80));
			Thread thread = new Thread(new Runnable() {
				public void run() {
					while (!probe.isClosed())
						redirect();
				}
			});
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			System.err.println("no address probe responder: " + e);
		}
	}

	/** Answers one HTTP request with a redirect to this portal server. */
	private void redirect() {
		try (Socket client = probe.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			for (String line; (line = in.readLine()) != null && !line.isEmpty();)
				;
			client.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: http://" + address
					+ "/portal\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			// closed
		}
	}

	public static void main(String[] args) throws IOException {
		PortalServer server = new PortalServer(args.length > 0 ? args[0] : "127.0.0.2",
				new UserList(Paths.get(args.length > 1 ? args[1] : "stubs/users.txt")));
		server.eadIp = server.address;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("quit");) {
			if (line.equals("silent")) server.setSilent(true);
			else if (line.equals("answer")) server.setSilent(false);
			else if (line.equals("notice")) server.sendNotice();
		}
		server.close();
	}

	/** Stops (or starts again) answering handshakes. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public synchronized boolean isOnline(String name) {
		return online.containsValue(name);
	}

	/** Sends the portal notice (118) to every client online, and takes them offline. */
	public synchronized void sendNotice() throws IOException {
		for (SocketAddress client : clients.values())
			send(portal, client, new PortalPacketBuilder(new PacketHeader((byte) 118)));
		online.clear();
		clients.clear();
	}

	public void close() throws IOException {
		transfer.close();
		portal.close();
		if (probe != null)
			probe.close();
	}

	/** What a stand-in does with one datagram. */
	interface Receiver {
		void receive(SocketAddress from, byte[] data) throws Exception;
	}

	/** Hands each datagram the socket receives to the receiver, on a daemon thread, until it closes. */
	static void serve(final DatagramSocket socket, final Receiver receiver) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[65535];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						socket.receive(packet);
						receiver.receive(packet.getSocketAddress(), Arrays.copyOf(buf, packet.getLength()));
					} catch (Exception e) {
						// closed, or a packet it can't read
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** The attributes of a request: type-length-value records after the 32-byte header. */
	static Map<Integer, byte[]> attributes(byte[] data) {
		Map<Integer, byte[]> attrs = new HashMap<Integer, byte[]>();
		for (int i = 32; i + 2 <= data.length;) {
			int len = data[i + 1] & 0xff;
			if (len < 2 || i + len > data.length)
				break;
			byte[] value = new byte[len - 2];
			System.arraycopy(data, i + 2, value, 0, value.length);
			attrs.put(data[i] & 0xff, value);
			i += len;
		}
		return attrs;
	}

	private synchronized void answer(DatagramSocket socket, SocketAddress client, byte[] data) throws IOException {
		Map<Integer, byte[]> attrs = attributes(data);
		byte[] id = attrs.get(100);
		Long userId = id == null ? null : CommonUtil.bytesToLong(id);
		PacketHeader header = new PacketHeader();
		header.serialNo = CommonUtil.bytesToShort(data, 4);
		PortalPacketBuilder reply = new PortalPacketBuilder(header);
		switch (data[1]) {
		case 110:
			header.type = 111;
			reply = new PortalPacketBuilder(header);
			reply.addAttr(55, Byte.valueOf((byte) (encrypt ? 1 : 0)));
			reply.addAttr(116, Long.valueOf(8000));
			reply.addAttr(60, serviceIds);
			reply.addAttr(61, serviceDescs);
			reply.addAttr(71, defaultService);
			reply.addAttr(97, address);
			reply.addAttr(98, Integer.valueOf(PORTAL_PORT));
			break;
		case 100:
			header.type = 101;
			String name = userName(attrs.get(101));
			String password = password(attrs.get(102), attrs.containsKey(56));
			String refusal = refusal(name, password);
			if (refusal != null) {
				header.errCode = (byte) (online.containsValue(name) ? 2 : 1);
				reply = new PortalPacketBuilder(header);
				reply.addAttr(115, refusal);
				break;
			}
			userId = nextUserId++;
			online.put(userId, name);
			clients.put(userId, client);
			reply = new PortalPacketBuilder(header);
			reply.addAttr(109, Long.valueOf(handshakeInterval));
			reply.addAttr(119, Long.valueOf(handshakeTimeout));
			if (eadIp != null) {
				reply.addAttr(62, Integer.valueOf(CommonUtil.bytesToInt(CommonUtil.convertIp(eadIp))));
				reply.addAttr(63, Integer.valueOf(eadPort));
			}
			reply.addAttr(100, userId);
			reply.addAttr(114, "GigabitEthernet1/0/" + userId);
			break;
		case 104:
			if (silent)
				return;
			header.type = 105;
			reply = new PortalPacketBuilder(header);
			reply.addAttr(111, Byte.valueOf((byte) (online.containsKey(userId) ? 0 : 1)));
			reply.addAttr(109, Long.valueOf(handshakeInterval));
			reply.addAttr(119, Long.valueOf(handshakeTimeout));
			break;
		case 102:
			online.remove(userId);
			clients.remove(userId);
			return;
		default:
			return;
		}
		send(socket, client, reply);
	}

	private void send(DatagramSocket socket, SocketAddress client, PortalPacketBuilder reply) throws IOException {
		byte[] out = reply.composePacket(SHARE_KEY.getBytes(), SHARE_KEY.length());
		socket.send(new DatagramPacket(out, out.length, client));
	}

	/** name@domain; a version sent in front of the name (0x06 0x07, Base64, two blanks) is dropped. */
	private static String userName(byte[] value) {
		String name = new String(value, Charset.forName("GBK"));
		if (value.length > 1 && value[0] == 0x06 && value[1] == 0x07)
			name = name.substring(name.indexOf("  ") + 2);
		return name;
	}

	/** The password as the client writes it: TEA-encrypted and zero-padded when flagged. */
	private static String password(byte[] value, boolean encrypted) {
		if (!encrypted)
			return new String(value);
		TeaEncrypt.getInstance().dencrypt(value);
		int end = 0;
		while (end < value.length && value[end] != 0)
			end++;
		return new String(value, 0, end);
	}

	/** Null when the user may log on, else the reason. */
	private String refusal(String nameWithDomain, String password) throws IOException {
		String name = nameWithDomain;
		int at = name.indexOf('@');
		if (at >= 0) {
			if (!("," + serviceIds + ",").contains("," + name.substring(at + 1) + ","))
				return "unknown service type";
			name = name.substring(0, at);
		}
		if (online.containsValue(nameWithDomain))
			return "user already online";
		if (!password.equals(users.password(name)))
			return "wrong user name or password";
		return null;
	}
}
