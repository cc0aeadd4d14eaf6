/*
 * Kind whose icon is an existing item stack, returned as is.
 */
package flashy;

class GammaKind
  extends Kind
{
  GammaKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return Items.gammaIcon;
  }
}
