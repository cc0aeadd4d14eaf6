/*
 * AbstractBlockA subclass whose isSolid always reports false.
 */
package flashy;

public class SolidlessBlockA extends AbstractBlockA {

    @Override
    public boolean isSolid() {
        return false;
    }

}
