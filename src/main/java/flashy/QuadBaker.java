/*
 * Bakes a box element's face into a BakedQuad: 28 ints holding four vertices of 7 ints each, with
 * position floats at offsets 0–2, a packed colour at 3 and texture coordinates at 4–5. bakeQuad
 * scales the 0–16 corners to 0–1 bounds, builds each corner, applies the face rotation and then
 * the block rotation, and writes it into the slot chosen by the block rotation. It then works out
 * the facing from the finished geometry. When dynamicFaceCulling is set, it projects UVs again
 * from the positions. When there is no face rotation, fillUvBounds rebuilds the corners from
 * bounds, keeping UVs of matching corners. Instances keep no state, so the methods only pass
 * arrays and vectors between each other.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

import flashy.VertexIndexer.VertexIndex;
import flashy.VertexIndexer.VertexIndices;

public class QuadBaker
{
	/**
	 * Extra scale that makes a ±22.5° rotation keep its width: 1/cos(22.5°) − 1, about 0.0824.
	 */
	private static final float SMALL_ANGLE_FACTOR = 1f / (float) Math.cos( (float) Math.PI / 8 ) - 1f;
	/**
	 * Same for 45°: 1/cos(45°) − 1, about 0.4142.
	 */
	private static final float FULL_ANGLE_FACTOR = 1f / (float) Math.cos( Math.PI / 4 ) - 1f;
	
	/**
	 * Moves the point into center's frame, applies the matrix, scales each axis after rotating,
	 * moves back, and overwrites point in place.
	 */
	private void transformPoint( Vector3f point, Vector3f center, Matrix4f matrix, Vector3f scale )
	{
		Vector4f v4 = new Vector4f( point.x - center.x, point.y - center.y, point.z - center.z, 1f );
		
		Matrix4f.transform( matrix, v4, v4 );
		
		v4.x *= scale.x;
		v4.y *= scale.y;
		v4.z *= scale.z;
		
		point.set( v4.x + center.x, v4.y + center.y, v4.z + center.z );
	}
	
	private Matrix4f identityMatrix()
	{
		Matrix4f m = new Matrix4f();
		m.setIdentity();
		
		return m;
	}
	
	/**
	 * Does nothing for a null rotation. Otherwise it rotates about rotation.origin by
	 * rotation.angle degrees; 0.017453292 is π/180, the degrees-to-radians factor.
	 */
	private void applyFaceRotation( Vector3f point, FaceRotation rotation )
	{
		if( rotation != null )
		{
			Matrix4f matrix = identityMatrix();
			Vector3f scaleFactor = new Vector3f( 0, 0, 0 );
			
			switch( rotation.axis )
			{
				case Z:
				{
					Matrix4f.rotate( rotation.angle * 0.017453292f, new Vector3f( 0, 0, 1 ), matrix, matrix );
					// The two axes perpendicular to the rotation axis get 1 and the axis itself
					// gets 0, so rescaling below stretches only the plane being turned.
					scaleFactor.set( 1, 1, 0 );
				}
				break;
				case Y:
				{
					Matrix4f.rotate( rotation.angle * 0.017453292f, new Vector3f( 0, 1, 0 ), matrix, matrix );
					scaleFactor.set( 1, 0, 1 );
				}
				break;
				case X:
				{
					Matrix4f.rotate( rotation.angle * 0.017453292f, new Vector3f( 1, 0, 0 ), matrix, matrix );
					scaleFactor.set( 0, 1, 1 );
				}
				break;
				
				// An unmatched axis leaves the identity matrix and a zero scaleFactor, which the
				// code below turns into (1,1,1) in both branches.
				default:
					break;
			}
			
			if( rotation.rescale )
			{
				// Any angle other than ±22.5, including 0, uses the 45° factor. Example at 45°:
				// (1,1,0)·0.4142 + 1 gives (1.414,1.414,1), undoing the cos 45° shrink.
				if( Math.abs( rotation.angle ) == 22.5f )
				{
					scaleFactor.scale( SMALL_ANGLE_FACTOR );
				}
				else
				{
					scaleFactor.scale( FULL_ANGLE_FACTOR );
				}
				
				Vector3f.add( scaleFactor, new Vector3f( 1f, 1f, 1f ), scaleFactor );
			}
			else
			{
				scaleFactor.set( 1f, 1f, 1f );
			}
			
			transformPoint( point, new Vector3f( rotation.origin ), matrix, scaleFactor );
		}
	}
	
	/**
	 * Normal = (c−b)×(a−b) from the first three vertex positions at offsets 0, 7 and 14. The
	 * winding of those vertices decides which way it points.
	 */
	public static Direction2 faceDirectionOf( int[] vertexData )
	{
		Vector3f a = new Vector3f( Float.intBitsToFloat( vertexData[0] ), Float.intBitsToFloat( vertexData[1] ), Float.intBitsToFloat( vertexData[2] ) );
		Vector3f b = new Vector3f( Float.intBitsToFloat( vertexData[7] ), Float.intBitsToFloat( vertexData[8] ), Float.intBitsToFloat( vertexData[9] ) );
		Vector3f c = new Vector3f( Float.intBitsToFloat( vertexData[14] ), Float.intBitsToFloat( vertexData[15] ), Float.intBitsToFloat( vertexData[16] ) );
		
		Vector3f u = new Vector3f();
		Vector3f v = new Vector3f();
		Vector3f cross = new Vector3f();
		
		Vector3f.sub( a, b, u );
		Vector3f.sub( c, b, v );
		
		Vector3f.cross( v, u, cross );
		
		// A degenerate triangle gives mag 0 and a NaN normal. Every comparison below is then
		// false, so the result falls through to UP.
		float mag = (float) Math.sqrt( cross.x * cross.x + cross.y * cross.y + cross.z * cross.z );
		
		cross.x /= mag;
		cross.y /= mag;
		cross.z /= mag;
		
		Direction2 chosenDirection = null;
		float prevDot = 0;
		
		for( Direction2 dir : Direction2.values() )
		{
			BlockPos centerOfDir = dir.getDirectionVector();
			float dot = Vector3f.dot( cross, new Vector3f( centerOfDir.getX(), centerOfDir.getY(), centerOfDir.getZ() ) );
			
			// Only a positive dot larger than the best so far wins; on ties the earlier value in
			// values() order is kept.
			if( dot >= 0 && dot > prevDot )
			{
				prevDot = dot;
				chosenDirection = dir;
			}
		}
		
		// weak match: horizontal faces fall back to north, all others to up
		if( prevDot < 0.719f )
		{
			// A best dot of 0.7, for example, is below the threshold, so a horizontal winner
			// becomes NORTH and anything else, including no winner, becomes UP.
			if( chosenDirection == Direction2.EAST || chosenDirection == Direction2.WEST || chosenDirection == Direction2.NORTH || chosenDirection == Direction2.SOUTH )
			{
				chosenDirection = Direction2.NORTH;
			}
			else
			{
				chosenDirection = Direction2.UP;
			}
		}
		
		if( chosenDirection == null )
		{
			chosenDirection = Direction2.UP;
		}
		
		return chosenDirection;
	}
	
	/**
	 * Only a non-identity rotation moves point, turning it in place about the block center
	 * (0.5,0.5,0.5) at unit scale. The returned slot comes from blockRotation.rotateIndex.
	 */
	public int rotatedFaceIndex( Vector3f point, Direction2 facing, int i, BlockRotation blockRotation, boolean isFullFace )
	{
		if( blockRotation == BlockRotation.IDENTITY )
		{
			return i;
		}
		
		Vector3f faceCenter = new Vector3f( 0.5f, 0.5f, 0.5f );
		Matrix4f rotation = blockRotation.getMatrix();
		Vector3f scale = new Vector3f( 1, 1, 1 );
		
		transformPoint( point, faceCenter, rotation, scale );
		
		return blockRotation.rotateIndex( facing, i );
	}
	
	/**
	 * Rewrites the four positions in place from a bounds table using the corner mapping for face,
	 * then copies UVs from the original corners.
	 */
	private void fillUvBounds( int[] vertices, Direction2 face )
	{
		boolean enabled = Flags.isEnabled();
		
		// A snapshot is needed because vertices is overwritten corner by corner while every
		// original corner is still compared.
		int[] original = new int[vertices.length];
		
		System.arraycopy( vertices, 0, original, 0, vertices.length );
		
		float[] bounds = new float[Direction2.values().length];
		// Start values that any real coordinate replaces. When Flags.isEnabled() is true the scan
		// is skipped and the corners take these ±999 values.
		final float absoluteBound = 999f;
		
		bounds[VertexIndex.MIN_X] = absoluteBound;
		bounds[VertexIndex.MIN_Y] = absoluteBound;
		bounds[VertexIndex.MIN_Z] = absoluteBound;
		bounds[VertexIndex.MAX_X] = -absoluteBound;
		bounds[VertexIndex.MAX_Y] = -absoluteBound;
		bounds[VertexIndex.MAX_Z] = -absoluteBound;
		
		if( !enabled )
		{
			for( int i = 0; i < 4; ++i )
			{
				int vertexIndex = 7 * i;
				
				float x = Float.intBitsToFloat( original[vertexIndex] );
				float y = Float.intBitsToFloat( original[vertexIndex + 1] );
				float z = Float.intBitsToFloat( original[vertexIndex + 2] );
				
				if( x < bounds[VertexIndex.MIN_X] )
					bounds[VertexIndex.MIN_X] = x;
				
				if( y < bounds[VertexIndex.MIN_Y] )
					bounds[VertexIndex.MIN_Y] = y;
				
				if( z < bounds[VertexIndex.MIN_Z] )
					bounds[VertexIndex.MIN_Z] = z;
				
				if( x > bounds[VertexIndex.MAX_X] )
					bounds[VertexIndex.MAX_X] = x;
				
				if( y > bounds[VertexIndex.MAX_Y] )
					bounds[VertexIndex.MAX_Y] = y;
				
				if( z > bounds[VertexIndex.MAX_Z] )
					bounds[VertexIndex.MAX_Z] = z;
			}
		}
		
		VertexIndexer indexer = VertexIndexer.forSide( face );
		for( int i = 0; i < 4; ++i )
		{
			int vertexIndex = 7 * i;
			
			VertexIndices corners = indexer.getIndices( i );
			
			float x = bounds[corners.first];
			float y = bounds[corners.second];
			float z = bounds[corners.third];
			
			vertices[vertexIndex] = Float.floatToRawIntBits( x );
			vertices[vertexIndex + 1] = Float.floatToRawIntBits( y );
			vertices[vertexIndex + 2] = Float.floatToRawIntBits( z );
			
			for( int u = 0; u < 4; ++u )
			{
				int originalIndex = 7 * u;
				
				float xx = Float.intBitsToFloat( original[originalIndex] );
				float yy = Float.intBitsToFloat( original[originalIndex + 1] );
				float zz = Float.intBitsToFloat( original[originalIndex + 2] );
				
				// With the flag on only x must match; otherwise all three coordinates must match.
				// If several originals match, the last one's UV wins. If none match, the slot
				// keeps the UV it already had.
				if( FastMath.epsilonEquals( x, xx ) && ( enabled || FastMath.epsilonEquals( y, yy ) ) && ( enabled || FastMath.epsilonEquals( z, zz ) ) )
				{
					vertices[vertexIndex + 4] = original[originalIndex + 4];
					vertices[vertexIndex + 5] = original[originalIndex + 5];
				}
			}
		}
	}
	
	/**
	 * Overwrites the UVs of all four vertices by projecting each position onto direction's plane.
	 */
	public void bakeAllVertices( int[] vertices, Direction2 direction, QuadSource uv, AnimatedSprite uv2 )
	{
		for( int i = 0; i < 4; ++i )
		{
			applyVertexUv( i, vertices, direction, uv, uv2 );
		}
	}
	
	private void applyVertexUv( int vertexIndex, int[] vertices, Direction2 face, QuadSource uv, AnimatedSprite uv2 )
	{
		int index = 7 * vertexIndex;
		
		float x = Float.intBitsToFloat( vertices[index] );
		float y = Float.intBitsToFloat( vertices[index + 1] );
		float z = Float.intBitsToFloat( vertices[index + 2] );
		
		// Coordinates more than 0.1 outside the unit block are reduced by FastMath.floor of
		// themselves, bringing them back near 0–1 so the projection stays in the 0–16 range.
		if( x < -0.1f || x >= 1.1f )
		{
			x -= FastMath.floor( x );
		}
		
		if( y < -0.1f || y >= 1.1f )
		{
			y -= FastMath.floor( y );
		}
		
		if( z < -0.1f || z >= 1.1f )
		{
			z -= FastMath.floor( z );
		}
		
		float u, v;
		
		u = v = 0f;
		
		// Projects onto the face in 0–16 texel units, flipping axes so the texture is upright.
		// Example NORTH, x=0.25, y=0.75: u=12, v=4.
		switch( face )
		{
			case NORTH:
				u = ( 1f - x ) * 16f;
				v = ( 1f - y ) * 16f;
				break;
			
			case SOUTH:
				u = x * 16f;
				v = ( 1f - y ) * 16f;
				break;
			
			case DOWN:
				u = x * 16f;
				v = ( 1f - z ) * 16f;
				break;
			
			case UP:
				u = x * 16f;
				v = z * 16f;
				break;
			
			case EAST:
				u = ( 1f - z ) * 16f;
				v = ( 1f - y ) * 16f;
				break;
			
			case WEST:
				u = z * 16f;
				v = ( 1f - y ) * 16f;
				break;
		}
		
		// The UV is written to the vertex slot given by QuadSource.nextIndex, which need not be
		// the vertex the position came from.
		int uvindex = uv.nextIndex( vertexIndex ) * 7;
		
		vertices[uvindex + 4] = Float.floatToRawIntBits( uv2.fromUnitsX( u ) );
		vertices[uvindex + 5] = Float.floatToRawIntBits( uv2.fromUnitsY( v ) );
	}
	
	private void bakeVertex( int[] vertexData, int index, Direction2 facing, BakedFace face, float[] bounds, AnimatedSprite uv2, BlockRotation blockRotation, FaceRotation faceRotation, boolean dynamicFaceCulling, boolean light )
	{
		Direction2 rotatedFacing = blockRotation.rotate( facing );
		// With light off the colour is opaque white; with it on, the shade comes from the facing
		// after block rotation.
		int color = light ? packBrightness( rotatedFacing ) : 0xFFFFFFFF;
		
		// The corner is picked from the unrotated facing. The face rotation is applied first, in
		// model space, and the block rotation second; swapping them would turn the face about the
		// wrong axis.
		VertexIndices rect = VertexIndexer.forSide( facing ).getIndices( index );
		
		Vector3f pos = new Vector3f( bounds[rect.first], bounds[rect.second], bounds[rect.third] );
		
		applyFaceRotation( pos, faceRotation );
		
		int faceindex = rotatedFaceIndex( pos, facing, index, blockRotation, dynamicFaceCulling );
		
		writeVertex( vertexData, faceindex, index, pos, color, uv2, face.uv );
	}
	
	private float brightnessOf( Direction2 direction )
	{
		switch( direction )
		{
			case WEST:
			case EAST:
				return 0.6f;
			case NORTH:
			case SOUTH:
				return 0.8f;
			case DOWN:
				return 0.5f;
			case UP:
			default:
				return 1f;
		}
	}
	
	/**
	 * Packs one brightness into grey RGB with full alpha. NORTH: 0.8·255 = 204, giving 0xFFCCCCCC;
	 * DOWN: 127.5 truncates to 127.
	 */
	private int packBrightness( Direction2 direction )
	{
		int b = FastMath.clampInt( (int) ( brightnessOf( direction ) * 255 ), 0, 255 );
		
		return 0xFF000000 | b << 16 | b << 8 | b;
	}
	
	/**
	 * Position and colour go to slot faceindex, while the UV is read from the QuadSource at
	 * quadindex, so the texture follows the unrotated corner order. Offset 6 is never written and
	 * stays 0.
	 */
	private void writeVertex( int[] vertexData, int faceindex, int quadindex, Vector3f pos, int light, AnimatedSprite uv, QuadSource uv2 )
	{
		int i = 7 * faceindex;
		
		vertexData[i] = Float.floatToRawIntBits( pos.x );
		vertexData[i + 1] = Float.floatToRawIntBits( pos.y );
		vertexData[i + 2] = Float.floatToRawIntBits( pos.z );
		vertexData[i + 3] = light;
		vertexData[i + 4] = Float.floatToRawIntBits( uv.fromUnitsX( (double) uv2.getValue( quadindex ) ) );
		vertexData[i + 5] = Float.floatToRawIntBits( uv.fromUnitsY( (double) uv2.valueAt( quadindex ) ) );
	}
	
	/**
	 * Turns 0–16 element coordinates into 0–1 block units. Example (4,0,4)–(12,16,12) gives
	 * 0.25–0.75 horizontally and 0–1 vertically.
	 */
	private float[] boundsOf( Vector3f a, Vector3f b )
	{
		float bounds[] = new float[Direction2.values().length];
		
		bounds[VertexIndex.MIN_X] = a.x / 16f;
		bounds[VertexIndex.MIN_Y] = a.y / 16f;
		bounds[VertexIndex.MIN_Z] = a.z / 16f;
		
		bounds[VertexIndex.MAX_X] = b.x / 16f;
		bounds[VertexIndex.MAX_Y] = b.y / 16f;
		bounds[VertexIndex.MAX_Z] = b.z / 16f;
		
		return bounds;
	}
	
	private int[] bakeVertexData( BakedFace face, AnimatedSprite uv2, Direction2 facing, float[] bounds, BlockRotation blockRotation, FaceRotation faceRotation, boolean dynamicFaceCulling, boolean light )
	{
		// 4 vertices × 7 ints; any slot that no rotated index reaches stays all zero.
		int[] vertexData = new int[28];
		
		for( int j = 0; j < 4; j++ )
		{
			bakeVertex( vertexData, j, facing, face, bounds, uv2, blockRotation, faceRotation, dynamicFaceCulling, light );
		}
		
		return vertexData;
	}
	
	public BakedQuad bakeQuad( Vector3f position1, Vector3f position2, BakedFace quad, AnimatedSprite uv, Direction2 facing, BlockRotation face, FaceRotation faceRotation, boolean dynamicFaceCulling, boolean light )
	{
		float bounds[] = boundsOf( position1, position2 );
		
		int[] vertexData = bakeVertexData( quad, uv, facing, bounds, face, faceRotation, dynamicFaceCulling, light );
		
		// The facing is computed again from the baked geometry because face and block rotations
		// can turn the quad away from the requested facing.
		Direction2 newDirection = QuadBaker.faceDirectionOf( vertexData );
		
		if( dynamicFaceCulling )
		{
			bakeAllVertices( vertexData, newDirection, quad.uv, uv );
		}
		
		// Bounds snapping only runs for unrotated faces; a rotated face's corners are no longer at
		// the box bounds.
		if( faceRotation == null )
		{
			fillUvBounds( vertexData, newDirection );
		}
		
		return new BakedQuad( vertexData, quad.tintIndex, newDirection, uv );
	}
	
	private static final String KEY_STRING;
	private static final long LOOKUP_KEY;
	
	/**
	 * Sets the two static fields once when the class is initialized. KEY_STRING is interned, and
	 * LOOKUP_KEY comes from CachedNode, given this class as the lookup class.
	 */
	static
	{
		int mask = (int) ( 185516714 ^ 185516780 );
		int fallback = (int) ( 1259747712 ^ -1259747713 );
		
		boolean abort = false;
		
		if( abort )
		{
			throw null;
		}
		
		char[] buf = (char[]) "".toCharArray();
		int len = buf.length;
		char[] chars = buf;
		
		for( int i = 0, t = 0; i < len; i++, t++ )
		{
			int j = fallback;
			{
				switch( t % (int) ( 2118652745 ^ 2118652750 ) )
				{
					case 0:
						j = (int) ( 1216037675 ^ 1216037688 );
						if( abort )
							throw null;
						break;
					case 1:
						j = (int) ( -1126693330 ^ -1126693288 );
						if( abort )
							throw null;
						break;
					case 2:
						j = (int) ( -1227032327 ^ -1227032427 );
						if( abort )
							throw null;
						break;
					case 3:
						j = (int) ( -1126766615 ^ -1126766684 );
						if( abort )
							throw null;
						break;
					case 4:
						j = (int) ( -1173266561 ^ -1173266654 );
						if( abort )
							throw null;
						break;
					case 5:
						j = (int) ( -70622542 ^ -70622587 );
						if( abort )
							throw null;
						break;
					default:
						j = (int) ( 1925096737 ^ 1925096769 );
						break;
				}
			}
			
			chars[i] ^= j ^ mask;
		}
		
		String key = new String( chars ).intern();
		
		KEY_STRING = key;
		LOOKUP_KEY = CachedNode.combine( 0x11fdda9130edd64eL ^ 0xe00bfc7ccdfe46e9L, 0xac8d18b7b7ce685bL ^ 0x8aca08c02d829b7aL, MethodHandles.lookup().lookupClass() ).findNext( 0xd9c588072257f13cL ^ 0xd9c55bc19275ce56L );
	}
	
}
