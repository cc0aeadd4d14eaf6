/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package flashy;

public class FlashException
extends Exception
{
	public FlashException(String reason)
	{
		super(reason);
	}
}
