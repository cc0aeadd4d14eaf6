// Stand-in for the streaming service SDK's chat user subscription.
package tv.twitch.chat;

public enum ChatUserSubscription {
    TTV_CHAT_USERSUB_SUBSCRIBER, TTV_CHAT_USERSUB_TURBO;
}
