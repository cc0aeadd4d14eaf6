/*
 * Serves a URL's content by looking up one fixed resource location in the game client's resource
 * manager and returning that resource's stream.
 */
package flashy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ResourceConnection
extends URLConnection {

    final ResourceStreamHandler owner;
    private final ResourceLocation location;

    ResourceConnection(ResourceStreamHandler resourceStreamHandler, URL uRL, ResourceLocation resourceLocation) {
        super(uRL);
        this.owner = resourceStreamHandler;
        this.location = resourceLocation;
    }

    /**
     * There is nothing to open ahead of time, because each getInputStream call asks the resource
     * manager for the resource again.
     */
    @Override
    public void connect() throws IOException {
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return GameClient2.getInstance().getResourceManager().getResource(this.location).getInputStream();
    }
}
