// Stand-in for the streaming service SDK's statistics callback.
package tv.twitch.broadcast;

public interface IStatCallbacks {
    void statCallback(StatType type, long value);
}
