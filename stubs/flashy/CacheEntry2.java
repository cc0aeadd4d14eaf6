// Stand-in for the host game's sound event: a named group of weighted sounds in one category; picks one by weight.
package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CacheEntry2 implements ValueHolder {
	private final List<ValueHolder> values = new ArrayList<ValueHolder>();
	private final Random random = new Random();
	private final ResourceLocation key;
	private final double scale;
	private final double offset;
	private final OptionKind kind;

	public CacheEntry2(ResourceLocation key, double scale, double offset, OptionKind kind) {
		this.key = key;
		this.scale = scale;
		this.offset = offset;
		this.kind = kind;
	}

	public ResourceLocation getKey() {
		return this.key;
	}

	public ResourceLocation getLocation() {
		return this.key;
	}

	public ResourceLocation getName() {
		return this.key;
	}

	public OptionKind getKind() {
		return this.kind;
	}

	public OptionKind getOptionKind() {
		return this.kind;
	}

	public void addValue(ValueHolder value) {
		this.values.add(value);
	}

	// The summed weight of its sounds.
	public int getPriority() {
		int total = 0;
		for (ValueHolder value : this.values) {
			total += value.getCount();
		}
		return total;
	}

	// One of its sounds, picked by weight, with this entry's scale and offset applied; the default placement when it holds none.
	public Placement getPlacement() {
		int total = this.getPriority();
		if (this.values.isEmpty() || total == 0) {
			return AssetManifestLoader.DEFAULT_PLACEMENT;
		}
		int pick = this.random.nextInt(total);
		for (ValueHolder value : this.values) {
			pick -= value.getCount();
			if (pick < 0) {
				Placement placement = new Placement((Placement) value.getValue());
				placement.setScale(placement.getScale() * this.scale);
				placement.setOffset(placement.getOffset() * this.offset);
				return placement;
			}
		}
		return AssetManifestLoader.DEFAULT_PLACEMENT;
	}

	@Override
	public int getCount() {
		return this.getPriority();
	}

	@Override
	public Object getValue() {
		return this.getPlacement();
	}
}
