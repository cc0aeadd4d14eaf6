// Stand-in for the streaming service SDK's core: the service is out of reach, so it never initializes.
package tv.twitch;

public class Core {
    private static Core instance;

    private final StandardCoreAPI api;

    public Core(StandardCoreAPI api) {
        this.api = api;
        instance = this;
    }

    public static Core getInstance() {
        return instance;
    }

    public ErrorCode initialize(String clientId, String libraryPath) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode shutdown() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode setTraceLevel(MessageLevel level) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }
}
