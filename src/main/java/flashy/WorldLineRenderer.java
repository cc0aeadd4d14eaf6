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

import org.lwjgl.opengl.GL11;

public class WorldLineRenderer extends LabeledElement
{

	// CONSTRUCTORS
	public WorldLineRenderer() {
		
		super(decryptString0(-258958526 ^ -258935885, 0x41a0b1b3bca435afL ^ 0x20db0c84ddb38000L ^ (keySeed ^ (0x1496acd6295978a7L ^ 0x1496931cf2b7eb9aL))),
				decryptString1(-1540601462 ^ -1540589900, 0xe2326a191ac0d9e6L ^ 0xe959613df897bb87L ^ (keySeed ^ (0x1496acd6295978a7L ^ 0x1496931cf2b7eb9aL))),
				0, Category.RENDER);
		
	}
	
	private boolean shouldRender(final Entity2 entity) {
		if (Fucker.showAll()) {
			return true;
		}
        for (final Object friend : Fucker.getFriendManager().getFriends()) {
            if (((Friend) friend).getProfile().getName().equalsIgnoreCase(entity.getEntityName())) {
                return true;
            }
        }
        return false;
	}
	
	@MemberMarker
	public void renderEntities(final FloatBox event) {
        final boolean skipCheck = Flags.isSet();
        final Iterator iterator = Fucker.world.loadedEntities.iterator();
        // with the flag set, next() is called before hasNext() and nothing is drawn
        boolean checkNext = !skipCheck;
        while (true) {
            boolean proceed;
            if (checkNext) {
                proceed = iterator.hasNext();
            } else {
                final Entity entity = (Entity) iterator.next();
                proceed = entity instanceof Player2;
                if (!skipCheck) {
                    if (proceed && entity != Fucker.player && shouldRender((Entity2) entity)) {
                        double x = entity.lastTickPosX + (entity.posX - entity.lastTickPosX) * event.getValue() - RenderManager2.renderPosX;
                        double y = entity.lastTickPosY + (entity.posY - entity.lastTickPosY) * event.getValue() - RenderManager2.renderPosY;
                        double z = entity.lastTickPosZ + (entity.posZ - entity.lastTickPosZ) * event.getValue() - RenderManager2.renderPosZ;
                        final boolean viewOverlay = Fucker.settings.viewBobbing;
                        GlRenderHelper.setupGlState();
                        Fucker.settings.viewBobbing = false;
                        Fucker.renderer.setupCamera(Fucker.timer.partialTicks, 2);
                        Fucker.settings.viewBobbing = viewOverlay;
                        float cola;
                        double distanceFromCoolPlace = Fucker.player.getDistanceSq(entity);
                        distanceFromCoolPlace = Math.round(255.0D - distanceFromCoolPlace * 255D / Ki.square(Fucker.settings.viewDistance * 2.5D));
                        cola = (float) (distanceFromCoolPlace);
                        cola /= 255F;
                        drawLine(entity, new double[]{cola, 1.0F - cola, 0.0}, x, y, z);
                        GlRenderHelper.restoreGlState();
                    }
                    checkNext = true;
                    continue;
                }
            }
            if (!proceed) {
                GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                if (!skipCheck) {
                    return;
                }
                checkNext = true;
            } else {
                checkNext = false;
            }
        }
	}
	
	private static final String[] decodedCache;
	private static final String[] encryptedStrings;
	private static final Map cipherByThread;
	private static final long keySeed = CachedNode.combine(0x9b6f43c1569eefa2L ^ 0x71536fc54ffb91e0L,
			0xb491d8ddcbdbc473L ^ 0x1a4890a80af0485L, MethodHandles.lookup().lookupClass())
			.findNext(0x396551aaeaf33a1dL ^ 0x39651f5af2ceeb51L);

