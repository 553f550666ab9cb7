/*
 * Marks each column of one chunk whose density entry is nonzero with a single pale red shade,
 * using the same z-major 256-entry layout and chunk-to-block offset as the green density overlay.
 */
package org.ralmetix.minecraft.world;

import java.awt.Color;
import java.awt.Graphics2D;

import org.ralmetix.minecraft.world.map.MapRenderTarget;

public class LavaDensityMapRenderCallback implements MapRenderTarget.MapRenderCallback {
	private final ChunkId chunkId;
	private final byte[] densities;
	
	public LavaDensityMapRenderCallback(ChunkId chunkId, byte[] densities) {
		this.chunkId = chunkId;
		this.densities = densities;
	}
	
	public static final Color LAVA_SHADE = new Color(0.95f, 0.8f, 0.8f);
	
	@Override
	public void render(Graphics2D graphics) {
		int chunkLoX = chunkId.getChunkX()*16;
		int chunkLoZ = chunkId.getChunkZ()*16;
		
		// The colour is set once, before the loop, because every marked column uses it.
		graphics.setColor(LAVA_SHADE);
		for (int z = 0, idx = 0; z < 16; ++z) {
			for (int x = 0; x < 16; ++x, ++idx) {
				byte density = densities[idx];
				if (density != 0) {
					graphics.fillRect(chunkLoX + x, chunkLoZ + z, 1, 1);
				}
			}
		}
	}
}
