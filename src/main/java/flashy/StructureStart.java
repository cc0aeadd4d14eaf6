package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The first piece of a village layout: it holds the kinds of pieces still to place and the lists
 * of pieces whose exits are still to expand.
 */
public class StructureStart extends Annex {
	public BlockSampler terrain;
	public boolean valid;
	public int extraDepth;
	public PieceWeight tracker;
	public List pieces;
	public List placed = new ArrayList();
	public List leaves = this.placed;
	public List children = new ArrayList();

	public StructureStart() {
		super(null, 0, new Random(), 0, 0);
	}

	public StructureStart(BlockSampler terrain, int depth, Random random, int x, int z, List pieces, int size) {
		super(null, depth, random, x, z);
		this.terrain = terrain;
		this.pieces = pieces;
		this.extraDepth = size;
	}

	public BlockSampler getTerrain() {
		return this.terrain;
	}
}
