// Stand-in for the host game's scoreboard: objectives (Slot) by name and by criterion, the objective shown in each of the 19 display slots (DataSerializer's count), scores (Binding) per name and objective, teams (Group) by name and each name's team. The on... hooks do nothing here; the networked scoreboard (NetworkedRegistry) overrides them to send the changes.
package flashy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
	private final Map<String, Slot> slots = new LinkedHashMap<>();
	private final Map<AbstractRegistry, List<Slot>> slotsByType = new HashMap<>();
	private final Map<String, Map<Slot, Binding>> bindings = new LinkedHashMap<>();
	private final Slot[] display = new Slot[19];
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Group> groupOf = new HashMap<>();

	public Slot getSlotByName(String name) {
		return this.slots.get(name);
	}

	public Slot addSlot(String name, AbstractRegistry type) {
		Slot slot = new Slot(this, name, type);
		this.slotsByType.computeIfAbsent(type, k -> new ArrayList<>()).add(slot);
		this.slots.put(name, slot);
		this.onSlotAdded(slot);
		return slot;
	}

	public Collection<Slot> getObjectives(AbstractRegistry type) {
		List<Slot> list = this.slotsByType.get(type);
		return list == null ? new ArrayList<>() : new ArrayList<>(list);
	}

	public Collection<Slot> getSlots() {
		return this.slots.values();
	}

	public Slot getSlot(int index) {
		return this.display[index];
	}

	public void setSlot(int index, Slot slot) {
		this.display[index] = slot;
	}

	/** The score of the name on the objective, made (at 0) when it has none. */
	public Binding bind(String name, Slot slot) {
		Map<Slot, Binding> scores = this.bindings.computeIfAbsent(name, k -> new LinkedHashMap<>());
		Binding binding = scores.get(slot);
		if (binding == null) {
			binding = new Binding(this, slot, name);
			scores.put(slot, binding);
		}
		return binding;
	}

	public Binding getScore(String name, Slot slot) {
		return this.bind(name, slot);
	}

	public Collection<Binding> getBindingsFor(Slot slot) {
		List<Binding> list = new ArrayList<>();
		for (Map<Slot, Binding> scores : this.bindings.values()) {
			Binding binding = scores.get(slot);
			if (binding != null) {
				list.add(binding);
			}
		}
		return list;
	}

	public Collection<Binding> getAllBindings() {
		List<Binding> list = new ArrayList<>();
		for (Map<Slot, Binding> scores : this.bindings.values()) {
			list.addAll(scores.values());
		}
		return list;
	}

	public Group getGroup(String name) {
		return this.groups.get(name);
	}

	public Group addGroup(String name) {
		Group group = new Group(this, name);
		this.groups.put(name, group);
		this.onGroupCreated(group);
		return group;
	}

	public Collection<Group> getGroups() {
		return this.groups.values();
	}

	/** Puts the name into the team (out of any team it was in); false when there is no such team. */
	public boolean addAlias(String alias, String groupName) {
		Group group = this.getGroup(groupName);
		if (group == null) {
			return false;
		}
		Group previous = this.groupOf.get(alias);
		if (previous != null) {
			this.removeAliasTo(alias, previous);
		}
		this.groupOf.put(alias, group);
		group.getNames().add(alias);
		return true;
	}

	public void removeAliasTo(String alias, Group group) {
		this.groupOf.remove(alias);
		group.getNames().remove(alias);
	}

	public void onSlotAdded(Slot slot) {
	}

	public void onSlotRemoved(Slot slot) {
	}

	public void onSlotCleared(Slot slot) {
	}

	public void onBindingAdded(Binding binding) {
	}

	public void onBindingRemoved(String name, Slot slot) {
	}

	public void onKeyRemoved(String name) {
	}

	public void onGroupChanged(Group group) {
	}

	public void onGroupCreated(Group group) {
	}

	public void onGroupRemoved(Group group) {
	}

	/** (render) Told of an entity the world removed (WorldEventRenderer); the stand-in drops nothing. */
	public void remove(Entity entity) {
	}
}
