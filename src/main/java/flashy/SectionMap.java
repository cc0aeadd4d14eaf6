/*
 * Indexes Section objects by name for getSection, which throws MissingSectionException when a name
 * is absent. Instances are built either from a collection of sections or by merging the section
 * tables of a list of other maps. fromJson reads one through a shared Gson set up with
 * SectionMapAdapter and RuleAdapter.
 */
package flashy;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SectionMap {

    static final Gson gson;
    private final Map sections;
    private static final long seed = CachedNode.open(0xb81165061099d040L ^ 0x580cd1eb3dd44443L, 0xdf42b6b8c193f513L ^ 0x73da55ccc6994afbL, MethodHandles.lookup().lookupClass()).derive(0x38d38b0851ea9facL ^ 0x38d3e9d2fd272801L);
    private static boolean assertionsOff;

    /**
     * Throws instead of returning null, handing this map to the exception so the caller can see
     * which table lacked the name.
     */
    public Section getSection(String name) {
        long l = seed ^ (0xb28d4b8de372c7c1L ^ 0xb28d5fcdfb617335L);
        Section section = (Section) sections.get(name);
        if (section == null) {
            throw new MissingSectionException(this);
        } else {
            return section;
        }
    }

    /**
     * Merges with putAll in list order, so a name present in several maps keeps the section from
     * the last one. With Flags.flagTwo() false the loop calls next() before any hasNext() check,
     * so the list must then be non-empty.
     */
    public SectionMap(List list) {
        long l = seed ^ (0xdfa6cef6c55df0aeL ^ 0xdfa691b58b302232L);
        boolean flag = Flags.flagTwo();
        sections = Maps.newHashMap();
        Iterator iterator = list.iterator();
        // step 1 looks for a further element, step 0 merges the next one
        int step = flag ? 1 : 0;
        while (true) {
            if (step != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                step = 0;
                continue;
            }
            SectionMap map = (SectionMap) iterator.next();
            sections.putAll(map.sections);
            step = 1;
        }
    }

    /**
     * With Flags.flagOne() true any SectionMap counts as equal; otherwise the section tables are
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        long l = seed ^ (0xc30a3eb7340d94e6L ^ 0xc30a43884526a261L);
        boolean flag = Flags.flagOne();
        Object target = this;
        if (!flag) {
            if (target == obj) {
                if (assertionsOff) {
                    throw null;
                }
                return true;
            }
            target = obj;
        }
        boolean isMap = target instanceof SectionMap;
        if (flag) {
            return isMap;
        }
        if (!isMap) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        SectionMap other = (SectionMap) obj;
        return sections.equals(other.sections);
    }

    @Override
    public int hashCode() {
        return sections.hashCode();
    }

    /**
     * A List argument would select the List constructor, which expects SectionMaps, so callers
     * holding sections cast to Collection as SectionMapAdapter does. Duplicate keys keep the later
     * section.
     */
    public SectionMap(Collection collection) {
        long l = seed ^ (0xfe315d713c39d488L ^ 0xfe31768a25f86db4L);
        boolean flag = Flags.flagOne();
        sections = Maps.newHashMap();
        Iterator iterator = collection.iterator();
        // step 1 looks for a further element, step 0 stores the next one
        int step = flag ? 0 : 1;
        while (true) {
            if (step != 0) {
                if (!iterator.hasNext()) {
                    return;
                }
                step = 0;
                continue;
            }
            Section section = (Section) iterator.next();
            sections.put(Section.keyOf(section), section);
            step = 1;
        }
    }

    private static MissingSectionException passThrough(MissingSectionException exception) {
        return exception;
    }

    public static SectionMap fromJson(Reader reader) {
        return (SectionMap) gson.fromJson(reader, SectionMap.class);
    }

    static {
        // Creating the adapters here also initialises RuleAdapter, whose static block builds its
        // string table.
        gson = (new GsonBuilder()).registerTypeAdapter(SectionMap.class, new SectionMapAdapter()).registerTypeAdapter(Rule.class, new RuleAdapter()).create();
    }
}
