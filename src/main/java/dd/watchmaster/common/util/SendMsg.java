/*
 * A message for the watch: a MessageKey, its path and a string-keyed map of values, converted to
 * and from JSON with Gson. getData and getJson serialize the path, key and map fields. from
 * rebuilds an instance from those bytes, and getIntent puts the raw bytes into the json extra of
 * an Intent.
 */
package dd.watchmaster.common.util;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SendMsg {

    public static final transient String ACTION_MSG_RECEIVED = "sendMsg";

    private String path = null;
    private MessageKey key = null;
    private HashMap<String, Object> map =  new HashMap<>();

    public SendMsg(MessageKey key) {
        this.key = key;
        path = key.getPath();
    }

    public void put(String key, Object data) {
        map.put(key, data);
    }

    public byte[] getData() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json.getBytes();
    }

    public MessageKey getKey() {
        return key;
    }

    public String getPath() {
        if (key != null) return key.getPath();
        else return path;
    }

    public int getChannelId() {
        return key.getChannelId();
    }

    /**
     * If the JSON carried a path but no key, the key is recovered with MessageKey.find; any
     * exception while parsing returns null.
     */
    public static SendMsg from(byte[] data) {
        try {
            String json = new String(data);
            Gson gson = new Gson();
            SendMsg msg = gson.fromJson(json, SendMsg.class);
            if (msg.key == null && msg.path != null) msg.key = MessageKey.find(msg.path);
            return msg;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Only Double values count, because Gson reads JSON numbers in an Object map as Double: a sent
     * 57 comes back as 57.0 and yields 57, while a missing key or any other type gives 0.
     */
    public int getInt(String key) {
        if (map.containsKey(key) && map.get(key) instanceof Double) return ((Double)map.get(key)).intValue();
        return 0;
    }

    public long getLong(String key) {
        if (map.containsKey(key) && map.get(key) instanceof Double) return ((Double)map.get(key)).longValue();
        return 0L;
    }

    /**
     * A missing key gives null; a value that is not a String throws ClassCastException.
     */
    public String getString(String key) {
        if (map.containsKey(key)) return (String) map.get(key);
        return null;
    }

    public static Intent getIntent(byte[] data) {
        Intent intent = new Intent(ACTION_MSG_RECEIVED);
        intent.putExtra("json", new String(data));
        return intent;
    }

    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Accepts a Boolean or the exact string "true"; anything else, including a missing key, gives
     * false.
     */
    public Boolean getBoolean(String flag) {
        if (map.containsKey(flag)) {
            Object obj = map.get(flag);
            if (obj instanceof Boolean) return (Boolean) map.get(flag);
            else if (obj instanceof String) return StringUtils.equals("true", (String) obj);
        }
        return false;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }
}
