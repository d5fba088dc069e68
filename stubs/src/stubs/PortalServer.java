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

import com.fenrivio.inode.ead.common.TeaEncrypt;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.security.MessageDigest;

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
			send(portal, client, new Reply((byte) 118, (short) 0));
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
		Long userId = id == null ? null : ByteBuffer.wrap(id).getLong();
		short serial = ByteBuffer.wrap(data).getShort(4);
		Reply reply;
		switch (data[1]) {
		case 110:
			reply = new Reply((byte) 111, serial).add(55, new byte[] { (byte) (encrypt ? 1 : 0) })
					.add(116, 8000L).add(60, serviceIds).add(61, serviceDescs).add(71, defaultService)
					.add(97, address).add(98, PORTAL_PORT);
			break;
		case 100:
			reply = new Reply((byte) 101, serial);
			String name = userName(attrs.get(101));
			String password = password(attrs.get(102), attrs.containsKey(56));
			String refusal = refusal(name, password);
			if (refusal != null) {
				reply.errCode = (byte) (online.containsValue(name) ? 2 : 1);
				reply.add(115, refusal);
				break;
			}
			userId = nextUserId++;
			online.put(userId, name);
			clients.put(userId, client);
			reply.add(109, handshakeInterval).add(119, handshakeTimeout);
			if (eadIp != null)
				reply.add(62, InetAddress.getByName(eadIp).getAddress()).add(63, eadPort);
			reply.add(100, userId.longValue()).add(114, "GigabitEthernet1/0/" + userId);
			break;
		case 104:
			if (silent)
				return;
			reply = new Reply((byte) 105, serial).add(111, new byte[] { (byte) (online.containsKey(userId) ? 0 : 1) })
					.add(109, handshakeInterval).add(119, handshakeTimeout);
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

	/**
	 * An answer as the client's PortalPacketAnalyse reads it: a 16-byte header, the MD5
	 * authenticator over the packet and the share key, then type-length-value attributes.
	 */
	static class Reply {
		private final ByteArrayOutputStream attrs = new ByteArrayOutputStream();
		private final byte type;
		private final short serial;
		private int count;
		byte errCode;

		Reply(byte type, short serial) {
			this.type = type;
			this.serial = serial;
		}

		Reply add(int attr, byte[] value) {
			attrs.write(attr);
			attrs.write(value.length + 2);
			attrs.write(value, 0, value.length);
			count++;
			return this;
		}

		Reply add(int attr, String value) {
			return add(attr, value.getBytes());
		}

		Reply add(int attr, int value) {
			return add(attr, ByteBuffer.allocate(4).putInt(value).array());
		}

		Reply add(int attr, long value) {
			return add(attr, ByteBuffer.allocate(8).putLong(value).array());
		}

		byte[] bytes() throws IOException {
			byte[] out = ByteBuffer.allocate(32 + attrs.size()).put((byte) 2).put(type).putShort(4, serial)
					.put(14, errCode).put(15, (byte) count).position(32).put(attrs.toByteArray()).array();
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(out);
				System.arraycopy(md5.digest(SHARE_KEY.getBytes()), 0, out, 16, 16);
			} catch (java.security.NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
			return out;
		}
	}

	private void send(DatagramSocket socket, SocketAddress client, Reply reply) throws IOException {
		byte[] out = reply.bytes();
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
