/*
 * Holds one chunk's block ids and 4-bit data values in flat byte arrays, either zero-filled or
 * taken from the Blocks and Data tags of a level compound. The accessors take chunk-local
 * coordinates: x and z in 0–15, y in 0–127.
 */
package org.ralmetix.minecraft.world;

import org.ralmetix.minecraft.world.iodata.ByteArrayTag;
import org.ralmetix.minecraft.world.iodata.CompoundTag;

public class ChunkData {
	protected final ChunkId chunkId;
	protected final byte[] blockIds;
	protected final byte[] blockData;
	
	public static final int CHUNK_HEIGHT = 128;
	public static final int CHUNK_WIDTH  =  16;
	
	public ChunkData(ChunkId chunkId) {
		this.chunkId = chunkId;
		blockIds = new byte[CHUNK_HEIGHT * CHUNK_WIDTH * CHUNK_WIDTH];
		blockData = new byte[CHUNK_HEIGHT * CHUNK_WIDTH * CHUNK_WIDTH / 2];
	}
	
	public ChunkData(ChunkId chunkId, CompoundTag levelData) {
		this.chunkId = chunkId;
		
		this.blockIds = levelData.get("Blocks", ByteArrayTag.class).getBytes();
		this.blockData = levelData.get("Data", ByteArrayTag.class).getBytes();
		levelData.get("SkyLight", ByteArrayTag.class).getBytes();
		levelData.get("BlockLight", ByteArrayTag.class).getBytes();
		levelData.get("HeightMap", ByteArrayTag.class).getBytes();
	}
	
	/**
	 * Returns the live array, so writes through it change this chunk.
	 */
	public byte[] getChunkBlockIdsData() {
		return blockIds;
	}
	
	public ChunkId getChunkId() {
		return chunkId;
	}
	
	// Blocks are indexed x-major, then z, then y; data values are packed two per byte
	public int getBlockType(int x, int y, int z) {
		// The index equals x*2048 + z*128 + y; (1, 3, 2) maps to 2307. The byte is sign-extended,
		// so stored ids 128–255 read back negative.
		return blockIds[x << 11 | z << 7 | y];
	}
	
	public void setBlockTypeAndData(int x, int y, int z, int id, int data) {
		blockIds[x << 11 | z << 7 | y] = (byte)id;
		// Each data byte holds two adjacent y levels, even y in the low nibble and odd y in the
		// high one; y 5 uses the high nibble of byte y >>> 1 = 2 in its column.
		int curData = blockData[x << 10 | z << 6 | y >>> 1];
		
		if ((y & 1) == 0) {
			curData = ((curData & 0xF0) | (data & 0x0F));
		} else {
			curData = ((curData & 0x0F) | ((data & 0x0F) << 4));
		}
		
		blockData[x << 10 | z << 6 | y >>> 1] = (byte)curData;
	}
	
	public int getBlockData(int x, int y, int z) {
		int data = blockData[x << 10 | z << 6 | y >>> 1];
		
		if ((y & 1) == 0) {
			return (data & 0x0F);
		} else {
			return ((data >>> 4) & 0x0F);
		}
	}
}
