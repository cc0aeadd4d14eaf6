// Stand-in for the streaming service SDK's start option.
package tv.twitch.broadcast;

public enum StartFlags {
    None, TTV_Start_BandwidthTest;
}
