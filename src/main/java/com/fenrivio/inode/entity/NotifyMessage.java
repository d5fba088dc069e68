/*
 * Keeps the messages the screens show in one lazily created shared instance. The authentication
 * log and the current message live only in memory, while notification history is a text file with
 * one timestamped line per entry. setHisNotify appends by reading and rewriting the whole file,
 * and getHisNotify drops expired or unreadable lines, rewriting the file with what is left.
 */
package com.fenrivio.inode.entity;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.portal.PortalConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 界面显示的消息：认证日志、当前通知、历史通知、用户名、最近一次安全检查时间
 */
public class NotifyMessage {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 86,400,000 ms; the long literal keeps the product from overflowing when multiplied by the
	 * number of days.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static NotifyMessage instance = null;

	private StringBuilder authInfo = new StringBuilder();
	private String message = "";
	private String userName;
	private Date eadAuthTime;

	private NotifyMessage() {
	}

	public static synchronized NotifyMessage getInstance() {
		if (instance == null) {
			instance = new NotifyMessage();
		}
		return instance;
	}

	/** 销毁单例对象 */
	public static synchronized void distory() {
		// The next getInstance then builds a fresh, empty instance.
		instance = null;
	}

	/** 认证日志中追加一行（带时间） */
	public synchronized void setAuthInfoStr(String info) {
		authInfo.append(now()).append(" ").append(info).append("\n");
	}

	public synchronized String getAuthInfoStr() {
		return authInfo.toString();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		// Replaces the previous message, prefixed with the current time.
		this.message = now() + " " + message;
	}

	/** 历史通知文件中追加一条 */
	public synchronized void setHisNotify(String notify) {
		List<String> lines = readHistory();
		// Newlines become spaces so each entry stays on one line, which both readHistory and the
		// date parsing below depend on.
		lines.add(now() + " " + notify.replace('\n', ' '));
		writeHistory(lines);
	}

	/**
	 * The history, newest first, without the entries older than the NOTIFY_STORE_TIME
	 * parameter's days; those are removed from the file too.
	 */
	public synchronized String getHisNotify() {
		// Example: with the default 5 days, entries older than now minus 432,000,000 ms are
		// dropped.
		long oldest = System.currentTimeMillis() - storeDays() * DAY_MILLIS;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		List<String> kept = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		for (String line : readHistory()) {
			try {
				// The first 19 characters are the timestamp; shorter or unparsable lines are
				// skipped, and so removed from the file too.
				if (line.length() < DATE_FORMAT.length()
						|| sdf.parse(line.substring(0, DATE_FORMAT.length())).getTime() < oldest)
					continue;
			} catch (ParseException e) {
				continue;
			}
			kept.add(line);
			// The file is oldest first, so inserting at the front gives newest first.
			text.insert(0, line + "\n");
		}
		// Rewrites the file on every call, even when nothing was removed.
		writeHistory(kept);
		return text.toString();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getEadAuthTime() {
		return eadAuthTime;
	}

	public void setEadAuthTime(Date eadAuthTime) {
		this.eadAuthTime = eadAuthTime;
	}

	private static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	private static int storeDays() {
		try {
			// Any failure, whether a missing value, a non-number or an exception from the lookup,
			// falls back to 5 days.
			return Integer.parseInt((String) PortalConnect.getConnect(null).getDbmAdapter()
					.getParameterValue("NOTIFY_STORE_TIME"));
		} catch (Exception e) {
			return 5;
		}
	}

	private static List<String> readHistory() {
		List<String> lines = new ArrayList<String>();
		File file = new File(CommonUtil.HISTORY_NOTIFY_DIR);
		// A missing file means an empty history.
		if (!file.exists())
			return lines;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped; on a read error the lines read so far are returned
					// after logging.
					if (line.length() > 0)
						lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Logger.writeLog("ead", Logger.Error, e.toString());
		}
		return lines;
	}

	private static void writeHistory(List<String> lines) {
		try {
			// This constructor truncates the file, so the list given replaces the whole history.
			FileWriter writer = new FileWriter(CommonUtil.HISTORY_NOTIFY_DIR);
			try {
				for (String line : lines)
					writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Logger.writeLog("ead", Logger.Error, e.toString());
		}
	}
}
