// Stand-in for the streaming service SDK's result code; the service is out of reach here, so calls answer with a failure.
package tv.twitch;

public final class ErrorCode {
    public static final ErrorCode TTV_EC_SUCCESS = new ErrorCode("TTV_EC_SUCCESS", 0);
    public static final ErrorCode TTV_EC_STREAM_NOT_STARTED = new ErrorCode("TTV_EC_STREAM_NOT_STARTED", 1);
    public static final ErrorCode TTV_EC_OS_TOO_OLD = new ErrorCode("TTV_EC_OS_TOO_OLD", 2);
    public static final ErrorCode TTV_EC_UNREACHABLE = new ErrorCode("TTV_EC_UNREACHABLE", 3);

    private final String name;
    private final int value;

    private ErrorCode(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static boolean succeeded(ErrorCode code) {
        return code.value == 0;
    }

    public static boolean failed(ErrorCode code) {
        return code.value != 0;
    }

    public static String getString(ErrorCode code) {
        return code.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
