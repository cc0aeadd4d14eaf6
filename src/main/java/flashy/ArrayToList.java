/*
 * Guava Function that views each Object array input as a fixed-size List backed by that array.
 */
package flashy;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.List;

class ArrayToList implements Function {
  public List toList(Object[] array) {
    return Arrays.asList(array);
  }

  @Override
  public Object apply(Object input) {
    return toList((Object[])input);
  }
}
