package dd.watchmaster.common.watchface.watchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

/**
 * Flat, string-based snapshot of a BaseWatchObject that Parceler can carry between components.
 * convert() builds one, and convert() with no argument turns it back through
 * BaseWatchObject.create.
 */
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

    public int version = 1;

    /**
     * The instanceof checks are separate ifs, not else-ifs, so a subclass passes every check its
     * ancestors pass. Later blocks overwrite type, color, text and resources set by earlier ones.
     * Keep the more specific class after its parent.
     */
    public static RawWatchObject convert(BaseWatchObject b) {
        RawWatchObject w = new RawWatchObject();
        w.name = b.getName();
        w.position = b.getPosition();
        w.rotation = b.getRotation();
        w.clockHandMulti = b.getClockHandMulti();
        w.center = b.getCenter();
        w.opacity = b.getOpacity();
        w.timeZone = b.getTimeZone();
        w.language = b.getLanguage();
        // Arrays.asList gives a fixed-size list backed by the source array. Callers must not add
        // to or remove from custom, gravity, option or textType.
        if (b.getCustom() != null)
            w.custom = Arrays.asList(b.getCustom());
        if (b.getGravity() != null)
            w.gravity = Arrays.asList(b.getGravity());
        if (b.getOption() != null)
            w.option = Arrays.asList(b.getOption());
        // Only ambientModes is copied into a growable ArrayList, so it alone accepts add and
        // remove.
        if (b.getAmbientModes() != null)
            w.ambientModes = new ArrayList<>(Arrays.asList(b.getAmbientModes()));
        w.hand = b.getHand();
        w.path = b.getPath();
        w.functionKey = b.getFunctionKey();
        if (b instanceof TextWatchObject) {
            w.type = BaseWatchObject.ObjectType.text;
            TextWatchObject textObject = (TextWatchObject) b;
            w.text = textObject.getText();
            w.textSize = textObject.getTextSize();
            w.font = textObject.getFont();
            w.color = textObject.getColor();
            if (textObject.getTextType() != null)
                w.textType = Arrays.asList(textObject.getTextType());
            // This replaces the empty map the field starts with by whatever the getter returns.
            w.resources = textObject.getResources();
            w.letterSpacing = textObject.getLetterSpacing();
        }
        if (b instanceof ImageWatchObject) {
            w.type = BaseWatchObject.ObjectType.image;
            ImageWatchObject image = (ImageWatchObject) b;
            w.resources = image.getResources();
        }
        // ShadowImageWatchObject extends ImageWatchObject, so the image block above has already
        // set resources. This block only changes type to image_shadow and adds the shadow fields.
        if (b instanceof ShadowImageWatchObject) {
            w.type = BaseWatchObject.ObjectType.image_shadow;
            ShadowImageWatchObject shadowImage = (ShadowImageWatchObject) b;
            w.color = shadowImage.getColor();
            w.shadowAngle = shadowImage.getShadowAngle();
            w.shadowDistance = shadowImage.getShadowDistance();
            w.shadowSpread = shadowImage.getShadowSpread();
        }
        if (b instanceof TextImageWatchObject) {
            w.type = BaseWatchObject.ObjectType.image_text;
            TextImageWatchObject textImage = (TextImageWatchObject) b;
            w.text = textImage.getText();
            if (textImage.getTextType() != null)
                w.textType = Arrays.asList(textImage.getTextType());
            w.resources = textImage.getResources();
            w.letterSpacing = textImage.getLetterSpacing();
        }
        // The arc and color-fill blocks never set type. It stays null unless an earlier block
        // matched.
        if (b instanceof ArcWatchObject) {
            ArcWatchObject arc = (ArcWatchObject) b;
            w.angle = arc.getAngle();
            w.thickness = arc.getThickness();
            w.color = arc.getColor();
        }
        if (b instanceof ColorFillWatchObject) {
            ColorFillWatchObject colorFill = (ColorFillWatchObject) b;
            w.colorfilltype = colorFill.getColorFillType();
            w.text = colorFill.getText();
            w.color = colorFill.getColor();
        }
        return w;
    }

    public BaseWatchObject convert() {
        return BaseWatchObject.create(this);
    }

    /**
     * Matches a literal substring with StringUtils.contains, not a regular expression. Null fields
     * never match. Returns true on the first field that contains the text.
     */
    public boolean containFeature(String featureRegular) {
        return containStr(position, featureRegular)
                || StringUtils.contains(rotation, featureRegular)
                || containStr(center, featureRegular)
                || StringUtils.contains(text, featureRegular)
                || StringUtils.contains(color, featureRegular)
                || StringUtils.contains(angle, featureRegular)
                || StringUtils.contains(thickness, featureRegular)
                || StringUtils.contains(opacity, featureRegular);
    }

    /**
     * A null or empty array, or a null search text, gives false. Null elements are skipped by
     * StringUtils.contains.
     */
    private boolean containStr(String[] slist, String featureRegular) {
        if (slist == null || slist.length < 1 || featureRegular == null)
            return false;
        for (String str : slist) {
            if (StringUtils.contains(str, featureRegular))
                return true;
        }
        return false;
    }
}
