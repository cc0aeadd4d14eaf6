// Stand-in for the host game's old-format chunk converter: reads a chunk's old level data and writes it in the new format; the stand-in keeps the key it is given and converts nothing.
package flashy;

public class Converter {
	public static ConverterRule ruleFor(String key) {
		return new ConverterRule(key);
	}

	public static void convert(ConverterRule rule, CompoundTag target, BlockSampler layout) {
	}

	public static class ConverterRule {
		public final String key;

		public ConverterRule(String key) {
			this.key = key;
		}
	}
}
