// Stand-in for the streaming service SDK's stream info record (never filled here: the service is out of reach).
package tv.twitch.broadcast;

public class StreamInfo {
}
