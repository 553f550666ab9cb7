/*
 * Prints a tag tree as indented text. Compounds appear in braces and lists in brackets, each child
 * indented two more spaces. Byte arrays show only their length, and other tags print
 * String.valueOf of their value.
 */
package org.ralmetix.minecraft.world.iodata;

import java.io.PrintStream;
import java.util.Map;

public final class TagUtilities {

    private TagUtilities() {
    }

    /**
     * Writes to System.out with no starting indent.
     */
    public static void dumpTag(Tag<?> tag) {
        dumpTag(tag, System.out);
    }
    
    public static void dumpTag(Tag<?> tag, PrintStream out) {
        dumpTag(tag, out, "", "");
    }
    
    /**
     * firstIndent goes before this tag's own line, and nextIndent is the base for its closing
     * bracket and its children. For example, a top-level compound named Level holding IntTag x = 5
     * prints the line "<Level> {", then "  <x> 5", then "}".
     */
    public static void dumpTag(Tag<?> tag, PrintStream out,
        String firstIndent, String nextIndent) {
        out.print(firstIndent);
        // Tags with a null id, such as list elements, print without the angle-bracketed name.
        if (tag.getId() != null) {
            out.print("<");
            out.print(tag.getId());
            out.print("> ");
        }
        if (tag instanceof CompoundTag) {
            out.println("{");
            String newIndent = nextIndent + "  ";
            CompoundTag cTag = (CompoundTag) tag;
            for (Map.Entry<String, Tag<?>> ent : cTag.getTagValue().entrySet()) {
                dumpTag(ent.getValue(), out, newIndent, newIndent);
            }
            out.print(nextIndent);
            out.println("}");
        } else if (tag instanceof ListTag) {
            ListTag lTag = (ListTag) tag;
            if (lTag.isEmpty()) {
                // An empty list takes a single line, so no closing line is printed at nextIndent.
                out.println("[ /* empty */ ]");
            } else {
                out.println("[");
                String newIndent = nextIndent + "  ";
                for (Tag<?> ent : lTag.getTagValue()) {
                    dumpTag(ent, out, newIndent, newIndent);
                }
                out.print(nextIndent);
                out.println("]");
            }
        } else if (tag instanceof ByteArrayTag) {
            ByteArrayTag bTag = (ByteArrayTag) tag;
            // Only the array length is printed, which keeps large payloads out of the output.
            out.println("byte[" + bTag.getBytes().length + "]");
        } else {
            out.println(String.valueOf(tag.getTagValue()));
        }
    }
    
}
