/*
 * EntryRegistry backed by the inherited byName map. register stores under a name, and load looks
 * up by name alone, ignoring type. saveAll does nothing, and every name gets index 0.
 */
package flashy;

public class MapBackedCache extends EntryRegistry {


   @Override
   public void saveAll() {}

   @Override
   public BaseSerializer load(Class type, String name) {
      return (BaseSerializer)this.byName.get(name);
   }

   public MapBackedCache() {
      super(null);
   }

   @Override
   public void register(String name, BaseSerializer serializer) {
      this.byName.put(name, serializer);
   }

   @Override
   public int assignIndex(String name) {
      return 0;
   }
}
