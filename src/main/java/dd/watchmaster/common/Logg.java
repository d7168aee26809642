/*
 * Writes verbose log lines prefixed with the calling file and line number. v turns the message
 * into text, logHeaderContent locates the caller's frame in the current stack trace through
 * getStackOffset and builds the line, and logChunk sends it to the android.util.Log method
 * matching the level under a tag built by formatTag.
 */
package dd.watchmaster.common;

import android.text.TextUtils;
import android.util.Log;

public class Logg {

    private static final int MIN_STACK_OFFSET = 3;

    static String TAG = "lgogg";

    /**
     * Width that format right-aligns to; for example "(Main.java" is 10 characters, so 19 spaces
     * go in front.
     */
    static int numberOfSpaces = 29;

    public static void v(Object msg) {
        String content = msg == null ? "null" : msg.toString();
        logHeaderContent(Log.VERBOSE, TAG, content, Log.VERBOSE, MIN_STACK_OFFSET);
    }

    private static void logHeaderContent(int logType, String tag, String msg,
                                         int logLevel, int methodCount) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();

        int stackOffset = getStackOffset(trace);

        StringBuilder builder = new StringBuilder();

        // From v, methodCount is 3 and logLevel is Log.VERBOSE (2), so the loop runs once, with i
        // = 3.
        for (int i = methodCount; i > logLevel; i--) {
            // The returned offset is the index of v's own frame, so this reads the frame of v's
            // caller.
            int stackIndex = i - logLevel + stackOffset;
            builder.append("　");
            // Only "(" plus the file name is padded; the colon, line number and ")" follow
            // unpadded.
            builder.append(Logg.format("(" + trace[stackIndex].getFileName()) + ":" + trace[stackIndex].getLineNumber() + ")");
            builder.append(" ║ ");
            builder.append(msg);
        }

        logChunk(logType, tag, builder.toString());
    }

    public static String format(String origin) {
        return String.format("%1$" + numberOfSpaces + "s", origin);
    }

    private static String formatTag(String tag) {
        // A tag that is empty or equal to TAG gives just TAG; any other becomes TAG, a hyphen and
        // the tag.
        if (!TextUtils.isEmpty(tag) && !TextUtils.equals(TAG, tag)) {
            return TAG + "-" + tag;
        }
        return TAG;
    }

    private static void logChunk(int logType, String tag, String chunk) {
        String finalTag = formatTag(tag);

        switch (logType) {
            // Levels with no case of their own, Log.DEBUG among them, go to Log.d.
            default:
                Log.d(finalTag, chunk);
                break;
            case Log.INFO:
                Log.i(finalTag, chunk);
                break;
            case Log.WARN:
                Log.w(finalTag, chunk);
                break;
            case Log.ERROR:
                Log.e(finalTag, chunk);
                break;
            case Log.VERBOSE:
                Log.v(finalTag, chunk);
                break;
            case Log.ASSERT:
                Log.wtf(finalTag, chunk);
                break;
        }
    }

    /**
     * Finds the first frame from MIN_STACK_OFFSET that is not Logg and returns the index before it;
     * -1 if none.
     */
    private static int getStackOffset(StackTraceElement[] trace) {
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if (!name.equals(Logg.class.getName())) {
                return --i;
            }
        }
        return -1;
    }

    private static String getSimpleClassName(String name) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned.
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }
}
