package org.ralmetix.minecraft.world;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Test helper: builds a world block by block and writes it as region files.
 */
final class TestWorld {
	/**
	 * Sorted by ChunkId, so regions and their payloads are written in a fixed order.
	 */
	final Map<ChunkId, byte[]> chunks = new TreeMap<ChunkId, byte[]>();
	
	TestWorld set(int x, int y, int z, MinecraftBlockType type) {
		// floorDiv keeps negative coordinates right: x -504 is chunk -32 at offset 8.
		byte[] blocks = chunks.computeIfAbsent(new ChunkId(Math.floorDiv(x, 16), Math.floorDiv(z, 16)), id -> new byte[32768]);
		// 32768 = 16 * 16 * 128; y must stay 0 to 127, or it runs into the z bits.
		blocks[Math.floorMod(x, 16) << 11 | Math.floorMod(z, 16) << 7 | y] = (byte)type.getBlockId();
		return this;
	}
	
	/** Writes every chunk zlib compressed into the region file that holds it. */
	void write(File dir) throws IOException {
		Map<String, Map<Integer, byte[]>> regions = new TreeMap<String, Map<Integer, byte[]>>();
		for (Map.Entry<ChunkId, byte[]> chunk : chunks.entrySet()) {
			int cx = chunk.getKey().getChunkX(), cz = chunk.getKey().getChunkZ();
			// Region from chunk by floorDiv 32: chunk -32 is in region -1.
			String name = "r." + Math.floorDiv(cx, 32) + "." + Math.floorDiv(cz, 32) + ".mcr";
			regions.computeIfAbsent(name, n -> new TreeMap<Integer, byte[]>())
				.put(Math.floorMod(cx, 32) + Math.floorMod(cz, 32) * 32, payload(2, level(cx, cz, chunk.getValue())));
		}
		for (Map.Entry<String, Map<Integer, byte[]>> region : regions.entrySet()) {
			writeRegion(new File(dir, region.getKey()), region.getValue());
		}
	}
	
	/** An unnamed root compound holding the "Level" compound of one chunk. */
	static byte[] level(int cx, int cz, byte[] blocks) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(10); out.writeUTF("");
		out.writeByte(10); out.writeUTF("Level");
		out.writeByte(3); out.writeUTF("xPos"); out.writeInt(cx);
		out.writeByte(3); out.writeUTF("zPos"); out.writeInt(cz);
		byteArray(out, "Blocks", blocks);
		byteArray(out, "Data", new byte[16384]);
		byteArray(out, "SkyLight", new byte[16384]);
		byteArray(out, "BlockLight", new byte[16384]);
		byteArray(out, "HeightMap", new byte[256]);
		// Closes Level, then the root.
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}
	
	static void byteArray(DataOutputStream out, String name, byte[] value) throws IOException {
		out.writeByte(7); out.writeUTF(name); out.writeInt(value.length); out.write(value);
	}
	
	/** The compression byte (1 gzip, 2 zlib, any other written as zlib) and the compressed data. */
	static byte[] payload(int compression, byte[] nbt) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(compression);
		// Closing the stream finishes the compressed data before the bytes are taken.
		try (OutputStream out = compression == 1 ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes)) {
			out.write(nbt);
		}
		return bytes.toByteArray();
	}
	
	/** Writes the 8 KiB header, then each payload behind its length at the next free sector. */
	static void writeRegion(File file, Map<Integer, byte[]> payloads) throws IOException {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(0);
			// Sectors 0 and 1 are the 8 KiB header.
			int sector = 2;
			for (Map.Entry<Integer, byte[]> entry : payloads.entrySet()) {
				byte[] payload = entry.getValue();
				// The payload plus its 4-byte length, rounded up to whole sectors: 5000 bytes take
				// (5004 + 4095) / 4096 = 2.
				int count = (payload.length + 4 + 4095) / 4096;
				// Four header bytes per slot.
				out.seek(entry.getKey() * 4);
				// The start sector sits above the low byte, which holds the count; 256 or more
				// sectors would spill into it.
				out.writeInt(sector << 8 | count);
				out.seek(sector * 4096L);
				out.writeInt(payload.length);
				out.write(payload);
				sector += count;
			}
			// Pads the file out to whole sectors.
			out.setLength(sector * 4096L);
		}
	}
}
