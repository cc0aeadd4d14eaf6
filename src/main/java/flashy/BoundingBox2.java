/*
 * Abstract base for a named descriptor that reports a kind and a fallback kind, whether it is
 * enabled or required, and a collection of values, and that can format a value. matches is its
 * only concrete method besides the exception helper.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Collection;

public abstract class BoundingBox2 {
    /**
     * When Flags.isSet() is true, a null argument gives false, and any other argument matches only
     * if it is this very instance, compared by reference.
     */
    public boolean matches(BoundingBox2 other) {
        long localKey = key ^ (0x9DBCFCDC1E7E7051L ^ 0x9DBCE5A3789CD61AL);
        boolean flag = Flags.isSet();
        try {
            BoundingBox2 compared = other;
            if (flag) {
                if (compared == null) {
                    return false;
                }
                compared = this;
            }
            return compared == other;
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    public abstract String getName();
    public abstract OptionKind getKind();
    public abstract OptionKind getFallbackKind();
    public abstract boolean isEnabled();
    public abstract String format(String value);
    public abstract boolean isRequired();
    public abstract Collection getValues();
    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }
    
    private static final long key;
    
    static {
        key = CachedNode.combine(0xE6EBD12800CDC4DFL ^ 0xEA1309CA708F567L, 0xADCC40121473AECBL ^ 0xBB8CA7D1A67FE1B4L, MethodHandles.lookup().lookupClass()).findNext(0xF86A4DDD6F392D95L ^ 0xF86A3F3C34042274L);
    }
}
