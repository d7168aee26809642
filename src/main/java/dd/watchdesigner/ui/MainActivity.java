/*
 * Runs the phone's main screen: on creation it draws the current face into the preview from a
 * background load and shows a dialog at most once per calendar month. Every button, and every
 * onStart, sends WatchService an action string, always with the face's file name and project name.
 * While started, the activity is registered on the app bus, so each OnCapabilityEvent it receives
 * sets the watch status text and shows the install button only when the app is missing there.
 */
package dd.watchdesigner.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.event.BusEvent;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchdesigner.ui.dialog.DialogWatchMaster;
import dd.watchmaster.common.mobile.LoadWatchFaceTask;
import dd.watchmaster.common.util.CapabilityUtil;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.ClockWidgetUtil;
import dd.watchmaster.common.watchface.watchdata.Custom;

import java.util.Calendar;

/**
 * The phone's main screen: the face's preview, applying it to the watch, customizing it, and the
 * state of the app on the watch, with an install action when it is missing there.
 */
public class MainActivity extends BaseActivity {
    private ImageView preview;
    private TextView wearState;
    private View wearInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preview = findViewById(R.id.preview);
        wearState = findViewById(R.id.wear_state);
        wearInstall = findViewById(R.id.wear_install);

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch gets the weather first, then the face.
                startWatchService("weather");
                startWatchService("send");
            }
        });
        findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CustomizeListActivity.class));
                // This has to follow startActivity to apply to that transition: the new screen
                // slides in from the right and this one out to the left.
                overridePendingTransition(dd.watchmaster.common.R.anim.slide_in_right,
                        dd.watchmaster.common.R.anim.slide_out_left);
            }
        });
        wearInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWatchService("wear_install");
            }
        });

        loadPreview();
        showDialogOncePerMonth();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the check is started keeps its answer from arriving while nothing
        // listens; onStop unregisters, so events reach only a started screen.
        Cons.getBusInstance().register(this);
        startWatchService("check_installed_on_wear");
    }

    @Override
    protected void onStop() {
        Cons.getBusInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onCapabilityEvent(BusEvent.OnCapabilityEvent event) {
        int result = event.getResult();
        // Only NEED_INSTALL shows the install button; every other result, including ones not named
        // below, hides it.
        wearInstall.setVisibility(result == CapabilityUtil.CapabilityState.NEED_INSTALL ? View.VISIBLE : View.GONE);
        if (result == CapabilityUtil.CapabilityState.NEED_INSTALL) {
            wearState.setText("The app is not installed on your watch");
        } else if (result == CapabilityUtil.CapabilityState.INSTALLED_ALL_DEVICE) {
            wearState.setText("The app is installed on your watch");
        } else if (result == CapabilityUtil.CapabilityState.NO_DEVICE_CONNECT) {
            wearState.setText("No watch is connected");
        } else {
            // Any result other than the three named states lands here.
            wearState.setText("Can't reach your watch");
        }
    }

    private void startWatchService(String action) {
        Intent service = new Intent(this, WatchService.class);
        service.setAction(action);
        // Every action carries these same two extras, so the service gets the face file and
        // project for each request.
        service.putExtra("fileName", Cons.getFileName());
        service.putExtra("projectName", Cons.getProjectName());
        startService(service);
    }

    private void loadPreview() {
        new LoadWatchFaceTask() {
            @Override
            protected void onPostExecute(ClockWidgetPainter painter) {
                super.onPostExecute(painter);
                // A failed load gives a null painter, and the screen may have closed meanwhile;
                // either way the preview keeps its earlier image.
                if (painter == null || isFinishing()) return;
                try {
                    // The saved (or default) choices decide which of the face's objects show, as on the list screen.
                    Custom.getCustomizationFull(MainActivity.this, painter.getWidgetData(), Cons.getFileName());
                    Custom.updateCustomVisibility(painter.getWidgetData(), painter.getAmbientManager());
                    // The face is rendered at its own size from the origin, e.g. a 400 by 400 face
                    // gives a 400x400 bitmap.
                    Rect rect = new Rect(0, 0, painter.getWidgetData().getWidth(), painter.getWidgetData().getHeight());
                    // On round screens RoundImage clips the bitmap to a circle; other screens show
                    // it whole.
                    if (Pref.isRound(MainActivity.this)) {
                        preview.setImageDrawable(new RoundImage(painter.getWidgetImage(rect)));
                    } else {
                        preview.setImageBitmap(painter.getWidgetImage(rect));
                    }
                } catch (Exception e) {
                    // A failure while applying the choices or drawing is only logged, and the
                    // preview keeps its earlier image.
                    e.printStackTrace();
                }
            }
        }.execute(ClockWidgetUtil.getCurrentDir(this));
    }

    private void showDialogOncePerMonth() {
        // Months are stored from 1, so the stored default 0 never matches.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Example: in March month is 3, so the dialog shows on the first open in March and not
        // again until April's 4 differs from the stored 3.
        if (Pref.getMonth(this) != month) {
            Pref.setMonth(this, month);
            new DialogWatchMaster(this).show();
        }
    }
}
