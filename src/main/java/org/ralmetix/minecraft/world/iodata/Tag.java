/*
 * Base class of the tag tree and its decoder. readTag reads a one-byte type code, then for any
 * nonzero code a UTF name, and passes both to createTagForCode. Each subclass constructor then
 * reads its own payload, and compounds and lists call back into this class to read their children.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.DataInput;
import java.io.IOException;

public abstract class Tag<X> {

    private final String id;

    public String getId() {
        return id;
    }

    public abstract X getTagValue();

    public static final EndTag END_TAG = new EndTag();

    protected Tag(String id) {
        // Names are interned so that many tags with the same name share one String. List elements
        // pass null and keep a null id.
        this.id = id == null ? null : id.intern();
    }

    public static Tag<?> readTag(DataInput in) throws IOException  {
        byte typeCode = in.readByte();
        // An end marker has no name in the stream, so readTag returns the shared instance without
        // reading anything more.
        if (typeCode == 0) {
            return END_TAG;
        }
        return createTagForCode(typeCode, in.readUTF(), in);
    }

    public static Tag<?> readAnonymousTypedTag(byte tagType, DataInput in) throws IOException {
        // The null id marks a list element, which is stored without a name.
        return createTagForCode(tagType, null, in);
    }

    public static Tag<?> createTagForCode(byte tagType, String id, DataInput in) throws IOException {
        switch (tagType) {

            case 0:
                return new EndTag(id);
            case 1:
                return new ByteTag(id, in);
            case 2:
                return new ShortTag(id, in);
            case 3:
                return new IntTag(id, in);
            case 4:
                return new LongTag(id, in);
            case 5:
                return new FloatTag(id, in);
            case 6:
                return new DoubleTag(id, in);
            case 7:
                return new ByteArrayTag(id, in);
            case 8:
                return new StringTag(id, in);
            case 9:
                return new ListTag(id, in);
            case 10:
                return new CompoundTag(id, in);

            // Unknown codes throw IllegalArgumentException, so a caller that catches only
            // IOException will not handle them.
            default:
                throw new IllegalArgumentException(
                    "Unexpected tag code '" + tagType + "'");
        }

    }
    
}
