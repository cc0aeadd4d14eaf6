/*
 * Kind whose icon is an existing item stack, returned as is.
 */
package flashy;

class EpsilonKind
  extends Kind
{
  EpsilonKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return Items.epsilonIcon;
  }
}
