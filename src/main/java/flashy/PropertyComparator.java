/*
 * Orders properties by name using String.compareTo, which is case-sensitive and compares UTF-16
 * code units, so "B" sorts before "a"; BlockStateContainer sorts its properties with it.
 */
package flashy;

import java.util.Comparator;

class PropertyComparator implements Comparator
{
  final BlockStateContainer container;
  
  PropertyComparator(BlockStateContainer paramBlockStateContainer)
  {
    container = paramBlockStateContainer;
  }
  
  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    return compare((Property2)paramObject1, (Property2)paramObject2);
  }
  
  public int compare(Property2 paramIProperty1, Property2 paramIProperty2)
  {
    return paramIProperty1.getName().compareTo(paramIProperty2.getName());
  }
}
