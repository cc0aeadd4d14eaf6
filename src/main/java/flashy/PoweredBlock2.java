/*
 * Behaves like a redstone torch in two forms, chosen by the constructor flag: the lit form emits
 * signal and red particles, and the unlit one emits none. A neighbor change schedules a tick when
 * the input behind the torch matches the current form, and that scheduled tick swaps the block to
 * the other torch. Each switch-off is logged in a per-world list shared by all instances. Eight
 * entries for one position within 60 ticks keep the torch off, with a sound and smoke, and it
 * retries after 160 ticks.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PoweredBlock2 extends WireBlock3 {
	/**
	 * True for the lit form; it decides signal output, particles and which way the scheduled tick
	 * switches.
	 */
	private final boolean powered;

	/**
	 * Played on burnout; set once by the static initializer from decrypted bytes.
	 */
	private static final String soundName;

	private static final long KEY_SEED = KeyDerivation.forClass(0x1126afeb6948446eL ^ 0x694453a7428b4516L,
			0xc9108efb8eb88ce7L ^ 0xe05d0f5408cd670eL, MethodHandles.lookup().lookupClass())
			.derive(0x9f1922c30755d756L ^ 0x9f19d69ca455a602L);

	/**
	 * Maps each world to its PulseRecord list, kept oldest first because records are appended at
	 * the end and pruned from index 0.
	 */
	private static Map pulseHistory;

	static {
		try {
			long key = KEY_SEED ^ (0xf719fc7cf6ff0302L ^ 0xf719b90aae020a85L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// The long key is split into eight bytes, most significant first: byte i is the key
			// shifted left by 8*i bits, then its top byte.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);

			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}

			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// The decrypted bytes go through decodeUtf8 and are interned to give the sound name.
			soundName = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
			pulseHistory = Maps.newHashMap();
		} catch (Throwable t) {
			// Any failure surfaces unchanged from class initialization, checked exceptions
			// included.
			throw rethrow(t);
		}
	}

	protected PoweredBlock2(boolean b) {
		this.powered = b;

		this.setTickRandomly(true);
		this.setSoundType((SoundType) null);
	}

	@Override
	public void onNeighborBlockChange(World worldIn, Vector32 pos, BindingState state, Block neighborBlock) {
		// Only a torch that is still attached checks its input. A tick is scheduled when input and
		// form agree, since a lit torch with power behind it must turn off and an unlit one
		// without power must relight.
		if (!this.dropIfUnsupported(worldIn, pos, state)) {
			boolean flag = this.isPowered(worldIn, pos, state);
			if (this.powered == flag) {
				worldIn.scheduleUpdate(pos, this, this.getTickRate(worldIn));
			}
		}
	}

	@Override
	public void updateTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
	}

	@Override
	public void randomDisplayTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
		if (this.powered) {
			// The particle starts at the block centre, 0.7 up, jittered by up to 0.1 either way on
			// each axis.
			double d0 = pos.getX() + 0.5D + (rand.nextDouble() - 0.5D) * 0.2D;
			double d1 = pos.getY() + 0.7D + (rand.nextDouble() - 0.5D) * 0.2D;
			double d2 = pos.getZ() + 0.5D + (rand.nextDouble() - 0.5D) * 0.2D;
			Direction2 enumfacing = (Direction2) state.getValue(PoweredBlock2.SIDE_PROPERTY);

			// A wall-mounted torch shifts the particle 0.27 toward the wall it hangs on and 0.22
			// higher.
			if (enumfacing.getAxis().isHorizontal()) {
				Direction2 enumfacing1 = enumfacing.getOpposite();
				double d3 = 0.27D;
				d0 += 0.27D * (double) enumfacing1.getXOffset();
				d1 += 0.22D;
				d2 += 0.27D * (double) enumfacing1.getZOffset();
			}

			worldIn.spawnParticle(ParticleType.REDSTONE, d0, d1, d2, 0.0D, 0.0D, 0.0D, new int[0]);
		}
	}

	private boolean isPowered(World worldIn, Vector32 pos, BindingState state) {
		// The input is the block behind the torch, one step against its facing, queried for power
		// on that same side.
		Direction2 enumfacing = ((Direction2) state.getValue(PoweredBlock2.SIDE_PROPERTY)).getOpposite();
		Vector32 blockpos = pos.stepBy(enumfacing);
		return worldIn.isSidePowered(blockpos, enumfacing);
	}

	@Override
	public void onScheduledTick(World worldIn, Vector32 pos, BindingState state, Random rand) {
		boolean flag = Flags.isFlagSet();
		boolean flag1 = this.isPowered(worldIn, pos, state);
		List list = (List) PoweredBlock2.pulseHistory.get(worldIn);

		// with the flag set only the oldest pulse record is dropped
		if (flag) {
			list.remove(0);
			return;
		}

		// Drops records older than 60 ticks so the burnout count covers only recent switch-offs;
		// at time 100 a record from 39 is removed and one from 40 is kept.
		if (list != null) {
			while (!list.isEmpty() && worldIn.getTotalWorldTime() - ((PulseRecord) list.get(0)).timestamp > 60L) {
				list.remove(0);
			}
		}

		if (this.powered) {
			if (flag1) {
				worldIn.setBlockState(pos, Blocks.unlitRedstoneTorch.getDefaultState().withValue(PoweredBlock2.SIDE_PROPERTY, (Direction2) state.getValue(PoweredBlock2.SIDE_PROPERTY)), 3);

				// Each switch-off is recorded; true means this position has reached eight recent
				// records.
				if (this.recordAndCheckPulse(worldIn, pos, true)) {
					worldIn.playSound((double) ((float) pos.getX() + 0.5F), (double) ((float) pos.getY() + 0.5F), (double) ((float) pos.getZ() + 0.5F), PoweredBlock2.soundName, 0.5F, 2.6F + (worldIn.rand.nextFloat() - worldIn.rand.nextFloat()) * 0.8F);

					for (int i = 0; i < 5; ++i) {
						double d0 = (double) pos.getX() + rand.nextDouble() * 0.6D + 0.2D;
						double d1 = (double) pos.getY() + rand.nextDouble() * 0.6D + 0.2D;
						double d2 = (double) pos.getZ() + rand.nextDouble() * 0.6D + 0.2D;
						worldIn.spawnParticle(ParticleType.SMOKE, d0, d1, d2, 0.0D, 0.0D, 0.0D, new int[0]);
					}

					// Wakes the unlit torch after 160 ticks to try relighting; by then pruning may
					// have cleared its old records.
					worldIn.scheduleUpdate(pos, worldIn.getBlockState(pos).getType(), 160);
				}
			}
		} else if (!flag1 && !this.recordAndCheckPulse(worldIn, pos, false)) {
			worldIn.setBlockState(pos, Blocks.redstoneTorch.getDefaultState().withValue(PoweredBlock2.SIDE_PROPERTY, (Direction2) state.getValue(PoweredBlock2.SIDE_PROPERTY)), 3);
		}
	}

	@Override
	public void notifyNeighbors(World worldIn, Vector32 pos, BindingState state) {
		if (this.powered) {
			Direction2[] afacing = Direction2.values();
			int i = afacing.length;

			for (int j = 0; j < i; ++j) {
				Direction2 enumfacing = afacing[j];
				worldIn.notifyNeighborsOfStateChange(pos.stepBy(enumfacing), this);
			}
		}
	}

	@Override
	public boolean canConnectTo(Block block) {
		return block == Blocks.unlitRedstoneTorch ?
				true :
				(block == Blocks.redstoneTorch ? true : false);
	}

	@Override
	public boolean isSignalSource() {
		return true;
	}

	@Override
	public int getTickRate(World worldIn) {
		// Two ticks pass between an input change and the switch.
		return 2;
	}

	@Override
	public ItemStack getDroppedItem(BindingState state, Random rand, int fortune) {
		return ItemStack.fromBlock(Blocks.redstoneTorch);
	}

	@Override
	public ItemStack getPickBlock(World world, Vector32 pos) {
		return ItemStack.fromBlock(Blocks.redstoneTorch);
	}

	@Override
	public void updateNeighbors(World worldIn, Vector32 pos, BindingState state) {
		if (this.powered) {
			Direction2[] afacing = Direction2.values();
			int i = afacing.length;

			for (int j = 0; j < i; ++j) {
				Direction2 enumfacing = afacing[j];
				worldIn.notifyNeighborsOfStateChange(pos.stepBy(enumfacing), this);
			}
		}
	}

	@Override
	public int getDirectSignal(BlockAccess worldIn, Vector32 pos, BindingState state, Direction2 side) {
		// A lit torch gives full strength 15 on every side except the one equal to its facing
		// property; an unlit torch gives 0.
		return !this.powered ?
				0 : (state.getValue(PoweredBlock2.SIDE_PROPERTY) == side ? 0 : 15);
	}

	@Override
	public int getSignal(BlockAccess worldIn, Vector32 pos, BindingState state, Direction2 side) {
		// Only the upward side passes the direct value on; every other side gives 0.
		return side == Direction2.UP ? this.getDirectSignal(worldIn, pos, state, side) : 0;
	}

	private boolean recordAndCheckPulse(World world, Vector32 pos, boolean b) {
		// Creates the world's list on first use.
		if (!PoweredBlock2.pulseHistory.containsKey(world)) {
			PoweredBlock2.pulseHistory.put(world, Lists.newArrayList());
		}

		List list = (List) PoweredBlock2.pulseHistory.get(world);

		if (b) {
			list.add(new PulseRecord(pos, world.getTotalWorldTime()));
		}

		int i = 0;

		// Counts records at this position and returns as soon as the count reaches eight.
		for (int j = 0; j < list.size(); ++j) {
			PulseRecord pulserecord = (PulseRecord) list.get(j);

			if (pulserecord.pos.equals(pos)) {
				++i;
				if (i >= 8) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Turns one-, two- and three-byte UTF-8 sequences into chars; for example 0xC3 0xA9 gives
	 * (0x03 << 6) | 0x29 = 0xE9. A three-byte lead with fewer than two bytes after it is skipped.
	 */
	private static String decodeUtf8(byte[] bytes) {
		char[] chars = new char[bytes.length];
		int i = 0;

		for (int j = 0; j < bytes.length;) {
			int k = 0xFF & bytes[j];

			if (k < 192) {
				chars[i++] = (char) k;
			} else if (k < 224) {
				chars[i++] = (char) ((k & 0x1F) << 6 | bytes[++j] & 0x3F);
			} else if (j < bytes.length - 2) {
				chars[i++] = (char) ((k & 0xF) << 12 | (bytes[++j] & 0x3F) << 6 | bytes[++j] & 0x3F);
			}

			++j;
		}

		return new String(chars, 0, i);
	}

	/**
	 * The unchecked cast to T lets a checked throwable escape without being declared; the return
	 * type only lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
