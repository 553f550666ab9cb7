/*
 * End-to-end tests that write a small two-region world once into a shared temporary directory, run
 * the program on it and check pixels of the PNG it produces. map runs Main in this JVM with an
 * output path and the region directory, rgb turns world coordinates into default-scale pixels, and
 * child starts a separate JVM to observe exit codes, stderr and the default output name; runs
 * keeps each output file name distinct.
 */
package org.ralmetix.minecraft.world;

import static org.junit.jupiter.api.Assertions.*;
import static org.ralmetix.minecraft.world.MinecraftBlockType.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ralmetix.minecraft.world.map.MapImagePanel;

class MainTest {
	static final int RED = 0xFF0000, WHITE = 0xFFFFFF;
	
	@TempDir
	static File dir;
	static File world;
	static int runs;
	
	/** Two regions, r.-1.0 and r.0.0, so the map spans x -512 to 512 and z 0 to 512. */
	@BeforeAll
	static void makeWorld() throws Exception {
		world = new File(dir, "region");
		world.mkdir();
		// TestWorld puts each block into chunk floorDiv(x, 16), floorDiv(z, 16), so the diamonds
		// at x 15 and 19 fall in chunks 0 and 1.
		TestWorld blocks = new TestWorld()
			.set(-504, 12, 24, ORE_DIAMOND)
			.set(-488, 64, 40, STONEBRICK)
			.set(-456, 10, 40, STILL_LAVA)
			.set(-424, 30, 40, LAVA)
			.set(15, 12, 8, ORE_DIAMOND)
			.set(19, 12, 8, ORE_DIAMOND)
			.set(136, 12, 14, ORE_DIAMOND)
			.set(136, 12, 18, ORE_DIAMOND)
			.set(175, 12, 31, ORE_DIAMOND)
			.set(178, 12, 34, ORE_DIAMOND)
			.set(272, 12, 31, ORE_DIAMOND)
			.set(269, 12, 34, ORE_DIAMOND)
			.set(265, 12, 34, ORE_DIAMOND)
			.set(261, 12, 34, ORE_DIAMOND)
			.set(257, 12, 34, ORE_DIAMOND)
			.set(253, 12, 34, ORE_DIAMOND)
			.set(194, 12, 8, ORE_DIAMOND)
			.set(202, 12, 8, ORE_DIAMOND)
			.set(198, 13, 8, ORE_DIAMOND)
			.set(219, 12, 15, ORE_DIAMOND)
			.set(222, 12, 16, ORE_DIAMOND)
			.set(225, 12, 15, ORE_DIAMOND)
			.set(40, 12, 40, ORE_GOLD)
			.set(72, 12, 40, ORE_LAPIS)
			.set(104, 12, 40, ORE_REDSTONE);
		// Six diamonds at x 47 to 67, four apart, leave three empty blocks between neighbours; x
		// 47 is in chunk 2, 51 to 63 in chunk 3 and 67 in chunk 4.
		for (int x = 47; x < 70; x += 4) {
			blocks.set(x, 12, 8, ORE_DIAMOND);
		}
		blocks.write(world);
	}
	
	static BufferedImage map(String... options) throws Exception {
		File png = new File(dir, "map" + (++runs) + ".png");
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		// The region directory goes last, after the options and the output file.
		args.addAll(Arrays.asList("-o", png.getPath(), world.getPath()));
		new Main().execute(args.toArray(new String[0]));
		return ImageIO.read(png);
	}
	
	/** The colour at world point (x, z) on the default map: scale 2, offset 4 - minX = 516 on x and 4 on z. */
	static int rgb(BufferedImage image, double x, double z) {
		// For x = -503.75: (-503.75 + 516) * 2 = 24.5, truncated to pixel 24, the first pixel of
		// block -504 at scale 2.
		return image.getRGB((int)((x + 516) * 2), (int)((z + 4) * 2)) & 0xFFFFFF;
	}
	
	static boolean dark(int rgb) {
		// Callers mask rgb to 24 bits, so rgb >> 16 is the red channel alone; all three channels
		// must be below 100.
		return (rgb >> 16) < 100 && (rgb >> 8 & 0xFF) < 100 && (rgb & 0xFF) < 100;
	}
	
	@Test
	void writesOreMap() throws Exception {
		BufferedImage image = map();
		// 2064 = (1024 + 8) * 2 and 1040 = (512 + 8) * 2: the two regions span 1024 by 512 blocks,
		// plus a 4-block border on each side.
		assertEquals(2064, image.getWidth());
		assertEquals(1040, image.getHeight());
		assertEquals(RED, rgb(image, -503.75, 24.25));
		assertTrue(dark(rgb(image, -503.75, 23.75)), "circle around the diamond");
		// Stone brick gets the lowest density colour and still lava at y 10 the lava shade, while
		// flowing lava at y 30 leaves the map white.
		assertEquals(DensityMapRenderCallback.LOWEST_DENSITY.getRGB() & 0xFFFFFF, rgb(image, -487.75, 40.25));
		assertEquals(LavaDensityMapRenderCallback.LAVA_SHADE.getRGB() & 0xFFFFFF, rgb(image, -455.75, 40.25));
		assertEquals(WHITE, rgb(image, -423.75, 40.25));
		assertEquals(WHITE, rgb(image, 40.25, 40.25), "gold is not drawn by default");
		// Three empty blocks lie between the diamonds at x=15 and x=19, across a chunk border.
		assertEquals(RED, rgb(image, 15.25, 8.25));
		assertEquals(RED, rgb(image, 19.25, 8.25));
		assertTrue(dark(rgb(image, 17.25, 8.25)), "one circle covers the gap");
		// Likewise across a border on z and diagonally, a block at x=272 and a chain in the chunk to its
		// lower left that reaches chunk 15, a block at y=13 that bridges two clusters of one chunk, a
		// chain through chunk 3 that reaches chunk 4 after it joined chunk 2's cluster, and a block at
		// x=225 that joins the block at x=219 only after the one below was merged.
		for (double[] gap : new double[][] {{136.25, 16.25}, {176.5, 32.5}, {263.25, 32.25}, {199.25, 8.25}, {58.25, 8.25}, {223.25, 14.75}}) {
			assertTrue(dark(rgb(image, gap[0], gap[1])), Arrays.toString(gap));
		}
		assertTrue(dark(rgb(image, 57.25, 10.25)), "the radius of the chain's circle is the root of its 6 blocks");
		
		// With merge distance 0 the three-block gap, a squared edge distance of 9, no longer joins
		// the two diamonds.
		assertFalse(dark(rgb(map("-mergedist", "0"), 17.25, 8.25)), "two clusters leave the gap");
	}
	
