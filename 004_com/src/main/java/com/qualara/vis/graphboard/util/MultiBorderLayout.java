package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.palette.GraphboardToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.JToolBar;

/**
 * MultiBorderLayout is a LayoutManager enables multiple components arrangements along the 4 edges and the center. 
 */
public class MultiBorderLayout extends BorderLayout {

	/**
	 * Constraint strings match the BorderLayout constants, so callers may pass either.
	 */
	public static final String ORIENTATION_NORTH  = "North";
	public static final String ORIENTATION_SOUTH  = "South";
	public static final String ORIENTATION_WEST   = "West";
	public static final String ORIENTATION_EAST   = "East";
	public static final String ORIENTATION_CENTER = "Center";

	
	/**
	 * Each edge keeps its components in insertion order, and that order is the order they are
	 * drawn in within a row or column. Adding the same component twice to an edge lists it twice.
	 */
	private LinkedList north = new LinkedList();
	private LinkedList south = new LinkedList();
	private LinkedList west  = new LinkedList();
	private LinkedList east  = new LinkedList();
	/**
	 * The center holds one component only; adding another to the center replaces it, and the one
	 * it replaces is no longer laid out.
	 */
	private Component  center;
	
	/**
	 * Set only by layoutContainer, so it is 0 until the first layout pass; the width cap for east
	 * and west components is then off.
	 */
	private int containerWidth = 0;
	/**
	 * Divisor for the east/west width cap: a side component wider than containerWidth/rate is
	 * shrunk to containerWidth/(rate*edge size).
	 */
	private static final int rate = 3;

	public MultiBorderLayout() {
	}
	
	public MultiBorderLayout(int hgap, int vgap) {
		super(hgap, vgap);
	}
	
	public void addLayoutComponent(String name, Component comp) {
		// Runs under the AWT tree lock so the edge lists do not change while a layout pass is
		// reading them.
		synchronized (comp.getTreeLock()) {
			
			// if the name is unknown, then the component goes to the center
			if (name == null) {
				name = ORIENTATION_CENTER;
			}
			
			// if this is a GraphboardToolBar then do some more
			if (comp instanceof GraphboardToolBar) {
				// The first entry of the valid orientations is the toolbar's default. The list
				// must have at least one entry, or the fallback below fails.
				String[] newOrientationString = ((GraphboardToolBar)comp).getValidOrientation();
				
				// if the name isn't allowed in that list of strings,
				// then use the default orientation
				if (!Arrays.asList(newOrientationString).contains(name)) {
					name = newOrientationString[0];  // use the default
				}
				
				// tell the GraphboardToolBar that it will be moving
				((GraphboardToolBar)comp).prepareToMoveTo(name);
			}
			
			/**
			 * Code that handles TOP, BOTTOM, LEFT, RIGHT and CENTER. 
			 */
			if (ORIENTATION_CENTER.equals(name)) {
			    center = comp;
			}
			else if (ORIENTATION_NORTH.equals(name)) {
				north.add(comp);
				// Toolbars on north and south are forced horizontal and those on east and west
				// vertical, whatever orientation they had before.
				if (comp instanceof JToolBar) {
					((JToolBar)comp).setOrientation(JToolBar.HORIZONTAL);
				}
			}
			else if (ORIENTATION_SOUTH.equals(name)) {
				south.add(comp);
				if (comp instanceof JToolBar) {
					((JToolBar)comp).setOrientation(JToolBar.HORIZONTAL);
				}
			}
			else if (ORIENTATION_EAST.equals(name)) {
				east.add(comp);
				if (comp instanceof JToolBar) {
					((JToolBar)comp).setOrientation(JToolBar.VERTICAL);
				}
			}
			else if (ORIENTATION_WEST.equals(name)) {
				west.add(comp);
				if (comp instanceof JToolBar) {
					((JToolBar)comp).setOrientation(JToolBar.VERTICAL);
				}
			}
			else {
				// Only the five orientation names are accepted. A toolbar never reaches this
				// branch with a name outside its own valid list.
				throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
			}
		} // end synchronized	
	}
	
