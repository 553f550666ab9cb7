/*
 * Holds one four-byte float read right after the tag's name. getValue returns the primitive and
 * getTagValue the boxed form.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class FloatTag extends Tag<Float> {

    private final float value;
    
    public FloatTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readFloat();
    }
    
    public float getValue() {
        return value;
    }

    @Override
    public Float getTagValue() {
        return value;
    }
    
}
