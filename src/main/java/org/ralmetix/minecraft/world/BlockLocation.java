/*
 * Holds one block's coordinates and acts as a box whose minimum and maximum coincide on every
 * axis, with value equality and a gap-based distance to another block.
 */
package org.ralmetix.minecraft.world;

/**
 * One block's position, immutable, and a one-block group.
 */
public final class BlockLocation implements BlockGroup {
	private final int x;
	private final int y;
	private final int z;
	
	public BlockLocation(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getZ() {
		return z;
	}
	
	@Override
	public int getMinX() {
		return x;
	}
	
	@Override
	public int getMaxX() {
		return x;
	}
	
	@Override
	public int getMinY() {
		return y;
	}
	
	@Override
	public int getMaxY() {
		return y;
	}
	
	@Override
	public int getMinZ() {
		return z;
	}
	
	@Override
	public int getMaxZ() {
		return z;
	}
	
	@Override
	public boolean contains(int x, int y, int z) {
		return this.x == x && this.y == y && this.z == z;
	}
	
	@Override
	public boolean contains(BlockLocation loc) {
		// Goes through equals, so a null argument gives false rather than an exception.
		return equals(loc);
	}
	
	/**
	 * Counts the empty blocks between the two on each axis (0 when equal or adjacent), squared and
	 * summed.
	 */
	public int squaredEdgeDistanceTo(BlockLocation loc) {
		// From (10, 10, 10) to (12, 7, 14) the gaps are 1, 2 and 3 blocks, giving 1 + 4 + 9 = 14.
		int dx = Math.max(Math.abs(x - loc.x) - 1, 0);
		int dy = Math.max(Math.abs(y - loc.y) - 1, 0);
		int dz = Math.max(Math.abs(z - loc.z) - 1, 0);
		return dx*dx + dy*dy + dz*dz;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BlockLocation)) return false;
		BlockLocation ol = (BlockLocation)o;
		return x == ol.x && y == ol.y && z == ol.z;
	}
	
	@Override
	public int hashCode() {
		// Agrees with equals: equal coordinates give equal hashes, and large coordinates simply
		// wrap on int overflow.
		return (x * 31 + y) * 31 + z;
	}
}
