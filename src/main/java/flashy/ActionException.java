/*
 * Checked exception that carries only a text message to its catcher.
 */
package flashy;

public class ActionException extends Exception {
    public ActionException(String message) {
        super(message);
    }
}
