/*
 * Builds a window holding one MapImagePanel sized to the image, shrunk so neither side goes over
 * 1000 pixels. setup must run before getRenderPanel, which returns null until then.
 */
package org.ralmetix.minecraft.world.map;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class MapUI {
	private JFrame mainFrame;
	private MapImagePanel renderPanel;
	
	public MapUI() {}
	
	public void setup(int iWidth, int iHeight, int minX, int maxX, int minZ, int maxZ) {
		mainFrame = new JFrame("Minecraft Rare Ore Map");
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		renderPanel = new MapImagePanel(iWidth, iHeight, minX, maxX, minZ, maxZ);
		
		int wWidth = iWidth, wHeight = iHeight;
		
		// Shrink the on-screen window so that neither side exceeds 1000 pixels
		if (iWidth > 1000 || iHeight > 1000) {
			// e.g. 2000x1500 gives min(0.5, 0.667) = 0.5, so the window is 1000x750.
			double scale = Math.min(1000.0 / iWidth, 1000.0 / iHeight);
			wWidth = (int)(iWidth * scale);
			wHeight = (int)(iHeight * scale);
		}
		
		Dimension wDim = new Dimension(wWidth, wHeight);
		// The maximum size is the full image, so the panel can grow up to the image's own size.
		Dimension maxDim = new Dimension(iWidth, iHeight);
				
		renderPanel.setMinimumSize(wDim);
		renderPanel.setMaximumSize(maxDim);
		renderPanel.setPreferredSize(wDim);
		
		renderPanel.setSize(wDim);
		
		mainFrame.getContentPane().add(renderPanel, BorderLayout.CENTER);
		mainFrame.pack();
		mainFrame.setVisible(true);
	}
	
	public MapImagePanel getRenderPanel() {
		return renderPanel;
	}
}
