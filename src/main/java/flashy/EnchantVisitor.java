/*
 * Callback run per enchantment with an int; implementations accumulate totals or act.
 */
package flashy;

interface EnchantVisitor
{

    public abstract void visitEnchant(Config3 enchantment, int i);
}
