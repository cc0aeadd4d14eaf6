package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of a flat world, read from its text form
 * {@code version;layers;biome;options}: layers as {@code [count*]blockId} separated by commas,
 * bottom first; options as {@code name} or {@code name(key=value key=value)} separated by commas.
 */
public class GenConfig {
	private final List<Layer> layers = new ArrayList<>();
	private final Map<String, Map<String, String>> options = new HashMap<>();
	private int biome = 1;

	public List<Layer> getLayers() {
		return this.layers;
	}

	public Map<String, Map<String, String>> getOptions() {
		return this.options;
	}

	public int getBiome() {
		return this.biome;
	}

	/** The settings of the text, or the default ones (bedrock, two dirt, grass; a village) when it does not read. */
	public static GenConfig fromString(String text) {
		GenConfig config = text == null ? null : parse(text);
		return config != null ? config : parse("3;7,2*3,2;1;village");
	}

	private static GenConfig parse(String text) {
		String[] parts = text.split(";", -1);
		if (parts.length < 2) {
			return null;
		}
		GenConfig config = new GenConfig();
		try {
			int y = 0;
			for (String entry : parts[1].split(",")) {
				String[] countAndId = entry.trim().split("\\*", 2);
				int count = countAndId.length == 2 ? Integer.parseInt(countAndId[0]) : 1;
				Block block = Block.getBlockById(Integer.parseInt(countAndId[countAndId.length - 1]));
				if (block == null || count <= 0) {
					return null;
				}
				Layer layer = new Layer(count, block.getDefaultState());
				layer.setMinY(y);
				y += count;
				config.layers.add(layer);
			}
			if (parts.length > 2 && !parts[2].isEmpty()) {
				config.biome = Integer.parseInt(parts[2]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (parts.length > 3) {
			for (String option : parts[3].split(",")) {
				option = option.trim();
				if (option.isEmpty()) {
					continue;
				}
				Map<String, String> values = new HashMap<>();
				int open = option.indexOf('(');
				String name = open < 0 ? option : option.substring(0, open);
				if (open >= 0 && option.endsWith(")")) {
					for (String pair : option.substring(open + 1, option.length() - 1).split(" ")) {
						String[] keyValue = pair.split("=", 2);
						if (keyValue.length == 2) {
							values.put(keyValue[0], keyValue[1]);
						}
					}
				}
				config.options.put(name, values);
			}
		}
		return config;
	}
}
