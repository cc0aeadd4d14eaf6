/*
 * Renders a FollowerEntity through ThrownItemRenderer using Items.thrownItem, creating for each
 * entity an ItemStack2 of item whose third argument is the entity's growth stage.
 */
package flashy;

public class SpawnRenderer extends ThrownItemRenderer
{
    public static boolean assertionsDisabled;
    
    public ItemStack2 createRenderState(final FollowerEntity entity) {
        return new ItemStack2(item, (0x5824E333 ^ 0x5824E332), entity.getGrowthStage());
    }
    
    public SpawnRenderer(final RenderManager2 manager2, final LinkedStrings array) {
        super(manager2, Items.thrownItem, array);
    }
    
    @Override
    public ItemStack2 createRenderState(final Entity entity) {
        return this.createRenderState((FollowerEntity)entity);
    }
}
