/*
 * Runs a wearable watch face. The engine loads the chosen face definition from storage, or
 * installs the bundled assets when nothing can be loaded, then applies the face's window style and
 * customization and draws it. Drawing uses one of four screen statuses (normal, full ambient, gray
 * or time only), or lets the ambient manager draw when the ambient type is none of those. After
 * each interactive draw a handler schedules the next redraw: about every 55 ms for realtime faces,
 * otherwise on the next second or the next minute. A Google API client connects when the face
 * becomes visible. It receives phone battery, weather and configuration messages, stores them in
 * the shared InstantData singleton and triggers redraws, while request tasks ask the phone for
 * fresh values at fixed intervals. A single tap is delivered after 300 ms so that a second tap in
 * that window can open the menu instead.
 */
package dd.watchmaster.common.wear.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import dd.watchmaster.common.util.CapabilityUtil;
import dd.watchmaster.common.util.LoggedJsonException;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.ExpressionUtil;
import dd.watchmaster.common.watchface.WearSensorManager;
import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.Cons;
import dd.watchmaster.common.wear.FaceManager;
import dd.watchmaster.common.wear.FaceUtil;
import dd.watchmaster.common.wear.RequestMessageTask;
import dd.watchmaster.common.weather.WeatherInfo;

import fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Subclasses supply four hooks: the menu activity, the heart-rate activity, the capability name of
 * the phone app, and whether the menu is available.
 */
public abstract class CommonWatchFaceService extends BaseWatchFaceService {
    /**
     * Replaced on every onCreateEngine call, so it points at the newest engine; it stays null
     * until onCreateEngine first runs, and setNewWatchFace and getEngine both read it.
     */
    private static CommonWatchFaceService.Engine engine;
    /**
     * Weak cache of the device UUID string; once the garbage collector clears it, getDeviceUUID
     * reads the value back from preferences.
     */
    private static WeakReference<String> refDeviceUUID;
    /**
     * Preference key holding the UUID string, so the same identifier survives restarts.
     */
    private static final String PROPERTY_DEVICE_ID = "property_device_id"; // 디바이스 아이디.

    /**
     * Appended to the package name to form the broadcast action that makes the engine reapply the
     * saved customization of the current face.
     */
    public static final String ACTION_UPDATE_CUSTOM_POSTFIX = ".action.update_custom";

    /**
     * Gets message, data-item, capability and connection callbacks; onConnected registers the
     * first three against the single client built in the constructor, and onDestroy removes them.
     */
    public class Engine extends BaseWatchFaceService.Engine implements MessageClient.OnMessageReceivedListener, DataClient.OnDataChangedListener, CapabilityClient.OnCapabilityChangedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * 15 minutes in milliseconds (900,000), given as the interval to both weather request
         * tasks.
         */
        private static final long DATA_REQUEST_WEATHER_INTERVAL = 1000 * 60 * 15; // 15분 정시 간격으로 체크.
        /**
         * 10 minutes in milliseconds (600,000), the phone battery request interval; onTimeTick
         * also uses a twentieth of it, 30,000 ms, as its watch battery refresh window.
         */
        private static final long DATA_REQUEST_INTERVAL = 1000 * 60 * 10; // 10분 배터리 간격으로 체크

        /**
         * A second tap within this many milliseconds counts as a double tap; it is also the delay
         * before a single tap reaches the face.
         */
        public static final long DOUBLE_TAP_DELAY = 300;

        /**
         * Built once from the first peek card rectangle and reused for later frames, with
         * drawBitmap scaling it into each new rectangle.
         */
        private Bitmap peekCardShadowBitmap = null;


        /**
         * The only message code the redraw loop sends; mUpdateHandler invalidates on any message
         * it gets.
         */
        private static final int MSG_SECOND = 1;
        /**
         * Cleared in onDestroy together with MSG_SECOND.
         */
        private static final int MSG_SECOND_FAST_FORWARD = 2;
        /**
         * Frame cap for realtime faces; in long arithmetic 1000 / 18 gives a 55 ms frame period.
         */
        private static final long MAX_FPS = 18;
        /**
         * The face being drawn; loadWatchFace clears the previous one only after its replacement
         * is fully built.
         */
        private WatchData mWidgetData;
        /**
         * True when the bundled default face had to be installed; onVisibilityChanged then asks
         * the phone for setup when it starts connecting.
         */
        private boolean needSetup;
        /**
         * Created in onConnected; receives face data items and every parsable phone message.
         */
        private FaceManager faceManager;

        /**
         * Makes registerReceiver and unregisterReceiver act once each per pairing, so a second
         * call does not register twice or unregister an unregistered receiver.
         */
        private boolean mRegisteredReceiver = false;
        /**
         * Set by the sensor permission callback in loadWatchFace and exposed through
         * isHeartRatePermission.
         */
        private boolean m_HeartRatePermission = false;

