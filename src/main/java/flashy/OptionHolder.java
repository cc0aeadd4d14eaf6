package flashy;

import java.lang.invoke.MethodHandles;

public class OptionHolder extends FlagHolder {
    private boolean ready;
    private boolean enabled;
    private Entity2 state;
    public static boolean assertionsDisabled;
    private static final long seed = CachedNode.combine(0x524be1628d66192dL ^ 0xc98c5475547e74c3L,
            0x930e067933c96d55L ^ 0x4e91267362705f6aL, MethodHandles.lookup().lookupClass())
            .findNext(0xf87768bc7fd1aefcL ^ 0xf8774fdfe6e0329fL);

    public Entity2 getState() {
        return this.state;
    }

    private static GameException passThrough(GameException gameException) {
        return gameException;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public OptionHolder(boolean bl, Entity2 entity2) {
        long l = seed ^ (0x59241f98980a556aL ^ 0x592420c96f613fbdL);
        boolean bl2 = !Flags.isSet();
        int n;
        try {
            this.state = entity2;
            this.enabled = bl;
            n = bl ? 1 : 0;
            // without the flag the ready state is the inverse of the enabled state
            if (!bl2) {
                n = n == 0 ? 1 : 0;
            }
        } catch (GameException gameException) {
            throw OptionHolder.passThrough(gameException);
        }
        this.ready = n != 0;
    }

    public boolean isReady() {
        return this.ready;
    }
}
