/*
 * Shows a live preview of a watch face with one pending change and lets the user keep it or roll
 * it back. onCreate reads the change from extras: a custom key with old and new values, or a watch
 * face value. onApplyWindowInsets then loads the watch data, builds the painter and applies the
 * new value, because only the insets tell whether the screen is round. A handler redraws the
 * preview every 100 ms between onResume and onPause. OK saves the customs and pushes them to the
 * connected node and a broadcast. Leaving by any other route restores the old value in onStop, and
 * onRestart reapplies the new one.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.Cons;
import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMessageTask;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

public class PreviewActivity extends Activity implements View.OnClickListener, View.OnApplyWindowInsetsListener {
    private OutlineImageView preview;

    /**
     * Stays null until onApplyWindowInsets runs, and the redraw callback skips drawing while it is
     * null.
     */
    private ClockWidgetPainter painter;
    private boolean inAmbient;
    /**
     * Set only by the OK button; onStop reads it to decide whether to roll the change back.
     */
    private boolean resultOk;
    /**
     * Chooses between editing a custom value in memory and switching the stored watch face in
     * apply.
     */
    private boolean isCustom;
    /**
     * key selects which custom is edited; oldValue is restored on cancel or stop and newValue is
     * applied on insets and on restart.
     */
    private String oldValue, newValue, key;
    private WatchData watchData;
    private int width, height;
    private boolean isRound = false;
    private Bitmap mask;
    private Bitmap localBitmap;
    private Canvas localCanvas;
    private Rect rect;

    // Redraws the preview every 100 ms while resumed
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (painter != null) {
                    Rect rect = new Rect(0, 0, width, height);
                    // On round screens the frame is wrapped in a RoundImage drawable, while square
                    // screens get the bitmap as is.
                    if (painter.getAmbientManager().isRound()) {
                        preview.setImageDrawable(new RoundImage(painter.getWidgetImage(rect)));
                    } else {
                        preview.setImageBitmap(painter.getWidgetImage(rect));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The callback reschedules itself, so the single message sent in onResume starts an
            // endless loop that only removeMessages(0) in onPause stops.
            handler.sendEmptyMessageDelayed(0, 100);
            return false;
        }
    });

    private void createMask(int w, int h, int radius) {
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);

        // The previous mask is recycled before it is replaced, so only one mask bitmap is held at
        // a time.
        if (mask != null)
            mask.recycle();
        mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.drawCircle(w, h, radius, clearPaint);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        preview = findViewById(R.id.preview);

        // Without extras only inAmbient is set, leaving key and both values null and isCustom
        // false.
        if (getIntent().getExtras() != null) {
            inAmbient = getIntent().getExtras().getBoolean("ambient", false);
            isCustom = getIntent().getBooleanExtra("custom", false);
            key = getIntent().getStringExtra("key");
            oldValue = getIntent().getExtras().getString("oldValue");
            newValue = getIntent().getExtras().getString("newValue");
        } else
            inAmbient = false;

        CircledImageView cancel = findViewById(R.id.cancel);
        CircledImageView ok = findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.icon_cancel);
        ok.setOnClickListener(this);
        ok.setImageResource(R.drawable.icon_ok);

        // The full display size becomes the draw rect in the redraw loop, so a 390x390 display
        // gives Rect(0, 0, 390, 390).
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);

    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        watchData = WatchDataHolder.getInstance().getWatchData(this);
        painter = new ClockWidgetPainter(this, watchData);

        // Every custom whose key matches gets newValue, and visibility is recomputed after each
        // change because one custom can show or hide others.
        for (Custom custom : watchData.customs) {
            if (custom.getKey().equals(key)) {
                custom.setValue(newValue);
                Custom.updateCustomVisibility(watchData, painter.getAmbientManager());
            }
        }

        painter.setAmbientMode(inAmbient);
        painter.getAmbientManager().setRound(insets.isRound());
        // Records the screen shape in the shared InstantData singleton as well as in this
        // painter's ambient manager.
        InstantData.getInstance().setCurrentScreenShape(
                insets.isRound() ? InstantData.ScreenShape.round : InstantData.ScreenShape.square
        );
        preview.setIsRound(insets.isRound());
        return insets;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the first message that starts the redraw loop.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exit without OK, such as home, back or the cancel button, rolls back here; after
        // cancel the same oldValue is applied a second time.
        if (!resultOk)
            cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop rolled the change back; back on the screen, the new value shows again for OK.
        apply(newValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                cancel();
                setResult(Activity.RESULT_CANCELED);
                break;
            case R.id.ok:
                // Must be set before finish so that onStop keeps the change.
                resultOk = true;
                if (isCustom) {
                    // Wraps all current customs as children of one Custom titled after the watch
                    // face, and captures its JSON before the save and the async send.
                    Custom customization = new Custom(watchData.getTitle());
                    customization.getChildList().addAll(watchData.customs);
                    final String json = customization.getJson();
                    customization.save(this);
                    // blockingConnect must not run on the main thread, so the connection happens
                    // in doInBackground and the sending in onPostExecute on the main thread.
                    new AsyncTask<Void, Void, ConnectionResult>() {
                        GoogleApiClient mGoogleApiClient;

                        @Override
                        protected ConnectionResult doInBackground(Void... voids) {
                            mGoogleApiClient = new GoogleApiClient.Builder(PreviewActivity.this)
                                    .addApi(Wearable.API)
                                    .build();

                            return mGoogleApiClient.blockingConnect();
                        }

                        @Override
                        protected void onPostExecute(ConnectionResult result) {
                            // The configure message goes out only if the connection succeeded, but
                            // the local broadcast below is sent either way.
                            if (result.isSuccess()) {
                                SendMsg configureMsg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
                                configureMsg.put("configure", json);
                                new SendMessageTask(PreviewActivity.this, mGoogleApiClient).execute(configureMsg);
                            }

                            // The action is the package name plus a fixed postfix, so it reaches
                            // only receivers registered for this app's update action.
                            Intent intent = new Intent(getPackageName() + CommonWatchFaceService.ACTION_UPDATE_CUSTOM_POSTFIX);
                            sendBroadcast(intent);

                        }
                    }.execute();

                }
                setResult(Activity.RESULT_OK);
                break;
        }
        // Both buttons close the screen; the result code is set before this call.
        finish();
    }

    private void cancel() {
        apply(oldValue);
    }

    private void apply(String value) {
        // Only sets matching customs in memory. If no extras were sent, watchData comes from
        // onApplyWindowInsets and is null if insets never arrived.
        if (isCustom) {
            for (Custom custom : watchData.customs) {
                if (custom.getKey().equals(key)) {
                    custom.setValue(value);
                    Custom.updateCustomVisibility(watchData, painter.getAmbientManager());
                }
            }
        } else
            setNewWatchFace(value);
    }


    /**
     * Stores the face under "current_watchface" with commit, resets the holder so the next
     * getWatchData reloads it, and rebuilds the painter so the redraw loop shows the new face.
     */
    public void setNewWatchFace(String newWatchface) {
        Cons.getPref(this).edit().putString("current_watchface", newWatchface).commit();
        WatchDataHolder.getInstance().reset(this);
        watchData = WatchDataHolder.getInstance().getWatchData(this);
        painter = new ClockWidgetPainter(this, watchData);

    }
}
