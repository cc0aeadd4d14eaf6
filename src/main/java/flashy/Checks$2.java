/*
 * Narrows the bit test inherited from ClassSlot: with the Flags.checkState() flag clear, an index
 * passes only if the base test accepts it and it exceeds 5. A set assertionsDisabled flag makes
 * the later checks throw NullPointerException.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class Checks$2 extends ClassSlot{
public static boolean assertionsDisabled;
/**
 * Computed once at class initialization from KeyRegistry, keyed to this class.
 */
private static final long seed=KeyRegistry.forClass(0x80095980a2cc7250L ^ 0x19633fe48b277e7bL,
        0x8ff77866d52469e1L ^ 0x93825a020582df0cL, MethodHandles.lookup().lookupClass())
        .findNext(0x21258488a3363b0dL ^ 0x21251a28f2153fc9L);

Checks$2(Class<?> callerClass,int numerator,int denominator){
super(callerClass,numerator,denominator);
}
@Override
public boolean testBit(int index){
long finalVar=Checks$2.seed ^ (0x4ab02d791935201fL ^ 0x4ab0566462837356L);
boolean state=Flags.checkState();
boolean passed;
// with the state flag set, the base result (or a nonzero index) decides alone
try{passed=super.testBit(index);
if(state)
return passed;
if(!passed)
return false;}
 catch(GameException exception){throw passThrough(exception);}
if(assertionsDisabled)
throw null;
if(state)
return index != 0;
if(assertionsDisabled)
throw null;
// With the flag clear and the base test passing, index 5 yields false and index 6 yields true.
if(index <= 5)
return false;
if(assertionsDisabled)
throw null;
return true;
}
/**
 * Returns the exception unchanged, so the caller rethrows the base test's GameException as is.
 */
private static GameException passThrough(GameException exception){
return exception;
}
}
