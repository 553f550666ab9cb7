/*
 * Holds one string read by readUTF, which reads a two-byte length followed by modified UTF-8
 * bytes. getValue and getTagValue return the same string.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public class StringTag extends Tag<String> {

    private final String value;
    
    public StringTag(String id, DataInput in) throws IOException {
        super(id);
        value = in.readUTF();
    }
    
    public String getValue() {
        return value;
    }

    @Override
    public String getTagValue() {
        return value;
    }
    
}
