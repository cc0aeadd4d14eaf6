package flashy;

/**
 * The groups that the client's modules are listed under.
 */
public enum Category {
	GENERAL, PLAYER, MOVEMENT, RENDER, HUD, MISC
}
