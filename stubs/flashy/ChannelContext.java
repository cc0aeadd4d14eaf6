// Stand-in for the host game's network manager: one connection over the netty pipeline the files build; keeps the protocol state and the packet handler, writes packets to the channel.
package flashy;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.local.LocalChannel;
import io.netty.util.concurrent.GenericFutureListener;
import java.net.SocketAddress;
import javax.crypto.SecretKey;

public class ChannelContext {
	private final Channel channel;
	private Channel2 state = Channel2.HANDSHAKE;
	private Visitable handler;
	private int compressionThreshold = -1;
	private Expression closeReason;
	private boolean disconnectHandled;

	public ChannelContext(Channel channel) {
		this.channel = channel;
	}

	static Channel channelOf(ChannelContext context) {
		return context.channel;
	}

	public void setState(Channel2 state) {
		this.state = state;
	}

	public void setConnectionState(Channel2 state) {
		setState(state);
	}

	void updateChannel(Channel2 state) {
		setState(state);
	}

	public Channel2 getState() {
		return state;
	}

	public void setHandler(Visitable handler) {
		this.handler = handler;
	}

	public void setPacketListener(Visitable handler) {
		setHandler(handler);
	}

	public Visitable getHandler() {
		return handler;
	}

	public void sendPacket(Message message) {
		write(message, null);
	}

	public void sendPacket(Message message, GenericFutureListener listener, GenericFutureListener... more) {
		GenericFutureListener[] listeners = new GenericFutureListener[more.length + 1];
		listeners[0] = listener;
		System.arraycopy(more, 0, listeners, 1, more.length);
		write(message, listeners);
	}

	public void send(Message message) {
		sendPacket(message);
	}

	/** A packet that arrived: the client's modules hear it first and may cancel it; else the handler handles it. */
	public void receive(Message packet) {
		Holder incoming = new Holder(packet);
		Client.eventBus.post(incoming);
		if (!incoming.isCancelled()) {
			packet.accept(handler);
		}
	}

	/** Writes the packet on the channel's event loop, then hands the future to the listeners. */
	private void write(Message message, GenericFutureListener[] listeners) {
		if (channel.eventLoop().inEventLoop()) {
			ChannelFuture future = channel.writeAndFlush(message);
			if (listeners != null) {
				future.addListeners(listeners);
			}
			future.addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
		} else {
			channel.eventLoop().execute(new ChannelContext$4(this, state, state, message, listeners));
		}
	}

	public void closeChannel(Expression reason) {
		if (channel.isOpen()) {
			closeReason = reason;
			channel.close().awaitUninterruptibly();
		}
	}

	public void disconnect(Expression reason) {
		closeChannel(reason);
	}

	public boolean isOpen() {
		return channel.isOpen();
	}

	public boolean isChannelOpen() {
		return isOpen();
	}

	/** The stand-in's pipeline hands packets over as they come; nothing waits in a queue here. */
	public void processReceivedPackets() {
	}

	/** Once the channel is closed, tells the handler, once, with the reason it was closed for. */
	public void checkDisconnected() {
		if (!channel.isOpen() && !disconnectHandled) {
			disconnectHandled = true;
			if (handler != null) {
				handler.onDisconnect(closeReason);
			}
		}
	}

	/** No cipher is ever put into the stand-in's pipeline. */
	public boolean isEncrypted() {
		return false;
	}

	public boolean isLocalChannel() {
		return channel instanceof LocalChannel;
	}

	public SocketAddress getRemoteAddress() {
		return channel.remoteAddress();
	}

	/** The stand-in records the threshold; it puts no compressor into the pipeline. */
	public void setCompressionThreshold(int threshold) {
		this.compressionThreshold = threshold;
	}

	/** The stand-in keeps the connection as it is: no cipher is put into the pipeline. */
	public void enableEncryption(SecretKey key) {
	}
}
