/*
 * Writes timestamped, level-tagged lines to per-prefix, per-day text files under
 * CommonUtil.LOG_DIR, and prunes those files. writeLog filters by the shared static level, builds
 * the name prefix-yyyyMMdd.txt, rotates the file by size, then hands the line to the
 * class-synchronized appendFile. The delLogFile methods rely on getDateStr to read the date back
 * from such names: names it cannot parse count as invalid, and parsed ones are aged in whole days.
 * All state is static, so setLevel affects every caller in the process.
 */
package com.fenrivio.inode.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志类
 *
 */
public class Logger {
	
	/** 系统日志 */
	public static final String  INODE = "inode";
	
	/** PORTAL UDP日志文件名前缀 */
	public static final String PORTAL = "portal";
	
	/** PKG文件日志文件名前缀 */
	public static final String EAD_PKG = "eadpkg";
	
	/** PKG文件日志文件名前缀 */
	public static final String PORTAL_PKG = "portalpkg";
	
	/** 中间语言文件写入错误点信息到log文件 */
	public static final String EAD = "ead";
	/**
	 * 日志等级,正常运行情况下,只需记录FATAL、ERROR、WARN
	 */
	/** 致命错误 */
	public static final int Fatal = 0;
	
	/** 错误 */
	public static final int Error = 1;
	
	/** 警告 */
	public static final int Warn = 2;
	
	/** 提示 */
	public static final int Info = 3;
	
	/** 调试 */
	public static final int Debug = 4;
	/** 程序运行的细节 */
	public static final int Detail = 5;
	
	/** 日志等级,当日志等级大于某个等级时，就不进行日志记录 */
    private static int level = Error;
	
	/** 最大日志文件大小，1M */
	private final static int FILE_MAX = 1024 * 1024; 
	
	static {
		// 确保日志目录存在
		File path = new File(CommonUtil.LOG_DIR);
		// mkdirs also creates missing parents and runs once when the class loads; writeLog later
		// recreates only the last directory.
		path.mkdirs();
	}
	
	/**
	 * 设置日志等级
	 * @param l 等级
	 */
	public static void setLevel(int l){
		// Higher numbers are more verbose; writeLog keeps messages whose level is at or below this
		// value, so the default Error keeps only Fatal and Error.
		level = l;
	}
	
	/**
	 * 给定一个日志文件名,获得完整名称中包含的日志文件生成日期
	 * <p> 日志文件名称格式为::: portal-yyyyMMdd.txt
	 * 
	 * @param fileName 日志文件名
	 * @return 如果文件名称不合理,返回null;如果成功,返回文件名中包含的日志生成日期
	 */
	private static Date getDateStr(String fileName)
	{
		Date retDate = null;
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd");
		
		// Fourteen is the shortest accepted name: a one-character prefix, '-', eight date digits
		// and ".txt".
		if (fileName == null || fileName.length() < 14) {
			retDate = null;
		}
		else if (!fileName.endsWith(".txt")) {
			retDate = null;
		}
		else {
			// The first '-' is used, so "-old" copies still yield their date and are aged like the
			// main file, but a prefix containing '-' makes the date be read from the wrong place.
			if (fileName.indexOf("-") == -1 ||
			    fileName.indexOf("-") + 8 + 3 > fileName.length()) {
				retDate = null;
			}
			else {
				// For prefix "ead" the '-' is at index 3, so characters 4 to 11 are taken as the
				// date.
				String dateStr = fileName.substring(
						                     fileName.indexOf("-") + 1, 
						                     fileName.indexOf("-") + 9);
				if (dateStr.length() != "20080530".length()) {
					retDate = null;
				}
				else {
					try {
						retDate = fd.parse(dateStr);
					} catch (ParseException e) {
						// A parse failure is logged to the ead file and null is returned, so
						// callers treat the name as invalid; writeLog never calls back into
						// getDateStr.
						writeLog(EAD, Error, e.toString());
					}
				}
			}
		}
		
		return retDate;
	}
	
