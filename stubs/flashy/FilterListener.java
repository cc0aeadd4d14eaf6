// Stand-in for the host game's ender chest block entity: lid angles and the count of players viewing it.
package flashy;

public class FilterListener extends TileEntity {
	public float lidAngle;
	public float prevLidAngle;
	public int numPlayersUsing;

	public void viewingStarted() {
		++this.numPlayersUsing;
	}

	public void viewingStopped() {
		--this.numPlayersUsing;
	}

	public boolean canView(Player2 player) {
		return player.getDistanceSq(this.pos.getX() + 0.5, this.pos.getY() + 0.5, this.pos.getZ() + 0.5) <= 64.0;
	}

	public int getMetadata() {
		return this.getBlockMetadata();
	}
}
