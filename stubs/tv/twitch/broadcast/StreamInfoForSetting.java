// Stand-in for the streaming service SDK's stream settings record.
package tv.twitch.broadcast;

public class StreamInfoForSetting {
    public String streamTitle;
    public String gameName;
}
