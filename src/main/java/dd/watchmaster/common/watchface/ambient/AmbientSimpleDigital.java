/*
 * Draws an ambient digital clock as two centered lines of text. The two-digit hour sits above the
 * vertical middle and the two-digit minute below it. On watches the text size and gap come from
 * screen density; on other devices they are fixed values. The hour's weight follows the burn-in
 * flag and the minute is always normal weight. The simple_digital type switches the hour to
 * 12-hour form.
 */
package dd.watchmaster.common.watchface.ambient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;

public class AmbientSimpleDigital extends AmbientScreen {

    private static final Typeface NORMAL_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private final float padding;

    public AmbientSimpleDigital(Context context) {

        // The paint field initializer runs before this constructor body, so paint already exists
        // here.
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            // The density is padded by 0.5 before scaling. At density 2.0 the text is 60 * 2.5 =
            // 150px and the padding is 10 * 2.5 = 25px.
            paint.setTextSize((float) (60 * (context.getResources().getDisplayMetrics().density + 0.5)));
            padding = (float) (10 * (context.getResources().getDisplayMetrics().density + 0.5));
        } else {
            paint.setTextSize(120);
            padding = 20;
        }

    }

    private final Time mTime = new Time();
    private Paint paint = new Paint();

    /**
     * Chooses a lighter face for the hours under burn-in protection; onDraw sets it again each
     * frame.
     */
    @Override
    public void setBurnInProtection(boolean burnInProtection) {
        super.setBurnInProtection(burnInProtection);
        paint.setTypeface(burnInProtection ? NORMAL_TYPEFACE : BOLD_TYPEFACE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        mTime.setToNow();

        int hour = mTime.hour;

        // The type must be set before drawing, since switching on a null enum throws. Only
        // simple_digital maps the hour to 1..12 (0 becomes 12, 13 becomes 1); any other type keeps
        // 0..23.
        switch (getType()) {
            case simple_digital:
                hour = mTime.hour % 12;
                if (hour == 0)
                    hour = 12;
                break;
        }

        String hText = String.format("%02d", hour);
        String mText = String.format("%02d", mTime.minute);

        Rect r = new Rect();
        paint.getTextBounds(hText, 0, hText.length(), r);
        Rect rMin = new Rect();
        // The minute is measured before this frame's typeface is set, so it uses whichever
        // typeface paint currently holds, which is normal weight after the first frame.
        paint.getTextBounds(mText, 0, mText.length(), rMin);

        paint.setTypeface(isBurnInProtection() ? NORMAL_TYPEFACE : BOLD_TYPEFACE);
        // The baseline sits the padding above the middle, so the hour's glyphs sit entirely above
        // the center.
        canvas.drawText(hText, canvas.getWidth() / 2, canvas.getHeight() / 2 - padding, paint);

        paint.setTypeface(NORMAL_TYPEFACE);
        // The baseline sits one minute-text height below the middle, so the minute occupies the
        // band just under the center.
        canvas.drawText(mText, canvas.getWidth() / 2, canvas.getHeight() / 2 + rMin.height(), paint);
    }
}
