// Stand-in for the host game's particle kinds (the names the world's spawnParticle takes), with their ids.
package flashy;

public enum ParticleType {
	BLOCK_DUST,
	BUBBLE,
	DRIP,
	DRIP_WATER,
	ENCHANTMENT_TABLE,
	EXPLOSION,
	FLAME,
	GOLEM_PUFF,
	HEART,
	I,
	ITEM_CRACK,
	LOVE,
	NEGATIVE,
	PARTICLE,
	PORTAL,
	POSITIVE,
	REDSTONE,
	SLIME,
	SMOKE,
	SMOKE_NORMAL,
	SNOW_PUFF,
	SPARK,
	SPLASH,
	TELEPORT,
	WATER_BUBBLE,
	WATER_SPLASH,
	sparkle,
	spellWitch,
	u,
	v;

	public int getId() {
		return ordinal();
	}

	public static ParticleType byId(int id) {
		return id >= 0 && id < values().length ? values()[id] : null;
	}
}
