package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The flow flags as the obfuscated code reads them: each read takes the real path in a normal run. */
public class FlowFlagTest {

   @Test
   public void resourceLocationsAreEqualExactlyWhenDomainAndPathAre() {
      ResourceLocation location = new ResourceLocation("textures", "sky.png");
      assertTrue(location.equals(new ResourceLocation("textures", "sky.png")));
      assertFalse(location.equals(new ResourceLocation("textures", "sun.png")));
      assertFalse(location.equals("textures:sky.png"));
   }

   @Test(timeout = 5000)
   public void aNewVolumeIsClearedInEveryCell() {
      IntVolume volume = new IntVolume(2, 3, 4);
      assertEquals(-1, volume.get(0, 0, 0));
      assertEquals(-1, volume.get(1, 2, 3));
   }
}
