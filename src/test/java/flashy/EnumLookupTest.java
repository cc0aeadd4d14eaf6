package flashy;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.ArrayList;

import com.google.common.base.Predicate;

import org.junit.Test;

/** The enum block property: its values, their names, and the rule that names are unique. */
public class EnumLookupTest {

   private enum Part implements Named {
      TOP, MIDDLE, BOTTOM;

      @Override
      public String getName() {
         return "part_" + this.ordinal();
      }
   }

   private enum Twins implements Named {
      LEFT, RIGHT;

      @Override
      public String getName() {
         return "twin";
      }
   }

   @Test
   public void keepsTheValuesThePredicateAcceptsAndNamesThemByTheirNames() {
      EnumLookup lookup = EnumLookup.ofFiltered("part", Part.class, new Predicate() {
         @Override
         public boolean apply(Object value) {
            return value != Part.MIDDLE;
         }
      });
      assertEquals(Arrays.asList(Part.TOP, Part.BOTTOM), new ArrayList<>(lookup.values()));
      assertEquals("part_2", lookup.nameOf((Comparable)Part.BOTTOM));
      assertEquals(Part.class, lookup.getType());
   }

   @Test(expected = IllegalArgumentException.class)
   public void refusesTwoValuesUnderOneName() {
      EnumLookup.ofAll("twins", Twins.class);
   }
}
