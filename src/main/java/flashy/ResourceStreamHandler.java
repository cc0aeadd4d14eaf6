/*
 * Opens connections that read from the one resource location given at construction, so the URL's
 * own path plays no part in what is read.
 */
package flashy;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ResourceStreamHandler
extends URLStreamHandler {

    private final ResourceLocation location;

    ResourceStreamHandler(ResourceLocation resourceLocation) {
        this.location = resourceLocation;
    }

    @Override
    protected URLConnection openConnection(URL uRL) {
        return new ResourceConnection(this, uRL, this.location);
    }
}
