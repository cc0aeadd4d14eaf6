/*
 * Kind whose icon stack is built from a block, with zero weight.
 */
package flashy;

class DeltaKind
  extends Kind
{
  DeltaKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return ItemStack.fromBlock( Blocks.deltaIcon );
  }
}
