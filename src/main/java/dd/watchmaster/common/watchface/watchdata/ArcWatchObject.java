/*
 * Draws an arc element whose color, sweep angle and stroke thickness are kept as strings, filled
 * from either a key map or a RawWatchObject. createPaint must run before drawData, because
 * drawData configures the paint it builds. drawData resolves the formatted angle and thickness,
 * insets the rectangle, sets stroke and alpha, and stores the rectangle and sweep in DrawData.
 * drawCanvas then draws the arc from that data, starting at 12 o'clock.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;

public class ArcWatchObject extends BaseWatchObject {

    private String color;
    private String angle;
    private String thickness;
    private transient Paint paint;

    public ArcWatchObject(HashMap<String, String> map) {
        super(map);
    }

    public ArcWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        thickness = rawWatchObject.thickness;
        angle = rawWatchObject.angle;
        color = rawWatchObject.color;
    }

    @Override
    public void parse(HashMap<String, String> map) {
        super.parse(map);

        color = map.get("color");
        angle = map.get("angle");
        thickness = map.get("thickness");
    }

    @Override
    public void createPaint() {
        paint = new Paint();
        // parseColor takes forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException
        // on an unknown color string.
        paint.setColor(Color.parseColor(color));
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawData(DrawData data, int alpha) {
        final String angleText = getFormattedText(angle);
        // The thickness is divided by the watch ratio, so "12" with a ratio of 2 gives a 6px
        // stroke. A non-numeric result throws NumberFormatException.
        final Float strokeWidth = Float.valueOf(getFormattedText(thickness)) / watchData.getRatio();
        final Float sweep = Float.valueOf(angleText);

        // shrink the bounds so the stroke stays inside the original rect
        getRect().left += strokeWidth / 2 + 1.5f;
        getRect().right -= strokeWidth / 2 + 1.5f;
        getRect().top += strokeWidth / 2 + 1.5f;
        getRect().bottom -= strokeWidth / 2 + 1.5f;

        // A zero or negative width leaves the style unchanged, which is fill for a newly created
        // paint.
        if (strokeWidth > 0) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.STROKE);
        }

        // An alpha of zero or below keeps the paint's current alpha.
        if (alpha > 0)
            paint.setAlpha(alpha);

        rotateCanvas(data);

        data.position = getRect();
        data.angle = sweep;
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData data) {
        super.drawCanvas(canvas, data);
        // A start of -90 is 12 o'clock, and a positive sweep runs clockwise. useCenter is false,
        // so no radii are drawn to the center.
        canvas.drawArc(data.position, -90, data.angle, false, paint);
    }

    public String getThickness() {
        return thickness;
    }

    public String getAngle() {
        return angle;
    }

    public String getColor() {
        return color;
    }
}
