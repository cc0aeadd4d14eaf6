/*
 * Builds lazy iterables of every combination of elements from a group of sources. The outer
 * iterable is copied eagerly into an array of Iterables. Each row is an array of the chosen
 * element type, and zip also views each row as a List.
 */
package flashy;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.util.List;

public class Zipper {

  public static Iterable zip(Iterable it){
    return mapToLists(zipAs(Object.class,it));
  }

  public static Iterable zipAs(Class type, Iterable it) {
    return new ZipIterable(type,(Iterable[]) collectArray(Iterable.class,it));
  }

  static Object[] arrayOf(Class type, int length){
    return newArray(type,length);
  }

  private static Object[] newArray(Class type, int length){
    return (Object[])Array.newInstance(type,length);
  }

  private static Iterable mapToLists(Iterable it) {
    return Iterables.transform(it,new ArrayToList());
  }

  private static Object[] collectArray(Class type, Iterable iterable) {
    List list = Lists.newArrayList();
    for(Object each : iterable){
      list.add(each);
    }
    // toArray fills this exactly sized typed array, so an element that is not an Iterable fails
    // here with ArrayStoreException.
    return list.toArray(newArray(type,list.size()));
  }
}