	/* DECRYPTSTRING */
	static {
		try {
			  cipherByThread = new HashMap<>(13);
			  final long salt = keySeed ^ (0x68112f7a742097faL ^ 0x6811093c87660bf7L);
			  final Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			  final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			  // DES key from the 8 bytes of the salt, most significant first
			  final byte[] saltKey = new byte[8];
			  saltKey[0] = (byte) (salt >>> 56);

			  for (int i = 1; i < 8; ++i) {
			    saltKey[i] = (byte) (salt << i * 8 >>> 56);
			  }

			  c.init(2, keyFactory.generateSecret(new DESKeySpec(saltKey)), new IvParameterSpec(new byte[8]));

			  // the table holds length-prefixed chunks, each decrypted on its own
			  final String[] decrypted = new String[2];
			  int count = 0;
			  final String data = "";
			  final int length = "".length();
			  int chunkLength = 16;
			  int offset = -1;
			  while (true) {
			    offset++;
			    final String s = data.substring(offset, offset + chunkLength);
			    final byte[] b = s.getBytes("ISO-8859-1");
			    decrypted[count++] = bytesToString(c.doFinal(b)).intern();
			    if ((offset += chunkLength) >= length) {
			      break;
			    }
			    chunkLength = data.charAt(offset);
			  }
			  encryptedStrings = decrypted;
			  decodedCache = new String[2];
			} catch (Throwable thrown) {
			    throw rethrow(thrown);
			}

	}

	private static java.lang.invoke.CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		  MutableCallSite site = new MutableCallSite(type);

