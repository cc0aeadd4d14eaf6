/*
 * Passes the four values it receives from LayerWrapper's filterQuad callback to compute as a
 * single array, and returns compute's result unchanged.
 */
package flashy;

public class ColorFilter extends LayerWrapper {
    public static boolean assertionsDisabled;

    @Override // flashy.LayerWrapper
    protected int filterQuad(int val00, int val10, int val01, int val11) {
        // The array order is val00, val10, val01, val11, so compute must read its indices in that
        // order.
        int[] quad = new int[4];
        quad[0] = val00;
        quad[1] = val10;
        quad[2] = val01;
        quad[3] = val11;
        return compute(quad);
    }

    public ColorFilter(long seed, AreaLayer source) {
        super(seed, source);
    }
}
