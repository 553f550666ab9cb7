/*
 * Holds one eight-byte signed long read right after the tag's name. getValue returns the primitive
 * and getTagValue the boxed form.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class LongTag extends Tag<Long> {

    private final long value;
    
    public LongTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readLong();
    }
    
    public long getValue() {
        return value;
    }

    @Override
    public Long getTagValue() {
        return value;
    }
    
}
