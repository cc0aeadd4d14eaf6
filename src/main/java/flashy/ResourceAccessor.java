/*
 * Interface that opens and releases a CompoundTag per Player2 and lists names.
 */
package flashy;

public interface ResourceAccessor {

   CompoundTag open(Player2 player);

   void release(Player2 player);

   String[] listNames();
}
