/*
 * Callback that a button runs when pressed, given the mouse button number.
 */
package flashy;

public interface Action {

    void perform(int mouseButton);

}
