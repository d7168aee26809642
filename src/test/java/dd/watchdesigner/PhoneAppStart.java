package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchdesigner.ui.MainActivity;
import dd.watchmaster.common.mobile.ConfigManager;
import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the phone app as a device would: run with mvn -q test -Dtest=PhoneAppStart. Writes the main
 * screen to target/phone-app.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppStart {

    /**
     * Before the app starts: the stand-in for the config and weather servers, and the settings that
     * point the app at it (ConfigHelper's URL; the http proxy for weatherlib's requests).
     */
    @BeforeClass
    public static void standInServer() throws IOException {
        int port = StandInServer.start(0);
        // Only the http.* properties are set, so https requests are not proxied.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("config.url", "http://127.0.0.1:" + port + "/v1/activity/config/list?type=INDIVIDUAL_FIRST");
        System.out.println("stand-in server for config and weather: 127.0.0.1:" + port);
    }

    @Test
    public void start() throws Exception {
        // The config fetched at app start (WatchApp.onCreate), from the stand-in server.
        for (int i = 0; i < 100 && !ConfigManager.getInsatnce().isLoaded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("config loaded: " + ConfigManager.getInsatnce().isLoaded());

        // The device: location granted, and a last known location (Amsterdam).
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so any check it makes at start sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

        // The user opens the app. The looper runs (as Android would, starting the services the app asks for)
        // until the face's preview is drawn and the watch check has answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.preview);
        TextView wearState = activity.findViewById(R.id.wear_state);
        // Compared by ConstantState, because each getDrawable call returns a new Drawable that
        // shares the same state.
        Drawable.ConstantState placeholder = activity.getDrawable(R.drawable.ic_launcher).getConstantState();
        ServiceController<WatchService> service = null;
        // Up to 300 rounds of 50 ms, about 15 s, until the watch state has text and the preview no
        // longer shows the placeholder.
        for (int i = 0; i < 300 && (wearState.length() == 0 || preview.getDrawable().getConstantState() == placeholder); i++) {
            // Robolectric only records startService calls. Each recorded intent runs here in start
            // order through one WatchService, created when first needed. Intents in the same round
            // share a startId.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(WatchService.class).create();
                service.withIntent(intent).startCommand(0, i);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("face preview drawn: " + (preview.getDrawable().getConstantState() != placeholder));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/phone-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        System.out.println("main screen:");
        printTexts(root);
        // Only the newest dialog, such as the monthly one MainActivity shows on the first start of
        // a month.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their children are skipped, so the install action does not print while
        // it is GONE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
