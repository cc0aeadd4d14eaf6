/*
 * Mutable three-double vector with public fields, all starting at zero.
 */
package flashy;

public class MutableVec3 {

    public double x;
    public double y;
    public double z;

    public MutableVec3() {
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
    }
}
