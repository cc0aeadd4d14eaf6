/*
 * Holds a list of tagged values that share one element type, writes it as a type byte, an int
 * count and then each element, and reads it back with depth and length checks. The element type is
 * fixed by the first value added or set while the list type is 0. After that, add and set log a
 * warning and leave the list unchanged for end-type or mismatched values. Typed getters return a
 * default such as 0, an empty string, an empty array or a new tag when the index is out of range
 * or the element has another type. Warning and error texts are stored encrypted and reached
 * through lazily linked call sites. Each text method links its site once, and the bootstrap
 * decrypts the string with DES on the first call and then rebinds the site to a constant.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListTag extends Value {

    /**
     * Element type id; 0 means no type has been fixed yet.
     */
    private byte type = 1398574405 ^ 1398574405;
    /**
     * Backing list of Value elements; add and set keep it to one type, but remove does not reset
     * type when the list becomes empty.
     */
    private List tags = Lists.newArrayList();

	@Override
    void write(DataOutput output) throws IOException {
        // The header type is recomputed from element 0 rather than trusted, so it always matches
        // the first element; an empty list writes type 0 with count 0.
        if(!tags.isEmpty()) {
            this.type = ((Value)tags.get(1867699352 ^ 1867699352)).getTypeId();
        }else {
            this.type =  -432484455 ^ -432484455;
        }
        output.writeByte(this.type);
        output.writeInt(tags.size());
        // Elements follow with no type byte of their own; the reader builds each one from the
        // header type.
        for(int i = -1447080346 ^ -1447080346; i < tags.size(); ++i) {
            ((Value)tags.get((int)i)).write(output);
        }
    }

    @Override
    void read(DataInput input, int i, StringDecryptor9 e) throws IOException {
        // Each method derives its own mask by XORing the class key with a constant; the text
        // methods receive it combined with another constant.
        long mask = key ^ (0x596b93fe5265b6eL ^ 0x596df3a149912edL);
        boolean checked = Flow.check();
        // tick is called once for the list header and again below with a constant times the
        // element count, before any element is read.
        e.tick(0x8458c94afad46aa5L ^ 0x8458c94afad46b8dL);
        int j = i;
        if (checked) {
            // i is the nesting depth; a list nested deeper than 512 levels is refused with an
            // exception.
            if (i > 512) {
                throw new RuntimeException(depthText(-940202257 ^ -940183414, 0x9a4acaf5952f9bcaL ^ 0x8b788ad5ed972821L ^ mask));
            }
            this.type = input.readByte();
            j = input.readInt();
        }
        int k = this.type;
        if (checked) {
            // A list with no element type cannot carry elements, so type 0 with a positive count
            // is rejected, while type 0 with count 0 is a valid empty list.
            if (this.type == 0 && j > 0) {
                throw new RuntimeException(emptyTypeText(-316425680 ^ -316425245, 0xeb126edad40f2e60L ^ 0xe0fc447b1a6cca3bL ^ mask));
            }
            // A negative count from the stream fails here instead of being read as an empty list.
            if (j < 0) {
                throw new RuntimeException("Invalid list length: " + j);
            }
            e.tick((0x8e37d493eceacefdL ^ 0x8e37d493eceaceddL) * j);
            // The list is replaced, not appended to, so reading into a used tag drops its old
            // contents; k restarts the element counter.
            this.tags = Lists.newArrayList();
            k = 0;
        }
        // without the check the first element is read before the bound is tested
        boolean first = !checked;
        while (first || k < j) {
            first = false;
            // Each element is built from the header type and read one level deeper, so nested
            // lists carry the depth check down.
            Value nbtbase = Value.fromTypeId(this.type);

            nbtbase.read(input, i + 1, e);
            this.tags.add(nbtbase);
            k++;
        }
    }
    
    /**
     * An out-of-range index throws from the backing list, unlike the getters, which fall back to
     * defaults.
     */
    public Value remove(int i) {
        return (Value)tags.remove(i);
    }
    
    @Override
    public byte getTypeId() {
        return 9;
    }
    
    public void add(Value value) {
        long mask = key ^ (0x53bcec7bbea7e524L ^ 0x53bcd728c65df909L);
        // End-type values are never stored; a warning is logged and nothing changes.
        if (value.getTypeId() == 0) {
            LOGGER.warn(endAddText(-153847174 ^ -153868887, 0x61d628a6ab208fa2L ^ 0x3ef894aeaed86055L ^ mask));
        } else {
            // A list without a type adopts the first value's type, so the check below passes for
            // that value.
            if (this.type == 0) {
            	this.type = value.getTypeId();
            }
            // A value of another type is logged and dropped, which keeps every stored element of
            // one type.
            if (this.type != value.getTypeId()) {
                LOGGER.warn(typeAddText(1619378209 ^ 1619393633, 0x2e7c5df4156b2aecL ^ 0x7154bf1dbc6b268fL ^ mask));
            } else {
                this.tags.add(value);
            }
        }
    }
    
    public void set(int i, Value value) {
        long mask = key ^ (0x33f8ad8676c83dbfL ^ 0x33f8d024c75869feL);
        if (value.getTypeId() == 0) {
            LOGGER.warn(endSetText(341386560 ^ 341377604, 0xd3b2033fd67e083cL ^ 0xc666532b83c85771L ^ mask));
        } else if (i < 0 || i >= this.tags.size()) {
            LOGGER.warn(rangeSetText(-1143777403 ^ -1143781476, 0xa153d4a9f95ad09eL ^ 0xcaa16776ff38b8caL ^ mask));
        } else if (this.type == 0) {
            this.type = value.getTypeId();
            this.tags.set(i, value);
        } else if (this.type != value.getTypeId()) {
            LOGGER.warn(typeSetText(1629137155 ^ 1629139324, 0x18e9a727c07acc82L ^ 0x662d4b7ee1212cb6L ^ mask));
        } else {
            this.tags.set(i, value);
        }
    }
    
    public Value get(int i) {
        // A new EndTag stands in for any index outside 0..size-1, so callers never receive null.
        Value nbtbase = new EndTag();

        return i >= 0 && i < this.tags.size() ? (Value)this.tags.get(i) : nbtbase;
    }
    
    public float getFloat(int i) {
        if (i >= 0 && i < this.tags.size()) {
            Value nbtbase = (Value)this.tags.get(i);

            // Type 5 is read as a float; any other element type yields 0.0F, as does a bad index.
            return nbtbase.getTypeId() == 5 ? ((FloatTag)nbtbase).asFloat() : 0.0F;
        } else {
            return 0.0F;
        }
    }

    public double getDouble(int i) {
        if (i >= 0 && i < this.tags.size()) {
            Value nbtbase = (Value)this.tags.get(i);

            // Type 6 elements give their double; other types and bad indexes give 0.0D.
            return nbtbase.getTypeId() == 6 ? ((DoubleTag)nbtbase).asDouble() : 0.0D;
        } else {
            return 0.0D;
        }
    }
    
    public String getString(int i) {
        if (i >= 0 && i < this.tags.size()) {
            Value nbtbase = (Value)this.tags.get(i);
			
            // Type 8 elements return describe(); other types fall back to toString(), so a numeric
            // element still yields text.
            return nbtbase.getTypeId() == 8 ? nbtbase.describe() : nbtbase.toString();
        } else {
            return "";
        }
    }
    
    public int getElementType() {
        return this.type;
    }
    
    @Override
    public boolean isEmpty() {
        return this.tags.isEmpty();
    }

    public int size() {
        return this.tags.size();
    }
    
    public CompoundTag getCompound(int i) {
        // The fallback is a new tag that this list does not hold, so writing into it leaves the
        // list unchanged.
        CompoundTag nbttagcompound = new CompoundTag();
        if (i >= 0 && i < this.tags.size()) {
            Value nbtbase = (Value)this.tags.get(i);

            return nbtbase.getTypeId() == 10 ? (CompoundTag)nbtbase : nbttagcompound;
        } else {
            return nbttagcompound;
        }
    }
    
    @Override
    public Value copy() {
        ListTag nbttaglist = new ListTag();
        // The type is copied directly and each element through its own copy(), so edits to the
        // copy's elements do not reach this list.
        nbttaglist.type = this.type;
        Iterator iterator = this.tags.iterator();

        while(iterator.hasNext()) {
            Value nbtbase = (Value)iterator.next();
            Value nbtbase1 = nbtbase.copy();
            nbttaglist.tags.add(nbtbase1);
        }

        return nbttaglist;
    }

    public int[] getIntArray(int i) {
        if (i >= 0 && i < this.tags.size()) {
            Value nbtbase = (Value)this.tags.get(i);

            // Type 11 elements return getData(); other types and bad indexes give a new empty
            // array.
            return nbtbase.getTypeId() == 11 ? ((IntArrayTag)nbtbase).getData() : new int[0 + 0 + 0 + 0];
        } else {
            return new int[0 + 0 + 0 + 0];
        }
    }

	@Override
	public int hashCode() {
		// Mixes the base hash with the element list's hash, so lists with equal elements in the
		// same order hash alike.
		return super.hashCode() ^ tags.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (super.equals(other)) {
			ListTag nbttaglist = (ListTag) other;
			if (this.type == nbttaglist.type) {
				return this.tags.equals(nbttaglist.tags);
			}
		}

		return (2^2) != 0;
	}    

	/**
	 * Throws any Throwable without declaring it, because the unchecked cast to T lets a checked
	 * exception through; callers write throw rethrow(x) so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T) x; 
	}
    
	/**
	 * Encrypted strings filled by the static block and indexed by the slot that decrypt computes.
	 */
	private static final String[] strings3;
	/**
	 * Per-thread cipher objects keyed by thread id, holding a Cipher, a DES key factory and an IV
	 * spec, which each thread creates on its first use.
	 */
	private static final Map cipherCache = new HashMap(13);
	/**
	 * Decrypted texts filled one slot at a time by decrypt; a null slot has not been decrypted
	 * yet.
	 */
	private static final String[] decodedCache;
	private static final Logger LOGGER;
	/**
	 * Class-wide key from KeyDeriver, bound to this class; methods XOR it with constants to get
	 * masks, and the DES keys come from values derived from it.
	 */
	private static final long key = KeyDeriver.create(0xc380760a4194556eL ^ 0x44b251993752d397L,
			0xc9c2a32bceda98b0L ^ 0x8c4b56144b6f45a4L, MethodHandles.lookup().lookupClass())
			.derive(0xc41b06528192b109L ^ 0xc41b25f75707a34cL);

	// Decrypts one of the stored strings once and caches it; the cipher objects are kept per thread
	private static String decrypt(int k, long key) {
	      try {
	    	  // The slot index mixes the id with the low bits of the passed key and a constant, so
	    	  // a call needs both values to reach the intended slot.
	    	  int j = k ^ (int) (key & (0x30449e79d00aef9fL ^ 0x30449e79d00a9060L)) ^ (1716854404 ^ 1716850113);
	    	  if (decodedCache[j] == null) {
	    		  Object[] o = null;
	    		  
	    		  try {
	    			  Long t = Thread.currentThread().getId();
	    			  o = (Object[]) cipherCache.get(t);
	    			  if (o == null) {
	    				  o = new Object[3];
	    				  o[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
	    				  o[1] = SecretKeyFactory.getInstance("DES");
	    				  o[2] = new IvParameterSpec(new byte[8]);
	    				  cipherCache.put(t, o);
	    			  }
	    		  } catch (Exception exc) {
	    			  throw new RuntimeException("flashy/uK", exc);
	    		  }

	    		  byte[] keyBytes = new byte[8];

	    		  // The DES key is the eight bytes of key from most to least significant; for
	    		  // 0x0102030405060708 the shift left by idx*8 and unsigned shift by 56 give 01,
	    		  // 02 … 08.
	    		  keyBytes[0] = (byte) (int) (key >>> 56);

	    		  for (int idx = 1; idx < 8; ++idx) {
	    			  keyBytes[idx] = (byte) (int) (key << idx * 8 >>> 56);
	    		  }

	    		  DESKeySpec deskeyspec = new DESKeySpec(keyBytes);
	    		  SecretKey secretkey = ((SecretKeyFactory) o[1]).generateSecret(deskeyspec);
	    		  ((Cipher) o[0]).init(Cipher.DECRYPT_MODE, secretkey,
	    				  (IvParameterSpec) o[2]);
	    		  // ISO-8859-1 maps each char to one byte of the same value, so the stored string
	    		  // yields its ciphertext bytes unchanged.
	    		  byte[] encrypted = strings3[j].getBytes("ISO-8859-1");
	    		  decodedCache[j] = decode(((Cipher) o[0]).doFinal(encrypted));
	    	  }

	    	    return decodedCache[j];
	      } catch (Throwable thrown) {
	         // Any failure, such as bad padding or a missing algorithm, leaves through rethrow
	         // without being wrapped.
	         throw rethrow(thrown);
	      }
	   }
    @Override
    public String toString() {
    	// Each element is written as its index, a colon and its own text, with commas between
    	// elements.
    	String strB = "";
    	StringBuilder builder = new StringBuilder(strB);
    	for(int k = Math.toIntExact(1526604906974L ^ 1526604906974L) ^ (int)(1526604906974L ^ 1526604906974L); k < tags.size(); ++k) {
    		if(k != 0) {
    			builder.append(',');
    		}
    		builder.append(k).append(':').append(tags.get(k));
    	}

    	return builder.append(']').toString();    	
    }
    // Resolves the call site to the decrypted string and then binds it as a constant
    private static String bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        String text;
        // args[0] and args[1] are the int id and long key that the text methods pass through the
        // site.
        text = decrypt((Integer) args[0], (Long) args[1]);
		MethodHandle mt = MethodHandles.constant(String.class, text);    		

        // dropArguments makes the constant accept and ignore the int and long, so the site keeps
        // its (int,long)String type and later calls return the text without decrypting.
        site.setTarget(MethodHandles.dropArguments(mt, 0, int.class, long.class));
        return text;
    }
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    	MethodHandle handle;
    	
    	// A mutable site lets bootstrapConstant replace the first target with a constant after the
    	// first call.
    	MutableCallSite site = new MutableCallSite(type);
    	try {
    		// lookup, site and name are bound in front of the resolver handle, and asCollector
    		// gathers the call's own arguments into the Object[] it expects.
    		handle = MethodHandles.insertArguments(resolveHandle().asCollector(Object[].class, type.parameterCount()), 0, new Object[] { lookup, site, name});
    		
    		// explicitCastArguments adapts the resolver's Object result to the String the site
    		// type requires.
    		site.setTarget(MethodHandles.explicitCastArguments(handle, type));
    		
    	} catch (Exception exc) {
    		throw new RuntimeException(new StringBuilder().append("flashy/uK").append(" : ").append(name).append(" : ").append(type.toString()).toString(), exc);
    	}
    	
    	return site;

    }
	static {
		try {
			// The static block takes its DES key from its own mask of key, built big-endian as in
			// decrypt.
			long derived = key ^ (0x5bbcce22aed6ff9aL ^ 0x5bbce6825d1f7becL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
			final byte[] secretKey = new byte[8];
			secretKey[0] = (byte) (derived >>> 56);
			for (int e = 1; e < 8; e++) {
				secretKey[e] = (byte) (derived << e * 8 >>> 56);
			}
			final DESKeySpec keySpec = new DESKeySpec(secretKey);

			cipher.init(Cipher.DECRYPT_MODE, instance.generateSecret(keySpec),
					new IvParameterSpec(new byte[8]));
			// two encrypted blocks; each chunk after the first is prefixed by its length
			String[] parts = new String[7];
			int count = 0;
			String message = "";
			int length = message.length();
			int size = 48;
			int index = -1;
			boolean last = false;
			while (true) {
				index++;
				// index starts at -1 and is advanced before each cut, so the first chunk starts at
				// 0 and each later chunk starts just past the char that gave its length.
				String part = message.substring(index, index + size);
				parts[count++] = decode(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if ((index += size) < length) {
					size = message.charAt(index);
					continue;
				}
				// When the first message ends, the loop switches once to the second, starting with
				// a 104-char chunk; the end of the second message exits.
				if (last) {
					break;
				}
				last = true;
				message = "";
				length = message.length();
				size = 104;
				index = -1;
			}
			// The fields are assigned only after every chunk decrypts; any failure propagates
			// through rethrow and fails class initialization.
			strings3 = parts;
			decodedCache = new String[7];
			LOGGER = LogManager.getLogger();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

    private static Exception unwrap(Exception inner) {
        return inner; 
    }	
	
    private static String decode(byte[] p) {
        int k = 0;
        char[] achar = new char[p.length];
        // Bytes below 192 become a char of the same value, 192–223 start a two-byte char and 224
        // or above a three-byte char; for 0xC3 0xA9 the result is (3<<6)|(0xA9&63) = 0xC0|0x29 =
        // 0xE9.
        for(int i = 0; i < achar.length;) {
            int j = 255 & p[i];

            if(j < 192) {
                achar[k++] = (char)j;
            }else if(j < 224) {
                char c0 = (char)((j & 31) << 6 | p[++i] & 63);
                achar[k++] = c0;
            }else if(i < achar.length - 2) {
                char c1 = (char)((j & 15) << 12 | (p[++i] & 63) << 6 | p[++i] & 63);
                achar[k++] = c1;
            }
            i++;
        }
        // k counts the chars written, which can be fewer than the bytes, so only that prefix is
        // used.
        return new String(achar, 0, k);
    }

	private static String endSetText(int p0, long p1) {
		// Cell 0 caches this site; the first caller links it, and a link error is stored and
		// rethrown on every later call.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(0, null, el);
			}
		}
		try {
			// invokeExact needs exactly (int,long)String; siteType supplies that type, and
			// Linkage.site checks the target against it.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String rangeSetText(int p0, long p1) {
		// Cell 2 holds this site; the text methods share no cells, so each one links and caches on
		// its own.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(2, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String typeSetText(int p0, long p1) {
		// Cell 3; the int and long are the message id and the caller's masked key.
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(3, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String endAddText(int p0, long p1) {
		// Cell 4, linked on the first warning from add.
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(4, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String typeAddText(int p0, long p1) {
		// Cell 5, linked on the first type mismatch in add.
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(5, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String depthText(int p0, long p1) {
		// Cell 7; read calls this when the depth limit is passed, so the first overly deep list
		// also pays for linking.
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(7, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String emptyTypeText(int p0, long p1) {
		// Cell 8, used by read for a typeless list that claims elements.
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(linkHandle(), MethodHandles.lookup(), "", siteType()), null);
			} catch (LinkageError el) {
				linked = Linkage.keep(8, null, el);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle linkHandle() {

		// Cell 1 caches the bootstrap handle shared by every text site; a failed lookup becomes a
		// LinkageError that is stored and thrown on each use.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage
						.keep(1, MethodHandles.lookup().findStatic(ListTag.class, "", linkType()),
								null);
			} catch (ReflectiveOperationException roe) {
				linked = Linkage.keep(1, null, Linkage.failure(roe));
			} catch (LinkageError le) {
				linked = Linkage.keep(1, null, le);
			}
		}
		return  (MethodHandle) linked.get();
		
	}  

	private static MethodType linkType() {

				// Bootstrap shape of lookup, name and requested type returning a CallSite, the
				// same shape bootstrap declares.
				Class<?>[] lt = new Class<?>[] { null, null, null };
				lt[ 0] = MethodHandles.Lookup.class;
				lt[ 1] = String.class;
				lt[ 2] = MethodType.class;
				return MethodType.methodType(CallSite.class, lt);
				
	}  

	private static MethodType siteType() {
		// Every text site takes a message id and a masked key and returns a String.
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static MethodHandle resolveHandle() {
		// Cell 6 caches the resolver handle that bootstrap binds into each new site.
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage
						.keep(6, MethodHandles.lookup().findStatic(ListTag.class, "", resolveType()),
								null);
			} catch (ReflectiveOperationException roe) {
				linked = Linkage.keep(6, null, Linkage.failure(roe));
			} catch (LinkageError le) {
				linked = Linkage.keep(6, null, le);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType resolveType() {
		// Lookup, site, name and the collected call arguments, the order in which bootstrap
		// inserts them.
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// Lazily linked call sites and method handles, one cell each
	private static final class Linkage {
		/**
		 * Nine slots; indexes 0 to 8 are the fixed cells used above.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first stored entry, and a thread that lost the race reads
			// the winner's entry, so all callers share one entry per cell.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A stored error is rethrown on each get, so a failed link is never retried.
			if (error != null)
				throw error;
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				// Rejects a result that is not a call site, or whose target type differs from
				// arguments[2], the requested type.
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires a lookup as the first of at least two parameters; the result is then
				// checked against the class in arguments[2] through an identity handle.
				if (bootstrap.type().parameterCount() < (7 - 5)
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2 - 0]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException roe) {
			// A LinkageError cause is returned as is; otherwise the exception kind picks the
			// matching error, with IncompatibleClassChangeError as the default.
			if (roe.getCause() instanceof LinkageError) {
				return (LinkageError) roe.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
			if (roe instanceof IllegalAccessException) {
				error = new IllegalAccessError(roe.getMessage());
			}
			if (roe instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(roe.getMessage());
			}
			if (roe instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(roe.getMessage());
			}
			error.initCause(roe.getCause() == null ? roe : roe.getCause());
			return error;
		}

		/**
		 * Same unchecked throw as rethrow; the text methods use it to pass any failure on.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
    
   
}
