/*
 * Keeps one WatchData for the whole process, created on first use through a nested holder class.
 * getWatchDataIfNeed and init load it on first use. They then attach the customization children,
 * refresh their visibility, record the screen shape in InstantData and give the data to the sensor
 * manager. The data comes from the face file named by the "current_watchface" preference, or else
 * from the first file copied out of the assets. getWatchData never loads, so one of the loading
 * paths must run before it.
 */
package dd.watchdesigner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.WearSensorManager;
import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;

import java.io.File;
import java.util.List;

public class WatchDataHolder {

    /**
     * The nested InstanceHolder class is initialized by the JVM only on the first call here, so
     * exactly one instance is created, lazily and without explicit locking.
     */
    public static WatchDataHolder getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * Shared by every caller of the singleton, so any change a screen makes to it is seen by all
     * of them; null until a load succeeds.
     */
    private WatchData watchData;

    /**
     * The context is not used; this only returns what an earlier load produced and throws instead
     * of loading.
     */
    public WatchData getWatchData(Context context)
    {
        if(watchData != null)
        {
            return watchData;
        }
        else
        {
            throw new NullPointerException("WatchData is NULL");
        }
    }

    public WatchData getWatchDataIfNeed(Context context, AmbientManager manager, WearSensorManager sensorManager)
    {
        if(watchData == null)
        {
            init(context, manager, sensorManager);
        }
        return watchData;
    }

    public void init(Context context, AmbientManager manager, WearSensorManager sensorManager)
    {
        // Loading is skipped when data is already held, so a repeated call only reapplies
        // customizations, shape and sensor binding to the same object.
        if(watchData == null) loadWatachData(context);
        if(watchData != null)
        {
            // Saved customization is preferred; getCustomizationFull with an empty third argument
            // is the fallback, and when both give null the customs list is left unchanged.
            Custom customizationData = Custom.getCustomizationData(context, watchData);
            if(customizationData == null)
            {
                customizationData = Custom.getCustomizationFull(context, watchData, "");
            }
            if(customizationData != null) {
                watchData.customs = customizationData.getChildList();
                // With a null manager, as reset passes, the visibility refresh is skipped.
                if(manager != null) Custom.updateCustomVisibility(watchData, manager);
            }

            // Configuration.isScreenRound exists only from API 23, so older devices ask the
            // AmbientManager, and with no manager the stored shape stays as it was.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                InstantData.getInstance().setCurrentScreenShape(context.getResources().getConfiguration().isScreenRound()
                        ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
            }
            else
            {
                if(manager != null)
                {
                    if (manager.isRound()) {
                        InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.round);
                    } else {
                        InstantData.getInstance().setCurrentScreenShape(InstantData.ScreenShape.square);
                    }
                }
            }

            if(sensorManager != null) sensorManager.setWatchData(watchData);
        }
    }

    private void loadWatachData(Context context)
    {
        //load pref "current_watchface"
        String currentWatchFace = Cons.getPref(context).getString("current_watchface", "");
        // An empty string is the preference default, meaning no face was saved, which goes
        // straight to the default face below.
        if( ! TextUtils.isEmpty(currentWatchFace))
        {
            File file = new File(ClockWidgetUtil.getCurrentDir(context), currentWatchFace);
            // A saved name whose file no longer exists leaves watchData null and falls through to
            // the default face.
            if(file.exists())
            {
                watchData = ClockWidgetUtil.getWidgetData(context, file);
            }
        }
        if(watchData == null)
        {
            //default watch face
            List<File> files = ClockWidgetUtil.copyAssets(context, ClockWidgetUtil.getCurrentDir(context));

            // The first copied asset file becomes the default face; an empty list makes get(0)
            // throw IndexOutOfBoundsException.
            watchData = ClockWidgetUtil.getWidgetData(context, files.get(0));
            watchData.setContext(context);
        }

        if(watchData != null)
        {
            watchData.setContext(context);
            // Each object gets a reference back to the data that contains it.
            for(BaseWatchObject watchObject : watchData.getObjectList())
            {
                watchObject.setWatchData(watchData);
            }
        }
    }

    /**
     * Drops the held data and reloads, then init skips loading because data is now present and
     * only reapplies customizations, without manager or sensor updates.
     */
    public void reset(Context context)
    {
        // Clearing first makes loadWatachData read the preference again instead of keeping the
        // face already held.
        watchData = null;
        loadWatachData(context);
        init(context, null, null);
    }

    private static class InstanceHolder {
        private static WatchDataHolder instance = new WatchDataHolder();
    }
}
