/*
 * AbstractBlockC subclass whose isActive always reports false.
 */
package flashy;

public class SolidlessBlockC extends AbstractBlockC {

    @Override
    public boolean isActive() {
        return false;
    }

}
