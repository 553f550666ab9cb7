/*
 * Tests reading region files, NBT tags and chunk block arrays. Region files come from TestWorld's
 * writers, sometimes patched byte by byte to break one rule, and chunks are loaded through
 * WorldRegionFile, parsed with Tag.readTag and wrapped in ChunkData. allTags builds one compound
 * covering tag types 1 to 10 for both the parsing and the dump tests.
 */
package org.ralmetix.minecraft.world;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ralmetix.minecraft.world.iodata.*;

class ReadingTest {
	@TempDir
	File dir;
	
	/**
	 * Every call writes the same r.0.0.mcr in the temporary directory, replacing its earlier
	 * contents.
	 */
	WorldRegionFile region(Map<Integer, byte[]> payloads) throws IOException {
		File file = new File(dir, "r.0.0.mcr");
		TestWorld.writeRegion(file, payloads);
		return new WorldRegionFile(file);
	}
	
	static CompoundTag level(DataInputStream in) throws IOException {
		return ((CompoundTag)Tag.readTag(in)).get("Level", CompoundTag.class);
	}
	
	@Test
	void readsRegionChunks() throws IOException {
		byte[] blocks = new byte[32768];
		// TestWorld's index is x << 11 | z << 7 | y, so this marks x 1, z 2, y 5 with id 56, the
		// diamond ore id.
		blocks[1 << 11 | 2 << 7 | 5] = 56;
		Map<Integer, byte[]> payloads = new TreeMap<Integer, byte[]>();
		payloads.put(0, TestWorld.payload(2, TestWorld.level(0, 0, blocks)));
		// Header slot x + z * 32, so 35 is chunk (3, 1); it uses gzip (1), while chunk (0, 0) uses
		// zlib (2).
		payloads.put(3 + 1 * 32, TestWorld.payload(1, TestWorld.level(3, 1, blocks)));
		WorldRegionFile region = region(payloads);
		
		CompoundTag zlib = level(region.loadChunk(0, 0));
		assertEquals(0, zlib.get("xPos", IntTag.class).getValue());
		CompoundTag gzip = level(region.loadChunk(3, 1));
		assertEquals(3, gzip.get("xPos", IntTag.class).getValue());
		assertEquals(1, gzip.get("zPos", IntTag.class).getValue());
		// Slot 1 + 3 * 32 holds no chunk, so loading it gives null.
		assertNull(region.loadChunk(1, 3));
		
		ChunkData chunk = new ChunkData(new ChunkId(3, 1), gzip);
		// getBlockType takes x, y, z; swapping y and z, or x and z, reads a zero block, which pins
		// the argument order.
		assertEquals(56, chunk.getBlockType(1, 5, 2));
		assertEquals(0, chunk.getBlockType(1, 6, 2));
		assertEquals(0, chunk.getBlockType(2, 5, 1));
		region.close();
	}
	
