/*
 * Flattens the data behind one element graphic of a visualization into a column-oriented table of
 * names and values, or into a one-cell ERROR table when that fails. The constructor picks an
 * element, then setResultsForElement gathers an Item for each valid row of every element subtable
 * (addTableEntries also records the column counts). It names the facet, splitter, coordinate and
 * shader columns in that order and fills values as values[column][row]. When splitters exist,
 * shaders don't and there are several coordinates, pivotFromRowsToColumns may spread the last
 * splitter's values into columns of their own. getNames and getValues expose the result.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.ElementSubTable;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.AreaGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.LineGraphic;
import com.qualara.vis.model.graphics.geometry.LinkGraphic;
import com.qualara.vis.model.graphics.geometry.PathGraphic;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ContentsAsTable {
	/**
	 * Column headers, parallel to the first index of values.
	 */
	private String[] names;
	/**
	 * Column-major cells, values[column][row], with the same row count in every column.
	 */
	private Object[][] values;

	private ElementGraphic element;

	/**
	 * Column counts per group, overwritten by each addTableEntries call, so they reflect the last
	 * subtable read.
	 */
	private int coordsCount;
	private int shaderCount;
	private int facetCount;
	private int splitterCount;

	public ContentsAsTable(VisualizationImplementation viz) {
		try {
			element = getBestElementGraohic(viz);

			if (element == null) {
				setErrorResults("No elements");
			} else {
				setResultsForElement();
			}
		} catch (VisualizationException ve) {
			setErrorResults(ve.getMessage());
		}
	}

	/**
	 * Rows are collected before any naming because the column counts are only known once
	 * addTableEntries has run.
	 */
	private void setResultsForElement() throws VisualizationException {
		Map elementSubTables = element.getElementSubTables();

		List contentsAsList = new LinkedList();

		for (Iterator iterator = elementSubTables.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry mapEntry = (Map.Entry)iterator.next();

			String[] facets = ((Cell)mapEntry.getKey()).getCellKey().toArray();
			ElementSubTable[] tables = (ElementSubTable[])mapEntry.getValue();

			for (int i = 0; i < tables.length; i++) {
				addTableEntries(contentsAsList, tables[i], facets);
			}
		}

		int rowCount = contentsAsList.size();
		// With no valid rows the table becomes the single error cell NO DATA and no names are
		// built.
		if (rowCount==0) {
			setErrorResults("NO DATA");
			return;
		}

		int columnCount = facetCount + splitterCount + coordsCount + shaderCount;
		String[] statisticNames = new String[columnCount];
		boolean showsStatisticInName = false;
		// Column that receives the statistic name: the first coordinate column, or the second when
		// there are several, e.g. 1 facet, 1 splitter and 2 coords give 1+1+1 = 3.
		int coordIndex = facetCount + splitterCount + (coordsCount>1 ? 1 : 0);

		ElementSpecification elementSpec = (ElementSpecification)element.getIdentifier();

		StatisticSpecification[] statistics = elementSpec.getStatistics();
		// Only the element's last statistic names the coordinate column. showsStatisticInName
		// becomes true only for a summary whose type adds no dimension, and it also decides below
		// how splitter and shader summary names are applied.
		if (statistics.length>0) {
			StatisticSpecification stats = statistics[statistics.length-1];

			if (stats instanceof SummaryStatisticSpecification) {
				SummaryStatisticSpecification summary = (SummaryStatisticSpecification) stats;
				SummaryType type = summary.getMethod();
				statisticNames[coordIndex] = type.toString();
				showsStatisticInName = !type.addsDimension();
			} else if (stats instanceof DensityStatisticSpecification) {
				statisticNames[coordIndex] = "density";
			} else if (stats instanceof DistributionStatisticSpecification) {
				statisticNames[coordIndex] = "distribution";
			}
		}

		names = new String[columnCount];
		values = new Object[columnCount][];

		for (int i = 0; i < names.length; i++) {
			VariableSpecification var = null;
			// Column i falls into a group by range, and the group-local index is i minus the
			// widths of the preceding groups.
			if (i < facetCount) {
				var = ActionHelper.getFacetVariableFromElement(elementSpec, i);
			} else if (i < facetCount+splitterCount) {
				// Splitters are the categorical aesthetic variables and shaders the
				// non-categorical ones, both counted from the last aesthetic backwards.
				var = getSplitterVariableFromElement(elementSpec, i - facetCount);
				SummaryStatisticSpecification summary = getAestheticSummaryFromElement(elementSpec, i - facetCount, Boolean.TRUE);
				if (summary != null) {
					statisticNames[i] = summary.getMethod().toString();
				}
				
			} else if (i < facetCount+splitterCount+coordsCount) {
				var = ActionHelper.getVariableFromElement(elementSpec, i - (facetCount+splitterCount));
			} else {
				var = getShaderVariableFromElement(elementSpec, i - (facetCount+splitterCount+coordsCount));
				SummaryStatisticSpecification summary = getAestheticSummaryFromElement(elementSpec, i - (facetCount+splitterCount+coordsCount), Boolean.FALSE);
				if (summary != null) {
					statisticNames[i] = summary.getMethod().toString();
				}
			}

			String variable = ActionHelper.getLabel(var);
			// Unlabelled columns fall back to a 1-based name, e.g. column 0 becomes V1; a
			// statistic name S with label L then gives S(L), or just S.
			names[i] = variable==null ? ("V"+(i+1)): variable;
			if (statisticNames[i]!=null) {
				if (showsStatisticInName) {
					names[i] = statisticNames[i] + "(" + names[i] + ")";
				} else {
					names[i] = statisticNames[i];
				}
			}
			values[i] = new Object[rowCount];
		}

		// Items are written in list order with each group's cells placed consecutively, matching
		// the column layout of names.
		int row=0;
		for (Iterator iterator = contentsAsList.iterator(); iterator.hasNext(); row++) {
			Item item = (Item)iterator.next();

			int col = 0;

			if (item.facets!=null) {
				for (int i = 0; i < item.facets.length; i++) {
					values[col++][row] = item.facets[i];
				}
			}
			if (item.splitters!=null) {
				for (int i = 0; i < item.splitters.length; i++) {
					values[col++][row] = item.splitters[i];
				}
			}
			for (int i = 0; i < item.coords.length; i++) {
				values[col++][row] = item.coords[i];
			}
			if (item.shaders!=null) {
				for (int i = 0; i < item.shaders.length; i++) {
					values[col++][row] = item.shaders[i];
				}
			}
		}

		//pivot
		if (splitterCount>0 && shaderCount==0 && coordsCount>1) {
			// The last splitter column is spread against the coordinate column at coordIndex.
			int pivotColumn = facetCount + splitterCount -1;
			pivotFromRowsToColumns(pivotColumn, coordIndex);
		}
	}



	/**
	 * Walks the aesthetics from last to first, counting only those whose variable's categorical
	 * flag equals getCategoricals, and returns the summary child of the index-th one; e.g. index 1
	 * with TRUE skips the last categorical aesthetic and takes the one before it. A null flag
	 * never matches, and running out returns null.
	 */
	public static SummaryStatisticSpecification getAestheticSummaryFromElement(ElementSpecification element, int index, Boolean getCategoricals) {
		List aesthetic = Arrays.asList(element.getAestheticSpecifications());
		// Collections.reverse on an Arrays.asList view reorders the array that backs the list.
		Collections.reverse(aesthetic);

		for (Iterator iterator = aesthetic.iterator(); iterator.hasNext();) {
			AestheticSpecification aestheticSpecification = (AestheticSpecification) iterator.next();
			VariableSpecification variable = aestheticSpecification.getVariable();
			if (getCategoricals.equals(variable.getCategorical())) {
				if (index == 0) {
					return aestheticSpecification.getSummaryChild();
				}
				index--;
			}
		}

		return null;
	}

	/**
	 * Turns every row of one subtable into an Item tagged with the cell's facet strings. Splitter
	 * strings are read once per subtable because getAestheticSplitString takes no row, and rows
	 * with a null coordinate, splitter or facet are dropped.
	 */
	private void addTableEntries(List contentsAsList, ElementSubTable table, String[] facets) throws VisualizationException {
		ElementTable parentTable = table.getParent();
        coordsCount = parentTable.getPositionCount();
		shaderCount = parentTable.getShaderCount();
		facetCount = parentTable.getFacetCount();
		splitterCount = parentTable.getSplitterCount();

        String[] splitters = new String[splitterCount];
		for (int i = 0; i < splitters.length; i++) {
			splitters[i] = table.getAestheticSplitString(table.getSplitterIndex(i));
		}

		table.resetAesthetics();

		int length = table.getRows().getLength();
		for (int row = 0; row < length; ++row) {
            Object[] coordinates = table.getCoordinates(row, true);
            String[] shaders = new String[shaderCount];
			for (int i = 0; i < shaders.length; i++) {
				shaders[i] = table.getAestheticString(table.getShaderIndex(i), row);
			}
			Item item = new Item(coordinates, facets, splitters, shaders);
			if (item.isValid())
				contentsAsList.add(item);
		}
	}

	/**
	 * Distinct pivot values, as sorted strings with null last if any row lacks one, each become a
	 * new column that holds the pivoted column's value. The two source columns are dropped.
	 */
	private void pivotFromRowsToColumns(int pivotColumn, int pivotedColumn) {
		Set pivotedSet = new TreeSet();
		boolean hasNulls = false;
		for (int i = 0; i < values[pivotColumn].length; i++) {
			Object o = values[pivotColumn][i];
			if (o!=null) {
				pivotedSet.add(o.toString());
			} else {
				hasNulls = true;
			}
		}
		String[] pivoted;
		if (hasNulls) {
			pivoted = (String[])pivotedSet.toArray(new String[pivotedSet.size()+1]);
			pivoted[pivoted.length-1] = null;
		} else {
			pivoted = (String[])pivotedSet.toArray(new String[pivotedSet.size()]);
		}
		// Width after pivoting, e.g. 5 columns and 3 distinct values give 5 + 3 - 2 = 6.
		int remainingColumnsCount = names.length + pivoted.length-(2);
        LinkedList rowsList = createSortedRows(pivoted, pivotColumn, pivotedColumn, remainingColumnsCount);

		// The old values are kept because remakeValues replaces the field and the pivot may be
		// undone.
		Object[][] originalValues = values;
		remakeValues(rowsList, remainingColumnsCount);
		// The pivot is kept only if the pivoted cells fall below two thirds of the original rows
		// (integer division): 30 rows, 3 values and 5 merged rows give 15 < 20, so it is kept; 9
		// merged rows give 27 >= 20, so it is undone and names stay unchanged.
		if (rowsList.size()*pivoted.length < 2*originalValues[0].length/3) {
			remakeNames(pivoted, pivotColumn, pivotedColumn);
		} else {
			values = originalValues;
		}
	}

	/**
	 * Merges each run of adjacent rows that agree on their first values.length - 2 cells, copying
	 * the non-null pivot cells into the run's first row, then transposes the survivors into
	 * column-major form. values.length still refers to the unpivoted table here, so this must run
	 * before values is replaced.
	 */
	private void remakeValues(LinkedList rowsList, int remainingColumnsCount) {
		Object[] lastRead = null;
		for (Iterator iterator = rowsList.iterator(); iterator.hasNext();) {
			Object[] row = (Object[])iterator.next();
			// lastRead starts null, so the first row never matches and opens a run.
			if (match(row, lastRead, values.length - 2)) {
				for (int i = values.length-2; i < remainingColumnsCount; i++) {
					if (row[i]!=null) {
						lastRead[i] = row[i];
					}
				}
				iterator.remove();
			} else {
				lastRead = row;
			}
		}

		Object[][] newValues = new Object[remainingColumnsCount][rowsList.size()];

		int i=0;
		for (Iterator iterator1 = rowsList.iterator(); iterator1.hasNext(); i++) {
			Object[] row = (Object[]) iterator1.next();
			for (int j = 0; j < row.length; j++) {
				Object o = row[j];
				newValues[j][i] = o;
			}
		}
		values = newValues;
	}

	/**
	 * Pivot value i maps to column values.length - 2 + i, right after the retained columns and in
	 * the order remakeNames uses for headers.
	 */
	private LinkedList createSortedRows(String[] pivoted, int pivotColumn, int pivotedColumn, int remainingColumnsCount) {
		Map mapOfValues = new HashMap();
		for (int i = 0; i < pivoted.length; i++) {
			String pivot = pivoted[i];
			mapOfValues.put(pivot, values.length - 2 + i);
		}

		LinkedList rowsList = makeNewRows(pivotColumn, pivotedColumn, mapOfValues, remainingColumnsCount);

		// remakeValues merges only neighbours, so this ordering decides which rows combine.
		Collections.sort(rowsList, new RowComparator(pivotColumn, pivotedColumn));

		return rowsList;
	}

	/**
	 * Builds one row-major array per original row. Retained columns keep their relative order, and
	 * the pivoted value goes into the column of that row's pivot string, leaving the other pivot
	 * columns null.
	 */
	private LinkedList makeNewRows(int pivotColumn, int pivotedColumn, Map mapOfValues, int remainingColumnsCount) {
		LinkedList rowsList = new LinkedList();
		for (int i=0; i < values[0].length; i++) {
			Object[] currentRow = new Object[remainingColumnsCount];

			int index = 0;
			for (int j = 0; j < values.length; j++) {
				if (j!=pivotColumn && j!=pivotedColumn) {
					currentRow[index++] = values[j][i];
				}
			}
			rowsList.add(currentRow);

			int valueIndex = (Integer)mapOfValues.get(values[pivotColumn][i].toString());
			currentRow[valueIndex] = values[pivotedColumn][i];
		}
		return rowsList;
	}

	/**
	 * Compares only the first length cells with null-safe equality; the same array or two nulls
	 * match, one null does not.
	 */
	private boolean match(Object[] current, Object[] prev, int length) {
		if (current==prev) {
			return true;
		}
		if (current==null || prev==null) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			Object o1 = current[i];
			Object o2 = prev[i];

			if (!equals(o1, o2)) {
				return false;
			}
		}
		return true;
	}

	private static boolean equals(Object o1, Object o2) {
		return o1 == o2 || (o1 != null && o2 != null && o1.equals(o2));
	}

	/**
	 * Headers follow the row layout: the retained names in order, then one name per pivot value,
	 * which is null for the null group.
	 */
	private void remakeNames(String[] pivoted, int pivotColumn, int pivotedColumn) {
		String[] newNames = new String[names.length + pivoted.length-(2)];

		int index = 0;
		for (int i = 0; i < names.length; i++) {
			if (i!=pivotColumn && i!=pivotedColumn) {
				newNames[index++] = names[i];
			}
		}

		for (int i = 0; i < pivoted.length; i++) {
			newNames[index++] = pivoted[i];
		}

		names = newNames;
	}

	/**
	 * Replaces the table with a single column ERROR whose only cell holds the message.
	 */
	private void setErrorResults(String error) {
		names = new String[] {"ERROR"};
		values = new Object[][] {{error}};
	}

	/**
	 * Folds every ElementGraphic below the top graphic through getBetter and returns null when
	 * there is none.
	 */
	private ElementGraphic getBestElementGraohic(VisualizationImplementation viz) throws VisualizationException {
		ElementGraphic element = null;

		Graphic top = viz.getTopGraphic();
		Graphic[] ar = top.findDesendentsOfType(ElementGraphic.class);
		for (int i=0; i<ar.length; i++) {
			ElementGraphic newElement = (ElementGraphic)ar[i];
			element = element==null ? newElement : getBetter(newElement, element);
		}

		return element;
	}

	/**
	 * Prefers elements that are not links, then not lines, then not paths, then not areas;
	 * element2 is the current best. When both share one of these four types the newer element1
	 * wins, and when neither is any of them element2 stays.
	 */
	private ElementGraphic getBetter(ElementGraphic element1, ElementGraphic element2) {
		if (element2 instanceof LinkGraphic) return element1;
		else if (element1 instanceof LinkGraphic) return element2;

		if (element2 instanceof LineGraphic) return element1;
		else if (element1 instanceof LineGraphic) return element2;

		if (element2 instanceof PathGraphic) return element1;
		else if (element1 instanceof PathGraphic) return element2;

		if (element2 instanceof AreaGraphic) return element1;
		else if (element1 instanceof AreaGraphic) return element2;

		return element2;
	}

	public String[] getNames() {
		return names;
	}

	public Object[][] getValues() {
		return values;
	}

	/**
	 * Same backward walk as getAestheticSummaryFromElement with TRUE, so a splitter column's name
	 * and summary come from the same aesthetic; a null categorical flag is skipped.
	 */
	public static VariableSpecification getSplitterVariableFromElement(ElementSpecification element, int index) {
		List aesthetic = Arrays.asList(element.getAestheticSpecifications());
		Collections.reverse(aesthetic);
		for (Iterator iterator = aesthetic.iterator(); iterator.hasNext();) {
			AestheticSpecification aestheticSpecification = (AestheticSpecification) iterator.next();
			VariableSpecification variable = aestheticSpecification.getVariable();
			if (Boolean.TRUE.equals(variable.getCategorical())) {
				if (index==0) return variable;
				index--;
			}
		}

		return null;
	}

	/**
	 * Counterpart for non-categorical variables, used for the shader columns.
	 */
	public static VariableSpecification getShaderVariableFromElement(ElementSpecification element, int index) {
		List aesthetic = Arrays.asList(element.getAestheticSpecifications());
		Collections.reverse(aesthetic);
		for (Iterator iterator = aesthetic.iterator(); iterator.hasNext();) {
			AestheticSpecification aestheticSpecification = (AestheticSpecification) iterator.next();
			VariableSpecification variable = aestheticSpecification.getVariable();
			if (Boolean.FALSE.equals(variable.getCategorical())) {
				if (index==0) return variable;
				index--;
			}
		}

		return null;
	}

	/**
	 * One table row split into its column groups; once isValid passes, only the shaders may hold
	 * nulls.
	 */
	private final static class Item implements Comparable {
		private final Object[] coords;
		private final String[] facets;
		private final String[] splitters;
		private final String[] shaders;

		public Item(Object[] coords, String[] facets, String[] splitters, String[] shaders) {
			this.coords = coords;
			this.facets = facets;
			this.splitters = splitters;
			this.shaders = shaders;
		}

		/**
		 * Compares the groups element-wise, with the coordinates checked through the outer class's
		 * null-safe equals.
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Item item = (Item) o;

			if (!Arrays.equals(splitters, item.splitters)) return false;
			if (!Arrays.equals(shaders, item.shaders)) return false;
			if (!Arrays.equals(facets, item.facets)) return false;
			if (coords.length!=item.coords.length) return false;
			for (int i = 0; i < coords.length; i++) {
				if (!ContentsAsTable.equals(item.coords[i], coords[i])) return false;
			}

			return true;
		}

		public int hashCode() {
			int result = Arrays.hashCode(coords);
			result = 31 * result + (facets != null ? Arrays.hashCode(facets) : 0);
			result = 31 * result + (splitters != null ? Arrays.hashCode(splitters) : 0);
			result = 31 * result + (shaders != null ? Arrays.hashCode(shaders) : 0);
			return result;
		}

		/**
		 * Orders by facets, then splitters, then coordinates, then shaders; a group is skipped
		 * when this item's array for it is null.
		 */
		public int compareTo(Object obj) {
			Item item = (Item)obj;
			int result = 0;
			if (facets!=null) result = compareValue(facets, item.facets);
			if (result!=0) return result;
			if (splitters!=null) result = compareValue(splitters, item.splitters);
			if (result!=0) return result;
			result = compareValue(coords, item.coords);
			if (result!=0) return result;
			if (shaders!=null) result = compareValue(shaders, item.shaders);
			return result;
		}

		/**
		 * Null arrays sort first. Elements are compared up to obj2's length, and each non-null
		 * element must be Comparable to its counterpart.
		 */
		private int compareValue(Object[] obj1, Object[] obj2) {
			if (obj1==obj2) return 0;
			if (obj1==null) return -1;
			if (obj2==null) return +1;

			for (int i = 0; i < obj2.length; i++) {
				int result = compareObjects(obj1[i], obj2[i]);
				if (result!=0) return result;
			}
			return 0;
		}

		private int compareObjects(Object o1, Object o2) {
			if (o1==o2) return 0;
			if (o1==null) return -1;
			if (o2==null) return +1;

			return ((Comparable)o1).compareTo(o2);
		}

		/**
		 * Rejects rows with a missing coordinate, splitter or facet; shader strings may still be
		 * null.
		 */
		public boolean isValid() {
			for (int c=0; c<coords.length; ++c) {
				if (coords[c]==null)
					return false;
			}

			for (int c=0; c<splitters.length; ++c) {
				if (splitters[c]==null)
					return false;
			}

			for (int c=0; c<facets.length; ++c) {
				if (facets[c]==null)
					return false;
			}

			return true;
		}
	}

	/**
	 * Orders row arrays by the primary index, then by every other index except ignore, with nulls
	 * first and non-null cells cast to Comparable.
	 */
	private static final class RowComparator implements Comparator {
		private final int primary;
		private final int ignore;

		public RowComparator(int primary, int ignore) {
			this.primary = primary;
			this.ignore = ignore;
		}

		public int compare(Object o1, Object o2) {
            Object[] row1 = (Object[])o1;
            Object[] row2 = (Object[])o2;

            int result = compareObjects(row1[primary], row2[primary]);
			if (result!=0) return result;

			for (int i = 0; i < row2.length; i++) {
				if (i!=ignore && i!=primary) {
					result = compareObjects(row1[i], row2[i]);
					if (result!=0) return result;
				}
			}
			return 0;
		}

		private int compareObjects(Object o1, Object o2) {
			if (o1==o2) return 0;
			if (o1==null) return -1;
			if (o2==null) return +1;

			return ((Comparable)o1).compareTo(o2);

		}
	}
}
