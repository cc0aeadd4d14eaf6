package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** A resource's metadata: its JSON is read once and each section handed to the pack's metadata serializer. */
public class JsonSourceTest {

   private static final class Recorder extends CacheListener {
      final List<JsonObject> seen = new ArrayList<>();

      @Override
      public Resource create(String sectionName, JsonObject json) {
         seen.add(json);
         return null;
      }
   }

   private static InputStream json(String text) {
      return new ByteArrayInputStream(text.getBytes());
   }

   @Test
   public void theMetadataIsParsedOnceAndHandedToTheSerializer() {
      Recorder serializer = new Recorder();
      JsonSource source = new JsonSource("pack", new ResourceLocation("mod:a.png"), json(""), json("{\"animation\":{\"frametime\":2}}"), serializer);
      source.findResource("animation");
      source.findResource("texture");
      assertEquals(2, serializer.seen.size());
      assertEquals(2, serializer.seen.get(0).getAsJsonObject("animation").get("frametime").getAsInt());
      assertSame(serializer.seen.get(0), serializer.seen.get(1));
   }

   @Test
   public void noMetadataGivesNoSectionAndABadRootFailsOnlyTheFirstLookup() {
      Recorder serializer = new Recorder();
      assertNull(new JsonSource("pack", new ResourceLocation("mod:a.png"), json(""), null, serializer).findResource("animation"));
      assertEquals(0, serializer.seen.size());

      JsonSource broken = new JsonSource("pack", new ResourceLocation("mod:a.png"), json(""), json("[1]"), serializer);
      try {
         broken.findResource("animation");
         fail("a root that is no object is refused");
      } catch (IllegalStateException expected) {
      }
      broken.findResource("animation");
      assertEquals(1, serializer.seen.size());
      assertNull(serializer.seen.get(0));
   }
}
