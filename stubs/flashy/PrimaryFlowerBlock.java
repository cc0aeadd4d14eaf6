// Stand-in for the host game's flower block of the first colour (Mode.PRIMARY); SensorBlockVariant is the one of the second colour.
package flashy;

public class PrimaryFlowerBlock extends AbstractModeSelector {
	@Override
	public Mode getMode() {
		return Mode.PRIMARY;
	}
}
