/*
 * Gives the app one private preferences file and a device identifier that stays the same across
 * runs. getDeviceUUID first reuses a weakly held copy, then the value saved in preferences, and
 * only when neither exists derives a new UUID and saves it, so later calls return that saved
 * value. Both no-argument forms take their context from ContextProvider, so it must be initialized
 * first.
 */
package dd.watchmaster.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class Cons {
    public static boolean DEBUG;

    private static String PROPERTY_DEVICE_ID = "property_device_id";

    /**
     * Weak cache of the identifier; once the collector clears it, the next call reads preferences
     * again.
     */
    private static WeakReference<String> refDeviceUUID = null;

    public static SharedPreferences getPref() {
        return getPref(ContextProvider.getContext());
    }

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("watchmaster", Context.MODE_PRIVATE);
    }

    public static String getDeviceUUID() {
        return getDeviceUUID(ContextProvider.getContext());
    }

    public static String getDeviceUUID(Context context) {
        if (refDeviceUUID != null && refDeviceUUID.get() != null) {
            return refDeviceUUID.get();
        } else {
            SharedPreferences pref = getPref(context);

            UUID deviceUuid;
            final String id = pref.getString(PROPERTY_DEVICE_ID, null);
            if (id != null) {
                deviceUuid = UUID.fromString(id);
            } else {
                // Name-based UUIDs give the same result for the same input, so the same ANDROID_ID
                // or device id always yields the same identifier.
                final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // A fixed ANDROID_ID value is not used as a source; the telephony device id
                    // takes its place, or a random UUID when that is null.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                // commit writes synchronously, so the saved value is in place before the
                // identifier is returned.
                pref.edit().putString(PROPERTY_DEVICE_ID, deviceUuid.toString()).commit();
            }

            refDeviceUUID = new WeakReference<>(deviceUuid.toString());
            return refDeviceUUID.get();
        }
    }
}