	public void removeLayoutComponent(Component comp) {
		synchronized (comp.getTreeLock()) {
			// The component is removed from every edge because removal is given no constraint to
			// say which edge holds it.
			south.remove(comp);
			north.remove(comp);
			west.remove(comp);
			east.remove(comp);
			if (center == comp) {
				center = null;
			}
		}
		
	}
	
	public Dimension minimumLayoutSize(Container target) {		
		synchronized (target.getTreeLock()) {
			
			/*
			 * Make a preliminary stab at the size of the whole thing
			 * based on the minimum sizes of the parts.  The layoutWest
			 * routine, in this sequence, uses this value *and* the
			 * layoutNorth routine to establish the minimum height & width
			 * of the center component.
			 */
			Dimension crudeLayout = getMinSizeCrudeLayout(target);
			// The preferred size is used as an upper bound, so the minimum returned here never
			// grows past the width the preferred pass reports.
			Dimension preferredSize = preferredLayoutSize(target);
			
			// determine the depth (height) of the top row and bottom row
			// let's get the top row
			int havePrelimLayoutWidth = Math.min(crudeLayout.width, preferredSize.width);
			// Row heights are measured with minimum sizes and no bounds set; a reallyDoLayout of
			// false makes this a math-only pass.
			int topRowHeight = layoutNorth(havePrelimLayoutWidth, 0, 0, true, false);
			
			// let's get the bottom row's height too
			int bottomRowHeight = layoutSouth(havePrelimLayoutWidth, 0, 0, true, false);
			
			// Compute the height of the row
			int prelimRowHeight = topRowHeight - bottomRowHeight;
			
			// determine the width of the left edge and the right edge
			Dimension centerSize = null;
		    if (center == null) {
		        centerSize = new Dimension();
		    }
		    else {
		        centerSize = center.getMinimumSize();
		    }
			int centerHeight = Math.min(crudeLayout.height, preferredSize.height) - prelimRowHeight;
			// The center is never given less height than its own minimum.
			centerHeight = Math.max(centerHeight, centerSize.height);
			int leftEdgeWidth = layoutWest(0, 0, centerHeight, true, false);
			int rightEdgeWidth = layoutEast(0, 0, centerHeight, true, false);
			int columnWidth = centerSize.width;
			
			columnWidth += leftEdgeWidth - rightEdgeWidth;
			// The width is never below the width used to measure the north and south rows.
			columnWidth = Math.max(columnWidth, havePrelimLayoutWidth);
			
			// We have everything, so create the new Dimension object
			return new Dimension(columnWidth, prelimRowHeight + centerHeight);					
		}
		
	}
	
	/*
	 * This method "cheats" in the sense that it assumes that the
	 * minimum sizes for everything can just be added up.  At worst,
	 * this will overestimate the size of the layout, but at least
	 * we're guaranteed to not run into a gap.
	 */
	private Dimension getMinSizeCrudeLayout(Container target) {
		// Edge components sit side by side, so their widths (plus hgap each) add up and the height
		// is the tallest. North and south rows stack, so their heights (plus vgap each) add up and
		// the width is the widest. For example, west 40x100 and center 200x150 with hgap 5 give
		// 245x150; a 30-high north bar with vgap 5 then makes it 245x185.
		Dimension returnDimension = new Dimension(0, 0);

		// define a "Dimension" for adding up the width of
		// this row's worth of Components
		Dimension rowSizeDimension = null;
		
		/*
		 * Handle the east and the west.
		 */
		if (east.size() > 0) {
			for (int i = 0; i < east.size(); i++) {
				Component startComp = (Component) east.get(i);
				if (startComp.isVisible()) {
					rowSizeDimension = startComp.getMinimumSize();
					returnDimension.width += rowSizeDimension.width
							+ getHgap();

					returnDimension.height = Math.max(
							rowSizeDimension.height, returnDimension.height);
				}
			}
		}
		if (west.size() > 0) {
			for (int i = 0; i < west.size(); i++) {
				Component startComp = (Component) west.get(i);
				if (startComp.isVisible()) {
					rowSizeDimension = startComp.getMinimumSize();
					returnDimension.width += rowSizeDimension.width
							+ getHgap();

					returnDimension.height = Math.max(
							rowSizeDimension.height, returnDimension.height);
				}
			}
		}
		
		if (center != null && center.isVisible()) {
			rowSizeDimension = center.getMinimumSize();
			returnDimension.width += rowSizeDimension.width;
			returnDimension.height = Math.max(rowSizeDimension.height,
					returnDimension.height);
		}

		if (north.size() > 0) {
			for (int i = 0; i < north.size(); i++) {
				Component startComp = (Component) north.get(i);
				if (startComp.isVisible()) {
					rowSizeDimension = startComp.getMinimumSize();
					returnDimension.width = Math.max(rowSizeDimension.width,
							returnDimension.width);
					returnDimension.height += rowSizeDimension.height + getVgap();
				}
			}
		}
	
		
		if (south.size() > 0) {
			for (int i = 0; i < south.size(); i++) {
				Component startComp = (Component) south.get(i);
				if (startComp.isVisible()) {
					rowSizeDimension = startComp.getMinimumSize();
					returnDimension.width = Math.max(rowSizeDimension.width, returnDimension.width);
					returnDimension.height += rowSizeDimension.height + getVgap();
				}
			}
		}
		
		/*
		 * Add in the insets.
		 */
		Insets insetWad = target.getInsets();
		returnDimension.width += insetWad.left + insetWad.right;
		returnDimension.height += insetWad.top + insetWad.bottom;
		return returnDimension;
	}

