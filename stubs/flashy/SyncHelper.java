// Stand-in for the host game's command-block logic (the command minecart holds one): the command, its last output
// and success count as values. It runs no command, and the project gives no tag keys, so it saves nothing.
package flashy;

import io.netty.buffer.ByteBuf;

public abstract class SyncHelper {
	private String command = "";
	private Expression lastOutput;
	private int successCount;

	public abstract int getSyncSize();

	public abstract void writeTo(ByteBuf buf);

	public abstract World getWorld();

	public abstract Entity getEntity();

	public abstract void sendUpdates();

	public abstract Vector32 getPosition();

	public abstract Vec32 getVec();

	public String getCommand() {
		return this.command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Expression getLastOutput() {
		return this.lastOutput;
	}

	public void setLastOutput(Expression lastOutput) {
		this.lastOutput = lastOutput;
	}

	public int getSuccessCount() {
		return this.successCount;
	}

	public void trigger(World world) {
	}

	public void openEditor(Player2 player) {
	}

	public void readFromNbt(CompoundTag tag) {
	}

	public void writeToNbt(CompoundTag tag) {
	}
}
