/*
 * Maps each message type exchanged with the watch to a path string and a numeric channel id, and
 * looks types up by either one. Both find methods scan values() in declaration order and return
 * the first match or null. The equals overloads compare a single constant against a raw path or
 * id.
 */
package dd.watchmaster.common.util;

import org.apache.commons.lang3.StringUtils;

public enum MessageKey {
    NULL("/null", -100),
    CONNECT("/connect", 0),
    FILE_TRANSFER("/fileTranser", -1),

    MSG_DATA_PHONE_BATTERY_PATH("/data/phone_battery/", 401),
    MSG_DATA_SEND_WATCHFACE("/data/send_watchface/", 402),
    MSG_DATA_PREVIEW("/data/preview", 403),
    MSG_DATA_WEATHER_CUR("/data/weather/cur", 404),
    MSG_DATA_WEATHER_FORE("/data/weather/fore", 405),
    MSG_DATA_WATCHFACE("/watchface", 406),

    MSG_REQUEST_APPLY_WATCHFACE("/requset/apply_watchface/", 502),
    MSG_REQUEST_SETUP("/request/setup/", 503),
    MSG_REQUEST_PHONE_BATTERY("/request/phone_battery/", 504),
    MSG_REQUEST_WATCHFACE("/request/watchface/", 505),
    MSG_REQUEST_CONFIGURE("/configure/", 506),
    MSG_REQUEST_PREVIEW("/request/preview/", 507),
    MSG_REQUEST_WEATHER_CUR("/request/weather/cur", 508),
    MSG_REQUEST_WEATHER_FORE("/request/weather/fore", 509),
    MSG_REQUEST_SEND_PUSH("/request/notification", 510),

    MSG_RESULT_APPLY_WATCHFACE("/result/apply_watchface/", 601),
    MSG_RESULT_SENDED_WATCHFACE("/result/watchface/", 602),

    MSG_REQUEST_WATCH_INFO("/request/watchinfo", 603),
    MSG_RESULT_WATCH_INFO("/result/watchinfo", 604),

    MSG_REQUEST_LAUNCH_ACTIVITY("/request/launch_activity", 99999),
    MSG_REQUEST_DISSMISS_NOTIFICATION("/request/dissmiss_notification", 99999),
    ;


    String path;
    int channelId;

    private MessageKey(String path, int channelId) {
        this.path = path;
        this.channelId = channelId;
    }

    public String getPath() {
        return path;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Null or empty input returns null without scanning; otherwise the match is exact and
     * case-sensitive, so "/request/setup" without the trailing slash does not find
     * MSG_REQUEST_SETUP.
     */
    public static MessageKey find(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        for (MessageKey m : MessageKey.values()) {
            if (StringUtils.equals(m.getPath(), path)) {
                return m;
            }
        }

        return null;
    }

    /**
     * Ids are not unique: the last two constants both use 99999, so find(99999) returns
     * MSG_REQUEST_LAUNCH_ACTIVITY, the one declared first.
     */
    public static MessageKey find(int channelId) {
        for (MessageKey m : MessageKey.values()) {
            if (m.getChannelId() == channelId) {
                return m;
            }
        }

        return null;
    }


    /**
     * These overload rather than override Object.equals, so equals(Object) and collections still
     * use enum identity.
     */
    public boolean equals(int channelId) {
        if (this.channelId == channelId) {
            return true;
        } else {
            return false;
        }
    }

    public boolean equals(String otherPath) {
        if (StringUtils.equals(path, otherPath)) {
            return true;
        } else {
            return false;
        }
    }
}
