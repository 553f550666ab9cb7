package org.ralmetix.minecraft.world.iodata;

/**
 * A dummy mark-only tag to denote the end of a Compound
 */
public class EndTag extends Tag<Object> {
    
    /**
     * Used for the shared END_TAG. It has an empty id and no value.
     */
    public EndTag() {
        super("");
    }
    
    public EndTag(String id) {
        super(id);
    }

    @Override
    public Object getTagValue() {
        return null;
    }
}
