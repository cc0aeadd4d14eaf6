/*
 * Records which render types are disabled or flagged, plus a list of tile-entity rules, a
 * direction connection policy and a mesh tier. Both flag arrays are indexed by RenderType ordinal
 * and sized to the enum, so every RenderType is a valid index. clearFlag is the only place enabled
 * becomes false, and nothing shown sets it back. NOOP is a shared instance that reports no
 * direction pair as matching and throws UnsupportedOperationException from clearFlag and disable.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;

public class RuleSet
{

    public void addRule(TileEntity rule)
    {
        rules.add(rule);
    }

    public boolean matches(Direction2 source, Direction2 querySource)
    {
        // Delegates to the policy matrix, which defaults to a fresh EnumPairMatrix from the
        // constructor.
        return policy.isConnected(source, querySource);
    }

    public boolean isDisabled(RenderType renderType)
    {
        return disabledSlots[renderType.ordinal()];
    }

    public boolean isFlagged(RenderType renderType)
    {
        return flaggedSlots[renderType.ordinal()];
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public MeshData getTier()
    {
        return tier;
    }

    /**
     * Sets the type's flag to true and marks the whole set as not enabled; IndexedSource.indexOf
     * then returns -1 for that type.
     */
    protected void clearFlag(RenderType renderType)
    {
        enabled = false;
        flaggedSlots[renderType.ordinal()] = true;
    }

    public List getRules()
    {
        // Returns the live list, so a caller's changes show up in this rule set.
        return rules;
    }

    public void setPolicy(EnumPairMatrix enumpairmatrix)
    {
        policy = enumpairmatrix;
    }

    public void disable(RenderType renderType)
    {
        disabledSlots[renderType.ordinal()] = true;
    }

    public void setTier(MeshData meshdata)
    {
        tier = meshdata;
    }

    public RuleSet()
    {
        disabledSlots = new boolean[RenderType.values().length];
        flaggedSlots = new boolean[RenderType.values().length];
        enabled = true;
        rules = Lists.newArrayList();
        policy = new EnumPairMatrix();
    }

    private final List rules;
    private boolean enabled;
    private EnumPairMatrix policy;
    private final boolean disabledSlots[];
    private final boolean flaggedSlots[];
    public static final RuleSet NOOP = new RuleSet() {

        @Override
        public boolean matches(Direction2 source, Direction2 querySource) {
            return false;
        }

        @Override
        protected void clearFlag(RenderType renderType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void disable(RenderType renderType) {
            throw new UnsupportedOperationException();
        }
    };
    private MeshData tier;

}
