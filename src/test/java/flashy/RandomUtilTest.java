package flashy;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest {

   @Test
   public void secureRandomIntStaysWithinItsBounds() {
      for (int i = 0; i < 200; i++) {
         int value = RandomUtil.secureRandomInt(1, 10);
         assertTrue("got " + value, value >= 1 && value <= 10);
      }
   }
}
