/*
 * When a Netty channel future completes, whether or not it succeeded, copies the compression
 * threshold of the session reached through LoginSession2.getSession onto the login session's
 * connection.
 */
package flashy;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;

class LoginSession2$1 implements ChannelFutureListener
{

	final LoginSession2 loginSession;

	public void onComplete(ChannelFuture future)
			throws Exception
	{
		loginSession.connection.setCompressionThreshold(flashy.LoginSession2.getSession(loginSession).getCompressionThreshold());
	}

	@Override
	public void operationComplete(ChannelFuture future) throws Exception
	{
		onComplete((ChannelFuture) future);
	}

	LoginSession2$1(LoginSession2 loginsession)
	{
		loginSession = loginsession;
	}
}
