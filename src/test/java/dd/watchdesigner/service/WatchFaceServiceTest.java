/*
 * Drives the watch face engine through the calls Wear OS makes: setUp starts it with
 * WatchFaceStart.start(), and the tests draw frames and probe pixels, save customizations and
 * restart or broadcast, tap, switch ambient styles, feed phone messages, data items and sensor
 * events. Colors are checked with near(), a per-channel tolerance, and count() over rectangles.
 * Sends to the phone cannot reach any node here, so sent() finds them in the WATCH_COMMUNICATE
 * log. Background work is awaited with until(), which idles the main looper between polls.
 * Battery, weather and sensor values are read back from the shared InstantData singleton.
 */
package dd.watchdesigner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWindow;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.wearable.watchface.WatchFaceService;
import android.text.format.Time;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.SequenceInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import dd.watchdesigner.WatchFaceStart;
import dd.watchdesigner.WatchMasterWearApp;
import dd.watchdesigner.ui.PermissionActivity;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.watchface.AmbientManager.Ambient;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.ExpressionUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.Cons;
import dd.watchmaster.common.wear.FaceManager;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

/** The watch face as Wear OS drives it (WatchFaceStart plays the host), through its jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class, qualifiers = "round")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {
    /**
     * Colors are 24-bit RGB with no alpha, and near() compares only the red, green and blue
     * channels. LIT is -1 (0xFFFFFFFF), which none of the three 24-bit colors can equal, so
     * count() can safely read it as "any pixel that is not black".
     */
    private static final int ORANGE = 0xFF8C00, BLUE = 0x1E3A8A, WHITE = 0xFFFFFF, LIT = -1;
    private final Application app = RuntimeEnvironment.getApplication();
    private CommonWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        // sent() finds outgoing messages only through their WATCH_COMMUNICATE log lines, so debug
        // logging is turned on before the engine starts.
        WmLogger.setDebug(true);
        // a thread for each task: every message sent waits 5 s for nodes and would starve AsyncTask's shared pool
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            // Daemon threads do not keep the JVM alive, so a task still waiting for nodes cannot
            // stop the test run from ending.
            thread.setDaemon(true);
            return thread;
        }));
        // Every test begins with a created, round, visible engine. Tests that change saved state
        // or sensors call start() again, and the fresh engine reads that state.
        engine = WatchFaceStart.start();
    }

    /**
     * Each channel must differ by less than 30. For example, pixel (240,150,10) against ORANGE
     * (255,140,0) differs by 15, 10 and 10, so it counts as near.
     */
    private static boolean near(int c, int rgb) {
        return Math.abs(Color.red(c) - Color.red(rgb)) < 30 && Math.abs(Color.green(c) - Color.green(rgb)) < 30
                && Math.abs(Color.blue(c) - Color.blue(rgb)) < 30;
    }

    /** Pixels of the color (or LIT: any not black) inside a rectangle. */
    private static int count(Bitmap frame, int rgb, int left, int top, int width, int height) {
        // The rectangle is scanned row by row from top to top+height-1, and column by column from
        // left to left+width-1.
        int n = 0;
        for (int y = top; y < top + height; y++)
            for (int x = left; x < left + width; x++)
                if (rgb == LIT ? (frame.getPixel(x, y) & 0xFFFFFF) != 0 : near(frame.getPixel(x, y), rgb)) n++;
        return n;
    }

    private String custom(String key) {
        // Reads the engine's current widget data on each call, so it sees a reload that replaced
        // the customization list. It returns the first child whose key matches.
        for (Custom c : engine.getWidgetData().customs) if (c.getKey().equals(key)) return c.getValue();
        return null;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, for about 10 s in total. After each sleep the main
        // looper is idled, so results that background threads posted back get to run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so success on the very last poll
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A message from the phone, as the data layer delivers it. */
    private static MessageEvent message(final SendMsg msg) {
        return new MessageEvent() {
            // Request id 1 and source node "phone" are fixed. Path and bytes come straight from
            // SendMsg, so the engine parses the message in its sent form.
            public int getRequestId() { return 1; }
            public String getPath() { return msg.getPath(); }
            public byte[] getData() { return msg.getData(); }
            public String getSourceNodeId() { return "phone"; }
        };
    }

    /** What SendMessageTask took to the data layer for this key with these parts (the send then fails: no Play services). */
    private static void sent(MessageKey key, String... parts) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart; the sleep sits in the loop's update, so the first
        // check runs at once. A line matches only if it names the key and contains every given
        // part. Any earlier matching line also counts, so the second send in the data-item test is
        // told apart by needPreview:false.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WATCH_COMMUNICATE"))
                if (item.msg.contains("MessageKey:" + key.name()) && Arrays.stream(parts).allMatch(item.msg::contains)) return;
        fail(key + " " + Arrays.toString(parts) + " was not sent");
    }

    /** A customization apart from the face's own (getCustomizationFull shares the face's list). */
    private static Custom copy(Custom custom) {
        // Round-trips the customization through its JSON, so setValue on the copy leaves the
        // engine's live list alone until the copy is saved or sent.
        return new Gson().fromJson(custom.getJson(), Custom.class);
    }

    /** A copy of the bundled face in the faces folder, as a face the phone sent would lie there. */
    private File copyFace(String name) {
        // The folder sits beside the current face's folder. A name such as "oranje;2" is where an
        // apply message with projectName "oranje" and fileName "2" expects to find the face.
        File copy = new File(faceDir().getParentFile(), name);
        copy.mkdir();
        // Unpacks the current face's data.ldw archive, so the copy holds the face's files,
        // including the data.json that the compass test edits.
        ClockWidgetUtil.unzip(new File(faceDir(), "data.ldw"), copy);
        return copy;
    }

    private File faceDir() {
        // The widget path is the unpacked folder of the face now in use. It changes whenever
        // another face is applied.
        return new File(engine.getWidgetData().getWidgetPath());
    }

    @Test
    public void drawsTheBundledFace() {
        // The engine draws onto a transparent bitmap. Orange at (5,5) shows the dial reaches that
        // corner, over 50 white pixels in the band x 100–219, y 182–221 show the time text, and
        // white at the center (160,160) shows the hand cap.
        Bitmap frame = WatchFaceStart.draw(engine);
        assertEquals("Oranje", engine.getWidgetData().getTitle());
        assertTrue("orange dial", near(frame.getPixel(5, 5), ORANGE));
        assertTrue("white time text", count(frame, WHITE, 100, 182, 120, 40) > 50);
        assertTrue("white hand cap", near(frame.getPixel(160, 160), WHITE));
    }

    @Test
    public void startsWithTheSavedCustomization() {
        // Saving writes the changed copy to the app's storage. The restart below must load it, and
        // the blue dial proves the color reached the drawing too.
        Custom saved = copy(Custom.getCustomizationFull(app, engine.getWidgetData(), ""));
        saved.getChild("color").setValue("blue");
        saved.save(app);
        engine = WatchFaceStart.start();
        assertEquals("blue", custom("color"));
        assertTrue(near(WatchFaceStart.draw(engine).getPixel(5, 5), BLUE));
    }

    @Test
    public void eachAmbientStyleDraws() {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is afternoon on the screens' clock, so the 12 and 24 hour digital clocks differ
        Time utc = new Time("UTC");
        utc.setToNow();
        // Gives an hour shift in -12..11 that brings the UTC hour to 15. For example, at UTC hour
        // 20: floorMod(15-20+12, 24)-12 = 7-12 = -5, so the zone is five hours behind UTC and
        // reads 15:00.
        int offset = Math.floorMod(15 - utc.hour + 12, 24) - 12;
        // Etc zone names carry the reverse sign: Etc/GMT+5 is five hours behind UTC. That is why a
        // negative offset is written with "+" and a positive one with "-". An offset of 0 gives
        // plain "Etc/GMT".
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" + offset : offset < 0 ? "+" + -offset : "")));
        try {
            // Ambient mode is switched on once. Each style is then set directly on the ambient
            // manager before its frame is drawn.
            engine.onAmbientModeChanged(true);
            Bitmap[] frames = new Bitmap[Ambient.values().length];
            for (Ambient style : Ambient.values()) {
                engine.getAmbientMode().setAmbientMode(style);
                // Each frame is kept by the style's ordinal, so the assertions after the loop can
                // compare styles.
                Bitmap frame = frames[style.ordinal()] = WatchFaceStart.draw(engine);
                assertTrue(style + " draws", count(frame, LIT, 0, 0, 320, 320) > 100);
                // The dial color must appear exactly when the style is Ambient.normal; every other
                // style must leave (5,5) non-orange.
                assertEquals(style + ": the dial only in full ambient", style == Ambient.normal, near(frame.getPixel(5, 5), ORANGE));
            }
            assertTrue("gray keeps the hand cap", near(frames[Ambient.gray.ordinal()].getPixel(160, 160), WHITE));
            assertEquals("gray hides the time", 0, count(frames[Ambient.gray.ordinal()], WHITE, 100, 182, 120, 40));
            assertTrue("hour-min shows the time", count(frames[Ambient.normal_hour_min.ordinal()], WHITE, 100, 182, 120, 40) > 50);
            // At 15:00 the 12-hour clock draws 3 and the 24-hour clock draws 15, so the two frames
            // must differ in some pixel.
            assertFalse("12 and 24 hour differ in the afternoon",
                    frames[Ambient.simple_digital.ordinal()].sameAs(frames[Ambient.simple_digital_24.ordinal()]));
        } finally {
            // The default time zone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void singleTapOnLogoChangesColorDoubleTapDoesNot() throws Exception {
        // Two rounds of touch then tap on the logo spot (100,112), with no pause between them,
        // make a double tap.
        for (int tap = 0; tap < 2; tap++) {
            engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, 100, 112, 0);
            engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 100, 112, 0);
        }
        // Runs the main-looper work posted within the next 400 ms. The color must still be orange,
        // because the double tap does not change it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("a double tap opens the (empty) menu only", "orange", custom("color"));

        // Sleeps just past DOUBLE_TAP_DELAY, so the next tap stands alone rather than pairing with
        // the earlier ones.
        Thread.sleep(CommonWatchFaceService.Engine.DOUBLE_TAP_DELAY + 10);
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, 100, 112, 0);
        // a touch that is no tap (a swipe begins) leaves the tap as it was
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, 200, 200, 0);
        // The swipe's touch is cancelled. Idling then lets the single tap's pending work run,
        // turning the color from orange to blue.
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH_CANCEL, 200, 200, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("blue", custom("color"));
        assertTrue(near(WatchFaceStart.draw(engine).getPixel(5, 5), BLUE));
    }

    @Test
    public void broadcastsUpdateBatteryTimeZoneAndCustomization() {
        // A plain (not sticky) broadcast with level 30 out of scale 100, which is 30 percent,
        // received by the engine's registered receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, InstantData.getInstance().globalBatteryWatch);

        // The new zone is five hours behind UTC when the current offset is zero or positive, and
        // five hours ahead when it is negative. Either way, the new hour differs from the old one.
        TimeZone zone = TimeZone.getDefault();
        WatchData data = engine.getWidgetData();
        // Evaluated once in the starting zone, so the assertions below show the value changing,
        // not just a first reading.
        ExpressionUtil.expression(data, "[HH]");
        try {
            // the system moves to a zone hours away from the one the face started in
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getOffset(System.currentTimeMillis()) >= 0 ? "Etc/GMT+5" : "Etc/GMT-5"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            // The expected hour is formatted after the default zone changed, so it is the hour in
            // the new zone.
            String hour = new SimpleDateFormat("HH", Locale.US).format(new Date());
            assertEquals("the time follows the new zone", hour, ExpressionUtil.expression(data, "[HH]"));
            // [H1][H2] are the hour's two digits. They must match the new zone too, not only [HH].
            assertEquals("and so does the face's calendar (hands, digits)", hour, ExpressionUtil.expression(data, "[H1][H2]"));
        } finally {
            TimeZone.setDefault(zone);
        }

        Custom saved = copy(Custom.getCustomizationFull(app, data, ""));
        saved.getChild("color").setValue("blue");
        saved.save(app);
        // The action is the app's package name followed by ACTION_UPDATE_CUSTOM_POSTFIX. This
        // broadcast makes the engine reload the saved customization.
        app.sendBroadcast(new Intent(app.getPackageName() + CommonWatchFaceService.ACTION_UPDATE_CUSTOM_POSTFIX));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("blue", custom("color"));
    }

    @Test
    public void configureBatteryWeatherAndWatchInfoMessagesFromThePhone() throws Exception {
        // Connection callback with a null hint Bundle, delivered before the phone messages arrive.
        engine.onConnected(null);
        Custom configure = copy(Custom.getCustomizationFull(app, engine.getWidgetData(), ""));
        configure.getChild("color").setValue("blue");
        configure.getChild("ambient").setValue("simple_digital");
        // The configure message carries the project name and the whole customization as JSON, with
        // color set to blue and ambient set to simple_digital.
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        msg.put("projectName", "oranje");
        msg.put("configure", configure.getJson());
        engine.onMessageReceived(message(msg));
        assertEquals("blue", custom("color"));
        assertEquals(Ambient.simple_digital, engine.getAmbientMode().getAmbient());
        // The customization is stored under the face's title "Oranje", not under the lower-case
        // project name.
        assertEquals("saved under the face's title", "blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));

        SendMsg battery = new SendMsg(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        // Phone battery ratio and status go into InstantData's phone fields, which are separate
        // from the watch's own battery level.
        battery.put("ratio", 64);
        battery.put("status", BatteryManager.BATTERY_STATUS_CHARGING);
        engine.onMessageReceived(message(battery));
        assertEquals(64, InstantData.getInstance().globalBatteryPhone);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, InstantData.getInstance().globalBatteryStatusPhone);

        SendMsg weather = new SendMsg(MessageKey.MSG_DATA_WEATHER_CUR);
        // The weather payload is a JSON string. The engine parses it into the current weather and
        // then broadcasts ACTION_CURRENT_WEATHER_RECEIVED, checked as the most recent broadcast.
        weather.put("weather", "{\"temp\":27,\"isCelsius\":true}");
        engine.onMessageReceived(message(weather));
        assertEquals(27, InstantData.getInstance().getWeatherCurrent().getTemp());
        assertEquals(Cons.ACTION_CURRENT_WEATHER_RECEIVED, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // With ANDROID_ID fixed, the reply's watch_uuid must be the name-based (MD5) UUID of those
        // bytes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        engine.onMessageReceived(message(new SendMsg(MessageKey.MSG_REQUEST_WATCH_INFO)));
        sent(MessageKey.MSG_RESULT_WATCH_INFO, "watch_uuid:" + UUID.nameUUIDFromBytes("a1b2c3d4".getBytes()));
    }

    @Test
    public void applyWatchfaceAppliesAPresentFaceAndAsksForAMissingOne() throws Exception {
        engine.onConnected(null);
        // The folder name "oranje;2" pairs the projectName "oranje" with the fileName "2" sent
        // below.
        File present = copyFace("oranje;2");
        SendMsg apply = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        apply.put("projectName", "oranje");
        apply.put("fileName", "2");
        engine.onMessageReceived(message(apply));
        assertEquals(present, faceDir());
        // The copied folder has no preview.webp. The data-item test shows needPreview turning
        // false once that file exists.
        sent(MessageKey.MSG_RESULT_APPLY_WATCHFACE, "fileName:2", "needPreview:true");

        // No "oranje;3" folder exists, so the engine asks the phone for the face and shows
        // "Downloading..". The face in use stays the same.
        apply.put("fileName", "3");
        engine.onMessageReceived(message(apply));
        sent(MessageKey.MSG_REQUEST_WATCHFACE, "fileName:3", "projectName:oranje");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading..", ShadowToast.getTextOfLatestToast());
        assertEquals(present, faceDir());
    }

    /** A changed data item as the data layer reports it; its one asset is known by the digest "<path>#asset". */
    private static DataEvent changed(String path, String asset, byte[] bytes, String... strings) {
        // Builds a real PutDataRequest, so the item's URI and data bytes are encoded as the data
        // layer encodes them. The strings are read as key/value pairs.
        PutDataMapRequest put = PutDataMapRequest.create(path);
        put.getDataMap().putAsset(asset, Asset.createFromBytes(bytes));
        for (int i = 0; i < strings.length; i += 2) put.getDataMap().putString(strings[i], strings[i + 1]);
        final PutDataRequest request = put.asPutDataRequest();
        final DataItemAsset ref = new DataItemAsset() {
            // The id is the request's URI path plus "#asset"; for example, the watchface item
            // gives "/watchface#asset", the digest the test's reader looks for.
            public String getId() { return request.getUri().getPath() + "#asset"; }
            public String getDataItemKey() { return "0"; }
            public DataItemAsset freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        final DataItem item = new DataItem() {
            public Uri getUri() { return request.getUri(); }
            public byte[] getData() { return request.getData(); }
            public DataItem setData(byte[] data) { return this; }
            // The single asset is listed under key "0".
            public Map<String, DataItemAsset> getAssets() { return Collections.singletonMap("0", ref); }
            public DataItem freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        return new DataEvent() {
            public DataItem getDataItem() { return item; }
            public int getType() { return TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
    }

    private static DataEventBuffer events(final DataEvent event) {
        // An empty DataHolder satisfies the buffer's constructor. The overridden iterator then
        // yields only the one event.
        return new DataEventBuffer(new DataHolder(new String[0], new CursorWindow[0], 0, null)) {
            @Override
            public Iterator<DataEvent> iterator() { return Collections.singletonList(event).iterator(); }
        };
    }

    /** The bundled face's archive with a folder added, as an entry of its own and as a file's parent. */
    private byte[] ldwWithAFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(faceDir(), "data.ldw")));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            // A directory entry and a file inside it come first, so unzipping must create the
            // folder and also write into it.
            out.putNextEntry(new ZipEntry("extra/"));
            out.putNextEntry(new ZipEntry("extra/note.txt"));
            // Each entry of the face archive is copied under the same name, one byte at a time.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                for (int b; (b = in.read()) != -1; ) out.write(b);
            }
        }
        return bytes.toByteArray();
    }

    /** Sends the data item until the data layer gave its asset once (the first try's connection fails) and the face took it. */
    private void deliver(DataEvent item, Set<String> given, String digest) throws Exception {
        // On the first request for a digest, the overridden reader returns null, so this delivery
        // fails. until() waits for that request, and the sleep and idle let the failed attempt
        // finish.
        engine.onDataChanged(events(item));
        until(() -> given.contains(digest));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchfaceAndPreviewDataItemsUnzipAndApplyTheFaceAndKeepItsPreview() throws Exception {
        final byte[] ldw = ldwWithAFolder(), webp = "preview".getBytes();
        // Records each digest already requested, from the reader's thread. Set.add returns true
        // only the first time, which decides the null answer.
        final Set<String> given = ConcurrentHashMap.newKeySet();
        // the data layer hands over an asset's bytes by its digest, the preview in two reads; a first try's connection fails
        ReflectionHelpers.setField(engine, "faceManager", new FaceManager(WatchFaceStart.service, engine.getClient()) {
            @Override
            public InputStream getInputSteamFromAsset(Asset asset) {
                if (given.add(asset.getDigest())) return null;
                // The preview's 7 bytes come in two reads, "pre" and then "view", so a reader that
                // takes only one read would save a short file.
                return asset.getDigest().equals("/watchface#asset") ? new ByteArrayInputStream(ldw)
                        : new SequenceInputStream(new ByteArrayInputStream(webp, 0, 3), new ByteArrayInputStream(webp, 3, 4));
            }
        });
        DataEvent face = changed(MessageKey.MSG_DATA_WATCHFACE.getPath(), "ldw", ldw, "projectName", "oranje", "fileName", "7");
        deliver(face, given, "/watchface#asset");
        // The same item is delivered again. This time the reader returns the archive, and the
        // engine unzips it into "oranje;7" and applies it.
        engine.onDataChanged(events(face));
        final File unzipped = new File(faceDir().getParentFile(), "oranje;7");
        until(() -> unzipped.equals(faceDir()));
        assertEquals("Oranje", engine.getWidgetData().getTitle());
        // A file under the added folder shows that both the directory entry and the nested file
        // were unpacked.
        assertTrue(new File(unzipped, "extra/note.txt").isFile());
        sent(MessageKey.MSG_RESULT_APPLY_WATCHFACE, "fileName:7", "needPreview:true");

        DataEvent preview = changed(MessageKey.MSG_DATA_PREVIEW.getPath(), "preview", webp,
                "projectName", "oranje", "fileName", "7", "title", "Oranje");
        deliver(preview, given, "/data/preview#asset");
        // After the failed first delivery, no preview file has been written.
        assertFalse(new File(unzipped, "preview.webp").exists());
        engine.onDataChanged(events(preview));
        // Waits until the file holds all 7 bytes from both reads.
        until(() -> new File(unzipped, "preview.webp").length() == webp.length);
        assertEquals("preview", new String(Files.readAllBytes(new File(unzipped, "preview.webp").toPath())));
        // The preview item's title is kept in FaceManager's preferences under "project_" plus the
        // project name plus "_title".
        assertEquals("Oranje", FaceManager.getPref(app).getString("project_oranje_title", null));

        SendMsg apply = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        apply.put("projectName", "oranje");
        apply.put("fileName", "7");
        engine.onMessageReceived(message(apply));
        // preview.webp now exists in the face folder, so the reply reports needPreview:false.
        sent(MessageKey.MSG_RESULT_APPLY_WATCHFACE, "fileName:7", "needPreview:false");
    }

    private static void sense(SensorManager manager, Sensor sensor, float... values) {
        // Delivers the event to the listeners registered for that sensor.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void sensorsFeedHeartRateStepsAndCompass() throws Exception {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE),
                magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensors must be added before the restart, so the new engine finds and registers
        // them.
        for (Sensor sensor : new Sensor[] {steps, heart, magnetic, gravity}) shadowOf(manager).addSensor(sensor);
        // Cleared so that getNextStartedActivity returns only what the next start opens.
        shadowOf(app).clearNextStartedActivities();
        engine = WatchFaceStart.start();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Without BODY_SENSORS granted, starting a face that shows heart rate opens
        // PermissionActivity. The permission's name is passed in the extra PERMISSION_KEY.
        assertEquals("the face shows heart rate: BODY_SENSORS is asked for", PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.BODY_SENSORS, ask.getStringExtra(dd.watchdesigner.service.WatchFaceService.PERMISSION_KEY));

        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS);
        engine = WatchFaceStart.start();
        // Once the permission is granted, a restart opens no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        sense(manager, heart, 72);
        assertEquals(72, InstantData.getInstance().sensorHeartRate);
        sense(manager, steps, 12000);
        sense(manager, steps, 13500);
        // 13500 − 12000 = 1500: the count is measured from the first reading.
        assertEquals("steps since the day's first count", 1500, InstantData.getInstance().sensorStepCounter);

        File compassFace = copyFace("oranje;c");
        File json = new File(compassFace, "data.json");
        // Replaces the step-counter text with the compass token, so the copied face reads the
        // compass. setNewWatchFace then switches the engine to it.
        Files.write(json.toPath(), new String(Files.readAllBytes(json.toPath()), "UTF-8")
                .replace("{sensor_step_counter} st", "{sensor_compass}").getBytes("UTF-8"));
        engine.setNewWatchFace(compassFace.getName(), false);
        // Gravity along +z means the watch lies flat, face up. The field's horizontal part points
        // along +x, to the right, and the compass value must be 90 within 0.5.
        sense(manager, gravity, 0, 0, 9.81f);
        sense(manager, magnetic, 20, 0, -40);
        assertEquals("north to the right: the dial turns 90", 90, InstantData.getInstance().sensorCompass, 0.5);
    }
}
