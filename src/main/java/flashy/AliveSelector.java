package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class AliveSelector implements Predicate
{
    private static final long cipherKey = KeyDeriver.derive(
        0x29467607e70d3655L ^ 0x6f0635e53acca9a4L,
        0x4b7da7c10783fb5bL ^ 0xb77eb220c9fc6e22L,
        MethodHandles.lookup().lookupClass()).decrypt(
        0xdb15fa6394dedadeL ^ 0xdb15051d1fa3a29dL
    );
    
    @Override
    public boolean apply(final Object o) {
        return this.isSelectable((Entity)o);
    }
    
    public boolean isSelectable(final Entity entity) {
        final long key = AliveSelector.cipherKey
            ^ (0x627aa63bb5673b60L ^ 0x627a9953d94908eaL);
        final boolean clientSide = Flags.isServerSide();
        final boolean selector = entity instanceof EntitySelectors;
        if (!clientSide) {
            return selector;
        }
        if (!selector) {
            return false;
        }
        return !entity.isAlive();
    }
}
