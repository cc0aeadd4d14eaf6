// Stand-in for the streaming service SDK's result code; the service is out of reach here, so calls answer with a failure.
package tv.twitch;

public enum ErrorCode {
    TTV_EC_SUCCESS,
    TTV_EC_STREAM_NOT_STARTED,
    TTV_EC_OS_TOO_OLD,
    TTV_EC_UNREACHABLE;

    public static boolean succeeded(ErrorCode code) {
        return code == TTV_EC_SUCCESS;
    }

    public static boolean failed(ErrorCode code) {
        return code != TTV_EC_SUCCESS;
    }

    /** The code's name as the callers write it. */
    public static String getString(ErrorCode code) {
        return code.name();
    }
}
