/*
 * Makes a drinkable item whose metadata selects its effects. It names the item, writes its tooltip
 * lines, applies its effects on use and lists its variants for the creative menu. Effects come
 * from the stack's tag when present, otherwise from a per-metadata list built once by TextTables
 * and kept in listCache. Metadata with the hasFlag bit set takes a separate path in applyAction
 * that spawns a FollowerEntity. Every text constant is fetched through a lazily linked
 * method-handle call site. On its first call it runs a table entry through a DES/CBC cipher and
 * then rebinds itself to return that string directly.
 */
package flashy;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemEffectTooltip extends ItemStack {
	/**
	 * Per-instance memo from boxed metadata to the effect list built for it. getEntries and
	 * getCachedLines both read and fill it, so for the same metadata they return the very same
	 * list object, and a caller that changes that list changes later results.
	 */
	private Map listCache;
	// Opaque guard: the branches it protects throw as soon as it is set.
	public static boolean guardFlag;
	/**
	 * Filled lazily by decryptString at the same slot as encryptedStrings; a null slot means that
	 * string has not been computed yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Computed once at class load. Each method XORs it with its own constant to form the key it
	 * passes to the text helpers, and the static block derives its cipher key from it.
	 */
	private static final long seed = CachedNode.combine(0xebd4e18362795c0aL ^ 0x54274b889e3f6b71L,
			0x560ee1fea274fc69L ^ 0x3a5c82239048004fL, MethodHandles.lookup().lookupClass())
			.findNext(0x50f40a3df612ec41L ^ 0x50f49a1e0e4d09a5L);
	/**
	 * Table of strings produced by the static block. decryptString turns each entry back into
	 * bytes with ISO-8859-1, which maps every char below 256 to exactly one byte.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Static and shared by every instance: it maps an effect list to the metadata that produced it
	 * and is filled once by appendInfo. Being a linked map, it keeps insertion order, so variants
	 * are listed in a stable order.
	 */
	private static final Map bitmaskByLines;
	/**
	 * Cipher state per thread, keyed by Thread.getId(). Each value holds a Cipher, a
	 * SecretKeyFactory and an IvParameterSpec, so a thread reuses its own objects on later calls.
	 */
	private static final Map cipherCache = new HashMap<>(534927351 ^ 534927354);

	static {
		// Any Throwable from this block is rethrown unchecked through sneakyThrow. An exception
		// that escapes a static initializer makes the JVM fail class initialization, so no member
		// of this class can then be used.
		try {
			long key = seed ^ (0x548786d687a0afa3L ^ 0x5487aac0e23aa385L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = -1506981764 ^ -1506981762;
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
			// The key array is filled one byte per position from shifted slices of the long key;
			// DESKeySpec then reads its first eight bytes.
			byte[] keyBytes = new byte[469369166 ^ 469369158];
			keyBytes[-172731370 ^ -172731370] = (byte) (int) (key >>> (1332288008 ^ 1332288048));
			int position = 46739424 ^ 46739425;
			while (position < (-1574066667 ^ -1574066659)) {
				keyBytes[position] = (byte) (int) (key << position * (328855013 ^ 328855021)
						>>> (2057746480 ^ 2057746440));
				++position;
				if (guardFlag) {
					throw new NullPointerException();
				}
			}

			SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
			IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[-1141954530 ^ -1141954538]);
			cipher.init(mode, secretKey, ivParameterSpec);
			String[] encrypted = new String[468032999 ^ 468033001];
			int count = -971090930 ^ -971090930;
			String blob = "";
			int length = "".length();
			int chunkLength = 119699067 ^ 119699051;
			int offset = -1962560811 ^ 1962560810;

			// The blob is framed as a sequence of chunks, and the char just after one chunk gives
			// the length of the next. Each chunk becomes one table entry, and count advances once
			// per chunk.
			outer:
			while (true) {
				++offset;
				String chunk = blob.substring(offset, offset + chunkLength);
				int stage = 1684117500 ^ -1684117501;
				if (guardFlag) {
					throw new NullPointerException();
				}

				do {
					// Each chunk is turned into bytes with ISO-8859-1, passed through the cipher,
					// rebuilt into text by decode and interned, so equal strings share one
					// instance.
					String value = decode(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					// The first blob starts with a nonzero stage and is handled by the default
					// branch. When that blob runs out, the default branch loads a second blob and
					// sets the stage to zero. Case 0 handles the second blob and leaves the outer
					// loop at its end.
					switch (stage) {
						case 0:
							encrypted[count++] = value;
							if ((offset += chunkLength) < length) {
								chunkLength = blob.charAt(offset);
								if (guardFlag) {
									throw new NullPointerException();
								}
								break;
							}

							break outer;
						default:
							encrypted[count++] = value;
							if ((offset += chunkLength) < length) {
								chunkLength = blob.charAt(offset);
								if (guardFlag) {
									throw new NullPointerException();
								}
								continue outer;
							}

							// The default branch reaches here once the first blob is used up:
							// blob, length, chunkLength and offset are reset for the second blob,
							// and offset starts one below its first chunk because the next step
							// increments it.
							blob = "";
							length = "".length();
							chunkLength = -101918871 ^ -101918911;
							offset = -288094321 ^ 288094320;
							break;
					}

					++offset;
					chunk = blob.substring(offset, offset + chunkLength);
					stage = -1697173678 ^ -1697173678;
				} while (!guardFlag);

				throw new NullPointerException();
			}

			encryptedStrings = encrypted;
			// Created empty with one slot per table entry; decryptString fills the slots on
			// demand.
			decryptedStrings = new String[-61031943 ^ -61031945];
			if (guardFlag) {
				throw new NullPointerException();
			}

			bitmaskByLines = Maps.newLinkedHashMap();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Metadata 0 always gets the translated base name. Any other metadata gets an optional prefix,
	 * taken when hasFlag is set, followed by either the first effect's translated name or a name
	 * from TextTables plus the superclass description. A FlashyException passes through
	 * passException, which returns it unchanged, so the caller sees the original exception.
	 */
	@Override
	public String getDescription(ItemStack2 stack) {
		long key = seed ^ (0xb9effa693bdc8fc6L ^ 0xb9efeec784b50638L);
		if (stack.getMetadata() == 0) {
			try {
				return Translations.translate(baseNameText(655763768 ^ 655783349,
						0xee8def0aa5b676d0L ^ 0xea6ff0f1cbb8133dL ^ key)).trim();
			} catch (FlashyException e) {
				throw passException(e);
			}
		} else {
			String prefix = "";
			if (hasFlag(stack.getMetadata())) {
				// The prefix is followed by one space so that it joins the effect name that comes
				// after it.
				prefix = Translations.translate(flagPrefixText(1135266276 ^ 1135267677,
						0x17a3c734a3cf3c09L ^ 0x7b934e44eeff83dbL ^ key)).trim() + " ";
			}

			// Effects are read through Items.POTION.getEntries, not this.getEntries, so the result
			// depends on that shared item instance.
			List entries = Items.POTION.getEntries(stack);

			try {
				if (entries != null && !entries.isEmpty()) {
					if (guardFlag) {
						throw new NullPointerException();
					} else {
						// Only the first effect names the item. Its potion name plus a fixed
						// suffix forms a translation key, so an item with several effects is named
						// after the first one in list order.
						String potionName = ((PotionEffect) entries.get(274794911 ^ 274794911)).getPotionName();
						String translationKey = potionName + effectNameSuffixText(-971957635 ^ -971938682,
								0xbde2aa48d3c85c0cL ^ 0x93399495a5d69b92L ^ key);
						return prefix + Translations.translate(translationKey).trim();
					}
				} else {
					// With no effects, the name comes from TextTables.nameAt for this metadata,
					// and the superclass description is appended after one space.
					String name = TextTables.nameAt(stack.getMetadata());
					return Translations.translate(name).trim() + " " + super.getDescription(stack);
				}
			} catch (FlashyException e) {
				throw passException(e);
			}
		}
	}

	/**
	 * Builds the entry list for an edition on first request and memoizes it in listCache. If
	 * buildEntries returns null, the null is stored; a later lookup returns null again and
	 * rebuilds the list.
	 */
	public java.util.List getCachedLines(int edition) {
		long key = seed ^ (0xec3e0e146a283c86L ^ 0xec3e7c5a0a9991cbL);
		List lines = (List) this.listCache.get(edition);
		if (lines == null) {
			lines = TextTables.buildEntries(edition, (-1344982471 ^ -1344982471) != 0);
			this.listCache.put(edition, lines);
		}

		return lines;
	}

	/**
	 * A positive price yields one fixed value. A price of zero or below falls back to
	 * getLevelCount for the stack's metadata.
	 */
	@Override
	public int getPriority(ItemStack2 stack, int price) {
		long key = seed ^ (0xafa92892670f865eL ^ 0xafa956f4c04fc95fL);
		if (price > 0) {
			if (guardFlag) {
				throw new NullPointerException();
			}
			return 2090046176 ^ 2087480607;
		}
		return this.getLevelCount(stack.getMetadata());
	}

	/**
	 * Runs on the first call through a text call site. It takes the table index and key from the
	 * collected arguments, computes the string, then retargets the site to a constant handle. That
	 * handle drops the int and long arguments, so every later call returns the cached string
	 * without touching the cipher.
	 */
	private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] arguments) {
		String value = decryptString(((Integer) arguments[-1413540795 ^ -1413540795]).intValue(),
				((Long) arguments[-1931326501 ^ -1931326502]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[-180740761 ^ -180740763];
		dropped[-2007446976 ^ -2007446976] = Integer.TYPE;
		dropped[406203544 ^ 406203545] = Long.TYPE;
		// dropArguments inserts the int and long parameters at position 0, so the new target keeps
		// the site's (int, long) type that MutableCallSite requires.
		site.setTarget(MethodHandles.dropArguments(handle, 1967760016 ^ 1967760016, dropped));
		return value;
	}

	/**
	 * In the client-side path it writes one line per effect, or a gray no-effects line when the
	 * list is null or empty. It gathers each effect's attribute modifiers, scaled by amplifier,
	 * into a multimap keyed by attribute name. If that multimap is not empty, it adds a blank
	 * line, a title and one colored line per modifier.
	 */
	@Override
	public void addDescriptionLines(ItemStack2 stack, Player2 player, List lines, boolean extra) {
		long key = seed ^ (0xd0f932d9f972d88bL ^ 0xd0f978757ce26b04L);
		boolean clientSide = Flags.isClientSide();
		if (stack.getMetadata() != 0) {
			List entries = Items.POTION.getEntries(stack);
			Multimap modifiers = HashMultimap.create();

			listed: {
				noEffects: {
					if (clientSide) {
						if (entries == null) {
							break noEffects;
						}

						if (guardFlag) {
							throw new NullPointerException();
						}

						if (entries.isEmpty()) {
							break noEffects;
						}

						if (guardFlag) {
							throw new NullPointerException();
						}

						if (guardFlag) {
							throw new NullPointerException();
						}
					}

					// Iteration is driven by checkNext: while it is true the loop only asks
					// hasNext, and a false value lets the next pass fetch and render one effect.
					// The loop ends through break listed once the iterator is exhausted.
					Iterator iterator = entries.iterator();
					// Without the client-side flag the entries are read without checking and the loop never ends.
					boolean checkNext = clientSide;
					while (true) {
						if (checkNext) {
							if (!iterator.hasNext()) {
								if (clientSide) {
									break listed;
								}

								checkNext = true;
							} else {
								checkNext = false;
							}
							continue;
						}

						PotionEffect effect = (PotionEffect) iterator.next();
						String text = Translations.translate(effect.getPotionName()).trim();
						// StatusEffect.all is indexed directly by potion id, so an id outside the
						// array throws ArrayIndexOutOfBoundsException.
						StatusEffect statusEffect = StatusEffect.all[effect.getPotionId()];
						Map effectModifiers = statusEffect.getModifiers();
						// One variable is reused for several stages in turn: the modifier count,
						// then the amplifier, then the duration, then 1 or 0 for isBeneficial.
						// Each labeled block reads the value the block before it left.
						int value;
						modifiersRead: {
							noModifiers: {
								if (clientSide && effectModifiers == null) {
									break noModifiers;
								}

								value = effectModifiers.size();
								if (!clientSide) {
									break modifiersRead;
								}

								if (value <= 0) {
									break noModifiers;
								}

								if (guardFlag) {
									throw new NullPointerException();
								}

								// Each base modifier is copied with its amount rescaled by
								// statusEffect.getAttributeAmount for this effect's amplifier,
								// keeping its name and operation. The copy is stored under the
								// attribute node's name, and the multimap keeps several modifiers
								// per attribute.
								Iterator modifierIterator = effectModifiers.entrySet().iterator();
								while (modifierIterator.hasNext()) {
									Map.Entry entry = (Map.Entry) modifierIterator.next();
									AttributeModifier base = (AttributeModifier) entry.getValue();
									AttributeModifier scaled = new AttributeModifier(base.getName(),
											statusEffect.getAttributeAmount(effect.getAmplifier(), base),
											base.getOperation());
									modifiers.put(((Node) entry.getKey()).getName(), scaled);
								}
							}

							value = effect.getAmplifier();
						}

						amplifierShown: {
							if (!clientSide) {
								break amplifierShown;
							}

							if (value > 0) {
								if (guardFlag) {
									throw new NullPointerException();
								}

								// The amplifier number is appended to a fixed key before
								// translation, so each amplifier level has its own translation
								// entry. Amplifier 0 adds nothing.
								text = text + " "
										+ Translations.translate(amplifierKeyText(-544598311 ^ -544596310,
												0x10561be10c4e6adeL ^ 0x2a151e6ae59be1b6L ^ key)
												+ effect.getAmplifier())
												.trim();
							}

							value = effect.getDuration();
						}

						durationShown: {
							if (!clientSide) {
								break durationShown;
							}

							// Durations at or below a fixed threshold get no time suffix. Longer
							// ones get a prefix, the text from StatusEffect.describe and a closing
							// parenthesis.
							if (value > (-1271638804 ^ -1271638792)) {
								if (guardFlag) {
									throw new NullPointerException();
								}

								text = text + durationPrefixText(-292230578 ^ -292251689,
										0xc313ff74abee86eL ^ 0x1e38123eac3596e4L ^ key)
										+ StatusEffect.describe(effect) + ")";
							}

							value = statusEffect.isBeneficial() ? 1 : 0;
						}

						// The line color is chosen by statusEffect.isBeneficial(): RED when it
						// returns true, GRAY otherwise.
						if (clientSide) {
							if (value != 0) {
								if (guardFlag) {
									throw new NullPointerException();
								}

								lines.add(Alignment.RED + text);
							} else {
								lines.add(Alignment.GRAY + text);
								if (guardFlag) {
									throw new NullPointerException();
								}
							}
						}

						checkNext = true;
					}
				}

				// Reached only when there are no effects (null or empty list); the gray translated
				// no-effects line is then added before the modifier section.
				String text = Translations.translate(noEffectsText(1233615615 ^ 1233584735,
						0xda997864d6ab7ecaL ^ 0xc6356ff8eb4c8578L ^ key)).trim();
				lines.add(Alignment.GRAY + text);
			}

			header: {
				boolean empty = modifiers.isEmpty();
				if (!clientSide) {
					break header;
				}

				// Returning here means no blank line or header is ever written when no effect
				// carried attribute modifiers.
				if (empty) {
					return;
				}

				if (guardFlag) {
					throw new NullPointerException();
				}

				lines.add("");
				lines.add(Alignment.TITLE
						+ Translations.translate(modifiersHeaderText(434699307 ^ 434689407,
								0x5b592afdc9ad2a38L ^ 0x609938a7589a0079L ^ key)));
				if (guardFlag) {
					throw new NullPointerException();
				}
			}

			// Walks every (attribute, modifier) pair in the multimap, with checkNext controlling
			// hasNext checks in the same way as the effect loop. When sign is set to 0 because the
			// iterator is exhausted, the method returns.
			Iterator iterator = modifiers.entries().iterator();
			boolean checkNext = clientSide;
			while (true) {
				int sign;
				nextEntry: {
					if (!checkNext) {
						Map.Entry entry = (Map.Entry) iterator.next();
						AttributeModifier modifier = (AttributeModifier) entry.getValue();
						double amount = modifier.getAmount();
						double shown;
						scaled: {
							if (clientSide) {
								// For two particular operation codes the amount is shown
								// multiplied by 100, as a percentage; every other operation shows
								// the raw amount. For example, amount 0.2 with a scaled operation
								// is shown as 20.0.
								if (modifier.getOperation() != (-1504276604 ^ -1504276603)) {
									if (guardFlag) {
										throw new NullPointerException();
									}

									if (modifier.getOperation() != (-135000295 ^ -135000293)) {
										if (guardFlag) {
											throw new NullPointerException();
										}

										shown = modifier.getAmount();
										break scaled;
									}
								}

								if (guardFlag) {
									throw new NullPointerException();
								}
							}

							shown = modifier.getAmount() * 100.0D;
						}

						compared: {
							// The sign is taken from the raw amount. Multiplying by 100 never
							// changes the sign, so it always agrees with shown.
							sign = amount > 0.0D ? 1 : amount == 0.0D ? 0 : -1;
							if (!clientSide) {
								break compared;
							}

							if (sign > 0) {
								if (guardFlag) {
									throw new NullPointerException();
								}

								// Positive modifiers produce a BLUE line. The format key is a
								// fixed prefix plus the operation number, and its arguments are
								// the formatted value and the translated attribute name.
								lines.add(Alignment.BLUE
										+ Translations.translateFormat(
												positiveModifierKeyText(-1526795677 ^ -1526824394,
														0x18a1f4e8e75b96ebL ^ 0x1eb3740a6058e5a7L ^ key)
														+ modifier.getOperation(),
												new Object[] { ItemStack2.formatter.format(shown),
														Translations.translate(positiveAttributeKeyText(
																-593291917 ^ -593293989,
																0xeea55580751100b8L ^ 0xf56c1f36d3841b86L ^ key)
																+ (String) entry.getKey()) }));
								checkNext = true;
								continue;
							}

							sign = amount < 0.0D ? -1 : amount == 0.0D ? 0 : 1;
							if (guardFlag) {
								throw new NullPointerException();
							}
						}

						if (!clientSide) {
							break nextEntry;
						}

						// A zero amount reaches here with sign 0 and adds no line.
						if (sign >= 0) {
							checkNext = true;
							continue;
						}

						if (guardFlag) {
							throw new NullPointerException();
						}

						// A negative amount is shown as a positive number on a RED line; for
						// example, -0.15 with a scaled operation gives shown -15.0, which is
						// displayed as 15.0.
						double negated = shown * -1.0D;
						lines.add(Alignment.RED
								+ Translations.translateFormat(
										negativeModifierKeyText(-1983020935 ^ -1983016366,
												0x482dfc8028e57afL ^ 0x61d229cfb433c693L ^ key)
												+ modifier.getOperation(),
										new Object[] { ItemStack2.formatter.format(negated),
												Translations.translate(negativeAttributeKeyText(1184072677 ^ 1184091903,
														0x6e1d352dae2677c9L ^ 0x7fefecd22a0439cdL ^ key)
														+ (String) entry.getKey()) }));
						checkNext = true;
						continue;
					}

					sign = iterator.hasNext() ? 1 : 0;
				}

				if (sign == 0) {
					return;
				}

				checkNext = false;
			}
		}
	}

	/**
	 * Drinking consumes one item unless the player is in creative mode. On the server each effect
	 * is applied as a fresh copy, and a statistic for this item is recorded on both sides. Then a
	 * glass bottle either replaces the stack or is added to the inventory.
	 */
	@Override
	public ItemStack2 useOn(ItemStack2 stack, World world, Player2 player) {
		long key = seed ^ (0xb12f8c7d27aa6955L ^ 0xb12f93dc7be14700L);
		if (!player.abilities.creative) {
			--stack.count;
			if (guardFlag) {
				throw new NullPointerException();
			}
		}

		if (!world.clientSide) {
			List entries = this.getEntries(stack);
			if (entries != null) {
				Iterator iterator = entries.iterator();
				if (guardFlag) {
					throw new NullPointerException();
				}

				while (iterator.hasNext()) {
					PotionEffect effect = (PotionEffect) iterator.next();
					// Each effect is copied through the PotionEffect copy constructor, so the
					// effect the player holds is a different object from the one in the entry
					// list.
					player.addPotionEffect(new PotionEffect(effect));
				}
			}
		}

		player.addStat(Action3.STATS[ItemStack.getIdFromItem(this)]);
		if (player.abilities.creative) {
			return stack;
		}

		if (guardFlag) {
			throw new NullPointerException();
		}

		// For example, a stack of 1 drops to 0 and the method returns a new glass bottle stack in
		// its place. A stack of 3 drops to 2, keeps its place, and one bottle is added to the
		// inventory.
		if (stack.count <= 0) {
			if (guardFlag) {
				throw new NullPointerException();
			} else {
				return new ItemStack2(Items.GLASS_BOTTLE);
			}
		} else {
			player.inventory.addItem(new ItemStack2(Items.GLASS_BOTTLE));
			return stack;
		}
	}

	/**
	 * Delegates to TextTables.cachedWidth for this metadata, passing a constant false flag.
	 */
	public int getLevelCount(int meta) {
		return TextTables.cachedWidth(meta, (334255287 ^ 334255287) != 0);
	}

	// Decrypts one entry of the string table with a key derived from the call site, caching the result.
	private static String decryptString(int index, long key) {
		try {
			// The slot is the index XORed with the low bits of the key and a fixed constant. A
			// different key therefore selects a different slot, and the slot must fall inside
			// encryptedStrings.
			int slot = index ^ (int) (key & (0x9faa717f3618185aL ^ 0x9faa717f361867a5L))
					^ (1183949523 ^ 1183955447);
			if (decryptedStrings[slot] == null) {
				Object[] state;
				cached: {
					try {
						// Thread.getId() is auto-boxed to a Long key, so each thread builds its
						// cipher objects once and reuses them on later calls.
						Long threadId = Thread.currentThread().getId();
						state = (Object[]) cipherCache.get(threadId);
						if (state != null) {
							break cached;
						}

						state = new Object[-522971445 ^ -522971448];
						state[630137915 ^ 630137915] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						state[-1369340467 ^ -1369340468] = SecretKeyFactory.getInstance("DES");
						state[1085833741 ^ 1085833743] = new IvParameterSpec(new byte[-664643778 ^ -664643786]);
						cipherCache.put(threadId, state);
					} catch (Exception e) {
						throw new RuntimeException("flashy/tK", e);
					}

					if (guardFlag) {
						throw new NullPointerException();
					}
				}

				// The cipher key is rebuilt from this call's key argument on every miss and the
				// cipher is re-initialized, so one Cipher object serves entries with different
				// keys.
				byte[] keyBytes = new byte[-1319812018 ^ -1319812026];
				keyBytes[-1759411934 ^ -1759411934] = (byte) (int) (key >>> (-2078354801 ^ -2078354761));
				int position = 464140550 ^ 464140551;
				while (position < (1798698491 ^ 1798698483)) {
					keyBytes[position] = (byte) (int) (key << position * (-1234461100 ^ -1234461092)
							>>> (-1411643443 ^ -1411643403));
					++position;
					if (guardFlag) {
						throw new NullPointerException();
					}
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) state[-2005921697 ^ -2005921698]).generateSecret(spec);
				((Cipher) state[-370679177 ^ -370679177]).init(-1355590425 ^ -1355590427, secretKey,
						(IvParameterSpec) state[1655419066 ^ 1655419064]);
				byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
				// The result is stored so that later calls for the same slot skip the cipher;
				// checked exceptions such as a padding failure leave through sneakyThrow.
				decryptedStrings[slot] = decode(((Cipher) state[1338724459 ^ 1338724459]).doFinal(bytes));
			}

			return decryptedStrings[slot];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Identity function; callers write throw passException(e), which rethrows the exception
	 * unchanged.
	 */
	private static FlashyException passException(FlashyException exception) {
		return exception;
	}

	/**
	 * Looks at the memoized entries for this metadata and returns true as soon as one effect's
	 * StatusEffect reports isInstant(). It returns false when the list is null or empty, or when
	 * no effect is instant.
	 */
	public boolean hasEntries(int meta) {
		long key = seed ^ (0x52c0e6751215c55dL ^ 0x52c0acd71d04c6f6L);
		List entries = this.getCachedLines(meta);
		if (entries != null && !entries.isEmpty()) {
			if (guardFlag) {
				throw new NullPointerException();
			}

			Iterator iterator = entries.iterator();
			if (guardFlag) {
				throw new NullPointerException();
			}

			PotionEffect effect;
			do {
				if (!iterator.hasNext()) {
					return (-475056376 ^ -475056376) != 0;
				}

				effect = (PotionEffect) iterator.next();
			} while (!StatusEffect.all[effect.getPotionId()].isInstant());

			return (-2093892639 ^ -2093892640) != 0;
		} else {
			return (1860014821 ^ 1860014821) != 0;
		}
	}

	/**
	 * Each instance starts with an empty listCache. Marking the item as having subtypes lets
	 * metadata tell the variants apart.
	 */
	public ItemEffectTooltip() {
		this.listCache = Maps.newHashMap();
		this.setMaxStackSize(-1454592335 ^ -1454592336);
		this.setHasSubtypes((2011876558 ^ 2011876559) != 0);
		this.setMaxDamage(122287816 ^ 122287816);
		this.setCreativeTab(Kind.KAPPA);
	}

	/**
	 * When the stack's tag holds a list under the effects key, a new list is parsed on every call
	 * and entries that readFromNBT returns as null are skipped. Otherwise the shared memoized list
	 * for the metadata is returned.
	 */
	public java.util.List<PotionEffect> getEntries(ItemStack2 stack) {
		long key = seed ^ (0xf0745d5d92161c5dL ^ 0xf0743e0e0146645cL);

		try {
			// hasKey is given a tag type number, so a key stored with a different type counts as
			// absent and the metadata path is used.
			if (stack.hasTagCompound() && stack.getTagCompound().hasKey(
					effectsTagKeyText(-534357821 ^ -534364786, 0xab6c37bee3414c06L ^ 0x855dd15362dfe1d5L ^ key),
					60104166 ^ 60104175)) {
				if (guardFlag) {
					throw new NullPointerException();
				}

				List effects = Lists.newArrayList();
				ListTag tags = stack.getTagCompound().getTagList(
						effectsListKeyText(-1384286332 ^ -1384295099, 0x92a58ca2f253f7c9L ^ 0xcdbc9a056a3e1d99L ^ key),
						1653072091 ^ 1653072081);
				int index = -1937888108 ^ -1937888108;
				if (guardFlag) {
					throw new NullPointerException();
				}

				// Each element is read as a compound; the resulting list may be shorter than the
				// tag list when some elements fail to parse.
				for (; index < tags.size(); ++index) {
					PotionEffect effect = PotionEffect.readFromNBT(tags.getCompound(index));
					if (effect != null) {
						effects.add(effect);
						if (guardFlag) {
							throw new NullPointerException();
						}
					}
				}

				return effects;
			} else {
				List cached = (List) this.listCache.get(stack.getMetadata());
				if (cached == null) {
					cached = TextTables.buildEntries(stack.getMetadata(), (-2069631507 ^ -2069631507) != 0);
					this.listCache.put(stack.getMetadata(), cached);
				}

				return cached;
			}
		} catch (FlashyException e) {
			throw passException(e);
		}
	}

	@Override
	public Outcome getCategory(ItemStack2 stack) {
		return Outcome.DRINK;
	}

	/**
	 * Returns a fixed value; applyAction also uses this value as the cooldown for unflagged
	 * stacks.
	 */
	@Override
	public int getSortOrder(ItemStack2 stack) {
		return 998002489 ^ 998002457;
	}

	/**
	 * Tests a single bit of the metadata; getDescription and applyAction both branch on it.
	 */
	public static boolean hasFlag(int meta) {
		long key = seed ^ (0x35055377bbb79103L ^ 0x35055e3a7c87664cL);
		return (meta & (-713477854 ^ -713461470)) != 0 ? (-119334227 ^ -119334228) != 0
				: (-1885365323 ^ -1885365323) != 0;
	}

	/**
	 * Builds a call site whose first target collects the (int, long) call arguments into an Object
	 * array and prepends lookup, site and name. That target therefore runs constantBootstrap,
	 * which then replaces itself with a constant handle.
	 */
	private static CallSite stringBootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			MethodHandle handle = resolveConstantBootstrap().asCollector(Object[].class, type.parameterCount());
			site.setTarget(
					MethodHandles.explicitCastArguments(
							MethodHandles.insertArguments(handle, 1778213895 ^ 1778213895,
									new Object[] { lookup, site, name }),
							type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/tK" + " : " + name + " : " + type.toString(), e);
		}

		if (guardFlag) {
			throw new NullPointerException();
		}

		return site;
	}

	/**
	 * Without the flag bit it only puts the stack on cooldown. With the flag bit it consumes one
	 * item unless in creative mode, plays a sound, spawns a FollowerEntity on the server and
	 * records the statistic. The stack is returned even when its count has reached zero.
	 */
	@Override
	public ItemStack2 applyAction(ItemStack2 stack, World world, Player2 player) {
		long key = seed ^ (0x95f7e04501da637bL ^ 0x95f7f7ba6b7c2880L);
		if (!this.hasFlag(stack.getMetadata())) {
			player.setCooldown(stack, this.getSortOrder(stack));
			return stack;
		} else {
			if (!player.abilities.creative) {
				if (guardFlag) {
					throw new NullPointerException();
				}

				stack.count -= 876474605 ^ 876474604;
				if (guardFlag) {
					throw new NullPointerException();
				}
			}

			// The pitch is 0.4 divided by a random number in the range 0.8 to 1.2, so it falls
			// between about 0.33 and 0.5.
			world.playSoundAtEntity((Entity) player,
					soundNameText(-1682460378 ^ -1682453856, 0xe9623c7b5a4a9eadL ^ 0xae6fd6992fa49e47L ^ key), 0.5F,
					0.4F / (random.nextFloat() * 0.4F + 0.8F));
			if (!world.clientSide) {
				world.spawnEntity(new FollowerEntity(world, player, stack));
				if (guardFlag) {
					throw new NullPointerException();
				}
			}

			player.addStat(Action3.STATS[ItemStack.getIdFromItem(this)]);
			return stack;
		}
	}

	/**
	 * Rebuilds chars from a variable-length byte encoding: the first byte decides whether a char
	 * uses one, two or three bytes, and the later bytes supply masked low bits. The char array is
	 * sized to the byte count, which is always enough because each char uses at least one byte;
	 * count trims the result.
	 */
	private static String decode(byte[] bytes) {
		int count = 418861957 ^ 418861957;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = -996742143 ^ -996742143;

		while (index < length) {
			int first;
			if ((first = (2043232562 ^ 2043232717) & bytes[index]) < (494671351 ^ 494671159)) {
				chars[count++] = (char) first;
				if (guardFlag) {
					throw new NullPointerException();
				}
			} else if (first < (1864009137 ^ 1864009041)) {
				char high = (char) ((char) (first & (-565546844 ^ -565546821)) << (588461460 ^ 588461458));
				++index;
				char combined = (char) (high | (char) (bytes[index] & (995947514 ^ 995947461)));
				chars[count++] = combined;
				if (guardFlag) {
					throw new NullPointerException();
				}
			} else if (index < length - (2140400719 ^ 2140400717)) {
				char high = (char) ((char) (first & (1069432837 ^ 1069432842)) << (896659736 ^ 896659732));
				++index;
				char middle = (char) (high | (char) (bytes[index] & (-1077001050 ^ -1077001063))
						<< (-2144980249 ^ -2144980255));
				++index;
				char combined = (char) (middle | (char) (bytes[index] & (-340093466 ^ -340093479)));
				chars[count++] = combined;
			}

			++index;
			if (guardFlag) {
				throw new NullPointerException();
			}
		}

		return new String(chars, 702110226 ^ 702110226, count);
	}

	/**
	 * True exactly when getEntries returns a non-null, non-empty list, whether it came from the
	 * tag or from the metadata cache.
	 */
	@Override
	public boolean hasLines(ItemStack2 stack) {
		long key = seed ^ (0x9183bbf1c19f4c3fL ^ 0x9183abc66c4c2d18L);
		List entries = this.getEntries(stack);

		try {
			if (entries != null && !entries.isEmpty()) {
				if (guardFlag) {
					throw new NullPointerException();
				} else {
					return (-1961629022 ^ -1961629021) != 0;
				}
			} else {
				return (-695477727 ^ -695477727) != 0;
			}
		} catch (FlashyException e) {
			throw passException(e);
		}
	}

	/**
	 * On the first call it tries combinations of base values, variant bits and level bits and
	 * keeps those whose built entry list is not empty. Every call then adds one stack per stored
	 * metadata to the list.
	 */
	@Override
	public void appendInfo(ItemStack item, Kind kind, List list) {
		long key = seed ^ (0x8b3df6043f8d0793L ^ 0x8b3d9bd4fdac4cf3L);
		super.appendInfo(item, kind, list);
		if (bitmaskByLines.isEmpty()) {
			int base = -1366266070 ^ -1366266070;
			if (guardFlag) {
				throw new NullPointerException();
			}

			while (base <= (1269584492 ^ 1269584483)) {
				int variant = -794642551 ^ -794642551;
				if (guardFlag) {
					throw new NullPointerException();
				}

				while (true) {
					if (variant > (-916617796 ^ -916617795)) {
						++base;
						if (guardFlag) {
							throw new NullPointerException();
						}
						break;
					}

					int withVariant;
					// Variant 0 ORs in one bit mask and every other variant ORs in another, so
					// each base value yields distinct metadata for each variant.
					if (variant == 0) {
						withVariant = base | (-1760842723 ^ -1760850915);
						if (guardFlag) {
							throw new NullPointerException();
						}
					} else {
						withVariant = base | (1663539615 ^ 1663555999);
					}

					int level = 1769624659 ^ 1769624659;
					if (guardFlag) {
						throw new NullPointerException();
					}

					while (true) {
						if (level > (-2027746578 ^ -2027746580)) {
							++variant;
							if (guardFlag) {
								throw new NullPointerException();
							}
							break;
						}

						// Level 0 leaves the metadata as is, while level 1 and one further level
						// each OR in their own bit.
						int meta = withVariant;
						if (level != 0) {
							if (level == (2141722420 ^ 2141722421)) {
								if (guardFlag) {
									throw new NullPointerException();
								}

								meta = withVariant | (-393542414 ^ -393542446);
								if (guardFlag) {
									throw new NullPointerException();
								}
							} else if (level == (-1514606068 ^ -1514606066)) {
								meta = withVariant | (-26023040 ^ -26022976);
							}
						}

						List entries = TextTables.buildEntries(meta, (1943200319 ^ 1943200319) != 0);
						if (entries != null && !entries.isEmpty()) {
							if (guardFlag) {
								throw new NullPointerException();
							}

							// The map is keyed by the entry list, so metadata values with equal
							// effect lists collapse into one entry: the later metadata replaces
							// the value while the key keeps its first position.
							bitmaskByLines.put(entries, meta);
							if (guardFlag) {
								throw new NullPointerException();
							}
						}

						++level;
					}
				}
			}
		}

		Iterator iterator = bitmaskByLines.values().iterator();
		if (guardFlag) {
			throw new NullPointerException();
		}

		while (iterator.hasNext()) {
			int meta = ((Integer) iterator.next()).intValue();
			list.add(new ItemStack2(item, -337961746 ^ -337961745, meta));
		}
	}

	/**
	 * Generic erasure makes the cast unchecked, so any Throwable, checked ones included, is thrown
	 * without being declared. The RuntimeException return type lets callers write throw
	 * sneakyThrow(x).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 caches this helper's call site. The first caller links it through the string
	 * bootstrap; a LinkageError is stored instead, and Linkage.get rethrows it on every call
	 * without retrying. Later calls invoke the site's target with (index, key), which is
	 * decrypting at first and constant after that.
	 */
	private static String baseNameText(int index, long key) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}

		try {
			// invokeExact needs the (String) cast and the int and long argument types to match
			// siteType exactly; any mismatch throws WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle to the string bootstrap method. A reflective failure is converted
	 * into the matching LinkageError and stored, so every later request throws the same error.
	 */
	private static MethodHandle resolveStringBootstrap() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
						ItemEffectTooltip.class, "", stringBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * Must match the parameters of stringBootstrap, or findStatic fails.
	 */
	private static MethodType stringBootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The (int, long) to String type shared by every text call site; Linkage.site rejects a site
	 * whose target has any other type.
	 */
	private static MethodType siteType() {
		Class<?>[] parameters = { int.class, long.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same linking scheme as baseNameText, using cell 2; supplies the prefix text for flagged
	 * items.
	 */
	private static String flagPrefixText(int index, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String effectNameSuffixText(int index, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String amplifierKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String durationPrefixText(int index, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String noEffectsText(int index, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String modifiersHeaderText(int index, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same scheme, using cell 8; the operation number is appended to its result to form the
	 * positive-modifier format key.
	 */
	private static String positiveModifierKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String positiveAttributeKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String negativeModifierKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String negativeAttributeKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same scheme, using cell 12; its result is the tag key that getEntries checks first.
	 */
	private static String effectsTagKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String effectsListKeyText(int index, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 14 caches the handle to the constant bootstrap, which stringBootstrap binds as the
	 * first target of each text site; failures are stored and rethrown as in
	 * resolveStringBootstrap.
	 */
	private static MethodHandle resolveConstantBootstrap() {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						MethodHandles.lookup().findStatic(ItemEffectTooltip.class, "", constantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(14, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * Must match the parameters of constantBootstrap; the Object array receives the collected call
	 * arguments.
	 */
	private static MethodType constantType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class,
				Object[].class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static String soundNameText(int index, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(resolveStringBootstrap(), MethodHandles.lookup(), "", siteType()),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * A write-once record holding either a linked value or the LinkageError that linking produced.
	 * Exactly one record exists per cell once that cell is linked.
	 */
	private static final class Linkage {
		/**
		 * Sixteen cells, one for each index from 0 to 15 used by the helpers above.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first record stick. When two threads race, both get the
		 * winner's record back, and the loser's value is discarded.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is rethrown on every call, so a failed link fails the same way each time
		 * instead of trying again.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
		 * target type equals arguments[2]. Errors pass through unchanged, and any other Throwable
		 * is wrapped in BootstrapMethodError.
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
				// The bootstrap needs at least two parameters with a Lookup first. Its result goes
				// through an identity handle for the class in arguments[2], so a value of the
				// wrong type fails here.
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise the reflective exception is mapped
		 * to the matching error (IllegalAccessError, NoSuchMethodError or NoSuchFieldError), with
		 * IncompatibleClassChangeError for any other kind.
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
			// The cause is the original exception's own cause when it has one, otherwise the
			// exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow, used by the text helpers to let any invocation
		 * failure out without declaring it.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
