/*
 * Kind whose icon stack is built from a block, with the BETA variant id as its weight.
 */
package flashy;

class BetaKind
  extends Kind
{
  BetaKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public int getWeight()
  {
    // getCached passes this id to the icon stack in place of the default weight of zero.
    return Variants.Type.BETA.getId();
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return ItemStack.fromBlock( Blocks.betaIcon );
  }
}
