/*
 * Background task that turns a watch face source into a painter. A plain file is unzipped into a
 * cleared temp directory. A directory goes through copyAssets, and the first returned file becomes
 * the data directory. WatchData is read from that directory, and null is returned when the temp
 * directory or the data is unavailable.
 */
package dd.watchmaster.common.mobile;

import android.content.Context;
import android.os.AsyncTask;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.io.File;
import java.util.List;

public class LoadWatchFaceTask extends AsyncTask<File, Integer, ClockWidgetPainter> {
	@Override
	protected ClockWidgetPainter doInBackground(File... params) {

		Context c = ContextProvider.getContext();

		// 1.어셋디렉토리에서 온거라면..
		File file = params[0];
		// 2.풀파일로 넘어온거라면
		File unzipDir;
		if (!file.isDirectory()) {
			unzipDir = ClockWidgetUtil.getTempDir(c);
			if (unzipDir == null) {
				return null;
			}
			// Clearing first keeps files from a previously loaded face out of the new one.
			ClockWidgetUtil.clear(c, unzipDir);
			ClockWidgetUtil.unzip(file, unzipDir);
		} else {
			List<File> copiedFiles = ClockWidgetUtil.copyAssets(ContextProvider.getContext(), file);
			unzipDir = copiedFiles.get(0);
		}

		final WatchData watchData = ClockWidgetUtil.getWidgetData(c, unzipDir);
		if (watchData == null) {
			return null;
		}
		// The painter is built here on the background thread, and AsyncTask hands it to
		// onPostExecute.
		return new ClockWidgetPainter(c, watchData);
	}

}
