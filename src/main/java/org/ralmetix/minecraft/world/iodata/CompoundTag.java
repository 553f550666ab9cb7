/*
 * Reads a named collection by calling Tag.readTag repeatedly and storing each tag under its name
 * until the shared END_TAG marker comes back. The LinkedHashMap keeps stream order for iteration
 * and dumps.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag extends Tag<Map<String, Tag<?>>> {
    
    private Map<String, Tag<?>> entries;
    
    public CompoundTag(String id, DataInput in) throws IOException {
        super(id);
        entries = new LinkedHashMap<String, Tag<?>>();
        while (true) {
            Tag<?> entryTag = Tag.readTag(in);
            // An identity comparison is enough here because readTag returns the single END_TAG
            // instance for type code 0.
            if (entryTag == Tag.END_TAG) {
                break;
            }
            // A repeated name replaces the earlier tag but keeps the position where that name
            // first appeared.
            entries.put(entryTag.getId(), entryTag);
        }
    }
    
    public boolean containsKey(String id) {
        return entries.containsKey(id);
    }
    
    /**
     * Throws IllegalArgumentException when the name is absent or the stored tag is not an instance
     * of clazz. Call containsKey first for entries that may be missing.
     */
    @SuppressWarnings("unchecked")
    public <X extends Tag<?>> X get(String id, Class<X> clazz) {
        Tag<?> entry = entries.get(id);
        if (entry == null) {
            throw new IllegalArgumentException(
                "Compound does not contain '" + id + "'");
        }
        if (!clazz.isInstance(entry)) {
            throw new IllegalArgumentException("Entry '" + id + "' type '"
                + entry.getClass() + "' is not compatible with '" + clazz + "'");
        }
        
        return (X) entry;
    }

    @Override
    public Map<String, Tag<?>> getTagValue() {
        return entries;
    }
    
}
