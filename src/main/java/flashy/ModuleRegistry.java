package flashy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds elements keyed by title, so iteration order follows the HashMap and not the order of
 * registration.
 */
public class ModuleRegistry {
    private final HashMap entries = new HashMap();

    @MemberMarker
    public void update(IntBox ic) {
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            LabeledElement gt = (LabeledElement) iterator.next();
            // Every element whose priority equals the box value flips, so several can toggle on
            // one value.
            if (ic.getValue() == gt.getPriority()) {
                gt.updateActive(!gt.isActive(), true);
            }
        }

    }

    /**
     * Anything that is not a LabeledElement is silently ignored.
     */
    public void register(Object o) {
        if (o instanceof LabeledElement) {
            LabeledElement gt = (LabeledElement) o;
            // containsValue compares values with equals and scans the whole map. An element that
            // passes replaces any earlier entry with an equal title.
            if (!this.entries.containsValue(gt)) {
                this.entries.put(gt.getTitle(), gt);
            }
        }
    }

    /**
     * This is the live map, so changes made by callers change the registry.
     */
    public HashMap getEntries() {
        return this.entries;
    }

    public void registerAll() {
        this.register(new Module01());
        this.register(new Module02());
        this.register(new Module03());
        this.register(new Module04());
        this.register(new Module05());
        this.register(new Module06());
        this.register(new Module07());
        this.register(new Module08());
        this.register(new Module09());
        this.register(new Module10());
        this.register(new Module11());
        this.register(new Module12());
        this.register(new Module13());
        this.register(new Module14());
        this.register(new Module15());
        this.register(new Module16());
        this.register(new Module17());
        this.register(new Module18());
        this.register(new Module19());
        this.register(new Module20());
        this.register(new Module21());
        this.register(new Module22());
        this.register(new Module23());
        this.register(new Module24());
        // Module13 is registered a second time here, and Module28 again further down. Each new
        // instance is stored unless containsValue finds an equal value.
        this.register(new Module13());
        this.register(new Module25());
        this.register(new Module26());
        this.register(new Module27());
        this.register(new Module28());
        this.register(new Module29());
        this.register(new Module30());
        this.register(new Module31());
        this.register(new Module32());
        this.register(new Module33());
        this.register(new Module34());
        this.register(new Module35());
        this.register(new Module36());
        this.register(new Module37());
        this.register(new Module38());
        this.register(new Module39());
        this.register(new Module40());
        this.register(new Module41());
        this.register(new Module42());
        this.register(new Module43());
        this.register(new Module44());
        this.register(new Module45());
        this.register(new Module46());
        this.register(new Module47());
        this.register(new Module48());
        this.register(new Module49());
        this.register(new Module50());
        this.register(new Module51());
        this.register(new Module52());
        this.register(new Module53());
        this.register(new Module54());
        this.register(new Module55());
        this.register(new Module56());
        this.register(new Module57());
        this.register(new Module58());
        this.register(new Module28());
        this.register(new Module59());
        this.register(new Module60());
        this.register(new Module61());
        this.register(new Module62());
        this.register(new Module63());
        this.register(new Module64());
        this.register(new Module65());
        this.register(new Module66());
        this.register(new Module67());
        this.register(new Module68());
        this.register(new Module69());
        this.register(new Module70());
        this.register(new Module71());
        this.register(new Module72());
        this.register(new Module73());
        this.register(new Module74());
        this.register(new Module75());
    }


    /**
     * This is a case-insensitive substring match on titles, so an empty name matches every
     * element.
     */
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
     * The lookup is an exact, case-sensitive title match. An unknown name makes get return null,
     * and isActive then throws NullPointerException.
     */
    public boolean isEnabled(String name) {
        return ((LabeledElement) getEntries().get(name)).isActive();
    }

    public ModuleRegistry() {
        // Field initializers have already run, so entries exists if update is reached during
        // registration.
        ClientContext.eventBus.register(this);
    }

    private static void collectByName(String name, ArrayList results, LabeledElement gt) {
        if (!gt.getTitle().toLowerCase().contains(name.toLowerCase())) return;

        results.add(gt);
    }

    private static void collectByCategory(Category category, ArrayList results, LabeledElement gt) {
        // A null kind throws NullPointerException here.
        if (!gt.getKind().equals(category)) return;

        results.add(gt);
    }

}
