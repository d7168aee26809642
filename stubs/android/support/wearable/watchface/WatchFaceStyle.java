/*
 * Stand-in for the Wearable Support Library's WatchFaceStyle, which no registry serves: the
 * values a watch face asks the system UI for, collected by a Builder. Nothing here reads them,
 * as there is no system UI. Written from its caller (CommonWatchFaceService.setWatchStyle).
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static final int PEEK_MODE_SHORT = 1;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    private final Builder values;

    private WatchFaceStyle(Builder builder) {
        values = builder;
    }

    public static class Builder {
        private int cardPeekMode;
        private int peekOpacityMode;
        private int backgroundVisibility;
        private boolean showSystemUiTime;
        private boolean acceptsTapEvents;
        private boolean showUnreadCountIndicator;
        private int hotwordIndicatorGravity;
        private int statusBarGravity;
        private int viewProtection;

        /**
         * This stub ignores the service. The support library's Builder uses it for the component
         * that the built style names.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        public Builder setPeekOpacityMode(int mode) {
            peekOpacityMode = mode;
            return this;
        }

        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            showUnreadCountIndicator = show;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            hotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setStatusBarGravity(int gravity) {
            statusBarGravity = gravity;
            return this;
        }

        public Builder setViewProtection(int protection) {
            viewProtection = protection;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
