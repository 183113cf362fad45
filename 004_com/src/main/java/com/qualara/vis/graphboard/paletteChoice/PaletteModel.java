/*
 * Holds layout settings for palette choice grids: column count, a square sample size, gap and
 * reserved rows. The defaults are 5 columns, the palette item height, a gap of 15 and no reserved
 * rows.
 */
package com.qualara.vis.graphboard.paletteChoice;

import com.qualara.vis.graphboard.palette.PaletteItem;

public abstract class PaletteModel {
	
	protected int columns = 5;
	protected int sampleSizeY = PaletteItem.ITEM_HEIGHT;
	/**
	 * Declared after sampleSizeY so it starts with the same value.
	 */
	protected int sampleSizeX = sampleSizeY;
	protected int gap = 15;
	protected int reservedRows = 0;

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}
	
	/**
	 * Sets both sizes so samples stay square. getSampleSize and getSampleSizeX return the same
	 * value.
	 */
	public void setSampleSize(int size) {
		sampleSizeX = size;
		sampleSizeY = sampleSizeX;
	}
	
	public int getSampleSize() {
		return sampleSizeX; //TODO rename this property to sampleSize
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public int getReservedRows() {
		return reservedRows;
	}

	public void setReservedRows(int reservedRows) {
		this.reservedRows = reservedRows;
	}

	public int getSampleSizeX() {
		return sampleSizeX;
	}
}
