/*
 * Carries a map from registry entries to integers, sent as a varint count followed by name and
 * varint pairs. Read rebuilds a fresh HashMap, resolving each name through Action3.fetch and
 * dropping names it cannot resolve, so the read map may hold fewer entries than the count sent.
 */
package flashy;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

public class PageCache2 implements Message {
	
	private Map entries;
	
	/**
	 * The map is stored by reference, so later changes to it show up in write.
	 */
	public PageCache2(Map entries) {
		this.entries = entries;
	}

	@Override
	public void write(DataStream buffer) throws IOException {
		// Keys must be RegistryEntry and values Integer, or the casts below throw
		// ClassCastException.
		buffer.writeVarInt(entries.size());
        for(Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry ent = (Map.Entry)it.next();
            buffer.writeString(((RegistryEntry)ent.getKey()).name);
            buffer.writeVarInt(((Integer)ent.getValue()).intValue());
        }

	}

	public Map getEntries() {
		return entries;
	}

	public PageCache2() {
	}

	@Override
	public void read(DataStream buffer) throws IOException {
		int size = buffer.readVarInt();
        // Replaces any map given to the constructor.
        entries = Maps.newHashMap();
        int i = 0;
        // Example: size 3 with one unknown name consumes all three pairs but leaves two entries in
        // the map.
        do {
            if(i >= size)
                return;
            RegistryEntry unit = Action3.fetch(buffer.readString(32767));
            // The value is read even for an unknown name so the stream stays aligned with the next
            // pair.
            int value = buffer.readVarInt();
            // entries whose name is not known are skipped
            if(unit != null)
                entries.put(unit, value);
            // Counts every pair, resolved or not, so the loop stops after exactly size pairs.
            i++;
        } while(true);
	}

	@Override
	public void accept(Visitable visitor) {
		accept((PlayPacketHandler)visitor);
	}

	public void accept(PlayPacketHandler handler) {
		handler.visit(this);
	}

	private static final long key = KeyDeriver.derive(0x96fdd94b5fe85d23L ^ 0x34b4b993b08d753L, 0xce10fb6d19195979L ^ 0x66a59d07957af23dL, MethodHandles.lookup().lookupClass()).key(0xa4ea13070552d008L ^ 0xa4eaf6cc24463d99L
	);
	public static boolean $assertionsDisabled$;

}
