/*
 * Holds one four-byte signed int read right after the tag's name. getValue returns the primitive
 * and getTagValue the boxed form.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class IntTag extends Tag<Integer> {

    private final int value;
    
    public IntTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readInt();
    }
    
    public int getValue() {
        return value;
    }

    @Override
    public Integer getTagValue() {
        return value;
    }
    
}
