// Stand-in for the streaming service SDK's game info list record (never filled here: the service is out of reach).
package tv.twitch.broadcast;

public class GameInfoList {
}
