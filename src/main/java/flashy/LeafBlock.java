/*
 * Defines an abstract leaf block whose random tick decides, by scanning a cube of nearby blocks,
 * whether a leaf is kept or dropped and removed. A static initializer first decrypts two names
 * with DES and builds the persistent and decayable boolean properties that randomTick and
 * clearPersistentAround read and write. randomTick fills decayGrid with block kinds, spreads
 * distances outward from logs in passes, and the center cell then chooses between updating the
 * block state and calling checkDecay. setPersistent sets the flags read by getBoundsType and
 * isOpaqueCube, and dropWithChance handles sapling drops and the follow-up tick delay.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class LeafBlock extends ConditionalBlock {
	/**
	 * Static initializers run in textual order, so this per-class key is set before the static
	 * block below derives its DES key from it; the other methods also mix it with constants into
	 * locals.
	 */
	private static final long decryptKey = CachedNode.forClass(0xc2e7c7cb71a70649L ^ 0x6a3be9e43cdc5330L, 0x4d63ee44ebbde3e0L ^ 0x5d34bdf6b5630d54L, MethodHandles.lookup().lookupClass()).keyFor(0xa9a57dfae3506c14L ^ 0xa9a5983afb16a75eL);
	// Decrypts the names of the two block properties.
	static {
		try {
			// Each byte of the DES key is a slice of this long, taken by shifting it left and then
			// unsigned right.
			long key = decryptKey ^ (0xefd99d29ede9802dL ^ 0xefd9db48a95e68f8L);
			Cipher ecipher;
			// cipher and ecipher refer to the same instance, so the init call below also prepares
			// the object that doFinal runs on.
			Cipher cipher = ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)((long)-878038562 ^ -878038564);
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			byte[] raw = new byte[(int)((long)-511532530 ^ -511532538)];
			raw[(int)((long)111461617 ^ 111461617)] = (byte)(int)(key >>> (int)((long)1147146117 ^ 1147146173));
			int index = (int)((long)-576541873 ^ -576541874);

			while(index < (int)((long)2126961385 ^ 2126961377)) {
				raw[index] = (byte)(int)(key << index * (int)((long)-272561765 ^ -272561773) >>> (int)((long)-1082093033 ^ -1082093009));
				++index;
				if (LeafBlock.assertionsDisabled) {
					throw null;
				}
			}

			// The IV array is freshly allocated here, so every run decrypts with the same IV.
			cipher.init(mode,skf.generateSecret(new DESKeySpec(raw)),new IvParameterSpec(new byte[(int)((long)-25796944 ^ -25796936)]));
			String[] strings = new String[(int)((long)-333850298 ^ -333850300)];
			int count = (int)((long)1270639030 ^ 1270639030);
			// The text is a series of encrypted chunks; after each chunk one char gives the length
			// of the next, and the first chunk's length is the starting value of chunk.
			String encoded = "";
			int length = ""
.length();
			int chunk = (int)((long)937533534 ^ 937533518);
			int offset = (int)((long)18199949 ^ -18199950);

			while(true) {
				++offset;
				// A chunk that runs past the end of the text throws
				// StringIndexOutOfBoundsException, which the catch below passes on.
				String s = encoded.substring(offset,offset + chunk);
				int pad = (int)((long)1603858736 ^ -1603858737);
				if (LeafBlock.assertionsDisabled) {
					throw null;
				}

				// ISO-8859-1 maps each char to one byte, so the chunk's chars become the
				// ciphertext unchanged.
				String decoded = decode(ecipher.doFinal(s.getBytes("ISO-8859-1"))).intern();
				if (LeafBlock.assertionsDisabled) {
					throw null;
				}

				strings[count++] = decoded;
				// The loop stops once the offset reaches the text length, so the number of
				// decrypted names depends on how many chunks the text holds.
				if ((offset += chunk) >= length) {
					break;
				}

				chunk = encoded.charAt(offset);
				if (LeafBlock.assertionsDisabled) {
					throw null;
				}
			}

			String[] cachedStrings = strings;
			if (LeafBlock.assertionsDisabled) {
				throw null;
			}

			// The two properties take different slots of strings, so swapping the indices swaps
			// their names.
			decayable = BooleanProperty.of(cachedStrings[(int)((long)7720549 ^ 7720548)]);
			persistent = BooleanProperty.of(cachedStrings[(int)((long)-127071447 ^ -127071447)]);
		} catch (Throwable t) {
			// rethrow passes the original Throwable on unwrapped; the JVM then reports it as the
			// class failing to initialize.
			throw rethrow(t);
		}
	}

	/**
	 * Written by setPersistent and read by getBoundsType to choose the render type.
	 */
	protected boolean persistentFlag;
	/**
	 * Written by setPersistent and takes one of two fixed values depending on its argument.
	 */
	protected int decayState;
	public static final BooleanProperty persistent;
	public static final BooleanProperty decayable;
	/**
	 * Whenever this is true, every guarded throw null raises a NullPointerException instead of
	 * continuing.
	 */
	public static boolean assertionsDisabled;
	/**
	 * Flattened cube indexed as (dx+center)*layer + (dy+center)*size + (dz+center); it is reused
	 * across ticks only when Flags.isSet() is true.
	 */
	int[] decayGrid;

	@Override
	public boolean isOpaque() {
		// Returns a fixed value that does not depend on the block's state.
		return (int)((long)-2129918711 ^ -2129918711) != 0;
	}

	@Override
	public int getTickDelay() {
		return ColorTable.lookup(0.5D,1.0D);
	}

	@Override
	public boolean isOpaqueCube() {
		long what = decryptKey ^ (0x54e926277a142b5bL ^ 0x54e928bf5570e83fL);
		boolean result = false;

		try {
			// powered is set together with persistentFlag by setPersistent, so the result follows
			// the last argument passed there.
			if (this.powered) {
				result = (int)((long)879085687 ^ 879085687) != 0;
				if (assertionsDisabled) {
					throw null;
				}

				return result;
			}
		} catch (FlashyException e) {
			// checked returns its argument, so the caught exception is rethrown as is.
			throw checked(e);
		}

		result = (int)((long)2045447864 ^ 2045447865) != 0;
		return result;
	}

	@Override
	public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
		long key = decryptKey ^ (0xf081ddfe05126f21L ^ 0xf081c1da37518d31L);
		// When this flag is off, the scan and distance steps are skipped and the tick goes
		// straight to checkDecay.
		boolean richTest = Flags.isSet();
		int check = world.isRemote ? 1 : 0;

		// On a remote world the method returns here, so no scan or decay happens there.
		if (richTest) {
			if (check != 0) {
				return;
			}

			if (assertionsDisabled) {
				throw null;
			}

			// Continues only when the persistent property is true; otherwise the tick ends with no
			// change.
			check = ((Boolean)state.getValue(persistent)).booleanValue() ? 1 : 0;
			if (assertionsDisabled) {
				throw null;
			}

			if (check == 0) {
				return;
			}

			if (assertionsDisabled) {
				throw null;
			}

			// The decayable property must also be true before the scan is done.
			check = ((Boolean)state.getValue(decayable)).booleanValue() ? 1 : 0;
			if (assertionsDisabled) {
				throw null;
			}

			if (check == 0) {
				return;
			}

			if (assertionsDisabled) {
				throw null;
			}

			check = (int)((long)935566555 ^ 935566559);
		}

		// reach is one more than the scan radius, so the loaded-area check covers a margin around
		// the scanned cube.
		int radius = check;
		int reach = radius + (int)((long)-1320106112 ^ -1320106111);
		int x = pos.getX();
		int y = pos.getY();
		int z = pos.getZ();
		int size = (int)((long)-735501513 ^ -735501545);
		int layer = size * size;
		// center is the grid index of offset zero on each axis, so the block at pos sits at the
		// middle cell.
		int center = size / (int)((long)1572273728 ^ 1572273730);
		// Without the flag a new grid is allocated on every tick; with it, the grid from an
		// earlier tick is kept.
		if (!richTest || this.decayGrid == null) {
			if (richTest && assertionsDisabled) {
				throw null;
			}

			this.decayGrid = new int[size * size * size];
		}

		int result = world.isAreaLoaded(new Vector32(x - reach,y - reach,z - reach),new Vector32(x + reach,y + reach,z + reach)) ? 1 : 0;
		if (richTest) {
			if (result != 0) {
				if (assertionsDisabled) {
					throw null;
				}

				MutableVector3 cursor = new MutableVector3();
				// Logs are marked 0, leaves -2 and everything else -1.
				for (int dx = -radius; dx <= radius; ++dx) {
					if (assertionsDisabled) {
						throw null;
					}

					for (int dy = -radius; dy <= radius; ++dy) {
						for (int dz = -radius; dz <= radius; ++dz) {
							Block block = world.getBlockState(cursor.set(x + dx,y + dy,z + dz)).getType();
							// Both log types get the same mark, so distances are measured to the
							// nearest log of either kind.
							if (block == Blocks.LOG) {
								this.decayGrid[(dx + center) * layer + (dy + center) * size + dz + center] = (int)((long)-831052614 ^ -831052614);
								if (assertionsDisabled) {
									throw null;
								}
							} else {
								if (assertionsDisabled) {
									throw null;
								}

								Block secondLog = Blocks.LOG_2;
								if (assertionsDisabled) {
									throw null;
								}

								if (block == secondLog) {
									this.decayGrid[(dx + center) * layer + (dy + center) * size + dz + center] = (int)((long)-831052614 ^ -831052614);
									if (assertionsDisabled) {
										throw null;
									}
								} else if (block.getMaterial() == BlockState2.STATE_18) {
									this.decayGrid[(dx + center) * layer + (dy + center) * size + dz + center] = (int)((long)779237957 ^ -779237957);
								} else {
									this.decayGrid[(dx + center) * layer + (dy + center) * size + dz + center] = (int)((long)-1225080130 ^ 1225080129);
								}
							}
						}
					}
				}

				// Each pass spreads the distance to the nearest log one step further through the leaves.
				for (int pass = (int)((long)820016550 ^ 820016551); pass <= (int)((long)-1491826456 ^ -1491826452); ++pass) {
					for (int px = -radius; px <= radius; ++px) {
						for (int py = -radius; py <= radius; ++py) {
							for (int pz = -radius; pz <= radius; ++pz) {
								// Only cells that got their value in the previous pass spread, so
								// each pass pushes distances out by one step.
								if (this.decayGrid[(px + center) * layer + (py + center) * size + pz + center] != pass - (int)((long)-1084799176 ^ -1084799175)) {
									continue;
								}

								// The six checks below look at the face neighbours along -x, +x,
								// -y, +y, -z and +z in turn.
								int current = this.decayGrid[(px + center - (int)((long)123477191 ^ 123477190)) * layer
									+ (py + center) * size + pz + center];
								int expected = (int)((long)177029001 ^ -177029001);
								if (assertionsDisabled) {
									throw null;
								}

								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center - (int)((long)-1790734699 ^ -1790734700)) * layer
										+ (py + center) * size + pz + center] = pass;
									if (assertionsDisabled) {
										throw null;
									}
								}

								current = this.decayGrid[(px + center + (int)((long)2008905926 ^ 2008905927)) * layer
									+ (py + center) * size + pz + center];
								expected = (int)((long)2015073559 ^ -2015073559);
								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center + (int)((long)1438402701 ^ 1438402700)) * layer
										+ (py + center) * size + pz + center] = pass;
									if (assertionsDisabled) {
										throw null;
									}
								}

								current = this.decayGrid[(px + center) * layer
									+ (py + center - (int)((long)-1575625267 ^ -1575625268)) * size + pz + center];
								expected = (int)((long)2147166760 ^ -2147166762);
								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center) * layer
										+ (py + center - (int)((long)528894769 ^ 528894768)) * size + pz + center] = pass;
									if (assertionsDisabled) {
										throw null;
									}
								}

								current = this.decayGrid[(px + center) * layer
									+ (py + center + (int)((long)1584479043 ^ 1584479042)) * size + pz + center];
								expected = (int)((long)-1045867251 ^ 1045867251);
								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center) * layer
										+ (py + center + (int)((long)-176880984 ^ -176880983)) * size + pz + center] = pass;
									if (assertionsDisabled) {
										throw null;
									}
								}

								current = this.decayGrid[(px + center) * layer + (py + center) * size
									+ (pz + center - (int)((long)125732679 ^ 125732678))];
								expected = (int)((long)168861307 ^ -168861307);
								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center) * layer + (py + center) * size
										+ (pz + center - (int)((long)284802738 ^ 284802739))] = pass;
									if (assertionsDisabled) {
										throw null;
									}
								}

								current = this.decayGrid[(px + center) * layer + (py + center) * size + pz + center
									+ (int)((long)1992272307 ^ 1992272306)];
								expected = (int)((long)-294781295 ^ 294781295);
								if (assertionsDisabled) {
									throw null;
								}

								if (current == expected) {
									if (assertionsDisabled) {
										throw null;
									}

									this.decayGrid[(px + center) * layer + (py + center) * size + pz + center
										+ (int)((long)1103054009 ^ 1103054008)] = pass;
								}
							}
						}
					}
				}
			}

			// This reads the cell for pos itself, the distance reached there, or its initial mark
			// if no pass touched it.
			result = this.decayGrid[center * layer + center * size + center];
		}

		int distance = result;
		if (richTest) {
			// A non-negative result means the passes reached this block, so the block's state is
			// updated instead of decaying.
			if (distance >= 0) {
				if (assertionsDisabled) {
					throw null;
				}

				// The last argument is the update flag given to setBlockState.
				world.setBlockState(pos,state.withValue(persistent,Boolean.valueOf((int)((long)-1812295734 ^ -1812295734) != 0)),(int)((long)2124185425 ^ 2124185429));
				if (assertionsDisabled) {
					throw null;
				}

				return;
			}
		}

		// Reached when the flag is off or the center cell stays negative; checkDecay drops the
		// block and clears it.
		this.checkDecay(world,pos);
		if (assertionsDisabled) {
			throw null;
		}
	}

	public abstract WoodType createTileState(int meta);

	public LeafBlock() {
		// Passes the leaf material used elsewhere to recognise leaf blocks, together with a fixed
		// flag.
		super(BlockState2.STATE_18,(int)((long)1891475591 ^ 1891475591) != 0);
		// Enables random ticking so that randomTick is called.
		this.setTickRandomly((int)((long)797497555 ^ 797497554) != 0);
		this.setKind(Kind.BETA);
		this.setHardness(0.2F);
		this.setLightOpacity((int)((long)-1520394763 ^ -1520394764));
		this.setStepSound(GRASS_SOUND);
}

	protected void scheduleTick(World world, Vector32 pos, BindingState state, int delay) {
	}

	/**
	 * Sets persistentFlag and powered to the same value and picks one of two decayState values
	 * from the argument.
	 */
	public void setPersistent(boolean bl) {
		long fortuneLevel = decryptKey ^ (0x4c37b553765574c4L ^ 0x4c37c604c016f7f3L);
		int state;

		try {
			this.persistentFlag = bl;
			this.powered = bl;
			if (bl) {
				state = (int)((long)1821059034 ^ 1821059034);
				if (assertionsDisabled) {
					throw null;
				}
			} else {
				state = (int)((long)-1714521008 ^ -1714521007);
			}
		} catch (FlashyException e) {
			throw checked(e);
		}

		this.decayState = state;
	}

	/**
	 * Base chance divisor for sapling drops in dropWithChance; subclasses may override it.
	 */
	protected int getDecayRange(BindingState state) {
		return (int)((long)909275697 ^ 909275685);
	}

	@Override
	public int getLightValue(BlockAccess access, Vector32 pos, int currentMax) {
		return FoliageColors.getColor(access,pos);
	}

	@Override
	public ItemStack getDrop(BindingState state, Random random, int fortuneLevel) {
		// The drop is a sapling whatever the state, random source and fortune level.
		return ItemStack.fromBlock(Blocks.SAPLING);
	}

	@Override
	public RenderType getBoundsType() {
		long key = decryptKey ^ (0x8217a9f1c981d85fL ^ 0x8217c27f21fb27caL);

		// Leaves with persistentFlag set render as CUTOUT; all others render as SOLID.
		if (persistentFlag) {
			if (assertionsDisabled) {
				throw null;
			}

			return RenderType.CUTOUT;
		}

		return RenderType.SOLID;
	}

	@Override
	public void dropWithChance(World world, Vector32 pos, BindingState state, float chance, int fortuneLevel) {
		long key = decryptKey ^ (0x6095d846a29e5f25L ^ 0x6095cd49c8f525d9L);

		// Drops and tick scheduling happen only on the non-remote world.
		if (!world.isRemote) {
			int decayRate = this.getDecayRange(state);
			if (fortuneLevel > 0) {
				// The reduction grows by a power of two for each fortune level, so higher fortune
				// makes a drop more likely.
				decayRate -= (int)((long)1117822453 ^ 1117822455) << fortuneLevel;
				// The reduced divisor is clamped to a lower bound.
				decayRate = decayRate < (int)((long)-2123697097 ^ -2123697091) ? (int)((long)957984354 ^ 957984360) : decayRate;
			}

			// A drop happens with chance 1 in decayRate.
			if (world.random.nextInt(decayRate) == 0) {
				ItemStack stack = this.getDrop(state, world.random, fortuneLevel);
				// The stack is wrapped with a fixed count and the damage value from damageDropped.
				spawnAsEntity(world, pos, new ItemStack2(stack, (int)((long)1473386230 ^ 1473386231), this.damageDropped(state)));
			}

			// A second divisor, reduced by fortune the same way, becomes the delay passed to
			// scheduleTick.
			decayRate = (int)((long)2084479923 ^ 2084479867);
			if (fortuneLevel > 0) {
				decayRate -= (int)((long)860866600 ^ 860866594) << fortuneLevel;
				decayRate = decayRate < (int)((long)-1276247259 ^ -1276247283) ? (int)((long)781696267 ^ 781696291) : decayRate;
			}

			this.scheduleTick(world, pos, state, decayRate);
		}
	}

	@Override
	public int getDecayTimer(Random random) {
		long key = decryptKey ^ (0xd7a8f0c6946626aaL ^ 0xd7a8a0b4edb8ad7dL);

		// Returns one fixed value on a one-in-n roll and the other fixed value otherwise.
		if (random.nextInt((int)((long)644285564 ^ 644285544)) == 0) {
			if (assertionsDisabled) {
				throw null;
			}

			return (int)((long)902116690 ^ 902116691);
		}

		return (int)((long)-1552220357 ^ -1552220357);
	}

	@Override
	public int getExpDrop(BindingState state) {
		return ColorTable.getMask();
	}

	private void checkDecay(World world, Vector32 pos) {
		// The state is read before the block is set to air, so the drop uses the leaf's own state.
		this.dropBlockAsItem(world, pos, world.getBlockState(pos), (int)((long)876577661 ^ 876577661));
		world.setBlockToAir(pos);
	}

	@Override
	public void clearPersistentAround(World world, Vector32 pos, BindingState state) {
		long key = decryptKey ^ (0xfa47025d44e14275L ^ 0xfa473863b9ba1eeeL);

		// The loaded-area check uses a bound one larger than the scan spread.
		int spread = (int)((long)-1409299807 ^ -1409299808);
		int r = spread + (int)((long)-304666771 ^ -304666772);
		int bx = pos.getX();
		int by = pos.getY();
		int bz = pos.getZ();

		if (world.isAreaLoaded(new Vector32(bx - r,by - r,bz - r),new Vector32(bx + r,by + r,bz + r))) {
			int dx = -spread;
			if (assertionsDisabled) {
				throw null;
			}

			while(dx <= spread) {
				int dy = -spread;
				if (assertionsDisabled) {
					throw null;
				}

				while(true) {
					if (dy > spread) {
						++dx;
						if (assertionsDisabled) {
							throw null;
						}

						break;
					}

					int dz = -spread;
					if (assertionsDisabled) {
						throw null;
					}

					while(true) {
						if (dz > spread) {
							++dy;
							if (assertionsDisabled) {
								throw null;
							}

							break;
						}

						// With all offsets zero this visits pos itself, so the block at pos is
						// included.
						Vector32 check = pos.offset(dx,dy,dz);
						BindingState neighbor = world.getBlockState(check);
						// Only neighbours of the leaf material whose persistent property is false
						// are changed, so already-set leaves cause no extra updates.
						if (neighbor.getType().getMaterial() == BlockState2.STATE_18 && !((Boolean)neighbor.getValue(persistent)).booleanValue()) {
							if (assertionsDisabled) {
								throw null;
							}

							world.setBlockState(check,neighbor.withValue(persistent,Boolean.valueOf((int)((long)-890574779 ^ -890574780) != 0)),(int)((long)59878131 ^ 59878135));
							if (assertionsDisabled) {
								throw null;
							}
						}

						++dz;
					}
				}
			}
		}
	}

	/**
	 * Turns bytes into chars by grouping each lead byte with zero, one or two following bytes,
	 * chosen by the lead byte's range, and joining their masked bits by shifts.
	 */
	private static String decode(byte[] bytes) {
		char[] chars = new char[bytes.length];
		int i = (int)((long)1344054575 ^ 1344054575);
		int j = (int)((long)-1670629867 ^ -1670629867);
		int l = bytes.length;

		for(int index = j; index < l; ++index) {
			int lead = bytes[index] & (int)((long)628714868 ^ 628714891);
			if (lead < (int)((long)674678965 ^ 674678901)) {
				chars[i++] = (char)lead;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (lead < (int)((long)1289122128 ^ 1289122224)) {
				int second = bytes[++index];
				chars[i++] = (char)((char)((char)(lead & (int)((long)-330431518 ^ -330431491)) << (int)((long)982706987 ^ 982706989)) | (char)(second & (int)((long)1824792151 ^ 1824792168)));
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < bytes.length - (int)((long)-1621330646 ^ -1621330648)) {
				int second = bytes[++index];
				int third = bytes[++index];
				chars[i++] = (char)((char)((char)(lead & (int)((long)-1773834041 ^ -1773834040)) << (int)((long)213328493 ^ 213328481)) | (char)((char)(second & (int)((long)-445343756 ^ -445343797)) << (int)((long)-1766748203 ^ -1766748205)) | (char)(third & (int)((long)1114307578 ^ 1114307525)));
			}
		}

		// i counts the chars written, which can be fewer than the byte count, so the string uses
		// only that prefix.
		return new String(chars,(int)((long)-397073625 ^ -397073625),i);
	}

	@Override
	public void animateTick(World world, Vector32 pos, BindingState state, Random random) {
		long key = decryptKey ^ (0x8e1991114de7a6ccL ^ 0x8e19e668103ff2f6L);

		if (world.isRainingAt(pos.up())) {
			// Drips show only while rain falls above the block and the block below has no solid
			// top.
			if (!World.hasSolidTop(world,pos.down())) {
				if (assertionsDisabled) {
					throw null;
				}

				// A random roll lets only some ticks spawn a particle.
				if (random.nextInt(688242939 ^ 688242932) != (int)((long)-404864343 ^ -404864344)) {
					return;
				}

				if (assertionsDisabled) {
					throw null;
				}

				// The particle starts at a random x and z inside the block, just below its bottom
				// face.
				double x = pos.getX() + random.nextFloat();
				double y = pos.getY() - 0.05D;
				double z = pos.getZ() + random.nextFloat();
				world.spawnParticle(ParticleType.DRIP_WATER,x,y,z,0.0D,0.0D,0.0D,new int[(int)((long)1949113187 ^ 1949113187)]);
			}
		}
	}

	private static FlashyException checked(FlashyException x) {
		return x;
	}

	/**
	 * The unchecked cast to T lets any Throwable leave a method that declares none; the declared
	 * return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
