/*
 * Reads a one-byte element type code, a four-byte count, then that many unnamed elements, all
 * decoded with that same type code.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends Tag<List<Tag<?>>> {

    private List<Tag<?>> entries;
    
    public ListTag(String id, DataInput in) throws IOException {
        super(id);

        byte typeCode = in.readByte();
        int len = in.readInt();
        // A count below zero or above 100000 throws IllegalArgumentException. A count of zero
        // gives an empty list and leaves the type code unused.
        if (len < 0 || len > 100000) {
            throw new IllegalArgumentException("Invalid length '" + len + "'");
        }
        
        entries = new ArrayList<Tag<?>>(len);
        for (int i = 0; i < len; i++) {
            // Elements carry a null id, so TagUtilities prints them without a name.
            entries.add(Tag.readAnonymousTypedTag(typeCode, in));
        }
    }
    
    @Override
    public List<Tag<?>> getTagValue() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
    
    public int size() {
        return entries.size();
    }
    
    public Tag<?> get(int index) {
        return entries.get(index);
    }

}
