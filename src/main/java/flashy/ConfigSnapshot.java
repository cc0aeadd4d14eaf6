package flashy;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Iterator;

public class ConfigSnapshot {
	private int level;
	private boolean enabled;
	private String name;
	private HashMap entries;
	private static final long keySeed = CachedNode.combine(0xed94a6f503b70236L ^ 0xec30f11c55004ac8L,
			0xe2cb0d307e5c59ddL ^ 0x30aa8f529c8780ddL, MethodHandles.lookup().lookupClass())
			.findNext(0xf7dbfd7dc539b26eL ^ 0xf7dbf4147ed39f62L);
	
	public ConfigSnapshot(LabeledElement mod) {
		name=mod.getTitle();
		boolean skipCheck = Flags.isSet();
		enabled=mod.isActive();
		level=mod.getPriority();
		entries=new HashMap();
		// with the flag set, next() is called before the first hasNext() check
		for (final Iterator iterator = mod.getEntries().values().iterator(); skipCheck || iterator.hasNext(); skipCheck = false) {
			final Setting setting = (Setting) iterator.next();
			entries.put(setting.getName(), setting.getValueString());
		}
	}
	
	public int getLevel() {
		return level;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	public HashMap getEntries() {
		return entries;
	}
	
	public ConfigSnapshot(String name, boolean enabled, int level, HashMap entries) {
		this.name=name;
		this.enabled=enabled;
		this.level=level;
		this.entries=entries;
	}
	
	public String getName() {
		return name;
	}

}
