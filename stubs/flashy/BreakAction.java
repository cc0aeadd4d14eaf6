// Stand-in for the host game's local player entity (the client's own player): made by the player controller with the game, the world, the play connection and the stat context it keeps.
package flashy;

public class BreakAction extends SkinnedPlayer {
	public final GameClient2 gameClient;
	public final ActionContext statContext;

	public BreakAction(GameClient2 gameClient, World world, NetHandler connection, ActionContext statContext) {
		super(world, gameClient.getSession().toGameProfile());
		this.gameClient = gameClient;
		this.connection = connection;
		this.statContext = statContext;
	}
}
