// Stand-in for the streaming service SDK's audio device kind.
package tv.twitch.broadcast;

public enum AudioDeviceType {
    TTV_PLAYBACK_DEVICE, TTV_RECORDER_DEVICE;
}
