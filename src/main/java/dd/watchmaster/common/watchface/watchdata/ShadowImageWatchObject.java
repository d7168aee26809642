/*
 * Draws an image element with a colored, blurred shadow that is moved away from the image by an
 * offset. The color and three shadow values come from a RawWatchObject or an extras map.
 * createPaint turns the color and spread into paint settings. drawData computes the offset into
 * the DrawData, and drawCanvas moves the canvas by that offset before the parent draws.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.HashMap;

public class ShadowImageWatchObject extends ImageWatchObject {

    private String color;

    private String shadowAngle;

    private String shadowDistance;

    private String shadowSpread;

    public ShadowImageWatchObject(HashMap<String, String> extras) {
        super(extras);
    }

    public ShadowImageWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        color = rawWatchObject.color;
        shadowAngle = rawWatchObject.shadowAngle;
        shadowDistance = rawWatchObject.shadowDistance;
        shadowSpread = rawWatchObject.shadowSpread;
    }

    @Override
    public void parse(HashMap<String, String> extras) {
        super.parse(extras);
        // color is replaced only when its key is present, but the three shadow values are always
        // overwritten and become null if their keys are missing.
        if (extras.containsKey("color"))
            color = extras.get("color");
        shadowAngle = extras.get("shadow_angle");
        shadowDistance = extras.get("shadow_distance");
        shadowSpread = extras.get("shadow_spread");
    }

    @Override
    public void createPaint() {
        super.createPaint();
        // parseColor and Float.valueOf need color and shadowSpread to be set to parseable values;
        // the SOLID blur keeps the shape solid and blurs its outer edge.
        paint.setColor(Color.parseColor(color));
        paint.setMaskFilter(new BlurMaskFilter(Float.valueOf(shadowSpread),
                BlurMaskFilter.Blur.SOLID));
    }

    @Override
    public void drawData(DrawData data, int alpha) {
        // Shadow offset from distance and angle in degrees, 0 pointing up.
        double dx = Double.valueOf(shadowDistance) * Math.sin(0.017453292519943295D *
                (270D + Double.valueOf(shadowAngle)));
        double dy = Double.valueOf(shadowDistance) * Math.cos(0.017453292519943295D *
                (270D + Double.valueOf(shadowAngle)));
        // The offset is divided by the watch ratio before being stored for drawCanvas.
        data.tranlateX = dx / watchData.getRatio();
        data.tranlateY = dy / watchData.getRatio();
        if (alpha > 0)
            paint.setAlpha(alpha);
        rotateCanvas(data);
    }

    @Override
    protected void drawCanvas(Canvas canvas, BaseWatchObject.DrawData data) {
        // The canvas is moved before the parent draws, so the whole image is drawn at the shadow
        // offset.
        canvas.translate((float) data.tranlateX, (float) data.tranlateY);
        super.drawCanvas(canvas, data);
    }

    public String getShadowAngle() {
        return shadowAngle;
    }

    public String getShadowDistance() {
        return shadowDistance;
    }

    public String getShadowSpread() {
        return shadowSpread;
    }

    public String getColor() {
        return color;
    }
}
