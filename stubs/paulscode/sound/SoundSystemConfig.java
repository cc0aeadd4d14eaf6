// Stand-in for the sound library's configuration: the libraries, codecs and logger it is given.
package paulscode.sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundSystemConfig {
    public static final Object THREAD_SYNC = new Object();

    private static final List<Class> libraries = new ArrayList<>();
    private static final Map<String, Class> codecs = new HashMap<>();
    private static SoundSystemLogger logger = new SoundSystemLogger();

    public static void addLibrary(Class library) throws SoundSystemException {
        if (library == null) {
            throw new SoundSystemException("no library class");
        }
        libraries.add(library);
    }

    public static void setCodec(String extension, Class codec) throws SoundSystemException {
        if (extension == null || codec == null) {
            throw new SoundSystemException("no extension or codec class");
        }
        codecs.put(extension.toLowerCase(), codec);
    }

    public static void setLogger(SoundSystemLogger newLogger) {
        logger = newLogger;
    }

}
