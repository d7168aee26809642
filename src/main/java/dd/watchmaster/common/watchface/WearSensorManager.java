/*
 * Publishes live sensor readings for a watch face: it scans the watch data's objects for sensor
 * tags and registers only the step counter, compass and heart rate listeners those objects need.
 * Each listener writes its result into the InstantData singleton, where the face reads it.
 * setWatchData must run before the periodic calls, since it stores the watch data and sets the
 * enabled flags they check. updateMinutes refreshes the day used for step resets and may start
 * heart sensing, while updateRealtime animates the compass and ends each heart sensing window.
 * onAmbientModeChanged drops the step and compass listeners in ambient mode and restores them on
 * leaving it.
 */
package dd.watchmaster.common.watchface;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.TextImageWatchObject;
import dd.watchmaster.common.watchface.watchdata.TextWatchObject;
import dd.watchmaster.common.watchface.watchdata.WatchData;

public class WearSensorManager{
    private static final String TAG = "[WearSensorManager] ";

    /**
     * Tags are matched as substrings of an object's text or rotation, so any text that contains
     * the tag turns the sensor on.
     */
    public static final String STEP_COUNT_TAG = "sensor_step_counter";
    public static final String HEART_RATE_TAG = "sensor_heart_rate";
    public static final String COMPASS_TAG = "sensor_compass";

    /**
     * These keys persist the step baseline across restarts: the day of month it was taken and the
     * raw counter value at that time.
     */
    private final static String PREFERENCE_STEP_DAY = "sensor_step_day";
    private final static String PREFERENCE_STEP_TOTAL_COUNT = "sensor_step_total_count";

    private boolean mMagneticSensorEnabled = false;
    private boolean mHeartSensorEnabled = false;
    /**
     * True only while the heart rate listener is registered; set by registerHeartRate and cleared
     * by unregisterHeartRateSensor.
     */
    private boolean mHeartSensorOn = false;
    private boolean mStepSensorEnabled = false;

    private Context mContext = null;
    private SensorManager mSensorManager = null;
    private Sensor mMagneticSensor = null;
    private Sensor mAccelerometerSensor = null;
    private Sensor mHeartRateSensor = null;
    private Sensor mStepCounterSensor = null;
    private WatchData watchData;

    private float 			mCompassCurrent					= 0;
    /**
     * A value of -1 means no heading has been computed yet. updateCompass waits for it to change,
     * and the first reading replaces it directly.
     */
    private float 			mCompassLast 					= -1;

    private long 	mLastHeartRateSensing 				= 0;
    /**
     * Heart sensing is duty cycled. With a start at t=0, updateRealtime unregisters the listener
     * once 20 s have passed, and registerHeartRate allows no new start before t=300 s.
     */
    private static final long 	HEART_SENSING_DURATION 				= 20 * 1000L;
    private static final long 	MIN_HEART_SENSING_DELAY 			= 300 * 1000L;
    private int 	mHeartRate 								= 0;

    private int		mStepCounter 							= 0;
    /**
     * mStepCounter is mStepLastCounter subtracted from the latest raw sensor value, and the days
     * are days of the month.
     */
    private int 	mStepLastCounter 						= 0;
    private int 	mStepLastDay 							= -1;
    private int 	mStepCurDay 							= -1;

    /**
     * onRequestPermission is called only when BODY_SENSORS is denied; every other heart sensor
     * outcome reports onRequestNotPermission.
     */
    public interface PermissionCallback{
        void onRequestPermission(String permission);
        void onRequestNotPermission();
    }


