/*
 * Declares an empty class with no fields or methods.
 */
package org.ralmetix.minecraft.world.map;

public class MapOutputTest {
}
