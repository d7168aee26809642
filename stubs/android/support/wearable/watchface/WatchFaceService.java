/*
 * Stand-in for the Wearable Support Library's WatchFaceService, which no registry serves: a
 * WallpaperService whose Engine takes the watch face callbacks. There is no Wear OS system UI
 * here, so the host (a test) drives the engine by calling the callbacks or onCommand; the engine
 * keeps the state they report (surface holder, visibility, ambient mode, peek card position,
 * style). Written from its callers (BaseWatchFaceService, CommonWatchFaceService).
 */
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    private static final String COMMAND_TAP = "com.google.android.wearable.action.TAP";
    private static final String COMMAND_TOUCH = "com.google.android.wearable.action.TOUCH";
    private static final String COMMAND_TOUCH_CANCEL = "com.google.android.wearable.action.TOUCH_CANCEL";
    private static final String COMMAND_AMBIENT_UPDATE = "com.google.android.wearable.action.AMBIENT_UPDATE";
    private static final String COMMAND_SET_PROPERTIES = "com.google.android.wearable.action.SET_PROPERTIES";
    private static final String COMMAND_BACKGROUND_ACTION = "com.google.android.wearable.action.BACKGROUND_ACTION";
    private static final String EXTRA_AMBIENT_MODE = "ambient_mode";

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean inAmbientMode;
        private final Rect peekCardPosition = new Rect();
        private WatchFaceStyle watchFaceStyle;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;
        }

        /**
         * The holder given to onCreate; the wallpaper's own one only before that.
         */
        @Override
        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder != null ? surfaceHolder : super.getSurfaceHolder();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        @Override
        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
            if (rect != null) {
                peekCardPosition.set(rect);
            } else {
                peekCardPosition.setEmpty();
            }
        }

        public Rect getPeekCardPosition() {
            return peekCardPosition;
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            watchFaceStyle = style;
        }

        /**
         * The Wear OS commands turn into the callbacks above; any other command goes to the
         * wallpaper engine.
         */
        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            switch (action) {
                case COMMAND_TAP:
                    onTapCommand(TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
                    return null;
                case COMMAND_TOUCH:
                    onTapCommand(TAP_TYPE_TOUCH, x, y, SystemClock.uptimeMillis());
                    return null;
                case COMMAND_TOUCH_CANCEL:
                    onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, SystemClock.uptimeMillis());
                    return null;
                case COMMAND_AMBIENT_UPDATE:
                    onTimeTick();
                    return null;
                case COMMAND_SET_PROPERTIES:
                    onPropertiesChanged(extras != null ? extras : new Bundle());
                    return null;
                case COMMAND_BACKGROUND_ACTION:
                    if (extras != null && extras.containsKey(EXTRA_AMBIENT_MODE)) {
                        boolean ambient = extras.getBoolean(EXTRA_AMBIENT_MODE);
                        if (ambient != inAmbientMode) {
                            onAmbientModeChanged(ambient);
                        }
                    }
                    return null;
                default:
                    return super.onCommand(action, x, y, z, extras, resultRequested);
            }
        }
    }
}
