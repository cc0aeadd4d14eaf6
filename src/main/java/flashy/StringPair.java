/*
 * Stores two strings; matches ignores its arguments and the stored strings and returns false.
 */
package flashy;

public class StringPair {
   private String first = null;
   private String second = null;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }

   public boolean matches(String left, String right) {
      return false;
   }
}
