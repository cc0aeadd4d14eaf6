// Stand-in for the streaming service SDK's chat listener (the chat never connects here, so nothing calls it).
package tv.twitch.chat;

public interface IChatAPIListener {
}
