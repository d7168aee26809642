/*
 * Draws one bitmap element of a watch face, taking its image from a map of resources that parse
 * fills from the "resource" attribute. drawData sets up the shared Paint from the face's custom
 * color and opacity and then calls rotateCanvas. drawCanvas fetches the first resource value
 * through watchData.getImage and scales it to the object's rect height. createPaint must run
 * before either draw method, because both use paint without a null check.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import dd.watchmaster.common.util.WmLogger;

import java.util.HashMap;

public class ImageWatchObject extends BaseWatchObject {

    protected HashMap<String, String> resources;


    /**
     * This field is transient, so Java serialization and Gson's default rules skip it, and it has
     * to be rebuilt with createPaint.
     */
    protected transient Paint paint;

    public ImageWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        resources = rawWatchObject.resources;
    }

    public ImageWatchObject(HashMap<String, String> data) {
        super(data);
    }

    @Override
    public void createPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void parse(HashMap<String, String> data) {
        super.parse(data);
        if( resources == null ) {
           resources = new HashMap<>();
        }

        // Entries are separated by commas, so "a=x,b" yields {a=x, b=b}: a bare name maps to
        // itself, and in "a=x=y" only x is kept. New entries add to any existing map, and a
        // repeated key overwrites the earlier value.
        if( data.containsKey("resource")) {
            String resource = data.get("resource");
            String[] entries = resource.split(",");
            for( String entry:entries) {
                String[] keyValue =  entry.split("=");
                if( keyValue.length > 1 ) {
                    resources.put(keyValue[0], keyValue[1]);
                } else {
                    resources.put( keyValue[0], keyValue[0]);
                }
            }
        }

        // An empty map is only logged. The exception is thrown and caught just to give the log a
        // stack trace, and parsing still succeeds.
        if( resources.size() < 1 ) {
            try {
                throw new Exception();
            } catch( Exception e) {
                WmLogger.e(WmLogger.TAG.DRAW, e);
            }
        }

    }



    @Override
    public void drawData( BaseWatchObject.DrawData data, int alpha) {
        if( this.custom != null ) {
            for (Custom type : custom) {
                if (type.equals(Custom.color)) {
                    if (!TextUtils.isEmpty(watchData.customColor)) {
                        LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor(watchData.customColor), 1);
                        paint.setColorFilter(lightingColorFilter);
                    } else {
                        paint.setColorFilter(null);
                    }
                } else if (type.equals(Custom.opacity)) {
                    // Opacity is a fraction, so 0.5 gives alpha 127.
                    paint.setAlpha((int) (watchData.customOpacity * 255));
                }
            }
        }

        // A positive alpha argument overrides the custom opacity; an argument of 0 or less leaves
        // it as set.
        if( alpha > 0) {
            paint.setAlpha(alpha);
        }
        rotateCanvas(data);
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData data) {
        super.drawCanvas(canvas, data);
            // 앰비언트 여부와 상관없이 그려야함.
        // An object parsed without resources has no image to draw.
        Bitmap image = resources.isEmpty() ? null : watchData.getImage(this, (String)resources.values().toArray()[0]);
        if( image == null ) {
            return;
        }

        RectF rect = new RectF(0,0,image.getWidth(), image.getHeight());


            // The image is scaled so its height matches the rect height while its width keeps the
            // aspect ratio. For example, a 120x200 image in a 50-tall rect gives a ratio of 4 and
            // a 30x50 target placed at the rect's top-left corner. A ratio that is not positive,
            // NaN included, is set to 0 first.
            float ratio = image.getHeight() / getRect().height();
            if ( !(0 <  ratio) ) {
                ratio = 0;
            }
            rect.right = (int)(rect.right / ratio);
            rect.bottom = (int)(rect.bottom / ratio);
            rect.offset( getRect().left, getRect().top );
            canvas.drawBitmap( image, new Rect(0,0, image.getWidth(), image.getHeight()), rect, paint);

    }

    public HashMap<String, String> getResources() {
        return resources;
    }

    public void setResources(HashMap<String, String> resources) {
        this.resources = resources;
    }

}
