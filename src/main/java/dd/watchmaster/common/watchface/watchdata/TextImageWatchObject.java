/*
 * Draws a text value as a row of bitmaps rather than glyphs: the formatted text is cut into keys
 * of the resources map, each key's image is loaded through watchData, and the images are scaled
 * and placed side by side inside the object's rectangle. parse, or the RawWatchObject constructor,
 * fills the settings, and createPaint must run before drawing. drawData then stores the formatted
 * text and sets the color filter and alpha on the paint. drawCanvas reads that text back from the
 * DrawData and lays out the images.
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
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public class TextImageWatchObject extends BaseWatchObject{
    private String text;
    /**
     * Maps a piece of text to the image path drawn for it; parse fills it from "key=path" entries,
     * or "key" alone, which maps the key to itself.
     */
    private HashMap<String, String> resources;
    private TextType[] textType;
    /**
     * Gap in pixels between neighbouring images before any shrinking; it is added only between
     * images, never before the first.
     */
    private int letterSpacing;

    /**
     * Marked transient so serialization leaves it out; createPaint must rebuild it before drawData
     * or drawCanvas touch it.
     */
    protected transient Paint paint;

    public TextImageWatchObject(HashMap<String, String> map) {
        super(map);
    }

    public TextImageWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        text = rawWatchObject.text;
        resources = rawWatchObject.resources;
        // The raw object holds a list, which is copied into an array here; a null list stays null,
        // so no case conversion is applied.
        textType = rawWatchObject.textType == null ? null : rawWatchObject.textType.toArray(new TextType[rawWatchObject.textType.size()]);
        letterSpacing = rawWatchObject.letterSpacing;
    }

    @Override
    public void parse(HashMap<String, String> map) {
        super.parse(map);
        text = map.get("text");
        if (map.containsKey("resource")) {
            resources = new HashMap<>();
            // Entries are comma-separated, so neither a key nor a path can contain a comma; for
            // "a=b=c" only "b" is kept as the path.
            String[] resourceEntries = map.get("resource").split(",");
            for (String entry : resourceEntries) {
                String[] resource = entry.split("=");
                if (resource.length > 1) {
                    resources.put(resource[0], resource[1]);
                }else {
                    resources.put(resource[0], resource[0]);
                }
            }
        }

        if (!TextUtils.isEmpty(map.get("texttype"))) {
            // Names are separated by "|" and must match TextType constants exactly, or valueOf
            // throws IllegalArgumentException.
            String[] textTypeNames = map.get("texttype").split("\\|");
            textType = new TextType[textTypeNames.length];
            for (int i = 0; i < textTypeNames.length; i++) {
                textType[i] = TextType.valueOf(textTypeNames[i]);
            }
        }

        if (map.containsKey("letterSpacing")) {
            // A non-numeric value throws NumberFormatException.
            letterSpacing = Integer.valueOf(map.get("letterSpacing"));
        }
    }

    @Override
    public void createPaint() {
        // The bitmap filter flag makes scaled images filter smoothly, since every image is redrawn
        // at a different size.
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawData(DrawData drawData, int alpha) {
        // The text is formatted here, once per frame, and drawImageText reads it back from
        // drawData.
        drawData.text = getFormattedText(text);

        if (custom != null) {
            for (Custom type : custom) {
                if (type.equals(Custom.color)) {
                    if (!TextUtils.isEmpty(watchData.customColor)) {
                        // A LightingColorFilter multiplies each pixel's channels by the custom
                        // color and adds 1, which tints the images; an empty custom color clears
                        // any earlier tint.
                        LightingColorFilter colorFilter = new LightingColorFilter(Color.parseColor(watchData.customColor), 1);
                        paint.setColorFilter(colorFilter);
                    }
                    else {
                        paint.setColorFilter(null);
                    }
                }else if (type.equals(Custom.opacity)) {
                    // Opacity is a fraction scaled to 0 to 255 and truncated, for example 0.5
                    // gives 127.
                    paint.setAlpha((int) (watchData.customOpacity * 255));
                }
            }
        }

        // A positive alpha is used directly and overrides any custom opacity set
        // above.
        if (alpha > 0) {
            paint.setAlpha(alpha);
        }

        rotateCanvas(drawData);
    }

    @Override
    protected String getFormattedText(String text) {
        // Case rules run in array order on the base-formatted text, so with both lowercase and
        // uppercase listed the later one wins.
        String nextText = super.getFormattedText(text);
        if (textType != null) {
            for (TextType type : textType) {
                switch (type) {
                    case lowercase:
                        nextText = nextText.toLowerCase();
                        break;
                    case uppercase:
                        nextText = nextText.toUpperCase();
                        break;
                }
            }
        }
        return nextText;
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData drawData) {
        super.drawCanvas(canvas, drawData);
        drawImageText(canvas, drawData);
    }

    /**
     * Turns the text into a list of image rectangles, scales them to the object's height and
     * width, aligns the row by gravity, and then draws each bitmap into its rectangle.
     */
    private void drawImageText(Canvas canvas, DrawData drawData) {
        ArrayList<Pair<RectF, Bitmap>> rectList = new ArrayList<>();

        String remainingText = drawData.text;
        RectF rect = drawData.position;
        while (remainingText.length() > 0) {
            int matched = -1;
            String key = null;
            // The whole remaining text is first checked as a single key, so a key such as "12" can
            // win over a shorter key that is also a prefix.
            for (String k : resources.keySet()) {
                if (remainingText.equals(k)) {
                    remainingText = remainingText.substring(k.length(), remainingText.length());
                    key = k;
                    matched = 1;
                    break;
                }
            }
            if (matched == -1) {
                // Otherwise the first key in HashMap iteration order that prefixes the text is
                // taken, so with overlapping keys like "1" and "12" either one may be chosen.
                for (String k : resources.keySet()) {
                    if (!k.isEmpty() && remainingText.startsWith(k)) {
                        matched = 1;
                        remainingText = remainingText.substring(k.length(), remainingText.length());
                        key = k;
                        break;
                    }
                }
            }
            if (matched > 0 && key != null) {
                String path = resources.get(key);
                // A key whose image cannot be loaded still consumes its text but adds no
                // rectangle, so nothing is drawn and no gap is left for it.
                Bitmap image = watchData.getImage(this, path);
                if (image != null) {
                    RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                    rectList.add(new Pair<>(imageRect, image));
                }
            }else {
                // No key matches the head of the text, so one character is dropped and drawn as
                // nothing; this also keeps the loop advancing. An empty-string key is never taken
                // as a prefix, since it would consume nothing.
                remainingText = remainingText.substring(1, remainingText.length());
            }
        }

        // adjust the rectangles by requested size
        float ratio = 0;
        // ratio becomes the largest image height over the rectangle height, so the tallest image
        // fills the height exactly. For a 40 px rectangle and images 80 and 60 high, ratio is 2
        // and they become 40 and 30 high. With no images the ratio stays 0, but these loops then
        // never divide.
        for (Pair<RectF, Bitmap> pair : rectList) {
            float imageRatio = pair.second.getHeight() / rect.height();
            if (ratio < imageRatio) {
                ratio = imageRatio;
            }
        }
        for (Pair<RectF, Bitmap> pair : rectList) {
            // Width and height are divided by the same ratio to keep each image's proportions, and
            // the int cast truncates, for example 50 / 2 = 25 and 45 / 2 = 22.
            pair.first.right = (int) (pair.first.right / ratio);
            pair.first.bottom = (int) (pair.first.bottom / ratio);
        }

        int rectWidth = 0;
        // Total row width: image widths plus one spacing between each pair.
        for (Pair<RectF, Bitmap> pair : rectList) {
            rectWidth += pair.first.width() + (rectWidth == 0 ? 0 : letterSpacing);
        }

        // shrink the images and letter spacing if the words exceed the bounds
        int space = letterSpacing;
        // For example, a 150 px row in a 100 px rectangle gives ratio 1.5. The images shrink by
        // that factor, a spacing of 10 becomes round(6.67) = 7, and the width is summed again with
        // the new spacing.
        if (rectWidth > rect.width()) {
            ratio = rectWidth / rect.width();
            for (Pair<RectF, Bitmap> pair : rectList) {
                pair.first.right = (int) (pair.first.right / ratio);
                pair.first.bottom = (int) (pair.first.bottom / ratio);
            }
            space = Math.round(letterSpacing / ratio);
            rectWidth = 0;
            for (Pair<RectF, Bitmap> pair : rectList) {
                rectWidth += pair.first.width() + (rectWidth == 0 ? 0 : space);
            }
        }

        // align the rectangles by the gravity
        float y = rect.top;
        float x = rect.left;
        boolean xSet = false;
        boolean ySet = false;
        int widthOffset = 0;
        // x and y are computed per image, and xSet and ySet carry over from one image to the next.
        // Only center sets ySet, so after any other gravity each image's y is re-centered below
        // from its own height. x is always the left edge of the whole row.
        for (Pair<RectF, Bitmap> pair : rectList) {
            RectF imageRect = pair.first;
            if (gravity != null) {
                for (int i = 0; i < gravity.length; i++) {
                    switch (gravity[i]) {
                        case center:
                            y = rect.top + (rect.height() - imageRect.height()) / 2;
                            x = rect.left + (rect.width() - rectWidth) / 2;
                            xSet = true;
                            ySet = true;
                            break;
                        case top:
                            y = rect.top;
                            ySet = false;
                            break;
                        case center_vertical:
                            y = rect.top + (rect.height() - imageRect.height()) / 2;
                            ySet = false;
                            break;
                        case bottom:
                            y = rect.bottom - imageRect.height();
                            ySet = false;
                            break;
                        case right:
                            x = rect.right - rectWidth;
                            xSet = true;
                            break;
                        case center_horizontal:
                            x = rect.left + (rect.width() - rectWidth) / 2;
                            xSet = true;
                            break;
                        case left:
                            x = rect.left;
                            xSet = true;
                            break;
                    }
                }
            }

            if (!ySet) {
                y = rect.top + (rect.height() - imageRect.height()) / 2;
            }
            if (!xSet) {
                x = rect.left + (rect.width() - rectWidth) / 2;
            }

            // widthOffset moves each image right by the widths and spacings of the images before
            // it, so the row is laid out from x.
            imageRect.offset(x + widthOffset, y);
            widthOffset += imageRect.width() + space;
        }
        for (Pair<RectF, Bitmap> pair : rectList) {
            RectF imageRect = pair.first;
            Bitmap bitmap = pair.second;
            // The whole bitmap is the source and the scaled rectangle is the destination, so the
            // canvas scales the image while drawing.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), imageRect, paint);
        }
    }

    public HashMap<String, String> getResources() {
        return resources;
    }

    public void setResources(HashMap<String, String> resources) {
        this.resources = resources;
    }

    public String getText() {
        return text;
    }

    public TextType[] getTextType() {
        return textType;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }
}