        /**
         * Registered by registerReceiver for three actions; each action is checked on its own, and
         * any broadcast ends with a redraw when the watch is interactive.
         */
        final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Battery levels arrive as [percent, status] from getBatteryLevel and are shared
                // through InstantData so face objects can show them.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int[] levels = getBatteryLevel(intent);
                    InstantData.getInstance().globalBatteryWatch = levels[0];
                    InstantData.getInstance().globalBatteryStatusWatch = levels[1];
                }

                // The expression cache is cleared so later draws evaluate expressions again after
                // the zone change.
                if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    ExpressionUtil.clearCache();
                    // the face's calendars were made in the old zone; they are made again on use
                    mWidgetData.calendarMap.clear();
                    // Redraws at once, even in ambient mode, so the time shown follows the new
                    // zone.
                    invalidate();
                }

                // Reapplies the stored customization of the current face and recomputes which
                // custom items are visible for the current ambient settings; with no stored
                // customization the face keeps its values.
                if (intent.getAction().equals(getPackageName() + ACTION_UPDATE_CUSTOM_POSTFIX)) {
                    if (mWidgetData != null) {
                        Custom custom = Custom.getCustomizationData(context, mWidgetData);
                        if (custom != null) {
                            mWidgetData.customs = custom.getChildList();
                            Custom.updateCustomVisibility(mWidgetData, ambientManager);
                        }
                    }

                }

                // Interactive mode redraws at once; in ambient mode the next redraw comes from the
                // time tick.
                if (!isInAmbientMode()) {
                    invalidate();
                }
            }
        }; // mReceiver : end


        /**
         * Holds the ambient type, the low-bit and burn-in flags and the screen roundness, and
         * draws the ambient screen itself for ambient types the face does not render.
         */
        private AmbientManager ambientManager;
        private WearSensorManager sensorManager;
        private Paint debugPaint;
        /**
         * Each message only invalidates; drawWatchFace posts the next MSG_SECOND, so the loop
         * keeps running while the face is visible and interactive.
         */
        private Handler mUpdateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                invalidate();
                return false;
            }
        });

        /**
         * Built in the constructor, connected from onVisibilityChanged and disconnected in
         * onDestroy.
         */
        private GoogleApiClient mGoogleApiClient;

        /**
         * Wall-clock time of the last scheduled single tap, compared against in onTapCommand.
         */
        private long lastTapTime;

        /**
         * Each request task is created on its first use and reused afterwards; its sendTask
         * decides whether a request is sent now.
         */
        private RequestMessageTask requestBatteryTask;
        private RequestMessageTask requestCurWeatherTask;
        private RequestMessageTask requestForeWeatherTask;
        /**
         * Set when the phone asks to apply a face; passed to the heart-rate activity once the
         * sensor permission is granted, then reset.
         */
        private boolean m_isWatchMasterOriginalAppStart = false;

        /**
         * Only builds the client with the Wearable API; connecting waits until the face is
         * visible.
         */
        public Engine() {
            super();

            mGoogleApiClient = new GoogleApiClient.Builder(CommonWatchFaceService.this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .build();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // 32-bit RGBA surface, so alpha in drawn bitmaps such as the peek card shadow is kept.
            holder.setFormat(PixelFormat.RGBA_8888);
            // Creates or loads the InstantData singleton; when its saved JSON is malformed, the
            // exception is reported along with the bad string and startup goes on.
            try {
                InstantData.newInstanceIfNeed(CommonWatchFaceService.this);
            } catch (InstantData.JsonSyntaxDataException e) {
                CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, e.getJsonString());
            }

            // On API 23 and later the shape is known from the configuration now; older devices
            // learn it later in onApplyWindowInsets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                InstantData.getInstance().setCurrentScreenShape((getResources().getConfiguration().isScreenRound()) ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);

            // Both managers must exist before loadWatchFace, which passes ambientManager to the
            // visibility update and hands the face to sensorManager.
            ambientManager = new AmbientManager(CommonWatchFaceService.this);

            sensorManager = new WearSensorManager(CommonWatchFaceService.this);

            loadWatchFace();


            // Hardware canvas from API 22 on; drawWatchFace reads this flag to turn on
            // InstantData's bitmap cache.
            setUseHardwareCanvas(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);

            // System Event Receiver 등록.
            registerReceiver();
        }

        /**
         * Reads the face directory name stored under "current_watchface" and tries to parse that
         * directory with its stored or full default customization. When no face results, it copies
         * the bundled assets and uses the first copied directory. The chosen face then gets its
         * objects linked back to it, its window style applied and its sensors set up, and it
         * replaces mWidgetData. Faces that need current weather or phone battery also check
         * whether the phone app is reachable.
         */
        private void loadWatchFace() {
            WatchData result = null;
            String currentFileName = Cons.getPref(CommonWatchFaceService.this).getString("current_watchface", "");
            Context context = CommonWatchFaceService.this;

            // An empty name, as on first run, skips straight to installing the bundled face.
            if (!TextUtils.isEmpty(currentFileName)) {
                // Widget이 있는 경우 불러옴.
                File faceDir = new File(ClockWidgetUtil.getCurrentDir(context), currentFileName);
                Custom customization = null;
                
                if (faceDir.exists()) {

                    result = ClockWidgetUtil.getWidgetData(context, faceDir);
                    if (result != null) {
                        customization = Custom.getCustomizationData(context, result);
                    }
                    

                    
                    // With no stored customization, the full default customization for this face
                    // is built instead.
                    if (customization == null) {
                        customization = Custom.getCustomizationFull(CommonWatchFaceService.this.getBaseContext(), result, "");
                    }

                    if (customization != null) {
                        result.customs = customization.getChildList();
                        Custom.updateCustomVisibility(result, ambientManager);
                    }

                }
                // Cleared whenever a name was stored; the fallback below sets it back to true if
                // the face still cannot be loaded.
                needSetup = false;
            }

            // Reached on first run, when the stored directory is gone, or when parsing returned
            // null.
            if (result == null) {
                // 파일이 없으면 내장된 기본 파일을 설치.
                List<File> files = ClockWidgetUtil.copyAssets(context, ClockWidgetUtil.getCurrentDir(context));
                // The first copied entry is taken as the face directory, so the asset copy must
                // yield at least one file.
                File faceDir = files.get(0);
                result = ClockWidgetUtil.getWidgetData(context, faceDir);
                result.setContext(context);

                needSetup = true;

                Custom customization = Custom.getCustomizationFull(CommonWatchFaceService.this.getBaseContext(), result, "");
                result.customs = customization.getChildList();
                Custom.updateCustomVisibility(result, ambientManager);
            }

            // setContext runs here for both paths, so the face always carries the service context.
            if (result != null) {
                result.setContext(context);
                List<BaseWatchObject> objects = result.getObjectList();
                // Each object gets a reference back to its face data before the first draw.
                for (BaseWatchObject item : objects) {
                    item.setWatchData(result);
                }

                setWatchStyle(result);

                // When the body sensor permission is granted, the heart-rate activity opens with a
                // flag telling whether the phone started this face; the flag is reset in both
                // outcomes so it applies to one grant only.
                sensorManager.setWatchData(result, new WearSensorManager.PermissionCallback() {
                    @Override
                    public void onRequestPermission(String permission) {
                        if (permission != null) {
                            if (permission.equals(Manifest.permission.BODY_SENSORS)) {
                                m_HeartRatePermission = true;
                                startHeartRateActivity(m_isWatchMasterOriginalAppStart);
                                m_isWatchMasterOriginalAppStart = false;
                            }
                        }
                    }

                    @Override
                    public void onRequestNotPermission() {
                        m_HeartRatePermission = false;
                        m_isWatchMasterOriginalAppStart = false;
                    }
                });
                // 기존 mWidgetData를 clear.
                if (mWidgetData != null) {
                    mWidgetData.ClearData();
                }

                mWidgetData = result;
                
            }


            // 시계 얹기 체크.
            if (mWidgetData != null) {
                // The face title is attached to crash reports.
                CrashReporter.getInstance(CommonWatchFaceService.this).setData(mWidgetData.getTitle());

                // Forecast-only faces skip this check. The callback shows a toast only for two
                // states: no connected device, or the phone app not installed.
                if (mWidgetData.needCurrentWeahter() || mWidgetData.needBattery()) {
                    // 배터리, 날씨 정보 동기화.
                    CapabilityUtil.checkCapabilityAsync(mGoogleApiClient, getCapabilityKey(),new CapabilityUtil.CapabilityCallback() {
                        @Override
                        public void onCapabilityLoaded(int state, ArrayList<Node> notInstalledAppDevices) {
                            // Any other state shows nothing.
                            if (state == CapabilityUtil.CapabilityState.NO_DEVICE_CONNECT) { // 연결된 기기 없음
                                Toast.makeText(CommonWatchFaceService.this, "No Connected Device...", Toast.LENGTH_SHORT).show();
                            } else if (state == CapabilityUtil.CapabilityState.NEED_INSTALL) { // 모바일 앱 미설치
                                Toast.makeText(CommonWatchFaceService.this, "To use weather and phone battery features, please install mobile application.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

        }


        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);
        }

        @Override
        public Bundle onCommand(String command, int x, int y, int z, Bundle extras, boolean wait) {
            return super.onCommand(command, x, y, z, extras, wait);
        }


        /**
         * Starts from fixed defaults: short peek cards, translucent peek, interruptive background,
         * no system time, tap events on, no unread indicator, and the hotword indicator at top
         * center. The face's own gravity values replace the hotword and status bar defaults only
         * when FaceUtil maps them to a positive number. View protection falls back to protecting
         * the hotword indicator.
         */
        private void setWatchStyle(WatchData result) {
            int hotwordGravity = FaceUtil.getGravity(result.hotwordGravity);
            int statusGravity = FaceUtil.getGravity(result.statusBarGravity);

            WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(CommonWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .setShowUnreadCountIndicator(false)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER);

            if (hotwordGravity > 0) {
                builder.setHotwordIndicatorGravity(hotwordGravity);
            }
            if (statusGravity > 0) {
                builder.setStatusBarGravity(statusGravity);
            }

            // View protection goes through the same getGravity mapping, and the result is used as
            // the protection flags.
            int viewProtection = FaceUtil.getGravity(result.viewProtection);
            if (viewProtection > 0) {
                builder.setViewProtection(viewProtection);
            } else {
                builder.setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR);
            }

            setWatchFaceStyle(builder.build());

        }

        /**
         * Passes roundness to the ambient manager and stores the screen shape in InstantData,
         * saving it so it is kept across restarts.
         */
        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            ambientManager.setRound(insets.isRound());

            InstantData.ScreenShape shape;

            // From API 23 the configuration is used, matching onCreate; earlier releases fall back
            // to the insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shape = (getResources().getConfiguration().isScreenRound()) ? InstantData.ScreenShape.round : InstantData.ScreenShape.square;
            } else {
                shape = (insets.isRound()) ? InstantData.ScreenShape.round : InstantData.ScreenShape.square;
            }
            InstantData.getInstance().setCurrentScreenShape(shape);
            InstantData.getInstance().save(CommonWatchFaceService.this);

        }

        /**
         * Stops pending redraws and the receiver, removes the listeners only while still
         * connected, and calls the superclass last.
         */
        @Override
        public void onDestroy() {
            mUpdateHandler.removeMessages(MSG_SECOND);
            mUpdateHandler.removeMessages(MSG_SECOND_FAST_FORWARD);
            unregisterReceiver();


            // The listeners were added in onConnected, so they are removed only while the client
            // is connected.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Wearable.MessageApi.removeListener(mGoogleApiClient, this);
                Wearable.DataApi.removeListener(mGoogleApiClient, this);
                Wearable.getCapabilityClient(CommonWatchFaceService.this).removeListener(this);

                mGoogleApiClient.disconnect();
            }
            super.onDestroy();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // A second tap within DOUBLE_TAP_DELAY (300 ms) of the last single tap cancels the
            // pending single tap and opens the menu instead, so a double tap never also fires the
            // single-tap action. Touch and touch-cancel events never count as that second tap.
            if (tapType == TAP_TYPE_TAP && (System.currentTimeMillis() - lastTapTime) < DOUBLE_TAP_DELAY) {
                delayedTapHandler.removeMessages(0);
                startMenuActivity();
            } else {
                switch (tapType) {
                    case TAP_TYPE_TAP:
                        // The tap position goes in arg1 and arg2 and the event time in obj as a
                        // boxed Long; delayedTapHandler reads them back the same way.
                        Message msg = delayedTapHandler.obtainMessage();
                        msg.arg1 = x;
                        msg.arg2 = y;
                        msg.obj = eventTime;
                        delayedTapHandler.sendMessageDelayed(msg, DOUBLE_TAP_DELAY);
                        // Only scheduled single taps update this time. With taps at 0, 200 and 250
                        // ms, the second opens the menu, and the third is still within 300 ms of
                        // the first, so it opens the menu again.
                        lastTapTime = System.currentTimeMillis();
                        break;
                }
            }
            // Redraws after every tap type, touches included.
            invalidate();
        }

        /**
         * Runs 300 ms after a single tap unless a second tap removed it. It turns surface pixels
         * into face coordinates by dividing by surface width over face width: for a 400 px surface
         * and a 320-wide face the scale is 1.25, so a tap at (200, 100) becomes (160, 80).
         */
        private Handler delayedTapHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                float scale = (float) getSurfaceHolder().getSurfaceFrame().width() / mWidgetData.getWidth();
                mWidgetData.onSingleTap(((int) (msg.arg1 / scale)), ((int) (msg.arg2 / scale)), (Long) msg.obj);
                return true;
            }
        });



        /**
         * Both flags default to false when the system leaves them out; they go to the ambient
         * manager, to InstantData (low-bit only) and to the face.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            boolean isLowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);
            boolean burnInProtection = properties.getBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false);


            ambientManager.setBurnInProtection(burnInProtection);
            ambientManager.setLowBitAmbient(isLowBitAmbient);

            InstantData.getInstance().setIsLowBitAmbient(isLowBitAmbient);

            if (mWidgetData != null) {
                mWidgetData.onPropertiesChanged(isLowBitAmbient, burnInProtection);
            }
        }

        /**
         * The watch battery is refreshed only when the current time modulo 30,000 ms is under
         * 1000. A tick at 12:00:00.300 gives 300 and refreshes; a tick at 12:00:01.500 gives 1500
         * and skips.
         */
        @Override
        public void onTimeTick() {
            super.onTimeTick();

            if (System.currentTimeMillis() % (DATA_REQUEST_INTERVAL / 20) < 1000) {
                refreshBatteryLevel();
            }

            sensorManager.updateMinutes();

            invalidate();

        }

        /**
         * The face is active only in interactive mode. Any pending redraw is cancelled; entering
         * ambient draws once, and leaving it restarts the redraw loop with an immediate
         * MSG_SECOND.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (mWidgetData != null) {
                mWidgetData.setActive(!inAmbientMode);
            }
            mUpdateHandler.removeMessages(MSG_SECOND);

            sensorManager.onAmbientModeChanged(inAmbientMode);

            if (inAmbientMode) {
                // 1회 렌더링 처리.
                invalidate();
            } else {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }
        }

        /**
         * Fills the screen blue when no face is loaded. Otherwise it draws the face, and in
         * ambient mode it adds a shadow behind a peek card.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            if (mWidgetData == null) {
                canvas.drawColor(Color.BLUE);
                return;
            }

            drawWatchFace(canvas, bounds, false, false);


            // 카드가 있으면 백그라운드 그림자 박스.
            if (isInAmbientMode() && !getPeekCardPosition().isEmpty()) {
                // The shadow starts a fifth of the way down the card; a card 100 px tall gets an
                // 80 px shadow that begins 20 px below its top.
                Rect bgRect = new Rect(getPeekCardPosition());
                bgRect.top = bgRect.top + (bgRect.height() / 5);

                // The bitmap is sized from the first card rectangle and uses the low-bit flag in
                // effect at that moment.
                if (peekCardShadowBitmap == null) {
                    peekCardShadowBitmap = generateShadowBitmap(bgRect);
                }

                canvas.drawBitmap(peekCardShadowBitmap, null, bgRect, null);
            }

        }

        /**
         * In low-bit ambient, each pixel's color index is its position parity plus its row number,
         * mod 2. For width 4, row 0 is black, clear, black, clear and row 1 starts with clear.
         * Otherwise every pixel is black with alpha 150.
         */
        public Bitmap generateShadowBitmap(Rect bgRect) {
            int colors[] = new int[bgRect.width() * bgRect.height()];
            int patterns[] = {Color.BLACK, Color.TRANSPARENT};

            for (int i = 0; i < colors.length; i++) {
                if (ambientManager.isLowBitAmbient()) {
                    int idxColor = i % patterns.length;
                    int idxLine = i / bgRect.width();

                    idxColor+=idxLine;
                    idxColor = idxColor % patterns.length;

                    colors[i] = patterns[idxColor];
                } else {
                    colors[i] = Color.argb(150, 0, 0, 0);
                }
            }


            // Uses 16 bits per pixel, enough for these two kinds of pixels.
            return Bitmap.createBitmap(colors, bgRect.width(), bgRect.height(), Bitmap.Config.ARGB_4444);
        }


        /**
         * 위젯을 그린다.
         *
         * @param bForceLowBitAmbient lowbitambient false여도 강제로 lowbitambient 적용.
         */
        public void drawWatchFace(Canvas canvas, Rect bounds, boolean bForceLowBitAmbient, boolean bProtectBurnIn) {
            // The start time lets realtime faces subtract the draw time from their frame period.
            long drawStartTime = System.currentTimeMillis();
            // Runs on every frame; the request tasks hold the phone request intervals, and the
            // watch battery is read only while its value is still 0.
            requestDataIfNecessary(); // 주기 및 조건 만족시 데이터 요청.

            boolean inAmbientMode = isInAmbientMode();

            sensorManager.updateRealtime();

            // Bitmap caching follows the hardware canvas setting chosen in onCreate.
            InstantData.getInstance().setUseBitmapCache(isUseHardwareCanvas());

            mWidgetData.updateBoundIfNecessary(bounds);

            AmbientManager.Ambient ambType = ambientManager.getAmbient();

            // The special ambient path runs when forced, or when ambient and visible, and only
            // when the ambient type is not normal. Normal ambient falls through to the else branch
            // and draws the full face marked amb_full. Time-only and gray set their status and let
            // the face draw; any other type is drawn by the ambient manager alone.
            if ((bForceLowBitAmbient || (inAmbientMode && isVisible())) && !ambType.equals(AmbientManager.Ambient.normal)) {
                switch (ambType) {
                    case normal_hour_min:
                        InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.time_only);
                        mWidgetData.draw(canvas, bProtectBurnIn);
                        break;
                    case gray:
                        InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_gray);
                        mWidgetData.draw(canvas, bProtectBurnIn);
                        break;
                    default:
                        ambientManager.draw(canvas);
                        break;
                }
            } else {
                // The screen status lets face objects decide what to show in this frame.
                InstantData.getInstance().setCurrentScreenStatus((inAmbientMode) ? InstantData.ScreenStatus.amb_full : InstantData.ScreenStatus.normal);
                mWidgetData.draw(canvas, bProtectBurnIn);
            }

            long drawEndTime = System.currentTimeMillis();
            // In ambient mode, or when hidden, no redraw is scheduled; onAmbientModeChanged and
            // onVisibilityChanged restart the loop.
            if (inAmbientMode || !isVisible()) {
                // amb 환경에서 타이머가 해제 된 상태일 때는 바로 종료.
                return;
            }

            long delayMs;
            // A 20 ms draw leaves a 35 ms delay; a draw of 55 ms or longer gives 0, so the next
            // frame is posted at once.
            if (mWidgetData.hasOption(WatchData.Option.update_realtime)) {
                delayMs = Math.max((1000 / MAX_FPS) - (drawEndTime - drawStartTime), 0);
            } else {
                // Waits for the next minute boundary: a draw ending at 42,300 ms into the minute
                // waits 60,000 - 42,300 = 17,700 ms.
                if (mWidgetData.hasOption(WatchData.Option.only_ambient)) {
                    delayMs = (1000 * 60) - (drawEndTime % (1000 * 60));
                } else {
                    // Waits for the next second boundary: a draw ending 300 ms into a second waits
                    // 700 ms.
                    delayMs = 1000 - (drawEndTime % 1000);
                }
            }

            // Removing first keeps only one pending redraw, so the loop never speeds up.
            mUpdateHandler.removeMessages(MSG_SECOND);
            mUpdateHandler.sendEmptyMessageDelayed(MSG_SECOND, delayMs);
        }

        private void requestDataIfNecessary() {
            requestDataIfNecessary(false);
        }

        /**
         * Forced from onConnected, from capability changes and from setNewWatchFace. Current
         * weather is also requested whenever the menu is available, even for faces that do not
         * show it.
         */
        private void requestDataIfNecessary(boolean force) {
            if (InstantData.getInstance().globalBatteryWatch == 0 || force) refreshBatteryLevel();

            if (mWidgetData == null) return;

            if (mWidgetData.needBattery()) requestPhoneBatteryStatus(force);
            if (mWidgetData.needForecaseWeahter() || mWidgetData.needCurrentWeahter() || isMenuAvailable()) {
                if (mWidgetData.needForecaseWeahter()) requestForeWeatherStatus(force);
                if (mWidgetData.needCurrentWeahter() || isMenuAvailable()) requestCurWeatherStatus(force);
            }

        }


        private void refreshBatteryLevel() {
            // Registering a null receiver only returns the current sticky battery intent; nothing
            // stays registered.
            Intent batteryStatus = CommonWatchFaceService.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int[] levels = getBatteryLevel(batteryStatus);
            InstantData.getInstance().globalBatteryWatch = levels[0];
            InstantData.getInstance().globalBatteryStatusWatch = levels[1];
        }

        /**
         * The face manager rereads its directories before the superclass is told about the change.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (faceManager != null) {
                faceManager.getAllDirs();
            }


            super.onVisibilityChanged(visible);

            if (visible) {
                // 컨넥션 연결.
                if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();

                    if (needSetup) {
                        requestNotification();
                    }
                }
            }

            // The loop restarts only when the face is visible and interactive; otherwise any
            // pending redraw is dropped.
            mUpdateHandler.removeMessages(MSG_SECOND);

            if (isVisible() && !isInAmbientMode()) {
                mUpdateHandler.sendEmptyMessage(MSG_SECOND);
            }
        }

        /**
         * Sends the setup request to the phone in the background through the same client.
         */
        private void requestNotification() {
            new SendMessageTask(CommonWatchFaceService.this, mGoogleApiClient).execute(new SendMsg(MessageKey.MSG_REQUEST_SETUP));
        }

        private void unregisterReceiver() {
            if (!mRegisteredReceiver) {
                return;
            }
            mRegisteredReceiver = false;
            CommonWatchFaceService.this.unregisterReceiver(mReceiver);
        }

        /**
         * If registration throws, the flag stays false, so unregisterReceiver does nothing and a
         * later call can try again.
         */
        private void registerReceiver() {
            if (mRegisteredReceiver) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(getPackageName() + ACTION_UPDATE_CUSTOM_POSTFIX);
            try {
                CommonWatchFaceService.this.registerReceiver(mReceiver, filter);
                mRegisteredReceiver = true;
            }catch(Exception e){

            }
        }


        /**
         * Paths are matched by prefix, and each block runs independently. An unparsable payload in
         * any block returns early, and then the face manager never sees the message. Otherwise
         * every message, weather and configuration included, is finally passed to the face
         * manager.
         */
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            if (messageEvent.getData() != null && messageEvent.getPath().startsWith(MessageKey.MSG_DATA_PHONE_BATTERY_PATH.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null) return;

                // Reads the phone battery percent and status from the "ratio" and "status" keys.
                InstantData.getInstance().globalBatteryPhone = msg.getInt("ratio");
                InstantData.getInstance().globalBatteryStatusPhone = msg.getInt("status");
                invalidate();
            }

            if (messageEvent.getPath().startsWith(MessageKey.MSG_DATA_WEATHER_CUR.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null) return;

                String strJson = msg.getString("weather");
                try {
                    Gson gson = new Gson();
                    // Stores the parsed weather, broadcasts that it arrived and redraws. A JSON
                    // error is reported with the raw string wrapped in a logged exception; any
                    // other error is printed and reported too, and handling goes on.
                    WeatherInfo info = gson.fromJson(strJson, WeatherInfo.class);

                    InstantData.getInstance().setWeatherCurrent(info);
                    sendBroadcast(new Intent(Cons.ACTION_CURRENT_WEATHER_RECEIVED));
                    invalidate();

                } catch (JsonSyntaxException e) {
                    LoggedJsonException loggedException = new LoggedJsonException(e);
                    loggedException.setMessage(strJson);
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(loggedException, strJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, strJson);
                }
            }

            if (messageEvent.getPath().startsWith(MessageKey.MSG_DATA_WEATHER_FORE.getPath())) {
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if (msg == null) return;

                String strJson = msg.getString("weatherList");
                try {
                    Gson gson = new Gson();

                    // The TypeToken keeps the generic list type so Gson builds WeatherInfo items
                    // rather than maps.
                    Type itemsListType = new TypeToken<ArrayList<WeatherInfo>>() {
                    }.getType();

                    List<WeatherInfo> weather = gson.fromJson(strJson, itemsListType);

                    InstantData.getInstance().setWeatherForecast(weather);
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.getInstance(CommonWatchFaceService.this).sendException(e, strJson);
                }
            }



            // The received configuration is always saved, but applied and redrawn only when its
            // title matches the face on screen.
            if( messageEvent.getPath().startsWith(MessageKey.MSG_REQUEST_CONFIGURE.getPath())){
                SendMsg msg = SendMsg.from(messageEvent.getData());
                if(msg == null ) return;

                String title = msg.getString("projectName");
                String strJson = msg.getString("configure");

                Gson gson = new Gson();
                Custom customizeFull = gson.fromJson(strJson, Custom.class);
                customizeFull.save(CommonWatchFaceService.this.getApplicationContext());

                if(customizeFull.getTitle().equals(mWidgetData.getTitle())){
                    mWidgetData.customs = customizeFull.getChildList();
                    Custom.updateCustomVisibility(mWidgetData, ambientManager);
                    invalidate();
                }

            }else if(messageEvent.getPath().startsWith(MessageKey.MSG_REQUEST_WATCH_INFO.getPath())){
                sendWatchInfo();
            }


            // The payload is parsed again so the face manager gets its own copy of every message.
            SendMsg msg = SendMsg.from(messageEvent.getData());
            if (msg == null) return;


            // Marks the apply as started from the phone, for the heart-rate permission callback.
            if(messageEvent.getPath().startsWith(MessageKey.MSG_REQUEST_APPLY_WATCHFACE.getPath())){
                m_isWatchMasterOriginalAppStart = true;
            }
            faceManager.onMessageReceived(msg);
        }

        /**
         * Percent is level * 100 / scale in integer math: level 45 on scale 50 gives 90. A missing
         * level gives 0, a missing scale counts as 100, and a missing status is reported as
         * unknown.
         */
        public int[] getBatteryLevel(Intent batteryIntent) {
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            return new int[]{(level * 100) / scale, status};
        }


        /**
         * Sends the device UUID, the Build manufacturer, model, product, brand and SDK level, plus
         * a fixed OS type and app version string, to the phone in the background.
         */
        private void sendWatchInfo(){
            SendMsg watchInfoMsg = new SendMsg(MessageKey.MSG_RESULT_WATCH_INFO);
            String uuid = getDeviceUUID();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            String brand = Build.BRAND;
            String osType = "android";
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            String appVersion = "w_3.1.31";

            watchInfoMsg.put("watch_uuid",uuid);
            watchInfoMsg.put("watch_manufacturer",manufacturer);
            watchInfoMsg.put("watch_model",model);
            watchInfoMsg.put("watch_product",product);
            watchInfoMsg.put("watch_brand",brand);
            watchInfoMsg.put("watch_os_type",osType);
            watchInfoMsg.put("watch_os_version",osVersion);
            watchInfoMsg.put("watch_app_version",appVersion);

            new SendMessageTask(CommonWatchFaceService.this, mGoogleApiClient).execute(watchInfoMsg);


        }


        @Override
        public void onConnected(Bundle connectionHint) {
            try {
                Wearable.MessageApi.addListener(mGoogleApiClient, this).setResultCallback(new ResultCallbacks<Status>() {
                    @Override
                    public void onSuccess(@NonNull Status status) {
                        requestDataIfNecessary(true);
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                    }
                });
                Wearable.DataApi.addListener(mGoogleApiClient, this);
                Wearable.getCapabilityClient(CommonWatchFaceService.this).addListener(this, Uri.parse("wear://"), CapabilityClient.FILTER_REACHABLE);

                faceManager = new FaceManager(CommonWatchFaceService.this, mGoogleApiClient);

            } catch (Exception e) {
            }

        }

        /**
         * The client is connected again by onVisibilityChanged the next time the face shows while
         * it is neither connected nor connecting.
         */
        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
        }

        /**
         * Each task gets its message key, interval and the face title at creation; the battery and
         * weather tasks work the same way.
         */
        private void requestPhoneBatteryStatus(boolean isForce) {
            if (requestBatteryTask == null) {
                requestBatteryTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_PHONE_BATTERY, DATA_REQUEST_INTERVAL, getWidgetData().getTitle());
            }
            requestBatteryTask.sendTask(isForce);
        }


        public void requestCurWeatherStatus(boolean isForce) {
            if (requestCurWeatherTask == null) {
                requestCurWeatherTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_WEATHER_CUR, DATA_REQUEST_WEATHER_INTERVAL, getWidgetData().getTitle());
            }
            requestCurWeatherTask.sendTask(isForce);
        }

        private void requestForeWeatherStatus(boolean isForce) {
            if (requestForeWeatherTask == null) {
                requestForeWeatherTask = new RequestMessageTask(CommonWatchFaceService.this, mGoogleApiClient, MessageKey.MSG_REQUEST_WEATHER_FORE, DATA_REQUEST_WEATHER_INTERVAL, getWidgetData().getTitle());
            }
            requestForeWeatherTask.sendTask(isForce);
        }

        /**
         * Each data event is logged with its type and path and passed to the face manager.
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEventBuffer) {
            for (DataEvent event : dataEventBuffer) {
                WmLogger.i(WmLogger.TAG.WATCH_COMMUNICATE, "[CWFS] onDataChanged " +  event.getType() + " / " + event.getDataItem().getUri().getPath());


                faceManager.onDataChanged(event);

            }
        }

        /**
         * Only the capability named by getCapabilityKey matters. Each nearby node in it triggers a
         * forced data request, so two nearby nodes send two requests. Exceptions here are ignored.
         */
        @Override
        public void onCapabilityChanged(@NonNull CapabilityInfo capabilityInfo) {
            try {
                if (capabilityInfo != null && capabilityInfo.getName() != null && capabilityInfo.getName().equals(getCapabilityKey())) {
                    if (capabilityInfo != null && capabilityInfo.getName() != null && capabilityInfo.getName().equals(getCapabilityKey())) {
                        Set<Node> nodes = capabilityInfo.getNodes();

                        for (Node node : nodes) {
                            if (node != null && node.isNearby()) {
                                // 강제 요청.
                                requestDataIfNecessary(true);
                            }
                        }
                    }
                }
            }catch(Exception e){

            }
        }


        /**
         * Vibrates if asked, stores the new directory name, resets the ambient manager, reloads
         * the face, requests fresh data with force and redraws.
         */
        public void setNewWatchFace(String newWatchFaceDirName, boolean needVib) {
            // 진동을 켜서 설정된 경우에만
            if (needVib) vibrate();
            // Uses commit, not apply, so the name is written before loadWatchFace reads the same
            // preference.
            Cons.getPref(CommonWatchFaceService.this).edit().putString("current_watchface", newWatchFaceDirName).commit();

            ambientManager.reset();
            loadWatchFace();
            requestDataIfNecessary(true);

            invalidate();
        }

        /**
         * Created on first use: 20 px cyan text.
         */
        public Paint getDebugPaint() {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setTextSize(20f);
                debugPaint.setColor(Color.CYAN);
            }
            return debugPaint;
        }

        public WatchData getWidgetData() {
            return mWidgetData;
        }

        public AmbientManager getAmbientMode() {
            return ambientManager;
        }

        public GoogleApiClient getClient() {
            return mGoogleApiClient;
        }

        /**
         * 기기의 uuid 도출.
         */
        public String getDeviceUUID() {
            return getDeviceUUID(CommonWatchFaceService.this);
        }

        /**
         * Tries in order: the weak cache, the stored preference, a name-based UUID from ANDROID_ID
         * unless it equals the fixed value compared below, a name-based UUID from the telephony
         * device id, and finally a random UUID. A new value is saved and cached, so later calls
         * return the same string.
         */
        public String getDeviceUUID(Context context) {
            if (CommonWatchFaceService.refDeviceUUID != null && CommonWatchFaceService.refDeviceUUID.get() != null) {
                return CommonWatchFaceService.refDeviceUUID.get();
            } else {
                SharedPreferences prefs = Cons.getPref(context);
                UUID uuid;
                // If the UUID is in the preferences, use it
                String storedUuid = prefs.getString(PROPERTY_DEVICE_ID, null);
                if (storedUuid != null) {
                    uuid = UUID.fromString(storedUuid);
                } else {
                    // Otherwise, we need to genereate a new UUID and save it
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    try {

                        if (!"9774d56d682e549c".equals(deviceId)) {
                            // nameUUIDFromBytes is deterministic, so the same id always gives the
                            // same UUID.
                            uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                        } else {
                            final String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                            if (serial != null) {
                                // If we can get the phone hardware ID, use that
                                uuid = UUID.nameUUIDFromBytes(serial.getBytes("utf8"));
                            } else {
                                // Otherwise, we generate a random UUID
                                uuid = UUID.randomUUID();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 support is required on every Java platform, so this wrapper should
                        // not be reached.
                        throw new RuntimeException(e);
                    }
                    // Now that we have the UUID, be sure to save it in the preferences
                    prefs.edit().putString(PROPERTY_DEVICE_ID, uuid.toString()).commit();
                }

                refDeviceUUID = new WeakReference<String>(uuid.toString());

                return CommonWatchFaceService.refDeviceUUID.get();
            }
        }//getDeviceUUID


        /**
         * Reflects the last sensor permission callback; false until a grant arrives.
         */
        public boolean isHeartRatePermission() {
            return m_HeartRatePermission;
        }
    }


    /**
     * Each new engine replaces the static reference used by setNewWatchFace and getEngine.
     */
    @Override
    public CommonWatchFaceService.Engine onCreateEngine() {
        engine = new CommonWatchFaceService.Engine();
        return engine;
    }

    /**
     * Called when a double tap is detected.
     */
    public abstract void startMenuActivity();
    /**
     * The flag is true when the phone asked for this face to be applied.
     */
    public abstract void startHeartRateActivity(boolean isOriginalAppExecute);

    /**
     * Forwards to the newest engine, which must already exist.
     */
    public void setNewWatchFace(String newWatchFaceDirName, boolean needVib) {
        engine.setNewWatchFace(newWatchFaceDirName, needVib);
    }

    /**
     * Capability name of the phone app, used for the load-time check and to filter capability
     * changes.
     */
    public abstract String getCapabilityKey();
    /**
     * When true, current weather is requested even for faces that do not use it.
     */
    public abstract boolean isMenuAvailable();


    /**
     * A 70 ms vibration; any failure to get or use the vibrator is ignored.
     */
    public void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(70);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null until the system has created an engine.
     */
    public static Engine getEngine() {
        return engine;
    }
}
