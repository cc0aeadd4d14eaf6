/*
 * Mutable holder of an origin point plus a counter that starts at zero.
 */
package flashy;

public class IntPair {
  public int originX = 0;
  public int originY = 0;
  public int counter = 0;
  
  public IntPair(int originX, int originY) {
    this.originX = originX;
    this.originY = originY;
  }
}
