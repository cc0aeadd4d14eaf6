/*
 * Defines a trading mob whose behavior depends on a variant, which is data-watcher slot 16 reduced
 * modulo 5. A table built when the class loads holds, for each variant, groups of ordered steps of
 * offer emitters. refreshLoot picks a random group and then walks its steps one per call, filling
 * the Resolver that getResult hands to the trade screen opened in interact. Using an offer
 * (handleItemUse) can arm a 40-tick countdown, which updateAITasks runs down to top up exhausted
 * offers and advance a step; swarm scoring, item pickup and NBT persistence share the same fields.
 * String constants are stored DES-encrypted and decrypted lazily through mutable call sites cached
 * in CallLinkage cells.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Acts as the Holder2 passed to openTrade in interact. The fields below split into per-entity
 * trade and AI state and static decoding tables that every instance shares.
 */
public class PassiveMobEntity extends AirBreathingEntity implements Holder2, Tagged {

	/**
	 * Holds picked-up favored items. Slots from 300 upward reach it through setSlot, the hasNearby
	 * checks scan it and tryConsumeItem takes from it.
	 */
	private TabRegistry inventory;
	/**
	 * Offer list filled by refreshLoot. It is null until first needed or loaded from the tag, and
	 * an existing list is kept, so each refresh adds to the offers already there.
	 */
	private Resolver itemList;
	/**
	 * Set by handleItemUse together with countdown. When the countdown ends, updateAITasks tops up
	 * offers and advances a step only if this is still set.
	 */
	private boolean needsRefresh;
	/**
	 * Package-visible flag. Once it is true, tryConsumeItem returns true without taking items. It
	 * is saved and loaded with the entity.
	 */
	boolean ready;
	/**
	 * Ticks until the next swarm lookup in updateAITasks. It is separate from setCooldown, which
	 * writes data-watcher slot 16.
	 */
	private int cooldown;
	/**
	 * Adds up the count of each used offer whose first item is bO, and is persisted with the
	 * entity.
	 */
	private int score;
	/**
	 * 1-based index of the chosen group in this variant's table entry. 0 means no group is chosen
	 * yet, which makes refreshLoot pick one at random. getTooltip also uses it to choose text.
	 */
	private int groupIndex;
	/**
	 * 1-based position within the chosen group. refreshLoot increments it on each call after the
	 * first, and a value past the group's length emits nothing.
	 */
	private int stepIndex;
	private boolean sitting;
	private boolean angry;
	/**
	 * Swarm found near this mob on the last lookup, or null. The scoring calls in onAttacked,
	 * setAttackTarget and updateAITasks are skipped while it is null.
	 */
	Swarm hud;
	/**
	 * Makes addGoals add its extra goal at most once per entity, even though onInitialSpawn and
	 * readEntityData both call it.
	 */
	private boolean pendingSetup;
	/**
	 * Set by markPendingReset and used up on the next swarm lookup that finds a swarm, which then
	 * calls updateScores(5).
	 */
	private boolean pendingReset;
	/**
	 * Ticks left before the post-trade refresh. handleItemUse sets it to 40, and it is counted
	 * down only while no owner is set.
	 */
	private int countdown;
	/**
	 * Player currently trading, set through detachFrom when interact opens the trade. While it is
	 * set, interact opens no new trade and the refresh countdown pauses.
	 */
	private Player2 owner6;
	/**
	 * Owner's name captured when the countdown is armed. It gets one swarm point when the refresh
	 * completes.
	 */
	private String ownerName;
	/**
	 * Class-wide key from KeyDerivation. Each method that decodes strings XORs it with its own
	 * constant pair to get a local key, and that local key is mixed into the seeds it passes to
	 * its string sites.
	 */
	private static final long decodeKey = KeyDerivation.create(0xf486a8749c1fad84L ^ 0xb39fb66ab8a97303L,
			0x47b57b84f82600c9L ^ 0xdc3b98852962f4dfL, MethodHandles.lookup().lookupClass())
			.derive(0x58f9010c37a47aaaL ^ 0x58f9365d872941e2L);
	/**
	 * Strings after the first decryption pass of the static initializer, indexed by slot.
	 * decodeString decrypts one of them a second time on demand.
	 */
	private static final String[] encodedStrings8;
	/**
	 * Lazy cache of fully decoded strings, with the same 34 slots as encodedStrings8. A null slot
	 * has not been decoded yet.
	 */
	private static final String[] decodedStrings;
	// per-thread cipher objects, keyed by thread id
	private static final Map cipherCache = new HashMap<>(13);
	/**
	 * Offer emitters indexed as [variant][group - 1][step - 1][emitter]. The array is built once,
	 * at the end of the static initializer, and refreshLoot reads it.
	 */
	private static final ActionEmitter[][][][] recipeTable;

