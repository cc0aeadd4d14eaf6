package flashy;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The two-valued block property (powered, open, ...). */
public class BooleanPropertyTest {

   @Test
   public void offersTrueAndFalseAndWritesThemAsText() {
      BooleanProperty powered = BooleanProperty.of("powered");
      assertEquals(new HashSet<>(Arrays.asList(true, false)), new HashSet<>(powered.getValues()));
      assertEquals("true", powered.format(Boolean.TRUE));
      assertEquals("false", powered.format((Comparable)Boolean.FALSE));
   }
}
