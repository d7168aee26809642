/*
 * Draws an analog ambient face from two hand bitmaps. For each hand it rotates the canvas about
 * the center by an angle taken from the current time, then draws the bitmap into that hand's
 * rectangle. The rectangles are laid out for a 320px wide screen and are rescaled in place on the
 * first draw, with the center cached in the same step. Bitmap smoothing follows the low-bit flag
 * through setLowBitAmbient.
 */
package dd.watchmaster.common.watchface.ambient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.Time;

import dd.watchmaster.common.R;

import org.apache.commons.lang3.StringUtils;

public class AmbientSimpleAnalog extends AmbientScreen {
    private final Bitmap hour;
    private final Bitmap min;
    private final Rect hourRect;
    private final Rect minRect;
    private int center;
    private Paint paint;

    public AmbientSimpleAnalog(Context context) {
        hour = BitmapFactory.decodeResource(context.getResources(), R.drawable.simple_hour);
        min = BitmapFactory.decodeResource(context.getResources(), R.drawable.simple_min);
        // Both rectangles are centered on x=160 in the 320px layout (155..165 and 157..163), so
        // each hand pivots on the screen center once rotated.
        hourRect = new Rect(155, 61, 165, 166);
        minRect = new Rect(157, 20, 163, 155);
        paint = new Paint();
        // Runs during construction, before any setter can be called, so smoothing starts enabled;
        // setLowBitAmbient turns it off.
        if (!isLowBitAmbient()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        // Build.DEVICE is matched by prefix, and StringUtils returns false on null. SRC_IN with
        // white keeps each bitmap's alpha but paints every covered pixel white.
        if (StringUtils.startsWith(Build.DEVICE, "tetra")) {
            paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void setLowBitAmbient(boolean lowBitAmbient) {
        super.setLowBitAmbient(lowBitAmbient);
        // Anti-aliasing and bitmap filtering both create intermediate shades, which a low-bit
        // ambient display cannot show, so both follow the flag.
        paint.setAntiAlias(!lowBitAmbient);
        paint.setFilterBitmap(!lowBitAmbient);
    }

    private final Time mTime = new Time();

    @Override
    public void onDraw(Canvas canvas) {
        mTime.setToNow();
        // A zero center means the rectangles have not been scaled yet. Because they are rescaled
        // in place, the block must run only once, or the hands would shrink again on every frame.
        // For a 400px canvas the ratio is 0.8, so the hour left edge 155 becomes (int) 193.75 =
        // 193.
        if (center == 0) {
            center = canvas.getWidth() / 2;

            // hand rectangles are laid out for a 320px wide screen
            float ratio = 320.0f / canvas.getWidth();
            hourRect.left = (int) (hourRect.left / ratio);
            hourRect.right = (int) (hourRect.right / ratio);
            hourRect.top = (int) (hourRect.top / ratio);
            hourRect.bottom = (int) (hourRect.bottom / ratio);

            minRect.left = (int) (minRect.left / ratio);
            minRect.right = (int) (minRect.right / ratio);
            minRect.top = (int) (minRect.top / ratio);
            minRect.bottom = (int) (minRect.bottom / ratio);
        }

        // The hand moves 30 degrees per hour plus 0.5 per minute, so 3:30 gives 90 + 15 = 105. A
        // 24-hour value such as 15:30 gives 465, which is the same rotation.
        double hourAngle = mTime.hour * 360d / 12 + mTime.minute * 360d / 60 / 12;
        // save and restore undo this hand's rotation, so the minute hand is rotated from the
        // unrotated canvas.
        canvas.save();
        {
            canvas.rotate((float) hourAngle, center, center);
            // A null source rectangle scales the whole bitmap into the destination.
            canvas.drawBitmap(hour, null, hourRect, paint);
        }
        canvas.restore();

        // The hand moves 6 degrees per minute plus 0.1 per second, so 10:20:30 gives 120 + 3 =
        // 123.
        double minuteAngle = mTime.minute * 360d / 60 + mTime.second * 0.1d;
        canvas.save();
        {
            canvas.rotate((float) minuteAngle, center, center);
            canvas.drawBitmap(min, null, minRect, paint);
        }
        canvas.restore();
    }
}
