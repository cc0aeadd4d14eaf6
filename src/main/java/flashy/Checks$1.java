/*
 * Narrows the bit test inherited from ClassSlot: with the Flags.checkState() flag clear, an index
 * passes only if the base test accepts it and it exceeds 4. A set assertionsDisabled flag makes
 * the later checks throw NullPointerException.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class Checks$1 extends ClassSlot{
public static boolean assertionsDisabled;
/**
 * Computed once at class initialization from KeyRegistry, keyed to this class.
 */
private static final long seed=KeyRegistry.forClass(0x52707b37c14f4938L ^ 0xfbdfca54e7b344deL,
        0x29576c3e0afcfcb0L ^ 0xf74f0b0887807989L, MethodHandles.lookup().lookupClass())
        .findNext(0xb761e08f9f038591L ^ 0xb7614e3a3edc38d7L);

Checks$1(Class<?> callerClass,int numerator,int denominator){
super(callerClass,numerator,denominator);
}
@Override
public boolean testBit(int index){
long finalVar=Checks$1.seed ^ (0x90ed197f46609170L ^ 0x90ed52d86ae9e164L);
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
// With the flag clear and the base test passing, index 4 yields false and index 5 yields true.
if(index <= 4)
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
