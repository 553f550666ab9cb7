/*
 * Holds one two-byte signed short read right after the tag's name. getValue returns the primitive
 * and getTagValue the boxed form.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class ShortTag extends Tag<Short> {

    private final short value;
    
    public ShortTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readShort();
    }
    
    public short getValue() {
        return value;
    }

    @Override
    public Short getTagValue() {
        return value;
    }
    
}
