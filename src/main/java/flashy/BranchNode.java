/*
 * Copies a position's coordinates and pairs them with the height of the trunk point it is later
 * joined to.
 */
package flashy;

class BranchNode extends Vector32
{
    private final int branchY;
    
    public int getBranchY() {
        return this.branchY;
    }
    
    public BranchNode(final Vector32 root, final int branchY) {
        super(root.getX(), root.getY(), root.getZ());
        this.branchY = branchY;
    }
}
