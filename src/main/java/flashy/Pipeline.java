/*
 * Holds a finished set of quads, with one general list and one list per Direction2 side, together
 * with the ordered and parallel flags, an AnimatedSprite executor and a BodyPose policy. Every
 * value comes in through the constructor and is handed back unchanged through the Handle getters.
 */
package flashy;

import java.util.List;

public class Pipeline implements Handle
{
    protected final List<BakedQuad> handlers;
    protected final List<List<BakedQuad>> handlersByPhase;
    protected final boolean ordered;
    protected final boolean parallel;
    protected final AnimatedSprite executor;
    protected final BodyPose policy;
    public static boolean assertionsDisabled;
    
    @Override
    public BodyPose getPolicy() {
        return this.policy;
    }
    
    /**
     * Stores the given lists as they are, so b must hold one list per Direction2 value in ordinal
     * order for getHandlersFor to find its entry.
     */
    public Pipeline(final List<BakedQuad> list, final List<List<BakedQuad>> b, final boolean c, final boolean d, final AnimatedSprite e, final BodyPose f) {
        this.handlers = list;
        this.handlersByPhase = b;
        this.ordered = c;
        this.parallel = d;
        this.executor = e;
        this.policy = f;
    }
    
    @Override
    public List<BakedQuad> getHandlersFor(final Direction2 side) {
        // The side's ordinal is the index, e.g. the third Direction2 value reads entry 2.
        return this.handlersByPhase.get(side.ordinal());
    }
    
    @Override
    public AnimatedSprite getExecutor() {
        return this.executor;
    }
    
    @Override
    public boolean isOrdered() {
        return this.ordered;
    }
    
    @Override
    public boolean isParallel() {
        return this.parallel;
    }
    
    @Override
    public List<BakedQuad> getHandlers() {
        return this.handlers;
    }
    
    @Override
    public boolean isCustom() {
        // Returns false for every instance of this type.
        return false;
    }
}
