/*
 * Receives watch face packages from the paired handheld over the Wearable API, keeps each one
 * unzipped in a directory named "project;id" under the current faces directory, and applies it.
 * onMessageReceived handles an apply request. It applies a face already on disk and reports back,
 * or it asks the handheld for the face. onDataChanged later receives the zipped face or a preview
 * as an asset. It reads the asset off the main thread through getInputSteamFromAsset, then unzips
 * it in processLdw or stores it in savePreview. After a new face is unpacked, other versions of
 * its project are deleted and clean trims the cache.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;
import dd.watchmaster.common.wear.service.SendBroadCast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class FaceManager {
	private static final String TAG = "FaceManager";
	private final GoogleApiClient mGoogleApiClient;
	private final CommonWatchFaceService service;
	/**
	 * How long getInputSteamFromAsset waits for the client to connect: 60 000 ms. It is public and
	 * not final, so callers may change it.
	 */
	public long TIMEOUT_MS = 60 * 1000;
	/**
	 * Number of face directories clean lets remain before it removes the oldest one.
	 */
	private static final int MAX_FACE_CACHE_COUNT = 10;

	public FaceManager(CommonWatchFaceService service, GoogleApiClient mGoogleApiClient) {
		this.service = service;
		this.mGoogleApiClient = mGoogleApiClient;
	}

	/**
	 * Reads a "project;id" name; a name without ';', such as the bundled face's folder, is a
	 * project without an id.
	 */
	public class WatchFile {

		/**
		 * Only the first two ';' parts are kept: "clock;7;x" gives project "clock" and id "7".
		 */
		public WatchFile(String fileName) {
			String[] split = fileName.split(";");
			projectName = split[0];
			fileId = split.length > 1 ? split[1] : null;
		}

		String projectName;
		String fileId;

		public String getProjectName() {
			return projectName;
		}
	}

	/**
	 * Only MSG_REQUEST_APPLY_WATCHFACE is handled; null messages and other paths are ignored.
	 */
	public void onMessageReceived(SendMsg msg) {

		if (msg == null)
			return;
		if (StringUtils.equals(msg.getPath(), MessageKey.MSG_REQUEST_APPLY_WATCHFACE.getPath())) {
			long watchFileSize = msg.getLong("size");
			String fileName = msg.getString("fileName");
			String projectName = msg.getString("projectName");

			// A face already unpacked as "project;id" is applied at once and reported back with
			// the watch shape. Otherwise the handheld is asked for it, and the package later
			// arrives through onDataChanged.
			if (FaceUtil.isExist(service, projectName, fileName)) {
				apply(projectName, fileName);
				SendMsg applyWatchResult = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
				applyWatchResult.put("fileName", fileName);
				applyWatchResult.put("projectName", projectName);
				// A preview is requested whenever preview.webp, the file savePreview writes, is absent.
				applyWatchResult.put("needPreview", !FaceUtil.isPreviewExist(service, projectName, fileName));
				applyWatchResult.put("isRound", service.getEngine().getAmbientMode().isRound());
				new SendMessageTask(service, mGoogleApiClient).execute(applyWatchResult);
			} else {
				SendMsg getWatchFaceMsg = new SendMsg(MessageKey.MSG_REQUEST_WATCHFACE);
				getWatchFaceMsg.put("fileName", fileName);
				getWatchFaceMsg.put("projectName", projectName);
				new SendMessageTask(service, mGoogleApiClient).execute(getWatchFaceMsg);
				Cons.toast(service, "Downloading..");
			}

		}
	}

	/**
	 * The two checks are independent: a watch face package is unzipped and applied, and a preview
	 * is saved beside its face. Both delete their data item once handled.
	 */
	public void onDataChanged(DataEvent event) {
		if (event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().getUri().getPath().equals(MessageKey.MSG_DATA_WATCHFACE.getPath())) {
			final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
			final Asset ldwAsset = dataMapItem.getDataMap().getAsset("ldw");
			final String projectName = dataMapItem.getDataMap().getString("projectName");
			final String fileId = dataMapItem.getDataMap().getString("fileName");

			// getInputSteamFromAsset blocks while connecting and while waiting for the asset, so
			// it runs in doInBackground; the stream is then processed in onPostExecute on the main
			// thread.
			new AsyncTask<Void, Void, InputStream>() {
				@Override protected void onPreExecute() {
					service.vibrate();
				}

				@Override protected InputStream doInBackground(Void... params) {
					return getInputSteamFromAsset(ldwAsset);
				}

				@Override protected void onPostExecute(InputStream assetInputStream) {
					processLdw(assetInputStream, fileId, projectName);
					Wearable.DataApi.deleteDataItems(mGoogleApiClient, dataMapItem.getUri());

				}
			}.execute();

		}
		if (event.getType() == DataEvent.TYPE_CHANGED && MessageKey.MSG_DATA_PREVIEW.equals(event.getDataItem().getUri().getPath())) {

			final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
			final Asset asset = dataMapItem.getDataMap().getAsset("preview");
			final String projectName = dataMapItem.getDataMap().getString("projectName");
			final String fileId = dataMapItem.getDataMap().getString("fileName");
			final String title = dataMapItem.getDataMap().getString("title");
			// The title is stored in the "watchface" file before the download; for example,
			// project "clock" gets the key "project_clock_title".
			getPref(service).edit().putString("project_" + projectName + "_title", title).commit();
			new AsyncTask<Void, Void, InputStream>() {
				@Override protected InputStream doInBackground(Void... params) {
					return getInputSteamFromAsset(asset);
				}

				@Override protected void onPostExecute(InputStream assetInputStream) {
					savePreview(assetInputStream, projectName, fileId);
					Wearable.DataApi.deleteDataItems(mGoogleApiClient, dataMapItem.getUri());
				}
			}.execute();

		}
	}

	/**
	 * A separate file from Cons.getPref, which holds the current face name.
	 */
	public static SharedPreferences getPref(Context c) {
		return c.getSharedPreferences("watchface", Context.MODE_PRIVATE);
	}

	/**
	 * Writes preview.webp into the face directory, then notifies listeners; nothing is written and
	 * no one notified without a stream or when writing fails.
	 */
	private void savePreview(InputStream previewInputStream, String projectName, String fileId) {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(service); // comes from
																		// context
		String fileName = projectName + ";" + fileId;
		// The preview lives inside the face's own directory. When the face is not unpacked,
		// opening the file fails with an IOException and nothing is broadcast.
		File destination = new File(watchfaceDir, fileName);

		// Stops when the asset could not be fetched, or when projectName or fileId, for example
		// one containing "..", would point outside the faces directory.
		if (previewInputStream == null || !isInsideDir(watchfaceDir, destination)) {
			return;
		}

		File previewFile = new File(destination, "preview.webp");
		try {
			OutputStream out = new FileOutputStream(previewFile);
			copyFile(previewInputStream, out);

			out.flush();
			out.close();
			previewInputStream.close();

			// Listeners hear of the preview only after it is fully written and closed.
			SendBroadCast.updatePreview(service);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans service.getFilesDir() and deletes each entry of the same project except fileName. For
	 * "clock" and "clock;7", "clock;3" goes while "clock;7" and "clocks;1" stay, since the match
	 * needs the ';'.
	 */
	public void removeOldFile(final String projectName, final String fileName) {
		File watchfaceDir = service.getFilesDir();
		File[] allDirs = watchfaceDir.listFiles(new FileFilter() {
			@Override public boolean accept(File pathname) {
				if (pathname.getName().equals(fileName))
					return false;
				return pathname.getName().startsWith(projectName + ";");
			}
		});

		for (File file : allDirs) {
			deleteDirectory(file);
		}
	}

	/**
	 * An existing face directory is applied again without reading the stream. A new one is
	 * unzipped, reported to the handheld with needPreview set, given empty settings and applied,
	 * and the other versions of its project are removed.
	 */
	private void processLdw(InputStream assetInputStream, String fileId, String projectName) {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(this.service); // comes from
																		// context
		String fileName = projectName + ";" + fileId;
		File destination = new File(watchfaceDir, fileName);

		if (!isInsideDir(watchfaceDir, destination)) {
			return;
		}

		if (destination.exists()) {
			service.setNewWatchFace(destination.getName(), true);
		} else {
			destination.mkdir();
			boolean result = unzip(assetInputStream, destination);

			if (result) {
				SendMsg applyWatchResult = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
				applyWatchResult.put("fileName", fileId);
				applyWatchResult.put("projectName", projectName);
				applyWatchResult.put("needPreview", true);
				applyWatchResult.put("isRound", service.getEngine().getAmbientMode().isRound());
				new SendMessageTask(service, mGoogleApiClient).execute(applyWatchResult);
				// Clears the preferences file named after the project, so the new version starts
				// with no stored settings.
				service.getSharedPreferences(projectName, Context.MODE_PRIVATE).edit().clear().commit();
				service.setNewWatchFace(destination.getName(), true);
				removeOldFile(projectName, fileName);
			} else {
				// A failed unzip leaves no folder behind, so the face is unzipped again when sent again.
				deleteDirectory(destination);
			}
			// Runs after success and failure alike, trimming the faces directory.
			clean();

		}
	}

	/**
	 * First deletes the other versions of the current project, then removes at most one directory,
	 * the oldest by lastModified other than the face in use, when more than MAX_FACE_CACHE_COUNT
	 * remain.
	 */
	private void clean() {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(this.service);
		File[] allDirs = watchfaceDir.listFiles(new FileFilter() {
			@Override public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});

		// Read from the "pref" file; it is "" when no face was ever set.
		String currentWatchFaceName = Cons.getPref(service).getString("current_watchface", "");
		WatchFile currentWatchFile = new WatchFile(currentWatchFaceName);
		String currentProject = currentWatchFile.getProjectName();
		boolean deleted = false;
		for (int i = 0; i < allDirs.length; i++) {
			WatchFile watchFile = new WatchFile(allDirs[i].getName());
			if (currentWatchFaceName.equals(allDirs[i].getName()))
				continue;
			if (watchFile.getProjectName().equals(currentProject)) {
				deleted |= deleteDirectory(allDirs[i]);
			}
		}

		// Listing again only when something was removed keeps the count in step with the disk.
		if (deleted) {
			allDirs = watchfaceDir.listFiles(new FileFilter() {
				@Override public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
		}
		// More than MAX_FACE_CACHE_COUNT directories means at least one differs from the current
		// face, so oldest is set. Of 12 directories, the oldest of the 11 others goes, leaving 11.
		if (allDirs.length > MAX_FACE_CACHE_COUNT) {
			File oldest = null;
			for (int i = 0; i < allDirs.length; i++) {
				// The face in use is never the one removed.
				if (currentWatchFaceName.equals(allDirs[i].getName()))
					continue;
				if (oldest == null)
					oldest = allDirs[i];
				else {
					if (oldest.lastModified() > allDirs[i].lastModified()) {
						oldest = allDirs[i];
					}
				}
			}
			deleteDirectory(oldest);
		}

	}

	/**
	 * Does nothing when the "project;id" directory is absent; onMessageReceived checks with
	 * FaceUtil.isExist first.
	 */
	public void apply(String projectName, String fileId) {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(service);
		String localFileName = projectName + ";" + fileId;
		File destination = new File(watchfaceDir, localFileName);
		if (destination.exists()) {
			service.setNewWatchFace(destination.getName(), true);
		}
	}

	/**
	 * Debug helper: logs each entry of the faces directory and whether it is a directory.
	 */
	public void getAllDirs() {
		File watchfaceDir = ClockWidgetUtil.getCurrentDir(service);
		File[] files = watchfaceDir.listFiles();
		for (File file : files) {
			Log.d("", "getAllDirs " + file.getName() + " " + file.isDirectory());
		}
	}

	/**
	 * Returns true only when every entry was written. Any exception, including a rejected entry
	 * name, gives false and leaves the files written so far for processLdw to delete.
	 */
	private boolean unzip(InputStream zippedFile, File unzippedFolder) {
		try {
			ZipInputStream zis = new ZipInputStream(zippedFile);
			ZipEntry ze;

			while ((ze = zis.getNextEntry()) != null) {
				File outFile = new File(unzippedFolder, ze.getName());
				// reject entries that would be written outside the target folder
				if (!outFile.getCanonicalPath().startsWith(unzippedFolder.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid zip entry: " + ze.getName());
				}
				// Folders are made, as entries of their own or as the parents of a file.
				if (ze.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				outFile.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(outFile);
				// Reads from zis stop at the end of the current entry, where read returns -1, so
				// the inner loop copies exactly one file.
				BufferedInputStream bufin = new BufferedInputStream(zis);
				BufferedOutputStream bufout = new BufferedOutputStream(fout);
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = bufin.read(buffer, 0, 1024)) >= 0) {
					bufout.write(buffer, 0, read);
				}

				bufout.flush();
				zis.closeEntry();
				fout.close();
			}
			zis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Blocks the calling thread, and returns null when the client does not connect within
	 * TIMEOUT_MS.
	 */
	public InputStream getInputSteamFromAsset(Asset asset) {
		if (asset == null) {
			throw new IllegalArgumentException("Asset must be non-null");
		}
		ConnectionResult result = mGoogleApiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		if (!result.isSuccess()) {
			return null;
		}
		// convert asset into a file descriptor and block until it's ready
		return Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await().getInputStream();
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator keeps the directory itself,
	 * and siblings such as "facesX", from counting as inside "faces".
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies until the end of the stream and closes neither stream; the caller does.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Deletes depth first, since a directory must be empty before delete succeeds. The result says
	 * only whether the given file itself was removed, and a plain file is deleted directly.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (directory.delete());
	}
}
