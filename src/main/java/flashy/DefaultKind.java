/*
 * Kind whose icon stack is built from a block, with the default zero weight.
 */
package flashy;

class DefaultKind
  extends Kind
{
  DefaultKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return ItemStack.fromBlock( Blocks.alphaIcon );
  }
}
