/*
 * Draws a text value with a Paint: parse or the RawWatchObject constructor reads text, size,
 * color, font resources, case rules and letter spacing. createPaint then picks color, typeface and
 * bold, where a custom color or custom font from watchData is tried before the object's own color
 * or font. Each frame, drawData formats the text, sets alpha and text size, and computes the
 * baseline position from gravity. It stores these values in DrawData, and drawCanvas draws from
 * them, by hand per character when letter spacing is set below API 21.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

public class TextWatchObject extends BaseWatchObject{
    private String text;
    /**
     * Besides any other entries, values ending in .ttf or .otf are treated as font files by
     * getDefaultFontName.
     */
    private HashMap<String, String> resources;
    private String font;
    /**
     * Zero means auto-fit to the rectangle; any other value is divided by watchData.getRatio()
     * when drawn.
     */
    private int textSize;
    /**
     * Color string for Color.parseColor; an unparsable value throws IllegalArgumentException when
     * the paint is built.
     */
    private String color;
    private TextType[] textType;
    /**
     * Extra pixels between characters; zero selects the plain drawText path.
     */
    private int letterSpacing;

    /**
     * Transient, so serialization skips it; createPaint must run before drawing, and several
     * methods change its size and spacing in place.
     */
    protected transient Paint paint;

    /**
     * The args array is not used; this behaves like the single-argument constructor.
     */
    public TextWatchObject(HashMap<String, String> map, String[] args) {
        super(map);
    }

    public TextWatchObject(HashMap<String, String> map) {
        super(map);
    }

    public TextWatchObject(RawWatchObject rawWatchObject) {
        super(rawWatchObject);
        textType = rawWatchObject.textType == null ? null : rawWatchObject.textType.toArray(new TextType[rawWatchObject.textType.size()]);
        text = rawWatchObject.text;
        textSize = rawWatchObject.textSize;
        font = rawWatchObject.font;
        color = rawWatchObject.color;
        resources = rawWatchObject.resources;
        letterSpacing = rawWatchObject.letterSpacing;
    }

    @Override
    public void parse(HashMap<String, String> map) {
        super.parse(map);
        text = map.get("text");
        // Integer.valueOf throws NumberFormatException on a non-numeric size or spacing.
        if (map.containsKey("textsize")) {
            textSize = Integer.valueOf(map.get("textsize"));
        }

        if (map.containsKey("letterSpacing")) {
            letterSpacing = Integer.valueOf(map.get("letterSpacing"));
        }

        if (map.containsKey("color")) {
            color = map.get("color");
        }
        // Case and bold rules come as "|"-separated TextType names; an unknown name throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(map.get("texttype"))) {
            String[] textTypeNames = map.get("texttype").split("\\|");
            textType = new TextType[textTypeNames.length];
            for (int i = 0; i < textTypeNames.length; i++) {
                textType[i] = TextType.valueOf(textTypeNames[i]);
            }
        }
        // Same "key=path" comma format as the image text object; an entry without "=" maps the key
        // to itself.
        if (map.containsKey("resource")) {
            resources = new HashMap<>();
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
    }

    @Override
    public void createPaint() {
        // Color precedence with Custom.color: the watchData custom color, then the declared color,
        // then black. Without it the declared color is used, or white when none is set.
        paint = new Paint();
        // A custom color chosen here is kept; the color step at the end of this method then
        // leaves the paint color alone.
        boolean customColor = false;
        if (custom != null) {
            for (Custom type : custom) {
                if (type.equals(Custom.color)) {
                    customColor = true;
                    if (!TextUtils.isEmpty(watchData.customColor)) {
                        paint.setColor(Color.parseColor(watchData.customColor));
                    }
                    else if (!TextUtils.isEmpty(color)) {
                        paint.setColor(Color.parseColor(color));
                    }
                    else {
                        paint.setColor(Color.BLACK);
                    }
                }else if (type.equals(Custom.font)) {
                    if (!TextUtils.isEmpty(watchData.customFont)) {
                        paint.setTypeface(watchData.getFont(watchData.customFont));
                    }
                    else if (!TextUtils.isEmpty(getDefaultFontName())) {
                        paint.setTypeface(watchData.getFont(getDefaultFontName()));
                    }
                    else {
                        paint.setTypeface(null);
                    }
                }
            }
        }

        // A typeface still null after the custom step, because no Custom.font was given or getFont
        // returned null, falls back to the resource font.
        if (paint.getTypeface() == null) {
            if (!TextUtils.isEmpty(getDefaultFontName())) {
                paint.setTypeface(watchData.getFont(getDefaultFontName()));
            }
            else {
                paint.setTypeface(null);
            }
        }

        // Bold is reset first and then set if any entry is bold, so a repeated createPaint call
        // does not keep a stale bold flag.
        if (textType != null) {
            paint.setFakeBoldText(false);
            for (TextType type : textType) {
                switch (type) {
                    case bold:
                        paint.setFakeBoldText(true);
                        break;
                }
            }
        }

        // Without a custom color, the declared color, or white when none is set, decides the
        // paint color.
        if (customColor) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            paint.setColor(Color.parseColor(color));
        }
        else {
            paint.setColor(Color.WHITE);
        }
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void drawData(DrawData drawData, int alpha) {
        String nextText = getFormattedText(text);
        drawData.text = nextText;

        if (custom != null) {
            for (Custom type : custom) {
                if (type.equals(Custom.opacity)) {
                    paint.setAlpha((int) (watchData.customOpacity * 255));
                }
            }
        }

        // getTextSizeForWidth leaves the paint at its 48 px test size, so this setTextSize call
        // must follow it directly.
        if (textSize == 0) {
            paint.setTextSize(getTextSizeForWidth(nextText, getRect().width(), getRect().height()));
        }
        else {
            paint.setTextSize(textSize / watchData.getRatio());
        }

        // On API 21 and above, letterSpacing in pixels is turned into the em-based unit of
        // setLetterSpacing by dividing by the width of a space at the text size just set. It is set
        // only once, while still zero, so later draws keep the first value.
        if (letterSpacing > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (paint.getLetterSpacing() == 0f) {
                paint.setLetterSpacing(letterSpacing / paint.measureText(" "));
            }
        }

        // Positioning must come after the text size and letter spacing are set, because it
        // measures the text bounds with this paint.
        float[] positions = getTextPosition(nextText);
        drawData.textPositonX = positions[0];
        drawData.textPositionY = positions[1];

        rotateCanvas(drawData);

        // A positive alpha overrides custom opacity.
        if (alpha > 0) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    protected void drawCanvas(Canvas canvas, DrawData drawData) {
        super.drawCanvas(canvas, drawData);

        // With spacing, drawing goes through drawTextWithSpace, which either relies on the paint's
        // own spacing or places characters one by one.
        if (letterSpacing == 0) {
            canvas.drawText(drawData.text, drawData.textPositonX, drawData.textPositionY, paint);
        } else {
            drawTextWithSpace(canvas, drawData.text, drawData.textPositonX, drawData.textPositionY, paint, letterSpacing);
        }
    }

    /**
     * On API 21 and above the spacing is already in the paint from drawData, so the text is drawn
     * in one call. Below that, each character is drawn at x, and x then moves by the character's
     * width plus spacing.
     */
    private void drawTextWithSpace (Canvas c, String text, float x, float y, Paint paint, int spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            c.drawText(text, x, y, paint);
        } else {
            Rect r = new Rect();
            for (int i = 0; i < text.length(); i++) {
                if (c != null)
                    c.drawText(String.valueOf(text.charAt(i)), x, y, paint);

                int charWidth;
                // A space has empty glyph bounds, so its advance width from measureText is used
                // instead; otherwise the space would take only the spacing.
                if (text.charAt(i) == ' ') {
                    charWidth = Math.round(paint.measureText(String.valueOf(text.charAt(i))));
                } else {
                    paint.getTextBounds(text, i, i + 1, r);
                    charWidth = r.width();
                }
                x += charWidth + spacing;
            }
        }
    }

    @Override
    protected String getFormattedText(String text) {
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

    /**
     * Returns the first value in HashMap iteration order that ends in .ttf or .otf, or null when
     * there is none or no resources.
     */
    private String getDefaultFontName() {
        if (resources != null) {
            for (String name : resources.values()) {
                if ((name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    if (resources.containsValue(name)) {
                        return name;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Works because text size scales nearly linearly with glyph size. For example, at 48 px a text
     * 96 wide and 36 high in a 200 by 50 rectangle gives 100 and 66.7, and the smaller value,
     * 66.7, is returned. Empty text gives zero bounds, so the float division yields infinity or
     * NaN.
     */
    float getTextSizeForWidth(String text, float desiredWidth, float desiredHeight) {

        // Measure the text at a fixed test size and scale from there.
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSizeW = testTextSize * desiredWidth / bounds.width();
        float desiredTextSizeH = testTextSize * desiredHeight / bounds.height();

        // Use the smaller size so the text fits both dimensions.
        return Math.min(desiredTextSizeW, desiredTextSizeH);
    }

    /**
     * Returns the baseline start point for drawText. Bounds are relative to the baseline, so
     * bound.top is negative above it and bound.left is the left bearing that is subtracted. Later
     * gravity entries overwrite earlier ones on the same axis, and an axis no entry sets is
     * centered.
     */
    float[] getTextPosition(String text) {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        float x = getRect().left;
        float y = getRect().top;
        boolean xSet = false;
        boolean ySet = false;
        if (gravity != null) {
            for (int i = 0; i < gravity.length; i++) {
                switch (gravity[i]) {
                    case center:
                        // centerY - bound.top - height/2 puts the middle of the glyph box on the
                        // rectangle's center; the halving is integer division, so odd heights lose
                        // half a pixel.
                        x = getRect().left + (getRect().width() - bound.width()) / 2.0F - bound.left;
                        y = getRect().centerY() - bound.top - (bound.height()/2);
                        xSet = true;
                        ySet = true;
                        break;
                    case baseline:
                        // baseline draws on the rectangle bottom itself, so descenders hang below
                        // it.
                        y = getRect().bottom;
                        ySet = true;
                        break;
                    case top:
                        // For example, a rectangle top of 100 and bound.top of -30 gives a
                        // baseline at 130, so the tallest glyph touches the top.
                        y = getRect().top - bound.top;
                        ySet = true;
                        break;
                    case center_vertical:
                        y = getRect().centerY() - bound.top - (bound.height()/2);
                        ySet = true;
                        break;
                    case bottom:
                        // The baseline is set so the glyph box's bottom, top plus height measured
                        // from the baseline, lands on the rectangle bottom.
                        y = getRect().bottom - bound.height() - bound.top;
                        ySet = true;
                        break;
                    case right:
                        // The glyph box's right edge is aligned with the rectangle's right edge,
                        // after correcting for the left bearing.
                        x = getRect().left + (getRect().width() - bound.width()) - bound.left;
                        xSet = true;
                        break;
                    case center_horizontal:
                        x = getRect().left + (getRect().width() - bound.width()) / 2.0F - bound.left;
                        xSet = true;
                        break;
                    case left:
                        x = getRect().left - bound.left;
                        xSet = true;
                        break;
                }
            }
        }

        // vertical adjustment for gravity center
        if (!ySet) {
            y = getRect().centerY() - bound.top - (bound.height()/2);
        }
        // horizontal adjustment for gravity center
        if (!xSet) {
            x = getRect().left + (getRect().width() - bound.width()) / 2.0F - bound.left;
        }
        // Index 0 is x and index 1 is y; drawData copies them into the DrawData fields.
        return new float[]{x, y};
    }

    public HashMap<String, String> getResources() {
        return resources;
    }

    public String getText() {
        return text;
    }

    public TextType[] getTextType() {
        return textType;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFont() {
        return font;
    }

    public String getColor() {
        return color;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }
}
