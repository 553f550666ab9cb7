/*
 * Holds one eight-byte double read right after the tag's name. getValue returns the primitive and
 * getTagValue the boxed Double.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class DoubleTag extends Tag<Double> {

    private final double value;
    
    public DoubleTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readDouble();
    }
    
    public double getValue() {
        return value;
    }

    @Override
    public Double getTagValue() {
        return value;
    }
    
}
