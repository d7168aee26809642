/*
 * Mutable node for one customization option: a key with a string value, or a position and title,
 * plus a list of child options and a free-form map of extra string pairs.
 */
package dd.watchdesigner;

import java.util.ArrayList;
import java.util.HashMap;

public class Customization {

    private String key;
    private String value;
    private Customize custom;
    private String description;
    private int position;
    private String title;
    private ArrayList<Customization> childList = new ArrayList<>();

    private HashMap<String, String> extra = new HashMap<>();

    public Customization() {

    }
    public Customization(String key, int position, String title) {
        this.key = key;
        this.position = position;
        this.title = title;
    }
    public Customization(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    public ArrayList<Customization> getChildList() {
        // Returns the live list, so callers add children by mutating it directly.
        return childList;
    }

    public String getKey() {
        return key;
    }

    public void put(String key, String value) {
        // A repeated key replaces the earlier value in the map.
        extra.put(key, value);
    }
    public void get(String key) {
        extra.get(key);
    }

    public enum Customize {
        none, ambient, dual_time
    }

}
