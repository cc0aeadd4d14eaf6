// Stand-in for the host game's sit goal of a tameable mob: while asked to stay (and enabled) the mob holds still.
package flashy;

public class PollingBehavior extends Task2 {
	private final LivingCreature owner;
	private boolean staying;
	private boolean enabled = true;

	public PollingBehavior(LivingCreature owner) {
		this.owner = owner;
	}

	public void setStaying(boolean staying) {
		this.staying = staying;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean shouldExecute() {
		return this.enabled && this.staying;
	}


	public void setSitRequested(boolean staying) {
		this.setStaying(staying);
	}
}
