// Stand-in for the streaming service SDK's broadcast callbacks.
package tv.twitch.broadcast;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;

public interface IStreamCallbacks {
    void requestAuthTokenCallback(ErrorCode code, AuthToken token);

    void loginCallback(ErrorCode code, ChannelInfo info);

    void getIngestServersCallback(ErrorCode code, IngestList list);

    void getUserInfoCallback(ErrorCode code, UserInfo info);

    void getStreamInfoCallback(ErrorCode code, StreamInfo info);

    void getArchivingStateCallback(ErrorCode code, ArchivingState state);

    void runCommercialCallback(ErrorCode code);

    void setStreamInfoCallback(ErrorCode code);

    void getGameNameListCallback(ErrorCode code, GameInfoList list);

    void bufferUnlockCallback(long buffer);

    void startCallback(ErrorCode code);

    void stopCallback(ErrorCode code);

    void sendActionMetaDataCallback(ErrorCode code);

    void sendStartSpanMetaDataCallback(ErrorCode code);

    void sendEndSpanMetaDataCallback(ErrorCode code);
}
