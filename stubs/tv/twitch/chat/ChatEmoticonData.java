// Stand-in for the streaming service SDK's emoticon table (never filled here: the service is out of reach).
package tv.twitch.chat;

public class ChatEmoticonData {
}
