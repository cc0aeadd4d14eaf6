/*
 * Validates text for a Guava Predicate: apply casts its input to String and hands it to
 * isValidHost, which accepts empty text while Flags reports enabled, and otherwise accepts text
 * whose part before the first colon IDN.toASCII converts without throwing.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.net.IDN;

class HostFilter implements Predicate
{
    final ServerEditScreen owner;
    private static final long keySeed =
            KeyDeriver.derive(0x061ABD2762D80975L ^ 0xC61A9D43AD0FD167L,
                    0xF91428CA8F597C68L ^ 0x927F3B4C3D6E390BL,
                    MethodHandles.lookup()
                            .lookupClass())
                    .deriveValue(0xF4145828901C3E20L ^ 0xF4143FD82EE5C0BDL);
    
    @Override
    public boolean apply(Object input)
    {
        return this.isValidHost((String) input);
    }
    
    HostFilter(ServerEditScreen screen)
    {
        this.owner = screen;
    }
    
    public boolean isValidHost(String input)
    {
        long seed = keySeed ^ (0xF0EE2F18F9379559L ^ 0xF0EE52C61FDB16BAL);
        boolean enabled = Flags.isEnabled();
        if (enabled && input.length() == 0)
        {
            return true;
        }
        
        String[] parts = input.split(":");
        // split drops trailing empty strings, so text made only of colons, such as "::", gives an
        // empty array and is accepted here while the flag is on.
        if (enabled && parts.length == 0)
        {
            return true;
        }
        
        // The host part must be convertible to an ASCII domain name
        try
        {
            IDN.toASCII(parts[0]);
            return true;
        }
        catch (IllegalArgumentException ignored)
        {
            return false;
        }
    }
}
