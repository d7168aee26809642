/*
 * Drives WatchService: each test builds it through a Robolectric controller, then feeds it
 * data-layer MessageEvents or start intents. Outgoing messages cannot reach any node, so sent()
 * polls the WATCH_COMMUNICATE log for the line the sending task writes, and the assertions check
 * that line's contents. The tests cover answering a battery request, saving a configure payload,
 * rebroadcasting a result message, and foreground send and configure commands.
 */
package dd.watchdesigner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.gms.wearable.MessageEvent;

import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.watchface.watchdata.Custom;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WatchService> controller;

    @Before
    public void setUp() {
        // sent() detects messages only through their log lines, so debug logging is on before the
        // service is built.
        WmLogger.setDebug(true);
        // create() runs only onCreate. Tests call onMessageReceived on the instance directly, or
        // add an intent and call startCommand.
        controller = Robolectric.buildService(WatchService.class).create();
    }

    /** A message from the watch, as the data layer would deliver it. */
    static MessageEvent event(final String path, final byte[] data) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return "watch"; }
        };
    }

    /** What SendMessageTask logged when it took the message to the data layer (the send then fails: no Play services). */
    static String sent(MessageKey key) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 s, because the message is sent from a
        // background task. It returns the first line naming the key.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WATCH_COMMUNICATE")) {
                if (item.msg.contains("MessageKey:" + key.name())) return item.msg;
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail(key + " was not sent");
        return null;
    }

    @Test
    public void answersPhoneBatteryRequest() throws Exception {
        // Sticky battery state: level 45 out of scale 50 is 90 percent, which the reply must carry
        // as ratio:90. BATTERY_STATUS_CHARGING has the value 2, hence status:2.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        controller.get().onMessageReceived(event(MessageKey.MSG_REQUEST_PHONE_BATTERY.getPath(), new byte[0]));
        String msg = sent(MessageKey.MSG_DATA_PHONE_BATTERY_PATH);
        assertTrue(msg, msg.contains("ratio:90") && msg.contains("status:2"));
    }

    @Test
    public void savesConfigureFromWatch() {
        SendMsg msg = new SendMsg(MessageKey.MSG_REQUEST_CONFIGURE);
        // A customization whose key is "Oranje", with one child: ambient set to gray.
        // getCustomizationData reads it back by that key.
        msg.put("configure", "{\"title\":\"Oranje\",\"key\":\"Oranje\",\"childList\":[{\"key\":\"ambient\",\"value\":\"gray\"}]}");
        controller.get().onMessageReceived(event(msg.getPath(), msg.getData()));
        assertEquals("gray", Custom.getCustomizationData(app, "Oranje").getValue("ambient", null));
        // unreadable data is dropped
        controller.get().onMessageReceived(event(msg.getPath(), "not json".getBytes()));
    }

    @Test
    public void forwardsOtherPathsAsBroadcast() {
        // The test expects this path to reach the app as an ACTION_MSG_RECEIVED broadcast. The
        // message's data is carried in the "json" extra, and SendMsg.from parses it back.
        SendMsg msg = new SendMsg(MessageKey.MSG_RESULT_APPLY_WATCHFACE);
        msg.put("fileName", "oranje.ldw");
        controller.get().onMessageReceived(event(msg.getPath(), msg.getData()));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(SendMsg.ACTION_MSG_RECEIVED, intent.getAction());
        assertEquals("oranje.ldw", SendMsg.from(intent.getStringExtra("json").getBytes()).getString("fileName"));
    }

    @Test
    public void sendAndConfigureRunInForegroundWithTheTitle() throws Exception {
        // A "send" intent with file and project names. The service must go foreground, and its
        // notification text must contain "Oranje" even though the extra holds the lower-case
        // "oranje".
        controller.withIntent(new Intent("send").putExtra("fileName", "oranje.ldw").putExtra("projectName", "oranje")).startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Oranje"));
        // The send intent becomes an apply request to the watch, carrying both names.
        String msg = sent(MessageKey.MSG_REQUEST_APPLY_WATCHFACE);
        assertTrue(msg, msg.contains("fileName:oranje.ldw") && msg.contains("projectName:oranje"));

        // withIntent replaces the controller's intent, and the second start uses startId 2. A
        // "configure" intent becomes a configure request with its JSON and project name.
        controller.withIntent(new Intent("configure").putExtra("projectName", "oranje").putExtra("configure", "{}")).startCommand(0, 2);
        msg = sent(MessageKey.MSG_REQUEST_CONFIGURE);
        assertTrue(msg, msg.contains("configure:{}") && msg.contains("projectName:oranje"));
    }
}
