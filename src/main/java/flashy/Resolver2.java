/*
 * Contract for resolvers that inspect a DataStore to test, build or collect an output.
 */
package flashy;

public interface Resolver2 {
    public int getPriority();

    public ItemStack2 getDefault();

    public ItemStack2 findCandidate(DataStore dataStore);

    public boolean canApply(DataStore dataStore, World world);

    public ItemStack2[] collectMatching(DataStore dataStore);
}
