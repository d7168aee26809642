/*
 * Records which MessageKey a send was for and its Status, where only Status.SUCCESS counts as
 * success. The class is abstract, so instances are subclasses, and ResultListener hands them back
 * to callers.
 */
package dd.watchmaster.common.util;

public abstract class SendMessageResultInfo {
    private MessageKey msgKey = null;
    private Status status = Status.SUCCESS;

    public SendMessageResultInfo(MessageKey key) {
        this(key, Status.SUCCESS);
    }

    public SendMessageResultInfo(MessageKey key, Status status) {
        msgKey = key;
        this.status = status;
    }

    public MessageKey getMsgKey() {
        return msgKey;
    }

    public Status getErrorMsg() {
        return status;
    }

    public boolean isSuccess() {
        if (status == Status.SUCCESS) return true;
        else return false;
    }

    public enum Status {
        SUCCESS,

        SENDING,
        SENDING_ERROR,
        NO_FIND_DEVICE,
        NO_FIND_WATCHAPP,
        REQUEST_WALLPAPER,
        REQUIRE_SUBSCRIBED;

        /**
         * Each Status constant exists only once, so setErrorCode changes the code seen by every
         * holder of that status. getErrorString includes the code only for NO_FIND_DEVICE and
         * NO_FIND_WATCHAPP and returns null for the others.
         */
        private int errorCode;

        Status() {

        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorString() {
            if (this == NO_FIND_DEVICE) {
                return "not connected [" + errorCode + "]";
            } else if (this == NO_FIND_WATCHAPP) {
                return "not avaliable [" + errorCode + "]";
            }
            return null;
        }
    }

    public interface ResultListener {
        void onResult(SendMessageResultInfo resultInfo);
    }
}
