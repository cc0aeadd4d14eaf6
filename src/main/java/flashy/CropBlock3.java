/*
 * Defines a crop block whose state holds an integer age, which grows on random ticks or bonemeal
 * and decides whether the block drops seeds or its harvest item. randomTick gets a score from
 * getGrowthChance and uses it to decide whether to raise the age by one, while performBonemeal
 * adds a random step through growAge. checkSupport keeps the crop only with enough light or sky
 * access and a block below that isSupportBlock accepts. AGE is built once in the static
 * initializer, which names it with a string made by running bytes through a DES cipher and
 * decoding them with bytesToString.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Crop block.
 */
public class CropBlock3 extends BlockSupportDependent implements Fertilizable {
	
	public static boolean assertionsDisabled;
	/**
	 * Integer block-state property read and written by every age-related method; it is assigned
	 * only in the static initializer, with a lower bound of zero and an upper bound computed
	 * there.
	 */
	static public final IntegerProperty AGE;
	/**
	 * Long seed computed once at class load; the static initializer spreads its bits into the
	 * cipher key.
	 */
	private static final long seedKey = CachedNode.combine( 0x5C3D482F95975C52L ^ 0x160AD50EE9046444L, 0x769C7774DDB30F67L ^ 0xA9BD80115FBDCCABL ,MethodHandles.lookup().lookupClass()).findNext(0xAB36ED12F4139B40L ^ 0xab368137d81738dfL);
	
	
	static {
		
		// Any failure here, including a checked cipher exception, is passed through rethrow, so
		// loading the class fails instead of leaving AGE unset.
		try {
			long seed = seedKey ^ ( 0xED70ABC1FD45A256L ^ 0xED7081F99AF01485L);
			Cipher c;
			c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int)(1516075049 ^ 1516075051l) ;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] key = new byte[(int)(259619756 ^ 259619748l) ];
			// The first key byte takes the seed's top bits via an unsigned right shift; the loop
			// fills the remaining bytes by shifting the seed left by a multiple of i before the
			// same right shift, so each later byte comes from a lower slice of the seed.
			key[(int)(-448148937 ^ -448148937l) ] = (byte) (seed >>> (int)(-318922359 ^ -318922319l) );
			for (int i = (int)(633319352 ^ 633319353l) ; i < (int)(-826754615 ^ -826754623l) ;i++ )
			{
				
				key[ i ] = (byte) (( seed << ( i * (int)(-1256519153 ^ -1256519161l)  ) ) >>>   (int)(-100410640 ^ -100410680l)); 
				
			}
			// DESKeySpec reads its key from the first bytes of the array, so the array must be at
			// least as long as a DES key or the spec constructor throws.
			c.init(mode, factory.generateSecret(new DESKeySpec(key)),new IvParameterSpec(new byte[(int)(403560474 ^ 403560466l) ]));
			byte[] string = c.doFinal("".getBytes("ISO-8859-1"));
			// The ciphered bytes become characters through bytesToString; the interned result is
			// the name passed to IntegerProperty.create.
			String s = bytesToString(string).intern();
			String s2 = s;
			AGE = IntegerProperty.create(s2,(int)(-1356344791 ^ -1356344791l) ,(int)(-996906916 ^ -996906917l) );
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}


	/**
	 * Drops the block's items; a mature crop also gets extra chances to drop seeds
	 */
	@Override
	public void tick(World world, Vector32 pos, BindingState state, float cooldownTicks, int framesPassed) {
		long n = seedKey ^ ( 0x2AFC99B7B9C95BF6L ^ 0x2AFC8188F3A4C180L);
		// The parent tick always receives zero for framesPassed; this method uses the real
		// framesPassed itself for its extra seed rolls.
		super.tick(world, pos, state, cooldownTicks, (int)(-1642357384 ^ -1642357384l) );
		// Extra drops are rolled only when world.isRemote is false.
		if ( ! world.isRemote )
		{
			
			int age2 =  (Integer) state.getValue(AGE);
			
			if (age2 >= (int)(111836744 ^ 111836751l) )
			{
				if (assertionsDisabled) {
					throw null;
				}
				
				// The number of rolls grows with framesPassed: one pass per frame plus a fixed
				// base count.
				for(int i = (int)(-1463812732 ^ -1463812732l) ; i < (int)(-3923758 ^ -3923759l)  + framesPassed; ++i) 
				{
					
					// A roll succeeds when the random draw is no greater than the age, so an older
					// crop drops seeds more often; each success spawns one seed stack at pos.
					if ( world.rand.nextInt((int)(-232961755 ^ -232961750l) ) <= age2){
						spawnAsEntity(world, pos, new ItemStack2(this.getSeedItem()  , (int)(-308059210 ^ -308059209l) , (int)(1485865528 ^ 1485865528l) ));
						if (assertionsDisabled) {
							throw null;
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean isSupportBlock(Block block) {
		long n = seedKey ^ ( 0x8F034989C344CE33L ^ 0x8F0333B724A8B00AL);
		try {
			// The result depends only on whether the block is FARMLAND; every other block gets the
			// opposite constant.
			return block == Blocks.FARMLAND ? !((int) (724049642 ^ 724049643l) ==0) : !((int) (-335177565 ^ -335177565l) ==0);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	

	/**
	 * can the block stay here
	 */
	@Override
	public boolean checkSupport(World world, Vector32 pos, BindingState state) {
		long n = seedKey ^ ( 0x3B16C660763CDBF2L ^ 0x3B169233DC41E43CL);
		try {
			
			// A dim position is rejected only when it also cannot see the sky; a dim spot open to
			// the sky goes on to the check of the block below.
			if (world.getLight(pos) < (int) (-457306014 ^ -457306006l) ) {
				
				if (!world.canSeeSky(pos)) {
					return (int) (897207210 ^ 897207210l) !=0;
				}
				if (assertionsDisabled) {
					throw null;
				}
			}
			// Support is judged by the block directly below pos, through the overridable
			// isSupportBlock.
			BindingState iblockstate = world.getBlockState(pos.down());
			Block block = iblockstate.getType();
			if (!this.isSupportBlock(block)) {
				return (int) (897207210 ^ 897207210l) !=0;
			}
			if (assertionsDisabled) {
				throw null;
			}

			return (int) (-1516147962 ^ -1516147961l) !=0;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	/**
	 * Get the State to render as at a specific age
	 * @param age Age
	 * @return State
	 */
	@Override
	public BindingState getStateForAge(int age) {
		return this.getDefaultState().withValue(AGE, age);
	}
	/**
	 * can bonemeal be used
	 */
	@Override
	public boolean canBonemeal(World world, Random random, Vector32 pos, BindingState state) {
		return (int)(-1809166364 ^ -1809166363l) !=0;
	}
	/**
	 * Apply bonemeal action to the crop
	 * @param world World
	 * @param random Random
	 * @param pos Position
	 * @param state Block state
	 */
	@Override
	public void performBonemeal(World world, Random random, Vector32 pos, BindingState state) {
		this.growAge(world, pos, state);
	}
	
	/**
	 * Create block state
	 */
	@Override
	protected BlockStateContainer createBlockState() {
		// The property array holds AGE at index zero and is handed to the container that defines
		// this block's states.
		Property2[] jj  = new Property2[(int)(-2066823587 ^ -2066823588l) ];
		jj[(int)(-721390094 ^ -721390094l) ] = AGE;
		return new BlockStateContainer(this,jj);
	 
	}
	/**
	 * Get the crop's age
	 * @param state Block state
	 * @return Age
	 */
	@Override
	public int getAge(BindingState state) {
		return (Integer) state.getValue(AGE);
	}
	/**
	 * Determine how likely a crop is to grow given its current environment
	 * @param blockIn Current block
	 * @param worldIn The world
	 * @param pos The position to check
	 * @return Chance of growing
	 */
	protected static float getGrowthChance(Block blockIn, World worldIn, Vector32 pos) {
		long n = seedKey ^ ( 0xF606D32E50F457C2L ^ 0xF6068ECF6B076DDFL);
		// The flag, read once per call, switches both the farmland scoring and the neighbour rules
		// below.
		boolean bolll  = Flags.isFlagSet();
		float f = 1f ;
		
		Vector32 blockpos = pos.down();
		// farmland below and around the crop raises the chance, moist farmland more
		for (int i = (int)(595280370 ^ -595280371l) ; i <= (int)(-28274448 ^ -28274447l) ; ++i) {
			for (int j = (int)(295162182 ^ -295162183l) ; j <= (int)(-2121490890 ^ -2121490889l) ; ++j) {
				float f1 = 0.0F;
				// Each cell is looked up on the layer below the crop, offset by i and j; with the
				// flag clear, a farmland cell adds 1, or 3 when its LAYERS value is above zero,
				// and any cell off the centre column or row adds a quarter, so moist farmland at a
				// diagonal adds 0.75.
				BindingState iblockstate = worldIn.getBlockState(blockpos.offset(i, (int)(2117848910 ^ 2117848910l) , j));
				if (!bolll) {
					if (iblockstate.getType() == Blocks.FARMLAND) {
						f1 = 1.0F;
						if ((Integer) iblockstate.getValue(LeafCoverBlock.LAYERS) > 0) {
							if (assertionsDisabled) {
								throw null;
							}
							f1 = 3.0F;
						}
					}
					if (i != 0) {
						f1 /= 4.0F;
					} else {
						if (assertionsDisabled) {
							throw null;
						}
						if (j != 0) {
							f1 /= 4.0F;
						}
					}
				} else if ((Integer) iblockstate.getValue(LeafCoverBlock.LAYERS) != 0) {
					f1 /= 4.0F;
				}
				f += f1;
			}
		}
		Vector32 mutableBlockPos = pos.north();
		Vector32 mutableBlockPos2 = pos.south();
		Vector32 mutableBlockPos3 = pos.west();
		Vector32 mutableBlockPos4 = pos.east();
		// With the flag clear, the east or west test and the north or south test must both match
		// before the score is halved; with the flag set, only the west neighbour counts.
		boolean bolll3 = blockIn == worldIn.getBlockState(mutableBlockPos3).getType()
				|| !bolll && blockIn == worldIn.getBlockState(mutableBlockPos4).getType();
		if (!bolll3 && assertionsDisabled) {
			throw null;
		}
		boolean bolll4 = blockIn == worldIn.getBlockState(mutableBlockPos).getType()
				|| !bolll && blockIn == worldIn.getBlockState(mutableBlockPos2).getType();
		if (!bolll4 && assertionsDisabled) {
			throw null;
		}
		// Example with the flag clear: a score of 5 with the same block both east and north
		// becomes 2.5 and is returned at once, so the diagonal check cannot halve it again.
		if (bolll ? bolll3 : bolll3 && bolll4) {
			f /= 2.0F;
			if (!bolll) {
				return f;
			}
		}
		// same crop on a diagonal also halves the chance
		boolean bolll5 = blockIn == worldIn.getBlockState(mutableBlockPos3.north()).getType()
				|| !bolll && (blockIn == worldIn.getBlockState(mutableBlockPos4.north()).getType()
						|| blockIn == worldIn.getBlockState(mutableBlockPos4.south()).getType()
						|| blockIn == worldIn.getBlockState(mutableBlockPos3.south()).getType());
		if (!bolll5 && assertionsDisabled) {
			throw null;
		}
		// Each halving can stack only once per rule, so the score drops at most to a quarter of
		// the farmland total.
		if (bolll5) {
			f /= 2.0F;
		}
		return f;
	}

	protected ItemStack getSeedItem() {
		return Items.SEEDS;
	}
	
	/**
	 * Grow the crop's age
	 * @param world World
	 * @param pos Position
	 * @param state Block state
	 */
	public void growAge(World world, Vector32 pos, BindingState state) {
		long n = seedKey ^ ( 0x52C09126265EB2E0L ^ 0x52C0B1DAE08FA27DL);
		// The step comes from FastMath.randomInt with world.rand between two fixed bounds, and the
		// new age is capped so it never passes the final value.
		int age = (Integer) state.getValue(AGE) 
				+ FastMath.randomInt(world.rand, (int)(1805755192 ^ 1805755194l) , (int)(-1314897100 ^ -1314897103l) );
		if ( age > (int)(-731660677 ^ -731660676l) )
		{
			age = (int)(-1383863751 ^ -1383863746l) ;
		}
		
		world.setBlockState(pos, state.withValue(AGE, age), (int)(-1857867515 ^ -1857867513l) );
		
	}
	
	/**
	 * Decodes variable-length character data: each byte is read as unsigned, and depending on
	 * which range its value falls in it becomes one character alone or is combined with the next
	 * one or two bytes.
	 */
	private static String bytesToString(byte[] bytes) {
		int outIndex = (int)(-1577884284 ^ -1577884284l) ;
		int length = bytes.length;
		char[] chars = new char[length];
		int index;
		for(index = (int)(1214634109 ^ 1214634109l) ; index < length; ++index) {
			int value;
			if ((value = (int)(1815416110 ^ 1815416273l) & bytes[index]) < (int)(1013669067 ^ 1013668875l) ) {
				chars[outIndex++] = (char)value;
				
			} else if (value < (int)(1837863112 ^ 1837862952l) ) {
				
				chars[outIndex++] = (char) ((char)(value & (int)(-1484366466 ^ -1484366495l) ) << (int)(390231692 ^ 390231690l) 
						| (char)(bytes[++index] & (int)(356552753 ^ 356552718l) )) ;
				
			} else if (index < length - (int)(218869117 ^ 218869119l) ) {
				
				chars[outIndex++] = (char) ((char) ((char)(value & (int)(2113717951 ^ 2113717936l) )
						<< (int)(-1451561770 ^ -1451561766l) ) 
						| (char)(bytes[++index] & (int)(1112252869 ^ 1112252922l)) << (int)(-597486549 ^ -597486547l) 
						| (char)(bytes[++index] & (int)(1901406656 ^ 1901406719l)));
				
			}
		}

		return new String(chars, (int)(358709077 ^ 358709077l) , outIndex);
		
	}

	

	protected ItemStack getHarvestItem() {
		return Items.CROP;
	}
	/**
	 * Check if the crop can still grow
	 * @param world Current game world
	 * @param pos Current position
	 * @param state Block state
	 * @return true while the crop is not mature
	 */
	@Override
	public boolean isNotMature(World world, Vector32 pos, BindingState state, boolean b) {
		long n = seedKey ^ ( 0x1EC575F49890B733L ^ 0x1EC543CC69516354L);
		try {
			// Compares the age with a fixed threshold: ages below it report not mature, and any
			// other age reports mature.
			return (int) (-1940106038 ^ -1940106035l) > (Integer) state.getValue(AGE) ? !((int)(210473127 ^ 210473126l) ==0)
					: !((int)(1317022846 ^ 1317022846l) ==0);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The unchecked cast lets a checked Throwable leave a method that does not declare it; the
	 * return type lets callers write throw rethrow(x), so their code paths still end in a throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	

	protected CropBlock3() {
		// New blocks start at age zero; random ticking is switched on so randomTick can advance
		// growth.
		this.setDefaultState(this.blockState.getDefaultState().withValue(AGE, (int)(31389935 ^ 31389935l) ));
		this.setTickRandomly( (int)(-1141827760 ^ -1141827759l) !=0);
		// The bounds span the full block width and a quarter of its height, from 0 up to 0.25.
		this.setBlockBounds(0.5F - 0.5F, 0.0F, 0.5F - 0.5F, 0.5F + 0.5F,  (float)((double)0.5F/(double)2)   , 0.5F + 0.5F);
		this.setCreativeTab((Kind)null);
		this.setHardness((float) (0.0D));
		this.setStepSound(CropBlock3.plantSound);
		this.disableStats();
	}
	
	 /**
     * Get the item in the inventory that matches this block
     */
	@Override
    public ItemStack getPickItem(World world, Vector32 pos)
    {
        return this.getSeedItem();
    }
	
	@Override
	public ItemStack getDropItem(BindingState state, Random random, int fortuneLevel ) {
		long n = seedKey ^ ( 0x7595425A0D7297B8L ^ 0x75951566CFCA400BL);
		 try {
				// Only one exact age returns the harvest item; every other age, including ages in
				// between, returns the seed item.
				if ((Integer) state.getValue(AGE) == (int) (-793755548 ^ -793755549l)) {
					ItemStack harvest = this.getHarvestItem();
					if (assertionsDisabled) {
						throw null;
					}
					return harvest;
				}
				return this.getSeedItem();
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
	}

	/**
	 * Random ticks upon the crop's block
	 */
	@Override
	public void randomTick(World world, Vector32 pos, BindingState state, Random rand) {
		long n = seedKey ^ ( 0xA5472880A287E012L ^ 0xA5473994B0C2E288L);
		super.randomTick(world, pos, state, rand);
		// Growth is tried only when the light reaching the space above is at least a fixed level
		// and the age is below the cap.
		if (world.getLightFromNeighbors(pos.up()) >= (int) (-1625721898 ^ -1625721889l) ) {
			int age = (Integer) state.getValue(AGE);
			if (age < (int) (1107376299 ^ 1107376300l) ) {
				float f = getGrowthChance(this, world, pos);
				try {
					// The draw bound is 25 divided by the growth score, truncated, plus a fixed
					// amount; a score of 5 gives 5 plus that amount, while a score of 0.25 gives
					// 100 plus it, so better farmland makes growth more likely on each tick.
					if ( rand.nextInt( (int)(25.0F / f) + (int) (1197391073 ^ 1197391072l) ) == 0 ) {
						world.setBlockState(pos, state.withValue(AGE, age + (int) (-1052034784 ^ -1052034783l) ), (int) (590397552 ^ 590397554l) );
						if (assertionsDisabled) {
							throw null;
						}
					}
				} catch (Throwable thrown) {
					throw rethrow(thrown);
				}
			}
		}
	}

}
