/*
 * Writes the app's log lines to rotating text files under the app's files directory, optionally
 * copies them to Logcat, and can zip those files into one archive. A static initializer sets up a
 * java.util.logging Logger with a FileHandler before any call. Each level method builds one line
 * with convertLog and passes it to that logger. It then calls the matching android.util.Log method
 * when setDebug(true) was called. The toLogString helpers turn an Intent, Bundle or SendMsg into
 * one line of text for a message. makeLogsFile zips the log directory on demand.
 */
package dd.watchmaster.common.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.ContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WmLogger {

	public enum TAG {UI, LIVE, OGQ, WEATHER, LOGIN, WATCH_COMMUNICATE, API, ETC, DRAW, BILLING}

	/**
	 * Each file is capped at 1024 * 512 bytes (512 KB); with LOG_FILE_MAX_COUNT of 4, FileHandler
	 * keeps at most four generations, about 2 MB in all.
	 */
	private static final int LOG_FILE_SIZE_LIMIT = 1024 * 512;
	private static final int LOG_FILE_MAX_COUNT = 4;
	/**
	 * FileHandler replaces %g with the generation number, so the files are Log0.txt to Log3.txt,
	 * with Log0.txt the one being written.
	 */
	private static final String LOG_FILE_NAME = "Log%g.txt";

	private static final int MIN_STACK_OFFSET = 5;
	/**
	 * Shared by every formatted record together with the Date below, which is reset to the current
	 * time before each use.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.US);
	private static final Date date = new Date();

	/**
	 * Only switches the Logcat copy; file output depends only on whether the static initializer
	 * managed to build the logger.
	 */
	private static boolean isAdbLog;

	private static FileHandler fileHandler;
	private static Logger logger;

	public static void setDebug(boolean enable) {
		isAdbLog = enable;
	}

	static {
		try {
			String logPath = ContextProvider.getContext().getFilesDir() + File.separator + "log";
			File logDir = new File(logPath);
			// The mkdir result is ignored; if the directory still cannot be made, the FileHandler
			// constructor throws and the catch below leaves logger null.
			if (!logDir.exists()) logDir.mkdir();
			// The final true makes the handler append to the existing files, so log history
			// survives a process restart.
			fileHandler = new FileHandler(logPath + File.separator + LOG_FILE_NAME, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
			fileHandler.setFormatter(new Formatter() {
				@Override
				public String format(LogRecord record) {
					date.setTime(System.currentTimeMillis());
					// Only the message is written, behind a timestamp taken at format time; the
					// record level is not printed, and the newline comes from convertLog.
					return new StringBuilder(80).append(formatter.format(date)).append(record.getMessage()).toString();
				}
			});

			logger = Logger.getLogger(WmLogger.class.getName());
			logger.addHandler(fileHandler);
			logger.setLevel(Level.ALL);
			// Without this, each record would also be passed to the root logger's handlers.
			logger.setUseParentHandlers(false);
		} catch (Exception ex) {
			// After a failure logger stays null; every level method checks for that and then only
			// writes to Logcat, if enabled.
			ex.printStackTrace();
		}
	}


	private static String convertLog(TAG tag, String message) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int stackOffset = getStackOffset(trace);
		return String.format("V/%s(%d) [%s:%d]: %s\n", tag.name(), Binder.getCallingPid(), trace[stackOffset].getFileName(), trace[stackOffset].getLineNumber(), message);
	}

	private static int getStackOffset(StackTraceElement[] trace) {
		// Scans from MIN_STACK_OFFSET and returns the index just before the first frame whose
		// class is not java.util.logging.Logger; -1 when there is no such frame makes convertLog
		// throw, which the caller's catch absorbs.
		for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
			StackTraceElement e = trace[i];
			if (!e.getClassName().equals(Logger.class.getName())) {
				return --i;
			}
		}
		return -1;
	}

	private static String getSimpleClassName(String name) {
		int lastIndex = name.lastIndexOf(".");
		// "a.b.Foo" gives "Foo"; a name without a dot comes back whole, because lastIndexOf
		// returns -1 and substring(0) is used.
		return name.substring(lastIndex + 1);
	}

	public static void v(TAG tag, String message) {
		try {
			// v, d and i all write at INFO to the file; only the Logcat priority differs among
			// them.
			if (logger != null)
				logger.log(Level.INFO, convertLog(tag, message));

			if (isAdbLog)
				Log.v(tag.name(), message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void d(TAG tag, String message) {
		try {
			if (logger != null)
				logger.log(Level.INFO, convertLog(tag, message));

			if (isAdbLog)
				Log.d(tag.name(), message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void i(TAG tag, String message) {
		try {
			if (logger != null)
				logger.log(Level.INFO, convertLog(tag, message));

			if (isAdbLog)
				Log.i(tag.name(), message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void w(TAG tag, String message) {
		try {
			// Logged at WARNING; the file line looks the same, since the formatter does not print
			// the level.
			if (logger != null)
				logger.log(Level.WARNING, convertLog(tag, message));

			if (isAdbLog)
				Log.w(tag.name(), message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void e(TAG tag, String message) {
		try {
			if (logger != null) {
				logger.log(Level.SEVERE, convertLog(tag, message));
			}

			if (isAdbLog) {
				Log.e(tag.name(), message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void e(TAG tag, Throwable tr) {
		if (tr == null)
			return;

		try {
			if (logger != null) {
				ByteArrayOutputStream arr = new ByteArrayOutputStream();
				tr.printStackTrace(new PrintStream(arr));
				// The stack trace text goes in as is, without the convertLog prefix, so it has no
				// tag, pid or source location.
				logger.log(Level.SEVERE, new String(arr.toByteArray(), Charset.forName("UTF-8")));
			}

			if (isAdbLog)
				tr.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static String toLogString(Intent intent) {


		// A null Intent gives null, while a null Bundle gives the string "NULL".
		if (intent == null)
			return null;

		try {
			StringBuffer buff = new StringBuffer();
			// Result looks like "Action:X / Bundle:{k:v}"; the bundle part is added only when the
			// intent has extras.
			buff.append("Action:" + intent.getAction());

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				buff.append(" / ");
				buff.append(toLogString(bundle));
			}

			return buff.toString();
		} catch (Exception ex) {
			return "NULL";
		}
	}

	public static String toLogString(Bundle bundle) {

		if (bundle == null)
			return "NULL";

		try {
			StringBuffer buff = new StringBuffer();
			buff.append("Bundle:{");
			boolean bFirst = true;
			// Keys {a=1, b=2} give "Bundle:{a:1, b:2}", in the bundle's keySet order; any
			// exception while reading values gives "NULL".
			for (String key : bundle.keySet()) {
				if (!bFirst)
					buff.append(", ");

				Object value = bundle.get(key);
				buff.append(key + ":" + value);
				bFirst = false;
			}
			buff.append("}");
			return buff.toString();
		} catch (Exception ex) {
			return "NULL";
		}

	}

	public static String toLogString(SendMsg msg) {

		if (msg == null)
			return null;

		try {
			StringBuffer buff = new StringBuffer();
			buff.append("MessageKey:" + msg.getKey().name());

			// The extras part is appended only for a non-empty map, so a bare key gives just
			// "MessageKey:K".
			if (msg.getMap() != null && msg.getMap().size() > 0) {
				buff.append(" / Extras:{");

				boolean bFirst = true;
				for (String key : msg.getMap().keySet()) {
					Object value = msg.getMap().get(key);
					if (!bFirst)
						buff.append(", ");
					buff.append(key + ":" + value);
					bFirst = false;
				}
				buff.append("}");
			}

			return buff.toString();
		} catch (Exception ex) {
			return "NULL";
		}

	}


	public static File makeLogsFile() {
		File logDir = new File(ContextProvider.getContext().getFilesDir() + File.separator + "log");
		// Returns null when the log directory is missing; otherwise the archive name is <device
		// UUID>_log<yyMMddHHmmss>.zip.
		if (logDir.exists() || logDir.isDirectory()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			// The zip is written to the files directory, not into the log directory, so it is not
			// picked up when the next archive is built.
			return directoryZip(logDir, ContextProvider.getContext().getFilesDir() + File.separator + Cons.getDeviceUUID() + "_" + "log" + sdf.format(new Date()) + ".zip");
		}
		else {
			return null;
		}
	}

	private static File directoryZip(File dir,String zipFileName){
		try {
			File file = new File(zipFileName);
			FileOutputStream fout=new FileOutputStream(file);
			ZipOutputStream zos =new ZipOutputStream(fout);
			File[] fileList = dir.listFiles();
			// Every entry in the directory is stored flat under its own name, FileHandler's .lck
			// lock file included; a null listing or a subdirectory throws, and the catch returns
			// null.
			for (int i = 0; i < fileList.length; i++) {
				byte[] buf=new byte[1024];
				int len;
				FileInputStream in =new FileInputStream(fileList[i]);
				zos.putNextEntry(new ZipEntry(fileList[i].getName()));

				while((len=in.read(buf))>0){
					zos.write(buf,0,len);
				}
				zos.closeEntry();
				in.close();
			}
			zos.close();
			return file;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
