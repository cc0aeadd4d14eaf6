// Stand-in for the host game's head-with-hat model used for skulls: the head-only model of the first commit, of its own kind.
package flashy;

public class HelmetModel extends ModelHeadOnly {
}
