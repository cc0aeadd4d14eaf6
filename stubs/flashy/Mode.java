// Stand-in for the host game's flower-block colour (AbstractModeSelector.getMode, ModeSlot.mode): the constants the flower blocks name.
package flashy;

public enum Mode {
	PRIMARY, SECONDARY, ALTERNATE, RED;

	/** The flower block of this colour: the one of the first colour is the registry's yellow flower; nothing names the others'. */
	public AbstractModeSelector getBlock() {
		return this == PRIMARY ? Blocks.yellowFlower : null;
	}
}
