/*
 * Wraps a SendMessageResultInfo in a single event object, so the outcome of a send can be passed
 * around as one type.
 */
package dd.watchmaster.common.util;

public class SendMessageEvent {
    public static class onMessageResult {
        private SendMessageResultInfo info;
        public onMessageResult(SendMessageResultInfo info) {
            this.info = info;
        }

        public SendMessageResultInfo getInfo() {
            return info;
        }
    }

}
