/*
 * Builds a Result for an ItemStack2 when ResourceManager finds no registered handle.
 */
package flashy;

public interface ResourceFactory {
    public Result create(ItemStack2 stack);
}
