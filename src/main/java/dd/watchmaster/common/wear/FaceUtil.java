/*
 * Static helpers for face directories named "project;id" in the current faces directory, the
 * current face name kept in the "pref" file, the package of the active live wallpaper, and gravity
 * strings turned into flags.
 */
package dd.watchmaster.common.wear;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import dd.watchmaster.common.watchface.ClockWidgetUtil;

import java.io.File;

public class FaceUtil {

	public static boolean isExist(Context context, String projectName, String fileId) {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(context); // comes from
		// context
		String localFileName = projectName + ";" + fileId;
		File destination = new File(watchfaceDir, localFileName);
		return destination.exists();
	}

	/**
	 * Looks for preview.webp, the file FaceManager.savePreview writes, inside the face directory.
	 */
	public static boolean isPreviewExist(Context context, String projectName, String fileId) {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(context); // comes from
																	// context
		String localFileName = projectName + ";" + fileId;
		File destination = new File(watchfaceDir, localFileName);
		File previewFile = new File(destination, "preview.webp");
		return previewFile.exists();
	}

	public static String getCurrentWatchFaceFileName(Context context) {
		final SharedPreferences prefs = Cons.getPref(context);
		// Returns null when no face has been set.
		return prefs.getString("current_watchface", null);
	}

	/**
	 * Any exception gives the string "null", for example when getWallpaperInfo returns null
	 * because the wallpaper is not a live one.
	 */
	public static String getCurrentWallpaperPackageName(Context context) {
		try {

			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
			WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
			return wallpaperInfo.getPackageName();
		} catch (Exception e) {
			return "null";
		}
	}

	/**
	 * Empty input gives -1. Otherwise each "|" token's flag is ORed in, so "left|bottom" gives
	 * Gravity.LEFT | Gravity.BOTTOM, and unknown tokens add 0.
	 */
	public static int getGravity(String configGravity) {
		if (TextUtils.isEmpty(configGravity))
			return -1;

		int gravity = -1;
		String[] split = configGravity.split("\\|");

		for (String string : split) {
			int value = 0;

			if (string.equals("left"))
				value = Gravity.LEFT;
			if (string.equals("right"))
				value = Gravity.RIGHT;
			if (string.equals("center"))
				value = Gravity.CENTER;
			if (string.equals("bottom"))
				value = Gravity.BOTTOM;
			if (string.equals("center_horizontal"))
				value = Gravity.CENTER_HORIZONTAL;
			if (string.equals("center_vertical"))
				value = Gravity.CENTER_VERTICAL;
			if (string.equals("center_vertical"))
				value = Gravity.CENTER_VERTICAL;
			// Tokens are compared with the lowercased names, so "protect_status_bar" matches and
			// the upper-case form adds nothing.
			if (string.equals("PROTECT_STATUS_BAR".toLowerCase()))
				value = 1;
			if (string.equals("PROTECT_HOTWORD_INDICATOR".toLowerCase()))
				value = 2;
			if (string.equals("PROTECT_WHOLE_SCREEN".toLowerCase()))
				value = 4;

			if (gravity == -1) {
				gravity = value;
			} else {
				gravity = gravity | value;
			}
		}

		return gravity;
	}
}
