// Stand-in for the streaming service SDK's trace level.
package tv.twitch;

public enum MessageLevel {
    TTV_ML_ERROR;
}
