package dd.watchmaster.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch-down and single-tap events to the listener with integer coordinates and the event
 * time.
 */
public class OnTapDetector implements View.OnTouchListener, GestureDetector.OnGestureListener {

    Context context;
    GestureDetector gestureDetector;

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    OnTabCommandListener onTabCommandListener;

    public OnTapDetector(Context context, OnTabCommandListener listener) {
        this.context = context;
        // The detector calls back into this instance, so every touch is routed through the gesture
        // callbacks below.
        gestureDetector = new GestureDetector(context, this);

        onTabCommandListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        // Consumes every touch so the gesture stream keeps arriving after the down event.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        onTabCommandListener.onTapCommand(TAP_TYPE_TOUCH, (int) e.getX(), (int) e.getY(), e.getEventTime());
        // Returning false still lets onSingleTapUp fire, since the view's touch handler already
        // consumed the event.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTabCommandListener.onTapCommand(TAP_TYPE_TAP, (int) e.getX(), (int) e.getY(), e.getEventTime());
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    public interface OnTabCommandListener {
        public void onTapCommand(int type, int x, int y, long time);
    }
}
