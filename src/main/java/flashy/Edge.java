/*
 * Records one run of exposed pixel borders: the side it faces, the row or column it lies on
 * (fixed), and the span min to max along that line, which starts at one pixel and grows as
 * extendTo is given further positions.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class Edge {
	private static boolean assertionsOff;
	
	private final static long key = KeySource.forClass( 0x0aa8a269ad30199fL, 0x3917d00e568fb370L,
			MethodHandles.lookup( ).lookupClass( ) ).derive( 0x2971b46e7a4dL );
	
	private final Side side;
	private final int fixed;
	/**
	 * min and max both start at the constructor's min, so a new edge covers a single pixel.
	 */
	private int min, max;
	
	public Edge( Side side, int min, int fixed ) {
		this.side = side;
		this.min = min;
		this.max = min;
		this.fixed = fixed;
	}
	
	public Side getSide( ) {
		return this.side;
	}
	
	public int getFixed( ) {
		return this.fixed;
	}
	
	public int getMin( ) {
		return this.min;
	}
	
	public int getMax( ) {
		return this.max;
	}
	
	// Without the flag only the upper bound moves, compared against the lower bound.
	public void extendTo( int value ) {
		boolean flag = Flags.isAlternate( );
		
		int bound = min;
		if ( flag ) {
			if ( value < min ) {
				
				if ( assertionsOff )
					throw null;
				
				min = value;
				return;
			}
			bound = max;
		}
		if ( value <= bound )
			return;
		max = value;
	}
}
