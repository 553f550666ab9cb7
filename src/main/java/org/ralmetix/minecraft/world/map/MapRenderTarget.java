/*
 * A drawing surface for the map: axes, callback rendering onto a Graphics2D, and a sync step.
 */
package org.ralmetix.minecraft.world.map;

import java.awt.Graphics2D;

public interface MapRenderTarget {
	public interface MapRenderCallback {
		public void render(Graphics2D graphics);
	}
	
	public void drawAxes();
	
	public void render(MapRenderCallback callback, boolean andWait);
	
	public void syncRender();
}
