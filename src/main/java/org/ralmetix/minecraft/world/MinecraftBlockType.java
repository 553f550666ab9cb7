/*
 * Maps the fixed set of block constants to and from their integer ids. Each constant stores its
 * id, and forBlockId finds a constant through a table indexed by id. A static block builds that
 * table once the class is loaded.
 */
package org.ralmetix.minecraft.world;

/**
 * Block types in Minecraft.
 */
public enum MinecraftBlockType {
    
    AIR(0),
    STONE(1),
    GRASS(2),
    DIRT(3),
    STONEBRICK(4),
    WOOD(5),
    SAPLING(6),
    BEDROCK(7),
    WATER(8),
    STILL_WATER(9),
    LAVA(10),
    STILL_LAVA(11),
    SAND(12),
    GRAVEL(13),
    ORE_GOLD(14),
    ORE_IRON(15),
    ORE_COAL(16),
    LOG(17),
    LEAVES(18),
    SPONGE(19),
    GLASS(20),
    ORE_LAPIS(21),
    BLOCK_LAPIS(22),
    DISPENSER(23),
    SAND_STONE(24),
    BLOCK_MUSIC(25),
    CLOTH(35),
    FLOWER(37),
    ROSE(38),
    MUSHROOM(39),
    RED_MUSHROOM(40),
    BLOCK_GOLD(41),
    BLOCK_IRON(42),
    DOUBLE_PAVER(43),
    PAVER(44),
    OBSIDIAN(49),
    TORCH(50),
    FIRE(51),
    CHEST(54),
    REDSTONE_DUST(55),
    ORE_DIAMOND(56),
    WHEAT(59),
    FIELD(60),
    FURNACE(61),
    FURNACE_LIT(62),
    LADDER(65),
    RAIL(66),
    ORE_REDSTONE(73),
    ORE_REDSTONE_GLOWING(74),
    SNOW(78),
    ICE(79),
    SNOW_BLOCK(80),
    CACTUS(81),
    CLAY(82),
    REEDS(83),
    FENCE(85),
    CAKE(92)
    
    ;
    
    private final int blockId;
    
    private MinecraftBlockType(int blockId) {
        this.blockId = blockId;
    }
    
    public int getBlockId() {
        return blockId;
    }
    
    /**
     * Ids outside 0 to 255 throw IllegalArgumentException. Ids above the largest known id return
     * null, so 100 gives null. Ids in a gap return null from the table, so 26 gives null while 25
     * gives BLOCK_MUSIC.
     */
    public static MinecraftBlockType forBlockId(int id) {
        if (id < 0 || id > 255) {
            throw new IllegalArgumentException("Illegal block id " + id);
        }
        if (id > MAX_BLOCK_ID) {
            return null;
        } else {
            return TYPE_BY_ID[id];
        }
    }
    
    private static final int MAX_BLOCK_ID;
    private static final MinecraftBlockType[] TYPE_BY_ID;
    
    static {
        // This block scans every constant for the largest id, which is 92 here.
        int maxId = 0;
        for (MinecraftBlockType b : values()) {
            if (b.getBlockId() > maxId) {
                maxId = b.getBlockId();
            }
        }
        MAX_BLOCK_ID = maxId;
        // The array is sized to the largest id plus one, which is 93 slots here, so every
        // constant's id is a valid index.
        TYPE_BY_ID = new MinecraftBlockType[MAX_BLOCK_ID + 1];
        for (MinecraftBlockType b : values()) {
            // If two constants shared an id, the one later in declaration order would replace the
            // earlier one.
            TYPE_BY_ID[b.getBlockId()] = b;
        }
    }

}
