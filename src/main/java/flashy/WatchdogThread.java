/*
 * Named thread tied to a GameClient2 that spends its life in Thread.sleep(Integer.MAX_VALUE) calls
 * and rechecks owner.running whenever a sleep ends or is interrupted. It returns only when running
 * is false and Flags.isSet() was true at startup.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class WatchdogThread
  extends Thread
{
  final GameClient2 owner;
  private static boolean assertionsDisabled;
  
  WatchdogThread(GameClient2 paramGameClient2, String paramString)
  {
    super(paramString);
    this.owner = paramGameClient2;
  }
  
  @Override
  public void run()
  {
    // flagSet is read once, so later changes to the flag do not affect when the thread can exit.
    boolean flagSet = Flags.isSet();
    boolean done = flagSet;
    for (;;)
    {
      if (done)
      {
        // While running is true the thread goes back to sleep; when running is false and flagSet
        // is false, it keeps rechecking without sleeping.
        if (this.owner.running)
        {
          done = false;
          continue;
        }
        if (flagSet) {
          return;
        }
      }
      else
      {
        try
        {
          Thread.sleep(2147483647L);
        }
        catch (InterruptedException localInterruptedException)
        {
          done = true;
          continue;
        }
      }
      if (assertionsDisabled) {
        throw null;
      }
      done = true;
    }
  }
  
  private static final long key = KeyDerivation.combine(0x71d9bb5fa64c42b9L ^ 0xc3e3a8c03089b53bL, 0x5a28404e747f55d1L ^ 0x5c5dd1ef0f664218L, MethodHandles.lookup().lookupClass()).findNext(0x611d92b4e84fb402L ^ 0x611d7c0e8c9d6010L);
}
