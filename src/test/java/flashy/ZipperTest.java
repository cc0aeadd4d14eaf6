package flashy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The cartesian product that block state containers build their states from. */
public class ZipperTest {

   private static List<Object> rows(Iterable it) {
      List<Object> out = new ArrayList<>();
      for (Object row : it) {
         out.add(row);
      }
      return out;
   }

   @Test
   public void everyPickWithTheLastVaryingFastest() {
      List<Object> rows = rows(Zipper.zip(Arrays.asList(Arrays.asList(1, 2), Arrays.asList("x", "y"))));
      assertEquals(Arrays.asList(Arrays.asList(1, "x"), Arrays.asList(1, "y"), Arrays.asList(2, "x"), Arrays.asList(2, "y")), rows);
   }

   @Test
   public void anEmptySourceGivesNoRowsAndNoSourcesGiveOneEmptyRow() {
      assertEquals(0, rows(Zipper.zip(Arrays.asList(Arrays.asList(1), Collections.emptyList()))).size());
      assertEquals(Collections.singletonList(Collections.emptyList()), rows(Zipper.zip(Collections.emptyList())));
   }
}
