/*
 * Reads a four-byte signed length, then exactly that many bytes. readFully throws EOFException if
 * the stream ends early.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class ByteArrayTag extends Tag<byte[]> {

    private byte[] value;
    
    public ByteArrayTag(String id, DataInput in) throws IOException {
        super(id);
        
        int len = in.readInt();
        // A length below zero or above one million throws IllegalArgumentException, not
        // IOException, before any array is allocated.
        if (len < 0 || len > 1000000) {
            throw new IllegalArgumentException("Invalid array size '" + len + "'");
        }
        value = new byte[len];
        in.readFully(value);
    }

    public byte[] getBytes() {
        return value;
    }

    @Override
    public byte[] getTagValue() {
        return value;
    }

}
