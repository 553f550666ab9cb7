/*
 * Tests block clusters, single block locations, the list grid, chunk ordering and drawing blocks
 * onto an image. Clusters are built from flat coordinate triples by a helper, and bounds are
 * compared as one six-value array, so each case states its expected boxes, distances and pixel
 * colours as worked numbers.
 */
package org.ralmetix.minecraft.world;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralmetix.minecraft.world.map.BufferedImageMapRenderTarget;

class ClusterTest {
	/**
	 * Takes x, y, z triples back to back; the first seeds the constructor and the rest go through
	 * add, so the length must be a positive multiple of three.
	 */
	static BlockCluster cluster(int... xyz) {
		BlockCluster cluster = new BlockCluster(new BlockLocation(xyz[0], xyz[1], xyz[2]));
		for (int i = 3; i < xyz.length; i += 3) {
			cluster.add(new BlockLocation(xyz[i], xyz[i + 1], xyz[i + 2]));
		}
		return cluster;
	}
	
	static void assertBox(BlockGroup group, int... box) {
		assertArrayEquals(box, new int[] {group.getMinX(), group.getMaxX(), group.getMinY(), group.getMaxY(), group.getMinZ(), group.getMaxZ()});
	}
	
	@Test
	void addAndMergeWidenTheBox() {
		BlockCluster cluster = cluster(5, 10, 5);
		assertTrue(cluster.add(new BlockLocation(3, 12, 8)));
		assertFalse(cluster.add(new BlockLocation(3, 12, 8)));
		assertTrue(cluster.add(new BlockLocation(7, 9, 4)));
		assertBox(cluster, 3, 7, 9, 12, 4, 8);
		assertEquals(3, cluster.size());
		// (4, 11, 6) is none of the three blocks, so contains answers from the box, not from the
		// set of blocks.
		assertTrue(cluster.contains(4, 11, 6));
		assertFalse(cluster.contains(new BlockLocation(8, 10, 5)));
		
		BlockCluster other = cluster(0, 1, -3, 21, 20, 9);
		assertTrue(cluster.add(other));
		assertBox(cluster, 0, 21, 1, 20, -3, 9);
		assertEquals(5, cluster.size());
		// The merged-in cluster reports the same widened box afterwards, and adding it again, or
		// the cluster itself, changes nothing.
		assertBox(other, 0, 21, 1, 20, -3, 9);
		assertFalse(cluster.add(other));
		assertFalse(cluster.add(cluster));
	}
	
	@Test
	void touchesOnlyAcrossOneFace() {
		BlockCluster cluster = cluster(5, 5, 5, 6, 5, 5);
		// Each entry shares a face with (5, 5, 5) or (6, 5, 5).
		int[][] faces = {{4, 5, 5}, {7, 5, 5}, {5, 5, 4}, {6, 5, 6}, {5, 4, 5}, {6, 6, 5}};
		for (int[] face : faces) {
			assertTrue(cluster.touches(cluster(face)), Arrays.toString(face));
			assertTrue(cluster.touches(new BlockLocation(face[0], face[1], face[2])), Arrays.toString(face));
		}
		// (4, 6, 5) and (7, 5, 6) share only an edge with a block, and the others leave a gap, so
		// none of them touch.
		int[][] apart = {{8, 5, 5}, {4, 6, 5}, {5, 5, 7}, {7, 5, 6}, {6, 3, 5}};
		for (int[] block : apart) {
			assertFalse(cluster.touches(cluster(block)), Arrays.toString(block));
			assertFalse(cluster.touches(new BlockLocation(block[0], block[1], block[2])), Arrays.toString(block));
		}
		// The boxes meet on x, but no block of one lies beside a block of the other.
		assertFalse(cluster(5, 5, 5, 6, 5, 6).touches(cluster(7, 5, 5)));
	}
	
