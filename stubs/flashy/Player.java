// Stand-in for the host game's player-list entry (tab list): the player's profile, latency, skin and the health shown in the list.
package flashy;

import com.mojang.authlib.GameProfile;

public class Player {
	private final GameProfile gameProfile;
	private int responseTime;
	private GameMode gameType;
	private ResourceLocation skinLocation;
	private Expression displayName;
	private int lastHealth;
	private int displayHealth;
	private long lastHealthTime;
	private long healthBlinkTime;
	private long renderVisibilityId;

	public Player(GameProfile gameProfile) {
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	public GameProfile getProfile() {
		return this.gameProfile;
	}

	public String getPlayerName() {
		return this.gameProfile.getName();
	}

	public int getResponseTime() {
		return this.responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	public boolean hasSkin() {
		return this.skinLocation != null;
	}

	public ResourceLocation getSkinLocation() {
		return this.skinLocation;
	}

	public void setSkinLocation(ResourceLocation skinLocation) {
		this.skinLocation = skinLocation;
	}

	public Expression getDisplayNameComponent() {
		return this.displayName;
	}

	public void setDisplayNameComponent(Expression displayName) {
		this.displayName = displayName;
	}

	public int getLastHealth() {
		return this.lastHealth;
	}

	public void setLastHealth(int lastHealth) {
		this.lastHealth = lastHealth;
	}

	public int getDisplayHealth() {
		return this.displayHealth;
	}

	public void setDisplayHealth(int displayHealth) {
		this.displayHealth = displayHealth;
	}

	public long getLastHealthTime() {
		return this.lastHealthTime;
	}

	public void setLastHealthTime(long lastHealthTime) {
		this.lastHealthTime = lastHealthTime;
	}

	public long getHealthBlinkTime() {
		return this.healthBlinkTime;
	}

	public void setHealthBlinkTime(long healthBlinkTime) {
		this.healthBlinkTime = healthBlinkTime;
	}

	public long getRenderVisibilityId() {
		return this.renderVisibilityId;
	}

	public void setRenderVisibilityId(long renderVisibilityId) {
		this.renderVisibilityId = renderVisibilityId;
	}

	public GameMode getGameType() {
		return this.gameType;
	}

	public GameMode getKind() {
		return this.gameType;
	}

	public void setGameType(GameMode gameType) {
		this.gameType = gameType;
	}

	public ResourceLocation getDefaultSkinLocation() {
		return this.getSkinLocation();
	}


	/** The scoreboard team of the entry's player; no scoreboard here, so none. */
	public Group getTeam() {
		return null;
	}
}
