// Stand-in for the streaming service SDK's upload connection state.
package tv.twitch.broadcast;

public enum RTMPState {
    Invalid,
    Idle,
    SendVideo;

    public static RTMPState lookupValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : Invalid;
    }
}
