package flashy;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * The start of one structure: the pieces it laid out from its chunk, the box around them, and the
 * steps that build the pieces chunk by chunk.
 */
public class Container2 {
	protected LinkedList children = new LinkedList();
	protected BoundingBox bounds;
	private int chunkX;
	private int chunkZ;

	public Container2() {
	}

	public Container2(int chunkX, int chunkZ) {
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	public BoundingBox getBounds() {
		return this.bounds;
	}

	public LinkedList getComponents() {
		return this.children;
	}

	public LinkedList getChildren() {
		return this.children;
	}

	public int getChunkX() {
		return this.chunkX;
	}

	public int getChunkZ() {
		return this.chunkZ;
	}

	/** The start's chunk x and z under the names the monument start reads. */
	public int getWidth() {
		return this.chunkX;
	}

	public int getHeight() {
		return this.chunkZ;
	}

	/** Sets the box to the smallest one that holds every piece. */
	protected void initLayout() {
		this.bounds = BoundingBox.createDefault();
		Iterator iterator = this.children.iterator();
		while (iterator.hasNext()) {
			this.bounds.expandToInclude(((ShapeFeature) iterator.next()).getBounds());
		}
	}

	/**
	 * Moves the layout down so its top lies at least offset blocks under the sea level; a random
	 * part of the room left above y offset is added back.
	 */
	protected void placeAt(World world, Random random, int offset) {
		int limit = world.getSeaLevel() - offset;
		int top = this.bounds.getSizeY() + 1;
		if (top < limit) {
			top += random.nextInt(limit - top);
		}
		int shift = top - this.bounds.maxY;
		this.shiftBy(shift);
	}

	/** Moves the layout so that its floor lies at a random height between low and high. */
	protected void placeChildren(World world, Random random, int low, int high) {
		int span = high - low + 1 - this.bounds.getSizeY();
		int floor = span > 1 ? low + random.nextInt(span) : low;
		this.shiftBy(floor - this.bounds.minY);
	}

	private void shiftBy(int dy) {
		this.bounds.offset(0, dy, 0);
		Iterator iterator = this.children.iterator();
		while (iterator.hasNext()) {
			((ShapeFeature) iterator.next()).getBounds().offset(0, dy, 0);
		}
	}

	/** Builds every piece that meets box; a piece whose build reports failure is dropped. */
	public void generate(World world, Random random, BoundingBox box) {
		Iterator iterator = this.children.iterator();
		while (iterator.hasNext()) {
			ShapeFeature piece = (ShapeFeature) iterator.next();
			if (piece.getBounds().intersects(box) && !piece.addComponentParts(world, random, box)) {
				iterator.remove();
			}
		}
	}

	public void updateChildren(World world, Random random, BoundingBox box) {
		this.generate(world, random, box);
	}

	/** Whether the start still builds pieces in the chunk; a start that builds everywhere says yes. */
	public boolean canHandle(TextCipher pos) {
		return true;
	}

	/** Told that its pieces were built in the chunk (the monument start overrides markHandled). */
	public void onEvent(TextCipher pos) {
		this.markHandled(pos);
	}

	/** A start that keeps no record of built chunks does nothing. */
	public void markHandled(TextCipher pos) {
	}

	/** The start as a tag: its registered name, its chunk, its box and each piece's tag. */
	public CompoundTag encode(int chunkX, int chunkZ) {
		CompoundTag tag = new CompoundTag();
		tag.setString("id", Registry.nameOf(this.getClass()));
		tag.setInteger("ChunkX", chunkX);
		tag.setInteger("ChunkZ", chunkZ);
		tag.setTag("BB", this.bounds.toBoxArray());
		ListTag children = new ListTag();
		Iterator iterator = this.children.iterator();
		while (iterator.hasNext()) {
			ShapeFeature piece = (ShapeFeature) iterator.next();
			CompoundTag child = new CompoundTag();
			child.setString("id", Registry.nameOf(piece.getClass()));
			child.setTag("BB", piece.getBounds().toBoxArray());
			piece.writeFields(child);
			children.add(child);
		}
		tag.setTag("Children", children);
		this.onSave(tag);
		return tag;
	}

	public boolean isValid() {
		return true;
	}

	/** Whether the start is big enough to be kept: a start of the plain kind always is. */
	public boolean isActive() {
		return true;
	}

	/** Reads what a kind of start saves beside its pieces; the plain kind saves nothing. */
	public void onLoad(CompoundTag tag) {
	}

	/** Writes what a kind of start saves beside its pieces; the plain kind saves nothing. */
	public void onSave(CompoundTag tag) {
	}
}
