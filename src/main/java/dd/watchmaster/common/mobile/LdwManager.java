/*
 * Manages per-watch files in the app's private files directory. Each project file is named
 * "wid;fid" and its back image "wid;lw.png". needUpdate reports when the current project file is
 * missing but another file for the same wid exists. removeOldFile deletes every file for a wid and
 * clears the preferences file named after it. getCachedWatchList lists the distinct wids among
 * .ldw files.
 */
package dd.watchmaster.common.mobile;

import android.content.Context;

import dd.watchmaster.common.ContextProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LdwManager {

	/**
	 * For wid "w1" and fid "a.ldw" this gives "w1;a.ldw".
	 */
	public static String getProjectFileName(String wid, String fid) {
		return wid + ";" + fid;
	}

	public static String getCacheFileName(String wid) {
		return wid + ".cache";
	}

	public static String getCachedBackImageName(String wid) {
		return wid + ".cache";
	}

	public static String getProjectBackImageName(String wid) {
		return wid + ";" + "lw.png";
	}

	private static LdwManager instance;

	public static LdwManager getInstance() {
		if (instance == null) {
			// The singleton is bound to the context ContextProvider supplies at first use.
			instance = new LdwManager(ContextProvider.getContext());
		}
		return instance;
	}

	private final Context context;

	public LdwManager(Context context) {
		this.context = context;
	}

	public File getLdwFile(String wid, String fid) {

		if (fid == null || wid == null) {
			return null;
		}

		String fileName = getProjectFileName(wid, fid);

		if (StringUtils.isEmpty(fileName)) {
			return null;
		}

		File f = new File(context.getFilesDir(), fileName);

		if (f.exists()) {
			return f;
		}

		return null;
	}

	/**
	 * Example: with only "w1;a.ldw" present, needUpdate("w1", "b.ldw") finds no "w1;b.ldw" and the
	 * old "w1;a.ldw", so it returns true.
	 */
	public boolean needUpdate(String wid, String fid) {
		String fileName = LdwManager.getProjectFileName(wid, fid);
		if (StringUtils.isEmpty(fileName)) {
			return false;
		}

		File f = new File(context.getFilesDir(), fileName);

		if (f.exists()) {

			return false;

		}

		File oldFile = getOldFile(wid, fid);

		if (oldFile != null) {
			return true;
		}

		return false;

	}

	/**
	 * Returns any "wid;*" file other than the current one and the back image, or null. listFiles
	 * returns null if the directory can't be read, which this loop doesn't handle.
	 */
	public File getOldFile(final String wid, final String fid) {

		File path = context.getFilesDir();

		File[] files = path.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				// The ";" in the prefix keeps wid "w1" from matching files of wid "w10".
				return file.getName().startsWith(wid + ";");
			}
		});

		for (File f : files) {
			// With files "w1;a", "w1;b" and "w1;lw.png" and fid "b", only "w1;a" qualifies; if
			// several qualify, listFiles order decides which one is returned.
			if (!f.getName().equals(wid + ";" + fid) && !f.getName().equals(getProjectBackImageName(wid))) {
				return f;
			}
		}

		return null;

	}

	private String[] getLdwFileNames() {

		final String ext = ".ldw";

		return context.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(ext);
			}
		});

	}

	public void removeOldFile(final String wid) {
		try {
			File[] files = context.getFilesDir().listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					return file.getName().startsWith(wid + ";");
				}
			});

			// This also removes the current project file and the back image; delete results are
			// not checked.
			for (File f : files) {
				f.delete();
			}

			context.getSharedPreferences(wid, Context.MODE_PRIVATE).edit().clear().commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<String> getCachedWatchList() {

		String[] ldwFileNames = getLdwFileNames();
		String[] split;
		HashMap<String, String> wids = new HashMap<String, String>();

		for (int i = 0; i < ldwFileNames.length; i++) {
			String fileName = ldwFileNames[i];
			// The part before the first ";" is the wid, and a name without ";" is taken whole; the
			// map drops duplicates, so "w1;a.ldw", "w1;b.ldw" and "w2;c.ldw" yield w1 and w2 in
			// HashMap order.
			split = ldwFileNames[i].split(";");
			wids.put(split[0], fileName);
		}
		return new ArrayList<String>(wids.keySet());
	}

	public static class OnMyWatchChangeEvent {

	}

}
