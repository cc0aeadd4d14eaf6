package flashy;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

public class VertexBuffer
{
	private final Layout format;
	private int vertexCount;
	private int bufferId;
	
	public VertexBuffer(Layout format)
	{
		this.format = format;
		this.bufferId = Options.genBuffer();
	}
	
	public void release()
	{
		final boolean forced = Flags.isSet();
		final int bufferId = this.bufferId;
		if (!forced && bufferId < 0) {
			return;
		}
		Options.deleteBuffer(bufferId);
		this.bufferId = -1;
	}
	
	public void bind()
	{
		Options.bindBuffer(Options.arrayBuffer, this.bufferId);
	}
	
	public void upload(ByteBuffer buffer)
	{
		this.bind();
		Options.bufferData(Options.arrayBuffer, buffer, 35044);
		this.unbind();
		this.vertexCount = buffer.limit() / this.format.getLength();
	}
	
	public void draw(int mode)
	{
		GL11.glDrawArrays(mode, 0, this.vertexCount);
	}
	
	public void unbind()
	{
		Options.bindBuffer(Options.arrayBuffer, 0);
	}
}
