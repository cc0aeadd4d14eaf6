// Stand-in for the streaming service SDK's chat user record.
package tv.twitch.chat;

import java.util.HashSet;

public class ChatUserInfo {
    public String displayName;
    public HashSet<ChatUserMode> modes = new HashSet<>();
    public HashSet<ChatUserSubscription> subscriptions = new HashSet<>();
}
