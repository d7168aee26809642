package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

import dd.watchdesigner.service.WatchFaceService;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

/**
 * Plays Wear OS for the watch face: creates the face service and its engine, runs the engine's
 * start callbacks on a 320×320 round surface, draws an interactive and an ambient frame to
 * target/watch-face.png and target/watch-face-ambient.png, and prints what it did.
 * Run with: mvn -q test -Dtest=WatchFaceStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class, qualifiers = "round")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceStart {

    /** The watch's surface: a 320×320 frame whose canvas is a bitmap. */
    public static class Surface320 implements SurfaceHolder {
        /**
         * The engine's own frames land here: every lockCanvas() wraps this same bitmap, so draws
         * made through the holder pile up on one image.
         */
        public final Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        /**
         * Each lock returns a new Canvas over the one bitmap, and unlockCanvasAndPost does
         * nothing, so nothing is ever shown or swapped.
         */
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 320); }
        public Surface getSurface() { return null; }
    }

    /** The service of the last start. */
    public static WatchFaceService service;

    /**
     * The host's start: the device's clock and battery state, service, engine, onCreate, round
     * insets, visible.
     */
    public static CommonWatchFaceService.Engine start() {
        // the device's clock starts at the epoch unless the host sets it; the JVM's clock has the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Level 45 of scale 50 is 90%. The broadcast is sticky, so receivers the engine registers
        // later still get it when they register.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // setupService also runs the service's onCreate, so the engine is created from a service
        // that is already set up.
        service = Robolectric.setupService(WatchFaceService.class);
        CommonWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(new Surface320());
        WindowInsets.Builder insets = new WindowInsets.Builder();
        // setRound is not part of the builder's public API, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(insets, "setRound", ClassParameter.from(boolean.class, true));
        engine.onApplyWindowInsets(insets.build());
        engine.onVisibilityChanged(true);
        // Runs the work that onCreate and the visibility change posted to the main looper, so the
        // face is loaded before the engine is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** One frame drawn by the engine onto a fresh 320×320 bitmap. */
    public static Bitmap draw(CommonWatchFaceService.Engine engine) {
        // A fresh, transparent bitmap for each frame, so one frame never shows through another and
        // cleared pixels stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), new Rect(0, 0, 320, 320));
        return bitmap;
    }

    @Test
    public void watchFace() throws Exception {
        CommonWatchFaceService.Engine engine = start();
        WatchData face = engine.getWidgetData();
        System.out.println("Created WatchFaceService and its engine: onCreate (320x320 surface), onApplyWindowInsets (round), "
                + "onVisibilityChanged(true)");
        StringBuilder customs = new StringBuilder();
        for (Custom custom : face.customs) customs.append(" ").append(custom.getKey()).append("=").append(custom.getValue());
        System.out.println("Face \"" + face.getTitle() + "\" " + face.getWidth() + "x" + face.getHeight() + " from "
                + face.getWidgetPath() + ", customs:" + customs);
        save(draw(engine), "watch-face.png");
        // Switches to ambient before the second draw, so that frame uses the face's ambient style.
        engine.onAmbientModeChanged(true);
        System.out.println("onAmbientModeChanged(true): ambient style " + engine.getAmbientMode().getAmbient());
        save(draw(engine), "watch-face-ambient.png");
    }

    /** Saves the frame as the screen shows it: what the face leaves clear is black. */
    private static void save(Bitmap frame, String name) throws Exception {
        // Transparent pixels would not read as black in a viewer. Laying the frame over a black
        // screen makes the PNG look like the watch.
        Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        new Canvas(screen).drawBitmap(frame, 0, 0, null);
        // FileOutputStream fails if target does not exist; a Maven build creates it.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("onDraw: drew " + file.getPath());
    }
}
