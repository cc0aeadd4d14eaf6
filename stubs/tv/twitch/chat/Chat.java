// Stand-in for the streaming service SDK's chat: the service is out of reach, so it never connects.
package tv.twitch.chat;

import java.util.HashSet;

import tv.twitch.ErrorCode;

public class Chat {
    private final StandardChatAPI api;

    public Chat(StandardChatAPI api) {
        this.api = api;
    }

    public ErrorCode initialize(HashSet options, IChatAPIListener listener) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode shutdown() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode flushEvents() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode downloadEmoticonData() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode getEmoticonData(ChatEmoticonData data) {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }

    public ErrorCode clearEmoticonData() {
        return ErrorCode.TTV_EC_UNREACHABLE;
    }
}