    /**
     * The heart rate sensor is not looked up here; it is fetched only after the BODY_SENSORS
     * permission check succeeds in setWatchListener.
     */
    public WearSensorManager(Context context) {
        try{
            mContext = context;
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setWatchData(WatchData watchData) {
        setWatchListener(watchData, null);
    }
    public void setWatchData(WatchData watchData, PermissionCallback callback){
        setWatchListener(watchData, callback);
    }

    public void setWatchListener(WatchData watchData, final PermissionCallback callback){
        try{
            this.watchData = watchData;
            // Listeners of the previous data go first, so a sensor the new data leaves out stops.
            unregisterAll();

            // needSensor returns false when watchData is null, because the exception it hits is
            // caught, so null data enables nothing.
            mStepSensorEnabled 		= needSensor(STEP_COUNT_TAG);
            mHeartSensorEnabled 	= needSensor(HEART_RATE_TAG);
            mMagneticSensorEnabled 	= needSensor(COMPASS_TAG);

            // Step
            if(mStepSensorEnabled == true && mStepCounterSensor != null){
                mSensorManager.registerListener(mStepCounterListener, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
                // A missing preference gives day 0. A day of month is never 0, so the first step
                // event after a fresh install always takes a new baseline.
                mStepLastDay 		= Cons.getPref().getInt(PREFERENCE_STEP_DAY, 		0);
                mStepLastCounter 	= Cons.getPref().getInt(PREFERENCE_STEP_TOTAL_COUNT, 0);
                mStepCurDay 		= watchData.getCalendar().get(Calendar.DAY_OF_MONTH);
            }

            // Compass
            if(mMagneticSensorEnabled == true && mMagneticSensor != null && mAccelerometerSensor != null){
                mSensorManager.registerListener(mMagneticSensorListener, mMagneticSensor, 	SensorManager.SENSOR_DELAY_NORMAL);
                mSensorManager.registerListener(mMagneticSensorListener, mAccelerometerSensor, 		SensorManager.SENSOR_DELAY_NORMAL);
            }

            // Heart
            if (watchData != null &&
                    mHeartSensorEnabled == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // The heart listener is not removed by unregisterAll, so its on/off state is
                // governed only by the timed register and unregister methods.
                int res = mContext.checkCallingOrSelfPermission(Manifest.permission.BODY_SENSORS);

                if (res == PackageManager.PERMISSION_GRANTED) {
                    if(callback != null)
                        callback.onRequestNotPermission();
                    // The heart listener is not registered when the permission is denied. A later
                    // setWatchData call after the user grants it repeats this check.
                    mHeartRateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                    registerHeartRate();
                } else if (res == PackageManager.PERMISSION_DENIED) {
                    if(callback != null)
                        callback.onRequestPermission(Manifest.permission.BODY_SENSORS); // 퍼미션을 물어본다.
                } else {
                    if(callback != null)
                        callback.onRequestNotPermission();
                    mHeartRateSensor = null;
                }
            }
            else{
                // Resetting the start time to 0 makes the 300 s gate in registerHeartRate pass at
                // once if heart sensing is enabled later.
                mLastHeartRateSensing = 0;
                if(callback != null)
                    callback.onRequestNotPermission();
            }
        }catch (Exception e){}
    }

    /**
     * Only the step and compass listeners are removed. Their enabled flags are cleared so that a
     * second call does nothing, and so that setWatchListener must recompute them.
     */
    private void unregisterAll(){
        try{
            // Step
            if(mStepSensorEnabled == true && mStepCounterSensor != null) {
                mSensorManager.unregisterListener(mStepCounterListener);
                mStepSensorEnabled 		= false;
            }
            // Compass
            if(mMagneticSensorEnabled == true && mMagneticSensor != null && mAccelerometerSensor != null) {
                mSensorManager.unregisterListener(mMagneticSensorListener);
                mMagneticSensorEnabled 	= false;
            }
        }catch (Exception e){}
    }

    /**
     * Returns true as soon as any text or image-text object's text, or any object's rotation
     * string, contains the key; other object types are checked only by rotation.
     */
    private boolean needSensor(String key){
        try{
            for(BaseWatchObject watchObject : watchData.getObjectList()){
                String text = null;
                if(watchObject instanceof TextWatchObject){
                    TextWatchObject textWatchObject = (TextWatchObject) watchObject;
                    text = textWatchObject.getText();
                }else if(watchObject instanceof TextImageWatchObject){
                    TextImageWatchObject textImageWatchObject = (TextImageWatchObject) watchObject;
                    text = textImageWatchObject.getText();
                }

                if (!TextUtils.isEmpty(text)
                        && text.contains(key))
                    return true;

                if (!TextUtils.isEmpty(watchObject.getRotation())
                        && watchObject.getRotation().contains(key))
                    return true;
            }
        }catch (Exception e){}

        return false;
    }

    /**
     * Updating the current day is what lets the step listener notice midnight on its next event;
     * the heart rate call starts sensing only if the 300 s gate allows it.
     */
    public void updateMinutes(){
        try{
            if(mStepSensorEnabled == true)
                mStepCurDay = watchData.getCalendar().get(Calendar.DAY_OF_MONTH);

            registerHeartRate();
        }catch (Exception e){}
    }

    public void onAmbientModeChanged(boolean isAmbient){
        try{
            if(isAmbient == false){
                // The heart flag still holds its value from the previous setup, and setWatchData
                // then re-registers the step and compass listeners without a callback.
                registerHeartRate();
                setWatchData(this.watchData);

                // The shown heading jumps to the latest reading instead of animating from the
                // value held before ambient mode.
                mCompassLast = mCompassCurrent;
                InstantData.getInstance().sensorCompass = mCompassLast;
            }else{
                unregisterAll();
            }
        }catch (Exception e){}
    }

    /**
     * Meant to run on every realtime tick: the compass moves one animation step and heart sensing
     * stops once its 20 s window has elapsed.
     */
    public void updateRealtime() {
        if(mMagneticSensorEnabled == true) {
            updateCompass();
        }
        unregisterHeartRateSensor();
    }

    /**
     * Compass
     * */

    private SensorEventListener mMagneticSensorListener = new SensorEventListener() {
        // Readings are cloned so the stored arrays do not depend on the event object after the
        // callback returns; both must be present before a heading is computed.
        private float[] mGravity;
        private float[] mMagnetic;
        private float[] mOrientation = new float[3];
        private float[] mR = new float[9];

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try{
                if(event == null || event != null && event.sensor == null) return;

                switch (event.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:      // 가속도계
                        this.mGravity = event.values.clone();
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:     // 지자계
                        this.mMagnetic = event.values.clone();
                        break;
                    default:
                        return;
                }

                /**
                 * return value(m_fAzimuth)
                 *
                 *     North
                 *  315(-45)  45
                 *
                 * West          East
                 *
                 * 225(-135)135
                 *     South
                 */
                if(mGravity != null && mMagnetic != null) {
                    SensorManager.getRotationMatrix(this.mR, null, this.mGravity, this.mMagnetic);
                    SensorManager.getOrientation(mR, this.mOrientation);
                    // getOrientation yields an azimuth in radians between -pi and pi. A positive
                    // azimuth maps to 360 minus it, so 90 becomes 270, and a negative one to its
                    // absolute value, so -90 becomes 90.
                    double azimuth = Math.toDegrees(mOrientation[0]);       //                   북   0도(360도)
                    if(azimuth > 0)                                         //                     |
                        mCompassCurrent = (360 - (float)Math.abs(azimuth)); //  90_------(360)----------_270
                    else                                                    //         |                  |
                        mCompassCurrent = (float)Math.abs(azimuth);         //                   180도
                    if(mCompassLast == -1){
                        mCompassLast 	= mCompassCurrent;
                        InstantData.getInstance().sensorCompass = mCompassCurrent;
                    }
                }
            }catch (Exception e){}
        }
    };

    /**
     * With realtime updates allowed, each call moves the shown heading a tenth of the remaining
     * gap toward the current one, so it approaches but never exactly reaches it. Otherwise the
     * current heading is published as is.
     */
    public void updateCompass(){
        try{
            // No heading yet: the first reading is shown straight away by the listener.
            if (mCompassLast == -1) return;
            if (watchData.hasOption(WatchData.Option.update_realtime)) {//업데이트를제한시키지않는다면

                //상단 하단 차이
                float min = Math.min(mCompassCurrent, mCompassLast);
                float max = Math.max(mCompassCurrent, mCompassLast);
                float gap = max - min;

                //애니메이션할 속도의 단위 설정
                float speed = gap / 10;

                // offset is the distance the other way round the circle. For current 100 and last
                // 40, the gap is 60 and the offset is 300, so the shown heading moves directly to
                // 46.
                float offset = (min + 360) - max;
                if (offset > gap) {
                    if (mCompassCurrent > mCompassLast) {
                        mCompassLast += speed;//애니메이션 시작값
                    } else {
                        mCompassLast -= speed;//애니메이션 시작값
                    }
                } else {
                    // Here going across north is shorter, so the heading moves away from the
                    // target numerically. For current 350 and last 10, the gap is 340 and the
                    // speed 34, so 10 - 34 falls below 0 and is set to 359.
                    if (mCompassCurrent < mCompassLast) {
                        float newDirection = mCompassLast + speed;//애니메이션 시작값
                        if (newDirection > 359) {
                            newDirection = 0;
                        }
                        mCompassLast = newDirection;
                    } else {
                        float newDirection = mCompassLast - speed;//애니메이션 시작값
                        if (newDirection < 0) {
                            newDirection = 359;
                        }
                        mCompassLast = newDirection;
                    }
                }
                InstantData.getInstance().sensorCompass = mCompassLast;
            } else {
                //방향만 직접변경
                InstantData.getInstance().sensorCompass = mCompassCurrent;
            }
        }catch (Exception e){}
    }

    /**
     * Heart
     * */

    private SensorEventListener mHeartRateListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try{
                if(event == null || event != null && event.values == null) return;

                int value = (int)event.values[0];
                // Zero or negative readings are ignored, so the last positive rate stays
                // published.
                if(value > 0) {
                    mHeartRate = value;
                    InstantData.getInstance().sensorHeartRate = mHeartRate;
                }
            }catch (Exception e){}
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Synchronized with unregisterHeartRateSensor so the on flag and start time change together.
     * The start time stored here opens both the 20 s sensing window and the 300 s wait.
     */
    private synchronized void registerHeartRate(){
        try{
            if(mHeartSensorOn == false && mHeartSensorEnabled == true && mHeartRateSensor != null) {
                if (System.currentTimeMillis() - mLastHeartRateSensing >= MIN_HEART_SENSING_DELAY) {
                    mLastHeartRateSensing = System.currentTimeMillis();
                    mHeartSensorOn = true;
                    mSensorManager.registerListener(mHeartRateListener, mHeartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Does nothing if sensing never started. Otherwise it ends sensing only once 20 s have passed
     * since the last start.
     */
    private synchronized void unregisterHeartRateSensor(){
        try{
            if(mHeartRateSensor == null || mHeartSensorOn == false) return;

            if (System.currentTimeMillis() - mLastHeartRateSensing >= HEART_SENSING_DURATION){
                if(mSensorManager != null && mHeartRateListener != null)
                    mSensorManager.unregisterListener(mHeartRateListener);

                mHeartSensorOn = false;
            }
        }catch (Exception e){}
    }

    /**
     * Step
     * */

    private SensorEventListener mStepCounterListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try{
                if(event == null || event != null && event.values == null)
                    return;

                synchronized (this){
                    float newCounter = event.values[0];
                    // With baseline 5000 saved on day 3, the first event on day 4, reading 5200,
                    // saves 5200 as the new baseline and shows 0 steps; a later reading of 5300
                    // shows 100.
                    if(mStepCurDay != mStepLastDay){
                        mStepLastDay = mStepCurDay;
                        mStepLastCounter = (int)newCounter;

                        final SharedPreferences.Editor editor = Cons.getPref().edit();
                        editor.putInt(PREFERENCE_STEP_DAY, mStepLastDay);
                        editor.putInt(PREFERENCE_STEP_TOTAL_COUNT, mStepLastCounter);
                        mStepCounter = 0;
                        editor.apply();
                    }

                    else {
                        mStepCounter = (int) newCounter - mStepLastCounter;
                        // A raw value below the stored baseline would give a negative count, so it
                        // is shown as 0 until the day changes and a new baseline is taken.
                        if(mStepCounter < 0) mStepCounter = 0;
                    }

                    InstantData.getInstance().sensorStepCounter = mStepCounter;

                    // Both are integer results: 10000 steps give floor(6.0) = 6 for distance, and
                    // integer division gives 10000 / 20 = 500 for kcal.
                    InstantData.getInstance().sensorStepDistance = (int)Math.floor(mStepCounter * 0.0006);
                    InstantData.getInstance().sensorKcal = (int)Math.floor(mStepCounter/20);
                }
            }catch (Exception e){}
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
