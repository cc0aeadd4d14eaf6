package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Map colours: each of the four shades scales the red, green and blue of the colour and makes it opaque. */
public class BlockTypeTest {

   @Test
   public void shadesScaleEveryChannel() {
      BlockType colour = BlockType.KIND_2;
      assertEquals(0xFF597D27, colour.pack(0));
      assertEquals(0xFF7FB238, colour.pack(2));
      assertEquals(0xFF435E1D, colour.pack(3));
   }
}
