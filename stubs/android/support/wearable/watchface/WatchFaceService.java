/*
 * Stand-in for the Wearable Support Library's WatchFaceService, which no registry serves: a
 * WallpaperService whose Engine takes the watch face callbacks. There is no Wear OS system UI
 * here, so the host (a test) drives the engine by calling the callbacks; the engine
 * keeps the state they report (surface holder, visibility, ambient mode, peek card position,
 * style). Written from its callers (BaseWatchFaceService, CommonWatchFaceService).
 */
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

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

        /**
         * The style is only stored; the library hands it to the system UI.
         */
        public void setWatchFaceStyle(WatchFaceStyle style) {
            watchFaceStyle = style;
        }
    }
}
