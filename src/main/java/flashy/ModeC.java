package flashy;

/**
 * Posted on the client's event bus once per update of the player.
 */
public class ModeC {
}