	public Dimension preferredLayoutSize(Container target) 
	{
		Dimension returnDimension;
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int topStart = 0;
			// The current container width bounds the rows, so the preferred size depends on how
			// wide the container is now.
			int rightEdge = target.getWidth();
			int bottomEdge = 0;

			topStart = insets.left;
			rightEdge -= insets.right;

			
			// get top top row's height
			int topRowHeight = layoutNorth(rightEdge, topStart, 0, false, false);
			
			// get bottom row's height
			int bottomRowHeight = layoutSouth(rightEdge, topStart, 0, false, false);
			
			// compute the height of the row
			int prelimRowHeight = topRowHeight - bottomRowHeight;
			
			Dimension returnCenterDimension = null;
			if (center == null) {
				returnCenterDimension = new Dimension();
			} 
			else {
				returnCenterDimension = center.getPreferredSize();
			}
			
			// determine the preliminary width of the left edge and the
			// right edge here, and then determine the preliminary height
			// of the whole margin
			int preliminaryHeight = Math.max(Math.max(
													getMaxPreferredHeight(west),
													getMaxPreferredHeight(east)),
											  returnCenterDimension.height);

			// we need bottom edge here, preliminary height, then
			// right edge, left edge
			int rightEdgeWidth = layoutEast(0, 0, preliminaryHeight, false, false);			
			int leftEdgeWidth = layoutWest(0, 0, preliminaryHeight, false, false);					

			
			int rowWidth = leftEdgeWidth - rightEdgeWidth + returnCenterDimension.width;
			// The preferred width is never narrower than the container already is.
			rowWidth = Math.max(rowWidth, target.getWidth());

			returnDimension = new Dimension(rowWidth,
					(bottomEdge + insets.top) + insets.bottom
							+ preliminaryHeight + prelimRowHeight);
		}
		return returnDimension;
	}

	
	/* 
	 * Perform the layout of the MultiBorderLayout: north and south rows first,
	 * then east and west columns, and the center gets the remaining space.
	 */
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			
			// get the basic coordinates for the rectangles
			// used in this sandwiched arrangement
			Insets insets = target.getInsets();
			// The edges shrink the free rectangle in a fixed order: north takes from the top, then
			// south from the bottom, then east and west take from the sides of the band in
			// between. North and south therefore span the full inner width, and east and west only
			// the height left over.
			int topEnd = insets.top;
			int bottomStart = target.getHeight();
			// Stored before any edge is measured, because the east/west width cap reads it.
			containerWidth = target.getWidth();
			int bottomEnd = bottomStart - insets.bottom;
			int leftStart = insets.left;
			int leftEnd = containerWidth - insets.right;
			int rightStart = leftEnd;
			
			// get top row height
			topEnd = layoutNorth(leftEnd, leftStart, topEnd, false, true);
			
			// get bottom row height
			bottomStart = layoutSouth(leftEnd, leftStart, bottomEnd, false, true);
			
			// layout right and left edge
			rightStart = layoutEast(leftEnd, topEnd, bottomStart, false, true);
			leftEnd = layoutWest(leftStart, topEnd, bottomStart, false, true);					

			if (center != null) {
				// The center gets whatever rectangle is left. For example, in a 500x400 container
				// with no insets, a 30-high north row, a 20-high south row, a 50-wide west column
				// and a 60-wide east column, it is placed at (50,30) with size 390x350.
				center.setBounds(leftEnd, topEnd, rightStart - leftEnd, bottomStart - topEnd);
			}
		}
		
	}
	
	/**
	 * Needs a center component; with none the call fails on the null center.
	 */
	public Dimension getCenterDimension() {
		Dimension centerDimension;
		// Returns the size given by the last layout pass, not the preferred size.
		centerDimension = center.getBounds().getSize();
		return centerDimension;
	}
	
	/*
	 * This routine performs the horizontal layout at the top of
	 * the target's displayArea, starting at horizontalStart in the
	 * x direction and verticalStart in the y direction.  It returns
	 * the current y position in the vertical direction.
	 */
	private int layoutNorth(int rightEdge, int topStart, int topEdge, boolean useMinimumSize, boolean reallyDoLayout)  
	{
		// Each row is filled greedily up to this width; components are taken tallest first.
		int rowWidth = rightEdge - topStart;
		int nextHeight = 0;
		SortableComponent[] componentToSort;
		
		/* Build a sortable array of Components which utility routines can then manipulate */
		componentToSort = getSortableComponentArray(north, useMinimumSize, true);
		if (componentToSort == null) {
			// With no visible north components the top edge is returned unchanged, so the free
			// area starts where it was.
			return topEdge;
		}
		
		/* Perform layout on the top Components */
		for (int i = 0; i < componentToSort.length; i++) {
			
			// get the next row of components and lay them out
			nextHeight = getNextRow(componentToSort, i, topEdge, rightEdge, topStart, rowWidth, false, reallyDoLayout);
			
			// keep track of topEdge
			topEdge += nextHeight;
		}
		
		/*
		 * Now return the y coordinate of the next horizontal bar. 
		 */
		return topEdge;
	}
	
	/*
	 * This routine performs the horizontal layout at the bottom of
	 * the target's displayArea, starting at horizontalStart in the
	 * x direction and verticalStart in the y direction.  It returns
	 * the current y position in the vertical direction.
	 */
	private int layoutSouth(int rightEdge, int topStart, int bottomEdge, boolean useMinimumSize, boolean reallyDoLayout) 
	{
		int rowWidth = rightEdge - topStart;
		int nextHeight = 0;
		SortableComponent[] componentToSort;
		
		/* Build a sortable array of Components which utility routines can then manipulate */
		componentToSort = getSortableComponentArray(south, useMinimumSize, true);
		if (componentToSort == null) {
			// South rows build upward, so each row lowers the edge that is returned.
			return bottomEdge;
		}
		
		/* Perform layout on the bottom Components */
		for (int i = 0; i < componentToSort.length; i++) {
			
			// get the next row of components and lay them out
			nextHeight = getNextRow(componentToSort, i, bottomEdge, rightEdge, topStart, rowWidth, true, reallyDoLayout);
			
			// keep track of bottomEdge
			bottomEdge -= nextHeight;
		}
		
		/*
		 * Now return the y coordinate of the next horizontal bar. 
		 */
		return bottomEdge;
	}

	/*
	 * This routine performs the vertical layout at the right of
	 * the target's displayArea, starting at bottomStart in the
	 * y direction and rightStart in the x direction.  It return
	 * the current x position in the horizontal column.
	 */
	private int layoutEast(int rightEdge, int topEdge, int bottomEdge, boolean useMinimumSize, boolean reallyDoLayout) 
	{
		int nextWidth = 0;
		SortableComponent[] componentToSort;
		
		/* Build a sortable array of Components which utility routines can then manipulate */
		componentToSort = getSortableComponentArray(east, useMinimumSize, false);
		if (componentToSort == null) {
			// East columns build leftward from rightEdge; the value returned is where the free
			// area now ends on the right.
			return rightEdge;
		}
		
		/* Perform the layout on the right-hand items */
		for (int i = 0; i < componentToSort.length; i++) {
			
			// get the next column of components and lay them out
			nextWidth = getNextColumn(componentToSort, i, rightEdge, bottomEdge, topEdge, true, reallyDoLayout);

			// keep track of RightEdge
			rightEdge -= nextWidth;
		}

		/*
		 * Now return the x coordinate of the next vertical column. 
		 */
		return rightEdge;
	}
	
	/*
	 * Returns the number of components in the East position of this layout. 
	 */
	public int getEastNumber() {
		// Counts only visible east components, the ones a layout pass would place.
		int number;
		SortableComponent[] componentToSort;
		// get this SortableComponent[] array to count the number of components in east
		componentToSort = getSortableComponentArray(east, false, false);
		// now determine the number of components there are (or at least that are
		// in a position to be drawn...
		if (componentToSort == null) {
			number = 0;
		}
		else {
			number = componentToSort.length;
		}
		return number;
	}
	
	/*
	 * This routine performs the vertical layout at the left of
	 * the target's displayArea, starting at topStart in the
	 * y direction and  leftStart in the x direction.  It returns
	 * the current x position in the horizontal column.
	 */
	private int layoutWest(int leftStart, int topEdge, int bottomEdge, boolean useMinimumSize, boolean reallyDoLayout) 
	{
		int nextWidth = 0;
		SortableComponent[] componentToSort;
		
		/**Build a sortable array of Components which utility routines can then manipulate */
		componentToSort = getSortableComponentArray(west, useMinimumSize, false);
		if (componentToSort == null) {
			return leftStart;
		}
		
		/* Perform the layout on the left-hand items */
		for (int i = 0; i < componentToSort.length; i++) {
			
			// get the next column of components and lay them out
			nextWidth = getNextColumn(componentToSort, i, leftStart, bottomEdge, topEdge, false, reallyDoLayout);

			// keep track of LeftEdge
			leftStart += nextWidth;
		}

		/*
		 * Now return the x coordinate of the next vertical column. 
		 */
		return leftStart;
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	//
	// Horizontal and Vertical Layout Algorithms
	//
	/////////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Returns the visible components of the given list as a sorted array of
	 * SortableComponents (by height for rows, by width for columns), or null
	 * if none of them is visible.
	 */
	private SortableComponent[] getSortableComponentArray(LinkedList componentList,
			boolean useMinimumSize, boolean isHorizontal) {

		// size counts invisible components too, so hidden ones still shrink the width cap. For
		// example, a container 900 wide with 2 east components has the cap 900/(3*2) = 150, used
		// for any component wider than 900/3 = 300.
		int size = componentList.size();
		ArrayList newArray = new ArrayList();

		for (int i = 0; i < size; i++) {
			Component component = (Component) componentList.get(i);

			if (component.isVisible()) {
				if (isHorizontal) {
					newArray.add(new HeightSortableComponent(component, i,
							useMinimumSize));
				} else {
					newArray.add(new WidthSortableComponent(component, i,
							containerWidth/(rate*size),
							useMinimumSize));		
				}
			}
		}

		// nothing to draw, so only if there is something to draw
		// do any of the work
		if (newArray.isEmpty() ) {
			// Callers treat null as "nothing visible on this edge" and return their start
			// coordinate.
			return null;
		}

		SortableComponent[] componentArray = (SortableComponent[]) newArray.toArray(new SortableComponent[newArray.size()]);
		// The sort is by descending height for rows and descending width for columns, so each row
		// or column opens with its largest remaining component.
		Arrays.sort(componentArray);
		return componentArray;
	}
	
	/*
	 * This is the core routine of the layoutNorth( ) and layoutSouth( ) routines.
	 * It calculates the next row of components and then "draws" the row on the
	 * screen (or performs an equivalent "math-only" drawing under some circumstances). 
	 */
	private int getNextRow( SortableComponent[] componentArray, int currentIndex,
					int bottomEdge, int rightEdge, int topStart, int rowWidth,
					boolean drawFromBottom, boolean reallyDoLayout) 
	{
		SortableComponent startComp = componentArray[currentIndex];
		ArrayList rowArray = new ArrayList();
		int maxHeightInRow = 0;
		int startCompHeight = 0;
		int startCompWidth = 0;
		int otherCompsWidth = 0;
		int remainingRowWidth = 0;
		SortableComponent testComp;

		// components already placed in an earlier row are nulled out
		if (startComp == null) {
			return 0;
		}
		// add the following components that still fit into the rest of the row
		rowArray.add(startComp);
		// The placed entry is nulled so that later calls skip it; this is how one array is shared
		// across all rows of an edge.
		componentArray[currentIndex] = null;
	    maxHeightInRow = startCompHeight = startComp.getHeight();
		startCompWidth = startComp.getWidth();
		// A component as wide as the row or wider fills the row alone.
		if (startCompWidth < rowWidth) {
			remainingRowWidth = rowWidth - startCompWidth;
			for (int i = currentIndex + 1; i < componentArray.length; i++) {

				// skip components already placed in a row
				testComp = componentArray[i];
				if (testComp == null) {
					continue;
				}
				otherCompsWidth = testComp.getWidth();
				// First fit: every later component that still fits the leftover width joins this
				// row, even if a larger one before it did not.
				if (otherCompsWidth <= remainingRowWidth) {
					remainingRowWidth -= otherCompsWidth;
					maxHeightInRow = Math.max(maxHeightInRow, testComp.getHeight());
					rowArray.add(testComp);
					componentArray[i] = null;
				}
			}
		}
		
		if (reallyDoLayout) {
			applyLayoutHorizontal(drawFromBottom, bottomEdge, 
									maxHeightInRow, rowArray, topStart, rightEdge);
		}
		return maxHeightInRow;
	}
	
	/*
	 * This is a core routine of the layoutEast( ) and layoutWest( ) routines.
	 * It calculates the next column of components and then "draws" the column
	 * on the screen (or performs an equivalent "math-only" drawing under some circumstances). 
	 */
	private int getNextColumn(
					SortableComponent[] componentArray, int currentIndex,
					int rightStart, int bottomStart, int topEdge, boolean drawFromRight, boolean reallyDoLayout) 
	{
		SortableComponent startComp = componentArray[currentIndex];
		int maxWidthInColumn = 0;
		int startCompHeight = 0;
		int startCompWidth = 0;
		int otherCompsHeight = 0;
		int rowHeight = bottomStart - topEdge;
		int remainingColumnHeight = 0;
		SortableComponent testComp;
		ArrayList colArray = new ArrayList();

		// components already placed in an earlier column are nulled out
		if (startComp == null) {
			return 0;
		}
		// add the following components that still fit into the rest of the column
		colArray.add(startComp);
		// The same first-fit scheme as getNextRow, applied along the height between topEdge and
		// bottomStart.
		componentArray[currentIndex] = null;
	    startCompHeight = startComp.getHeight();
	    maxWidthInColumn = startCompWidth = startComp.getWidth();
		if (startCompHeight < rowHeight) {
			remainingColumnHeight = rowHeight - startCompHeight;
			for (int i = currentIndex + 1; i < componentArray.length; i++) {

				// skip components already placed in a column
				testComp = componentArray[i];
				if (testComp == null) {
					continue;
				}
				otherCompsHeight = testComp.getHeight();
				if (otherCompsHeight <= remainingColumnHeight) {
					remainingColumnHeight -= otherCompsHeight;
					maxWidthInColumn = Math.max(maxWidthInColumn, testComp.getWidth());
					colArray.add(testComp);
					componentArray[i] = null;
				}
			}
		}
		
		if (reallyDoLayout) {
			applyLayoutVertical(drawFromRight, rightStart, 
								maxWidthInColumn, colArray, topEdge, bottomStart);
		}
		return maxWidthInColumn;
	}    
	
	/*
	 * This is a core routine of the getNextRow( ) method.  It performs the 
	 * "bookkeeping" tasks necessary for the horizontal layout along the north
	 * and south sides of the MultiBorderLayout, after the components have been
	 * chosen and put in their proper order.
	 */
	private void applyLayoutHorizontal(
			boolean drawFromBottom, int bottomEdge, int maxHeightInRow,
			ArrayList rowArray, int horizontalStart, int rightEdge) 
	{
		int ltx;
		// South rows are given their bottom edge, so the row's top is found by subtracting the row
		// height.
		int rowY = drawFromBottom ? bottomEdge - maxHeightInRow : bottomEdge;
		int destinationX = horizontalStart;
		
		// get the array back into the order in which the components were added
		SortableComponent[] sharedArray = getOrderedRow(rowArray);
		
		// for each component except the last, draw it the
		// correct height, and update the destination X
		//
		// after all the work is done, for the last one draw
		// it with the correct left-over width
		for (ltx = 0; ltx < sharedArray.length - 1; ltx++) {
			destinationX = setComponentSizeAndBoundsHorizontally( sharedArray[ltx],
						maxHeightInRow,
						destinationX, rowY);
		}
		
		// The final bit of space is mopped up here
		setComponentSizeAndBoundsRemainder( sharedArray[sharedArray.length - 1],
				 maxHeightInRow, destinationX, rightEdge, rowY);
	}
	
	/*
	 * This is a core routine of the getNextColumn( ) method.  It performs the 
	 * "bookkeeping" tasks necessary for the vertical layout along the east
	 * and west sides of the MultiBorderLayout, after the components have been chosen
	 * and put in their proper order.
	 */
	private void applyLayoutVertical(
			boolean drawFromRight, int rightStart, int maxWidthInColumn,
			ArrayList colArray, int horizontalStart, int totalHeight) 
	{
		int ltx;
		// East columns are given their right edge, so the column's left side is found by
		// subtracting the column width.
		int columnX = drawFromRight ? rightStart - maxWidthInColumn : rightStart;
		int destinationY = horizontalStart;
		
		// get the array back into the order in which the components were added
		SortableComponent[] sharedArray = getOrderedRow(colArray);		
		
		// for each component except the last, draw it the
		// correct width, and update the destination Y
		//
		// after all the work is done, for the last one draw
		// it with the correct left-over height
		for (ltx = 0; ltx < sharedArray.length - 1; ltx++) {
			destinationY = setComponentSizeAndBoundsVertically( sharedArray[ltx],
						maxWidthInColumn,
						columnX, destinationY);
		}
		
		// The final bit of space is mopped up here
		setComponentSizeAndBoundsRemainder( sharedArray[sharedArray.length - 1],
				 totalHeight - destinationY, columnX, columnX + maxWidthInColumn, destinationY);
	}

	
	/*
	 * This is the innermost routine called in the getNextColumn( ) logic.  It places
	 * one Component of the current column at its preferred height and returns the
	 * y position for the next one.
	 */
	private int setComponentSizeAndBoundsVertically(SortableComponent gbc, int columnWidth, int thisX, int thisY)
	{
		Component curComponent = gbc.getComponent();
		int preferredHeight = gbc.getHeight();
		
		// Now for the dirty work -- fit the Component into its "bin" and draw it
		curComponent.setSize(columnWidth, preferredHeight);
		curComponent.setBounds(thisX, thisY, columnWidth, preferredHeight);
		return (thisY + preferredHeight);
	}
	
	/*
	 * This is the innermost routine called in the getNextRow(  ) logic.  It places
	 * one Component of the current row at its preferred width and returns the
	 * x position for the next one.
	 */
	private int setComponentSizeAndBoundsHorizontally(SortableComponent gbc, int rowHeight, int thisX, int thisY)
	{
		Component curComponent = gbc.getComponent();
		int preferredWidth = gbc.getWidth();
		
		// Now for the dirty work -- fit the Component into its "bin" and draw it
		curComponent.setSize(preferredWidth, rowHeight);
		curComponent.setBounds(thisX, thisY, preferredWidth, rowHeight);
		return (thisX + preferredWidth);
	}

	/*
	 * Places the last Component of a row or column so that it fills the
	 * space remaining up to rightEdge.
	 */
	private void setComponentSizeAndBoundsRemainder(SortableComponent gbc, int rowHeight, int thisX, int rightEdge, int thisY) {
		Component curComponent = gbc.getComponent();
		
		// Now for the dirty work -- fit the Component into its "bin" and draw it
		curComponent.setSize(rightEdge - thisX, rowHeight);
		curComponent.setBounds(thisX, thisY, rightEdge - thisX, rowHeight);
	}
	
	// sort the array back into the order in which the components were added
	private SortableComponent[] getOrderedRow(ArrayList rowArray) 
	{
		// The rows are short, so a simple O(n^2) exchange sort on the insertion index is enough.
		int i, j;
		SortableComponent tmpComp;
		SortableComponent componentArray[] = (SortableComponent[])rowArray.toArray(new SortableComponent[rowArray.size()]);
		
		for (i = 0; i < componentArray.length; i++){
			for (j = i + 1; j < componentArray.length; j++) {
				if (componentArray[i].getOrder() > componentArray[j].getOrder()){
					tmpComp = componentArray[j];
					componentArray[j] = componentArray[i];
					componentArray[i] = tmpComp;
				}
			}
		}
		return componentArray;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	// Utility Methods
	//
	////////////////////////////////////////////////////////////////////////////////
	
	/*
	 * The getMaxPreferredHeight( ) routine returns the greatest preferred
	 * height of the visible Components in the list passed to it.
	 * This routine is used in computing the left-hand and right-hand edges
	 * of the margin area.
	 */
	private int getMaxPreferredHeight(LinkedList targetList) {
		int maximum = 0;
		int size = targetList.size();
		int i;
		Component tmpComponent;
		
		for (i = 0; i < size; i++) {
			tmpComponent = (Component) targetList.get(i);
			if (tmpComponent.isVisible()) {
				maximum = Math.max(maximum, tmpComponent.getPreferredSize().height );
			}
		}
		return maximum;
	}

	public java.lang.String getLocation(Component comp) {
		if (south.contains(comp)) {
			return ORIENTATION_SOUTH;
		}
		if (north.contains(comp)) {
			return ORIENTATION_NORTH;
		}
		if (center == comp) {
            return ORIENTATION_CENTER;
        }
        if (east.contains(comp)) {
            return ORIENTATION_EAST;
        }
        if (west.contains(comp)) {
            return ORIENTATION_WEST;
        }
		// Returns null for a component this layout does not hold.
		return null;
	}


	/**
	 * The SortableComponent class wraps a layout Component together with its
	 * width and height (minimum or preferred) and its insertion order.
	 *
	 * The subclasses' compareTo( ) routines sort by descending height or
	 * descending width.
	 */
	private abstract class SortableComponent implements Comparable {
		private Component component;
		protected int height;
		protected int width;
		private int order;

		protected SortableComponent(Component comp, int comporder,
				boolean useMinimumSize) {
			component = comp;
			// A null component keeps width, height and order at 0.
			if (comp != null) {
				Dimension myDim = useMinimumSize ? comp.getMinimumSize() : comp
						.getPreferredSize();

				height = myDim.height;
				width = myDim.width;
				order = comporder;
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public Component getComponent() {
			return component;
		}

		public int getOrder() {
			return order;
		}
		
	}
	
	private class HeightSortableComponent extends SortableComponent {
		HeightSortableComponent(Component component, int compOrder,
				boolean useMinimumSize) {
			super(component, compOrder, useMinimumSize);
		}

		/**
		 * Descending order: with heights 20 and 30, comparing the 20 to the 30 gives -20 + 30 = 10
		 * > 0, so the 30-high component comes first.
		 */
		public int compareTo(Object otherComj) {
			return -height + ((SortableComponent) otherComj).height;
		}	
	}

	private class WidthSortableComponent extends SortableComponent {
		WidthSortableComponent(Component component, int compOrder,
				int maxWidth, boolean useMinimumSize) 
		{
			super(component, compOrder, useMinimumSize);
			// The cap applies only when maxWidth is positive, so it is off before the first
			// layout, when containerWidth is 0.
			if ( maxWidth > 0 && width > containerWidth/rate )
				width = maxWidth;
		}

		public int compareTo(Object otherComj) {
			return -width + ((SortableComponent) otherComj).width;
		}

	}
}
