/*
 * Supplies a watch face engine that draws through a Choreographer frame loop and leaves the actual
 * painting to subclasses that override onDraw. Surface creation and size changes call invalidate,
 * which posts one frame callback at a time. That callback runs draw, which locks a canvas, passes
 * it to onDraw with the surface bounds and then posts it. A Handler lets postInvalidate reach
 * invalidate through a message, and onDestroy cancels both the message path and the frame path.
 * Drawing first tries a hardware canvas through reflection and, once that fails, stays with the
 * software canvas.
 */
package dd.watchmaster.common.wear.service;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.support.wearable.watchface.WatchFaceService;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseWatchFaceService extends WatchFaceService {

    private static final String TAG = "CanvasWatchFaceService";
    /**
     * These are compile-time switches, and while they are false the trace sections and verbose
     * logs below are skipped.
     */
    private static final boolean TRACE_DRAW = false;
    private static final boolean LOG_VERBOSE = false;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends android.support.wearable.watchface.WatchFaceService.Engine {
        private static final int MSG_INVALIDATE = 0;
        private Choreographer mChoreographer;
        /**
         * Starts true, and draw sets it false on the first failed reflective lock, so later frames
         * use lockCanvas without retrying.
         */
        private boolean useHardwareCanvas = true;

        public void setUseHardwareCanvas(boolean useHardwareCanvas) {
            this.useHardwareCanvas = useHardwareCanvas;
        }

        public boolean isUseHardwareCanvas() {
            return useHardwareCanvas;
        }

        private boolean mDestroyed;
        /**
         * Set by invalidate and cleared at the start of draw, so at most one frame callback is
         * pending at a time.
         */
        private boolean mDrawRequested;

        private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (LOG_VERBOSE) {
                    Log.d(TAG, "Choreographer.doFrame()");
                }

                // Skips a frame that arrives after onDestroy or when no request is pending.
                if (!mDestroyed && mDrawRequested) {
                    draw(getSurfaceHolder());
                }
            }
        };

        /**
         * Created without a Looper argument, so it handles messages on the thread that constructed
         * the Engine, and postInvalidate relies on this to reach invalidate from elsewhere.
         */
        private final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message message) {
                switch (message.what) {
                    case MSG_INVALIDATE:
                        invalidate();
                        break;
                }
            }
        };

        public Engine() {
            mChoreographer = Choreographer.getInstance();
        }

        @Override
        public void onDestroy() {
            mDestroyed = true;
            // Both pending paths are cancelled, so no queued request calls draw after destruction.
            mHandler.removeMessages(MSG_INVALIDATE);
            mChoreographer.removeFrameCallback(mFrameCallback);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onSurfaceChanged");
            }
            super.onSurfaceChanged(holder, format, width, height);
            invalidate();
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onSurfaceRedrawNeeded");
            }
            super.onSurfaceRedrawNeeded(holder);
            // Draws at once instead of waiting for the next frame callback.
            draw(holder);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onSurfaceCreated");
            }
            super.onSurfaceCreated(holder);

            invalidate();
        }

        /**
         * Posts an {@link #onDraw(Canvas, Rect)} callback request to the {@link Choreographer}.
         */
        public void invalidate() {
            if (LOG_VERBOSE) {
                Log.d(TAG, "invalidate()");
            }
            // Calls made before the frame fires are merged, so three invalidate calls post one
            // callback and produce one draw.
            if (!mDrawRequested) {
                mDrawRequested = true;
                mChoreographer.postFrameCallback(mFrameCallback);
            }
        }

        public void postInvalidate() {
            mHandler.sendEmptyMessage(MSG_INVALIDATE);
        }

        private void draw(SurfaceHolder holder) {
            if (LOG_VERBOSE) {
                Log.d(TAG, "draw()");
            }

            // Cleared before onDraw runs, so onDraw may itself call invalidate to schedule the
            // next frame.
            mDrawRequested = false;
            if (TRACE_DRAW) {
                Trace.beginSection("BaseWatchFaceService draw");
            }
            Canvas canvas = null;

            if(useHardwareCanvas) {
                try {
                    // Surface.lockHardwareCanvas is found by reflection, and if the lookup or the
                    // call throws, the software lockCanvas is used and the flag stays off.
                    Method method = Surface.class.getDeclaredMethod("lockHardwareCanvas");
                    canvas = (Canvas) method.invoke(holder.getSurface());
                } catch(Exception e) {
                    e.printStackTrace();
                    canvas = holder.lockCanvas();
                    useHardwareCanvas = false;
                }
            } else {
                canvas = holder.lockCanvas();
                useHardwareCanvas = false;
            }

            // lockCanvas can return null, and in that case this frame is skipped.
            if (canvas != null) {
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    // The finally block posts the canvas even if onDraw throws, and the flag picks
                    // the unlock path that matches the lock path that succeeded.
                    if(useHardwareCanvas) {
                        try {
                            Method method = Surface.class.getDeclaredMethod("unlockCanvasAndPost", Canvas.class);
                            method.invoke(holder.getSurface(), canvas);
                        } catch(Exception e) {
                            e.printStackTrace();
                            holder.unlockCanvasAndPost(canvas);
                        }
                    } else {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            if (TRACE_DRAW) {
                Trace.endSection();
            }
        }

        /**
         * Empty by default, so subclasses paint the whole frame here within the bounds of the
         * surface frame.
         */
        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
