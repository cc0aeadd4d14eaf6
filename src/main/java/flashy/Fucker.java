package flashy;

/**
 * The running game as the tracer module (WorldLineRenderer) reads it, plus the client's friend list:
 * the game's world and player (the game's own static fields), its settings and world renderer, taken
 * from the running game when this class is first used, a tick timer (the game stand-in has none, so
 * nothing advances it), and whether lines go to every player or to friends only.
 */
public final class Fucker extends GameClient2 {
	public static final ActionController settings = GameClient2.getInstance().settings;
	public static final GameRenderer renderer = GameClient2.getInstance().renderer;
	public static final Timer timer = new Timer();
	/** Lines to every player, not only to friends; nothing in the project turns it on. */
	public static boolean all;

	/** The game's tick timer: the part of a tick passed at the frame being drawn. */
	public static final class Timer {
		public float partialTicks;
	}

	private Fucker() {
		super(null, null, null, 0, 0);
	}

	public static boolean showAll() {
		return all;
	}

	public static FriendList getFriendManager() {
		return FriendList.INSTANCE;
	}
}
