/*
 * Shows the map image from a wrapped BufferedImageMapRenderTarget in a Swing panel, stretched to
 * the panel's size. Axis drawing and render callbacks made through the panel are passed to the
 * Swing event thread, either waiting for them or not. Each render is followed by a repaint, and
 * the constructor queues the first repaint.
 */
package org.ralmetix.minecraft.world.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MapImagePanel extends JPanel implements MapRenderTarget {
	private static final long serialVersionUID = 1L;
	
	private final BufferedImageMapRenderTarget imageTarget;
	
	public MapImagePanel(int iWidth, int iHeight,
	                     int wMinX, int wMaxX, int wMinZ, int wMaxZ) {		
		imageTarget = new BufferedImageMapRenderTarget(iWidth, iHeight, wMinX, wMaxX, wMinZ, wMaxZ);
		
		setBackground(Color.WHITE);
		
		doRepaint(false);
	}
	
	/**
	 * One Runnable is built once and reused for every drawAxes call.
	 */
	private final Runnable drawAxesRunnable = new Runnable() {
		@Override
		public void run() {
			imageTarget.drawAxes();
		}
	};
	
	@Override
	public void drawAxes() {
		try {
			// invokeAndWait throws if it is called on the event thread itself. An interrupt sets
			// the flag again and returns without waiting; an exception thrown by drawAxes is
			// wrapped in a RuntimeException.
			SwingUtilities.invokeAndWait(drawAxesRunnable);
		} catch (InvocationTargetException ite) {
			throw new RuntimeException(ite);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}
	
	private final Runnable repaintRunnable = new Runnable() {
		@Override
		public void run() {
			repaint();
		}
	};
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Stretching to getWidth() and getHeight() changes the aspect ratio if the panel's shape
		// differs from the image's.
		g.drawImage(imageTarget.getImage(), 0, 0, getWidth(), getHeight(), null);
	}
	
	@Override
	public void syncRender() {
		doRepaint(true);
	}
	
	public void doRepaint(boolean andWait) {
		if (andWait) {
			try {
				SwingUtilities.invokeAndWait(repaintRunnable);
			} catch (InvocationTargetException ite) {
				throw new RuntimeException(ite);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		} else {
			SwingUtilities.invokeLater(repaintRunnable);
		}
	}
	
	public int getImageWidth() {
		return imageTarget.getImageWidth();
	}
	
	public int getImageHeight() {
		return imageTarget.getImageHeight();
	}
	
	public BufferedImage getImage() {
		return imageTarget.getImage();
	}

	/**
	 * Runs on the event thread: it draws into the image, then queues a repaint so the panel shows
	 * the result.
	 */
	private final class RenderRunnable implements Runnable {
		private MapRenderCallback callback;
		
		public RenderRunnable(MapRenderCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void run() {
			imageTarget.render(callback, true);
			
			repaint();
		}
	}

	
	/**
	 * With andWait true the caller blocks until drawing and the repaint request are done, with the
	 * same interrupt and exception handling as drawAxes.
	 */
	@Override
	public void render(MapRenderCallback callback, boolean andWait) {
		if (andWait) {
			try {
				SwingUtilities.invokeAndWait(new RenderRunnable(callback));
			} catch (InvocationTargetException ite) {
				throw new RuntimeException(ite);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		} else {
			SwingUtilities.invokeLater(new RenderRunnable(callback));
		}
	}
}
