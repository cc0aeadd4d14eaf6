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
    return compare((IProperty)paramObject1, (IProperty)paramObject2);
  }
  
  public int compare(IProperty paramIProperty1, IProperty paramIProperty2)
  {
    return paramIProperty1.getName().compareTo(paramIProperty2.getName());
  }
}
