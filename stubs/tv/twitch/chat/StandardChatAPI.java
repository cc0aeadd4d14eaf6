// Stand-in for the streaming service SDK's native chat binding (there is none here).
package tv.twitch.chat;

public class StandardChatAPI {
}
