/*
 * Comparator that treats every pair as equal, so a stable sort keeps the input order.
 */
package flashy;

import java.util.Comparator;

public class ZeroComparator implements Comparator {
  @Override
  public int compare(Object a, Object b) {
    return 0;
  }
}
