/*
 * A StringDecryptor9 whose tick ignores every delta, so its running total never grows and the
 * limit given to the constructor is never checked.
 */
package flashy;

class StringDecryptor9$1 extends StringDecryptor9 
{

	@Override
	public void tick(long delta)
	{
		return;
	}

	StringDecryptor9$1(long limit) {
		super(limit);
	}
}
