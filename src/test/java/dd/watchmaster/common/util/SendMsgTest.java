/*
 * Checks SendMsg serialization. The bytes from getData go through getIntent into a "json" string
 * extra, and SendMsg.from parses them back into the same key and typed values. The second test
 * shows that the key can be found from the "path" field alone, that bytes which are not JSON give
 * null, and that an unknown numeric id maps to MSG_REQUEST_LAUNCH_ACTIVITY.
 */
package dd.watchmaster.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendMsgTest {

    @Test
    public void roundTripKeepsKeyAndValues() {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        msg.put("fileName", "oranje.ldw");
        msg.put("size", 1234L);
        // Stored as the string "true", yet getBoolean reads it back as true.
        msg.put("flag", "true");

        Intent intent = SendMsg.getIntent(msg.getData());
        SendMsg back = SendMsg.from(intent.getStringExtra("json").getBytes());

        assertEquals(MessageKey.MSG_REQUEST_APPLY_WATCHFACE, back.getKey());
        // The channel id is derived from the key; this key gives 502.
        assertEquals(502, back.getChannelId());
        assertEquals("oranje.ldw", back.getString("fileName"));
        assertEquals(1234L, back.getLong("size"));
        assertEquals(true, back.getBoolean("flag"));
        // An absent key reads as 0 rather than throwing.
        assertEquals(0, back.getInt("missing"));
    }

    @Test
    public void keyIsFoundFromPathAlone() {
        SendMsg back = SendMsg.from("{\"path\":\"/configure/\",\"map\":{}}".getBytes());
        assertEquals(MessageKey.MSG_REQUEST_CONFIGURE, back.getKey());
        assertNull(SendMsg.from("not json".getBytes()));
        // 99999 matches no key, so find falls back to MSG_REQUEST_LAUNCH_ACTIVITY.
        assertEquals(MessageKey.MSG_REQUEST_LAUNCH_ACTIVITY, MessageKey.find(99999));
    }
}
