/*
 * Event carrying the integer result of a wear app capability check, posted by WatchService.
 */
package dd.watchdesigner.event;

public class BusEvent {

    public static class OnCapabilityEvent {
        int result;

        public OnCapabilityEvent(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }
}
