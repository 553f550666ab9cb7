package org.ralmetix.minecraft.world;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.BitSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldRegionFile
{
    private final Logger log = LoggerFactory.getLogger(getClass());

    private FileChannel channel;

    public static final int BLOCK_SIZE = 4096;

    private int blockCount;

    private BitSet inUseBlockSet;
    private int[] blockIndexEntries;

    public static final int COMPRESSION_GZIP = 1;
    public static final int COMPRESSION_INFLATE = 2;

    public WorldRegionFile(File file) throws IOException {
        @SuppressWarnings("resource")
        RandomAccessFile randomAccess = new RandomAccessFile(file, "r");
        this.channel = randomAccess.getChannel();
        try {
            initTables();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public void close() throws IOException {
        if (channel != null) {
            // Close channel (underlying RandomAccessFile will be closed too)
            channel.close();
            channel = null;
        }
    }

    /**
     * The starting 4K block in the index entry.
     * @param entry The index entry
     * @return The starting block, or -1 if the entry is (0, 0)
     */
    public static int getBlockStartIndexFromEntry(int entry) {
        // An entry packs a start block into the upper 24 bits and a block count into the low 8
        // bits. For example, 0x000203 starts at block 2 and spans 3 blocks.
        return entry == 0 ? -1 : entry >>> 8;
    }

    /**
     * The number of 4K blocks occupied by the entry
     * @param entry The index entry
     * @return The block count, or -1 if the entry is (0, 0)
     */
    public static int getBlockCountFromEntry(int entry) {
        return entry == 0 ? -1 : entry & 0xFF;
    }

    /**
     * The starting position of the entry, in bytes
     * @see WorldRegionFile#getBlockStartIndexFromEntry(int)
     * @param entry The index entry
     * @return The byte position in the file
     */
    public static long getBlockPositionFromEntry(int entry) {
        // The shift is done on an int before widening to long. A start index times 4096 stays
        // within int range only below 2^19 blocks.
        return entry == 0 ? -1 : (entry >>> 8) * BLOCK_SIZE;
    }

    /**
     * The byte length of the block entry
     * @see WorldRegionFile#getBlockCountFromEntry(int)
     * @param entry The index entry
     * @return The byte length, or -1 if the entry is (0, 0)
     */
    public static int getBlockLengthFromEntry(int entry) {
        // The largest result is 255 * 4096 = 1044480 bytes per chunk.
        return entry == 0 ? -1 : (entry & 0xFF) * BLOCK_SIZE;
    }

    /**
     * Get the region table index from relative X/Z coordinates
     * @param regionChunkX The X coordinate
     * @param regionChunkZ The Z coordinate
     * @return The index
     */
    public static int getChunkIndex(int regionChunkX, int regionChunkZ)
    {
        if (regionChunkX < 0 || regionChunkX >= 32 || regionChunkZ < 0 || regionChunkZ >= 32)
        {
            throw new IllegalArgumentException("Invalid region chunk coordinate ["
                + regionChunkX + "," + regionChunkZ + "]");
        }
        // The index is row-major with X varying fastest. For example, (3, 1) maps to 35.
        return  regionChunkX + regionChunkZ * 32;
    }

    /**
     * Builds a map of used 4K blocks from the 1024 four-byte entries in block 0. Block 1 is also
     * marked used. Any entry that reaches past the end of the file throws, so a truncated file
     * fails here and not on a later load.
     */
    public void initTables() throws IOException {

        long fileSize = channel.size();

        // A trailing partial block is dropped, so an entry that needs it is rejected as out of
        // range.
        blockCount = (int)(fileSize / BLOCK_SIZE);
        inUseBlockSet = new BitSet(blockCount);
        inUseBlockSet.set(0); // Index Block
        inUseBlockSet.set(1); // Timestamp Block

        // Build tables
        ByteBuffer indexBuffer = ByteBuffer.allocate(BLOCK_SIZE);
        // A file smaller than 4096 bytes gives a short read and fails here.
        long got = channel.read(indexBuffer, 0);
        if (got != BLOCK_SIZE) {
            throw new IOException("Short read while obtaining index block");
        }
        indexBuffer.position(0);

        blockIndexEntries = new int[32 * 32];
        for (int i = 0; i < 1024; i++) {
            int entry = indexBuffer.getInt();
            blockIndexEntries[i] = entry;
            int x = i % 32;
            int z = i / 32;
            if (entry != 0) {
                // Sanity check
                int blockSize = getBlockCountFromEntry(entry);
                int blockIndex = getBlockStartIndexFromEntry(entry);
                for (int block = blockIndex; block < blockIndex + blockSize; block++) {
                    if (block < 0 || block >= blockCount) {
                        throw new IOException("Invalid block entry for ["
                            + x + "," + z + "] " + entry);
                    }
                    inUseBlockSet.set(block);
                }
            }
        }
    }
    
    /**
     * Returns null for a chunk that was never stored. The caller owns the returned stream.
     */
    public DataInputStream loadChunk(int x, int z) throws IOException {
        int index = getChunkIndex(x, z);
        int entry = blockIndexEntries[index];
        if (entry == 0) {
            return null;
        }
        
        long position = getBlockPositionFromEntry(entry);
        int fullSize = getBlockLengthFromEntry(entry);
        byte[] buf = new byte[fullSize];
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        long got = channel.read(byteBuffer, position);
        if (got != fullSize) {
            throw new IOException("Unexpected read size, wanted " + fullSize + " got " + got);
        }
        
        // The chunk payload begins with a big-endian length that counts the compression byte plus
        // the compressed data. That length must fit inside the blocks after its own 4 bytes.
        int realSize = (((buf[0] & 255) << 24) +
            ((buf[1] & 255) << 16) +
            ((buf[2] & 255) << 8) +
            ((buf[3] & 255)));
        if (realSize <= 0 || realSize > fullSize - 4) {
            throw new IOException("Incompatible block size, index says " + fullSize
                + ", data says " + realSize + " + 4");
        }

        // The stream starts after the length prefix and covers realSize bytes, so the first byte
        // read is the compression type.
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(buf, 4, realSize);
        int compressionType = bytesIn.read();
        switch (compressionType) {
            case COMPRESSION_GZIP:
                return new DataInputStream(new GZIPInputStream(bytesIn));
            case COMPRESSION_INFLATE:
                return new DataInputStream(new InflaterInputStream(bytesIn));
            default:
                throw new IOException("Unexpected block compression type " + compressionType);
        }
    }

}
