/*
 * Caches one MarkerTile per layer storageKey and routes draw calls to it. draw(layer) refills a
 * tile's pixels and draw(layer, isOffset) renders it with its markers; both create the tile on
 * first use through entryFor. clear2 releases each cached tile's texture from the TextureManager
 * and empties the cache. Tiles reach the shared TextureManager and the marker atlas location
 * through the two static accessors.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MinimapRenderer
{
	/**
	 * Assigned in the first static block; it must stay above the block that decrypts sharedState,
	 * since that block reads it.
	 */
	private static final long seedKey;
	private final TextureManager renderer;
	/**
	 * Keyed by MapLayer.storageKey, holding MarkerTile values.
	 */
	private final Map entries;
	
	static
	{
		seedKey = CachedNode.forClass(0xbc4cf7c1704c89deL ^ 0x7f6fd482a6d6b5c7L, 0x3561e438c9b4834dL ^ 0xdb0af0368a313f2aL, MethodHandles.lookup().lookupClass()).derive(0x9214301131df96e5L ^ 0x921472d8e8856621L);
	}
	
	static ResourceLocation getSharedState()
	{
		return sharedState;
	}
	
	static TextureManager getRenderer(MinimapRenderer renderer)
	{
		return renderer.renderer;
	}
	
	public void draw(MapLayer layer)
	{
		MarkerTile.populate(entryFor(layer));
	}

	public void draw(MapLayer layer, boolean isOffset)
	{
		MarkerTile.drawMarkers(entryFor(layer), isOffset);
	}
	
	/**
	 * When Flags.isSet() is false, each tile's texture is released in turn, then the map is
	 * cleared so the next draw builds new tiles.
	 */
	public void clear2()
	{
		boolean flag = Flags.isSet();
		Iterator i = entries.values().iterator();
		boolean checkNext = !flag;
		while (true)
		{
			Object next;
			if (checkNext)
			{
				if (i.hasNext())
				{
					checkNext = false;
					continue;
				}
				next = entries;
				if (!flag)
				{
					entries.clear();
					return;
				}
			} else
			{
				next = i.next();
			}
			MarkerTile t = (MarkerTile)next;
			renderer.release(MarkerTile.getState(t));
			checkNext = true;
		}
	}
	
	/**
	 * Creates and stores a tile on first lookup, so later draws reuse its texture and clear2 can
	 * release it.
	 */
	private MarkerTile entryFor(MapLayer layer)
	{
		boolean flag = Flags.isSet();
		MarkerTile let = (MarkerTile)entries.get(layer.storageKey);
		if (flag || let != null)
		{
			return let;
		}
		let = new MarkerTile(this, layer);
		entries.put(layer.storageKey, let);
		return let;
	}
	
	public MinimapRenderer(TextureManager renderer)
	{
		entries = Maps.newHashMap();
		this.renderer = renderer;
	}
	
	private static boolean assertionsOff;
	private static final ResourceLocation sharedState;
	static 
	{
		try {
			// The DES key is unpacked from the derived seed, most significant byte first
			long key = seedKey ^ (0xa85e6049f8b8fb82L ^ 0xa85e760aeebc9d22L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte)(key >>> 56);
			for (int index = 1; index < 8; index++)
			{
				keyBytes[index] = (byte)(key << index * 8 >>> 56);
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			sharedState = new ResourceLocation(bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
		}
		catch (Throwable t) {
			// Any failure escapes unchecked and fails class initialisation.
			throw rethrow(t);
		}
	}
	
	private static FlashyException propagate(FlashyException x)
	{
		return x;
	}
	
	/**
	 * Same UTF-8-style decoding as in MarkerTile: bytes below 192 map directly, lead bytes below
	 * 224 take one continuation byte, and others take two.
	 */
	private static String bytesToString(byte b[])
	{
		int pos = 0;
		char c[] = new char[b.length];
		int i = 0;
		do
		{
			if (i >= c.length)
			{
				break;
			}
			int k;
			if ((k = b[i] & 255) < 192)
			{
				c[pos++] = (char)k;
				if (MinimapRenderer.assertionsOff)
				{
					throw null;
				}
			} else
			if (k < 224)
			{
				char cc = (char)((k & 31) << 6);
				i++;
				cc |= (char)(b[i] & 63);
				c[pos++] = cc;
				if (MinimapRenderer.assertionsOff)
				{
					throw null;
				}
			} else
			if (i < c.length - 2)
			{
				char cc = (char)((k & 15) << 12);
				i++;
				cc |= (char)(b[i] & 63) << 6;
				i++;
				cc |= (char)(b[i] & 63);
				c[pos++] = cc;
			}
			i++;
		} while (true);
		return new String(c, 0, pos);
	}
	
	/**
	 * The unchecked cast throws any Throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T
	{
		throw (T)x;
	}
	
}
