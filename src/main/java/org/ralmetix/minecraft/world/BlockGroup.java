/*
 * An axis-aligned box of blocks, given by inclusive minimum and maximum bounds on each axis, with
 * a membership test.
 */
package org.ralmetix.minecraft.world;

/**
 * An inclusive box of block positions.
 */
public interface BlockGroup {
	public int getMinX();
	
	public int getMaxX();
	
	public int getMinY();
	
	public int getMaxY();
	
	public int getMinZ();
	
	public int getMaxZ();
	
	public boolean contains(int x, int y, int z);
	
	public boolean contains(BlockLocation loc);
}
