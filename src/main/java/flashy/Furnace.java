/*
 * Once every 80 world ticks, or on event 1, this block entity rebuilds its state in two passes.
 * First it scans the column above its position into a list of Segment pieces, one per run of equal
 * float arrays taken from stained glass. Then it counts complete square layers of emerald, gold,
 * diamond or iron blocks below, up to four, into timer. On the server, while the beam is active,
 * nearby players get the effect in slotA, and at four layers either a stronger slotA or also
 * slotB. The tag keys, default name and identifier are strings decoded lazily through call sites
 * cached in CallLinker cells.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Furnace extends AbstractState implements Updatable, ItemSlots {

	/**
	 * Rebuilt from scratch by rebuildSegments; getSegments hands out this same list, so callers
	 * see every later rebuild.
	 */
	private final List segments;
	/**
	 * Number of consecutive complete layers below (0 to 4) after a rebuild; also readable and
	 * writable as property 0.
	 */
	private int timer;
	/**
	 * World time of the previous getFadeAmount call, used to measure how long the beam went
	 * unrendered.
	 */
	private long lastTick;
	/**
	 * True only when nothing opaque blocks the column above and at least one layer is complete.
	 */
	private boolean active;
	/**
	 * Effect ids chosen for the beam; setProperty and readNbt pass them through resolveSlot, so
	 * they hold 0 or an accepted id.
	 */
	private int slotA;
	private int slotB;
	private ItemStack2 stack;
	/**
	 * Fade level kept within 0 to 1 by getFadeAmount.
	 */
	private float progress;
	/**
	 * Custom name; null or empty means the decoded default text is shown.
	 */
	private String label;


	/**
	 * Returns i only when StatusEffect.all[i] is one of the six listed effects; an out-of-range
	 * index, a null entry or any other effect gives 0, which applyToEntities treats as no effect.
	 * Example: i = -1 gives 0.
	 */
	private int resolveSlot(int i) {
		if(i < 0 || i >= StatusEffect.all.length || StatusEffect.all[i] == null)
			return 0;
		StatusEffect effect = StatusEffect.all[i];
		if(effect == StatusEffect.speed || effect == StatusEffect.haste || effect == StatusEffect.resistance || effect == StatusEffect.jumpBoost || effect == StatusEffect.strength || effect == StatusEffect.regeneration)
			return i;
		return 0;
	}

	public Furnace() {
		segments = Lists.newArrayList();
		// Starting at -1 makes the first rebuild that finds four layers count as a rise (i <
		// timer), so the award can fire then.
		timer = -1;
	}

	@Override
	public void setProperty(int i, int j) {
		// Property ids: 0 sets timer and falls into default's break, 1 and 2 set the effect slots
		// after validation, and any other id is ignored; getStackLimit reads them back with the
		// same ids.
		switch(i) {
			case 0: // '\0'
				timer = j;
				// fall through

			default:
				break;

			case 1: // '\001'
				slotA = resolveSlot(j);
				break;

			case 2: // '\002'
				slotB = resolveSlot(j);
				break;
		}
	}

	@Override
	public int getSlotCount() {
		return 1;
	}

	@Override
	public ItemStack2 takeItem(int i, int j) {
		// Only slot 0 exists. Taking at least the whole count empties the slot; otherwise the
		// stored stack shrinks in place and a new stack of j with the same item and metadata is
		// returned. Example: count 5, j = 2 leaves 3 and returns 2.
		if(i != 0 || stack == null)
			return null;
		if(j >= stack.count) {
			ItemStack2 stack = this.stack;
			this.stack = null;
			return stack;
		} else {
			ItemStack2 stack = this.stack;
			stack.count -= j;
			return new ItemStack2(this.stack.getItem(), j, this.stack.getMetadata());
		}
	}

	@Override
	public ItemStack2 peekItem(int i) {
		// Removes the stored stack as well as returning it, leaving the slot empty.
		if(i != 0 || stack == null)
			return null;
		ItemStack2 stack = this.stack;
		this.stack = null;
		return stack;
	}

	@Override
	public ItemStack2 getItem(int i) {
		return i != 0 || stack == null ? null : stack;
	}

	@Override
	public void setItem(int i, ItemStack2 stack) {
		// Any index other than 0 is ignored; passing null clears the slot.
		if(i != 0) {
			return;
		} else {
			this.stack = stack;
			return;
		}
	}

	@Override
	public int getStackLimit(int i) {
		// Mirrors setProperty: 0 gives timer, 1 slotA, 2 slotB, anything else 0.
		switch(i) {
			case 0: // '\0'
				return timer;

			default:
				return 0;

			case 1: // '\001'
				return slotA;

			case 2: // '\002'
				return slotB;
		}
	}

	@Override
	public boolean canPlace(int i, ItemStack2 stack) {
		// Only an emerald, diamond, gold ingot or iron ingot is accepted, whatever index i is.
		if(stack.getItem() != Items.emerald)
			if(stack.getItem() != Items.diamond)
				if(stack.getItem() != Items.goldIngot)
					if(stack.getItem() != Items.ironIngot)
						return false;
					else
						return true;
				else
					return true;
			else
				return true;
		else
			return true;
	}

	@Override
	public void writeNbt(CompoundTag tag) {
		// Each key method takes an int and a long built from constants mixed with the class seed;
		// together they pick and unlock one string-table entry, so changing any constant or the
		// seed selects a different or unreadable entry.
		long key = seed ^ (0xeb49d5b3e8e1df50L ^ 0xeb49a24c6592b3beL);
		// The base class writes its own fields before the three values are added.
		super.writeNbt(tag);
		tag.putInt(slotAWriteKey((int)((long)450418351 ^ 450406164), 0x20f19685a3b7e7d3L ^ 0x37ef29f1f28ca41fL ^ key), slotA);
		tag.putInt(slotBWriteKey((int)((long)-1851586989 ^ -1851564010), 0xb54c3de4b6b66f81L ^ 0xde1ef52526bcbbb5L ^ key), slotB);
		tag.putInt(timerWriteKey((int)((long)1892994407 ^ 1892975995), 0xd8891b5e0471eb8aL ^ 0xe669373598aa11e0L ^ key), timer);
	}

	@Override
	public void readNbt(CompoundTag tag) {
		long key = seed ^ (0xf203605c2a051ca5L ^ 0xf20337a1f56bfa44L);
		super.readNbt(tag);
		// Stored effect ids go back through resolveSlot, so a tag holding an unaccepted id reads
		// as 0; timer is read unchecked.
		slotA = resolveSlot(tag.getInt(slotAReadKey((int)((long)2049068647 ^ 2049078995), 0xb2d7078bd88d2604L ^ 0x8185d84aa45826cbL ^ key)));
		slotB = resolveSlot(tag.getInt(slotBReadKey((int)((long)707145145 ^ 707137113), 0xbe8c035199ec398eL ^ 0xc3f57113c416a213L ^ key)));
		timer = tag.getInt(timerReadKey((int)((long)-1523474824 ^ -1523481593), 0x1f5802185df6bc79L ^ 0x30d0f04d0b889e7cL ^ key));
	}

	@Override
	public void startViewing(Player2 player) {
	}

	@Override
	public void stopViewing(Player2 player) {
	}

	@Override
	public void reset() {
		stack = null;
	}

	@Override
	public double getRenderDistanceSq() {
		// 65536 is 256 squared, a squared distance.
		return 65536D;
	}

	@Override
	public BlockAllocator createMenu(Context inventory, Player2 player) {
		return new GridWorld(inventory, this);
	}

	@Override
	public String getDisplayName() {
		long key = seed ^ (0x9ad56d61367b5812L ^ 0x9ad57c0717d4c2d3L);
		// A non-empty label wins; otherwise the default text comes from the string table through
		// its own call site.
		return hasLabel() ? label : defaultLabelText((int)((long)598129410 ^ 598140416), 0x6146a10f797290cdL ^ 0x4808934b4f68993L ^ key);
	}

	@Override
	public String getIdentifier() {
		// Same string lookup as the other key methods, with the seed-derived part computed inline.
		return identifierText((int)((long)-1203056835 ^ -1203069262), 0xd6a68508a2bb1fc5L ^ 0xb055370087a48c68L ^ (seed ^ (0x5b9f1c81eb4d43cfL ^ 0x5b9f51d70aa55f73L)));
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean hasLabel() {
		// An empty label counts as no label.
		return label != null && label.length() > 0;
	}

	@Override
	public int getSize() {
		return 1;
	}

	@Override
	public boolean onEvent(int i, int j) {
		// Event 1 forces an immediate rebuild and effect pass outside the 80-tick schedule and
		// reports it handled; other events go to the base class.
		if(i == 1) {
			updateTick();
			return true;
		} else {
			return super.onEvent(i, j);
		}
	}

	@Override
	public void update() {
		// Runs only on world times divisible by 80: time 160 rebuilds, 161 returns.
		if(world.getTotalTime() % 80L != 0L) {
			return;
		} else {
			updateTick();
			return;
		}
	}

	/**
	 * Order matters: rebuildSegments sets active and timer, which applyToEntities reads.
	 */
	public void updateTick() {
		rebuildSegments();
		applyToEntities();
	}

	public List getSegments() {
		return segments;
	}

	@Override
	public Message getUpdatePacket() {
		// Sends the full tag, with timer and both effect slots, as type 3 for this position.
		CompoundTag compoundTag = new CompoundTag();
		writeNbt(compoundTag);
		return new SlotEntry2(pos, 3, compoundTag);
	}

	@Override
	public int getVersion() {
		return 3;
	}

	/**
	 * When active, each call first subtracts gap/40 if more than one tick has passed since the
	 * last call (floored at 0), then adds 0.025, capped at 1. Example: progress 0.5 and a gap of
	 * 20 gives 0.5 - 0.5 = 0, then 0.025; a gap of 1 gives 0.525. When inactive it returns 0
	 * without touching progress or lastTick.
	 */
	public float getFadeAmount() {
		if(!active) {
			return 0.0F;
		} else {
			int j = (int)(world.getTotalTime() - lastTick);
			lastTick = world.getTotalTime();
			if(j > 1)
				if((progress -= (float)j / 40F) < 0.0F)
					progress = 0.0F;
			progress += 0.025F;
			if(progress > 1.0F)
				progress = 1.0F;
			return progress;
		}
	}

	private void rebuildSegments() {
		// Keeps the previous layer count so the award check can compare old and new.
		int i = timer;
		int px = pos.getX();
		int py = pos.getY();
		int pz = pos.getZ();
		timer = 0;
		segments.clear();
		active = true;
		// The beam always starts with one white piece of length 1; each block above either
		// lengthens the current piece or starts a new one.
		Segment seg = new Segment(Weapon.getVariantWeights(BlockType2.WHITE));
		segments.add(seg);
		boolean first = true;
		MutableVector3 cursor = new MutableVector3();
		// Scans from one block above the entity up to y 255.
		for(int y = py + 1; y < 256; y++) {
			BindingState state = world.getBlockState(cursor.set(px, y, pz));
			Block b0 = state.getType();
			float bounds[];
			if(b0 == Blocks.stainedGlass)
				bounds = Weapon.getVariantWeights((BlockType2)state.getValue(Tags2.COLOR));
			else
			if(b0 == Blocks.stainedGlassPane)
				bounds = Weapon.getVariantWeights((BlockType2)state.getValue(Tags.COLOR));
			else {
				// an opaque block other than bedrock cuts the beam off
				if(state.getType().getLightOpacity() >= 15 && state.getType() != Blocks.bedrock) {
					active = false;
					segments.clear();
					break;
				}
				// A transparent block, or bedrock, extends the current piece by one without
				// changing its values.
				seg.tick();
				continue;
			}
			// after the first coloured block the new colour is blended with the current one
			if(!first)
				bounds = new float[] {(seg.getBounds()[0] + bounds[0]) / 2.0F, (seg.getBounds()[1] + bounds[1]) / 2.0F, (seg.getBounds()[2] + bounds[2]) / 2.0F};
			// Exact float comparison: a repeat of the same values lengthens the piece, any
			// difference starts a new one. Blending example: current {0.2, 0.4, 0.6} and glass
			// {0.6, 0.4, 0.2} give {0.4, 0.4, 0.4}.
			if(Arrays.equals(bounds, seg.getBounds()))
				seg.tick();
			else
				segments.add(seg = new Segment(bounds));
			// The first glass is never blended with the white start; blending applies from the
			// second glass on.
			first = false;
		}

		// Layers are counted only when the column above is clear.
		if(active) {
			// count the complete pyramid layers below
			for(int l1 = 1; l1 <= 4; timer = l1++) {
				int yc = py - l1;
				// Layers below y 0 cannot exist, so counting stops there.
				if(yc < 0)
					break;
				boolean complete = true;
				// The outer condition on complete ends the scan as soon as the inner loop finds a
				// wrong block.
				for(int xc = px - l1; xc <= px + l1 && complete; xc++) {
					for(int zc = pz - l1; zc <= pz + l1; zc++) {
						Block bX = world.getBlockState(new MutableVector3(xc, yc, zc)).getType();
						if(bX != Blocks.emeraldBlock && bX != Blocks.goldBlock && bX != Blocks.diamondBlock && bX != Blocks.ironBlock) {
							complete = false;
							break;
						}
					}

				}

				if(!complete)
					break;
			}

			// Open sky without even one complete layer still leaves the beam inactive.
			if(timer == 0)
				active = false;
		}
		// The award below is server-only and needs all four layers.
		if(world.isClient)
			return;
		if(timer != 4)
			return;
		// Fires only when the count rose to 4 since the previous rebuild, so a standing full
		// pyramid awards once, not every 80 ticks. The box spans from the entity down 4 blocks,
		// widened by 10, 5 and 10.
		if(i < timer) {
			List players = world.getEntitiesWithin(Player2.class, new BoundingBox3(px, py, pz, px, py - 4, pz).expand(10D, 5D, 10D));
			Player2 player;
			// The award is given in the update clause, after the player is fetched in the loop
			// body.
			for(Iterator iterator = players.iterator(); iterator.hasNext(); player.award(Message2.fullBeacon))
				player = (Player2)iterator.next();

		}
	}

	private void applyToEntities() {
		// Effects need an active beam, at least one layer, the server side and a chosen slotA.
		if(!active || timer <= 0)
			return;
		if(world.isClient)
			return;
		if(slotA <= 0)
			return;
		// Reach grows by 10 per layer: 3 layers give 40 blocks on each side, and the box is then
		// stretched upward by the world height.
		double extra = timer * 10 + 10;
		int amp = 0;
		// The first effect gets amplifier 1 only with four layers and both slots set to the same
		// effect.
		if(timer >= 4 && slotA == slotB)
			amp = 1;
		int px = pos.getX();
		int py = pos.getY();
		int pz = pos.getZ();
		BoundingBox3 box = (new BoundingBox3(px, py, pz, px + 1, py + 1, pz + 1)).expand(extra, extra, extra).addCoord(0.0D, world.getHeight(), 0.0D);
		List players = world.getEntitiesWithin(Player2.class, box);
		Player2 player;
		// Each player in range gets slotA for 180 ticks.
		for(Iterator iterator = players.iterator(); iterator.hasNext(); player.addEffect(new PotionEffect(slotA, 180, amp, true, true)))
			player = (Player2)iterator.next();

		// slotB is added at amplifier 0 only with four layers, when it differs from slotA and is
		// set.
		if(timer >= 4 && slotA != slotB && slotB > 0) {
			for(Iterator iterator1 = players.iterator(); iterator1.hasNext(); player.addEffect(new PotionEffect(slotB, 180, 0, true, true)))
				player = (Player2)iterator1.next();

		}
	}

	// key material for the string tables, derived when the class is loaded
	private static final long seed = SeedSource.create(0xc70a61eb6105d1abL ^ 0x933f8278a8b5a8ecL, 0xf8000f4fa113679eL ^ 0x53fdacabcb27b5faL, MethodHandles.lookup().lookupClass()).derive(0x2b6deb019563b97bL ^ 0x2b6deca501de778cL);
	/**
	 * Eight entries, still ciphertext after the first decryption in the static block;
	 * decryptString unlocks each with a per-call key.
	 */
	private static final String encodedStrings[];
	/**
	 * Cache parallel to encodedStrings, filled on first use of each index.
	 */
	private static final String decodedStrings[];
	/**
	 * The six effects resolveSlot accepts, grouped by tier.
	 */
	public static final StatusEffect slotTypes[][];

	static {
		try {
			// Created first because decryptString relies on it.
			threadCache = new HashMap<>(13);
			long key = seed ^ (0x938f252ee8947f4dL ^ 0x938f475d4671071eL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte keyBytes[] = new byte[8];
			// Splits the key into big-endian bytes: byte k is the top 8 bits after shifting left
			// by 8k, so 0x0102030405060708 gives 01 through 08.
			keyBytes[0] = (byte)(int)(key >>> 56);
			for(int k = 1; k < 8; k++)
				keyBytes[k] = (byte)(int)((key << k * 8) >>> 56);
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String strings[] = new String[8];
			int count = 0;
			// two blocks of encrypted chunks; each following chunk length is stored in front of it
			String data = "";
			int length = data.length();
			// The first chunk's length is fixed; each later length is read from the character just
			// before that chunk, which index++ then skips.
			int chunk = 40;
			int index = -1;
			boolean lastBlock = false;
			while(true) {
				index++;
				String part = data.substring(index, index + chunk);
				// ISO-8859-1 turns each char back into one byte, so the cipher sees the stored
				// bytes unchanged; results fill strings in order.
				strings[count++] = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if((index += chunk) < length) {
					chunk = data.charAt(index);
					continue;
				}
				// After the first block ends the second is read with a starting chunk of 16, then
				// the loop stops.
				if(lastBlock)
					break;
				data = "";
				length = data.length();
				chunk = 16;
				index = -1;
				lastBlock = true;
			}
			encodedStrings = strings;
			decodedStrings = new String[8];
			slotTypes = new StatusEffect[][] {
				{StatusEffect.speed, StatusEffect.haste},
				{StatusEffect.resistance, StatusEffect.jumpBoost},
				{StatusEffect.strength},
				{StatusEffect.regeneration}
			};
		}
		catch(Throwable t) {
			// Passes any Throwable, checked ones included, out of the initializer unwrapped by
			// this code.
			throw rethrow(t);
		}
	}

	private static String decryptString(int i, long l) {
		try {
			// The table index comes from i, the low 15 bits of l and a fixed mask, while all of l
			// becomes the DES key.
			int j = i ^ (int)(l & 0x7fffL) ^ 0x26bb;
			if(decodedStrings[j] == null) {
				Object cache[];
				try {
					// Cipher objects hold state, so each thread gets its own cipher, key factory
					// and IV, keyed by thread id.
					Long threadId = Long.valueOf(Thread.currentThread().getId());
					cache = (Object[])threadCache.get(threadId);
					if(cache == null) {
						cache = new Object[3];
						cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cache[1] = SecretKeyFactory.getInstance("DES");
						cache[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, cache);
					}
				}
				catch(Exception e) {
					throw new RuntimeException("flashy/zc", e);
				}
				byte keyBytes[] = new byte[8];
				// Same big-endian byte split as in the static block, here from l.
				keyBytes[0] = (byte)(int)(l >>> 56);
				int k = 1;
				while(k < 8)  {
					keyBytes[k] = (byte)(int)((l << k * 8) >>> 56);
					k++;
				}
				DESKeySpec keySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(keySpec);
				((Cipher)cache[0]).init(2, secretKey, (IvParameterSpec)cache[2]);
				byte bytes[] = encodedStrings[j].getBytes("ISO-8859-1");
				// Stored so each entry is decrypted only once per table slot.
				decodedStrings[j] = decodeUtf8(((Cipher)cache[0]).doFinal(bytes));
			}
			return decodedStrings[j];
		}
		catch(Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 forms; a lead byte below 0xC0 is copied, below 0xE0
	 * it joins one continuation byte, else two more bytes are read only if they remain. Example:
	 * C3 A9 gives (0x03 << 6) | 0x29 = 0xE9. The result is never longer than the input.
	 */
	private static String decodeUtf8(byte bytes[]) {
        int i = 0;
        int length = bytes.length;
        char[] cc = new char[bytes.length];
        char c;
        int p1 = 0xFF;
        int p2 = 0xC0;
        int p3 = 0xE0;
        for (int p = 0; p < length; p++) {
        	c = (char)(bytes[p] & p1);
           	if (c < p2)
           		cc[i++] = c;
           	else
        	if (c < p3) {
           		p++;
        		cc[i++] = (char)(((c & 0x1F) << 6) | (bytes[p] & 0x3F));
        	}
        	else
            if (p < length - 2) {
            	p++;
            	c = ((char)(((c & 0x0F) << 12) | ((bytes[p] & 0x3f) << 6)));
            	p++;
            	c |= (bytes[p] & 0x3f);
                cc[i++] = c;
        	}
        }
        return new String(cc, 0, i);
	}

	/**
	 * The first target gathers the call's arguments into an Object[] and puts lookup, site and
	 * name ahead of them for bootstrapConstant, cast to the site's type; that method then replaces
	 * the target.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType methodType) {
    	MutableCallSite site = new MutableCallSite(methodType);
    	try {
    		MethodHandle target = linkHandle1().asCollector(Object[].class, methodType.parameterCount());
    		Object targetParams[] = new Object[3];
    		targetParams[0] = lookup;
    		targetParams[1] = site;
    		targetParams[2] = s;
    		MethodHandle newTarget = MethodHandles.insertArguments(target, 0, targetParams);
    		newTarget = MethodHandles.explicitCastArguments(newTarget, methodType);
    		site.setTarget(newTarget);
    	}
    	catch(Exception e) {
    		throw new RuntimeException("flashy/zc" + " : " + s + " : " + methodType.toString(), e);
    	}
		return site;
	}

    /**
     * t holds the caller's int and long; the decoded string is returned for this call, and the
     * site is retargeted so later calls skip decryption.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String s, Object t[]) {
		int i = 0;
		String decodedString = decryptString(((Integer)t[i++]).intValue(), ((Long)t[i++]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, decodedString);
		Class<?> ca[] = new Class<?>[2];
		ca[0] = int.class; ca[1] = long.class;
		// once decoded, the call site just returns the string and ignores its arguments
		target = MethodHandles.dropArguments(target, 0, ca);
		site.setTarget(target);
		return decodedString;
    }

	/**
	 * Declared to return so callers can write throw rethrow(t) while any Throwable escapes without
	 * wrapping.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
		}

	@Override
	public boolean isViewing(Player2 player) { 
		// The player must still see this same block entity at pos and be within 8 blocks (64 = 8
		// squared) of its centre.
		return world.getBlockEntity(pos) == this && player.distanceSq((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D) <= 64D;
	}

	public static boolean assertionsDisabled;

	/**
	 * Maps a thread id to its {Cipher, SecretKeyFactory, IvParameterSpec}.
	 */
	private static final Map threadCache;

	/**
	 * Cell 0: the first call builds the call site from the bootstrap handle and caches it, or
	 * caches the LinkageError so every later call rethrows it; the site's target then takes p0 and
	 * p1. Each key method below follows this pattern with its own cell.
	 */
	private static String identifierText(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(0);
		if (linked == null) {
			try {
				linked = CallLinker.keep(0, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle to the call-site bootstrap; reflective failures become the matching
	 * LinkageError through failure.
	 */
	private static MethodHandle linkHandle0() {
		CallLinker linked = CallLinker.cells.get(1);
		if (linked == null) {
			try {
				linked = CallLinker.keep(1, MethodHandles.lookup().findStatic(Furnace.class, "", bootstrapCallSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinker.keep(1, null, CallLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.unlink();
	}

	private static MethodType bootstrapCallSiteType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The (int, long) String shape of every key method; CallLinker.site checks the built target
	 * has exactly this type.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 2, used by readNbt for the slotA value.
	 */
	private static String slotAReadKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(2);
		if (linked == null) {
			try {
				linked = CallLinker.keep(2, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 3, used by readNbt for the slotB value.
	 */
	private static String slotBReadKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(3);
		if (linked == null) {
			try {
				linked = CallLinker.keep(3, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 4, used by readNbt for timer.
	 */
	private static String timerReadKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(4);
		if (linked == null) {
			try {
				linked = CallLinker.keep(4, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 5, used by getDisplayName when there is no label.
	 */
	private static String defaultLabelText(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(5);
		if (linked == null) {
			try {
				linked = CallLinker.keep(5, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 6 caches the handle to bootstrapConstant, which bootstrapCallSite collects arguments
	 * into.
	 */
	private static MethodHandle linkHandle1() {
		CallLinker linked = CallLinker.cells.get(6);
		if (linked == null) {
			try {
				linked = CallLinker.keep(6, MethodHandles.lookup().findStatic(Furnace.class, "", bootstrapConstantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinker.keep(6, null, CallLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallLinker.keep(6, null, error);
			}
		}
		return (MethodHandle) linked.unlink();
	}

	private static MethodType bootstrapConstantType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 7, used by writeNbt for slotA.
	 */
	private static String slotAWriteKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(7);
		if (linked == null) {
			try {
				linked = CallLinker.keep(7, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 8, used by writeNbt for slotB.
	 */
	private static String slotBWriteKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(8);
		if (linked == null) {
			try {
				linked = CallLinker.keep(8, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	/**
	 * Cell 9, used by writeNbt for timer.
	 */
	private static String timerWriteKey(int p0, long p1) {
		CallLinker linked = CallLinker.cells.get(9);
		if (linked == null) {
			try {
				linked = CallLinker.keep(9, CallLinker.site(linkHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinker.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.unlink()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw CallLinker.pass(thrown);
		}
	}

	// lazily linked call sites and method handles, one cell each
	private static final class CallLinker {
		/**
		 * Ten cells, indices 0 to 9, one per method above.
		 */
		static final AtomicReferenceArray<CallLinker> cells = new AtomicReferenceArray<>(10);
		final Object value;
		final LinkageError error;

		/**
		 * Holds either the linked value or the error from linking.
		 */
		CallLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets the first stored result win a race; returning the cell's content
		 * means all threads share one site or one error.
		 */
		static CallLinker keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallLinker(value, error));
			return cells.get(cell);
		}

		/**
		 * A failed link keeps failing: the stored error is thrown on every access.
		 */
		Object unlink() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments are lookup, name and type; the result must be a CallSite whose target type
		 * equals the requested type. Errors pass through and other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Prefers a LinkageError cause; otherwise maps the exception kind to the matching error,
		 * defaulting to IncompatibleClassChangeError, and attaches the original cause or the
		 * exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unwrapped rethrow as Furnace.rethrow, for use inside this class.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
