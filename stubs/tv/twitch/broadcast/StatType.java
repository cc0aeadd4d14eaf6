// Stand-in for the streaming service SDK's statistic kind.
package tv.twitch.broadcast;

public enum StatType {
    TTV_ST_RTMPSTATE, TTV_ST_RTMPDATASENT;
}
