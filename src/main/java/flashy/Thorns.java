/*
 * Defines an armour entry that strikes back at attackers. At class load, the static block turns
 * KEY into a DES key, decrypts a byte string and decodes it into the name that apply passes to
 * playSound. Each apply call uses shouldTrigger to roll against the level. On success the attacker
 * takes rollDamage and hears that sound, and the stack is damaged by 3; on failure the stack is
 * damaged by 1. Both helpers are static and take the Random from the caller.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Thorns extends Config3
{
	/**
	 * Computed once at class load from KeyVault and used only by the decryption in the static
	 * block.
	 */
	private static final long KEY = KeyVault.forClass(0x47e8aac76345b87cL ^ 0x8f837addec787a87L,
			0x1dfc78fa44ab548dL ^ 0x58ba2f2afae2f4b0L, MethodHandles.lookup().lookupClass())
			.keyFor(0x19090549d1729959L ^ 0x1909b4f69e3553f6L);

	private static final String name;

	static
	{
		try
		{
			// The key is mixed with one more constant before it is split into bytes.
			long key = KEY ^ (0x19067f5651472d4eL ^ 0x19065cd136218cb9L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the 64-bit key into eight bytes, most significant first; (key << i*8 >>> 56)
			// isolates byte i.
			keyBytes[0] = (byte) (key >>> 56);

			for (int i = 1; i < 8; i++)
			{
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}

			// CBC with a zero IV and PKCS5 padding; the plaintext is then decoded and interned.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		}
		catch (Throwable thrown)
		{
			// Rethrows any failure unchecked, so an error here aborts class initialisation.
			throw sneakyThrow(thrown);
		}
	}

	public Thorns(int i, ResourceLocation string, int j)
	{
		super(i, string, j, EnchantmentCategory.ARMOR);
		setLabel("thorns");
	}

    @Override
    public boolean accepts(ItemStack2 stack) {
        // Any item that is a SlotAllocator is accepted; for all other items the parent decides.
        return stack.getItem() instanceof SlotAllocator ? true : super.accepts(stack);
    }

	@Override
	public int getLevel()
	{
		return 3;
	}

	@Override
	public int computeOffset(int i)
	{
		return 10 + (i - 1) * 20;
	}

	@Override
	public int adjusted(int i)
	{
		return super.computeOffset(i) + 50;
	}

	@Override
	public void apply(Entity2 entity, Entity attacker, int i)
	{
		Random random = entity.getRandom();
		// Looks up the stack carrying Config3.IDLE on the entity; the null checks below cover the
		// case where none is found.
		ItemStack2 stack = EnchantmentHelper.findEnchantedItem(Config3.IDLE, entity);

		if (shouldTrigger(i, random))
		{
			// With no attacker, the damage and sound are skipped, but the stack is still damaged
			// by 3.
			if (attacker != null)
			{
				attacker.applyAttribute(Attribute2.fromSource((Entity) entity), rollDamage(i, random));
				attacker.playSound(name, 0.5F, 1.0F);
			}

			if (stack != null)
			{
				stack.damage(3, entity);
			}
		}
		else if (stack != null)
		{
			stack.damage(1, entity);
		}
	}

	public static boolean shouldTrigger(int i, Random random)
	{
		// The chance rises by 15% per level, so level 3 triggers when nextFloat < 0.45 and level 7
		// or above always triggers; zero or negative levels never do.
		return i <= 0 ? false : random.nextFloat() < 0.15F * (float)i;
	}

	public static int rollDamage(int i, Random random)
	{
		// Levels above 10 deal i - 10 directly (level 12 gives 2); lower levels deal 1 to 4 at
		// random.
		return i > 10 ? i - 10 : 1 + random.nextInt(4);
	}

	// Turns the decrypted bytes back into characters (one, two or three bytes per char)
	private static String decode(byte[] bytes)
	{
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];

		for (int i = 0; i < length; i++)
		{
			// Masks to 0..255 so the sign of the Java byte doesn't skew the range tests.
			int b = 255 & bytes[i];

			if (b < 192)
			{
				chars[count++] = (char) b;
			}
			else if (b < 224)
			{
				// Two-byte form: the low 5 bits of the lead byte, followed by the low 6 bits of
				// the next byte.
				char c = (char) ((char) (b & 31) << 6);
				i++;
				chars[count++] = (char) (c | (char) (bytes[i] & 63));
			}
			else if (i < length - 2)
			{
				// Three-byte form, taken only when two bytes follow; a lead byte of 224 or more
				// without them is dropped.
				char c = (char) ((char) (b & 15) << 12);
				i++;
				char c1 = (char) (c | (char) (bytes[i] & 63) << 6);
				i++;
				chars[count++] = (char) (c1 | (char) (bytes[i] & 63));
			}
		}

		// Only the first count slots are filled, since a multi-byte form yields one char for
		// several bytes.
		return new String(chars, 0, count);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked Throwable escape undeclared, and the return type lets
		// callers write throw.
		throw (T) thrown;
	}
}
