// Stand-in for the host game's double chest model: a chest model of its own kind.
package flashy;

public class LargeChestModel extends ChestModel {
}
