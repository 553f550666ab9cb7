/*
 * Draws a map of a rectangle of world X/Z coordinates into an in-memory ARGB image. The
 * constructor fills the image white, then sets a scale-and-translate transform on a single
 * Graphics2D so that later drawing uses world units. drawAxes and every render callback share that
 * one Graphics2D, so any color, font or stroke one of them sets stays in place for the next.
 * Rendering runs at once on the calling thread, which is why syncRender has nothing to do.
 */
package org.ralmetix.minecraft.world.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class BufferedImageMapRenderTarget implements MapRenderTarget {
	private final int imageWidth;
	private final int imageHeight;
	
	private final int minX;
	private final int maxX;
	private final int minZ;
	private final int maxZ;
	
	private BufferedImage image;
	private Graphics2D imageGraphics; 
	
	public BufferedImageMapRenderTarget(int iWidth, int iHeight,
	                                    int wMinX, int wMaxX, int wMinZ, int wMaxZ) {
		imageWidth = iWidth;
		imageHeight = iHeight;	
		
		minX = wMinX;
		maxX = wMaxX;
		minZ = wMinZ;
		maxZ = wMaxZ;
		
		image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
		imageGraphics = image.createGraphics();
		
		Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		renderingHints.put(RenderingHints.KEY_ANTIALIASING,
		                   RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_STROKE_CONTROL,
		                   RenderingHints.VALUE_STROKE_PURE);
		renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS,
		                   RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		imageGraphics.addRenderingHints(renderingHints);		
		imageGraphics.setPaint(Color.WHITE);
		// The fill comes before the transform is set, so it is in pixel units and covers the whole
		// image.
		imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		// The +8 leaves 4 world units of margin on each side, and the smaller ratio keeps both
		// spans inside the image; e.g. 800x600 with X -100..100 and Z -50..50 gives min(800/208,
		// 600/108) = min(3.85, 5.56) = 3.85.
		double scaleFactor = Math.min((double)image.getWidth() / (maxX - minX + 8),
		                              (double)image.getHeight() / (maxZ - minZ + 8));
		Stroke thinStroke = new BasicStroke(0.25f);

		imageGraphics.scale(scaleFactor, scaleFactor);
		// The translate comes after the scale, so it is in world units: (minX, minZ) lands at
		// pixel (4*scale, 4*scale).
		imageGraphics.translate(4 - minX, 4 - minZ);
		imageGraphics.setPaint(Color.black);
		imageGraphics.setStroke(thinStroke);
		
		// The font size is in world units, because the transform scales text too.
		Font countFont = imageGraphics.getFont().deriveFont(6f);
		imageGraphics.setFont(countFont);
	}
	
	@Override
	public void drawAxes() {
		// minX / 16 is integer division, which truncates toward zero before floor sees it; e.g.
		// minX = -20 gives -16, and maxX = 20 gives 16.
		int quantMinX = ((int) Math.floor(minX / 16)) * 16;
		int quantMaxX = ((int) Math.ceil(maxX / 16)) * 16;
		int quantMinZ = ((int) Math.floor(minZ / 16)) * 16;
		int quantMaxZ = ((int) Math.ceil(maxZ / 16)) * 16;
		
		imageGraphics.setColor(Color.GRAY);
		
		// Gray grid lines every 16 units, each spanning the full Z range.
		for (int x = quantMinX; x <= quantMaxX; x += 16) {
			imageGraphics.drawLine(x, minZ, x, maxZ);
		}
		
		for (int z = quantMinZ; z <= quantMaxZ; z += 16) {
			imageGraphics.drawLine(minX, z, maxX, z);
		}
		
		imageGraphics.setColor(Color.BLACK);
		// Black lines at x = 0 and z = 0 mark the origin.
		imageGraphics.drawLine(0, minZ, 0, maxZ);
		imageGraphics.drawLine(minX, 0, maxX, 0);
		
		imageGraphics.setColor(new Color(0f, 0.1f, 0.4f));
		
		Font countFont = imageGraphics.getFont().deriveFont(4f);
		imageGraphics.setFont(countFont);
		
		boolean isOffset = true;
		// isOffset starts true and is flipped before the first row, so the first row starts at
		// quantMinX and later rows alternate a 16-unit shift, staggering the labels on a 32-unit
		// step.
		for (int z = quantMinZ; z <= quantMaxZ; z += 16) {
			isOffset = !isOffset;
			
			String zLabel = String.valueOf(z);
			// Negative values get a trailing '-' that is measured but not drawn, because the
			// drawChars calls below drop the last char for negatives; e.g. "-32-" is measured and
			// "-32" is drawn.
			if (z < 0) zLabel += "-";
			
			char[] zChars = zLabel.toCharArray(); 
			Rectangle2D zRect = imageGraphics.getFont().getStringBounds(zChars, 0, zChars.length,
			                                                imageGraphics.getFontRenderContext());
			
			for (int x = quantMinX + (isOffset ? 16 : 0); x <= quantMaxX; x += 32) {
				String label = String.valueOf(x);
				
				if (x < 0) label += "-";
				
				char[] chars = label.toCharArray();
				Rectangle2D rect = imageGraphics.getFont().getStringBounds(chars, 0, chars.length,
						                                                   imageGraphics.getFontRenderContext());
				
				// Each label is centered on x from its measured width: the X value sits just above
				// line z and the Z value sits 4 units below it.
				imageGraphics.drawChars(chars, 0, chars.length - (x < 0 ? 1 : 0),
				                        (int)(x - rect.getWidth() / 2), z - 1);
				
				imageGraphics.drawChars(zChars, 0, zChars.length - (z < 0 ? 1 : 0),
                                        (int)(x - zRect.getWidth() / 2), z + 4);
			}
		}
	}
	
	public int getImageWidth() {
		return image.getWidth();
	}
	
	public int getImageHeight() {
		return image.getHeight();
	}
	
	/**
	 * Returns the live image, which changes as drawing continues.
	 */
	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * andWait is not used here; the callback draws with the shared Graphics2D before this returns.
	 */
	@Override
	public void render(MapRenderCallback callback, boolean andWait) {
		callback.render(imageGraphics);
	}

	@Override
	public void syncRender() {
	}
}
