/*
 * AbstractBlockB subclass whose isSolid always reports false.
 */
package flashy;

public class SolidlessBlockB extends AbstractBlockB {

    @Override
    public boolean isSolid() {
        return false;
    }

}
