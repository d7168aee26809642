/*
 * Renders a WatchData into a reusable bitmap and picks between full, reduced and simple ambient
 * drawing. Construction makes sure the watch objects exist and point back at the data, then
 * creates an AmbientManager and, when asked, a WearSensorManager. Each getWidgetImage call
 * refreshes bounds and sensors, sets the screen status on the InstantData singleton and then
 * draws. The data setters only forward values to that singleton, so they are shared by every
 * painter in the process.
 */
package dd.watchmaster.common.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.weather.WeatherInfo;

import java.util.Calendar;
import java.util.List;

public class ClockWidgetPainter {

	private AmbientManager am = null;
	private WatchData widgetData;
	private WearSensorManager sensorManager = null;
	private boolean inAmbientMode;

	private Bitmap bmp;
	private Canvas cv;

	public Paint debugPaint;
	public Paint debugText;

	/**
	 * When set, getWidgetImage outlines the bitmap with debugPaint, whose colour is transparent
	 * until changed through the public field.
	 */
	private transient boolean debug = false;
	private Rect oldRect = null;

	public ClockWidgetPainter(Context ctx, WatchData data) {
		createClockWidgetPainterObject(ctx, data, true);
	}

	public ClockWidgetPainter(Context ctx, WatchData data, boolean useWear) {
		createClockWidgetPainterObject(ctx, data, useWear);
	}

	/**
	 * objectInit must run before the watch objects are used, because it may build the object list
	 * and links each object to widgetData.
	 */
	private void createClockWidgetPainterObject(Context ctx, WatchData data, boolean useWear) {
		this.widgetData = data;
		objectInit();
		debugPaint = new Paint();
		debugPaint.setStrokeWidth(3);
		debugPaint.setStyle(Paint.Style.STROKE);
		debugPaint.setColor(Color.TRANSPARENT);

		debugText = new Paint();
		debugText.setTextSize(15);
		debugText.setAntiAlias(true);
		debugText.setColor(Color.WHITE);
		am = new AmbientManager(ctx);

		// With useWear false there is no sensor manager, and getWidgetImage and setAmbientMode
		// skip all sensor calls.
		if (useWear) {
			sensorManager = new WearSensorManager(ctx);
			sensorManager.setWatchData(this.widgetData);
		}
		widgetData.setContext(ctx);
	}

	private void objectInit() {
		// Converts the watch data only when the object list is null or empty; an existing list is
		// kept, and its objects are linked to widgetData again.
		if (widgetData.getObjectList() == null || widgetData.getObjectList().size() < 1)
			widgetData.convertWatchObject();

		for (BaseWatchObject object : widgetData.getObjectList())
			object.setWatchData(widgetData);
	}

	public WatchData getWidgetData() {
		return widgetData;
	}

	public Bitmap getWidgetImage(Rect imageRect) throws Exception {
		widgetData.updateBoundIfNecessary(imageRect);

		if (sensorManager != null) sensorManager.updateRealtime();

		// (re)create the bitmap on first use or when the size changes
		if (bmp == null || !imageRect.equals(oldRect)) {
			// Fails with an exception for a zero width or height, and getWidgetImage passes it on
			// to the caller.
			bmp = Bitmap.createBitmap(imageRect.width(), imageRect.height(), Bitmap.Config.ARGB_8888);
			cv = new Canvas(bmp);
			// Keeps the caller's Rect object itself, so a Rect changed in place and passed again
			// compares equal and the old bitmap is reused.
			oldRect = imageRect;
		}

		boolean active = isVisible();

		AmbientManager.Ambient ambient = am.getAmbient();

		// The styled ambient path runs only in ambient mode with a style other than normal;
		// isVisible is always true here.
		if (isInAmbientMode() && active && !(ambient.equals(AmbientManager.Ambient.normal))) {
			switch (ambient) {
				// normal_hour_min and gray both draw the full watch data and differ only in the
				// screen status they set first.
				case normal_hour_min:
					InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.time_only);
					widgetData.draw(cv, false);
					break;
				case gray:
					InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_gray);
					widgetData.draw(cv, false);
					break;
				default:
					// Clears the reused bitmap to transparent before AmbientManager paints black
					// and the simple screen; this branch is reached only for the simple_* styles.
					cv.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					am.draw(cv);
					break;
			}
		} else {

			InstantData.ScreenStatus status;
			// Ambient mode with the normal style draws the full face with status amb_full;
			// interactive mode uses normal.
			if (isInAmbientMode()) status = InstantData.ScreenStatus.amb_full;
			else status = InstantData.ScreenStatus.normal;

			InstantData.getInstance().setCurrentScreenStatus(status);
			widgetData.draw(cv, false);
		}

		if (debug) {
			Rect rect = new Rect(0, 0, cv.getWidth() - 1, cv.getHeight() - 1);
			cv.drawRect(rect, debugPaint);
		}

		return bmp;
	}

	public void setCalendar(Calendar myCal) {
		widgetData.setTempTimeInMillis(myCal.getTimeInMillis());
	}

	public void setBatteryLevel(int watchLevel, int phoneLevel) {
		InstantData.getInstance().setBattery(watchLevel, phoneLevel);
	}

	public void setBatteryStatus(int status) {
		// The single status value is passed as both the watch and the phone battery status.
		InstantData.getInstance().setBatteryStatus(status, status);
	}

	public void setWeatherCurrent(WeatherInfo wi) {
		InstantData.getInstance().setWeatherCurrent(wi);
	}

	public void setWeatherForecast(List<WeatherInfo> lwi) {
		InstantData.getInstance().setWeatherForecast(lwi);
	}

	public void setSensorHeartRate(int sensorHeartRate) {
		InstantData.getInstance().setSensorHeartRate(sensorHeartRate);
	}

	public void setSensorStepCounter(int sensorStepCounter) {
		InstantData.getInstance().setSensorStepCounter(sensorStepCounter);
	}

	public void setSensorStepDistance(float sensorStepDistance) {
		InstantData.getInstance().setSensorStepDistance(sensorStepDistance);
	}

	public void setSensorKcal(int sensorKcal) {
		InstantData.getInstance().setSensorKcal(sensorKcal);
	}

	public void setSensorCompass(float sensorCompass) {
		InstantData.getInstance().setSensorCompass(sensorCompass);
	}

	public void setAmbientMode(boolean inAmbientMode) {
		this.inAmbientMode = inAmbientMode;

		if (sensorManager != null) sensorManager.onAmbientModeChanged(inAmbientMode);

		// Marks the watch data inactive while in ambient mode; the status set below is set again
		// on every getWidgetImage call anyway.
		widgetData.setActive(!inAmbientMode);

		if (inAmbientMode)
			InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_full);
		else
			InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.normal);
	}

	public boolean isInAmbientMode() {
		return inAmbientMode;
	}

	public AmbientManager getAmbientManager() {
		return am;
	}

	public boolean isVisible() {
		return true;
	}
}
