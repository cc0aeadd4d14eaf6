// Stand-in for the host game's flower-block colour (AbstractModeSelector.getMode, ModeSlot.mode): the constants the flower blocks name.
package flashy;

public enum Mode {
	PRIMARY, SECONDARY, ALTERNATE, RED;
}
