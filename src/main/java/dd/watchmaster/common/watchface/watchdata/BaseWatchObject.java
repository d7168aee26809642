/*
 * Holds one drawable watch-face element and the shared per-frame pipeline that subclasses plug
 * into. An element is built either from a RawWatchObject or from a string map, and the static
 * create methods choose the concrete subclass from the fields present. Geometry, opacity and
 * rotation are kept as expression strings and evaluated each frame through ExpressionUtil.
 * setWatchData must come before any drawing, because it supplies the calendar and ratio and
 * creates the paint. A frame then runs in this order: opacity check, optional dual-time zone swap
 * on the shared calendar, calculatePosition, the subclass's drawData, then drawCanvas inside a
 * canvas save/restore.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import dd.watchmaster.common.watchface.ExpressionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseWatchObject {
    protected String path;

    /**
     * Four expression strings: x, y, width, height; calculatePosition turns them into a rectangle.
     */
    protected String[] position;
    protected String rotation, opacity;
    protected float clockHandMulti;
    protected String[] center;
    protected Gravity[] gravity;
    protected Custom[] custom;
    protected Option[] option;
    protected AmbientMode[] ambientModes;
    protected ClockHand hand;
    protected String functionKey;
    private String language, name, timeZone;

    /**
     * Runtime-only state: not set from the source data, filled by setWatchData and
     * calculatePosition.
     */
    protected transient WatchData watchData;
    protected transient float[] centerPoint;
    protected transient RectF positionRect;
    protected transient int visible = 0;

    /**
     * Separator between fields in DrawData.toString.
     */
    private static String divider = "|";

    public BaseWatchObject(RawWatchObject watchObject) {
        path = watchObject.path;
        position = watchObject.position;
        rotation = watchObject.rotation;
        clockHandMulti = watchObject.clockHandMulti;
        center = watchObject.center;
        gravity = watchObject.gravity == null ? null : watchObject.gravity.toArray(new Gravity[watchObject.gravity.size()]);
        custom = watchObject.custom == null ? null : watchObject.custom.toArray(new Custom[watchObject.custom.size()]);
        hand = watchObject.hand;
        opacity = watchObject.opacity;
        timeZone = watchObject.timeZone;

        language = watchObject.language;
        name = watchObject.name;
        functionKey = watchObject.functionKey;

        // Legacy option names are split off into ambient modes; all other names stay as options,
        // and duplicates are dropped from both lists.
        if (watchObject.option != null) {
            ArrayList<Option> options = new ArrayList<Option>();
            ArrayList<AmbientMode> ambientModeList = new ArrayList<AmbientMode>();

            for(Option o : watchObject.option ) {
                AmbientMode[] modes = AmbientMode.convertModes(o.name());
                if (modes != null) {
                    for (AmbientMode mode : modes)
                        if (!ambientModeList.contains(mode))
                            ambientModeList.add(mode);
                } else {
                    if (!options.contains(Option.valueOf(o.name())))
                        options.add(Option.valueOf(o.name()));
                }
            }

            option = options.toArray(new Option[options.size()]);
            if (ambientModeList.size() > 0)
                ambientModes = ambientModeList.toArray(new AmbientMode[ambientModeList.size()]);
        }

        // An explicit ambientModes list replaces any modes derived from legacy options. With
        // neither, the element gets the default {amb_none, amb_full}.
        if (watchObject.ambientModes != null)
            ambientModes = watchObject.ambientModes == null ? null : watchObject.ambientModes.toArray(new AmbientMode[watchObject.ambientModes.size()]);
        else if (ambientModes == null) {
            ambientModes = new AmbientMode[] {
                    AmbientMode.amb_none,
                    AmbientMode.amb_full,
            };
        }
    }

    public BaseWatchObject(HashMap<String, String> map) {
        parse(map);
    }

    public String getName() {
        return name;
    }

    /**
     * Chooses the subclass by which keys are present, checked in a fixed order: angle or thickness
     * gives an arc; a resource gives text, image text, shadow image or image; colorfilltype gives
     * a colour fill; anything else is text.
     */
    public static BaseWatchObject create(HashMap<String, String> map) {
        if (map.containsKey("angle") || map.containsKey("thickness"))
            return new ArcWatchObject(map);

        if (map.containsKey("resource")) {
            String[] values = map.get("resource").split(",");

            // split drops trailing empty strings, so a value such as "," yields an empty array and
            // falls back to plain text.
            if (values == null || values.length <= 0)
                return new TextWatchObject(map);

            // A single resource ending in ttf or otf is a font, so the element is text drawn with
            // that font rather than an image.
            if (values.length == 1 && (values[0].toLowerCase().endsWith("ttf") || values[0].toLowerCase().endsWith("otf")))
                return new TextWatchObject(map, values);

            return
                    map.containsKey("text") ? new TextImageWatchObject(map) :
                            map.containsKey("shadow_angle") ? new ShadowImageWatchObject(map) :
                                    new ImageWatchObject(map);
        }

        if (map.containsKey("colorfilltype")) {
            return new ColorFillWatchObject(map);
        }

        return new TextWatchObject(map);
    }

    /**
     * An explicit type wins. Without one, the same key-based inference as the map factory is
     * applied to the raw fields.
     */
    public static BaseWatchObject create(RawWatchObject watchObject) {
        if (watchObject.type == ObjectType.arc) {
            return new ArcWatchObject(watchObject);
        } else if(watchObject.type == ObjectType.image) {
            return new ImageWatchObject(watchObject);
        } else if(watchObject.type == ObjectType.image_shadow) {
            return new ShadowImageWatchObject(watchObject);
        } else if(watchObject.type == ObjectType.image_text) {
            return new TextImageWatchObject(watchObject);
        } else if(watchObject.type == ObjectType.text){
            return new TextWatchObject(watchObject);
        } else if(watchObject.type == ObjectType.colorfill){
            return new ColorFillWatchObject(watchObject);
        }

        if (!TextUtils.isEmpty(watchObject.angle) || !TextUtils.isEmpty(watchObject.thickness))
            return new ArcWatchObject(watchObject);

        if (watchObject.resources != null && watchObject.resources.size() > 0) {
            // A single resource whose value ends in ttf or otf is treated as a font, the same as
            // in the map factory.
            if (watchObject.resources.size() == 1 && (((String) watchObject.resources.values().toArray()[0]).toLowerCase().endsWith("ttf") || ((String) watchObject.resources.values().toArray()[0]).toLowerCase().endsWith("otf")))
                return new TextWatchObject(watchObject);
            return
                    !TextUtils.isEmpty(watchObject.text) ? new TextImageWatchObject(watchObject) :
                            !TextUtils.isEmpty(watchObject.shadowAngle) ? new ShadowImageWatchObject(watchObject) :
                                    new ImageWatchObject(watchObject);
        }

        if (!TextUtils.isEmpty(watchObject.colorfilltype)) {
            return new ColorFillWatchObject(watchObject);
        }

        return new TextWatchObject(watchObject);
    }

    /**
     * Multi-valued attributes are separated by '|' and must match enum constant names exactly, or
     * valueOf throws. The "size" and "position" keys must be present, since their values are split
     * without a null check.
     */
    public void parse(HashMap<String, String> map) {
        if (!TextUtils.isEmpty(map.get("gravity"))) {
            String[] gravityNames = map.get("gravity").split("\\|");
            gravity = new Gravity[gravityNames.length];

            for (int i = 0; i < gravityNames.length; i++)
                gravity[i] = Gravity.valueOf(gravityNames[i]);
        }

        if (!TextUtils.isEmpty(map.get("custom"))) {
            String[] customNames = map.get("custom").split("\\|");
            custom = new Custom[customNames.length];

            for (int i = 0; i < customNames.length; i++)
                custom[i] = Custom.valueOf(customNames[i]);
        }

        if (!TextUtils.isEmpty(map.get("option"))) {
            String[] optionNames = map.get("option").split("\\|");
            ArrayList<Option> options = new ArrayList<Option>();
            ArrayList<AmbientMode> ambientModeList = new ArrayList<AmbientMode>();


            for (int i = 0; i < optionNames.length; i++) {
                AmbientMode[] modes = AmbientMode.convertModes(optionNames[i]);
                if (modes != null) {
                    for (AmbientMode mode : modes)
                        if (!ambientModeList.contains(mode))
                            ambientModeList.add(mode);
                } else {
                    options.add(Option.valueOf(optionNames[i]));
                }
            }

            option = options.toArray(new Option[options.size()]);
            if (ambientModeList.size() > 0)
                ambientModes = ambientModeList.toArray(new AmbientMode[ambientModeList.size()]);
        }

        // An explicit "ambient" value is read after the options, so it overrides modes derived
        // from legacy option names.
        if (!TextUtils.isEmpty(map.get("ambient"))) {
            String[] ambientNames = map.get("ambient").split("\\|");
            ambientModes = new AmbientMode[ambientNames.length];

            for (int i = 0; i < ambientNames.length; i++) {
                ambientModes[i] = AmbientMode.valueOf(ambientNames[i]);
            }
        } else {
            if (ambientModes == null)
                ambientModes = new AmbientMode[] {
                        AmbientMode.amb_none,
                        AmbientMode.amb_full,
                };
        }

        position = new String[4];

        // For example, "100x200" splits at index 3 into width "100" and height "200". If there is
        // no usable 'x', the divider index is 0, so the first part is empty and the second part is
        // everything after the first character.
        String text = map.get("size");
        int dividerIndex = getDividePos(text);
        position[2] = text.substring(0, dividerIndex);
        position[3] = text.substring(dividerIndex + 1, text.length());

        text = map.get("position");
        dividerIndex = getDividePos(text);
        position[0] = text.substring(0, dividerIndex);
        position[1] = text.substring(dividerIndex + 1, text.length());

        name = map.get("name");
        rotation = map.get("rotation");
        opacity = map.get("opacity");

        if (!TextUtils.isEmpty(map.get("center"))) {
            text = map.get("center");
            dividerIndex = getDividePos(text);

            center = new String[2];
            center[0] = text.substring(0, dividerIndex);
            center[1] = text.substring(dividerIndex + 1, text.length());
        }

        if (!TextUtils.isEmpty(map.get("clockhand")))
            hand = ClockHand.valueOf(map.get("clockhand"));

        if (!TextUtils.isEmpty(map.get("clockhandmulti")))
            clockHandMulti = Float.valueOf(map.get("clockhandmulti"));

        if (!TextUtils.isEmpty(map.get("function")))
            functionKey = map.get("function");

        if (!TextUtils.isEmpty(map.get("timezone")))
            timeZone = map.get("timezone");

        if (!TextUtils.isEmpty(map.get("language")))
            language = map.get("language");
    }

    /**
     * Must run before drawing: it gives the element its calendar, ratio and expression context and
     * creates the subclass paint.
     */
    public void setWatchData(WatchData watchData) {
        this.watchData = watchData;
        createPaint();

        if (getPaint() != null)
            getPaint().setAntiAlias(true);
    }

    public void onPropertiesChanged(boolean lite, boolean blurry) {
    }

    /**
     * In ambient mode, anti-aliasing is turned off only when the device reports low-bit ambient;
     * outside ambient it is always on.
     */
    public void onAmbientChanged(boolean inAmbient) {
        if (getPaint() != null) {
            if (inAmbient)
                getPaint().setAntiAlias(!(InstantData.getInstance().isLowBitAmbient()));
            else
                getPaint().setAntiAlias(true);
        }
    }

    public abstract Paint getPaint();

    public abstract void createPaint();

    /**
     * Linear scan; returns false when no options were set.
     */
    public boolean hasOption(Option option) {
        if (this.option == null)
            return false;

        for (int i = 0; i < this.option.length; i++)
            if (this.option[i] == option)
                return true;

        return false;
    }

    /**
     * Per-frame snapshot of everything needed to paint the element. equals and hashCode allow two
     * frames' results to be compared.
     */
    public class DrawData {
        public float angle, textPositonX, textPositionY, letterSpacing, rotation;
        public double tranlateX, tranlateY;
        public String timeZone;
        public String language;

        public float centerX, centerY;

        public int alpha, thikeness;
        public String text;
        public RectF position;

        @Override
        public boolean equals(Object another) {
            if (another == null || !(another instanceof DrawData))
                return false;

            DrawData data = (DrawData)another;

            return data.angle == angle &&
            data.thikeness == thikeness &&
            data.position.equals(position) &&
            data.alpha == alpha &&
            data.centerX == centerX &&
            data.centerY == centerY &&
            data.rotation == rotation &&
            StringUtils.equals(data.text, text) &&
            data.letterSpacing == letterSpacing &&
            data.textPositonX == textPositonX &&
            data.textPositionY == textPositionY &&
            data.tranlateX == tranlateX &&
            data.tranlateY == tranlateY &&
            StringUtils.equals(data.timeZone, timeZone) &&
            StringUtils.equals(data.language, language);
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer()
                    .append(angle).append(divider)
                    .append(thikeness).append(divider)
                    .append(this.position).append(divider)
                    .append(this.alpha).append(divider)
                    .append(this.centerX).append(divider)
                    .append(this.centerY).append(divider)
                    .append(this.rotation).append(divider)
                    .append(this.text).append(divider)
                    .append(this.letterSpacing).append(divider)
                    .append(this.textPositonX).append(divider)
                    .append(this.textPositionY).append(divider)
                    .append(this.tranlateX).append(divider)
                    .append(this.tranlateY);

            return buffer.toString();
        }

        @Override
        public int hashCode() {
            // The rectangle enters as its four coordinates, so equal rectangles hash the same.
            return new HashCodeBuilder()
                    .append(angle)
                    .append(thikeness)
                    .append(this.position.left)
                    .append(this.position.top)
                    .append(this.position.right)
                    .append(this.position.bottom)
                    .append(this.alpha)
                    .append(this.centerX)
                    .append(this.centerY)
                    .append(this.rotation)
                    .append(this.text)
                    .append(this.letterSpacing)
                    .append(this.textPositonX)
                    .append(this.textPositionY)
                    .append(this.tranlateX)
                    .append(this.tranlateY)
                    .append(this.timeZone)
                    .append(this.language)
                    .toHashCode();
        }
    }

    /**
     * save/restore keeps the rotation applied in drawCanvas from leaking into other elements.
     */
    public void draw(Canvas canvas, DrawData drawData) {
        canvas.save();
        drawCanvas(canvas, drawData);
        canvas.restore();
    }

    /**
     * Computes this frame's DrawData without painting it. Returns null when opacity evaluates
     * below one alpha step. An alpha of -1 means no opacity was given.
     */
    public DrawData drawProcess() {
        int alpha = -1;

        if (StringUtils.isNotEmpty(opacity)) {
            // Opacity is a percentage: "50" gives 255 * 50 / 100 = 127.5, truncated to 127. "0.3"
            // gives 0, so the element is skipped.
            alpha = (int) (255 * Double.valueOf(getFormattedText(opacity)) / 100);

            if (alpha < 1) {
                return null;
            }
        }

        Calendar calendar = watchData.getCalendar();
        TimeZone zone = calendar.getTimeZone();

        // The dual-time zone is applied on the shared calendar only for this element and restored
        // below, as in draw(Canvas).
        if (hasOption(Option.dual_time) && !TextUtils.isEmpty(timeZone)) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }

        DrawData drawData = new DrawData();

        drawData.alpha = alpha;

        // calculatePosition must come before drawData, because subclasses call rotateCanvas, which
        // reads the centerPoint set here.
        calculatePosition(drawData);

        drawData(drawData, alpha);
        // Restores the calendar's zone so that later elements see the original time.
        calendar.setTimeZone(zone);

        return drawData;
    }


    /**
     * Same steps as drawProcess, but it paints at once; the zone is changed and restored only when
     * a dual_time zone is actually set.
     */
    public void draw(Canvas canvas) {
        int alpha = -1;

        if (StringUtils.isNotEmpty(opacity)) {
            alpha = (int)(255 * Double.valueOf(getFormattedText(opacity)) / 100);

            if (alpha < 1) {
                return;
            }
        }

        Calendar calendar = watchData.getCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        boolean timeChanged = false;

        if (hasOption(Option.dual_time)) {
            timeChanged = !TextUtils.isEmpty(this.timeZone);

            if (timeChanged)
                calendar.setTimeZone(TimeZone.getTimeZone(this.timeZone));
        }

        DrawData drawData = new DrawData();
        calculatePosition(drawData);
        drawData(drawData, alpha);

        canvas.save();
        drawCanvas(canvas, drawData);
        canvas.restore();

        if (timeChanged)
            calendar.setTimeZone(timeZone);
    }

    public abstract void drawData(DrawData drawData, int alpha);

    /**
     * Evaluates the expression with this element's time zone and language.
     */
    protected String getFormattedText(String text) {
        return text == null ? null : ExpressionUtil.expression(watchData, text, timeZone, language);
    }

    /**
     * Returns 0 without touching drawData when the element has no rotation centre. Otherwise it
     * combines a clock-hand angle, an optional multiplier and an optional rotation expression into
     * an angle in the range 0 to 360.
     */
    public float rotateCanvas(DrawData drawData) {
        if (center == null)
            return 0;

        double degree = 0;

        if (hand != null) {
            // Hands use the element's own time zone when one is set, independent of the dual_time
            // option.
            Calendar calendar = StringUtils.isNotEmpty(getTimeZone()) ?
                    watchData.getCalendar(getFormattedText(timeZone)) : watchData.getCalendar();

            switch (hand) {
                case hour_24:
                    degree = 360.0 * calendar.get(Calendar.HOUR_OF_DAY) / 24 + 360.0 * calendar.get(Calendar.MINUTE) / 60 / 24;
                    break;
                case hour:
                    // For example, 15:30 gives 360 * 15 / 12 + 360 * 30 / 60 / 12 = 450 + 15 =
                    // 465, which the modulo below brings to 105.
                    degree = 360.0 * calendar.get(Calendar.HOUR_OF_DAY) / 12 + 360.0 * calendar.get(Calendar.MINUTE) / 60 / 12;
                    break;
                case min:
                    degree = 360 * calendar.get(Calendar.MINUTE) / 60;
                    // Only on a normal screen does the minute hand creep by 0.1 degree per second;
                    // for example, 20:30 gives 120 + 3 = 123.
                    if (InstantData.getInstance().getCurrentScreenStatus() == InstantData.ScreenStatus.normal)
                        degree += calendar.get(Calendar.SECOND) * 0.1;
                    break;
                case sec:
                    // Milliseconds make the hand sweep: 15 s 500 ms gives 90 + 3 = 93.
                    degree = 360.0 * calendar.get(Calendar.SECOND) / 60 + 360.0 * calendar.get(Calendar.MILLISECOND) / 60 / 1000;
                    break;

                case week:
                    // Each day gets a whole-degree slot (Sunday, value 1, is 0) plus up to 51
                    // degrees by time of day; Wednesday at noon gives int(154.28) + int(25.5) =
                    // 154 + 25 = 179.
                    degree = (int) (360f * (calendar.get(Calendar.DAY_OF_WEEK) - 1) / 7f) + (int) (51f * ((float) (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60) / 1440));
                    break;

                case week_strict:
                    // Jumps by 51.42857 degrees, about one seventh of a turn per day, with no
                    // progress within the day.
                    degree = (int) (51.42857f * (calendar.get(Calendar.DAY_OF_WEEK) - 1));
                    break;
                case hour_strict:
                    degree = 360 * calendar.get(Calendar.HOUR_OF_DAY) / 12;
                    break;
                case sec_strict:
                    degree = 360 * calendar.get(Calendar.SECOND) / 60;
                    break;
                case min_strict:
                    degree = 360 * calendar.get(Calendar.MINUTE) / 60;
                    break;
            }

        }

        // A non-zero clockHandMulti scales the angle and truncates it to a whole degree; zero
        // leaves the angle unscaled.
        degree = ExpressionUtil.resultRound(clockHandMulti != 0 ? (int)(degree * clockHandMulti) : degree, -1);

        // The rotation expression is added before the modulo, so a hand at 350 plus a rotation of
        // 20 gives 10.
        float angle = TextUtils.isEmpty(rotation) ? (float)(degree % 360) :
        (float)((degree + Float.valueOf(getFormattedText(rotation))) % 360);

        drawData.rotation = angle;
        drawData.centerX = centerPoint[0];
        drawData.centerY = centerPoint[1];
        return angle;
    }

    /**
     * Only rotates, around the centre; subclasses call this first and then paint. A rotation of
     * exactly 0 leaves the canvas unchanged.
     */
    protected void drawCanvas(Canvas canvas, DrawData data) {
        if (data.rotation != 0)
            canvas.rotate(data.rotation, data.centerX, data.centerY);
    }

    /**
     * Each value may be an expression, evaluated each frame, then scaled down by the watch ratio;
     * positionRect is reused, and each DrawData gets a copy of it.
     */
    public void calculatePosition(DrawData drawData) {
        if (positionRect == null)
            positionRect = new RectF();

        // centerPoint is allocated only for elements with a centre, so it stays null otherwise,
        // and updateBound and contains rely on that.
        if (center != null)
            centerPoint = new float[2];

        positionRect.left = Float.valueOf(getFormattedText(position[0]));
        positionRect.top = Float.valueOf(getFormattedText(position[1]));
        // The third and fourth values are width and height, added to the origin to form right and
        // bottom.
        positionRect.right = positionRect.left + Float.valueOf(getFormattedText(position[2]));
        positionRect.bottom = positionRect.top + Float.valueOf(getFormattedText(position[3]));

        if (centerPoint != null && center != null) {
            centerPoint[0] = Float.valueOf(getFormattedText(center[0]));
            centerPoint[1] = Float.valueOf(getFormattedText(center[1]));
        }

        updateBound(drawData);
    }

    /**
     * The returned rectangle is shared and overwritten on each calculatePosition; it holds values
     * already divided by the ratio.
     */
    public RectF getRect() {
        return positionRect;
    }

    private void updateBound(DrawData drawData){
        // Each edge is divided by the watch ratio and truncated: with a ratio of 2, a left of 101
        // becomes 50.
        positionRect.left = (int)(positionRect.left / watchData.getRatio());
        positionRect.right = (int)(positionRect.right / watchData.getRatio());
        positionRect.top = (int)(positionRect.top / watchData.getRatio());
        positionRect.bottom = (int)(positionRect.bottom / watchData.getRatio());
        // The copy keeps this frame's rectangle unchanged when positionRect is overwritten in a
        // later frame.
        drawData.position = new RectF(positionRect);


        if (centerPoint != null) {
            centerPoint[0] = (int)(centerPoint[0] / watchData.getRatio());
            centerPoint[1] = (int)(centerPoint[1] / watchData.getRatio());
            drawData.centerX = centerPoint[0];
            drawData.centerY = centerPoint[1];
        }
    }

    // Index of the 'x' separating two values, skipping 'x' inside braces or right after '_'
    private int getDividePos(String position) {
        int previousIndex = 0;
        boolean insideBraces = false;

        for (int i = 0; i < position.length(); i++) {
            if (position.charAt(i) == '{')
                insideBraces = true;

            if (position.charAt(i) == '}')
                insideBraces = false;

            // For example, in "{a}x5" the x inside braces is skipped and index 3 is returned. In
            // "w_x" the x follows '_' and is skipped. For an x at index 0, previousIndex points at
            // the x itself, so 0 is returned.
            if (!insideBraces && position.charAt(i) == 'x') {
                previousIndex = 0;

                if (i > 0)
                    previousIndex = i - 1;

                if (position.charAt(previousIndex) != '_')
                    return i;
            }
        }

        return 0;
    }

    /**
     * Tests against the last computed, ratio-scaled rectangle. Returns false before the first
     * calculatePosition.
     */
    public boolean contains(int x, int y) {
        if (positionRect != null)
            return positionRect.contains(x, y);

        return false;
    }

    public enum Option {
        square,
        round,
        dual_time,
        tapable,

        /**
         * The deprecated constants still parse, but both constructors turn them into AmbientMode
         * values rather than keeping them as options.
         */
        @Deprecated ambient_visible,
        @Deprecated ambient_invisible,
        @Deprecated ambient_time,
        @Deprecated ambient_only
    };

    public enum AmbientMode {
        amb_none,
        amb_full,
        amb_gray,
        amb_time;

        private final static String[] OLD_OPTION = new String[] {
                "ambient_visible",
                "ambient_invisible",
                "ambient_time",
                "ambient_only"
        };

        /**
         * Case-insensitive match against the mode names.
         */
        public static boolean contains(String text) {
            AmbientMode[] modes = values();

            for (AmbientMode mode : modes)
                if (StringUtils.equalsIgnoreCase(text, mode.name()))
                    return true;

            return false;
        }

        /**
         * Maps each legacy option name to ambient modes. Returns null for any other name, which
         * callers take to mean a real Option.
         */
        public static AmbientMode[] convertModes(String text) {
            switch (text) {
                case "ambient_visible":
                    return new AmbientMode[] { amb_none, amb_time, amb_full };

                case "ambient_invisible":
                    return new AmbientMode[] { amb_none };

                case "ambient_time":
                    return new AmbientMode[] { amb_none, amb_time, amb_full };

                case "ambient_only":
                    return new AmbientMode[] { amb_full };
            }

            return null;
        }
    };

    public enum Gravity {
        center,
        center_vertical,
        center_horizontal,
        right,
        left,
        top,
        bottom,
        baseline
    };

    public enum Custom {
        opacity,
        color,
        font
    };

    public enum ClockHand {
        hour_24,
        hour,
        min,
        week,
        hour_strict,
        min_strict,
        week_strict,
        sec_strict,
        sec
    };

    public enum ObjectType {
        text,
        image_text,
        image,
        image_shadow,
        arc,
        colorfill
    };

    public enum TextType {
        bold,
        uppercase,
        lowercase
    }
    public WatchData getWatchData() {
        return watchData;
    }
    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String[] getPosition() {
        return position;
    }

    public String getRotation() {
        return rotation;
    }

    public float getClockHandMulti() {
        return clockHandMulti;
    }

    public String[] getCenter() {
        return center;
    }

    public String getPath() {
        return path;
    }

    public Gravity[] getGravity() {
        return gravity;
    }

    public Custom[] getCustom() {
        return custom;
    }

    public Option[] getOption() {
        return option;
    }

    public ClockHand getHand() {
        return hand;
    }

    public String getOpacity() {
        return opacity;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public AmbientMode[] getAmbientModes() {
        return ambientModes;
    }

    public String getLanguage() {
        return language;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFunctionKey() {
        return functionKey;
    }
}
