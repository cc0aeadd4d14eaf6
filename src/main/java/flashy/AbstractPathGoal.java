/*
 * Runs a movement goal for an entity whose jump controller is a PathFollower, meant for crossing a
 * RedstoneWire block in state STATE_25. shouldExecute needs the owner on the ground and navigating
 * an unfinished path. It then looks for a qualifying block one above a nearby path point, or else
 * at the owner's position raised with up(), and stores it in position and path. startExecuting
 * records the horizontal direction from the owner to that block's centre. updateTask sets passed
 * once the owner has moved beyond the centre, and passed ends the goal through
 * canContinueExecuting.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractPathGoal extends Task2 {
	protected Entity2 owner;
	protected Vector32 position = Vector32.ZERO;
	boolean passed;
	protected RedstoneWire path;
	float dirX;
	float dirZ;
	/**
	 * Rejecting any other jump controller here lets shouldExecute cast it to PathFollower without
	 * checking.
	 */
	public AbstractPathGoal(Entity2 owner) {
		this.owner = owner;
		if (!(owner.getJumpController() instanceof PathFollower)) {
			throw new IllegalArgumentException(errorMessage);
		}
	}
	/**
	 * Static initialisers run in textual order, so KEY is ready before the static block below
	 * reads it.
	 */
	private static final long KEY = ClassKeys.forClass(0x7b431634f19aa470L ^ 0x3dc46363d5e3cfaL,
			0x33d903030b638b08L ^ 0x6aef129baf001b81L, MethodHandles.lookup().lookupClass())
			.getKey(0xf8bfb5a30e833d10L ^ 0xf8bf5e81befd6da2L);
	private static final String errorMessage;
	// Decrypts the error message with a DES key derived from KEY
	static {
		try {
			long key = KEY ^ (0x12ea36642235b9dcL ^ 0x12ea6de961ba5e3fL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Bytes are taken most significant first, so byte i holds bits 63-8i down to 56-8i;
			// for i = 1, shifting left 8 and then right 56 leaves the second-highest byte.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			errorMessage = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
		} catch (Throwable t) {
			// A checked exception from the cipher is rethrown unchanged, so class initialisation
			// fails with it.
			throw sneakyThrow(t);
		}
	}
	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences. A lead byte of 224 or more is dropped
	 * when fewer than two bytes follow it, and j counts only the chars actually written.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int i, j, l;
        char[] cs = new char[l = bytes.length];
        for (i = j = 0; i < l; i++) {
            int c;
            if ((c = bytes[i] & 255) < 192) cs[j++] = (char)c;
            else if (c < 224) cs[j++] = (char)(((c & 31) << 6) | (bytes[++i] & 63));
            else if (i < l - 2) cs[j++] = (char)(((c & 15) << 12) | ((bytes[++i] & 63) << 6) | (bytes[++i] & 63));
        }
        return new String(cs, 0, j);
	}
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	@Override
	public boolean shouldExecute() {
		if (!owner.onGround) return false;
		else {
			PathFollower follower;
			Path currentPath;
			if ((currentPath = (follower = (PathFollower)owner.getJumpController()).getPath()) == null) return false;
			else if (currentPath.isFinished()) return false;
			else if (!follower.isNavigating()) return false;
			else {
				// Scans from the start of the path to two points past the current index. For
				// example, index 3 and length 10 check points 0 to 4.
				for (int i = 0; i < Math.min(currentPath.getIndex() + 2, currentPath.getLength()); ++i) {
					Node2 ok = currentPath.getPoint(i);
					position = new Vector32(ok.x, ok.y + 1, ok.z);
					// Passing owner.posY as the y value makes this a horizontal test, within 1.5
					// blocks (2.25 squared).
					if (owner.distanceSqTo(position.getX(), owner.posY, position.getZ()) <= 1.5 * 1.5) {
						path = findPath(position);
						if (this.path != null) return true;
					}
				}
				// Otherwise try the position above the owner
				position = new Vector32(owner).up();
				// The loop overwrote position, so the fallback always replaces it here.
				path = findPath(position);
				if (path != null) return true;
				else return false;
			}
		}
	}
	private RedstoneWire findPath(Vector32 position2) {
		Block ok;
		if (!((ok = owner.world.getBlockState(position2).getType()) instanceof RedstoneWire)) return null;
		if (ok.getState() != BlockState2.STATE_25) return null;
		return (RedstoneWire)ok;
	}
	@Override
	public void updateTask() {
		// A dot product with the start direction turns negative once the owner crosses the centre.
		// For example, a start direction (1, 0) and a current one of (-0.2, 0) give -0.2.
		float refDirX = (float)(position.getX() + 0.5f - owner.posX);
		float refDirZ = (float)(position.getZ() + 0.5f - owner.posZ);
		float y = refDirX * dirX + refDirZ * dirZ;
		if (y < 0) {
			passed = true;
		}
	}
	@Override
	public void startExecuting() {
		// Resets passed so that a reused goal can run again.
		passed = false;
		dirX = (float)(position.getX() + 0.5f - owner.posX);
		dirZ = (float)(position.getZ() + 0.5f - owner.posZ);
	}
	@Override
	public boolean canContinueExecuting() {
		return !passed;
	}
}
