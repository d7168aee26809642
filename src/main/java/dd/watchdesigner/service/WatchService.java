/*
 * Phone-side companion service that talks to a paired Wear OS watch through the Wearable message
 * API, using one GoogleApiClient created and connected in onCreate and disconnected in onDestroy.
 * Start intents carry an action: send a watch face file description, send face settings, push
 * current weather or check the wear app install. onMessageReceived dispatches watch messages by
 * path, answering battery, settings and weather requests here and rebroadcasting any other.
 * Outgoing messages are SendMsg objects sent with SendMessageTask, and on Android 8.0 and later
 * the service shows a foreground notification.
 */
package dd.watchdesigner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;

import dd.watchdesigner.Cons;
import dd.watchdesigner.event.BusEvent;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.ui.MainActivity;
import dd.watchmaster.common.mobile.weather.WeatherManager;
import dd.watchmaster.common.util.CapabilityUtil;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.weather.WeatherInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class WatchService extends WearableListenerService {
    /**
     * Capability names are built as prefix, then the project_name string resource, then postfix;
     * for example, project name abc gives verify_remote_dd_abc_wear.
     */
    private static final String PREFIX_CAPABILITY_WEAR_APP = "verify_remote_dd_";
    private static final String POSTFIX_CAPABILITY_WEAR_APP = "_wear";
    /**
     * Shared by every send and capability check; connect() in onCreate is asynchronous, so the
     * client may still be connecting when the first intent arrives.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Wall-clock time of the last watch message handled, set at the end of onMessageReceived.
     */
    public static long lastMessageReceived;



    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start command, before the action is examined, so the foreground
        // notification is set up whatever the intent.
        getNotification();
        // The checks below are separate ifs, but an action string equals at most one of them, so
        // at most one branch runs and unknown actions do nothing.
        if (intent != null && intent.getAction() != null) {
            /*--------------------------------------
             | The action for pushing the watchface |
             --------------------------------------*/
            if (intent.getAction().equals("send")) {
                String fileName = intent.getStringExtra("fileName");
                String projectName = intent.getStringExtra("projectName");
                SendMsg sendMsg = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);

                File appDir = this.getFilesDir();

                // The file is looked up in the app's internal files directory; File.length returns
                // 0 for a file that does not exist, so a missing file is reported with size 0.
                File sourceLocation = new File(appDir, fileName);
                Long size = sourceLocation.length();
                sendMsg.put("fileName", fileName);
                sendMsg.put("size", size);
                sendMsg.put("projectName", projectName);

                // Only the name, size and project go into this message; the file bytes are not
                // attached here.
                new SendMessageTask(this, mGoogleApiClient).execute(sendMsg);
            }

            /*---------------------------------------------------
             | The action for pushing the watchface setting data |
             ---------------------------------------------------*/
            if (intent.getAction().equals("configure")) {
                SendMsg sendMsg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
                String projectName = intent.getStringExtra("projectName");
                String configure = intent.getStringExtra("configure");

                sendMsg.put("projectName", projectName);
                sendMsg.put("configure", configure);

                new SendMessageTask(this, mGoogleApiClient).execute(sendMsg);
            }

            /**
             * 스마트워치에 보내기전 폰이 날씨정보를 가져와서 스마트워치에 보내야 하는 상황.
             */
            if (intent.getAction().equals("weather")) {
                // "Setting" becomes the item name in the Flurry requestWeather event once the
                // weather arrives.
                sendCurWeather("Setting");
            }

            if (intent.getAction().equals("check_installed_on_wear")) {
                String capabilityName = PREFIX_CAPABILITY_WEAR_APP + getString(R.string.project_name) + POSTFIX_CAPABILITY_WEAR_APP;
                // The callback posts the check result to the event bus as an OnCapabilityEvent.
                CapabilityUtil.checkCapabilityAsync(mGoogleApiClient, capabilityName, new CapabilityUtil.CapabilityCallback() {
                    @Override
                    public void onCapabilityLoaded(int result, ArrayList<Node> capableNodes) {
                        Cons.getBusInstance().post(new BusEvent.OnCapabilityEvent(result));
                    }
                });
            }

            if (intent.getAction().equals("wear_install")) {
                String capabilityName = PREFIX_CAPABILITY_WEAR_APP + getString(R.string.project_name) + POSTFIX_CAPABILITY_WEAR_APP;
                CapabilityUtil.checkCapabilityAsync(mGoogleApiClient, capabilityName, new CapabilityUtil.CapabilityCallback() {
                    @Override
                    public void onCapabilityLoaded(int result, ArrayList<Node> capableNodes) {

                        // 2: 워치에 앱이 설치되지 않은 경우
                        if (result == CapabilityUtil.CapabilityState.NEED_INSTALL) {
                            CapabilityUtil.openPlayStoreOnWearDevicesWithoutApp(WatchService.this, getPackageName(), capableNodes, false);


                        }

                    }
                });
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    void getNotification() {
        // 26 이상부터 백그라운드에서 실행되는 어플이 자신이 실행 되고 있음을 알려야함.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {


                /**
                 * 알림바 클릭시 어플 시작
                 */
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                PendingIntent runMainIntent = PendingIntent.getActivity(getApplicationContext(), 0, main, 0);

                /**
                 * 백그라운드 실행 초기화
                 */
                NotificationChannel mChannel = new NotificationChannel("watch_master", getApplicationContext().getString(R.string.noti_service_type_backgrounds),
                        NotificationManager.IMPORTANCE_LOW);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                /**
                 * 한번만 등록해야 하기에 등록 갯수를 확인하여 등록 안한 경우에만 실행
                 */
                if (mNotificationManager.getActiveNotifications().length <= 0) {
                    mNotificationManager.createNotificationChannel(mChannel);
                    Notification notification = new NotificationCompat.Builder(this, "watch_master")
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(getAppLabel(getApplicationContext()))
                            .setContentText(String.format(getRandomString(), Cons.TITLE))
                            .setContentIntent(runMainIntent)
                            .build();
                    // Notification id 1 identifies the foreground notification; startForeground
                    // requires a non-zero id.
                    startForeground(1, notification);
                }

            } catch (Exception e) {
                // Any failure while building the notification is logged and swallowed, so the
                // start command still proceeds.
                Log.e("error", e.toString());
            }

        }
    }

    public String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to the text Unknown when the package lookup fails.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    private String getRandomString() {
        // nextInt(5) yields an index from 0 to 4, so the background_service_push array needs at
        // least five entries, and entries beyond the fifth are never picked.
        return getApplicationContext().getResources().getStringArray(R.array.background_service_push)[new Random().nextInt(5)];
    }

    private int getNotificationIcon() {
        // API 21 (Lollipop) and later get ic_fab_icon, earlier versions ic_launcher.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_fab_icon : R.drawable.ic_launcher;
    }

    @Override
    public void onDestroy() {
        // Releases the client connected in onCreate.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // 배터리 정보를 요청하는 경우 즉시 전송
        if (StringUtils.equals(messageEvent.getPath(), MessageKey.MSG_REQUEST_PHONE_BATTERY.getPath())) {
            // Index 0 holds the charge percentage and index 1 the BatteryManager status code.
            int[] batteryInfo = updateBatteryLevel();
            SendMsg sendMsg = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
            sendMsg.put("ratio", batteryInfo[0]);
            sendMsg.put("status", batteryInfo[1]);

            new SendMessageTask(this, mGoogleApiClient).execute(sendMsg);
        } else if (StringUtils.equals(messageEvent.getPath(), MessageKey.MSG_REQUEST_CONFIGURE.getPath())) { // 워치 세팅이 실행된 경우 (AmbientSetting)
            SendMsg sendMsg = SendMsg.from(messageEvent.getData());
            // A payload SendMsg cannot parse is dropped; this return also skips the
            // lastMessageReceived update at the end.
            if (sendMsg == null) {
                return;
            }
            String saveData = sendMsg.getString("configure");

            Gson gson = new Gson();
            // The configure string is Gson JSON for a Custom, which is then saved with the
            // application context.
            Custom custom = gson.fromJson(saveData, Custom.class);
            custom.save(getApplicationContext());
        } else if (StringUtils.equals(messageEvent.getPath(), MessageKey.MSG_REQUEST_WEATHER_CUR.getPath())) { // 현재 날씨 요청
            SendMsg sendMsg = SendMsg.from(messageEvent.getData());
            String watch_title = sendMsg.getString("watch_title");

            sendCurWeather(watch_title);
        } else if (StringUtils.equals(messageEvent.getPath(), MessageKey.MSG_REQUEST_WEATHER_FORE.getPath())) { // 날씨 예보 요청
            SendMsg sendMsg = SendMsg.from(messageEvent.getData());
            String watch_title = sendMsg.getString("watch_title");

            sendForeWeather(watch_title);
        } else {
            // Any other path is turned into an Intent by SendMsg.getIntent and sent as a broadcast
            // for other components to handle.
            sendBroadcast(SendMsg.getIntent(messageEvent.getData()));
        }

        // Reached on every path except the early return above.
        lastMessageReceived = System.currentTimeMillis();
    }

    private void sendCurWeather(final String watch_title) {
        WeatherManager.getInstance().updateCurrentWeather(this, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> list) {
                SendMsg sendMsg = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
                // Only the first entry is forwarded, so the callback's list must be non-empty.
                WeatherInfo weatherInfo = list.get(0);
                sendMsg.put("weather", new Gson().toJson(weatherInfo));

                new SendMessageTask(WatchService.this, mGoogleApiClient).execute(sendMsg);
                // Statistics are logged only on success, after the send is started.
                statsWeather(watch_title);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void sendForeWeather(final String watch_title) {
        WeatherManager.getInstance().updateForecastWeather(this, new WeatherManager.WeatherCallbck() {
            @Override
            public void onSuccess(List<WeatherInfo> list) {
                SendMsg sendMsg = new SendMsg(MessageKey.MSG_DATA_WEATHER_FORE);
                // Unlike the current-weather path, the whole list is serialized as one JSON array
                // under weatherList.
                sendMsg.put("weatherList", new Gson().toJson(list));

                new SendMessageTask(WatchService.this, mGoogleApiClient).execute(sendMsg);
                statsWeather(watch_title);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static void statsWeather(String watch_title) {
        // Exceptions from analytics are caught and printed, so a Flurry failure does not propagate
        // into the weather callbacks.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("itemName", watch_title);

            FlurryAgent.logEvent("requestWeather", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showSetupNotification() {
        Intent setupIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is required because a Service context has no activity task to start into.
        setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setupIntent);

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values are milliseconds, alternating off and on and starting with a delay: wait 100,
        // vibrate 30, wait 100, vibrate 30; -1 plays the pattern once without repeating.
        long[] pattern = {100, 30, 100, 30};
        vibrator.vibrate(pattern, -1);
    }

    public int[] updateBatteryLevel() {
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage from level and scale: level 45 of scale 50 gives 4500 / 50 = 90, and
        // level 1 of scale 3 gives 33 because the division truncates.
        return new int[]{(batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale), status};
    }

    public boolean blockingConnect() {
        // Waits up to 3 seconds for the connection; blockingConnect must not be called on the main
        // thread.
        ConnectionResult result = mGoogleApiClient.blockingConnect(3, TimeUnit.SECONDS);
        // A null or unsuccessful result both report false; only a successful connection returns
        // true.
        if (result == null)
            return false;

        if (!result.isSuccess())
            return false;

        return true;
    }
}
