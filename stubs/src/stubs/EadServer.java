/*
 * Stand-in, not the real product: a small EAD (endpoint admission) server for running the
 * client's security check here. It reads the client's UDP packets as EadPkgCreator writes them
 * (28-byte header, MD5 with EadPkgCreator.ShareKey, plain, compressed or TEA-encrypted XML) and
 * answers, in the layout EadPkgParser reads, from its own policy file (stubs/policy.txt).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.EadServer
 * then type "inform TEXT", "offline TEXT", "error" or "quit".
 */
package stubs;

import com.fenrivio.inode.ead.common.EadPkgCreator;
import com.fenrivio.inode.ead.common.EadPkgHeader;
import com.fenrivio.inode.ead.common.TeaEncrypt;
import com.fenrivio.inode.ead.xml.XmlFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Listens for UDP on port 9019 and hands each packet to answer(), which drops it unless bytes 6 to
 * 21 equal the MD5 of the packet, with that field zeroed, followed by the share key. For a valid
 * packet it remembers the sender as the client, unpacks the XML through body() and items(), and
 * stores the result in received under the message type. It then rereads the policy file and
 * replies by type through send(), which builds the 28-byte header, optionally TEA-encrypts the
 * body, and signs the packet the same way. sendInform and sendErrNotice send nothing until a valid
 * packet has arrived.
 */
public class EadServer {
	public static final int PORT = 9019;
	private static final Pattern ITEM = Pattern.compile("<i n=\"([^\"]*)\">(.*?)</i>", Pattern.DOTALL);
	private static final Charset GBK = Charset.forName("GBK");

	/** Whether the answers' XML is TEA-encrypted. */
	public boolean encrypt = true;
	/** What the client reported in each message, by message type. */
	public final Map<Integer, Map<String, List<String>>> received = new LinkedHashMap<Integer, Map<String, List<String>>>();

	private final Path policyFile;
	private final UserList users;
	private final DatagramSocket socket;
	private SocketAddress client;

	public EadServer(String address, Path policyFile, UserList users) throws IOException {
		this.policyFile = policyFile;
		this.users = users;
		socket = new DatagramSocket(new InetSocketAddress(address, PORT));
		PortalServer.serve(socket, this::answer);
	}

