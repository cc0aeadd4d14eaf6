/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package flashy;

public class MessageException extends Exception {
   public MessageException(String message) {
      super(message);
   }
}
