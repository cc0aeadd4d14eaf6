package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Resource names: a domain and a path, split at the colon. */
public class ResourceLocationTest {

   @Test
   public void theDomainIsSplitOffAndLowerCased() {
      ResourceLocation location = new ResourceLocation("Mod:Textures/Stone.png");
      assertEquals("mod", location.getDomain());
      assertEquals("Textures/Stone.png", location.getPath());
      assertEquals("mod:Textures/Stone.png", location.toString());
      assertEquals(new ResourceLocation("mod", "Textures/Stone.png"), location);
      assertEquals(new ResourceLocation("mod", "Textures/Stone.png").hashCode(), location.hashCode());
   }

   @Test
   public void aOneLetterPrefixIsNoDomain() {
      ResourceLocation location = new ResourceLocation("c:stone");
      assertEquals("stone", location.getPath());
      assertEquals(new ResourceLocation("stone").getDomain(), location.getDomain());
   }
}
