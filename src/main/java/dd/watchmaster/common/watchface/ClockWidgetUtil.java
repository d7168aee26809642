/*
 * Loads, renders and stores watch-face packages on the device. Packaged .ldw assets are copied
 * into per-face folders under a target directory and unzipped there. getWidgetData then reads a
 * face folder's data.json with Gson into a WatchData, binds it to the Context and folder path,
 * converts its objects and links each one back to it, after which getWidgetBitmap can draw those
 * objects onto a bitmap. The remaining helpers create or rename fixed subfolders of
 * filesDir/widget, delete a folder's direct children, and write a WatchData as JSON into
 * widget/current, where getWidgetData can read it back.
 */
package dd.watchmaster.common.watchface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.google.gson.Gson;

import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ClockWidgetUtil {
    /**
     * Renders the face at the size WatchData reports, in ARGB_8888 so objects can blend with
     * alpha. Objects are drawn in list order onto one canvas, so later entries paint over earlier
     * ones. Each object is handed the WatchData again just before it draws.
     */
    public static Bitmap getWidgetBitmap(Context context, WatchData watchData) throws Exception {
        watchData.setContext(context);
        Bitmap bitmap = Bitmap.createBitmap(watchData.getWidth(), watchData.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (BaseWatchObject object : watchData.getObjectList()) {
            object.setWatchData(watchData);
            object.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns the whole file as text through FileReader, or null when opening or reading throws;
     * an empty file gives an empty string.
     */
    public static String readFile(File file) {
        FileReader reader;
        String data = null;
        try {
            reader = new FileReader(file);
            // The file's byte length is enough chars; reads go on until the end, and only the chars
            // read make the string.
            char[] buf = new char[(int) file.length()];
            int length = 0, read;
            while (length < buf.length && (read = reader.read(buf, length, buf.length - length)) > 0) length += read;
            data = new String(buf, 0, length);
            reader.close();
        } catch (IOException e) {
            WmLogger.e(WmLogger.TAG.DRAW, e);
        }
        return data;
    }

    /**
     * Takes a face folder, not a file, and reads the data.json inside it. Returns null when the
     * file is missing or any step throws, so callers must check for null.
     */
    public static WatchData getWidgetData(Context context, File file) {
        File dataFile = new File(file, "data.json");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(dataFile));
            Gson gson = new Gson();
            WatchData watchData = gson.fromJson(reader, WatchData.class);
            reader.close();
            watchData.setContext(context);
            watchData.setWidgetPath(file.getAbsolutePath());
            // Runs only after the context and widget path are set; the object list is walked only
            // after this call.
            watchData.convertWatchObject();
            // Each object gets a back-reference to its WatchData, which getWidgetBitmap sets again
            // before drawing.
            for (BaseWatchObject object : watchData.getObjectList()) {
                object.setWatchData(watchData);

            }
            return watchData;
        } catch (FileNotFoundException e) {
            WmLogger.e(WmLogger.TAG.DRAW, e);
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.DRAW, e);
        }
        return null;
    }

    public void download(Context context, String url) {

    }

    /**
     * Copies until end of stream in 1 KB chunks; neither stream is closed here, so the caller owns
     * both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns one folder per .ldw asset in the assets root, whether it was just extracted or was
     * already there. Example: asset classic.ldw maps to dir/classic; if that folder is missing it
     * is made, the asset is copied to dir/classic/data.ldw and that archive is unzipped into
     * dir/classic. An existing folder is not refreshed, so a changed asset needs its folder
     * removed first.
     */
    public static ArrayList<File> copyAssets(Context context, File dir) {
        ArrayList<File> fileList = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for (String filename : files) {

            if (!filename.endsWith(".ldw")) {
                continue;
            }

            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                File dirFile = new File(dir, filename.replace(".ldw", ""));
                fileList.add(dirFile);
                // Extraction happens only the first time the folder is seen; otherwise the asset
                // stream is just closed.
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                    File dataFile = new File(dirFile, "data.ldw");
                    out = new FileOutputStream(dataFile);
                    copyFile(in, out);
                    // The copy is fully written and closed before unzip opens data.ldw for
                    // reading.
                    in.close();
                    out.flush();
                    out.close();
                    Log.v("orur", "outdFile " + dataFile.getAbsolutePath() + " dir " + dirFile.getAbsolutePath());
                    unzip(dataFile, dirFile);
                } else
                    in.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
        return fileList;
    }

    /**
     * Extracts every entry of zipFile under targetDirectory, making folders as needed and
     * overwriting existing files. Returns true after the last entry, or false on the first
     * exception, leaving whatever was already written in place.
     */
    public static boolean unzip(File zipFile, File targetDirectory) {
        try {
            FileInputStream fileIn = new FileInputStream(zipFile);
            ZipInputStream zipIn = new ZipInputStream(fileIn);
            // The trailing separator makes the prefix check exact: with target /a/face, an entry
            // resolving to /a/face2/x does not start with /a/face/ and is skipped.
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + entry.getName());

                // skip entries that would be written outside the target directory
                if (!new File(targetDirectory, entry.getName()).getCanonicalPath().startsWith(targetPath)) {
                    zipIn.closeEntry();
                    continue;
                }

                // Folders are made, as entries of their own or as the parents of a file.
                File outFile = new File(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                outFile.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(outFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(zipIn);
                BufferedOutputStream bos = new BufferedOutputStream(fout);
                byte[] bytesIn = new byte[1024];
                int read = 0;
                // read gives -1 at the end of the current entry, which ends this file; a result of
                // 0 just loops again.
                while ((read = bufferedInputStream.read(bytesIn, 0, 1024)) >= 0) {
                    bos.write(bytesIn, 0, read);
                }
                bos.flush();
                zipIn.closeEntry();
                fout.close();
            }
            zipIn.close();
            return true;
        } catch (Exception e) {
            WmLogger.e(WmLogger.TAG.DRAW, e);
            return false;
        }
    }

    /**
     * Copies fromFile over toFile in 1 KB chunks; returns false only when fromFile is null or does
     * not exist.
     */
    private static boolean copyFile(File fromFile, File toFile) {
        boolean result = false;
        if (fromFile != null && fromFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(fromFile);
                FileOutputStream fos = new FileOutputStream(toFile);
                byte[] buffer = new byte[1024];
                int numRead = 0;
                while ((numRead = fis.read(buffer, 0, 1024)) != -1) {
                    fos.write(buffer, 0, numRead);
                }
                fos.close();
                fis.close();
            } catch (Exception e) {
                WmLogger.e(WmLogger.TAG.DRAW, e);
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns widget/temp under the app's files folder, creating both levels on demand, or null
     * without a Context. mkdir makes a single level only, so widget must be created before its
     * child.
     */
    public static File getTempDir(Context context) {
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        }
        File currentDir = new File(widgetDir, "temp");
        if (!currentDir.exists()) {
            currentDir.mkdir();
        }
        return currentDir;
    }

    /**
     * Same two-level pattern as getTempDir, for widget/livewallpaperTempBGImage.
     */
    public static File getLiveWallPaperTempBGImageDir(Context context) {
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        }
        File currentDir = new File(widgetDir, "livewallpaperTempBGImage");
        if (!currentDir.exists()) {
            currentDir.mkdir();
        }
        return currentDir;
    }


    //用于存放正在预览的LiveWallPaper
    public static File getLiveWallPaperPreviewDir(Context context) {
        // Returns widget/livewallpaperpreview, the folder that getLiveWallPaperRenameDir later
        // moves onto widget/livewallpaper.
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        }
        File currentDir = new File(widgetDir, "livewallpaperpreview");
        if (!currentDir.exists()) {
            currentDir.mkdir();
        }
        return currentDir;
    }

    /**
     * Returns widget/livewallpaper, created on demand like the other folder getters.
     */
    public static File getLiveWallPaperDir(Context context) {
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        }
        File currentDir = new File(widgetDir, "livewallpaper");
        if (!currentDir.exists()) {
            currentDir.mkdir();
        }
        return currentDir;
    }

    //将预览目录重命名为livewallpaper目录
    public static File getLiveWallPaperRenameDir(Context context) {
        // Returns widget/livewallpaper only when widget and widget/livewallpaperpreview both
        // exist: the target folder is created first and the preview folder is then renamed onto
        // it. Otherwise it returns null, and a missing widget folder is simply created.
        if (context == null) {
            return null;
        }
        File filesDir = context.getFilesDir();
        File liveWallPaperDir = null;
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        } else {
            File previewDir = new File(widgetDir, "livewallpaperpreview");
            if (previewDir.exists()) {
                liveWallPaperDir = new File(widgetDir, "livewallpaper");
                if (!liveWallPaperDir.exists()) {
                    liveWallPaperDir.mkdir();
                }
                previewDir.renameTo(liveWallPaperDir);

            }
        }
        return liveWallPaperDir;
    }

    /**
     * Deletes only the direct children of saveFolder; File.delete fails on a non-empty subfolder,
     * which makes the result false. A null folder returns true with nothing done.
     */
    public static boolean clear(Context context, File saveFolder) {
        File[] childFiles;
        boolean result = true;
        if (saveFolder != null) {
            childFiles = saveFolder.listFiles();
            for (File file : childFiles) {
                if (file != null) {
                    // &= keeps the loop going after a failure, so every child is still tried.
                    result &= file.delete();
                }
            }
        }
        return result;
    }

    /**
     * Returns widget/current, creating it as needed; this is the folder where saveCustomSetting
     * writes data.json.
     */
    public static File getCurrentDir(Context context) {
        File filesDir = context.getFilesDir();
        File widgetDir = new File(filesDir, "widget");
        if (!widgetDir.exists()) {
            widgetDir.mkdir();
        }
        File currentDir = new File(widgetDir, "current");
        if (!currentDir.exists()) {
            currentDir.mkdir();
        }
        return currentDir;
    }

    /**
     * Serializes the whole WatchData with Gson into widget/current/data.json, replacing any
     * earlier copy; getWidgetData on that folder reads it back. Write errors are only logged.
     */
    public static void saveCustomSetting(Context context, WatchData watchData) {
        File settingDir = getCurrentDir(context);
        try {
            Gson gson = new Gson();
            String json = gson.toJson(watchData);
            File dataFile = new File(settingDir, "data.json");
            FileWriter writer = new FileWriter(dataFile);
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            WmLogger.e(WmLogger.TAG.DRAW, e);
        }
    }
}
