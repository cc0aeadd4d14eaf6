/*
 * Describes a source of resources: checks whether a location is present, opens streams and loaded
 * resources, lists domains, gives a name and loads an image.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public interface ResourcePack {
    boolean hasResource( ResourceLocation loc );

    /**
     * May throw IOException when the resource cannot be read.
     */
    Resource loadResource( CacheListener resourceCache, String s ) throws IOException;

    /**
     * Returns a raw Set, so callers must cast its elements.
     */
    Set getResourceDomains();

    String getName5();

    BufferedImage loadImage() throws IOException;

    InputStream getInputStream( ResourceLocation loc ) throws IOException;
}
