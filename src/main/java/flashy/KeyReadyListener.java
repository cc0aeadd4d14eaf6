/*
 * Future listener that turns on encryption with the stored secret key on the owning login
 * handler's connection once the watched operation completes. It does this without checking whether
 * the future succeeded.
 */
package flashy;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import javax.crypto.SecretKey;

class KeyReadyListener
        implements GenericFutureListener {
    private final SecretKey key;
    final LoginHandler owner;

    KeyReadyListener(LoginHandler loginHandler, SecretKey secretKey) {
        this.owner = loginHandler;
        this.key = secretKey;
    }

    @Override
    public void operationComplete(Future future) throws Exception {
        LoginHandler.getConnection(this.owner).enableEncryption(this.key);
    }
}