	/**
	 * 删除指定目录下的所有不合理的日志文件
	 * @param dir 指定目录
	 */
	private static void delInvalidLogFile(File dir)
	{
		File[] files = dir.listFiles();
		
		// Every entry whose name fails getDateStr is deleted, subdirectories included, though
		// File.delete succeeds only on empty ones.
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			
			Date oldDate = getDateStr(fileName);
			if (oldDate == null) {
				files[i].delete();
				continue;
			}
		}
	}
	
	/**
	 * 删除指定目录下的不合理的日志文件
	 * @param dir 指定目录
	 * @param days 如果文件中的日志,已经有days天了,那么就删除此文件
	 */
	public static void delLogFile(File dir,int days)
	{
		Date currentDate = new Date();
		File[] files = dir.listFiles();
		
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			
			Date oldDate = getDateStr(fileName);
			if (oldDate == null) {
				// Unparseable names are left alone here; delInvalidLogFile is the method that
				// removes them.
				continue;
			}
			
			long lOldTime = oldDate.getTime();
			long lCurrentTime = currentDate.getTime();
			// The parsed date is local midnight and the division truncates: a file dated the
			// previous day, checked at 10:00, is 34 hours old and gives 1, while today's file
			// gives 0.
			long sub = (lCurrentTime - lOldTime)/(3600 * 24 * 1000);
			if (sub >= days) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * 针对目标日志存放目录,删除所有不合理的文件,
	 * 再删除所有日期合理的日志文件
	 */
	public static void delLogFile()
	{
		String logdirName = CommonUtil.LOG_DIR;
		
		File dir = new File(logdirName);
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}

		delInvalidLogFile(dir);
		// With days 0, every file dated today or earlier has sub >= 0, so this pass removes all
		// remaining dated logs, today's included.
		delLogFile(dir, 0);
	}
	
	/**
	 * 信息输出
	 * @param log 输出信息
	 */
	public static void println(String log){
		// Prints only at exactly Debug, so the Detail level prints nothing.
		if (level == Debug){
			System.out.println(log);
		}
	}
	
	/**
	 * 日志记录
	 * 
	 * @param filePrefix 日志文件名前辍
	 * @param aLevel 日志等级
	 * @param logMsg 日志内容
	 */
	public static void writeLog(String filePrefix,int aLevel, String logMsg){
		// Example: with level Error (1), a Warn (2) message returns here unwritten.
		if(level < aLevel){
			return;
		}
		
		// 若目录不存在,就创建目录
		String logdirName = CommonUtil.LOG_DIR;
	    File logDir = new File(logdirName);
		if (!logDir.exists()) {
			if (!logDir.mkdir()){
				System.out.println("Create directory " + logdirName + " failed!");
			}
		}
		
		SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// 取得当前线程ID
		long currThreadId = Thread.currentThread().getId();
		String currThreadName = Long.toString(currThreadId);
		
		// Lines look like "yyyy-MM-dd HH:mm:ss [12] [Error]:  text" followed by a newline, with
		// the numeric thread id in brackets.
		String msg = fd.format(new Date()) + " [" + currThreadName + "] ";
		
		msg = msg + getLogLevel(aLevel);
		
		msg = msg + ":  " + logMsg + "\n";
		
		SimpleDateFormat datefd = new SimpleDateFormat("yyyyMMdd");
		String dateStr = datefd.format(new Date());
		// The date in the name makes each prefix start a fresh file when the day changes.
		String allFileName = CommonUtil.LOG_DIR + File.separator + filePrefix + "-" + dateStr + ".txt";
		File logfile = new File(allFileName);
		if (logfile.exists()) {
			long fileLen = logfile.length();
			// Size is checked before appending, so a file can pass a limit by one message. Over 2
			// MiB the file is discarded without a copy; between 1 and 2 MiB it replaces any
			// earlier -old copy and is removed, so the next write starts empty.
			if (fileLen > FILE_MAX * 2) {
				logfile.delete();
			}
			else if (fileLen > FILE_MAX) {
				File oldlogfile = new File(CommonUtil.LOG_DIR + File.separator + filePrefix + "-" + dateStr + "-old" + ".txt");
				if(oldlogfile.exists()){
					oldlogfile.delete();
				}
				CommonUtil.copyFile(logfile, oldlogfile);
				logfile.delete();
			}
		}
		
		// Covers both the first write of the day and a file just removed by rotation.
		if (!logfile.exists()) {
			try {
				if (!logfile.createNewFile()) {
					System.out.println("create file " + allFileName + " failed!");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		
		appendFile(logfile, msg);
	}
	
	/**
	 * 将日志等级转换为字符串表示
	 * 
	 * @param aLevel 日志等级
	 * @return 日志等级字符串
	 */
	private static String getLogLevel(int aLevel){
		String ret = "";
		// Detail falls through into the empty default, and any unknown level yields an empty tag.
		switch (aLevel) {
		case Fatal:
			ret = "[Fatal]";
			break;
		case Error:
			ret = "[Error]";
			break;
		case Warn:
			ret = "[Warn]";
			break;
		case Info:
			ret = "[Info]";
			break;
		case Debug:
			ret = "[Debug]";
			break;
		case Detail:
			ret = "[Detail]";
		default:
			;
		}
		return ret;
	}
	
	
	
	/**
	 * 向指定文件,写入指定内容
	 * 
	 * @param file 指定的文件对象
	 * @param buffer 要写入的内容
	 */
	private static synchronized void appendFile(File file,String buffer) {
		RandomAccessFile out = null;
		try {
			// "rw" creates the file if missing, and seeking to its length makes each call append;
			// the method is synchronized on the class so concurrent lines don't interleave, and
			// getBytes uses the platform default charset.
			out = new RandomAccessFile(file, "rw");
			out.seek(file.length());
			out.write(buffer.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out = null;
			}
		}
	}
	
}
