/*
 * Models one node of a watch face's customization tree: a root named after the watch, menus under
 * it, and options under those, each with a key and a selected value. getCustomizationFull builds
 * the tree from WatchData.customs, puts an ambient menu first when none exists, and then overlays
 * values saved as Gson JSON in SharedPreferences named by the watch title. save writes a tree back
 * to that store. updateCustomVisibility matches key:value pairs, taken from a selected path or
 * from the current menu values, to show or hide each watch object. It also passes the ambient
 * choice to AmbientManager and then resets the draw cache.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.R;
import dd.watchmaster.common.watchface.AmbientManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

/**
 * Fields stay package-private so Custom$$Parcelable, in the same package, reads and writes them
 * directly.
 */
@Parcel
public class Custom {
    @Parcel
    public enum Customize {
        none, ambient, dual_time
    }

    /**
     * Can be null after a parcel read whose child count was -1.
     */
    ArrayList<Custom> childList = new ArrayList();
    public HashMap<String, String> extra = new HashMap();
    Customize custom;
    String description;
    String icon;
    String key;
    String path;
    String title;
    String value;
    public int position;

    public Custom() {

    }

    public Custom(String title) {
        this.title = title;
    }

    public Custom getChild(String key) {
        for (Custom custom : childList) {
            // Finds the first direct child whose key equals the argument; equals is called on the
            // child's key.
            if (custom.key.equals(key)) {
                return custom;
            }
        }
        return null;
    }

    public Custom(String path, String key, String position, String title) {
        this.path = path;
        this.key = key;
        // A null position leaves 0; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        if (position != null)
            this.position = Integer.valueOf(position);
        this.title = title;
    }

