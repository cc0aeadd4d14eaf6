package flashy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Block materials: a material that lets light through is never opaque, however much it blocks movement. */
public class BlockState2Test {

   @Test
   public void aSeeThroughMaterialIsNeverOpaque() {
      assertTrue(BlockState2.STATE_18.isNormalCube());
      assertFalse(BlockState2.STATE_18.isActive());
      assertTrue(BlockState2.STATE_15.isActive());
      assertFalse(BlockState2.STATE_17.isActive());
   }
}
