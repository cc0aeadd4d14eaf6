/*
 * Prepares each new channel for a status probe: initChannel turns on TCP_NODELAY when the
 * transport supports it and installs one HandshakeHandler. That handler receives this initializer
 * plus the endpoint and the shared ItemData it writes results into.
 */
package flashy;

import io.netty.channel.Channel;
import io.netty.channel.ChannelException;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;

class PipelineInitializer extends ChannelInitializer
{
	final ServerConnection owner;
	private final ServerEndpoint config;
	private final ItemData status;

	protected void initChannel(final Channel channel) throws Exception {
		try {
			// Sends the small request bytes at once instead of letting them wait to be coalesced.
			channel.config().setOption(ChannelOption.TCP_NODELAY, true);
		}
		catch (ChannelException ex) {
			// The channel does not support TCP_NODELAY; go on without it.
		}
		final ChannelPipeline pipeline = channel.pipeline();
		final ChannelHandler[] array = new ChannelHandler[1];
		array[0] = new HandshakeHandler(this, this.config, this.status);
		pipeline.addLast(array);
	}

	PipelineInitializer(final ServerConnection owner, final ServerEndpoint config, final ItemData status) {
		super();
		this.owner = owner;
		this.config = config;
		this.status = status;
	}
}