    public Custom(String path, String position, String title) {
        // The key is the path with every slash removed; for example "gray" gives key "gray" and
        // "/a/b" gives "ab".
        this(path, path.replace("/", ""), position, title);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isSelected(String selectedPath) {
        // A selection is written as "/key:value"; for example key "color" and value "red" match
        // only "/color:red".
        if (("/" + key + ":" + value).equals(selectedPath)) {
            return true;
        }
        return false;
    }

    public ArrayList<Custom> getChildList() {
        return childList;
    }

    public ArrayList<Custom> getVisibleChildList() {
        ArrayList<Custom> list = new ArrayList();
        for (Custom custom : childList) {
            // Children with a null or empty title are left out of this list.
            if (StringUtils.isEmpty(custom.getTitle()))
                continue;

            list.add(custom);
        }
        return list;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void put(String key, String value) {
        this.extra.put(key, value);
    }

    public String get(String key) {
        return extra.get(key);
    }

    public String getJson() {
        return new Gson().toJson(this);
    }

    /**
     * Searches depth first, checking each node before its children and returning the first match;
     * StringUtils.equals makes a null path match a node whose path is null.
     */
    public static Custom findCustom(ArrayList<Custom> list, String path) {
        for (Custom custom : list) {
            if (StringUtils.equals(custom.getPath(), path))
                return custom;
            if (custom.getChildList() != null) {
                Custom child = findCustom(custom.getChildList(), path);
                if (child != null)
                    return child;
            }
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    /**
     * safeMode true picks the colour icon set and false the grey set; a null or unknown title
     * keeps the default pair, and for example "Layout" with safeMode false gives icon_cus_theme.
     */
    public int getIconResId(boolean safeMode){
        int grey = R.drawable.icon_cus_default;
        int color = R.drawable.icon_default;

        if (title == null) {
            return safeMode ? color : grey;
        }

        switch (title) {
            case "Night Mode":
            case "Theme":
            case "Layout":
                grey = R.drawable.icon_cus_theme;
                color = R.drawable.icon_theme;
                break;
            case "Color":
                grey = R.drawable.icon_cus_color;
                color = R.drawable.icon_color;
                break;
            case "Time Format":
                grey = R.drawable.icon_cus_time;
                color = R.drawable.icon_time;
                break;
            case "Animation":
                grey = R.drawable.icon_cus_ani;
                color = R.drawable.icon_animation;
                break;
            case "Ambient Mode":
                grey = R.drawable.icon_cus_ambient;
                color = R.drawable.icon_ambient;
                break;
            default: break;
        }

        return safeMode ? color : grey;
    }


    public boolean getImage(ImageView ivImage) {
        ivImage.setImageResource(getIconResId(false));
        // The image is always set from the grey resource; the return value only reports whether
        // the icon string is null or empty.
        return TextUtils.isEmpty(getIcon());
    }

    public String getIcon() {
        return icon;
    }

    public Customize getCustomize() {
        return custom;
    }

    /**
     * Builds the ambient menu. Its value becomes the first supported mode in the order gray, full,
     * time-only, and the three simple modes are always appended. For example, support for amb_full
     * and time_only without gray gives children normal, normal_hour_min, simple_analog,
     * simple_digital and simple_digital_24, with value "normal".
     */
    private static Custom createAmbientCustom(Context context, WatchData watchData) {
        Custom custom = new Custom("Ambient Mode");
        custom.custom = Customize.ambient;
        custom.key = Custom.Customize.ambient.name();
        custom.path = Customize.ambient.name();
        custom.description = "Control when screen is dimmed";
        custom.value = "";

        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_gray)) {
            custom.childList.add(new Custom(AmbientManager.Ambient.gray.name(), "0", context.getString(R.string.custom_ambient_gray_title)));
            custom.value = AmbientManager.Ambient.gray.name();
        }

        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_full))
        {
            String title = context.getString(R.string.custom_ambient_full_title);
            String savedDevice = Cons.getPref().getString("saved_wear_device", null);
            // The full-ambient title is replaced by a device-specific string when the
            // saved_wear_device preference equals one particular device name.
            if( StringUtils.equals(savedDevice, "GearS2") )
            {
                // forS2 only
                title = context.getString(R.string.custom_ambient_full_title_forS2);
            }
            custom.childList.add(new Custom(AmbientManager.Ambient.normal.name(), "0", title));
            if (StringUtils.isEmpty(custom.value))
                custom.value = AmbientManager.Ambient.normal.name();
        }

        if (InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.time_only))
        {
            custom.childList.add(new Custom(AmbientManager.Ambient.normal_hour_min.name(), "0", context.getString(R.string.custom_ambient_hour_title)));
            if (StringUtils.isEmpty(custom.value))
                custom.value = AmbientManager.Ambient.normal_hour_min.name();
        }
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_analog.name(), "0", context.getString(R.string.custom_ambient_analog_title)));
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_digital.name(), "0", context.getString(R.string.custom_ambient_digital_title)));
        custom.childList.add(new Custom(AmbientManager.Ambient.simple_digital_24.name(), "0", context.getString(R.string.custom_ambient_digital24_title)));
        return custom;
    }

    /**
     * Has an empty body and does nothing.
     */
    public static void updateFunction(String key) {
    }

    public static void updateCustomVisibility(final WatchData watchData, AmbientManager ambientManager){
        updateCustomVisibility(watchData, ambientManager, null);
    }
    /**
     * selectedCustomPath holds "/"-separated "key:value" segments; for example
     * "/color:red/ambient:gray" yields {color=red, ambient=gray}. Segments with no colon, or with
     * a colon first, are ignored.
     */
    public static void updateCustomVisibility(final WatchData watchData, AmbientManager ambientManager, String selectedCustomPath) {
        HashMap<String, String> selectedCustom = new HashMap();
        if (selectedCustomPath != null) {
            String[] splitPath = selectedCustomPath.split("/");
            for (String path : splitPath) {
                int colonIndex = path.indexOf(":");
                if (colonIndex > 0) {
                    selectedCustom.put(path.substring(0, colonIndex), path.substring(colonIndex + 1, path.length()));
                }
            }
        }

        // visible holds View.VISIBLE or View.INVISIBLE. An object with no path is always
        // shown.
        for (BaseWatchObject item : watchData.getObjectList()) {
            if (TextUtils.isEmpty(item.path)) {
                item.visible = View.VISIBLE;
            } else {
                item.visible = View.INVISIBLE;
                // Every key:value segment of the object's path has to match for it to show;
                // segments without a colon are skipped, so a path made only of such segments keeps
                // result true and stays visible.
                String[] paths = item.path.split("/");
                boolean result = true;

                for (int i = 0; i < paths.length; i++) {
                    String pathValue = paths[i];
                    int colonIndex = pathValue.indexOf(":");
                    if (colonIndex > 0) {
                        String objKey = pathValue.substring(0, colonIndex);
                        String objValue = pathValue.substring(colonIndex + 1, pathValue.length());
                        boolean matches = false;
                        // A pair from the selected path takes priority over the stored value;
                        // otherwise every custom with that key is checked, and any one whose value
                        // matches counts.
                        if (selectedCustom.containsKey(objKey)) {
                            matches = TextUtils.equals(selectedCustom.get(objKey), objValue);
                        } else {
                            matches = false;
                            for (Custom custom : watchData.customs) {
                                if (custom.getKey().equals(objKey)) {
                                    if (custom.getValue().equals(objValue))
                                        matches = true;
                                }
                            }
                        }
                        result &= matches;
                    }
                }

                if (result) {
                    item.visible = View.VISIBLE;
                }
            }
        }

        // For the ambient menu, the fallback mode is gray when the watch supports gray ambient.
        // Failing that, it is time-only for one particular saved device that supports it, then
        // full when amb_full is supported, and otherwise simple_analog. This fallback goes to
        // setAmbientMode together with the user's chosen value.
        if( ambientManager != null ) {
            for (Custom custom : watchData.customs) {
                if (custom.getKey().equals(Customize.ambient.name())) {
                    AmbientManager.Ambient ambient = AmbientManager.Ambient.simple_analog;

                    if (InstantData.getInstance().hasGrayAmbientStatus(watchData)) {
                        ambient = AmbientManager.Ambient.gray;
                    } else {
                        // forS2 only
                        String savedDevice = Cons.getPref().getString("saved_wear_device", null);
                        if( StringUtils.equals(savedDevice, "GearS2") && InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.time_only) )
                        {
                            ambient = AmbientManager.Ambient.normal_hour_min;
                        }
                        else if( InstantData.getInstance().hasAmbientStatus(watchData, InstantData.ScreenStatus.amb_full) )
                        {
                            ambient = AmbientManager.Ambient.normal;
                        }
                    }

                    ambientManager.setAmbientMode(custom.getValue(), ambient);
                }
            }
        }

        // Runs last so the next draw uses the new visibility.
        watchData.drawCacheInit();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The context argument is not used; this runs the visibility update with no selected path.
     */
    public void update(Context context, WatchData watchData, AmbientManager ambientManager) {
        updateCustomVisibility(watchData, ambientManager);
    }

    /**
     * Looks only at direct children; it returns defaultValue when no child has the key or when
     * that child's value is null.
     */
    public String getValue(String key, String defaultValue) {
        if (getChildList() != null) {
            for (Custom custom : getChildList()) {
                if (custom.getKey().equals(key)) {
                    if (custom.getValue() == null)
                        return defaultValue;
                    return custom.getValue();
                }
            }
        }

        return defaultValue;
    }

    public String getExtraValue(String key) {
        return extra.get(key);
    }

    /**
     * The whole tree is stored as JSON under key "json" in a preferences file named by the title;
     * commit writes synchronously.
     */
    public void save(Context context) {
        String json = new Gson().toJson(this);
        SharedPreferences pref = context.getSharedPreferences(getTitle(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("json", json);
        editor.commit();
    }

    public static Custom getCustomizationData(Context context, String pref) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // With nothing saved the string is empty, and Gson's fromJson returns null for empty
        // input, so callers get null.
        String jsonCustom = preferences.getString("json", "");
        return new Gson().fromJson(jsonCustom, Custom.class);
    }

    public static Custom getCustomizationData(Context context, WatchData watchData) {
        SharedPreferences pref = context.getSharedPreferences(watchData.getTitle(), Context.MODE_PRIVATE);
        String jsonCustom = pref.getString("json", "");
        return new Gson().fromJson(jsonCustom, Custom.class);
    }

    public static Custom getCustomizationFull(Context context, WatchData watchData, String defaultPath) {
        Custom custom = generateCustomItemList(context, watchData, defaultPath);

        // The saved file is found by the watch title, which is also the title of a tree built by
        // generateCustomItemList.
        Custom savedCustom = getCustomizationData(context, watchData);
        if (savedCustom != null) {
            // Only top-level menu values are restored, matched by key; deeper levels and the saved
            // tree's other fields are ignored. When saved keys repeat, the last one wins.
            for (Custom item : custom.getChildList()) {
                for (Custom target : savedCustom.getChildList()) {
                    if (item.getKey().equals(target.getKey())) {
                        item.setValue(target.getValue());
                    }
                }
            }
        }
        return custom;
    }

    /**
     * Fills only the first child with that key, and only while that child has no value yet.
     */
    private static void setDefaultValue(Custom target, String key, String value) {
        for (Custom item : target.getChildList()) {
            if (item.getKey().equals(key) && item.getValue() == null) {
                item.setValue(value);
                return;
            }
        }
    }

    private static Custom generateCustomItemList(Context context, WatchData watchData, String defaultPath) {
        Custom custom = new Custom(watchData.getTitle());
        custom.key = watchData.getTitle();
        custom.value = defaultPath;
        if (watchData.customs != null) {
            // The root shares watchData.customs instead of copying it, so the inserts below also
            // change the watch data's list.
            custom.childList = watchData.customs;

            for (Custom child : custom.childList) {
                if (Boolean.valueOf(child.getExtraValue("menu")) && Boolean.valueOf(custom.getExtraValue("none"))) {
                    child.getChildList().add(0, new Custom("none", "0", ".. None"));
                }
            }
        } else {
            custom.childList = new ArrayList();
        }

        // The ambient menu is put first only when no child already uses the key "ambient".
        if (custom.getChild(Custom.Customize.ambient.name()) == null) {
            custom.childList.add(0, createAmbientCustom(context, watchData));
        }
        return custom;
    }
}
