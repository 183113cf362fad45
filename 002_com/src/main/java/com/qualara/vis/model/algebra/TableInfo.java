/*
 * Describes a table as an ordered list of dimension descriptors, a list of blend component factors
 * and an optional source. The cross and nest methods each build a new TableInfo from this one and
 * another. Each keeps or re-derives this info's dimensions, then appends a derived copy of each of
 * the other's dimensions, linked through a map to the derived copy of its base. Blend factors are
 * multiplied position by position, and the two sources are reconciled. Query methods find
 * dimensions by purpose. The coordinate nesting flags are computed on first request and then
 * reused.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Information about a table of coordinate and aesthetic values, or similar. Class
 * with metadata about a tablelike object of case data including its dimensions with
 * their characteristics (purpose, name, etc.).
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class TableInfo {
  private final List<DimensionData> dimensionData;

  /**
   * Factors per component position, never empty per the constructor's assertion; the two-argument
   * constructor uses the single factor 1.
   */
  private final IntList blendComponents;

  private final SourceInfo sourceInfo;

  /**
   * Null until getCoordinateDimensionsNested fills it; the same array is then handed back on every
   * later call.
   */
  private boolean[] coordinateDimensionsNested;

  /**
   * Create a TableInfo from the given dimension data, blend component and optional source
   * information.
   *
   * @param dimensionData the dimension data
   * @param blendComponents the blend components
   * @param sourceInfo the optional source information
   */
  public TableInfo(List<DimensionData> dimensionData, IntList blendComponents,
                   SourceInfo sourceInfo) {
    // Checked only when the JVM runs with assertions enabled.
    assert blendComponents != null && blendComponents.size() > 0;
    this.dimensionData = dimensionData;
    this.blendComponents = blendComponents;
    this.sourceInfo = sourceInfo;
  }

  public TableInfo(List<DimensionData> dimensionData, SourceInfo sourceInfo) {
    this(dimensionData, new IntList(new int[] {1}), sourceInfo);
  }

  /**
   * This info's dimension objects go into the result unchanged, and the other's are appended after
   * them. Both lists must be non-empty: next() on an empty iterator throws NoSuchElementException,
   * and findBase reads the last element of this list.
   */
  TableInfo cross(TableInfo otherInfo, boolean areNestable) throws IncompatibleVariablesException {
    final List<DimensionData> dimData = this.dimensionData;
    final List<DimensionData> otherDimData = otherInfo.dimensionData;
    final List<DimensionData> crossedDimData = new LinkedList<DimensionData>(dimData);

    // Maps each dimension of the other info to its crossed counterpart
    final Map<DimensionData, DimensionData> nestedByOriginal =
        new HashMap<DimensionData, DimensionData>(
            dimData.size() + otherDimData.size());

    Iterator<DimensionData> otherIterator = otherDimData.iterator();
    DimensionData first = otherIterator.next();
    DimensionData crossedFirst =
        DimensionData.makeFirstCrossedDimensionData(findBase(dimData, first), first);
    crossedDimData.add(crossedFirst);
    nestedByOriginal.put(first, crossedFirst);
    // Each later dimension is attached to the crossed copy of its base, so its base must appear
    // earlier in the other list; otherwise the map lookup yields null.
    while (otherIterator.hasNext()) {
      DimensionData other = otherIterator.next();
      DimensionData orig = other.getBase();
      DimensionData crossedOrig = nestedByOriginal.get(orig);
      DimensionData newCrossedDimensionData = DimensionData.makeCrossedDimensionData(crossedOrig, other);
      crossedDimData.add(newCrossedDimensionData);
      nestedByOriginal.put(other, newCrossedDimensionData);
    }

    // The source check runs after the dimensions are built, so an incompatible source discards
    // that work by throwing.
    SourceInfo commonSource = getCommonSourceInfo(otherInfo, areNestable);
    return new TableInfo(crossedDimData, crossComponents(blendComponents, otherInfo.blendComponents),
                         commonSource);
  }

  /**
   * Starts from this list's last dimension. For a coordinate dimension it walks back along base
   * links to the nearest coordinate dimension, stopping at the root even if the root is not a
   * coordinate. For example, last = weight W whose base is coordinate X gives X. Any other purpose
   * gets the last dimension as is.
   */
  private DimensionData findBase(List<DimensionData> dimData, DimensionData other2) {
    DimensionData dim = dimData.get(dimData.size() - 1);

    if (other2.getPurpose() == Purpose.COORDINATE) {
      while (dim.getBase() != null) {
        if (dim.getPurpose() == Purpose.COORDINATE) {
          break;
        }
        dim = dim.getBase();
      }
    }
    return dim;
  }

  /**
   * Unlike cross, every dimension of this info is re-derived and flagged nested, with its base
   * remapped to the re-derived copy. Every dimension of the other info hangs off the re-derived
   * first dimension.
   */
  TableInfo nest(TableInfo otherInfo, boolean areNested) throws IncompatibleVariablesException {
    final Map<DimensionData, DimensionData> nextCrossed =
        new HashMap<DimensionData, DimensionData>();
    List<DimensionData> crossedDims = new LinkedList<DimensionData>();

    for (Iterator<DimensionData> iterator = dimensionData.iterator(); iterator.hasNext();) {
      final DimensionData thisDimData = iterator.next();
      // HashMap accepts a null key, so a dimension with no base gets a null base here.
      final DimensionData base = nextCrossed.get(thisDimData.getBase());
      final DimensionData crossedDimensionData =
          DimensionData.flagAsNested(DimensionData.makeCrossedDimensionData(base, thisDimData));

      nextCrossed.put(thisDimData, crossedDimensionData);
      crossedDims.add(crossedDimensionData);
    }
    final List<DimensionData> otherDimData = otherInfo.dimensionData;

    // A separate list, so crossedDims.get(0) below still reads the re-derived first dimension of
    // this info.
    final List<DimensionData> crossedDimData = new LinkedList<DimensionData>(crossedDims);

    final Map<DimensionData, DimensionData> nestMap = new HashMap<DimensionData, DimensionData>(16);
    // Iterate over the variables we are nesting within ourselves.
    Iterator<DimensionData> otherIterator = otherDimData.iterator();
    DimensionData firstOther = otherIterator.next();
    DimensionData firstNested = DimensionData.makeFirstNestedDimensionData(crossedDims.get(0), firstOther);
    crossedDimData.add(firstNested);
    nestMap.put(firstOther, firstNested);
    // As in cross, each base must already be in nestMap, i.e. appear earlier in the other list.
    while (otherIterator.hasNext()) {
      DimensionData other = otherIterator.next();
      DimensionData otherBase = other.getBase();

      DimensionData nested = nestMap.get(otherBase);
      nested = DimensionData.makeNestedDimensionData(nested, other);

      crossedDimData.add(nested);
      nestMap.put(other, nested);
    }

    final SourceInfo commonSource = getCommonSourceInfo(otherInfo, areNested);
    return new TableInfo(crossedDimData, crossComponents(blendComponents, otherInfo.blendComponents),
                         commonSource);
  }

  /**
   * Multiplies factors position by position, padding the shorter list with 1: [2, 3] and [4] give
   * [8, 3].
   */
  private IntList crossComponents(IntList blendComponents2, IntList otherBlendComponents) {
    int len1 = blendComponents2.size();
    int len2 = otherBlendComponents.size();
    IntList result = new IntList();
    for (int i = 0; i < len1 || i < len2; i++) {
      int f1 = (i < len1) ? blendComponents2.get(i) : 1;
      int f2 = (i < len2) ? otherBlendComponents.get(i) : 1;
      result.add(f1 * f2);
    }
    return result;
  }

  /**
   * If either side is null the other is returned, so two nulls give null. Two different sources
   * are accepted only when areNested is true, and this info's source is kept.
   */
  private SourceInfo getCommonSourceInfo(TableInfo otherInfo, boolean areNested)
      throws IncompatibleVariablesException {
    if (sourceInfo == null)
      return otherInfo.sourceInfo;
    else if (otherInfo.sourceInfo == null)
      return sourceInfo;
    else if (!sourceInfo.fromSameSourceAs(otherInfo.sourceInfo) && !areNested)
      throw new IncompatibleVariablesException(
          "listwise", sourceInfo.getSourceName(),
          "listwise", otherInfo.sourceInfo.getSourceName());
    return sourceInfo;
  }

  public boolean[] getCoordinateDimensionsNested() {
    if (coordinateDimensionsNested == null) {
      // Counts special dimensions too, matching getIndex, which does not skip them. Slot i then
      // describes the i-th coordinate dimension.
      coordinateDimensionsNested = new boolean[getPurposeCount(Purpose.COORDINATE, true)];
      for (int i = 0; i < coordinateDimensionsNested.length; i++) {
        int coordDimIndex = getIndex(Purpose.COORDINATE, i);
        coordinateDimensionsNested[i] = getDimensionData(coordDimIndex).isNested();
      }
    }
    return coordinateDimensionsNested;
  }

  /**
   * Takes the last facet dimension, else the last nest dimension, else the last non-weight one.
   * For example, [X coordinate, Y coordinate, W weight] gives 1; an empty or all-weight list gives
   * -1.
   */
  public int getSplitDimension() {
    int size = dimensionData.size();
    for (int i = (size - 1); i >= 0; i--)
      if (dimensionData.get(i).getPurpose().equals(Purpose.FACET))
        return i;
    for (int i = (size - 1); i >= 0; i--)
      if (dimensionData.get(i).isNest())
        return i;
    for (int i = (size - 1); i >= 0; i--)
      if (!dimensionData.get(i).getPurpose().equals(Purpose.WEIGHT))
        return i;
    return (-1);
  }

  /**
   * Get the index of the nth dimension with the given purpose. If there is no such dimension,
   * return (-1).
   *
   * @param purpose the purpose to search for
   * @param nth which of the dimensions with that purpose, counting from 0
   * @return the dimension number or (-1)
   */
  public int getIndex(Purpose purpose, int nth) {
    // i counts every dimension, while purposeIndex counts only matches; a negative nth never
    // matches and gives -1.
    int i = 0;
    int purposeIndex = 0;
    for (DimensionData dimData : dimensionData) {
      if (dimData.getPurpose() == purpose) {
        if (nth == purposeIndex)
          return i;
        purposeIndex++;
      }
      i++;
    }
    return -1;
  }

  public int getPurposeCount(Purpose purpose, boolean includeSpecialDimension) {
    int i = 0;
    for (DimensionData dimData : dimensionData) {
      // Special dimensions are skipped only when includeSpecialDimension is false.
      if ((dimData.getPurpose() == purpose) && (includeSpecialDimension || !dimData.isSpecial())) {
        i++;
      }
    }
    return i;
  }

  public DimensionData getDimensionData(int index) {
    return dimensionData.get(index);
  }

  public Purpose getPurpose(int i) {
    return getDimensionData(i).getPurpose();
  }

  /**
   * Set the purpose of all dimensions to the same value.
   *
   * @param newPurpose the new purpose to set in the dimensions
   */
  public void repurpose(Purpose newPurpose) {
    // Changes the descriptor objects in place, so other TableInfos holding the same objects see
    // the new purpose too, for example those from dropDimension or the left side of cross.
    for (DimensionData dimData : dimensionData)
      dimData.setPurpose(newPurpose);
  }

  public List<DimensionData> getDimensionData() {
    return dimensionData;
  }

  @Override
  public String toString() {
    return dimensionData.toString();
  }

  public SourceInfo getSourceInfo() {
    return sourceInfo;
  }

  public int getDimensionCount() {
    return dimensionData.size();
  }

  public TableInfo dropDimension(int dimension) {
    // An out-of-range index copies every dimension. On an empty list the capacity is -1, which
    // makes ArrayList throw IllegalArgumentException.
    List<DimensionData> newDimensionData = new ArrayList<DimensionData>(dimensionData.size() - 1);
    for (int i = 0; i < dimensionData.size(); ++i) {
      if( i != dimension ) {
        newDimensionData.add(dimensionData.get(i));
      }
    }
    // The new info reuses this info's blend component list and source rather than copies.
    return new TableInfo(newDimensionData, this.blendComponents, this.sourceInfo);
  }

  public IntList getBlendComponents() {
    return this.blendComponents;
  }
}
