package flashy;

import java.io.File;

/**
 * Finds the file or directory a file-backed resource pack reads from.
 */
public class CacheFileResolver {

    public static File resolveCacheFile(FileResourcePack pack) {
        return pack == null ? null : pack.baseFile;
    }
}
