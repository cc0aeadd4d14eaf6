// Stand-in for the host's stream chat client's service listener (the chat service never calls it here).
package flashy;

import tv.twitch.chat.IChatAPIListener;

class ChatClient$1 implements IChatAPIListener {
	final ChatClient client;

	ChatClient$1(ChatClient client) {
		this.client = client;
	}
}
