// Stand-in for the host game's mob-head item class (the renderer tells it apart; nothing here creates one).
package flashy;

public class SkullItem extends ItemStack {
}
