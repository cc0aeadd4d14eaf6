// Stand-in for the host game's direct buffer allocator: native-order direct NIO buffers.
package flashy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BufferFactory {
	public static synchronized ByteBuffer createDirect(int capacity) {
		return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
	}

	public static IntBuffer createIntBuffer(int capacity) {
		return createDirect(capacity << 2).asIntBuffer();
	}

	public static FloatBuffer createFloatBuffer(int capacity) {
		return createDirect(capacity << 2).asFloatBuffer();
	}

	public static ByteBuffer allocate(int capacity) {
		return createDirect(capacity);
	}
}