		  try {
		    MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
		    handle = MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name});
		    handle = MethodHandles.explicitCastArguments(handle, type);
		    site.setTarget(handle);
		  } catch (Exception e) {
		    throw new RuntimeException("flashy/Im" + " : " + name + " : " + type.toString(), e);
		  }
		  return site;
		}

	// decodes modified UTF-8
	private static String bytesToString(byte[] bytes) {
	    int count = 0;
	    int length;
	    char[] chars = new char[length = bytes.length];

	    int value;
	    for (int i = 0; i < length; ++i) {
	      value = 255 & bytes[i];
	      if (value < 192) {
	        chars[count++] = (char) value;
	      } else if (value < 224) {
	        char high = (char) ((char) (value & 31) << 6);
	        ++i;
	        chars[count++] = (char) (high | (char) (bytes[i] & 63));
	      } else if (i < length - 2) {
	        char high = (char) ((char) (value & 15) << 12);
	        ++i;
	        char middle = (char) (high | (char) (bytes[i] & 63) << 6);
	        ++i;
	        chars[count++] = (char) (middle | (char) (bytes[i] & 63));
	      }
	    }

	    return new String(chars, 0, count);
	  }

	// MISC CONSTRUCT STUFF

		private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		  String value = defaultDecryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		  java.lang.invoke.MethodHandle handle = MethodHandles.constant(String.class, value);
		  Class[] types = new Class[2];
		  types[0] = int.class;
		  types[1] = long.class;
		  site.setTarget(MethodHandles.dropArguments(handle, 0, types));
		  return value;
		}

		private static String defaultDecryptString(int id, long key) {
		  try {
		    int index = id ^ (int) (key & 0x7fff) ^ 1537;
		    if (decodedCache[index] == null) {
		      Object[] ciphers;
		      try {
		        Long threadId = Thread.currentThread().getId();
		        ciphers = (Object[]) cipherByThread.get(threadId);
		        if (ciphers == null) {
		          ciphers = new Object[3];
		          ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
		          ciphers[1] = SecretKeyFactory.getInstance("DES");
		          ciphers[2] = new IvParameterSpec(new byte[8]);
		          cipherByThread.put(threadId, ciphers);
		        }
		      } catch (Exception e) {
		        throw new RuntimeException("flashy/Im", e);
		      }

		      byte[] keyBytes = new byte[8];
		      keyBytes[0] = (byte) (key >>> 56);

		      for (int i = 1; i < 8; ++i) {
		        keyBytes[i] = (byte) (key << i * 8 >>> 56);
		      }

		      DESKeySpec spec = new DESKeySpec(keyBytes);
		      SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
		      ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);
		      byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
		      decodedCache[index] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
		    }
		    return decodedCache[index];
		  } catch (Throwable thrown) {
		    throw rethrow(thrown);
		  }
		}

		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		  throw (T) thrown;
		}

		private static MethodHandle bootstrapStringHandle() {
		  WorldLineRenderer.CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		  if (linked == null) {
		    try {
		      linked = CallSiteLinkage.keep(0, MethodHandles.lookup().findStatic(WorldLineRenderer.class, "", bootstrapStringType()), null);
		    } catch (ReflectiveOperationException error) {
		      linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
		    } catch (LinkageError error) {
		      linked = CallSiteLinkage.keep(0, null, error);
		    }
		  }

		  return (MethodHandle) linked.get();
		}

		private static java.lang.invoke.MethodType bootstrapStringType() {
			return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
		}

		private static String decryptString0(int id, long key) {
		  WorldLineRenderer.CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		  if (linked == null) {
		    try {
		      linked = CallSiteLinkage.keep(1, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptString0Type()), null);
		    } catch (LinkageError error) {
		      linked = CallSiteLinkage.keep(1, null, error);
		    }
		  }
		  try {
		    return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		  } catch (Throwable thrown) {
		    throw CallSiteLinkage.pass(thrown);
		  }
		}

		private static MethodHandle bootstrapHandle() {
		  WorldLineRenderer.CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		  if (linked == null) {
		    try {
		      linked = CallSiteLinkage.keep(2, MethodHandles.lookup().findStatic(WorldLineRenderer.class, "", bootstrapType()), null);
		    } catch (ReflectiveOperationException error) {
		      linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
		    } catch (LinkageError error) {
		      linked = CallSiteLinkage.keep(2, null, error);
		    }
		  }

		  return (MethodHandle) linked.get();
		}

		private static MethodType bootstrapType() {
			return MethodType.methodType(java.lang.invoke.CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
			}

		private static MethodType decryptString0Type() {
		  return MethodType.methodType(String.class, new Class[]{int.class, long.class});
		}

		private static String decryptString1(int id, long key) {
		  WorldLineRenderer.CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		  if (linked == null) {
		    try {
		      linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptString0Type()), null);
		    } catch (LinkageError error) {
		      linked = CallSiteLinkage.keep(3, null, error);
		    }
		  }
		  try {
		    return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		  } catch (Throwable thrown) {
		    throw CallSiteLinkage.pass(thrown);
		  }
		}

		// lazily linked call sites, one cell per site
		private static final class CallSiteLinkage {
		  static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
		  final Object value;
		  final LinkageError error;

		  CallSiteLinkage(Object value, LinkageError error) {
		    this.value = value;
		    this.error = error;
		  }

		  static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
		    cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
		    return cells.get(cell);
		  }

		  Object get() {
		    if (error != null) {
		      throw error;
		    }
		    return value;
		  }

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
		      return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
		    } catch (Error error) {
		      throw error;
		    } catch (Throwable thrown) {
		      throw new BootstrapMethodError(thrown);
		    }
		  }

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
		    error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
		    return error;
		  }

		  static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
		    throw (T) thrown;
		  }
		}
	
	// MISC
	
	private void drawLine(final Entity entity, final double[] color, final double x, final double y, final double z) {
		GL11.glEnable(GL11.GL_LINE_SMOOTH);
		if (color.length >= 4) {
            if (color[3] <= 0.1) {
                return;
            }
            GL11.glColor4d(color[0], color[1], color[2], color[3]);
        }
        else {
            GL11.glColor3d(color[0], color[1], color[2]);
        }
        GL11.glLineWidth(1.0f);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex3d(0.0, Fucker.player.getEyeHeight(), 0.0);
        GL11.glVertex3d(x, y, z);
        GL11.glEnd();
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
	}

}
