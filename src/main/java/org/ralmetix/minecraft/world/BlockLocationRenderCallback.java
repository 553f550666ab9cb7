/*
 * Draws one chunk's outline and its location count in light gray, then each location as a red
 * one-unit square at its x/z, so the map must be in block coordinates.
 */
package org.ralmetix.minecraft.world;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import org.ralmetix.minecraft.world.map.MapRenderTarget;

public class BlockLocationRenderCallback implements MapRenderTarget.MapRenderCallback {
	private final ChunkId chunkId;
	private final List<BlockLocation> locs;
	
	public BlockLocationRenderCallback(ChunkId chunkId, List<BlockLocation> locs) {
		this.chunkId = chunkId;
		this.locs = locs;
	}
	
	@Override
	public void render(Graphics2D graphics) {
		// Chunk indices times 16 give the first block; chunk (2, -1) starts at x 32, z -16.
		int chunkLoX = chunkId.getChunkX()*16;
		int chunkLoZ = chunkId.getChunkZ()*16;
		graphics.setColor(Color.LIGHT_GRAY);
		graphics.drawRect(chunkLoX, chunkLoZ, 16, 16);
		String count = "" + locs.size();
		char[] chars = count.toCharArray();
		graphics.drawChars(chars, 0, chars.length, chunkLoX + 1, chunkLoZ + 15);
		
		graphics.setColor(Color.RED);
		for (BlockLocation loc : locs) {
			graphics.fillRect(loc.getX(), loc.getZ(), 1, 1);
		}
	}
}
