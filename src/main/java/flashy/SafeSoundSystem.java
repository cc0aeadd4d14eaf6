/*
 * Extends the paulscode sound system so that asking whether a named source is playing runs under
 * the library's shared thread lock. When the flag is active, a missing library or an unknown
 * source name gives false instead of failing. Paused and preloaded sources also count as playing
 * in that case. When the flag is off, the source's own playing state is returned directly.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.Source;

class SafeSoundSystem
extends SoundSystem {

    final SoundManager owner;
    private static boolean $assertionsOff;
    private static final long key = KeyProvider.forClass(0x47ffbf31f9d374bL ^ 0x42e42e2c8dd46b23L,
            0x896429bac2ba5b09L ^ 0x8b4f5b76e4d31980L, MethodHandles.lookup().lookupClass())
            .derive(0xb930034b5b7768a4L ^ 0xb930c5a23428b22eL);

    SafeSoundSystem(SoundManager soundManager) {
        this.owner = soundManager;
    }

    /**
     * Returns its argument unchanged, so the catch in playing rethrows the same exception.
     */
    private static GameException unwrapError(GameException gameException) {
        return gameException;
    }

    // A source also counts as playing while it is paused or preloaded.
    @Override
    public boolean playing(String string) {
        long l = key ^ (0xd0711d75d93bae31L ^ 0xd0711ea6d7e1cc3fL);
        // The flag is read once, before the lock is taken, so one call follows a single branch
        // throughout.
        boolean active = Flags.isActive();
        // Holding SoundSystemConfig.THREAD_SYNC keeps the library's source map from changing while
        // it is read.
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            try {
                Object object = this.soundLibrary;
                if (active) {
                    if (object == null) {
                        if ($assertionsOff) {
                            throw null;
                        }
                        return false;
                    }
                    // Looks the name up in the library's source map, where an unknown name yields
                    // null.
                    object = this.soundLibrary.getSources().get(string);
                }
                Source source = (Source)object;
                if (active && source == null) {
                    if ($assertionsOff) {
                        throw null;
                    }
                    return false;
                }
                boolean bl = source.playing();
                if (!active) {
                    if ($assertionsOff) {
                        throw null;
                    }
                    return bl;
                }
                if (bl) {
                    return true;
                }
                if ($assertionsOff) {
                    throw null;
                }
                // For example, a source paused mid-playback reports playing() as false but still
                // makes this method return true.
                if (source.paused()) {
                    return true;
                }
                if ($assertionsOff) {
                    throw null;
                }
                if (source.preLoad) {
                    return true;
                }
                if ($assertionsOff) {
                    throw null;
                }
                return false;
            }
            catch (GameException gameException) {
                throw SafeSoundSystem.unwrapError(gameException);
            }
        }
    }
}