	@Test
	void measuresEdgeDistance() {
		BlockLocation loc = new BlockLocation(10, 10, 10);
		assertEquals(0, loc.squaredEdgeDistanceTo(new BlockLocation(10, 10, 10)));
		assertEquals(0, loc.squaredEdgeDistanceTo(new BlockLocation(11, 9, 11)));
		assertEquals(9, loc.squaredEdgeDistanceTo(new BlockLocation(6, 10, 10)));
		assertEquals(1 + 4 + 9, loc.squaredEdgeDistanceTo(new BlockLocation(12, 7, 14)));
		assertTrue(loc.contains(10, 10, 10));
		assertFalse(loc.contains(10, 10, 11));
		assertFalse(loc.contains(new BlockLocation(10, 10, 11)));
		assertBox(loc, 10, 10, 10, 10, 10, 10);
		
		BlockCluster cluster = cluster(10, 10, 10, 12, 11, 10);
		// From (7, 11, 10) the blocks at x 8 and 9 are empty, 2 squared is 4; (11, 15, 6) leaves 3
		// empty on both y and z, 9 + 9.
		assertEquals(4, cluster.squaredEdgeDistanceTo(cluster(7, 11, 10)));
		assertEquals(4, cluster.squaredEdgeDistanceTo(cluster(15, 11, 10)));
		assertEquals(1 + 1, cluster.squaredEdgeDistanceTo(cluster(11, 8, 12)));
		assertEquals(9 + 9, cluster.squaredEdgeDistanceTo(cluster(11, 15, 6)));
		assertEquals(0, cluster.squaredEdgeDistanceTo(cluster(13, 12, 9)));
		
		// The bound is inclusive: the gap x 13 to 15 gives exactly 9, while from x 17 it is 16.
		assertTrue(cluster.isWithinSquaredEdgeDistance(new BlockLocation(16, 11, 10), 9));
		assertFalse(cluster.isWithinSquaredEdgeDistance(new BlockLocation(17, 11, 10), 9));
		assertTrue(cluster.isWithinSquaredEdgeDistance(cluster(10, 10, 14), 9));
		assertFalse(cluster.isWithinSquaredEdgeDistance(cluster(10, 10, 14), 8));
		assertEquals(9, cluster.closestSquaredEdgeDistanceTo(new BlockLocation(16, 11, 10)));
		// The boxes overlap, yet the result is 9: it is the smallest over the other cluster's
		// blocks, (17, 11, 10) giving 16 and (10, 10, 14) giving 9.
		assertEquals(9, cluster.closestSquaredEdgeDistanceTo(cluster(17, 11, 10, 10, 10, 14)));
	}
	
	@Test
	void keepsGridAndChunkOrder() {
		// Both bound pairs are inclusive, -2 to 1 on the first coordinate and 3 to 4 on the
		// second; cells outside read as empty lists rather than throwing.
		ListGrid<String> grid = new ListGrid<String>(-2, 1, 3, 4);
		grid.add(-2, 3, "a");
		grid.addAll(1, 4, Arrays.asList("b", "c"));
		assertEquals(Arrays.asList("a"), grid.getList(-2, 3));
		assertEquals(Arrays.asList("b", "c"), grid.getList(1, 4));
		assertTrue(grid.getList(0, 3).isEmpty());
		for (int[] outside : new int[][] {{-3, 3}, {2, 4}, {1, 2}, {-2, 5}}) {
			assertTrue(grid.getList(outside[0], outside[1]).isEmpty(), Arrays.toString(outside));
		}
		
		List<ChunkId> chunks = Arrays.asList(new ChunkId(5, 1), new ChunkId(-3, 2), new ChunkId(2, 1), new ChunkId(9, -1));
		chunks.sort(null);
		// Chunk ids sort by z first, then by x.
		assertEquals(Arrays.asList(new ChunkId(9, -1), new ChunkId(2, 1), new ChunkId(5, 1), new ChunkId(-3, 2)), chunks);
	}
	
	@Test
	void rendersBlockLocations() {
		// 200 pixels for 32 blocks and the 8 block margin give 5 pixels a block, offset by 4 blocks.
		BufferedImageMapRenderTarget target = new BufferedImageMapRenderTarget(200, 200, 0, 32, 0, 32);
		target.render(new BlockLocationRenderCallback(new ChunkId(1, 0),
			Arrays.asList(new BlockLocation(20, 5, 8), new BlockLocation(30, 60, 12))), true);
		BufferedImage image = target.getImage();
		// Block (20, 8) starts at pixel ((20 + 4) * 5, (8 + 4) * 5) = (120, 60), and block (30,
		// 12) at (170, 80).
		assertEquals(0xFF0000, image.getRGB(122, 62) & 0xFFFFFF);
		assertEquals(0xFF0000, image.getRGB(172, 82) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(127, 62) & 0xFFFFFF);
		// Points on each edge of chunk (1, 0), x 16 to 31 and z 0 to 15, are grey, with equal
		// channels checked by rgb % 0x10101, yet not white.
		for (int[] edge : new int[][] {{99, 60}, {179, 60}, {140, 19}, {140, 99}}) {
			int rgb = image.getRGB(edge[0], edge[1]) & 0xFFFFFF;
			assertTrue(rgb != 0xFFFFFF && rgb % 0x10101 == 0, Arrays.toString(edge) + " " + Integer.toHexString(rgb));
		}
		// Pixel 90 is block 14, two blocks off the chunk.
		assertEquals(0xFFFFFF, image.getRGB(90, 60) & 0xFFFFFF);
	}
}
