// Stand-in for the host's stream broadcast controller callbacks (the streaming service is out of reach and never calls them here).
package flashy;

import tv.twitch.AuthToken;
import tv.twitch.ErrorCode;
import tv.twitch.broadcast.ArchivingState;
import tv.twitch.broadcast.ChannelInfo;
import tv.twitch.broadcast.GameInfoList;
import tv.twitch.broadcast.IStreamCallbacks;
import tv.twitch.broadcast.IngestList;
import tv.twitch.broadcast.StreamInfo;
import tv.twitch.broadcast.UserInfo;

class StreamCallbacks2 implements IStreamCallbacks {
	final StreamController owner;

	StreamCallbacks2(StreamController owner) {
		this.owner = owner;
	}

	public void requestAuthTokenCallback(ErrorCode code, AuthToken token) {
	}

	public void loginCallback(ErrorCode code, ChannelInfo info) {
	}

	public void getIngestServersCallback(ErrorCode code, IngestList list) {
	}

	public void getUserInfoCallback(ErrorCode code, UserInfo info) {
	}

	public void getStreamInfoCallback(ErrorCode code, StreamInfo info) {
	}

	public void getArchivingStateCallback(ErrorCode code, ArchivingState state) {
	}

	public void runCommercialCallback(ErrorCode code) {
	}

	public void setStreamInfoCallback(ErrorCode code) {
	}

	public void getGameNameListCallback(ErrorCode code, GameInfoList list) {
	}

	public void bufferUnlockCallback(long buffer) {
	}

	public void startCallback(ErrorCode code) {
	}

	public void stopCallback(ErrorCode code) {
	}

	public void sendActionMetaDataCallback(ErrorCode code) {
	}

	public void sendStartSpanMetaDataCallback(ErrorCode code) {
	}

	public void sendEndSpanMetaDataCallback(ErrorCode code) {
	}
}
