/*
 * Buckets objects into lists over a fixed, inclusive 2D range of integer cells, creating each
 * cell's list on its first add. Cells are stored row by row as grid[j - minJ][i - minI].
 */
package org.ralmetix.minecraft.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListGrid<T> {
	private final int minI;
	private final int numI;
	private final int minJ;
	private final int numJ;
	
	private final List<?>[][] grid;
	
	/**
	 * Both ranges are inclusive: minI -2 and maxI 3 give six columns, with i = -2 in column 0.
	 */
	public ListGrid(int minI, int maxI, int minJ, int maxJ) {
		this.minI = minI;
		this.numI = maxI - minI + 1;
		this.minJ = minJ;
		this.numJ = maxJ - minJ + 1;
		
		grid = new List[numJ][];
		
		for (int j = 0; j < numJ; ++j) {
			grid[j] = new List[numI];
		}
	}
	
	/**
	 * add and addAll do no range check, so a cell outside the range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	public void add(int i, int j, T obj) {
		List<T> list = (List<T>)grid[j - minJ][i - minI];
		if (list == null) {
			list = new ArrayList<T>();
			grid[j - minJ][i - minI] = list;
		}
		
		list.add(obj);
	}
	
	@SuppressWarnings("unchecked")
	public void addAll(int i, int j, Collection<? extends T> objs) {
		List<T> list = (List<T>)grid[j - minJ][i - minI];
		if (list == null) {
			list = new ArrayList<T>();
			grid[j - minJ][i - minI] = list;
		}
		
		list.addAll(objs);
	}
	
	/**
	 * Out-of-range or never-filled cells yield the shared immutable empty list; a filled cell
	 * returns its live list, so changes to it alter the grid.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList(int i, int j) {
		int gridI = i - minI;
		if (gridI < 0 || gridI >= numI) return Collections.emptyList();
		int gridJ = j - minJ;
		if (gridJ < 0 || gridJ >= numJ) return Collections.emptyList();
		
		List<T> list = (List<T>)grid[j - minJ][i - minI];
		if (list == null) {
			return Collections.emptyList();
		}
		
		return list;
	}
}
