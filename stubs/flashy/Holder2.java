// Stand-in for the host game's trader: who trades with it now, its offers, and what happens when one is used.
package flashy;

public interface Holder2 {
    /** The player trading now; implementations answer under getOwner. */
    default Player2 getOwner2() {
        return this.getOwner();
    }

    Player2 getOwner();

    /** Sets the player trading now (null when the trade ends). */
    void detachFrom(Player2 player);

    Resolver getResult(Player2 player);

    default Resolver getOffers(Player2 player) {
        return this.getResult(player);
    }

    void setResult(Resolver offers);

    void handleItemUse(SettingsState offer);

    /** The offer used in the result slot; implementations answer under handleItemUse. */
    default void attach(SettingsState offer) {
        this.handleItemUse(offer);
    }

    /** Told of the stack placed in the pay slots. */
    void handleEvent(ItemStack2 stack);

    Expression getTooltip();

    default Expression getTitle() {
        return this.getTooltip();
    }

    default Expression getDisplayName() {
        return this.getTooltip();
    }
}
