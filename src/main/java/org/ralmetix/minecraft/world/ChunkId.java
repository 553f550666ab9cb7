/*
 * Immutable chunk coordinate pair with value equality, a hash that mixes both axes, and an
 * ordering by z, then x.
 */
package org.ralmetix.minecraft.world;

public final class ChunkId implements Comparable<ChunkId>{
	private final int chunkX;
	private final int chunkZ;
	
	public ChunkId(int chunkX, int chunkZ) {
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}
	
	public int getChunkX() {
		return chunkX;
	}
	
	public int getChunkZ() {
		return chunkZ;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChunkId)) return false;
		ChunkId oc = (ChunkId)o;
		if (chunkX != oc.chunkX || chunkZ != oc.chunkZ) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return (chunkX + 0xFFFF * chunkZ);
	}
	
	@Override
	public String toString() {
		return (new StringBuilder("[").append(chunkX).append(",").append(chunkZ).append("]")).toString();
	}

	/**
	 * Orders chunks by row z first, then by x within a row; (1, 0) sorts before (0, 1) because its
	 * z is smaller.
	 */
	@Override
	public int compareTo(ChunkId oc) {
		int cmp = chunkZ - oc.chunkZ;
		if (cmp == 0) cmp = chunkX - oc.chunkX;
		return cmp;
	}
}
