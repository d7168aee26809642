/*
 * Stand-in for the Wearable Support Library's CircledImageView, which no registry serves: an
 * ImageView that draws a filled circle of the set colour and radius behind its image. Written
 * from its callers (CustomActivity, PreviewActivity, CircledWearableListItemLayout, which animates
 * the "circleRadius" property). It reads no XML attributes: the radius stays 0, so no circle,
 * until setCircleRadius is called.
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float circleRadius;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        invalidate();
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleRadius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRadius, circlePaint);
        }
        super.onDraw(canvas);
    }
}
