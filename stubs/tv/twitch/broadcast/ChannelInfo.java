// Stand-in for the streaming service SDK's channel info record (never filled here: the service is out of reach).
package tv.twitch.broadcast;

public class ChannelInfo {
}
