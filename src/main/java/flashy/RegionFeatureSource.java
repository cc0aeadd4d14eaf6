/*
 * Tracks region features per chunk. Entries are kept in two maps keyed by TextCipher.pack of chunk
 * coordinates and persisted through an EntryStorage. loadEntries finds that storage once per
 * instance, from a registry hook when one is active and from world data otherwise. The query
 * methods call loadEntries first, and storeEntry relies on that. generateCell asks the subclass's
 * shouldGenerate and createEntry about unseen chunks and wraps any failure in an ErrorReport.
 * Strings come from an encrypted table through cached call sites, as in RegionFeatureSource$1.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class RegionFeatureSource extends SeededAreaGenerator
{
	public static boolean assertionsDisabled;
	/**
	 * Packed chunk key to entry. generateCell checks only this map to decide whether a chunk
	 * already has an entry, so it must always be filled together with entries.
	 */
	private LongKeyMap positionIndex;
	/**
	 * Holds the same keys and entries as positionIndex; the query methods iterate its values, so
	 * their visiting order follows HashMap order.
	 */
	protected Map entries = Maps.newHashMap();
	/**
	 * Null until loadEntries first runs. A non-null value makes later loadEntries calls return at
	 * once, and storeEntry writes into it.
	 */
	private EntryStorage storage;
	/**
	 * Class key from KeyVault; every string mask in this class is a constant XORed with it.
	 */
	private static final long key = KeyVault.forClass(0xe5449db505953011L ^ 0x74a00bdd411c15f3L,
			0xaff4ef4dcc2b688fL ^ 0xc97c1a28df637b6fL, MethodHandles.lookup().lookupClass())
			.derive(0x1864b66c362b5aaaL ^ 0x186480b8b44566acL);
	/**
	 * Per-thread Cipher, SecretKeyFactory and IvParameterSpec for decode, keyed by thread id.
	 */
	private static final Map threadCiphers = new HashMap<>((int) ((long) 319413935 ^ 319413922));
	private static final String label;
	/**
	 * Ciphertext table built by the static initializer and read by decode.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Plaintext cache with the same indexes as encryptedStrings.
	 */
	private static final String[] decryptedStrings;

	// Decrypts the encrypted string table of this class
	static
	{
		try
		{
			// XORed with a constant to form both the DES key below and the mask for labelString.
			long stringKey = key ^ (0x2b5096ace7853235L ^ 0x2b50fb2757faae16L);
			Cipher decryptor;
			Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) -1310516328 ^ -1310516326);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 223171117 ^ 223171109)];
			keyBytes[(int) ((long) -1760242922 ^ -1760242922)] = (byte) (int) (stringKey >>> (int) ((long) -1892215912 ^ -1892215904));
			int keyIndex = (int) ((long) -1264270982 ^ -1264270981);
			while (keyIndex < (int) ((long) -991300677 ^ -991300685))
			{
				keyBytes[keyIndex] = (byte) (int) (stringKey << keyIndex * (int) ((long) -884326340 ^ -884326348)
						>>> (int) ((long) 1553451580 ^ 1553451524));
				keyIndex++;
				if (RegionFeatureSource.assertionsDisabled)
				{
					throw null;
				}
			}
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[(int) ((long) -222514633 ^ -222514625)]));
			String[] strings = new String[(int) ((long) 682928810 ^ 682928806)];
			int count = (int) ((long) 1392327794 ^ 1392327794);
			String data = "";
			int length = ""
					.length();
			int chunkLength = (int) ((long) -1942963231 ^ -1942963295);
			int offset = (int) ((long) -285410895 ^ 285410894);
			decodeLoop:
			while (true)
			{
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				// stage starts nonzero, so chunks of the first segment take the default branch.
				// When that segment ends, data, length, chunkLength and offset are reset for a
				// second segment and stage becomes 0. The last chunk of the second segment
				// publishes the tables and label and leaves decodeLoop.
				int stage = (int) ((long) 117759849 ^ -117759850);
				if (RegionFeatureSource.assertionsDisabled)
				{
					throw null;
				}
				do
				{
					String decoded = utf8Decode(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (stage)
					{
						case 0:
							strings[count++] = decoded;
							if ((offset += chunkLength) < length)
							{
								chunkLength = data.charAt(offset);
								if (RegionFeatureSource.assertionsDisabled)
								{
									throw null;
								}
								break;
							}
							encryptedStrings = strings;
							// Sized on its own; decode uses one index for both arrays.
							decryptedStrings = new String[(int) ((long) 997062263 ^ 997062267)];
							// label is fetched through slot 0 while the class is still
							// initialising, so the call-site helpers must work at this point.
							label = labelString((int) ((long) 591938060 ^ 591928733),
									0x1c7b112a24051c56L ^ 0x635066545f784af8L ^ stringKey);
							if (RegionFeatureSource.assertionsDisabled)
							{
								throw null;
							}
							break decodeLoop;
						default:
							strings[count++] = decoded;
							if ((offset += chunkLength) < length)
							{
								chunkLength = data.charAt(offset);
								if (RegionFeatureSource.assertionsDisabled)
								{
									throw null;
								}
								continue decodeLoop;
							}
							data = "";
							length = ""
									.length();
							chunkLength = (int) ((long) 596627473 ^ 596627457);
							offset = (int) ((long) 1699732965 ^ -1699732966);
							break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					stage = (int) ((long) -574615692 ^ -574615692);
				}
				while (!RegionFeatureSource.assertionsDisabled);
				throw null;
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns the first entry that is valid, whose bounds contain position, and one of whose
	 * components' bounds also contains it; returns null when none qualifies. When entries overlap,
	 * which one is returned depends on the map's iteration order.
	 */
	protected Container2 findEntry(Vector32 position)
	{
		Iterator iterator = entries.values().iterator();
		if (assertionsDisabled)
		{
			throw null;
		}
		search:
		while (true)
		{
			try
			{
				if (!iterator.hasNext())
				{
					return null;
				}
			}
			catch (ReportedException e)
			{
				throw unwrap(e);
			}
			Container2 entry = (Container2) iterator.next();
			try
			{
				if (!entry.isValid() || !entry.getBounds().contains(position))
				{
					continue;
				}
			}
			catch (ReportedException e)
			{
				throw unwrap(e);
			}
			if (assertionsDisabled)
			{
				throw null;
			}
			Iterator components = entry.getComponents().iterator();
			// Running out of components moves on to the next entry; the first component containing
			// position ends the scan and this entry is returned.
			do
			{
				if (!components.hasNext())
				{
					if (assertionsDisabled)
					{
						throw null;
					}
					continue search;
				}
			}
			while (!((ShapeFeature) components.next()).getBounds().contains(position));
			return entry;
		}
	}

	/**
	 * Makes sure storage is set and, when it was read from saved data, copies its records into
	 * entries and positionIndex. Storage comes from the registry given by HookRegistry.lookupHook
	 * when the hook source is active, and from world.loadData otherwise. If none exists, a new
	 * EntryStorage is created, registered the same way, and the method returns, since a new
	 * storage has no records. Most branches also test Flags.isAltFlow(); the notes below follow
	 * the path taken when it is false.
	 */
	private void loadEntries(World world)
	{
		long mask = RegionFeatureSource.key ^ (0x5e967466118b4690L ^ 0x5e96467c94cf1edcL);
		boolean altFlow = Flags.isAltFlow();
		storageLoaded:
		{
			ReportedException failure;
			loadFromWorld:
			{
				Object source;
				loadFromRegistry:
				{
					ReportedException pending;
					ReportedException rethrown;
					loadFailed:
					{
						try
						{
							// Loading runs once per instance; a non-null storage means an earlier
							// call already got past this step.
							if (this.storage != null)
							{
								return;
							}
							source = HookRegistry.hookSource;
							if (altFlow)
							{
								break loadFromRegistry;
							}
						}
						catch (ReportedException e)
						{
							try
							{
								throw unwrap(e);
							}
							catch (ReportedException inner)
							{
								pending = inner;
								break loadFailed;
							}
						}
						try
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							if (!((HookSource) source).isActive())
							{
								break loadFromWorld;
							}
						}
						catch (ReportedException e)
						{
							pending = e;
							break loadFailed;
						}
						try
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							// The registry object is obtained from the hook source for this world,
							// with an empty argument array.
							source = HookRegistry.lookupHook(world, HookRegistry.hookSource, new Object[(int) ((long) -216393592 ^ -216393592)]);
						}
						catch (ReportedException e)
						{
							rethrown = e;
							throw unwrap(rethrown);
						}
						if (assertionsDisabled)
						{
							throw null;
						}
						break loadFromRegistry;
					}
					try
					{
						throw unwrap(pending);
					}
					catch (ReportedException e)
					{
						rethrown = e;
					}
					throw unwrap(rethrown);
				}
				EntryRegistry registry = (EntryRegistry) source;
				try
				{
					// Storage is looked up by getName(), so each subclass name keeps its own saved
					// data.
					this.storage = (EntryStorage) registry.load(EntryStorage.class, getName());
					if (!altFlow)
					{
						break storageLoaded;
					}
				}
				catch (ReportedException e)
				{
					failure = e;
					throw unwrap(failure);
				}
			}
			try
			{
				// Used when the hook source is inactive.
				this.storage = (EntryStorage) world.loadData(EntryStorage.class, getName());
			}
			catch (ReportedException e)
			{
				failure = e;
				throw unwrap(failure);
			}
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		EntryStorage current;
		haveStorage:
		{
			ReportedException failure;
			reuseStorage:
			{
				ReportedException pending;
				ReportedException rethrown;
				createFailed:
				{
					try
					{
						current = this.storage;
						if (altFlow)
						{
							break haveStorage;
						}
						// Storage that was loaded skips creation and goes straight to reading its
						// data.
						if (current != null)
						{
							break reuseStorage;
						}
					}
					catch (ReportedException e)
					{
						try
						{
							throw unwrap(e);
						}
						catch (ReportedException inner)
						{
							pending = inner;
							break createFailed;
						}
					}
					created:
					{
						try
						{
							if (assertionsDisabled)
							{
								throw null;
							}
							// No saved data exists under this name, so an empty storage is made
							// and registered.
							this.storage = new EntryStorage(getName());
							if (altFlow)
							{
								break created;
							}
						}
						catch (ReportedException e)
						{
							pending = e;
							break createFailed;
						}
						ReportedException saveFailure;
						saveToWorld:
						{
							try
							{
								if (assertionsDisabled)
								{
									throw null;
								}
								// Registration follows the same split as loading: the hook
								// registry when active, world data otherwise. Either way the
								// method then returns without reading records.
								if (!HookRegistry.hookSource.isActive())
								{
									break saveToWorld;
								}
							}
							catch (ReportedException e)
							{
								rethrown = e;
								throw unwrap(rethrown);
							}
							if (assertionsDisabled)
							{
								throw null;
							}
							EntryRegistry registry = (EntryRegistry) HookRegistry.lookupHook(world, HookRegistry.hookSource, new Object[(int) ((long) 592248056 ^ 592248056)]);
							try
							{
								registry.register(getName(), this.storage);
								if (!altFlow)
								{
									return;
								}
							}
							catch (ReportedException e)
							{
								saveFailure = e;
								throw unwrap(saveFailure);
							}
						}
						try
						{
							world.setData(getName(), this.storage);
						}
						catch (ReportedException e)
						{
							saveFailure = e;
							throw unwrap(saveFailure);
						}
						if (assertionsDisabled)
						{
							throw null;
						}
					}
					try
					{
						if (altFlow)
						{
							break reuseStorage;
						}
						return;
					}
					catch (ReportedException e)
					{
						failure = e;
						throw unwrap(failure);
					}
				}
				try
				{
					throw unwrap(pending);
				}
				catch (ReportedException e)
				{
					rethrown = e;
				}
				throw unwrap(rethrown);
			}
			try
			{
				current = this.storage;
			}
			catch (ReportedException e)
			{
				failure = e;
				throw unwrap(failure);
			}
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		// Each key of the saved compound is one record. Phase 1 asks whether another key exists
		// and phase 0 reads it; a false hasNext ends the method.
		CompoundTag data = current.getData();
		Iterator iterator = data.getKeySet().iterator();
		int phase;
		if (altFlow)
		{
			phase = 0;
		}
		else
		{
			phase = 1;
		}
		while (true)
		{
			int result;
			entryRead:
			{
				if (phase != 0)
				{
					result = iterator.hasNext() ? 1 : 0;
				}
				else
				{
					Value tag = data.getTag((String) iterator.next());
					result = tag.getTypeId();
					if (!altFlow)
					{
						// Only tags with this one type id are read, and they are treated as
						// CompoundTag; tags of any other type are skipped.
						if (result == (int) ((long) 376192317 ^ 376192311))
						{
							CompoundTag compound = (CompoundTag) tag;
							ReportedException pending;
							ReportedException rethrown;
							keyCheckFailed:
							{
								try
								{
									// Both marker keys must be present; a record missing either
									// one is skipped.
									result = compound.hasKey(firstKeyString((int) ((long) -785971798 ^ -785962612),
											0x958d8c9e978eeb5eL ^ 0xace64e18ea338a2bL ^ mask)) ? 1 : 0;
									if (altFlow)
									{
										break entryRead;
									}
									if (result == 0)
									{
										phase = 1;
										continue;
									}
								}
								catch (ReportedException e)
								{
									try
									{
										throw unwrap(e);
									}
									catch (ReportedException inner)
									{
										pending = inner;
										break keyCheckFailed;
									}
								}
								try
								{
									if (assertionsDisabled)
									{
										throw null;
									}
									result = compound.hasKey(secondKeyString((int) ((long) -1462432000 ^ -1462432145),
											0x6c0feceba08f40d2L ^ 0x60e36127cd5d8ce0L ^ mask)) ? 1 : 0;
									if (altFlow)
									{
										break entryRead;
									}
								}
								catch (ReportedException e)
								{
									pending = e;
									break keyCheckFailed;
								}
								try
								{
									if (assertionsDisabled)
									{
										throw null;
									}
									if (result == 0)
									{
										phase = 1;
										continue;
									}
								}
								catch (ReportedException e)
								{
									rethrown = e;
									throw unwrap(rethrown);
								}
								if (assertionsDisabled)
								{
									throw null;
								}
								// The stored x and z give the packed key under which the entry is
								// restored.
								int x = compound.getInteger(xKeyString((int) ((long) 1727868079 ^ 1727870597),
										0xc460ccd5d4e1222fL ^ 0x90c4d2ee82ba7550L ^ mask));
								result = compound.getInteger(zKeyString((int) ((long) 1817389312 ^ 1817389704),
										0x95c740bfb14a9d1eL ^ 0xa09a6960fef353c0L ^ mask));
								if (!altFlow)
								{
									int z = result;
									Container2 entry = Registry.readEntry(compound, world);
									try
									{
										// A record that Registry.readEntry cannot turn into an
										// entry is skipped rather than stored as null.
										if (entry == null)
										{
											phase = 1;
											continue;
										}
										// Putting the entry into both maps stops generateCell from
										// creating a second entry for this chunk.
										entries.put(TextCipher.pack(x, z), entry);
										positionIndex.put(TextCipher.pack(x, z), entry);
									}
									catch (ReportedException e)
									{
										throw unwrap(e);
									}
									if (assertionsDisabled)
									{
										throw null;
									}
									phase = 1;
									continue;
								}
								break entryRead;
							}
							try
							{
								throw unwrap(pending);
							}
							catch (ReportedException e)
							{
								rethrown = e;
							}
							throw unwrap(rethrown);
						}
						phase = 1;
						continue;
					}
				}
			}
			if (result == 0)
			{
				break;
			}
			phase = 0;
		}
	}

	/**
	 * Returns its argument, so catch blocks rethrow the same ReportedException.
	 */
	private static ReportedException unwrap(ReportedException error)
	{
		return error;
	}

	/**
	 * For a chunk with no entry, asks shouldGenerate. When it accepts, builds the entry with
	 * createEntry, records it in both maps and persists it. Chunks that already have an entry
	 * return without touching random.
	 */
	@Override
	protected final void generateCell(World world, int chunkX, int chunkZ, int offsetX, int offsetZ, BlockAccess2 primer)
	{
		long mask = RegionFeatureSource.key ^ (0xbd9873e20def76c4L ^ 0xbd9870bd83abdfa3L);
		loadEntries(world);
		if (!positionIndex.containsKey(TextCipher.pack(chunkX, chunkZ)))
		{
			// One value is drawn from random for every unseen chunk before the shouldGenerate
			// check, so the number of draws is the same whether or not the chunk generates.
			random.nextInt();
			try
			{
				if (!shouldGenerate(chunkX, chunkZ))
				{
					return;
				}
				Container2 entry = createEntry(chunkX, chunkZ);
				entries.put(TextCipher.pack(chunkX, chunkZ), entry);
				positionIndex.put(TextCipher.pack(chunkX, chunkZ), entry);
				storeEntry(chunkX, chunkZ, entry);
			}
			catch (Throwable thrown)
			{
				// Any failure in the block, including one from storeEntry, is wrapped into an
				// ErrorReport with one category of details and thrown as ReportedException, not
				// rethrown as is.
				ErrorReport report = ErrorReport.wrap(thrown,
						reportTitleString((int) ((long) 1864837159 ^ 1864855919), 0x3435308d2be4b242L ^ 0x46d2b4ff673f5776L ^ mask));
				CrashCategory category = report.addFrame(categoryString((int) ((long) 1675442222 ^ 1675453023),
						0x7bc5718f3ba9b25bL ^ 0x71c4e8205d4e545fL ^ mask));
				// The details from RegionFeatureSource$1, $2 and $3 are passed as Callable objects
				// rather than finished strings; the coordinate detail between them is formatted
				// right away.
				category.addDetail(firstDetailString((int) ((long) -1063425592 ^ -1063432783), 0x59e33452671937dfL ^ 0x85d8683f21aafdfL ^ mask),
						new RegionFeatureSource$1(this, chunkX, chunkZ));
				String detailName = secondDetailString((int) ((long) -652310057 ^ -652290762), 0xe0278f59f4212bb7L ^ 0xfa6d63d69c6fcb21L ^ mask);
				String detailFormat = formatString((int) ((long) -478966288 ^ -478965711),
						0xc62845fa88f3eb22L ^ 0x8198e5ceb3c3ca9cL ^ mask);
				// chunkX and chunkZ are the format arguments, in that order.
				Object[] arguments = new Object[(int) ((long) 1818694098 ^ 1818694096)];
				arguments[(int) ((long) -1136620400 ^ -1136620400)] = chunkX;
				arguments[(int) ((long) 1305201360 ^ 1305201361)] = chunkZ;
				category.addDetailText(detailName, String.format(detailFormat, arguments));
				category.addDetail(thirdDetailString((int) ((long) 1762570529 ^ 1762588208), 0xb97890d5ef5d66c5L ^ 0x99ae55d76ab59daeL ^ mask),
						new RegionFeatureSource$2(this, chunkX, chunkZ));
				category.addDetail(fourthDetailString((int) ((long) 964758482 ^ 964774588), 0xdda4211da1b0cf8aL ^ 0xbf7e9c6473e9b290L ^ mask),
						new RegionFeatureSource$3(this));
				throw new ReportedException(report);
			}
			if (assertionsDisabled)
			{
				throw null;
			}
		}
	}

	/**
	 * Returns true as soon as a valid entry's bounds contain position; unlike findEntry, it does
	 * not also require a component to contain it. Returns false after checking every entry,
	 * including when entries is empty.
	 */
	public boolean hasMatchingEntry(World world, Vector32 position)
	{
		loadEntries(world);
		Iterator iterator = entries.values().iterator();
		if (assertionsDisabled)
		{
			throw null;
		}
		while (true)
		{
			if (!iterator.hasNext())
			{
				return (int) ((long) -444934546 ^ -444934546) != 0;
			}
			Container2 entry = (Container2) iterator.next();
			try
			{
				if (!entry.isValid() || !entry.getBounds().contains(position))
				{
					continue;
				}
			}
			catch (ReportedException e)
			{
				throw unwrap(e);
			}
			if (assertionsDisabled)
			{
				throw null;
			}
			return (int) ((long) -338702402 ^ -338702401) != 0;
		}
	}

	/**
	 * Updates every valid entry that accepts chunk through canHandle and whose bounds overlap the
	 * chunk's block area in X and Z. Each such entry updates its children inside that area,
	 * receives onEvent, and is stored again. Returns true when at least one entry was updated.
	 */
	public boolean randomTick(World world, Random random, TextCipher chunk)
	{
		loadEntries(world);
		// The chunk origin becomes block coordinates through a left shift plus a fixed offset. The
		// overlap test and the BoundingBox below both extend the same fixed amount beyond these
		// values, so they cover the same area.
		int blockX = (chunk.originX << (int) ((long) 92992854 ^ 92992850)) + (int) ((long) 737252632 ^ 737252624);
		int blockZ = (chunk.originZ << (int) ((long) -244272228 ^ -244272232)) + (int) ((long) -1282319602 ^ -1282319610);
		int generated = (int) ((long) 1579789055 ^ 1579789055);
		Iterator iterator = entries.values().iterator();
		if (assertionsDisabled)
		{
			throw null;
		}
		ReportedException failure;
		while (true)
		{
			try
			{
				if (!iterator.hasNext())
				{
					return generated != 0;
				}
			}
			catch (ReportedException e)
			{
				throw unwrap(e);
			}
			Container2 entry = (Container2) iterator.next();
			try
			{
				if (!entry.isValid())
				{
					continue;
				}
				if (!entry.canHandle(chunk))
				{
					continue;
				}
			}
			catch (ReportedException e)
			{
				try
				{
					throw unwrap(e);
				}
				catch (ReportedException inner)
				{
					failure = inner;
					break;
				}
			}
			try
			{
				if (assertionsDisabled)
				{
					throw null;
				}
				if (!entry.getBounds()
						.containsXZ(blockX, blockZ, blockX + (int) ((long) 770255602 ^ 770255613), blockZ + (int) ((long) 118677124 ^ 118677131)))
				{
					continue;
				}
			}
			catch (ReportedException e)
			{
				failure = e;
				break;
			}
			if (assertionsDisabled)
			{
				throw null;
			}
			entry.updateChildren(world, random,
					new BoundingBox(blockX, blockZ, blockX + (int) ((long) 1149210354 ^ 1149210365), blockZ + (int) ((long) 274283390 ^ 274283377)));
			entry.onEvent(chunk);
			generated = (int) ((long) -470691783 ^ -470691784);
			// Stored under the entry's own chunk coordinates, which need not be those of chunk.
			storeEntry(entry.getChunkX(), entry.getChunkZ(), entry);
		}
		// Reached only when a validity, canHandle or bounds check threw; that exception ended the
		// loop and is rethrown here.
		throw unwrap(failure);
	}

	/**
	 * Subclass decision on whether a chunk gets an entry. generateCell calls it only for chunks
	 * not yet in positionIndex, and RegionFeatureSource$1 calls it again for the report detail.
	 */
	protected abstract boolean shouldGenerate(int chunkX, int chunkZ);

	/**
	 * Same call-site bootstrap as in RegionFeatureSource$1, tagged with this class in its error
	 * message.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite site = new MutableCallSite(type);
		try
		{
			MethodHandle handle = linkHandle().asCollector(Object[].class, type.parameterCount());
			Object[] arguments = new Object[(int) ((long) -365713107 ^ -365713106)];
			arguments[(int) ((long) 1703851546 ^ 1703851546)] = lookup;
			arguments[(int) ((long) 1585279785 ^ 1585279784)] = site;
			arguments[(int) ((long) 707482408 ^ 707482410)] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					(int) ((long) 409724425 ^ 409724425), arguments), type));
		}
		catch (Exception e)
		{
			throw new RuntimeException(new StringBuilder().append("flashy/Ek").append(" : ").append(name).append(" : ")
					.append(type.toString()).toString(), e);
		}
		if (assertionsDisabled)
		{
			throw null;
		}
		return site;
	}

	/**
	 * First-call target: decodes once, then rebinds the site to a constant string that ignores its
	 * arguments.
	 */
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
	{
		String value = decode(((Integer) arguments[(int) ((long) 240883018 ^ 240883018)]).intValue(),
				((Long) arguments[(int) ((long) 1647622533 ^ 1647622532)]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[(int) ((long) 1494609519 ^ 1494609517)];
		dropped[(int) ((long) 229608338 ^ 229608338)] = int.class;
		dropped[(int) ((long) -892495811 ^ -892495812)] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) 2118854347 ^ 2118854347), dropped));
		return value;
	}

	/**
	 * entries is set by its field initializer and positionIndex here; storage stays null until
	 * loadEntries runs.
	 */
	public RegionFeatureSource()
	{
		positionIndex = new LongKeyMap();
	}

	/**
	 * Encodes the entry with its coordinates, puts it into storage and marks storage changed.
	 * storage must already be set, so callers run loadEntries first.
	 */
	private void storeEntry(int chunkX, int chunkZ, Container2 entry)
	{
		storage.putEntry(entry.encode(chunkX, chunkZ), chunkX, chunkZ);
		storage.markDirty();
	}

	/**
	 * Runs generateCell on the target's own chunk, so that chunk can get an entry. Then returns
	 * the first-component position of the valid entry closest to target by squared distance. It
	 * also stores world in the inherited field that contains reads.
	 */
	public Vector32 findNearest(World world, Vector32 target)
	{
		this.world = world;
		loadEntries(world);
		// random is seeded from the world seed and two factors are drawn. It is then reseeded with
		// both scaled chunk coordinates XORed with the world seed, so the same world seed and
		// target chunk always give generateCell the same random sequence.
		random.setSeed(world.getSeed());
		long xFactor = random.nextLong();
		long zFactor = random.nextLong();
		long xSeed = (target.getX() >> (int) ((long) -453348653 ^ -453348649)) * xFactor;
		long zSeed = (target.getZ() >> (int) ((long) -759830608 ^ -759830604)) * zFactor;
		random.setSeed(xSeed ^ zSeed ^ world.getSeed());
		// Both coordinates use the same right shift as the seed computation above; the offsets are
		// zero and the block access is null.
		generateCell(world, target.getX() >> (int) ((long) -1352736811 ^ -1352736815), target.getZ() >> (int) ((long) -1169760643 ^ -1169760647),
				(int) ((long) -594198097 ^ -594198097), (int) ((long) -219600358 ^ -219600358), null);
		double best = Double.MAX_VALUE;
		Vector32 nearest = null;
		Iterator iterator = this.entries.values().iterator();
		if (assertionsDisabled)
		{
			throw null;
		}
		while (true)
		{
			nextEntry:
			{
				noneFound:
				{
					ReportedException failure;
					try
					{
						if (iterator.hasNext())
						{
							break nextEntry;
						}
						if (nearest == null)
						{
							break noneFound;
						}
					}
					catch (ReportedException e)
					{
						try
						{
							throw unwrap(e);
						}
						catch (ReportedException inner)
						{
							failure = inner;
							throw unwrap(failure);
						}
					}
					try
					{
						if (assertionsDisabled)
						{
							throw null;
						}
						return nearest;
					}
					catch (ReportedException e)
					{
						failure = e;
					}
					throw unwrap(failure);
				}
				// With no valid entry, findNearest falls back to getCandidates. A null list gives
				// null, and an empty list also leaves closest null.
				List candidates = getCandidates();
				if (candidates != null)
				{
					Vector32 closest = null;
					Iterator candidateIterator = candidates.iterator();
					if (assertionsDisabled)
					{
						throw null;
					}
					while (true)
					{
						try
						{
							if (!candidateIterator.hasNext())
							{
								return closest;
							}
						}
						catch (ReportedException e)
						{
							throw unwrap(e);
						}
						Object candidate = candidateIterator.next();
						double distance = ((Vector32) candidate).distanceSq(target);
						if (distance < best)
						{
							best = distance;
							closest = (Vector32) candidate;
						}
					}
				}
				return null;
			}
			Container2 entry = (Container2) iterator.next();
			if (entry.isValid())
			{
				// Only each entry's first component position is compared.
				Vector32 position = ((ShapeFeature) entry.getComponents().get((int) ((long) 1065180841 ^ 1065180841))).getPosition();
				double distance = position.distanceSq(target);
				if (distance < best)
				{
					best = distance;
					nearest = position;
				}
			}
		}
	}

	/**
	 * Builds the entry for a chunk that shouldGenerate accepted; only generateCell calls it.
	 */
	protected abstract Container2 createEntry(int chunkX, int chunkZ);

	/**
	 * By default there are no fallback candidates, so findNearest returns null when no valid entry
	 * exists.
	 */
	protected List getCandidates()
	{
		return null;
	}

	/**
	 * Used as the name for both the storage lookup and the registration, so it must return the
	 * same value across runs for saved data to be found again.
	 */
	public abstract String getName();

	/**
	 * Same byte-to-char decoding as in RegionFeatureSource$1: the lead byte's range picks a one-,
	 * two- or three-byte form, and the result is trimmed to count.
	 */
	private static String utf8Decode(byte[] bytes)
	{
		int count = (int) ((long) -352910335 ^ -352910335);
		int length;
		char[] chars = new char[length = bytes.length];
		int index = (int) ((long) -1600131873 ^ -1600131873);
		while (index < length)
		{
			int value;
			if ((value = (int) ((long) -1966948644 ^ -1966948829) & bytes[index]) < (int) ((long) -1121945200 ^ -1121945264))
			{
				chars[count++] = (char) value;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (value < (int) ((long) 1452485278 ^ 1452485246))
			{
				char high = (char) ((char) (value & (int) ((long) 1503672559 ^ 1503672560))
						<< (int) ((long) -997140349 ^ -997140347));
				index++;
				char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1613969877 ^ 1613969898)));
				chars[count++] = combined;
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			else if (index < length - (int) ((long) -1374703209 ^ -1374703211))
			{
				char high = (char) ((char) (value & (int) ((long) 504399854 ^ 504399841))
						<< (int) ((long) 834080879 ^ 834080867));
				index++;
				char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1667722717 ^ 1667722722))
						<< (int) ((long) -943219310 ^ -943219308));
				index++;
				char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1424723536 ^ -1424723569)));
				chars[count++] = combined;
			}
			index++;
			if (assertionsDisabled)
			{
				throw null;
			}
		}
		return new String(chars, (int) ((long) -24150271 ^ -24150271), count);
	}

	/**
	 * Same two-step lookup as RegionFeatureSource$1's decode, using this class's table, cache and
	 * per-thread cipher objects.
	 */
	private static String decode(int id, long seed)
	{
		try
		{
			int index = id ^ (int) (seed & (0x34c2db1cf0341c97L ^ 0x34c2db1cf0346368L))
					^ (int) ((long) -1153063253 ^ -1153066705);
			if (decryptedStrings[index] == null)
			{
				Object[] ciphers;
				cached:
				{
					try
					{
						Long threadId = Thread.currentThread().getId();
						ciphers = (Object[]) RegionFeatureSource.threadCiphers.get(threadId);
						if (ciphers != null)
						{
							break cached;
						}
						ciphers = new Object[(int) ((long) 475483643 ^ 475483640)];
						ciphers[(int) ((long) 1172945589 ^ 1172945589)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[(int) ((long) 148077247 ^ 148077246)] = SecretKeyFactory.getInstance("DES");
						ciphers[(int) ((long) 1785939040 ^ 1785939042)] = new IvParameterSpec(new byte[(int) ((long) -303371474
								^ -303371482)]);
						RegionFeatureSource.threadCiphers.put(threadId, ciphers);
					}
					catch (Exception e)
					{
						throw new RuntimeException("flashy/Ek", e);
					}
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				byte[] keyBytes = new byte[(int) ((long) 658369930 ^ 658369922)];
				keyBytes[(int) ((long) -146601395 ^ -146601395)] = (byte) (int) (seed >>> (int) ((long) 735384047 ^ 735384023));
				int keyIndex = (int) ((long) 1680502963 ^ 1680502962);
				while (keyIndex < (int) ((long) 1637489630 ^ 1637489622))
				{
					keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) -843704128 ^ -843704120)
							>>> (int) ((long) -384436641 ^ -384436633));
					keyIndex++;
					if (assertionsDisabled)
					{
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[(int) ((long) 1550772627 ^ 1550772626)]).generateSecret(spec);
				((Cipher) ciphers[(int) ((long) 901148135 ^ 901148135)])
						.init((int) ((long) 1056182706 ^ 1056182704), secretKey,
						(IvParameterSpec) ciphers[(int) ((long) 1032229378 ^ 1032229376)]);
				byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = utf8Decode(((Cipher) ciphers[(int) ((long) 1946867657 ^ 1946867657)]).doFinal(encrypted));
			}
			return decryptedStrings[index];
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Loads entries for the inherited world field, which findNearest assigns, then returns whether
	 * findEntry finds an entry with a component containing position.
	 */
	public boolean contains(Vector32 position)
	{
		long mask = RegionFeatureSource.key ^ (0xf2037c87e00aa51cL ^ 0xf20377508760fde0L);
		try
		{
			loadEntries(world);
			if (findEntry(position) != null)
			{
				return (int) ((long) 2106812620 ^ 2106812621) != 0;
			}
		}
		catch (ReportedException e)
		{
			throw unwrap(e);
		}
		return (int) ((long) -961979210 ^ -961979210) != 0;
	}

	/**
	 * Unchecked rethrow: the erased cast lets any Throwable escape undeclared.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Slot 0: the label string, fetched during class initialisation.
	 */
	private static String labelString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(0);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(0, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1: the bootstrap handle, shared by every string slot.
	 */
	private static MethodHandle bootstrapHandle()
	{
		Linkage linked = Linkage.cells.get(1);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RegionFeatureSource.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = Linkage.keep(1, null, Linkage.failure(error));
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType stringSiteType()
	{
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slots 2 to 12 each hold one string site, used for the two marker keys, the x and z keys and
	 * the crash-report strings. The index and mask pair passed in selects the string.
	 */
	private static String firstKeyString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(2);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(2, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String secondKeyString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(3);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(3, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String xKeyString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(4);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String zKeyString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(5);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(5, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String reportTitleString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(6);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(6, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String categoryString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(7);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(7, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String firstDetailString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(8);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(8, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String secondDetailString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(9);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(9, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String formatString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(10);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(10, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String thirdDetailString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(11);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(11, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	private static String fourthDetailString(int index, long mask)
	{
		Linkage linked = Linkage.cells.get(12);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(12, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, mask);
		}
		catch (Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 13: the handle to link, installed by bootstrap as each site's first target.
	 */
	private static MethodHandle linkHandle()
	{
		Linkage linked = Linkage.cells.get(13);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(13, MethodHandles.lookup().findStatic(RegionFeatureSource.class, "", linkType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				linked = Linkage.keep(13, null, Linkage.failure(error));
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(13, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType linkType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same per-slot record cache as in RegionFeatureSource$1, with fourteen slots for cells 0 to
	 * 13.
	 */
	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error)
		{
			// Only an empty slot is filled, so racing callers all read back the first stored
			// record.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get()
		{
			if (error != null)
			{
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
				{
					throw new WrongMethodTypeException();
				}
				return made;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable thrown)
			{
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown)
		{
			if (thrown.getCause() instanceof LinkageError)
			{
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
			{
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(thrown.getMessage());
			}
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
		{
			throw (T) thrown;
		}
	}
}
