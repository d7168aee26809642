/*
 * Paints a solid rectangle, or a circle when the fill type is "circle". The colour comes from the
 * "color" attribute when the paint is created; if a text expression is set, it is evaluated each
 * frame and replaces that colour.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;

public class ColorFillWatchObject extends BaseWatchObject {

    private String colorfilltype;
    private String color;
    private String text;

    private transient Paint paint;

    public ColorFillWatchObject(RawWatchObject watchObject) {
        super(watchObject);
        colorfilltype = watchObject.colorfilltype;
        color = watchObject.color;
        text = watchObject.text;
    }

    public ColorFillWatchObject(HashMap<String, String> map) {
        super(map);
    }

    @Override
    public void parse(HashMap<String, String> map) {
        super.parse(map);
        colorfilltype = map.get("colorfilltype");
        color = map.get("color");
        text = map.get("text");
    }

    @Override
    public void createPaint() {
        paint = new Paint();
        // Without a colour attribute, the fill is white.
        if (color != null && !color.isEmpty()) {
            paint.setColor(Color.parseColor(color));
        } else {
            paint.setColor(Color.WHITE);
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawData(DrawData data, int alpha) {
        if (text != null && !text.isEmpty()) {
            data.text = getFormattedText(text);
            // The evaluated text must be a colour string that Color.parseColor accepts.
            paint.setColor(Color.parseColor(data.text));
        }
        // An alpha of -1 means no opacity was set, so the paint keeps its current alpha.
        if(alpha > 0) {
            paint.setAlpha(alpha);
        }
        rotateCanvas(data);
        // Replaces the per-frame copy with the element's own rectangle returned by getRect.
        data.position = this.getRect();
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData data) {
        super.drawCanvas(canvas, data);
        if (colorfilltype != null && !colorfilltype.isEmpty() && colorfilltype.equals("circle")) {
            // The radius is half the width and the height is ignored: a rectangle of 10,20,110,220
            // gives centre (60,120) and radius 50.
            canvas.drawCircle(data.position.left + (data.position.right - data.position.left) / 2, data.position.top + (data.position.bottom - data.position.top) / 2, (data.position.right - data.position.left) / 2, paint);
        } else {
            canvas.drawRect(data.position, paint);
        }
    }

    public String getColorFillType() {
        return colorfilltype;
    }
    public String getColor() {
        return color;
    }
    public String getText(){
        return text;
    }
}
