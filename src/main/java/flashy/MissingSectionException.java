/*
 * Unchecked exception that keeps the SectionMap in which a section lookup failed.
 */
package flashy;

public class MissingSectionException extends RuntimeException
{

    public MissingSectionException(SectionMap sectionMap)
    {
    	owner = sectionMap;
    }

    final SectionMap owner;
}
