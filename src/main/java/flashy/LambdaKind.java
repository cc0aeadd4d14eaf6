/*
 * Kind whose icon is an existing item stack, returned as is.
 */
package flashy;

class LambdaKind
  extends Kind
{
  LambdaKind( int ordinal, String name )
  {
    super( ordinal, name );
  }
  
  @Override
  public ItemStack getDefinition()
  {
    return Items.lambdaIcon;
  }
}
