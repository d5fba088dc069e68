/*
 * Stand-in, not the real product: the user list that the portal and EAD stand-ins share, one
 * "name password" line a user in a plain text file.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserList {
	private final Path file;

	public UserList(Path file) {
		this.file = file;
	}

	public synchronized String password(String name) throws IOException {
		return read().get(name);
	}

	public synchronized void setPassword(String name, String password) throws IOException {
		Map<String, String> users = read();
		users.put(name, password);
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> user : users.entrySet())
			lines.add(user.getKey() + " " + user.getValue());
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	private Map<String, String> read() throws IOException {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split(" ", 2);
			if (parts.length == 2)
				users.put(parts[0], parts[1]);
		}
		return users;
	}
}
