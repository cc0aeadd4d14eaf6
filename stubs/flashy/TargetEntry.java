// Stand-in for the host game's combat entry: one hit taken by a living entity (source, time, health before, damage, fall location and distance).
package flashy;

public class TargetEntry {
	private final Attribute2 source;
	private final int time;
	private final float health;
	private final float damage;
	private final String location;
	private final float fallDistance;

	public TargetEntry(Attribute2 source, int time, float health, float damage, String location, float fallDistance) {
		this.source = source;
		this.time = time;
		this.health = health;
		this.damage = damage;
		this.location = location;
		this.fallDistance = fallDistance;
	}

	public Attribute2 getSource() {
		return this.source;
	}

	public int getTime() {
		return this.time;
	}

	public float getHealth() {
		return this.health;
	}

	public float getDamage() {
		return this.damage;
	}

	public String getLocation() {
		return this.location;
	}

	public float getFallDistance() {
		return this.fallDistance;
	}

	public Entity getEntity() {
		return this.source.getSource();
	}

	public boolean isCombatDamage() {
		return this.source.getSource() instanceof Entity2;
	}

	public Expression getAttackerName() {
		return this.getEntity() == null ? null : this.getEntity().getDisplayName();
	}
}
