/*
 * Keeps the process-wide runtime state that watch faces read while drawing: battery levels and
 * status, weather, sensor readings, display flags, and the current screen shape and ambient
 * status. One instance is created lazily, restored from a Gson JSON string in SharedPreferences
 * when one was saved, and written back by save. The visibility checks compare a BaseWatchObject's
 * shape options and ambient modes with the current shape and ScreenStatus. The ambient helpers
 * scan a WatchData's objects to choose or detect an ambient status.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.weather.WeatherInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InstantData {
    /**
     * Holds the single shared instance; newInstanceIfNeed is the only code that assigns it, and it
     * does so without synchronization.
     */
    private static class InstanceHolder {
        private static transient InstantData instance;
    }

    public boolean isLowBitAmbient = false;
    public boolean useBitmapCache = true;
    public int globalBatteryWatch = 0;
    public int globalBatteryPhone = 0;
    public int globalActive = 1;
    public WeatherInfo weatherCurrent = null;
    /**
     * These fields are private, but Gson still serializes them, so a saved shape and status come
     * back on reload.
     */
    private ScreenShape currentScreenShape = ScreenShape.round;
    private ScreenStatus currentScreenStatus = ScreenStatus.normal;
    // 배터리 상태
    public int globalBatteryStatusWatch;
    public int globalBatteryStatusPhone;
    public List<WeatherInfo> weatherForecast;

    public int isSupportSensorFloor = 0;
    public int sensorFloor = 0;
    // 심박도 센서
    public int sensorHeartRate;
    // 스텝카운터
    public int isSupportCalorie = 0;
    public int sensorStepCounter;
    // 칼로리
    public int sensorKcal;
    // 스탭디스턴스
    public float sensorStepDistance;

    // 방향 센서
    public float sensorCompass;

    public InstantData() {
    }



    /**
     * Loading happens only when no instance exists yet, so later calls return the same object
     * whatever context is passed. A missing or empty stored string yields a default instance.
     * Malformed JSON throws JsonSyntaxDataException carrying the raw text and leaves the instance
     * unset, so the next call reads preferences again.
     */
    public static InstantData newInstanceIfNeed(Context context) {
        if (InstanceHolder.instance == null) {
            // The same name serves as both the preferences file and the key, here and in save, so
            // the two must stay in step.
            String className = InstantData.class.getClass().getName();
            SharedPreferences pref = context.getSharedPreferences(className, Context.MODE_PRIVATE);
            String jsonData = pref.getString(className, null);
            if( StringUtils.isNotEmpty(jsonData) ) {
                try {
                    InstanceHolder.instance = new Gson().fromJson(jsonData, InstantData.class);
                } catch (JsonSyntaxException e) {
                    throw new JsonSyntaxDataException(e, jsonData);
                }
            }
        }
        if( InstanceHolder.instance == null) {
            InstanceHolder.instance = new InstantData();
        }
        return InstanceHolder.instance;
    }

    public static InstantData getInstance() {
        if( InstanceHolder.instance == null ) {
            return  newInstanceIfNeed( ContextProvider.getContext());
        }

        return InstanceHolder.instance;
    }

    /**
     * Serializes every non-transient field, public and private alike. commit writes synchronously
     * on the calling thread, and its success flag is ignored.
     */
    public void save(Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(this);


        String className = InstantData.class.getClass().getName();
        SharedPreferences pref = context.getSharedPreferences(className, Context.MODE_PRIVATE);
        pref.edit().putString(className, json).commit();
    }





    public void setCurrentScreenShape(ScreenShape currentScreenShape) {
        this.currentScreenShape = currentScreenShape;
    }

    public void setUseBitmapCache(boolean useBitmapCache) {
        this.useBitmapCache = useBitmapCache;
    }

    /**
     * On a round screen only objects marked square are hidden, and on a square screen only those
     * marked round; an object with neither option shows on both.
     */
    public boolean isShapeVisibility(BaseWatchObject object) {

        switch ( currentScreenShape) {
            case round:
                return !object.hasOption(BaseWatchObject.Option.square);
            case square:
                return !object.hasOption(BaseWatchObject.Option.round );
            default:
                return true;
        }
    }

    /**
     * An object without ambient modes shows in every status. An object with modes shows only when
     * the current status matches one of them, and never when the status is null.
     */
    public boolean isScreenVisibility(BaseWatchObject object) {
        if( object.getAmbientModes() == null ) {
            return true;
        }

        if( currentScreenStatus != null ) {
                return currentScreenStatus.contain(object.getAmbientModes());
            }

        return false;
    }

    public boolean isCurrentRound() {
        return currentScreenShape == ScreenShape.round;
    }

    public enum ScreenShape {
        square,
        round
    }

    public void setBattery(int watchValue, int phoneValue)  {
        globalBatteryWatch = watchValue;
        globalBatteryPhone = phoneValue;
    }

    public void setBatteryStatus(int watchValue, int phoneValue) {
        globalBatteryStatusPhone = phoneValue;
        globalBatteryStatusWatch = watchValue;
    }

    public void setWeatherCurrent(WeatherInfo current) {
        weatherCurrent = current;
    }

    public void setWeatherForecast(List<WeatherInfo> info) {
        weatherForecast = info;
    }

    public WeatherInfo getWeatherCurrent() {
        return weatherCurrent;
    }

    public boolean setCurrentScreenStatus(ScreenStatus currentScreenStatus) {
        // The comparison is by identity, which is exact for enum constants.
        boolean isChanged = this.currentScreenStatus != currentScreenStatus;
        this.currentScreenStatus = currentScreenStatus;

        return isChanged;
    }


    public ScreenStatus getCurrentScreenStatus() {
        return currentScreenStatus;
    }


    /**
     * The first object whose modes include amb_gray selects amb_gray; otherwise, or when watchData
     * is null, the result is amb_full. Because contain treats null modes as a match, a single
     * object without modes already gives amb_gray.
     */
    public ScreenStatus getDefaultAmbientScreenStatus(WatchData watchData) {
        if( watchData != null ) {
            for (BaseWatchObject obj : watchData.getObjectList()) {
                if (ScreenStatus.amb_gray.contain(obj.ambientModes)) {
                    return ScreenStatus.amb_gray;
                }
            }
        }

        return ScreenStatus.amb_full;
    }
    public boolean hasGrayAmbientStatus(WatchData watchData) {
        return hasAmbientStatus( watchData, ScreenStatus.amb_gray);
    }



    /**
     * Returns true when any object's modes contain the given status, again counting objects
     * without modes as matches. Returns false for null watchData or an empty list.
     */
    public boolean hasAmbientStatus(WatchData watchData, ScreenStatus status) {

        if( watchData != null ) {
            for (BaseWatchObject obj : watchData.getObjectList()) {
                if (status.contain(obj.ambientModes)) {
                    return true;
                }
            }
        }

        return false;

    }

    public static class JsonSyntaxDataException extends JsonParseException {
        private String jsonStr;
        /**
         * Keeps the JSON text that failed to parse so the caller can report it.
         */
        public JsonSyntaxDataException(Throwable e, String json) {
            super( e);
            jsonStr = json;
        }

        public String getJsonString( ){
            return jsonStr;
        }
    }

    public boolean isLowBitAmbient() {
        return isLowBitAmbient;
    }

    public void setIsLowBitAmbient( boolean isLowBitAmbient ) {
        this.isLowBitAmbient = isLowBitAmbient;
    }
    public void setSensorHeartRate(int sensorHeartRate) {
        this.sensorHeartRate = sensorHeartRate;
    }

    public void setSensorStepCounter(int sensorStepCounter) {
        this.sensorStepCounter = sensorStepCounter;
    }

    public void setSensorKcal(int sensorKcal)
    {
        this.sensorKcal = sensorKcal;
    }

    public void setSensorStepDistance(float sensorStepDistance)
    {
        this.sensorStepDistance = sensorStepDistance;
    }

    public void setSensorCompass(float sensorCompass) {
        this.sensorCompass = sensorCompass;
    }

    public enum ScreenStatus {
        normal,  // amb 모드 아님.
        amb_full,
        amb_gray,
        time_only;


        /**
         * Maps normal to amb_none, amb_full to amb_full, amb_gray to amb_gray and time_only to
         * amb_time. Null modes match every status, while an empty array matches none; for example,
         * {amb_time} matches only time_only.
         */
        public boolean contain(BaseWatchObject.AmbientMode[] modes ) {
            if( modes == null ) {
                return true;
            }

            for( BaseWatchObject.AmbientMode mode : modes) {
                if( (this == normal && mode == BaseWatchObject.AmbientMode.amb_none)
                || (this == amb_full && mode == BaseWatchObject.AmbientMode.amb_full)
                        || (this == amb_gray && mode == BaseWatchObject.AmbientMode.amb_gray)
                        || (this == time_only && mode == BaseWatchObject.AmbientMode.amb_time)) {
                    return true;
                }

            }
            return  false;
        }
    }

}