	public static void main(String[] args) throws IOException {
		String address = args.length > 0 ? args[0] : "127.0.0.2";
		EadServer server = new EadServer(address, Paths.get("stubs/policy.txt"),
				new UserList(Paths.get("stubs/users.txt")));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("quit");) {
			String[] words = line.split(" ", 2);
			String text = words.length > 1 ? words[1] : "";
			if (words[0].equals("inform")) server.sendInform("inform", text);
			else if (words[0].equals("offline")) server.sendInform("offline", text);
			else if (words[0].equals("error")) server.sendErrNotice();
		}
		server.close();
	}

	public void close() {
		socket.close();
	}

	/** SEC_INFORM (160) to the last client: a message, or an offline order. */
	public synchronized void sendInform(String type, String message) throws IOException {
		send(client, (short) 160, 0, item("notifyType", type) + item("notifyMessage", message));
	}

	/** SEC_ERR_NOTICE (16): the user is not online here. */
	public synchronized void sendErrNotice() throws IOException {
		send(client, (short) 16, 0, item("errorType", "userNotOnline"));
	}

	/** The XML body of a client packet, decrypted and decompressed as its header says. */
	public static String body(byte[] pkg) throws Exception {
		int title = ByteBuffer.wrap(pkg).getInt(0);
		byte[] data = Arrays.copyOfRange(pkg, EadPkgHeader.EAD_PKG_HEADER_LEN, pkg.length);
		if (title == EadPkgCreator.COMPRESS_ENCRYPT_EAD_TITLE
				|| (title == EadPkgCreator.COMMON_EAD_TITLE && !new String(data, 0, Math.min(6, data.length)).equals("<data>")))
			TeaEncrypt.getInstance().dencrypt(data);
		if (title != EadPkgCreator.COMMON_EAD_TITLE) {
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		}
		int end = data.length;
		while (end > 0 && data[end - 1] == 0)
			end--;
		return new String(data, 0, end, GBK);
	}

	/** The items of an XML body, each name with all its values. */
	public static Map<String, List<String>> items(String xml) {
		Map<String, List<String>> items = new LinkedHashMap<String, List<String>>();
		Matcher m = ITEM.matcher(xml);
		while (m.find()) {
			String value = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&#034;", "\"")
					.replace("&#039;", "'").replace("&amp;", "&");
			items.computeIfAbsent(m.group(1), k -> new ArrayList<String>()).add(value);
		}
		return items;
	}

	private static String item(String name, String value) {
		return XmlFormatter.formatElement(name, XmlFormatter.shiftString(value));
	}

	private synchronized void answer(SocketAddress from, byte[] pkg) throws Exception {
		byte[] check = pkg.clone();
		Arrays.fill(check, 6, 22, (byte) 0);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(check);
		if (!Arrays.equals(md5.digest(EadPkgCreator.ShareKey.getBytes()), Arrays.copyOfRange(pkg, 6, 22)))
			return;
		client = from;
		int msgId = ByteBuffer.wrap(pkg).getInt(22);
		int type = ByteBuffer.wrap(pkg).getShort(26);
		Map<String, List<String>> items = items(body(pkg));
		received.put(type, items);
		List<String[]> policy = policy();
		StringBuilder xml = new StringBuilder();
		switch (type) {
		case 1: // SEC_START -> SEC_CHECK_LIST
			for (String[] p : policy)
				if (!p[0].startsWith("result."))
					xml.append(item(p[0], p[1]));
			send(from, (short) 2, msgId, xml.toString());
			break;
		case 3: // SEC_CHECK_RESULT -> SEC_CHCK_SUCCESS or SEC_CHECK_FAIL
			List<String> unmet = unmet(policy, items);
			String action = value(policy, "result.action", "offline");
			if (unmet.isEmpty()) {
				xml.append(item("action", "pass"));
				xml.append(item("isRealtimeMonitor", value(policy, "result.isRealtimeMonitor", "false")));
				xml.append(item("monitorInterval", value(policy, "result.monitorInterval", "30")));
				xml.append(item("realtimeMonitorAll", value(policy, "result.realtimeMonitorAll", "false")));
				send(from, (short) 4, msgId, xml.toString());
			} else {
				xml.append(item("action", action));
				xml.append(item("downCountForNextAuth", value(policy, "result.downCountForNextAuth", "0")));
				for (String u : unmet)
					xml.append(u.startsWith("<i") ? u : item("dissatisfactory", u));
				send(from, (short) 6, msgId, xml.toString());
			}
			break;
		case 7: // SEC_MONITOR_REPORT -> SEC_MONITOR_RESULT when something changed, else the respond
			if (items.containsKey("exceptionAlert") || items.containsKey("AVexception") || items.containsKey("ASexception")
					|| !first(items, "blackSofts").isEmpty() || !first(items, "whiteSofts").isEmpty()) {
				xml.append(item("action", value(policy, "result.action", "offline")));
				xml.append(item("timeout", value(policy, "result.downCountForNextAuth", "0")));
				send(from, (short) 10, msgId, xml.toString());
			} else {
				send(from, (short) 8, msgId, "");
			}
			break;
		case 17: // SEC_HEARTBEAT
			send(from, (short) 18, msgId, item("action", "pass"));
			break;
		case 19: // SEC_OFFLINE
			send(from, (short) 20, msgId, "");
			break;
		case 49: // SEC_CHANGE_PASSWORD -> SEC_CHGPASSWD_RESULT
			String name = first(items, "userName").split("@")[0];
			String oldPassword = decrypt(first(items, "oldPassword"));
			if (oldPassword.equals(users.password(name))) {
				users.setPassword(name, decrypt(first(items, "newPassword")));
				send(from, (short) 50, msgId, item("result", "success"));
			} else {
				send(from, (short) 50, msgId, item("result", "fail") + item("failReason", "the old password is wrong"));
			}
			break;
		default:
			break;
		}
	}

	/** The policy items that the report does not meet, as dissatisfactory values or whole items. */
	private static List<String> unmet(List<String[]> policy, Map<String, List<String>> report) {
		List<String> unmet = new ArrayList<String>();
		String action = value(policy, "result.action", "offline");
		String forcedAVs = value(policy, "forcedAVs", "");
		if (!forcedAVs.isEmpty() && !"PluginForbidden".equals(value(policy, "AVMode", ""))) {
			boolean found = false;
			for (String r : report.getOrDefault("checkResult", new ArrayList<String>()))
				found |= r.startsWith("AV-Software|")
						&& Arrays.asList(forcedAVs.split("\\|")).contains(r.substring("AV-Software|".length()));
			if (!found)
				unmet.add("AV-Software|" + action);
		}
		if (!value(policy, "forcedASs", "").isEmpty() && !first(report, "AScheckResult").startsWith("AS-Software|"))
			unmet.add(item("ASdissatisfactory", "AS-Software|" + action));
		if (!first(report, "blackSofts").isEmpty())
			unmet.add(item("blackSofts", first(report, "blackSofts")));
		if (!first(report, "whiteSofts").isEmpty())
			unmet.add(item("whiteSofts", first(report, "whiteSofts")));
		if ("true".equals(value(policy, "autoLock", "")) && "false".equals(first(report, "isAutoLock")))
			unmet.add(item("Androiddissatisfactory", "AutoLockFail|" + action));
		if ("true".equals(value(policy, "blueTooth", "")) && "true".equals(first(report, "isBlueTooth")))
			unmet.add(item("Androiddissatisfactory", "BlueToothFail|" + action));
		if ("true".equals(value(policy, "autoLocation", "")) && "true".equals(first(report, "isAutoLocation")))
			unmet.add(item("Androiddissatisfactory", "LocationFail|" + action));
		return unmet;
	}

	private static String first(Map<String, List<String>> items, String name) {
		List<String> values = items.get(name);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	private static String value(List<String[]> policy, String name, String otherwise) {
		for (String[] p : policy)
			if (p[0].equals(name))
				return p[1];
		return otherwise;
	}

	private List<String[]> policy() throws IOException {
		List<String[]> policy = new ArrayList<String[]>();
		for (String line : Files.readAllLines(policyFile, StandardCharsets.UTF_8))
			if (!line.startsWith("#") && line.contains("="))
				policy.add(line.split("=", 2));
		return policy;
	}

	/** A password as the client's FuncUtil.encrypt writes it: DES with the client's key, Base64. */
	private static String decrypt(String text) throws Exception {
		java.lang.reflect.Field key = com.fenrivio.inode.ead.common.FuncUtil.class.getDeclaredField("USER_PASSWORD_KEY");
		key.setAccessible(true);
		javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
				.generateSecret(new javax.crypto.spec.DESKeySpec((byte[]) key.get(null))));
		return new String(des.doFinal(com.fenrivio.inode.common.Base64.decode(text.getBytes())));
	}

	/** Writes a packet as EadPkgParser reads it: header, (encrypted) XML, MD5 with the share key. */
	private void send(SocketAddress to, short type, int msgId, String items) throws IOException {
		if (to == null)
			return;
		byte[] body = ("<data>\n" + items + "</data>\n").getBytes(GBK);
		if (encrypt)
			body = TeaEncrypt.getInstance().encrypt(body);
		byte[] pkg = new byte[EadPkgHeader.EAD_PKG_HEADER_LEN + body.length];
		ByteBuffer.wrap(pkg).putInt(EadPkgCreator.COMMON_EAD_TITLE).putShort((short) pkg.length)
				.putInt(22, msgId).putShort(26, type).position(28);
		System.arraycopy(body, 0, pkg, 28, body.length);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(pkg);
			System.arraycopy(md5.digest(EadPkgCreator.ShareKey.getBytes()), 0, pkg, 6, 16);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		socket.send(new DatagramPacket(pkg, pkg.length, to));
	}
}
