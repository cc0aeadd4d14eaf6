// Stand-in for the host game's game type enum: its kinds by id, each named by its constant in lower case.
package flashy;

public enum GameMode {
	NOT_SET(-1),
	SURVIVAL(0),
	CREATIVE(1),
	ADVENTURE(2),
	SPECTATOR(3);

	private final int id;
	private final String name;

	GameMode(int id) {
		this.id = id;
		this.name = this.name().toLowerCase(java.util.Locale.ROOT);
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public int getIndex() {
		return this.id;
	}

	public int keys() {
		return this.id;
	}

	public boolean isCreative() {
		return this == CREATIVE;
	}

	public boolean isActive() {
		return this.isCreative();
	}

	public boolean isAdventure() {
		return this == ADVENTURE || this == SPECTATOR;
	}

	public boolean canMine() {
		return this.isAdventure();
	}

	public boolean isSurvivalOrAdventure() {
		return this == SURVIVAL || this == ADVENTURE;
	}

	public boolean isFinished() {
		return this.isSurvivalOrAdventure();
	}

	/** Sets the player's abilities for this game type: creative ones for creative, flight for spectator, editing unless adventure. */
	public void configureCapabilities(Player2.Capabilities capabilities) {
		boolean creative = this == CREATIVE;
		capabilities.isCreativeMode = creative;
		capabilities.creativeMode = creative;
		capabilities.isCreative = creative;
		capabilities.creative = creative;
		capabilities.invulnerable = creative || this == SPECTATOR;
		capabilities.flying = this == SPECTATOR;
		capabilities.allowEdit = !this.isAdventure();
	}

	public void applyAbilities(Player2.Capabilities capabilities) {
		this.configureCapabilities(capabilities);
	}

	/** The game type with this id; SURVIVAL for an unknown id. */
	public static GameMode byId(int id) {
		for (GameMode mode : values()) {
			if (mode.id == id) {
				return mode;
			}
		}
		return SURVIVAL;
	}

	public static GameMode fromId(int id) {
		return byId(id);
	}

	public static GameMode of(int id) {
		return byId(id);
	}
}
