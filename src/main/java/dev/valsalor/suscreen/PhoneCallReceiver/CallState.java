package dev.valsalor.suscreen.PhoneCallReceiver;

/**
 * Whether an outgoing call is in progress; the screen service is not restarted during one.
 */
public class CallState {
    /**
     * Static, so it starts false and lasts only as long as the process.
     */
    public static boolean active = false;
}
