/*
 * A full-cube block that reports a weak power of 15 toward every side in every state and is built
 * from a material and a block type.
 */
package flashy;

public class PlainBlock extends Block
{
    public static boolean flowGuard;
    
    @Override
    public boolean isFullCube() {
        return true;
    }
    
    @Override
    public int getWeakPower(final BlockAccess blockAccess, final Vector32 blockPos2, final BindingState blockState, final Direction2 side) {
        return 15;
    }
    
    public PlainBlock(final BlockState2 material, final BlockType type) {
        super(material, type);
    }
}
