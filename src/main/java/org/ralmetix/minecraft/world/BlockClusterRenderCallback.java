/*
 * Draws a marker for each cluster that is not killed: a black disc centred on the average x/z of
 * its blocks, with radius the square root of the block count, the rounded average y as a red label
 * to its right, and every block as a red square. Drawing runs under a 0.1 scale, so map
 * coordinates are multiplied by 10, and the caller's transform and font are restored at the end.
 */
package org.ralmetix.minecraft.world;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collection;

import org.ralmetix.minecraft.world.map.MapRenderTarget;

public class BlockClusterRenderCallback implements MapRenderTarget.MapRenderCallback {
	private final Collection<BlockCluster> clusters;
	
	public BlockClusterRenderCallback(Collection<BlockCluster> clusters) {
		this.clusters = clusters;
	}
	
	@Override
	public void render(Graphics2D graphics) {
		graphics.setColor(Color.BLACK);
		
		// Draw at 10x resolution so the labels stay legible
		AffineTransform transform = graphics.getTransform();
		graphics.scale(0.1, 0.1);
		Font oldFont = graphics.getFont();
		graphics.setFont(oldFont.deriveFont(40f));
		
		for (BlockCluster cluster : clusters) {
			if (cluster.isKilled()) continue;
			double sumX = 0.0;
			double sumY = 0.0;
			double sumZ = 0.0;
			double sumCount = 0.0;
			for (BlockLocation loc : cluster) {
				sumX += loc.getX();
				sumY += loc.getY();
				sumZ += loc.getZ();
				sumCount += 1.0;
			}
			// Adding 0.5 moves the average to the block centre. Four blocks averaging x 3.0 give
			// xPos 3.5 and radius 2, so loX = 15 and hiX = 55 in scaled units.
			double xPos = sumX/sumCount + 0.5;
			double zPos = sumZ/sumCount + 0.5;
			double radius = Math.sqrt(cluster.size());
			int loX = (int)Math.floor(10.0 * (xPos - radius));
			int hiX = (int)Math.ceil(10.0 * (xPos + radius));
			int loZ = (int)Math.floor(10.0 * (zPos - radius));
			int hiZ = (int)Math.ceil(10.0 * (zPos + radius));
			graphics.setColor(Color.BLACK);
			graphics.fillArc(loX, loZ, hiX - loX + 1, hiZ - loZ + 1, 0, 360);
			graphics.setColor(Color.RED);
			String count = "" + (int)(sumY/sumCount + 0.5);
			char[] chars = count.toCharArray();
			graphics.drawChars(chars, 0, chars.length, hiX + 1, (loZ + hiZ)/2 + 15);
			
			for (BlockLocation loc : cluster) {
				graphics.fillRect(loc.getX()*10, loc.getZ()*10, 10, 10);
			}
		}
		
		graphics.setFont(oldFont);
		graphics.setTransform(transform);
	}
}
