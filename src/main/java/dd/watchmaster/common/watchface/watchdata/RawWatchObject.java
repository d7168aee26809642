/*
 * Holds one watch-face element as a flat record, with one public field per property, so it can be
 * parceled through its org.parceler wrapper. The static convert copies the common properties from
 * a BaseWatchObject and then fills type-specific fields through a series of instanceof checks. The
 * instance convert goes the other way by passing this record to BaseWatchObject.create.
 * containFeature checks whether a substring appears in any of several string properties.
 */
package dd.watchmaster.common.watchface.watchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Parcel
public class RawWatchObject {
    public String name;

    public String[] position;

    public String rotation;

    public float clockHandMulti;

    public String[] center;

    public String opacity;

    public String timeZone;

    public String language;

    public List<BaseWatchObject.Custom> custom;

    public List<BaseWatchObject.Gravity> gravity;

    public List<BaseWatchObject.Option> option;

    public List<BaseWatchObject.AmbientMode> ambientModes;

    public BaseWatchObject.ClockHand hand;

    public String path;

    public HashMap<String, String> extras;

    /**
     * resources starts as an empty map, but convert and the parcel reader may replace it, even
     * with null.
     */
    public HashMap<String, String> resources = new HashMap<>();

    public BaseWatchObject.ObjectType type;

    public String functionKey;

    public String colorfilltype;

    public String customization;

    public String text;

    public String font;

    public String color;

    public String angle;

    public String thickness;

    public List<BaseWatchObject.TextType> textType;

    public int textSize;

    public int letterSpacing;

    public String shadowAngle;

    public String shadowDistance;

    public String shadowSpread;

    /**
     * convert never sets version, so an object it builds keeps the default of 1.
     */
    public int version = 1;

    public static RawWatchObject convert(BaseWatchObject watchObject) {
        RawWatchObject raw = new RawWatchObject();
        raw.name = watchObject.getName();
        raw.position = watchObject.getPosition();
        raw.rotation = watchObject.getRotation();
        raw.clockHandMulti = watchObject.getClockHandMulti();
        raw.center = watchObject.getCenter();
        raw.opacity = watchObject.getOpacity();
        raw.timeZone = watchObject.getTimeZone();
        raw.language = watchObject.getLanguage();
        // Arrays.asList returns a fixed-size list backed by the source array, so custom, gravity,
        // option and textType reject add and remove. ambientModes is copied into an ArrayList and
        // can change size.
        if (watchObject.getCustom() != null)
            raw.custom = Arrays.asList(watchObject.getCustom());
        if (watchObject.getGravity() != null)
            raw.gravity = Arrays.asList(watchObject.getGravity());
        if (watchObject.getOption() != null)
            raw.option = Arrays.asList(watchObject.getOption());
        if (watchObject.getAmbientModes() != null)
            raw.ambientModes = new ArrayList<>(Arrays.asList(watchObject.getAmbientModes()));
        raw.hand = watchObject.getHand();
        raw.path = watchObject.getPath();
        raw.functionKey = watchObject.getFunctionKey();
        // These checks are separate ifs rather than else-if, so an object that matches several
        // types runs each matching block, and later blocks overwrite type, color and resources. A
        // ShadowImageWatchObject is also an ImageWatchObject, so its type is set to image and then
        // to image_shadow.
        if (watchObject instanceof TextWatchObject) {
            raw.type = BaseWatchObject.ObjectType.text;
            TextWatchObject textObject = (TextWatchObject) watchObject;
            raw.text = textObject.getText();
            raw.textSize = textObject.getTextSize();
            raw.font = textObject.getFont();
            raw.color = textObject.getColor();
            if (textObject.getTextType() != null)
                raw.textType = Arrays.asList(textObject.getTextType());
            raw.resources = textObject.getResources();
            raw.letterSpacing = textObject.getLetterSpacing();
        }
        if (watchObject instanceof ImageWatchObject) {
            raw.type = BaseWatchObject.ObjectType.image;
            ImageWatchObject image = (ImageWatchObject) watchObject;
            raw.resources = image.getResources();
        }
        if (watchObject instanceof ShadowImageWatchObject) {
            raw.type = BaseWatchObject.ObjectType.image_shadow;
            ShadowImageWatchObject shadowImage = (ShadowImageWatchObject) watchObject;
            raw.color = shadowImage.getColor();
            raw.shadowAngle = shadowImage.getShadowAngle();
            raw.shadowDistance = shadowImage.getShadowDistance();
            raw.shadowSpread = shadowImage.getShadowSpread();
        }
        if (watchObject instanceof TextImageWatchObject) {
            raw.type = BaseWatchObject.ObjectType.image_text;
            TextImageWatchObject textImage = (TextImageWatchObject) watchObject;
            raw.text = textImage.getText();
            if (textImage.getTextType() != null)
                raw.textType = Arrays.asList(textImage.getTextType());
            raw.resources = textImage.getResources();
            raw.letterSpacing = textImage.getLetterSpacing();
        }
        // The arc and color-fill blocks do not set type, so it keeps any value an earlier block
        // set, or null if none did.
        if (watchObject instanceof ArcWatchObject) {
            ArcWatchObject arc = (ArcWatchObject) watchObject;
            raw.angle = arc.getAngle();
            raw.thickness = arc.getThickness();
            raw.color = arc.getColor();
        }
        if (watchObject instanceof ColorFillWatchObject) {
            ColorFillWatchObject colorFill = (ColorFillWatchObject) watchObject;
            raw.colorfilltype = colorFill.getColorFillType();
            raw.text = colorFill.getText();
            raw.color = colorFill.getColor();
        }
        return raw;
    }

    public BaseWatchObject convert() {
        return BaseWatchObject.create(this);
    }

    /**
     * Returns true when feature appears as a substring of any listed property.
     * StringUtils.contains returns false when either argument is null, so unset properties never
     * match; for example, rotation "45t" with feature "t" gives true.
     */
    public boolean containFeature(String feature) {
        return containStr(position, feature)
                || StringUtils.contains(rotation, feature)
                || containStr(center, feature)
                || StringUtils.contains(text, feature)
                || StringUtils.contains(color, feature)
                || StringUtils.contains(angle, feature)
                || StringUtils.contains(thickness, feature)
                || StringUtils.contains(opacity, feature);
    }

    private boolean containStr(String[] values, String feature) {
        // A null or empty array, or a null feature, gives false without scanning.
        if (values == null || values.length < 1 || feature == null)
            return false;
        for (String value : values) {
            if (StringUtils.contains(value, feature))
                return true;
        }
        return false;
    }
}
