/*
 * Grows a set of block locations while keeping an inclusive per-axis bounding box up to date, so
 * containment, adjacency and distance checks can reject by box before scanning blocks. Blocks
 * enter one at a time through add(BlockLocation) or by merging another cluster through
 * add(BlockCluster). touches first finds a face where the two boxes are exactly one block apart
 * and overlap on the other two axes, then scans the block sets for a pair of face neighbours. kill
 * drops the block set, so isKilled must be checked before any method that reads it.
 */
package org.ralmetix.minecraft.world;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BlockCluster implements BlockGroup, Iterable<BlockLocation> {
	/**
	 * Member locations; the bounds below always equal the extremes of these blocks, and kill sets
	 * this field to null.
	 */
	Set<BlockLocation> blocks = new HashSet<BlockLocation>();
	/**
	 * Inclusive per-axis bounds of the members, seeded from the first location's own bounds.
	 */
	int
		minX, maxX,
		minY, maxY,
		minZ, maxZ;
	
	boolean killed;
	
	public BlockCluster(BlockLocation loc) {
		blocks.add(loc);
		minX = loc.getMinX();
		maxX = loc.getMaxX();
		minY = loc.getMinY();
		maxY = loc.getMaxY();
		minZ = loc.getMinZ();
		maxZ = loc.getMaxZ();
	}
	
	/**
	 * Adds one location and widens the bounds; returns false and leaves the bounds unchanged if
	 * the location was already a member. The else-if pairs are enough because a coordinate below
	 * the minimum cannot also be above the maximum.
	 */
	public boolean add(BlockLocation loc) {
		if (blocks.add(loc)) {
			int x = loc.getX();
			int y = loc.getY();
			int z = loc.getZ();
			// Only reached when the set was empty before this call, so the bounds are reset to the
			// single block instead of widened.
			if (blocks.size() == 1) {
				minX = x;
				maxX = x;
				minY = y;
				maxY = y;
				minZ = z;
				maxZ = z;
			} else {
				if      (x < minX) minX = x;
				else if (x > maxX) maxX = x;
				if      (y < minY) minY = y;
				else if (y > maxY) maxY = y;
				if      (z < minZ) minZ = z;
				else if (z > maxZ) maxZ = z;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Merges another cluster's blocks and bounds into this one without changing the other cluster;
	 * merging with itself or with an empty cluster returns false.
	 */
	public boolean add(BlockCluster cluster) {
		if (cluster == this) return false;
		if (cluster.blocks.isEmpty()) return false;
		if (blocks.isEmpty()) {
			blocks.addAll(cluster.blocks);
			minX = cluster.minX;
			maxX = cluster.maxX;
			minY = cluster.minY;
			maxY = cluster.maxY;
			minZ = cluster.minZ;
			maxZ = cluster.maxZ;
			
			return true;
		}
		// If every block was already present, the other cluster's bounds already lie inside these,
		// so false is returned before comparing them.
		if (!blocks.addAll(cluster.blocks)) return false;
		
		if (cluster.minX < minX) minX = cluster.minX;
		if (cluster.maxX > maxX) maxX = cluster.maxX;
		if (cluster.minY < minY) minY = cluster.minY;
		if (cluster.maxY > maxY) maxY = cluster.maxY;
		if (cluster.minZ < minZ) minZ = cluster.minZ;
		if (cluster.maxZ > maxZ) maxZ = cluster.maxZ;
		
		return true;
	}
	
	@Override
	public int getMinX() {
		return minX;
	}
	
	@Override
	public int getMaxX() {
		return maxX;
	}
	
	@Override
	public int getMinY() {
		return minY;
	}
	
	@Override
	public int getMaxY() {
		return maxY;
	}
	
	@Override
	public int getMinZ() {
		return minZ;
	}
	
	@Override
	public int getMaxZ() {
		return maxZ;
	}
	
	/**
	 * Tests only the bounding box, not membership: with blocks at (0,0,0) and (2,0,0),
	 * contains(1,0,0) is true.
	 */
	@Override
	public boolean contains(int x, int y, int z) {
		if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) return false;
		
		return true;
	}
	
	@Override
	public boolean contains(BlockLocation loc) {
		return contains(loc.getX(), loc.getY(), loc.getZ());
	}
	
	public int size() {
		return blocks.size();
	}
	
	private final boolean overlapsX(BlockGroup cluster) {
		if (minX > cluster.getMaxX() || maxX < cluster.getMinX()) return false;
		
		return true;
	}
	
	private final boolean overlapsY(BlockGroup cluster) {
		if (minY > cluster.getMaxY() || maxY < cluster.getMinY()) return false;
		
		return true;
	}
	
	private final boolean overlapsZ(BlockGroup cluster) {
		if (minZ > cluster.getMaxZ() || maxZ < cluster.getMinZ()) return false;
		
		return true;
	}
	
	// Looks for a block on plane x == myX with a neighbour in the other cluster on plane x == clusterX
	private final boolean hasTouchingX(int myX, BlockCluster cluster, int clusterX) {
		for (BlockLocation loc : blocks) {
			if (loc.getX() != myX) continue;
			
			int clusterY = loc.getY();
			int clusterZ = loc.getZ();
			for (BlockLocation cLoc : cluster.blocks) {
				if (cLoc.getX() == clusterX && cLoc.getY() == clusterY && cLoc.getZ() == clusterZ) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same face-neighbour search as hasTouchingX, on y planes; the nested scan costs this
	 * cluster's size times the other's.
	 */
	private final boolean hasTouchingY(int myY, BlockCluster cluster, int clusterY) {
		for (BlockLocation loc : blocks) {
			if (loc.getY() != myY) continue;
			
			int clusterX = loc.getX();
			int clusterZ = loc.getZ();
			for (BlockLocation cLoc : cluster.blocks) {
				if (cLoc.getX() == clusterX && cLoc.getY() == clusterY && cLoc.getZ() == clusterZ) return true;
			}
		}
		
		return false;
	}
	
	private final boolean hasTouchingZ(int myZ, BlockCluster cluster, int clusterZ) {
		for (BlockLocation loc : blocks) {
			if (loc.getZ() != myZ) continue;
			
			int clusterX = loc.getX();
			int clusterY = loc.getY();
			for (BlockLocation cLoc : cluster.blocks) {
				if (cLoc.getX() == clusterX && cLoc.getY() == clusterY && cLoc.getZ() == clusterZ) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Looks for a member on plane x == myX that shares y and z with the single location, which
	 * touches has placed on the neighbouring plane.
	 */
	private final boolean hasTouchingX(int myX, BlockLocation other) {
		for (BlockLocation loc : blocks) {
			if (loc.getX() == myX &&
				other.getY() == loc.getY() && other.getZ() == loc.getZ()) {
				return true;
			}
		}
		
		return false;
	}
	
	private final boolean hasTouchingY(int myY, BlockLocation other) {
		for (BlockLocation loc : blocks) {
			if (loc.getY() == myY &&
				other.getX() == loc.getX() && other.getZ() == loc.getZ()) {
				return true;
			}
		}
		
		return false;
	}
	
	private final boolean hasTouchingZ(int myZ, BlockLocation other) {
		for (BlockLocation loc : blocks) {
			if (loc.getZ() == myZ &&
				other.getX() == loc.getX() && other.getY() == loc.getY()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when some block here shares a face with a block of the other cluster. Faces are tried
	 * in the order low X, high X, low Z, high Z, low Y, high Y, and only the first whose bounds
	 * are one block apart is examined; with this minX 5 and the other maxX 4, the result comes
	 * from blocks on x 5 and x 4 with equal y and z.
	 */
	public boolean touches(BlockCluster cluster) {
		if (minX == cluster.maxX + 1) {
			// Boxes that do not overlap on y and z cannot share an x face, so the block scan is
			// skipped.
			if (!overlapsY(cluster) || !overlapsZ(cluster)) return false;
			return hasTouchingX(minX, cluster, cluster.maxX);
		} else if (maxX == cluster.minX - 1){
			if (!overlapsY(cluster) || !overlapsZ(cluster)) return false;
			return hasTouchingX(maxX, cluster, cluster.minX);
		} else if (minZ == cluster.maxZ + 1) {
			if (!overlapsX(cluster) || !overlapsY(cluster)) return false;
			return hasTouchingZ(minZ, cluster, cluster.maxZ);
		} else if (maxZ == cluster.minZ - 1) {
			if (!overlapsX(cluster) || !overlapsY(cluster)) return false;
			return hasTouchingZ(maxZ, cluster, cluster.minZ);
		} else if (minY == cluster.maxY + 1) {
			if (!overlapsX(cluster) || !overlapsZ(cluster)) return false;
			return hasTouchingY(minY, cluster, cluster.maxY);
		} else if (maxY == cluster.minY - 1) {
			if (!overlapsX(cluster) || !overlapsZ(cluster)) return false;
			return hasTouchingY(maxY, cluster, cluster.minY);
		}
		
		return false;
	}
	
	/**
	 * Same face test against one location, using its own BlockGroup bounds; a location inside the
	 * cluster's box on every axis matches no branch and gives false.
	 */
	public boolean touches(BlockLocation loc) {
		if (minX == loc.getX() + 1) {
			if (!overlapsY(loc) || !overlapsZ(loc)) return false;
			return hasTouchingX(minX, loc);
		} else if (maxX == loc.getX() - 1) {
			if (!overlapsY(loc) || !overlapsZ(loc)) return false;
			return hasTouchingX(maxX, loc);
		} else if (minZ == loc.getZ() + 1) {
			if (!overlapsX(loc) || !overlapsY(loc)) return false;
			return hasTouchingZ(minZ, loc);
		} else if (maxZ == loc.getZ() - 1) {
			if (!overlapsX(loc) || !overlapsY(loc)) return false;
			return hasTouchingZ(maxZ, loc);
		} else if (minY == loc.getY() + 1) {
			if (!overlapsX(loc) || !overlapsZ(loc)) return false;
			return hasTouchingY(minY, loc);
		} else if (maxY == loc.getY() - 1) {
			if (!overlapsX(loc) || !overlapsZ(loc)) return false;
			return hasTouchingY(maxY, loc);
		}
		
		return false;
	}
	
	@Override
	public Iterator<BlockLocation> iterator() {
		return blocks.iterator();
	}
	
	/**
	 * True as soon as any member lies at squared edge distance at most the given value from loc;
	 * an empty set gives false.
	 */
	public boolean isWithinSquaredEdgeDistance(BlockLocation loc, int minSquaredDistance) {
		for (BlockLocation block : blocks) {
			int blockDist = block.squaredEdgeDistanceTo(loc);
			if (blockDist <= minSquaredDistance) return true;
		}
		
		return false;
	}
	
	/**
	 * Minimum squared edge distance from any member to loc, stopping early at 0; Integer.MAX_VALUE
	 * if the set is empty.
	 */
	public int closestSquaredEdgeDistanceTo(BlockLocation loc) {
		int dist = Integer.MAX_VALUE;
		for (BlockLocation block : blocks) {
			int blockDist = block.squaredEdgeDistanceTo(loc);
			if (blockDist == 0) return 0;
			if (blockDist < dist) dist = blockDist;
		}
		
		return dist;
	}
	
	/**
	 * Checks every member here against every member of the other cluster, stopping at the first
	 * pair within the limit.
	 */
	public boolean isWithinSquaredEdgeDistance(BlockCluster cluster, int minSquaredDistance) {
		for (BlockLocation block : blocks) {
			if (cluster.isWithinSquaredEdgeDistance(block, minSquaredDistance)) return true;
		}
		
		return false;
	}
	
	/**
	 * Block-by-block minimum over both clusters, unlike squaredEdgeDistanceTo, which uses only the
	 * bounding boxes.
	 */
	public int closestSquaredEdgeDistanceTo(BlockCluster cluster) {
		int dist = Integer.MAX_VALUE;
		for (BlockLocation block : blocks) {
			int blockDist = cluster.closestSquaredEdgeDistanceTo(block);
			if (blockDist == 0) return 0;
			if (blockDist < dist) dist = blockDist;
		}
		
		return dist;
	}
	
	/**
	 * Squared gap between the two bounding boxes, counting empty blocks between them on each axis.
	 * With this minX 10 and the other maxX 7, blocks 8 and 9 lie between, so dx = 2; an axis where
	 * the boxes overlap or are face-adjacent contributes 0.
	 */
	public int squaredEdgeDistanceTo(BlockCluster cluster) {
		int dx, dy, dz;
		if (minX > cluster.maxX) {
			dx = (minX - cluster.maxX) - 1;
		} else if (maxX < cluster.minX) {
			dx = (cluster.minX - maxX) - 1;
		} else {
			dx = 0;
		}
		
		if (minY > cluster.maxY) {
			dy = (minY - cluster.maxY) - 1;
		} else if (maxY < cluster.minY) {
			dy = (cluster.minY - maxY) - 1;
		} else {
			dy = 0;
		}
		
		if (minZ > cluster.maxZ) {
			dz = (minZ - cluster.maxZ) - 1;
		} else if (maxZ < cluster.minZ) {
			dz = (cluster.minZ - maxZ) - 1;
		} else {
			dz = 0;
		}
		
		return dx*dx + dy*dy + dz*dz;
	}
	
	/**
	 * Afterwards any method that iterates or sizes the block set fails, so callers such as the
	 * cluster render callback skip killed clusters first.
	 */
	public void kill() {
		killed = true;
		blocks = null;
	}
	
	public boolean isKilled() {
		return killed;
	}
}
