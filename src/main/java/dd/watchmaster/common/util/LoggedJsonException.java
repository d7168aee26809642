package dd.watchmaster.common.util;

/**
 * A JSON parse failure wrapped for the crash reporter, with the text that failed as its message.
 */
public class LoggedJsonException extends Exception {
    private String message;

    public LoggedJsonException(Throwable cause) {
        super(cause);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Until setMessage is called, this is the cause's text: Exception(Throwable) uses
        // cause.toString().
        return message != null ? message : super.getMessage();
    }
}
