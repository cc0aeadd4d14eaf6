/*
 * Digs out the block at the inherited position while the owner stays near it, showing crack stages
 * until the block is removed. It runs only when the parent goal agrees, a game rule is on and the
 * block is not redstone-powered. The rule's name is decrypted once in the static initializer and
 * stored in lookupKey. startExecuting zeroes ticks, updateTask advances ticks and the damage
 * stage, and resetTask clears the crack overlay.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class HarvestGoal extends AbstractPathGoal {
	private static final long hashKey = CachedNode
			.combine(0x60af4b86f9e1a009L ^ 0x913764a5cd300d91L, 0xc19cacbf8b85501L ^ 0x6997f9b5395d4126L,
					MethodHandles.lookup().lookupClass())
			.findNext(0x1262a3600e289391L ^ 0x12626902eee95e84L);
	private static final String lookupKey;
	private int ticks;
	/**
	 * Last damage stage sent to the world, so setBlockDamage is called only when the stage
	 * changes.
	 */
	private int lastProgress = (int) ((long) -2045998384 ^ 2045998383L);

	public HarvestGoal(LivingCreature owner) {
		super(owner);
	}

	@Override
	public void resetTask() {
		super.resetTask();
		// Sends a fixed stage for the same owner and position, replacing whatever crack stage
		// updateTask left showing.
		owner.world.setBlockDamage(owner.getBlockPos(), position,
				(int) ((long) -194070727 ^ 194070726L));
	}

	@Override
	public boolean shouldExecute() {
		long key = hashKey ^ (0x7359308d76fd1a79L ^ 0x73594f053da6867aL);
		if (!super.shouldExecute())
			return false;
		// The rule name comes from the static initializer; turning the rule off stops the goal
		// from starting.
		if (!owner.world.getGameRules().getBoolean(lookupKey))
			return false;
		if (RedstoneWire.isPoweredAt((BlockAccess) owner.world, position))
			return false;
		return true;
	}

	@Override
	public void updateTask() {
		long key = hashKey ^ (0x68e67ad48cdf2b8fL ^ 0x68e67f603489ecccL);
		boolean flag = Flags.isFlagSetAlt();

		super.updateTask();
		// This random draw decides whether the sound event plays when the flag is unset; when it
		// is set, the draw is instead compared with lastProgress.
		int progress = owner.getRandom().nextInt((int) ((long) -1040693432 ^ -1040693412L));
		if (!flag) {
			if (progress == 0) {
				owner.world.playEvent((int) ((long) -507683008 ^ -507683662L), position,
						(int) ((long) -1497605209 ^ -1497605209L));
			}
			ticks++;
			// Maps ticks onto stages over 240 ticks: at 48 ticks 48 / 240 * 10 = 2.0 gives stage
			// 2, and at 240 ticks the stage reaches 10.
			progress = (int) (ticks / 240.0F * 10.0F);
			if (progress != lastProgress) {
				owner.world.setBlockDamage(owner.getBlockPos(), position, progress);
				lastProgress = progress;
			}
			// Nothing past this point runs until ticks equals the fixed threshold; on Peaceful
			// difficulty the block stays even then.
			if (ticks != (int) ((long) -1457000205 ^ -1457000445L)) {
				return;
			}
			if (owner.world.getDifficulty() == Difficulty.PEACEFUL) {
				return;
			}
			owner.world.removeBlock(position);
			owner.world.playEvent((int) ((long) 839570419 ^ 839569415L), position,
					(int) ((long) -2090836218 ^ -2090836218L));
		} else if (progress != lastProgress) {
			return;
		}
		// Reached after the block is removed, or in the flag branch when the random draw equals
		// lastProgress; it passes the id of the path block.
		owner.world.playEvent((int) ((long) 663264939 ^ 663263610L), position,
				Block.getIdFromBlock(this.path));
	}

	@Override
	public void startExecuting() {
		super.startExecuting();
		ticks = 0;
	}

	@Override
	public boolean canContinueExecuting() {
		long key = hashKey ^ (0xf1036458e8c4b464L ^ 0xf10378683a90202fL);
		double distance = owner.getDistance(position);
		// The goal keeps running only while ticks is within a fixed limit, the block is unpowered
		// and the owner is within 4.0 of position.
		if (ticks <= (int) ((long) 1837992829 ^ 1837992845L)) {
			if (!RedstoneWire.isPoweredAt((BlockAccess) owner.world, position))
				if (distance < 4.0d)
					return true;
		}
		return false;
	}

	/**
	 * Builds chars from variable-length groups. A masked byte below the first bound becomes one
	 * char, one below the second bound is joined with the next byte, and otherwise the next two
	 * bytes are joined if enough remain. A lead byte near the end without enough followers is
	 * skipped. The array is sized to the input, since each char uses at least one byte, and only
	 * total chars are kept.
	 */
	private static String bytesToString(byte[] data) {
		int total = 0;
		int length = data.length;
		char[] bytes = new char[length];
		int index = 0;
		while (index < length) {
			int value = (int) ((long) -443320142 ^ -443320243L) & data[index];
			if (value < (int) ((long) -1771829946 ^ -1771829882L)) {
				bytes[total++] = (char) value;
			} else if (value < (int) ((long) 342116011 ^ 342115915L)) {
				char high = (char) ((char) (value & (int) ((long) -1179477403 ^ -1179477382L))
						<< (int) ((long) 460643008 ^ 460643014L));
				index++;
				bytes[total++] = (char) (high | (char) (data[index] & (int) ((long) -2044353570 ^ -2044353567L)));
			} else if (index < length - (int) ((long) -1128085595 ^ -1128085593L)) {
				char high = (char) ((char) (value & (int) ((long) -9012421 ^ -9012428L))
						<< (int) ((long) 1246497312 ^ 1246497324L));
				index++;
				char middle = (char) (high | (char) (data[index] & (int) ((long) -1825959781 ^ -1825959772L))
						<< (int) ((long) 1986603929 ^ 1986603935L));
				index++;
				bytes[total++] = (char) (middle | (char) (data[index] & (int) ((long) 2084902096 ^ 2084902127L)));
			}
			index++;
		}
		return new String(bytes, 0, total);
	}

	/**
	 * The unchecked cast lets any Throwable, checked ones included, leave without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		try {
			// lookupKey is final, and the rethrow in the catch block tells the compiler that path
			// never finishes normally, so the field counts as assigned.
			long keyBits = hashKey ^ (0x502dbf3817b1e6a2L ^ 0x502db02b6a2d89a4L);
			String transformation = "DES/CBC/PKCS5Padding";
			Cipher cipher = Cipher.getInstance(transformation);
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) -1570186722 ^ -1570186730L)];
			// The DES key is cut from keyBits, which comes from hashKey: the first byte comes from
			// a right shift and each later byte from a left shift by a multiple of its index
			// followed by a right shift.
			keyBytes[(int) ((long) 239224015 ^ 239224015L)] = (byte) (keyBits >>> (int) ((long) 1787580070 ^ 1787580062L));
			for (int keyIndex = (int) ((long) -1815775001 ^ -1815775002L); keyIndex < (int) ((long) -1651224336 ^ -1651224328L); keyIndex++) {
				keyBytes[keyIndex] = (byte) (keyBits << keyIndex * (int) ((long) 492382035 ^ 492382043L) >>> (int) ((long) -1204856684 ^ -1204856660L));
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 61425811 ^ 61425819L)]));
			mode = (int) ((long) 1032317487 ^ -1032317488L);
			byte[] decrypted = cipher.doFinal(
					"".getBytes("ISO-8859-1"));
			// The decrypted bytes go through bytesToString, and the result is interned before
			// being used as the rule name in shouldExecute.
			lookupKey = bytesToString(decrypted).intern();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
}
