// Stand-in for the streaming service SDK's encoder CPU usage.
package tv.twitch.broadcast;

public enum EncodingCpuUsage {
    TTV_ECU_HIGH;
}
