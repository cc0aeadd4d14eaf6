/*
 * Keeps every connected player's view of a scoreboard in step with the server. Most overridden
 * hooks first let Scoreboard apply the change, then broadcast a matching packet through the game's
 * player list, then call flushChanges so an attached DataSerializer is marked dirty. activeSlots
 * records which slots have been sent to clients: announceSlot adds to it, retractSlot removes from
 * it, and the slot hooks check it before sending. Display positions are the indices 0 to 18,
 * scanned by buildBindingMessages, buildSlotMessages and countSlotUsage.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NetworkedRegistry extends Scoreboard {
    private static final long key;
    /**
     * Slots whose data has been sent to all players; membership decides whether slot updates are
     * broadcast or deferred.
     */
    private final Set activeSlots;
    private final Game game;
    /**
     * Optional; while it is null, flushChanges does nothing.
     */
    private DataSerializer serializer;
    
    /**
     * Called at the end of each mutating hook; it only marks the serializer dirty and sends no
     * packets itself.
     */
    protected void flushChanges() {
        long localKey = key ^ (0xC6DB38E7B3F38E0FL ^ 0xC6DB33CBABC285FFL);
        try {
            if (this.serializer != null) {
                this.serializer.markDirty();
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    /**
     * Sends every player the messages from buildSlotMessages, then drops the slot from activeSlots
     * so later updates for it are no longer broadcast.
     */
    public void retractSlot(Slot slot) {
        List messages = this.buildSlotMessages(slot);
        try {
            Iterator playerIterator = this.game.getPlayerList().getPlayers().iterator();
            while (playerIterator.hasNext()) {
                ServerPlayerEntity player = (ServerPlayerEntity)playerIterator.next();
                Iterator messageIterator = messages.iterator();
                while (messageIterator.hasNext()) {
                    Message message = (Message)messageIterator.next();
                    player.connection.sendPacket(message);
                }
            }
            this.activeSlots.remove(slot);
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    /**
     * On the path where Flags.isActive() is true, the list holds an ItemEntry built with 0, then a
     * Marker5 for each index 0–18 currently showing the slot, then a Descriptor2 for each of the
     * slot's bindings, in that order.
     */
    public List buildBindingMessages(Slot slot) {
        long localKey = key ^ (0x748CD73F2812FD30L ^ 0x748CE39807D09BC7L);
        List messages = Lists.newArrayList();
        boolean flag = !Flags.isActive();
        messages.add(new ItemEntry(slot, 0));
        int index = 0;
        try {
            // with the flag set the first index is checked before the bound
            boolean checkBound = !flag;
            while (true) {
                if (checkBound) {
                    if (index < 19) {
                        checkBound = false;
                        continue;
                    }
                    Iterator bindingIterator = this.getBindingsFor(slot).iterator();
                    if (!flag) {
                        while (bindingIterator.hasNext()) {
                            Binding binding = (Binding)bindingIterator.next();
                            messages.add(new Descriptor2(binding));
                        }
                        return messages;
                    }
                } else if (this.getSlot(index) == slot) {
                    messages.add(new Marker5(index, slot));
                }
                index++;
                checkBound = true;
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    public void setSerializer(DataSerializer serializer) {
        this.serializer = serializer;
    }
    @Override
    public void onBindingAdded(Binding binding) {
        long localKey = key ^ (0x5E5E17B2620738FEL ^ 0x5E5E779457382099L);
        try {
            super.onBindingAdded(binding);
            if (this.activeSlots.contains(binding.getSlot())) {
                this.game.getPlayerList().broadcastToAll(new Descriptor2(binding));
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
        // Runs only if no FlashyException escaped the block above.
        this.flushChanges();
    }
    @Override
    public void onKeyRemoved(String name) {
        super.onKeyRemoved(name);
        this.game.getPlayerList().broadcastToAll(new Descriptor2(name));
        this.flushChanges();
    }
    @Override
    public void onSlotCleared(Slot slot) {
        // No packet is sent here; only the serializer is marked dirty.
        super.onSlotCleared(slot);
        this.flushChanges();
    }
    @Override
    public void setSlot(int index, Slot slot) {
        long localKey = key ^ (0xD6146415708E7486L ^ 0xD61405267B49BDE0L);
        Slot previous = this.getSlot(index);
        try {
            super.setSlot(index, slot);
            if (previous != slot && previous != null) {
                if (this.countSlotUsage(previous) > 0) {
                    this.game.getPlayerList().broadcastToAll(new Marker5(index, slot));
                } else {
                    this.retractSlot(previous);
                }
            }
            // A slot that clients already know only gets its new position. An unknown slot is
            // announced in full, and that also places it at this index, because
            // buildBindingMessages scans the already updated table.
            if (slot != null) {
                if (this.activeSlots.contains(slot)) {
                    this.game.getPlayerList().broadcastToAll(new Marker5(index, slot));
                } else {
                    this.announceSlot(slot);
                }
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
        this.flushChanges();
    }
    /**
     * Starts with an ItemEntry built with 1, where announcing uses 0, followed by a Marker5 for
     * every index showing the slot; retractSlot sends this list.
     */
    public List buildSlotMessages(Slot slot) {
        List messages = Lists.newArrayList();
        messages.add(new ItemEntry(slot, 1));
        int index = 0;
        try {
            while (index < 19) {
                if (this.getSlot(index) == slot) {
                    messages.add(new Marker5(index, slot));
                }
                index++;
            }
            return messages;
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    /**
     * Builds the list once and sends the same messages to each player in turn. The slot is added
     * to activeSlots only after all sends finish.
     */
    public void announceSlot(Slot slot) {
        List messages = this.buildBindingMessages(slot);
        try {
            Iterator playerIterator = this.game.getPlayerList().getPlayers().iterator();
            while (playerIterator.hasNext()) {
                ServerPlayerEntity player = (ServerPlayerEntity)playerIterator.next();
                Iterator messageIterator = messages.iterator();
                while (messageIterator.hasNext()) {
                    Message message = (Message)messageIterator.next();
                    player.connection.sendPacket(message);
                }
            }
            this.activeSlots.add(slot);
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
    }
    @Override
    public void onBindingRemoved(String name, Slot slot) {
        super.onBindingRemoved(name, slot);
        this.game.getPlayerList().broadcastToAll(new Descriptor2(name, slot));
        this.flushChanges();
    }
    @Override
    public void onGroupChanged(Group group) {
        super.onGroupChanged(group);
        this.game.getPlayerList().broadcastToAll(new GroupEvent(group, (int)((long)1048587 ^ 1048585L)));
        this.flushChanges();
    }
    @Override
    public void removeAliasTo(String alias, Group group) {
        super.removeAliasTo(alias, group);
        this.game.getPlayerList().broadcastToAll(new GroupEvent(group, Arrays.asList(alias), (int)((long)401735680 ^ 401735684L)));
        this.flushChanges();
    }
    @Override
    public void onGroupCreated(Group group) {
        super.onGroupCreated(group);
        this.game.getPlayerList().broadcastToAll(new GroupEvent(group, 0));
        this.flushChanges();
    }
    @Override
    public void onGroupRemoved(Group group) {
        super.onGroupRemoved(group);
        this.game.getPlayerList().broadcastToAll(new GroupEvent(group, 1));
        this.flushChanges();
    }
    @Override
    public void onSlotRemoved(Slot slot) {
        // Clients are told to drop the slot only if it had been announced; retractSlot also
        // removes it from activeSlots.
        long localKey = key ^ (0xD39B340F2FAA4F2CL ^ 0xD39B3F0BA17DB33AL);
        try {
            super.onSlotRemoved(slot);
            if (this.activeSlots.contains(slot)) {
                this.retractSlot(slot);
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
        this.flushChanges();
    }
    @Override
    public boolean addAlias(String alias, String groupName) {
        long localKey = key ^ (0x55CB64D46B5D2333L ^ 0x55CB643FEF0FCF2BL);
        boolean added;
        if (super.addAlias(alias, groupName)) {
            Group group = this.getGroup(groupName);
            this.game.getPlayerList().broadcastToAll(new GroupEvent(group, Arrays.asList(alias), 3));
            this.flushChanges();
            added = true;
        } else {
            added = false;
        }
        return added;
    }
    /**
     * Counts the indices 0–18 that hold this exact slot, compared by reference; a slot shown at
     * indices 1 and 5 gives 2.
     */
    public int countSlotUsage(Slot slot) {
        int count = 0;
        int index = 0;
        try {
            while (index < 19) {
                if (this.getSlot(index) == slot) {
                    count++;
                }
                index++;
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
        return count;
    }
    @Override
    public void onSlotAdded(Slot slot) {
        long localKey = key ^ (0xF1E13D5BF573AB51L ^ 0xF1E1771C04B669BEL);
        try {
            super.onSlotAdded(slot);
            if (this.activeSlots.contains(slot)) {
                this.game.getPlayerList().broadcastToAll(new ItemEntry(slot, 2));
            }
        } catch (FlashyException ex) {
            throw passThrough(ex);
        }
        this.flushChanges();
    }
    public NetworkedRegistry(Game game) {
        // Starts with no announced slots and no serializer.
        super();
        this.activeSlots = Sets.newHashSet();
        this.game = game;
    }
    /**
     * Returns the exception unchanged, so each catch block rethrows the same FlashyException.
     */
    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }
    
    static {
        key = CachedNode.combine(0x6B552C0DD19BFD0DL ^ 0xD1DDAE6EADF295A3L, 0xBF3C69933BB9BAE2L ^ 0xFC565FDA83DF02FEL, MethodHandles.lookup().lookupClass()).findNext(0xEA3F2174495EBE4EL ^ 0xEA3F4B25219CD71DL);
    }
}