	@Test
	void rejectsBadRegionFiles() throws IOException {
		File small = new File(dir, "small.mcr");
		// 4095 bytes is one short of a single 4096-byte sector.
		java.nio.file.Files.write(small.toPath(), new byte[4095]);
		assertTrue(assertThrows(IOException.class, () -> new WorldRegionFile(small)).getMessage().contains("Short read"));
		
		Map<Integer, byte[]> payloads = new TreeMap<Integer, byte[]>();
		payloads.put(0, TestWorld.payload(2, new byte[] {0}));
		payloads.put(1, TestWorld.payload(3, new byte[] {0}));
		File file = new File(dir, "r.0.0.mcr");
		TestWorld.writeRegion(file, payloads);
		WorldRegionFile region = new WorldRegionFile(file);
		// A bad compression byte is only found when that chunk is loaded, not when the file is
		// opened.
		assertTrue(assertThrows(IOException.class, () -> region.loadChunk(1, 0)).getMessage().contains("compression type 3"));
		region.close();
		
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			// Sector 2 starts chunk 0's payload with its length; 4093 plus the 4-byte prefix is
			// 4097 bytes, more than the one sector its header entry grants.
			raw.seek(2 * 4096);
			raw.writeInt(4093);
		}
		WorldRegionFile longPrefix = new WorldRegionFile(file);
		assertTrue(assertThrows(IOException.class, () -> longPrefix.loadChunk(0, 0)).getMessage().contains("Incompatible block size"));
		longPrefix.close();
		
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			// A new stream starts at offset 0, chunk 0's header entry: sector 3 with count 2 would
			// end at sector 5, past the 4-sector file, and covers slot 1's sector 3.
			raw.writeInt(3 << 8 | 2);
		}
		assertTrue(assertThrows(IOException.class, () -> new WorldRegionFile(file)).getMessage().contains("Invalid block entry for [0,0]"));
	}
	
	/** A named compound that holds one tag of every type 1 to 10. */
	static byte[] allTags() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(10); out.writeUTF("root");
		out.writeByte(1); out.writeUTF("b"); out.writeByte(-5);
		out.writeByte(2); out.writeUTF("s"); out.writeShort(300);
		out.writeByte(3); out.writeUTF("i"); out.writeInt(70000);
		out.writeByte(4); out.writeUTF("l"); out.writeLong(1L << 40);
		out.writeByte(5); out.writeUTF("f"); out.writeFloat(1.5f);
		out.writeByte(6); out.writeUTF("d"); out.writeDouble(2.25);
		TestWorld.byteArray(out, "ba", new byte[] {1, 2, 3});
		out.writeByte(8); out.writeUTF("str"); out.writeUTF("ore");
		out.writeByte(10); out.writeUTF("inner");
		// A list gives its element type (10) and count (2); elements carry no type byte or name,
		// and each compound closes with its own 0.
		out.writeByte(9); out.writeUTF("list"); out.writeByte(10); out.writeInt(2);
		out.writeByte(3); out.writeUTF("x"); out.writeInt(1); out.writeByte(0);
		// The second element is an empty compound, only its end byte; after the empty list, one 0
		// closes inner and the last closes root.
		out.writeByte(0);
		out.writeByte(9); out.writeUTF("empty"); out.writeByte(3); out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}
	
	static Tag<?> read(byte[] bytes) throws IOException {
		return Tag.readTag(new DataInputStream(new ByteArrayInputStream(bytes)));
	}
	
	@Test
	void readsEveryTagType() throws IOException {
		CompoundTag root = (CompoundTag)read(allTags());
		assertEquals("root", root.getId());
		assertEquals(-5, root.get("b", ByteTag.class).getValue());
		assertEquals(300, root.get("s", ShortTag.class).getValue());
		assertEquals(70000, root.get("i", IntTag.class).getValue());
		assertEquals(1L << 40, root.get("l", LongTag.class).getValue());
		assertEquals(1.5f, root.get("f", FloatTag.class).getValue());
		assertEquals(2.25, root.get("d", DoubleTag.class).getValue());
		assertArrayEquals(new byte[] {1, 2, 3}, root.get("ba", ByteArrayTag.class).getBytes());
		assertEquals("ore", root.get("str", StringTag.class).getValue());
		ListTag list = root.get("inner", CompoundTag.class).get("list", ListTag.class);
		assertEquals(2, list.size());
		assertEquals(1, ((CompoundTag)list.get(0)).get("x", IntTag.class).getValue());
		assertTrue(((CompoundTag)list.get(1)).getTagValue().isEmpty());
		assertTrue(root.get("inner", CompoundTag.class).get("empty", ListTag.class).isEmpty());
		
		// A tag of type 11, named z, is rejected.
		assertThrows(IllegalArgumentException.class, () -> read(new byte[] {11, 0, 1, 'z'}));
		assertThrows(IllegalArgumentException.class, () -> root.get("missing", IntTag.class));
		assertThrows(IllegalArgumentException.class, () -> root.get("b", IntTag.class));
	}
	
	@Test
	void dumpsTags() throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		TagUtilities.dumpTag(read(allTags()), new PrintStream(text, true, "UTF-8"));
		// Each level indents by two spaces, a byte array prints only its length, list elements
		// have no name and an empty list stays on one line.
		assertEquals(String.join("\n",
			"<root> {", "  <b> -5", "  <s> 300", "  <i> 70000", "  <l> 1099511627776", "  <f> 1.5",
			"  <d> 2.25", "  <ba> byte[3]", "  <str> ore", "  <inner> {", "    <list> [", "      {",
			"        <x> 1", "      }", "      {", "      }", "    ]", "    <empty> [ /* empty */ ]", "  }", "}", ""),
			text.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
	}
	
	@Test
	void keepsChunkDataAndBlockIds() {
		ChunkData chunk = new ChunkData(new ChunkId(0, 0));
		chunk.setBlockTypeAndData(3, 4, 5, 56, 9);
		chunk.setBlockTypeAndData(3, 5, 5, 14, 6);
		// The two blocks differ only in y, and rewriting one's data below leaves the other's
		// intact.
		assertEquals(56, chunk.getBlockType(3, 4, 5));
		assertEquals(14, chunk.getBlockType(3, 5, 5));
		assertEquals(9, chunk.getBlockData(3, 4, 5));
		assertEquals(6, chunk.getBlockData(3, 5, 5));
		chunk.setBlockTypeAndData(3, 4, 5, 56, 2);
		assertEquals(2, chunk.getBlockData(3, 4, 5));
		assertEquals(6, chunk.getBlockData(3, 5, 5));
		
		assertEquals(MinecraftBlockType.ORE_DIAMOND, MinecraftBlockType.forBlockId(56));
		// Ids 26 and 200 give null, while 256 throws.
		assertNull(MinecraftBlockType.forBlockId(26));
		assertNull(MinecraftBlockType.forBlockId(200));
		assertThrows(IllegalArgumentException.class, () -> MinecraftBlockType.forBlockId(256));
		
		// Region -1, 2 starts at chunk (-1 * 32, 2 * 32); a wrong prefix, the .mca extension or a
		// missing coordinate is rejected.
		assertEquals(new ChunkId(-32, 64), Main.getRegionFilenameLowChunk("r.-1.2.mcr"));
		for (String bad : new String[] {"x.1.2.mcr", "r.1.2.mca", "r.1.mcr"}) {
			assertThrows(IllegalArgumentException.class, () -> Main.getRegionFilenameLowChunk(bad), bad);
		}
	}
}