	@Test
	void selectsOreAndScale() throws Exception {
		String[] options = {"-gold", "-lapis", "-redstone"};
		for (int i = 0; i < options.length; ++i) {
			BufferedImage image = map(options[i]);
			// Gold, lapis and redstone sit at x 40, 72 and 104; choosing one of them leaves the
			// diamond at x -504 undrawn.
			assertEquals(RED, rgb(image, 40.25 + 32 * i, 40.25), options[i]);
			assertEquals(WHITE, rgb(image, -503.75, 24.25), options[i]);
		}
		
		BufferedImage image = map("-none", "-scale", "1");
		// At scale 1 the size is 1040 = 1024 + 16 by 528 = 512 + 16, so the border totals 16
		// pixels at either scale.
		assertEquals(1040, image.getWidth());
		assertEquals(528, image.getHeight());
		for (int x = 0; x < image.getWidth(); ++x) {
			for (int z = 0; z < image.getHeight(); ++z) {
				assertNotEquals(RED, image.getRGB(x, z) & 0xFFFFFF);
			}
		}
	}
	
	/** Runs Main in a child JVM, whose time zone is not UTC, and returns its exit code and stderr. */
	static String child(File workDir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.timezone=Asia/Tokyo",
			"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// Discarding stdout, and reading stderr to its end before waitFor, keeps the child from
		// blocking on a full pipe.
		Process process = new ProcessBuilder(command).directory(workDir).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + " " + err;
	}
	
	@Test
	void rejectsBadArguments() throws Exception {
		String path = world.getPath();
		// Pairs of arguments and a fragment the error message must contain; every case must exit
		// with 1 and print the usage line.
		String[][] cases = {
			{"-help"}, {"Usage:"},
			{"-bogus", path}, {"Unknown option '-bogus'"},
			{"-scale", "0", path}, {"Invalid scale factor '0' Must be >= 1"},
			{path, "-scale"}, {"Scale option requires a parameter!"},
			{"-mergedist", "x", path}, {"Invalid merge distance 'x'"},
			{path, path}, {"Unexpected argument '" + path + "' after region path"},
			{}, {"Region directory name is required"},
		};
		for (int i = 0; i < cases.length; i += 2) {
			String result = child(dir, cases[i]);
			assertTrue(result.startsWith("1 "), result);
			assertTrue(result.contains(cases[i + 1][0]), result);
			assertTrue(result.contains("Usage: java -jar <jarfile> [options...] <path to region directory>"), result);
		}
		String result = child(dir, new File(dir, "missing").getPath());
		assertTrue(result.startsWith("1 ") && result.contains("is not a directory"), result);
		assertFalse(result.contains("Usage:"), result);
	}
	
	@Test
	void writesTimestampedMapByDefault() throws Exception {
		File workDir = new File(dir, "work");
		workDir.mkdir();
		long before = System.currentTimeMillis();
		// Without -o, the child writes into a maps directory under its working directory.
		assertTrue(child(workDir, world.getAbsolutePath()).startsWith("0 "));
		String[] names = new File(workDir, "maps").list();
		assertEquals(1, names.length);
		assertTrue(names[0].matches("map-\\d{4}-\\d\\d-\\d\\d-\\d{6}-\\d{3}\\.png"), names[0]);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");
		// The child runs in Asia/Tokyo, so parsing the name as UTC and finding it between before
		// and now shows the stamp is written in UTC.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long stamp = format.parse(names[0].substring(4, 27)).getTime();
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis(), names[0]);
		assertEquals(RED, rgb(ImageIO.read(new File(workDir, "maps/" + names[0])), 15.25, 8.25));
	}
	
	@Test
	void showsMapInWindow() throws Exception {
		BufferedImage png = map("-ui");
		// -ui leaves a visible frame open after execute returns; it is taken as the first visible
		// frame and disposed in finally, even when an assertion fails.
		JFrame frame = (JFrame)Arrays.stream(Frame.getFrames()).filter(Frame::isVisible).findFirst().orElseThrow();
		try {
			assertEquals("Minecraft Rare Ore Map", frame.getTitle());
			BufferedImage shown = ((MapImagePanel)frame.getContentPane().getComponent(0)).getImage();
			assertEquals(RED, rgb(shown, 15.25, 8.25));
			assertTrue(dark(rgb(shown, 17.25, 8.25)));
			// The window shows the same image as the PNG, pixel for pixel.
			for (int x = 0; x < png.getWidth(); ++x) {
				for (int z = 0; z < png.getHeight(); ++z) {
					assertEquals(png.getRGB(x, z), shown.getRGB(x, z));
				}
			}
		} finally {
			frame.dispose();
		}
	}
}
