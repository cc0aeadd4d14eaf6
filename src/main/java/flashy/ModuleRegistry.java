/*
 * Keeps LabeledElement instances in a map keyed by title and registers itself on the client event
 * bus when built. An IntBox event flips the active state of each element whose priority matches
 * its value. registerAll fills the map with a fixed set of elements. Lookups filter the values by
 * case-insensitive title substring or by category, while isEnabled reads one entry by exact title.
 */
package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ModuleRegistry {
    private final HashMap entries = new HashMap();
    /**
     * The toggle group of a module that the project names only through the held item renderer;
     * its module is not in the project, so nothing sets it.
     */
    public static ToggleGroup settings;

    /**
     * Every entry whose priority equals the IntBox value is toggled, so entries sharing a priority
     * flip together.
     */
    @MemberMarker
    public void update(IntBox ic) {
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            LabeledElement gt = (LabeledElement) iterator.next();
            if (ic.getValue() == gt.getPriority()) {
                gt.updateActive(!gt.isActive(), true);
            }
        }

    }

    /**
     * Non-LabeledElement objects are ignored, and an element already stored is skipped. A
     * different element with an existing title replaces the old entry.
     */
    public void register(Object o) {
        if (o instanceof LabeledElement) {
            LabeledElement gt = (LabeledElement) o;
            if (!this.entries.containsValue(gt)) {
                this.entries.put(gt.getTitle(), gt);
            }
        }
    }

    public HashMap getEntries() {
        return this.entries;
    }

    public void registerAll() {
        this.register(new AutoPilot());
        this.register(new ClickRhythm());
        this.register(new DesStringDecoder());
        this.register(new DesStringTable());
        this.register(new HitboxRenderer());
        this.register(new HudElement2());
        this.register(new HudOverlay());
        this.register(new ItemSorter());
        this.register(new KeyHandler());
        this.register(new NameTagRenderer());
        this.register(new PlayerSpawnScreen());
        this.register(new PolygonOffsetLayer());
        this.register(new SkeletonRenderer());
        this.register(new WorldLineRenderer());
    }


    public ArrayList findByName(String name) {
        ArrayList results = new ArrayList();
        this.entries.values().forEach((given) -> {
            collectByName(name, results, (LabeledElement) given);
        });
        return results;
    }

    public ArrayList findByCategory(Category category) {
        ArrayList results = new ArrayList();
        this.entries.values().forEach((given) -> {
            collectByCategory(category, results, (LabeledElement) given);
        });
        return results;
    }

    /**
     * The lookup is exact and case-sensitive; an unknown title yields null and a
     * NullPointerException here.
     */
    public boolean isEnabled(String name) {
        return ((LabeledElement) getEntries().get(name)).isActive();
    }

    public ModuleRegistry() {
        Client.eventBus.register(this);
    }

    private static void collectByName(String name, ArrayList results, LabeledElement gt) {
        if (!gt.getTitle().toLowerCase().contains(name.toLowerCase())) return;

        results.add(gt);
    }

    private static void collectByCategory(Category category, ArrayList results, LabeledElement gt) {
        if (!gt.getKind().equals(category)) return;

        results.add(gt);
    }

}
