/*
 * Holds one signed byte read right after the tag's name. getValue returns the primitive and
 * getTagValue the boxed form.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class ByteTag extends Tag<Byte> {

    private final byte value;
    
    public ByteTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readByte();
    }
    
    public byte getValue() {
        return value;
    }

    @Override
    public Byte getTagValue() {
        return value;
    }

}
