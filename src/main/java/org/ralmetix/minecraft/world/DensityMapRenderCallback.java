/*
 * Shades each block column of one chunk green according to a 256-entry density array, skipping
 * zero entries, with darker greens for higher densities.
 */
package org.ralmetix.minecraft.world;

import java.awt.Color;
import java.awt.Graphics2D;

import org.ralmetix.minecraft.world.map.MapRenderTarget;

public class DensityMapRenderCallback implements MapRenderTarget.MapRenderCallback {
	private final ChunkId chunkId;
	private final byte[] densities;
	
	public DensityMapRenderCallback(ChunkId chunkId, byte[] densities) {
		this.chunkId = chunkId;
		this.densities = densities;
	}
	
	public static final Color LOWEST_DENSITY  = new Color(0.44f, 0.88f, 0.44f);
	public static final Color LOW_DENSITY     = new Color(0.42f, 0.84f, 0.42f);
	public static final Color MID_DENSITY     = new Color(0.40f, 0.80f, 0.40f);
	public static final Color HIGH_DENSITY    = new Color(0.38f, 0.76f, 0.38f);
	public static final Color HIGHEST_DENSITY = new Color(0.36f, 0.72f, 0.36f);
	
	@Override
	public void render(Graphics2D graphics) {
		int chunkLoX = chunkId.getChunkX()*16;
		int chunkLoZ = chunkId.getChunkZ()*16;
		
		// Entries are stored z-major, index = z*16 + x, so idx just counts up through the nested
		// loops.
		for (int z = 0, idx = 0; z < 16; ++z) {
			for (int x = 0; x < 16; ++x, ++idx) {
				byte density = densities[idx];
				if (density != 0) {
					// Bands: 1 lowest, 2–4 low, 5–9 mid, 10–14 high, 15 and up highest; a density
					// of 7 picks MID_DENSITY. Negative byte values also land in the lowest band.
					if (density < 2) {
						graphics.setColor(LOWEST_DENSITY);
					} else if (density < 5) {
						graphics.setColor(LOW_DENSITY);
					} else if(density < 10) {
						graphics.setColor(MID_DENSITY);
					} else if (density < 15) {
						graphics.setColor(HIGH_DENSITY);
					} else {
						graphics.setColor(HIGHEST_DENSITY);
					}
					graphics.fillRect(chunkLoX + x, chunkLoZ + z, 1, 1);
				}
			}
		}
	}
}