	static {
		// Decrypts the packed strings in segments with a DES key taken from decodeKey, then builds
		// recipeTable. Any failure is rethrown unchanged through rethrow, so class loading fails
		// with the original exception.
		try {
			long key = decodeKey ^ (0x3f3cd97c4ee68dbL ^ 0x3f3ee0c299a683dL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the 64-bit key big-endian. Byte 0 is the top eight bits, and byte i is found
			// by shifting left i bytes and keeping the top eight, so 0x0102030405060708 gives the
			// bytes 01 through 08.
			keyBytes[0] = (byte) (key >>> 56);
			int index = 1;
			while (index < 8) {
				keyBytes[index] = (byte) ((key << (index * 8)) >>> 56);
				index++;
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Room for the 34 strings of both passes together.
			String[] strings = new String[34];
			int stringIndex = 0;
			String text = "";
			int textLength = text.length();
			// The first segment of a pass has a fixed length. Each later segment's length is the
			// character stored just before it.
			int segmentLength = 40;
			int offset = -1;
			// Walks length-prefixed segments. State -1 handles the first pass and state 0 the
			// second, and the table is built only when the second pass runs out of text.
			outer: while (true) {
				offset++;
				String segment = text.substring(offset, offset + segmentLength);
				int state = -1;
				while (true) {
					// ISO-8859-1 maps each char to exactly one byte, so the char-packed ciphertext
					// turns back into its original bytes. Interning lets equal decoded strings
					// share one instance.
					String decoded = decodeBytes15(
							cipher.doFinal(segment.getBytes("ISO-8859-1"))).intern();
					switch (state) {
					case 0:
						strings[stringIndex++] = decoded;
						// After a segment, the char at the new offset is the next segment's
						// length. The offset++ that follows skips past that length char.
						if ((offset += segmentLength) < textLength) {
							segmentLength = text.charAt(offset);
						} else {
							// Second pass finished: publish the strings and build the emitter
							// table. The table exists only if decoding reaches this point.
							encodedStrings8 = strings;
							decodedStrings = new String[34];
							// Five variant entries, matching the range of getVariant and the five
							// cases in getTooltip.
							ActionEmitter[][][][] recipes = new ActionEmitter[5][][][];
							int tierIndex1 = 0;
							// Variant 0 has four groups. Each group is an array of steps, and each
							// step is an array of emitters that run together.
							ActionEmitter[][][] tiers = new ActionEmitter[4][][];
							int tierIndex2 = 0;
							ActionEmitter[][] rows = new ActionEmitter[4][];
							ActionEmitter[] emitter4 = new ActionEmitter[4];
							// The four emitters of this step all run in the same refreshLoot call.
							emitter4[0] = new EmitTileAction(Items.O, new RandomRange(18, 22));
							emitter4[1] = new EmitTileAction(Items.bS, new RandomRange(15, 19));
							emitter4[2] = new EmitTileAction(Items.bR, new RandomRange(15, 19));
							emitter4[3] = new SignedSpawner(Items.P, new RandomRange(-4, -2));
							rows[0] = emitter4;
							ActionEmitter[] emitter5 = new ActionEmitter[2];
							emitter5[0] = new EmitTileAction(ItemStack.fromBlock(Blocks.aU),
									new RandomRange(8, 13));
							emitter5[1] = new SignedSpawner(Items.ca, new RandomRange(-3, -2));
							rows[1] = emitter5;
							ActionEmitter[] emitter6 = new ActionEmitter[2];
							emitter6[0] = new EmitTileAction(ItemStack.fromBlock(Blocks.bk),
									new RandomRange(7, 12));
							emitter6[1] = new SignedSpawner(Items.e, new RandomRange(-5, -7));
							rows[2] = emitter6;
							ActionEmitter[] emitter7 = new ActionEmitter[2];
							emitter7[0] = new SignedSpawner(Items.bc, new RandomRange(-6, -10));
							emitter7[1] = new SignedSpawner(Items.aZ, new RandomRange(1, 1));
							rows[3] = emitter7;
							// Group 1 has four steps, so it adds new offers on the first four
							// refreshLoot calls after it is chosen.
							tiers[tierIndex2] = rows;
							ActionEmitter[][] rows2 = new ActionEmitter[2][];
							ActionEmitter[] emitter9 = new ActionEmitter[3];
							emitter9[0] = new EmitTileAction(Items.F, new RandomRange(15, 20));
							emitter9[1] = new EmitTileAction(Items.h, new RandomRange(16, 24));
							emitter9[2] = new PairedSpawner(Items.aU, new RandomRange(6, 6), Items.aV,
									new RandomRange(6, 6));
							rows2[0] = emitter9;
							ActionEmitter[] emitter10 = new ActionEmitter[1];
							emitter10[0] = new OffsetSpawner(Items.aR, new RandomRange(7, 8));
							rows2[1] = emitter10;
							// Group 2 has two steps.
							tiers[1] = rows2;
							int tierIndex3 = 2;
							ActionEmitter[][] rows3 = new ActionEmitter[2][];
							ActionEmitter[] emitter12 = new ActionEmitter[2];
							emitter12[0] = new EmitTileAction(ItemStack.fromBlock(Blocks.L), new RandomRange(16, 22));
							emitter12[1] = new SignedSpawner(Items.be, new RandomRange(3, 4));
							rows3[0] = emitter12;
							int tierIndex4 = 1;
							// Sixteen spawners, one for each ItemStack2 metadata value 0 through
							// 15 of Blocks.L, all run in the same step.
							ActionEmitter[] emitter13 = new ActionEmitter[16];
							emitter13[0] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 0), new RandomRange(1, 2));
							emitter13[1] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 1), new RandomRange(1, 2));
							emitter13[2] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 2), new RandomRange(1, 2));
							emitter13[3] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 3), new RandomRange(1, 2));
							emitter13[4] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 4), new RandomRange(1, 2));
							emitter13[5] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 5), new RandomRange(1, 2));
							emitter13[6] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 6), new RandomRange(1, 2));
							emitter13[7] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 7), new RandomRange(1, 2));
							emitter13[8] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 8), new RandomRange(1, 2));
							emitter13[9] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 9), new RandomRange(1, 2));
							emitter13[10] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 10), new RandomRange(1, 2));
							emitter13[11] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 11), new RandomRange(1, 2));
							emitter13[12] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 12), new RandomRange(1, 2));
							emitter13[13] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 13), new RandomRange(1, 2));
							emitter13[14] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 14), new RandomRange(1, 2));
							emitter13[15] = new SignedSpawner(
									new ItemStack2(ItemStack.fromBlock(Blocks.L), 1, 15), new RandomRange(1, 2));
							rows3[tierIndex4] = emitter13;
							tiers[tierIndex3] = rows3;
							ActionEmitter[][] rows4 = new ActionEmitter[2][];
							ActionEmitter[] emitter15 = new ActionEmitter[2];
							emitter15[0] = new EmitTileAction(Items.F, new RandomRange(15, 20));
							emitter15[1] = new SignedSpawner(Items.g, new RandomRange(-4, -8));
							rows4[0] = emitter15;
							ActionEmitter[] emitter16 = new ActionEmitter[2];
							emitter16[0] = new SignedSpawner(Items.f, new RandomRange(2, 3));
							emitter16[1] = new PairedSpawner(ItemStack.fromBlock(Blocks.n), new RandomRange(10, 10),
									Items.ak, new RandomRange(6, 10));
							rows4[1] = emitter16;
							// Group 4 of variant 0.
							tiers[3] = rows4;
							recipes[tierIndex1] = tiers;
							int tierIndex5 = 1;
							// Variants 1 and 2 each have a single group, so for them refreshLoot's
							// random pick is random.nextInt(1) + 1, which is always group 1.
							ActionEmitter[][][] tiers2 = new ActionEmitter[1][][];
							int tierIndex6 = 0;
							// Six steps; the last three each hold a single emitter.
							ActionEmitter[][] rows5 = new ActionEmitter[6][];
							ActionEmitter[] emitter19 = new ActionEmitter[2];
							emitter19[0] = new EmitTileAction(Items.aK, new RandomRange(24, 36));
							emitter19[1] = new RandomSpriteSpawner();
							rows5[0] = emitter19;
							ActionEmitter[] emitter20 = new ActionEmitter[3];
							emitter20[0] = new EmitTileAction(Items.aL, new RandomRange(8, 10));
							emitter20[1] = new SignedSpawner(Items.aQ, new RandomRange(10, 12));
							emitter20[2] = new SignedSpawner(ItemStack.fromBlock(Blocks.X), new RandomRange(3, 4));
							rows5[1] = emitter20;
							ActionEmitter[] emitter21 = new ActionEmitter[3];
							emitter21[0] = new EmitTileAction(Items.bN, new RandomRange(2, 2));
							emitter21[1] = new SignedSpawner(Items.aS, new RandomRange(10, 12));
							emitter21[2] = new SignedSpawner(ItemStack.fromBlock(Blocks.w), new RandomRange(-5, -3));
							rows5[2] = emitter21;
							ActionEmitter[] emitter22 = new ActionEmitter[1];
							emitter22[0] = new RandomSpriteSpawner();
							rows5[3] = emitter22;
							ActionEmitter[] emitter23 = new ActionEmitter[1];
							emitter23[0] = new RandomSpriteSpawner();
							rows5[4] = emitter23;
							ActionEmitter[] emitter24 = new ActionEmitter[1];
							emitter24[0] = new SignedSpawner(Items.co, new RandomRange(20, 22));
							rows5[5] = emitter24;
							tiers2[tierIndex6] = rows5;
							recipes[tierIndex5] = tiers2;
							int tierIndex7 = 2;
							ActionEmitter[][][] tiers3 = new ActionEmitter[1][][];
							int tierIndex8 = 0;
							ActionEmitter[][] rows6 = new ActionEmitter[4][];
							ActionEmitter[] emitter27 = new ActionEmitter[2];
							emitter27[0] = new EmitTileAction(Items.bt, new RandomRange(36, 40));
							emitter27[1] = new EmitTileAction(Items.k, new RandomRange(8, 10));
							rows6[0] = emitter27;
							ActionEmitter[] emitter28 = new ActionEmitter[2];
							emitter28[0] = new SignedSpawner(Items.aC, new RandomRange(-4, -1));
							emitter28[1] = new SignedSpawner(new ItemStack2(Items.aW, 1,
									BlockType2.l.getIndex()), new RandomRange(-2, -1));
							rows6[1] = emitter28;
							ActionEmitter[] emitter29 = new ActionEmitter[2];
							emitter29[0] = new SignedSpawner(Items.bH, new RandomRange(7, 11));
							emitter29[1] = new SignedSpawner(ItemStack.fromBlock(Blocks.aX), new RandomRange(-3, -1));
							rows6[2] = emitter29;
							ActionEmitter[] emitter30 = new ActionEmitter[1];
							emitter30[0] = new SignedSpawner(Items.bK, new RandomRange(3, 11));
							rows6[3] = emitter30;
							tiers3[tierIndex8] = rows6;
							recipes[tierIndex7] = tiers3;
							int tierIndex9 = 3;
							// Variant 3 has three groups, matching its three group cases in
							// getTooltip.
							ActionEmitter[][][] tiers4 = new ActionEmitter[3][][];
							int tierIndex10 = 0;
							ActionEmitter[][] rows7 = new ActionEmitter[4][];
							ActionEmitter[] emitter33 = new ActionEmitter[2];
							emitter33[0] = new EmitTileAction(Items.h, new RandomRange(16, 24));
							emitter33[1] = new SignedSpawner(Items.Y, new RandomRange(4, 6));
							rows7[0] = emitter33;
							ActionEmitter[] emitter34 = new ActionEmitter[2];
							emitter34[0] = new EmitTileAction(Items.j, new RandomRange(7, 9));
							emitter34[1] = new SignedSpawner(Items.Z, new RandomRange(10, 14));
							rows7[1] = emitter34;
							ActionEmitter[] emitter35 = new ActionEmitter[2];
							emitter35[0] = new EmitTileAction(Items.i, new RandomRange(3, 4));
							emitter35[1] = new OffsetSpawner(Items.ad, new RandomRange(16, 19));
							rows7[2] = emitter35;
							ActionEmitter[] emitter36 = new ActionEmitter[4];
							emitter36[0] = new SignedSpawner(Items.X, new RandomRange(5, 7));
							emitter36[1] = new SignedSpawner(Items.W, new RandomRange(9, 11));
							emitter36[2] = new SignedSpawner(Items.U, new RandomRange(5, 7));
							emitter36[3] = new SignedSpawner(Items.V, new RandomRange(11, 15));
							rows7[3] = emitter36;
							tiers4[tierIndex10] = rows7;
							int tierIndex11 = 1;
							ActionEmitter[][] rows8 = new ActionEmitter[3][];
							ActionEmitter[] emitter38 = new ActionEmitter[2];
							emitter38[0] = new EmitTileAction(Items.h, new RandomRange(16, 24));
							emitter38[1] = new SignedSpawner(Items.c, new RandomRange(6, 8));
							rows8[0] = emitter38;
							ActionEmitter[] emitter39 = new ActionEmitter[2];
							emitter39[0] = new EmitTileAction(Items.j, new RandomRange(7, 9));
							emitter39[1] = new OffsetSpawner(Items.l, new RandomRange(9, 10));
							rows8[1] = emitter39;
							ActionEmitter[] emitter40 = new ActionEmitter[3];
							emitter40[0] = new EmitTileAction(Items.i, new RandomRange(3, 4));
							emitter40[1] = new OffsetSpawner(Items.u, new RandomRange(12, 15));
							emitter40[2] = new OffsetSpawner(Items.x, new RandomRange(9, 12));
							rows8[2] = emitter40;
							tiers4[tierIndex11] = rows8;
							int tierIndex12 = 2;
							ActionEmitter[][] rows9 = new ActionEmitter[3][];
							ActionEmitter[] emitter42 = new ActionEmitter[2];
							emitter42[0] = new EmitTileAction(Items.h, new RandomRange(16, 24));
							emitter42[1] = new OffsetSpawner(Items.a, new RandomRange(5, 7));
							rows9[0] = emitter42;
							ActionEmitter[] emitter43 = new ActionEmitter[2];
							emitter43[0] = new EmitTileAction(Items.j, new RandomRange(7, 9));
							emitter43[1] = new OffsetSpawner(Items.b, new RandomRange(9, 11));
							rows9[1] = emitter43;
							ActionEmitter[] emitter44 = new ActionEmitter[2];
							emitter44[0] = new EmitTileAction(Items.i, new RandomRange(3, 4));
							emitter44[1] = new OffsetSpawner(Items.w, new RandomRange(12, 15));
							rows9[2] = emitter44;
							tiers4[tierIndex12] = rows9;
							recipes[tierIndex9] = tiers4;
							int tierIndex13 = 4;
							// Variant 4 has two groups, matching its two group cases in
							// getTooltip.
							ActionEmitter[][][] tiers5 = new ActionEmitter[2][][];
							ActionEmitter[][] rows10 = new ActionEmitter[2][];
							ActionEmitter[] emitter47 = new ActionEmitter[2];
							emitter47[0] = new EmitTileAction(Items.al, new RandomRange(14, 18));
							emitter47[1] = new EmitTileAction(Items.bk, new RandomRange(14, 18));
							rows10[0] = emitter47;
							ActionEmitter[] emitter48 = new ActionEmitter[3];
							emitter48[0] = new EmitTileAction(Items.h, new RandomRange(16, 24));
							emitter48[1] = new SignedSpawner(Items.am, new RandomRange(-7, -5));
							emitter48[2] = new SignedSpawner(Items.bl, new RandomRange(-8, -6));
							rows10[1] = emitter48;
							tiers5[0] = rows10;
							ActionEmitter[][] rows11 = new ActionEmitter[3][];
							ActionEmitter[] emitter50 = new ActionEmitter[2];
							emitter50[0] = new EmitTileAction(Items.aF, new RandomRange(9, 12));
							emitter50[1] = new SignedSpawner(Items.S, new RandomRange(2, 4));
							rows11[0] = emitter50;
							ActionEmitter[] emitter51 = new ActionEmitter[1];
							emitter51[0] = new OffsetSpawner(Items.R, new RandomRange(7, 12));
							rows11[1] = emitter51;
							ActionEmitter[] emitter52 = new ActionEmitter[1];
							emitter52[0] = new SignedSpawner(Items.aA, new RandomRange(8, 10));
							rows11[2] = emitter52;
							tiers5[1] = rows11;
							recipes[tierIndex13] = tiers5;
							// Assigned last, so recipeTable is set only if every step above
							// succeeds.
							recipeTable = recipes;
							// Leaves both loops. This is the loop's only normal exit.
							break outer;
						}
						break;
					default:
						// Stores a first-pass string.
						strings[stringIndex++] = decoded;
						if ((offset += segmentLength) < textLength) {
							segmentLength = text.charAt(offset);
							continue outer;
						}
						// The first pass has run out of text. Switch to the second text with a
						// fixed first length of 16; state becomes 0 below, so the end of this text
						// triggers the table build.
						text = "";
						textLength = text.length();
						segmentLength = 16;
						offset = -1;
						break;
					}
					// Steps past the position just before the segment start, like the outer loop's
					// offset++.
					offset++;
					segment = text.substring(offset, offset + segmentLength);
					state = 0;
				}
			}
		} catch (Throwable undeclared) {
			// rethrow lets checked exceptions leave a static initializer without being wrapped.
			throw rethrow(undeclared);
		}
	}

	@Override
	public void detachFrom(Player2 paramPlayer2) {
		// Stores the player as owner. interact calls this before opening the trade, and hasOwner
		// and getOwner read the value back.
		owner6 = paramPlayer2;
	}

	@Override
	public void handleEvent(ItemStack2 paramItemStack2) {
		// Local key for this method's two string-site seeds.
		long key = decodeKey ^ (0x45cdb7288bc6ebb1L ^ 0x45cdc3d8f3135587L);
		// Runs on the server side only.
		if (world.isRemote) {
			return;
		}
		// Rate limit: once triggered, timer is set to -getMaxAir(), and later calls do nothing
		// until it rises more than 20 above that. With getMaxAir() of 300, a timer of -290 is
		// ignored and -279 passes.
		if (timer <= -getMaxAir() + 20) {
			return;
		}
		timer = -getMaxAir();
		// A null item plays one sound and any other item plays another. Both use the same volume
		// and pitch getters.
		if (paramItemStack2 == null) {
			playSound(stringSite1(21736, 0x4fea6dba54c00cc3L
					^ 0x3777b7e41842698bL ^ key), getSoundVolume(), getSoundPitch());
			return;
		}
		playSound(
				stringSite0(865, 0x9c4367530dfada15L
						^ 0xab64ae79bac468c6L ^ key),
				getSoundVolume(), getSoundPitch());
	}

	@Override
	public Resolver getResult(Player2 paramPlayer2) {
		// Builds the offer list on first request, which also chooses a group if none is set.
		if (itemList == null) {
			refreshLoot();
		}
		return itemList;
	}

	public PassiveMobEntity(World world) {
		// Passes 0 as the start value of data-watcher slot 16, which means variant 0 until
		// onInitialSpawn or readEntityData changes it.
		this(world, 0);
	}

	public TabRegistry getInventory() {
		return inventory;
	}

	/**
	 * Decodes the string for the (index, seed) pair given on the first call. It then retargets the
	 * call site to a constant that drops both arguments, so later calls through that site return
	 * the stored string without decoding it again.
	 */
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] arguments) {
		// arguments holds the boxed int and long the site was invoked with, in that order.
		String decoded = decodeString(
				((Integer) arguments[0]).intValue(),
				((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, decoded);
		Class[] types = new Class[2];
		types[0] = int.class;
		types[1] = long.class;
		// dropArguments at position 0 makes the constant handle accept and ignore (int, long),
		// which matches the site's type.
		site.setTarget(MethodHandles.dropArguments(handle, 0, types));
		return decoded;
	}

	/**
	 * Sets the field that isSittingFlag returns; isSitting does not read it.
	 */
	public void setSitting(boolean paramBoolean) {
		sitting = paramBoolean;
	}

	@Override
	protected void initAttributes() {
		super.initAttributes();
		// Scales movement speed by 0.5 after the parent sets up the attributes.
		getAttribute(AttributeSerializer.movementSpeed).setScale(0.5D);
	}

	/**
	 * Maps an (index, seed) pair to a slot, then decrypts that slot's first-pass string again with
	 * a DES key built from the seed's eight bytes. The result is cached, so later calls for the
	 * same slot return it directly.
	 */
	private static String decodeString(int index, long seed) {
		try {
			// The slot mixes the index with the seed's low 15 bits and a constant, so one index
			// can select different slots under different seeds. An out-of-range slot throws
			// ArrayIndexOutOfBoundsException, which is rethrown as it is.
			int slot = index ^ (int) (seed & 0x7fffL) ^ 1978;
			if (decodedStrings[slot] == null) {
				Object[] ciphers;
				try {
					// Cipher objects keep state between init and doFinal, so each thread keeps its
					// own cipher, key factory and IV.
					Long threadId = Thread.currentThread().getId();
					ciphers = (Object[]) cipherCache.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, ciphers);
					}
				} catch (Exception e1) {
					// A setup failure is wrapped with a fixed marker message.
					throw new RuntimeException("flashy/rI", e1);
				}
				byte[] keyBytes = new byte[8];
				// Same big-endian byte split as in the static initializer, applied here to the
				// seed.
				keyBytes[0] = (byte) (seed >>> 56);
				int index2 = 1;
				while (index2 < 8) {
					keyBytes[index2] = (byte) ((seed << (index2 * 8)) >>> 56);
					index2++;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				// Turns the char-packed ciphertext back into bytes before decrypting.
				byte[] bytes = encodedStrings8[slot].getBytes("ISO-8859-1");
				decodedStrings[slot] = decodeBytes15(((Cipher) ciphers[0]).doFinal(bytes));
			}
			return decodedStrings[slot];
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private void refreshLoot() {
		// Table entry for this mob's variant. The emitters below add offers to itemList using this
		// entity's random.
		ActionEmitter[][][] tiers = recipeTable[getVariant()];
		// Continues the current group if one is active. Otherwise it picks group 1 to tiers.length
		// at random and starts at step 1; for variant 3, with three groups, the pick is 1, 2 or 3.
		if ((groupIndex != 0) && (stepIndex != 0)) {
			stepIndex += 1;
		} else {
			groupIndex = (random.nextInt(tiers.length) + 1);
			stepIndex = 1;
		}
		if (itemList == null) {
			// Created here if missing, so the emitters always have a list to fill. An existing
			// list is kept and added to.
			itemList = new Resolver();
		}
		int i = groupIndex - 1;
		int i1 = stepIndex - 1;
		ActionEmitter[][] rowsA = tiers[i];
		// Steps past the group's end emit nothing, yet stepIndex keeps growing on later calls. For
		// example, a two-step group reaches stepIndex 3 on the third call and adds no offers.
		if ((i1 >= 0) && (i1 < rowsA.length)) {
			ActionEmitter[] row = rowsA[i1];
			ActionEmitter[] row2 = row;
			int length = row.length;
			int i2 = 0;
			while (i2 < length) {
				// Runs every emitter of the step, in array order.
				row2[i2].emit(itemList, random);
				i2++;
			}
		}
	}

	public void markPendingReset() {
		// Takes effect on the next swarm lookup in updateAITasks that finds a swarm.
		pendingReset = true;
	}

	public boolean isAngry() {
		return angry;
	}

	@Override
	public Marker4 onInitialSpawn(DifficultyInstance context, Marker4 data) {
		// Sets data-watcher slot 16 to a value from 0 to 4, which picks the variant, then lets
		// addGoals add the goal that depends on the variant.
		Marker4 result = super.onInitialSpawn(context, data);
		setCooldown(world.rand.nextInt(5));
		addGoals();
		return result;
	}

	@Override
	public void handleStatusUpdate(byte id) {
		// Handles entity states sent through world.setEntityState. States 12, 13 and 14 each spawn
		// five particles of a different type, and any other id goes to the parent.
		if (id == 12) {
			spawnParticles(ParticleType.I);
			return;
		}
		if (id == 13) {
			spawnParticles(ParticleType.u);
			return;
		}
		if (id == 14) {
			spawnParticles(ParticleType.v);
			return;
		}
		super.handleStatusUpdate(id);
	}

	@Override
	public boolean interact(Player2 player) {
		// Holding bJ skips the trade path and leaves the click to the parent.
		ItemStack2 held = player.inventory.getCurrentItem();
		int holdingBlocker = (held != null && held.getItem() == Items.bJ) ? 1 : 0;
		// A trade opens only when canAttract() holds, no one else is trading and the mob is not
		// suffocating.
		if (holdingBlocker == 0 && canAttract() && !hasOwner() && !isSuffocating()) {
			// The trade screen opens on the server, and not when a built offer list is empty. A
			// null list still opens the screen, because getResult builds the list on demand.
			if (!world.isRemote && (itemList == null || itemList.size() > 0)) {
				detachFrom(player);
				player.openTrade((Holder2) this);
			}
			// The stat is added and true is returned on both sides, even when the server did not
			// open the screen.
			player.addStat(Action3.F);
			return true;
		}
		return super.interact(player);
	}

	@Override
	public float getEyeHeight() {
		float eyeHeight = 1.62F;
		if (isSuffocating()) {
			// Suffocating halves the eye height: 1.62 - 0.81 = 0.81.
			eyeHeight = (float) (eyeHeight - 0.81D);
		}
		return eyeHeight;
	}

	public void setCooldown(int value) {
		// Writes data-watcher slot 16, the value getVariant reduces modulo 5. It does not touch
		// the cooldown field.
		dataWatcher.setValue(16, Integer.valueOf(value));
	}

	@Override
	public boolean setSlot(int paramInt, ItemStack2 paramItemStack2) {
		// Parent slots are tried first. The rest map 300 onward onto the inventory, so slot 303 is
		// inventory slot 3, and anything below 300 or past the inventory size returns false.
		if (super.setSlot(paramInt, paramItemStack2)) {
			return true;
		}
		int i1 = paramInt - 300;
		if ((i1 < 0) || (i1 >= inventory.getSlotCount())) {
			return false;
		}
		inventory.setItem(i1, paramItemStack2);
		return true;
	}

	@Override
	protected boolean canRamp() {
		return false;
	}

	/**
	 * Items this mob picks up: P, bS, bR, O and N, compared by identity with the item constants.
	 */
	private boolean isFavoredType(ItemStack item) {
		if (item == Items.P) {
			return true;
		}
		if (item == Items.bS) {
			return true;
		}
		if (item == Items.bR) {
			return true;
		}
		if (item == Items.O) {
			return true;
		}
		if (item == Items.N) {
			return true;
		}
		return false;
	}

	@Override
	public Expression getTooltip() {
		// Local key for the tooltip's string-site seeds.
		long key = decodeKey ^ (0xb7d7608a87e99505L ^ 0xb7d76611d24ef555L);
		boolean active = Flags.isActive();
		String name = getCustomName();
		// A non-empty custom name takes the place of the variant text and still carries the owner
		// and display-name metadata.
		if (((!active) || (name != null)) && (name.length() > 0)) {
			KeyCursor ticker = new KeyCursor(name);
			ticker.getMeta().setName(getOwnerName2());
			ticker.getMeta().setOwner(
					getDisplayNameValue().toString());
			return ticker;
		}
		// Makes sure groupIndex is set before text is chosen. When this runs with a group active,
		// refreshLoot also advances stepIndex and adds that step's offers.
		if ((!active) || (itemList == null)) {
			refreshLoot();
		}
		String text = null;
		// The text depends on the variant and, for variants 0, 3 and 4, also on the chosen group.
		// A group with no matching case leaves text null, and the parent tooltip is used.
		switch (getVariant()) {
		case 0:
			if (groupIndex == 1) {
				text = stringSite9(11578,
						0x7cb1b3ed7a248771L
								^ 0x79356f5d6fcac58fL ^ key);
			} else if (groupIndex == 2) {
				text = stringSite10(27006,
						0xea7d4e4dc90768b7L
								^ 0xfec751fe2bca6e01L ^ key);
			} else if (groupIndex == 3) {
				text = stringSite11(5155,
						0xcd0f2ed5d349bc00L
								^ 0x9c5feccbfdfdc7f8L ^ key);
			} else if (groupIndex == 4) {
				text = stringSite12(664,
						0x15e0efb4b1eb62b0L
								^ 0x4d4d401e57210fe8L ^ key);
			}
			break;
		case 1:
			text = stringSite8(28740,
					0xcee98550160e1e2dL
							^ 0xac92703e655081a4L ^ key);
			break;
		case 2:
			text = stringSite7(8395,
					0x25d531ccb9cfea10L
							^ 0x646b04abf991250aL ^ key);
			break;
		case 3:
			if (groupIndex == 1) {
				text = stringSite4(6624,
						0x1046ae9279836d26L
								^ 0x166a600ab1c49b0cL ^ key);
			} else if (groupIndex == 2) {
				text = stringSite5(6771,
						0xe59d91891053dc6L
								^ 0x4ba2d617e59dc86aL ^ key);
			} else if (groupIndex == 3) {
				text = stringSite6(20912,
						0x3b52b3f9ee2a2053L
								^ 0x66b4e20aa6159e2cL ^ key);
			}
			break;
		case 4:
			if (groupIndex == 1) {
				text = stringSite2(23602,
						0x16dd0aeb421e808dL
								^ 0x195857a743abb365L ^ key);
			} else if (groupIndex == 2) {
				text = stringSite3(16919,
						0x67d6e71cfd139b57L
								^ 0x75167531aca5b69dL ^ key);
			}
			break;
		}
		if (text != null) {
			// The final text is a shared prefix string followed by the variant text, with no
			// format arguments.
			ArrayCursor ticker2 = new ArrayCursor(
					new StringBuilder(
							stringSite13(7114,
									0x5cf3a5d25ef44b27L
											^ 0x2bce11d94ae53f3bL ^ key))
													.append(text).toString(),
					new Object[0]);
			ticker2.getMeta().setName(getOwnerName2());
			ticker2.getMeta().setOwner(
					getDisplayNameValue().toString());
			return ticker2;
		}
		return super.getTooltip();
	}

	@Override
	public void onAddedToWorld(TickContext paramTickContext) {
		// On the server, and only for a living mob: spawns a SpawnPacket at the same position and
		// rotation, copies the mode and any custom name with its visibility, then kills this mob
		// so the new entity takes its place.
		if ((world.isRemote) || (isDead)) {
			return;
		}
		SpawnPacket packet = new SpawnPacket(world);
		packet.init(posX, posY, posZ, yaw, pitch);
		// The new entity gets fresh spawn data for its own position.
		packet.onInitialSpawn(world.getSpawnData(new Vector32(packet)), null);
		packet.setMode(getMode());
		if (hasCustomName()) {
			packet.setName(getCustomName());
			packet.setBoolean(getNameVisible());
		}
		world.addEntity(packet);

		kill();
	}

	@Override
	public void handleItemUse(SettingsState paramSettingsState) {
		long key = decodeKey ^ (0x14f5904f9ac57f13L ^ 0x14f58281ca0a7c14L);
		// Counts the use on the offer and resets the timer that rate-limits handleEvent.
		paramSettingsState.incrementPosition();
		timer = -getMaxAir();
		playSound(stringSite14(16442,
				0xd5be19154c6f1263L
						^ 0xb4ed6e5130a25edbL ^ key),
				getSoundVolume(), getSoundPitch());
		// Base experience is 3 to 6.
		int i = 3 + random.nextInt(4);
		// The first use of an offer always arms the 40-tick refresh, and any later use does so
		// with chance 1 in 5. Arming also marks the mob ready and adds 5 experience, for 8 to 11
		// in total.
		if ((paramSettingsState.getPosition() == 1) || (random.nextInt(5) == 0)) {
			countdown = 40;
			needsRefresh = true;
			ready = true;
			// The owner's name is captured now for the swarm credit given when the countdown ends.
			// With no owner it is null, and no credit is given.
			if (owner6 != null) {
				ownerName = owner6.getName();
			} else {
				ownerName = null;
			}
			i += 5;
		}
		// Looks at the offer's first item; bO offers add their count to score.
		if (paramSettingsState.getFirst().getItem() == Items.bO) {
			score += paramSettingsState.getFirst().count;
		}
		// The orb spawns half a block above the mob, and only for offers whose isEnabled() is
		// true.
		if (paramSettingsState.isEnabled()) {
			world.addEntity(new ExperienceOrb(world, posX, posY + 0.5D, posZ, i));
		}
	}

	/**
	 * Scans this mob's own inventory. It returns true if one stack holds at least 3×range of P,
	 * 12×range of bS or bR, or, for variant 0 only, 9×range of O; with range 2 those amounts are
	 * 6, 24, 24 and 18.
	 */
	private boolean hasNearbyItem(int range) {
		int i1 = getVariant() == 0 ? 1 : 0;
		int i2 = 0;
		while (i2 < inventory.getSlotCount()) {
			ItemStack2 stack = inventory.getItem(i2);
			if (stack != null) {
				if ((stack.getItem() == Items.P) && (stack.count >= 3 * range)) {
					return true;
				}
				if ((stack.getItem() == Items.bS) && (stack.count >= 12 * range)) {
					return true;
				}
				if ((stack.getItem() == Items.bR) && (stack.count >= 12 * range)) {
					return true;
				}
				if ((i1 != 0) && (stack.getItem() == Items.O) && (stack.count >= 9 * range)) {
					return true;
				}
			}
			i2++;
		}
		return false;
	}

	public boolean hasOwner() {
		return owner6 != null;
	}

	@Override
	public void onAttacked(Attribute2 source) {
		// Adjusts swarm scores before the parent handles the hit. A player attacker loses 2
		// points, a MobEntity attacker triggers markSnapshot, and a hit with no source entity
		// triggers it only if a player is within 16 blocks.
		if (hud != null) {
			Entity attacker = source.getSource();
			if (attacker != null) {
				if ((attacker instanceof Player2)) {
					hud.addScore(attacker.getDisplayName(), -2);
				} else if ((attacker instanceof MobEntity)) {
					hud.markSnapshot();
				}
			} else {
				Player2 player = world.findPlayer(this, 16.0D);
				if (player != null) {
					hud.markSnapshot();
				}
			}
		}
		super.onAttacked(source);
	}

	public boolean isSitting() {
		// Returns true when the inventory falls short. Variant 0 needs the range-5 amounts (15 P,
		// 60 bS or bR, or 45 O); other variants need the range-1 amounts (3 P, or 12 bS or bR).
		int i1 = getVariant() == 0 ? 1 : 0;
		if (i1 != 0) {
			if (hasNearbyItem(5)) {
				return false;
			}
			return true;
		}
		if (hasNearbyItem(1)) {
			return false;
		}
		return true;
	}

	/**
	 * Spawns five particles at random points up to one width to either side of the mob and from
	 * one block up to one height above its position. Each gets a small Gaussian velocity with
	 * standard deviation 0.02 on each axis.
	 */
	private void spawnParticles(ParticleType particle) {
		int i1 = 0;
		while (i1 < 5) {
			double d1 = random.nextGaussian() * 0.02D;
			double d2 = random.nextGaussian() * 0.02D;
			double d3 = random.nextGaussian() * 0.02D;

			world.spawnParticle(particle, posX + random.nextFloat() * width * 2.0F - width, posY + 1.0D + random.nextFloat() * height,
					posZ + random.nextFloat() * width * 2.0F - width, d1, d2, d3, new int[0]);
			i1++;
		}
	}

	@Override
	public void readEntityData(CompoundTag tag) {
		// Local key for the tag-name seeds. Each key read here must match the one writeEntityData
		// writes.
		long key = decodeKey ^ (0xce76e36fb5fae433L ^ 0xce768ec33a1fbe2aL);
		super.readEntityData(tag);
		// Restores slot 16 first, so getVariant is already correct when addGoals runs at the end.
		setCooldown(tag.getInt(stringSite15(28681,
				0xa2d5d36acc8c78afL ^ 0xaa644e5c50cc5d31L ^ key)));
		score = tag.getInt(stringSite16(11297,
				0x358823778a9738efL ^ 0x85c858a360fc171L ^ key));
		groupIndex = tag.getInt(stringSite17(22125,
				0x26c9a20f2e66a2cfL ^ 0x79c97ccb39da13bL ^ key));
		stepIndex = tag.getInt(stringSite18(21469,
				0x901c8c6acf2c16c1L ^ 0x83d8e32e85e61090L ^ key));
		ready = tag.getBoolean(stringSite19(19486,
				0x5456d2148cd3c760L ^ 0xa21ec7bb16f5ef0L ^ key));
		// Tag type 10 is a compound. Offers are rebuilt only when such a tag is present; otherwise
		// itemList keeps its current value, which is null for a new mob.
		if (tag.hasKey(stringSite20(11481,
				0x200ad3dd19f403c8L ^ 0x6fe87c7dba887a80L ^ key), 10)) {
			CompoundTag offers = tag.getCompound(stringSite21(14550,
					0x7012c63cc1952558L ^ 0x5d95b05bd6824809L ^ key));
			itemList = new Resolver(offers);
		}
		// Saved stacks go back in through insertPage, the same path item pickup uses, and stacks
		// that fail to load are skipped.
		ListTag list = tag.getList(stringSite22(26217,
				0x11ad66ad4c8327f3L ^ 0x36eca36d24e61412L ^ key), 10);
		int i = 0;
		while (i < list.size()) {
			ItemStack2 stack = ItemStack2.loadFrom(list.getCompound(i));
			if (stack != null) {
				inventory.insertPage(stack);
			}
			i++;
		}
		setCanPickUpItems(true);
		// addGoals adds its goal only once, guarded by pendingSetup.
		addGoals();
	}

	@Override
	protected void updateAITasks() {
		// Counts down the lookup timer on each call. At zero or below it registers this position,
		// re-arms the timer for 70 to 119 ticks and looks for a swarm within 32.
		if ((this.cooldown -= 1) <= 0) {
			Vector32 pos = new Vector32(this);
			world.getSwarmManager().register(pos);
			this.cooldown = (70 + random.nextInt(50));
			hud = world.getSwarmManager().findSwarm(pos, 32);
			if (hud != null) {
				Vector32 center = hud.getCenter();

				// Passes the swarm radius, truncated to an int, as the navigation range around the
				// center.
				navigateTo(center, (int) (hud.getRadius() * 1.0F));
				if (pendingReset) {
					pendingReset = false;
					// A pending reset is used up only when a swarm is found; otherwise it waits
					// for a later lookup.
					hud.updateScores(5);
				}
			} else {
				// With no swarm nearby, navigation is cleared.
				resetNavigation();
			}
		}
		// The refresh countdown pauses while a player is trading.
		if ((!hasOwner()) && (countdown > 0)) {
			countdown -= 1;
			if (countdown <= 0) {
				if (needsRefresh) {
					// Each exhausted offer gets addLimit of 2 to 12 (two draws of 0 to 5, plus 2)
					// before refreshLoot adds the next step's offers.
					Iterator iterator = itemList.iterator();
					while (true) {
						if (!iterator.hasNext()) {
							refreshLoot();
							needsRefresh = false;
							// Swarm credit and state 14 need both a swarm and a captured owner
							// name.
							if ((hud == null) || (ownerName == null)) {
								break;
							}
							world.setEntityState(this, (byte) 14);
							hud.addScore(ownerName, 1);

							break;
						}

						SettingsState entry = (SettingsState) iterator.next();

						if (entry.isExhausted()) {
							entry.addLimit(random.nextInt(6) + random.nextInt(6) + 2);
						}
					}
				}
				// Applied each time the countdown expires, whether or not a refresh was pending:
				// effect l for 200 ticks at amplifier 0.
				addPotionEffect(new PotionEffect(StatusEffect.l.id, 200, 0));
			}
		}
		super.updateAITasks();
	}

	@Override
	public void setAttackTarget(Entity2 target) {
		// The parent runs first. With a swarm and a target, the target is tracked; a player target
		// then costs that player 1 point (3 while suffocating), followed by state 13 if
		// canAttract() holds.
		super.setAttackTarget(target);
		if ((hud == null) || (target == null))
			return;
		hud.track(target);
		if ((target instanceof Player2)) {
			int i = -1;
			if (isSuffocating()) {
				i = -3;
			}
			hud.addScore(target.getDisplayName(), i);
			if (!canAttract())
				return;
			world.setEntityState(this, (byte) 13);
		}
	}

	@Override
	public void setResult(Resolver paramResolver) {
	}

	@Override
	public PassiveMobEntity findTarget(AirBreathingEntity paramAbstractMobEntity) {
		PassiveMobEntity child = new PassiveMobEntity(world);
		child.onInitialSpawn(world.getSpawnData(new Vector32(child)), null);
		return child;
	}

	public void setAngry(boolean paramBoolean) {
		angry = paramBoolean;
	}

	/**
	 * Range-1 check: 3 P, 12 bS or bR, or 9 O for variant 0.
	 */
	public boolean hasNearbyFood() {
		return hasNearbyItem(1);
	}

	@Override
	public Player2 getOwner() {
		return owner6;
	}

	/**
	 * Range-2 check: 6 P, 24 bS or bR, or 18 O for variant 0.
	 */
	public boolean hasNearbyLoot() {
		return hasNearbyItem(2);
	}

	@Override
	protected void initEntityAI() {
		// Variant 0 adds ActivationGoal at priority 8 before the parent's goals; addGoals may add
		// another one at priority 6.
		if (getVariant() == 0) {
			goals.add(8, new ActivationGoal(this, 0.6D));
		}
		super.initEntityAI();
	}

	@Override
	protected String getAmbientSound() {
		// Decodes the ambient sound name through its own string site.
		return stringSite23(30360, 0x5f47ddaf0623fa6aL
				^ 0x6bfb1e46748a9756L ^ (decodeKey ^ (0x6d4fdea2cebfdec7L ^ 0x6d4fd055d59a4ac4L)));
	}

	@Override
	protected String getHurtSound() {
		return stringSite24(23040, 0xe6c790ce8a540168L
				^ 0xc1151f9f502fa49eL ^ (decodeKey ^ (0x175827ee388161d7L ^ 0x17583ebf38d211a3L)));
	}

	/**
	 * Any amount of N, bS or bR in the inventory counts. Unlike hasNearbyItem there is no
	 * threshold, and P and O do not count.
	 */
	public boolean hasNearbyAttractant() {
		int i1 = 0;
		while (i1 < inventory.getSlotCount()) {
			ItemStack2 stack = inventory.getItem(i1);
			if (stack != null) {
				if (stack.getItem() == Items.N) {
					return true;
				}
				if (stack.getItem() == Items.bS) {
					return true;
				}
				if (stack.getItem() == Items.bR) {
					return true;
				}
			}
			i1++;
		}
		return false;
	}

	public boolean isSittingFlag() {
		return sitting;
	}

	/**
	 * Does nothing once ready. Otherwise, when asked and the range-1 check passes, it takes 3 P or
	 * 12 bS or bR from the first slot that has enough, sends state 18 and becomes ready. It
	 * returns the value of ready after the attempt.
	 */
	public boolean tryConsumeItem(boolean paramBoolean) {
		if ((!ready) && (paramBoolean) && (hasNearbyFood())) {
			int i = 0;
			int i1 = 0;
			while (i1 < inventory.getSlotCount()) {
				ItemStack2 stack = inventory.getItem(i1);
				if (stack != null) {
					if ((stack.getItem() == Items.P) && (stack.count >= 3)) {
						i = 1;
						inventory.takeItem(i1, 3);
					} else if (((stack.getItem() == Items.bS) || (stack.getItem() == Items.bR))
							&& (stack.count >= 12)) {
						i = 1;
						inventory.takeItem(i1, 12);
					}
				}
				// i marks the first successful take, so at most one stack is used per call.
				if (i != 0) {
					world.setEntityState(this, (byte) 18);
					ready = true;

					break;
				}

				i1++;
			}
		}

		return ready;
	}

	@Override
	public void writeEntityData(CompoundTag tag) {
		// Local key for the tag-name seeds, which must match those in readEntityData.
		long key = decodeKey ^ (0x607bd7deb3cd409aL ^ 0x607badd9e7c9a016L);
		super.writeEntityData(tag);
		// Writes getVariant() rather than the raw slot-16 value, so a saved mob reloads with a
		// value from 0 to 4.
		tag.setInt(stringSite25(19804,
				0x6f9188e954c966fbL
						^ 0x43647b02b216c4b2L ^ key),
				getVariant());
		tag.setInt(stringSite26(3148,
				0x874e1f6ecb9dbfc7L
						^ 0xda8086a078355c94L ^ key),
				score);
		tag.setInt(stringSite27(4882,
				0xba429af4e6194b72L
						^ 0x8ca5b6992fb3b76fL ^ key),
				groupIndex);
		tag.setInt(stringSite28(32743,
				0x808f736b01bd19fdL ^ 0xd8951d08d652091aL
						^ key),
				stepIndex);
		tag.setBoolean(stringSite29(6898,
				0xaa6b1570df985033L
						^ 0xe691fd6b232225c4L ^ key),
				ready);
		// Offers are saved only once the list exists; readEntityData checks for the compound
		// before rebuilding.
		if (itemList != null) {
			tag.setTag(stringSite30(14550,
					0x158db12ba9a01444L
							^ 0x380ad0e76556c380L ^ key),
					itemList.toTag());
		}
		// Only non-null slots are saved, so slot positions are not kept.
		ListTag list = new ListTag();
		int i = 0;
		while (i < inventory.getSlotCount()) {
			ItemStack2 stack = inventory.getItem(i);
			if (stack != null) {
				list.add(stack.write(new CompoundTag()));
			}
			i++;
		}
		tag.setTag(stringSite31(32276,
				0x79e74bb8060469dcL
						^ 0x2fac9d369ed778c3L ^ key),
				list);
	}

	/**
	 * cooldown here is the start value of data-watcher slot 16, not the cooldown field.
	 */
	public PassiveMobEntity(World world, int cooldown) {
		super(world);
		long key = decodeKey ^ (0x6aa6712f1b957db6L ^ 0x6aa6303ffac6ee7cL);
		inventory = new TabRegistry(stringSite32(12422,
				0x442b60be3e38e11dL
						^ 0x7286444508cd4dcdL ^ key),
				false, 8);
		setCooldown(cooldown);
		// Hitbox 0.6 wide and 1.8 tall; spawnParticles spreads its particles over width and
		// height.
		setSize(0.6F, 1.8F);
		((PathFollower) getNavigator()).setSwimming(true);
		((PathFollower) getNavigator()).setAvoidDanger(true);
		// Goals are registered at priorities 0 to 10, with several sharing priorities 1 and 9.
		// Priority 8 gets a goal only from initEntityAI or addGoals.
		goals.add(0, new FloatGoal(this));
		goals.add(1, new TargetGoal(this, Animal.class, 8.0F, 0.6D, 0.6D));
		goals.add(1, new ShelterTask(this));
		goals.add(1, new AvoidPlayerGoal(this));
		goals.add(2, new MoveToPositionGoal(this));
		goals.add(3, new PlayerMoveGoal(this));
		goals.add(4, new RepeatTask(this, true));
		goals.add(5, new MoveToVec3Goal(this, 0.6D));
		goals.add(6, new TargetFollowGoal(this));
		goals.add(7, new ChaseEntityGoal(this));
		goals.add(9, new NearestTargetVariant(this, Player2.class, 3.0F, 1.0F));
		goals.add(9, new ProjectileAttackGoal(this));
		goals.add(9, new MoveToTargetGoal(this, 0.6D));
		goals.add(10, new NearestTargetGoal2(this, Entity2.class, 8.0F));
		// Lets onItemPickup receive drops; readEntityData sets this again after loading.
		setCanPickUpItems(true);
	}

	public void setReady(boolean paramBoolean) {
		ready = paramBoolean;
	}

	/**
	 * Creates a MutableCallSite of the requested type. Its first target is the handle from
	 * constantHandle, with the lookup, the site and the name bound in front and the call's own
	 * arguments gathered into an Object[]; explicitCastArguments adapts this to the site type.
	 * Because the site is bound in, that target can retarget it, as bootstrapString does.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[3];
			arguments[0] = lookup;
			arguments[1] = site;
			arguments[2] = name;
			site.setTarget(
					MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
		} catch (Exception e1) {
			// The failure message names the call site and its type.
			throw new RuntimeException("flashy/rI" + " : " + name + " : " + type.toString(), e1);
		}
		return site;
	}

	/**
	 * Decodes bytes in a UTF-8-like form. A byte below 0xC0 is one char, 0xC0 to 0xDF starts a
	 * two-byte char, and higher lead bytes start a three-byte char when at least two bytes follow;
	 * for example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
	 */
	private static String decodeBytes15(byte[] bytes) {
		int i = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int i1 = 0;
		while (i1 < length) {
			int i2;
			if ((i2 = 0xFF & bytes[i1]) < 192) {
				chars[i++] = ((char) i2);
			} else if (i2 < 224) {
				char c1 = (char) (((char) (i2 & 0x1F) << 6)
						| (char) (bytes[(++i1)] & 0x3F));
				chars[i++] = c1;
			} else if (i1 < length - 2) {
				char c1 = (char) (((char) (i2 & 0xF) << 12)
						| (char) (bytes[(++i1)] & 0x3F) << 6
						| (char) (bytes[(++i1)] & 0x3F));
				chars[i++] = c1;
			}
			i1++;
		}
		// The output can be shorter than the input, so only the filled part of chars is used.
		return new String(chars, 0, i);
	}

	@Override
	public boolean isAggressive() {
		return false;
	}

	public int getVariant() {
		// Reduces slot 16 to the range 0 to 4. A value of 7 gives 2, while -3 gives -3 % 5 = -3,
		// which is clamped to 0.
		return Math.max(dataWatcher.getInt(16) % 5, 0);
	}

	@Override
	protected void onItemPickup(Ticker drop) {
		// Only favored items are taken; any other drop is left as it is.
		ItemStack2 stack = drop.getStack();
		if (isFavoredType(stack.getItem())) {
			ItemStack2 existing = inventory.insertPage(stack);
			// A null result means the whole stack went into the inventory, so the drop is killed.
			// Otherwise the returned count is written back to the drop.
			if (existing == null) {
				drop.kill();
				return;
			}
			stack.count = existing.count;
		}
	}

	@Override
	protected void initDataWatchers() {
		super.initDataWatchers();
		// Registers slot 16 with 0; setCooldown and getVariant both use this slot.
		dataWatcher.putValue(16, Integer.valueOf(0));
	}

	private void addGoals() {
		// Sets the guard before adding anything, so a second call adds nothing even if this call
		// returned early.
		if (pendingSetup)
			return;
		pendingSetup = true;
		// A suffocating mob gets ChaseNearestGoal instead, and the variant check is skipped.
		if (isSuffocating()) {
			goals.add(8, new ChaseNearestGoal(this, 0.32D));
			return;
		}
		if (getVariant() != 0)
			return;
		goals.add(6, new ActivationGoal(this, 0.6D));
	}

	@Override
	protected String getDeathSound() {
		long key = decodeKey ^ (0x9b3cb928e3829bb3L ^ 0x9b3cc5551722ee42L);
		// The death sound differs depending on whether a player is trading at the time.
		if (hasOwner())
			return stringSite33(15523,
					0xb02c76590e32cc8cL
							^ 0xe6062d8f25910a4cL ^ key);
		return stringSite34(14132,
				0x4c585457a3588b14L ^ 0x249935b4cee6464aL
						^ key);
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
	 * clause. The RuntimeException return type only lets callers write throw rethrow(e), so the
	 * compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable paramT) throws T {
		throw ((T) paramT);
	}

	/**
	 * Each stringSite method owns one CallLinkage cell. On first use it links a call site through
	 * bootstrapHandle with type (int, long) -> String and stores either the site or the
	 * LinkageError in the cell, then invokes the site's current target. A stored error is thrown
	 * again on each later call. This one is cell 0, for handleEvent's non-null sound.
	 */
	private static String stringSite0(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(0);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(0,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs exactly the (int, long) -> String type, which the parameter types
			// and the cast supply.
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			// pass rethrows whatever the target threw, without wrapping it.
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Finds this class's static bootstrap method with callSiteType and caches the handle in cell
	 * 1. A reflective failure is turned into the matching LinkageError by failure and cached, so
	 * each later call fails the same way.
	 */
	private static MethodHandle bootstrapHandle() {
		CallLinkage entry = CallLinkage.cells.get(1);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(1, MethodHandles.lookup().findStatic(PassiveMobEntity.class,
						"", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				entry = CallLinkage.keep(1, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				entry = CallLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) entry.get();
	}

	/**
	 * Bootstrap signature: (Lookup, String, MethodType) -> CallSite.
	 */
	private static MethodType callSiteType() {
		Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Type of every string site: (int, long) -> String.
	 */
	private static MethodType stringType() {
		Class<?>[] parameters = new Class[] { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 2, for the sound handleEvent plays for a null item.
	 */
	private static String stringSite1(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(2);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(2,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 3, for the tooltip text of variant 4, group 1.
	 */
	private static String stringSite2(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(3);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(3,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 4, for the tooltip text of variant 4, group 2.
	 */
	private static String stringSite3(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(4);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(4,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 5, for the tooltip text of variant 3, group 1.
	 */
	private static String stringSite4(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(5);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(5,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 6, for the tooltip text of variant 3, group 2.
	 */
	private static String stringSite5(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(6);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(6,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 7, for the tooltip text of variant 3, group 3.
	 */
	private static String stringSite6(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(7);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(7,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 8, for the tooltip text of variant 2.
	 */
	private static String stringSite7(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(8);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(8,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 9, for the tooltip text of variant 1.
	 */
	private static String stringSite8(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(9);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(9,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 10, for the tooltip text of variant 0, group 1.
	 */
	private static String stringSite9(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(10);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(10,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 11, for the tooltip text of variant 0, group 2.
	 */
	private static String stringSite10(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(11);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(11,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 12, for the tooltip text of variant 0, group 3.
	 */
	private static String stringSite11(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(12);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(12,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 13, for the tooltip text of variant 0, group 4.
	 */
	private static String stringSite12(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(13);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(13,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 14, for the prefix placed before every variant tooltip.
	 */
	private static String stringSite13(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(14);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(14,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 15, for the sound handleItemUse plays.
	 */
	private static String stringSite14(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(15);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(15,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 16, for the tag key readEntityData loads slot 16 from.
	 */
	private static String stringSite15(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(16);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(16,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 17, for the tag key of score when reading.
	 */
	private static String stringSite16(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(17);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(17,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 18, for the tag key of groupIndex when reading.
	 */
	private static String stringSite17(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(18);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(18,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 19, for the tag key of stepIndex when reading.
	 */
	private static String stringSite18(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(19);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(19,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 20, for the tag key of ready when reading.
	 */
	private static String stringSite19(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(20);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(20,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 21, for the offers key whose presence readEntityData checks.
	 */
	private static String stringSite20(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(21);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(21,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 22, for the offers key readEntityData loads from.
	 */
	private static String stringSite21(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(22);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(22,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 23, for the inventory list key when reading.
	 */
	private static String stringSite22(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(23);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(23,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 24, for the ambient sound.
	 */
	private static String stringSite23(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(24);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(24,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 25, for the hurt sound.
	 */
	private static String stringSite24(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(25);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(25,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 26, for the tag key writeEntityData stores the variant under.
	 */
	private static String stringSite25(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(26);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(26,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 27, for the tag key of score when writing.
	 */
	private static String stringSite26(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(27);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(27,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 28, for the tag key of groupIndex when writing.
	 */
	private static String stringSite27(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(28);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(28,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 29, for the tag key of stepIndex when writing.
	 */
	private static String stringSite28(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(29);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(29,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 30, for the tag key of ready when writing.
	 */
	private static String stringSite29(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(30);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(30,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 31, for the offers key when writing.
	 */
	private static String stringSite30(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(31);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(31,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 32, for the inventory list key when writing.
	 */
	private static String stringSite31(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(32);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(32,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 33, for the inventory name passed to TabRegistry in the constructor.
	 */
	private static String stringSite32(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(33);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(33,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Finds the static method with constantType and caches its handle in cell 34;
	 * bootstrapCallSite binds that handle as each new site's first target. Failures are cached the
	 * same way as in bootstrapHandle.
	 */
	private static MethodHandle constantHandle() {
		CallLinkage entry = CallLinkage.cells.get(34);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(34, MethodHandles.lookup().findStatic(PassiveMobEntity.class,
						"", constantType()), null);
			} catch (ReflectiveOperationException error) {
				entry = CallLinkage.keep(34, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				entry = CallLinkage.keep(34, null, error);
			}
		}
		return (MethodHandle) entry.get();
	}

	/**
	 * Same parameter list as bootstrapString: lookup, site, name and the collected call arguments.
	 */
	private static MethodType constantType() {
		Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 35, for the death sound while a player is trading.
	 */
	private static String stringSite33(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(35);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(35,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(35, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 36, for the death sound with no one trading.
	 */
	private static String stringSite34(int stringIndex, long stringSeed) {
		CallLinkage entry = CallLinkage.cells.get(36);
		if (entry == null) {
			try {
				entry = CallLinkage.keep(36,
						CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()),
						null);
			} catch (LinkageError error) {
				entry = CallLinkage.keep(36, null, error);
			}
		}
		try {
			return (String) ((CallSite) entry.get()).getTarget().invokeExact(stringIndex, stringSeed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Holds one result per cell: either a value or the LinkageError raised while trying to produce
	 * it.
	 */
	private static final class CallLinkage {
		/**
		 * Cells 0 to 36: one for each stringSite method, plus bootstrapHandle in cell 1 and
		 * constantHandle in cell 34.
		 */
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(37);
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first stored result if two threads race. Both then return
			// the winner, and the losing thread's freshly built value is dropped.
			cells.compareAndSet(cell, null, new CallLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// A stored failure is thrown again on each access rather than retried.
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
		 * whose target type equals arguments[2], the requested MethodType. Errors pass through
		 * unchanged, and any other throwable becomes a BootstrapMethodError.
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

		/**
		 * Checks that the bootstrap takes a Lookup first and has at least two parameters. It then
		 * invokes it and passes the result through an identity handle for the class in
		 * arguments[2], which casts the result to that type.
		 */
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
		 * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as it
		 * is; otherwise the type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError,
		 * with IncompatibleClassChangeError for anything else.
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
			// The cause is the underlying cause when there is one, or else the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked-cast rethrow as the outer class's rethrow, so the stringSite methods can
		 * throw whatever the call site threw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	public static boolean assertionsDisabled;
}
