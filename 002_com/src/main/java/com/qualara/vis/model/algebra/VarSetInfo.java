/*
 * Keeps per-dimension metadata as an ordered list of DimensionData, plus an optional SourceInfo
 * that says where the rows came from. The static nest and the instance cross build a combined
 * info: they keep the left dimensions, append right dimensions that are rebuilt relative to the
 * left, and reconcile the two sources. Query methods translate between an absolute dimension index
 * and a position among the dimensions of one purpose. The nesting flags of coordinate dimensions
 * are computed lazily and then cached.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class VarSetInfo
  {
  private final List<DimensionData> dimensionData;
  private final SourceInfo sourceInfo;
  /**
   * Filled on the first call to getCoordinateDimensionsNested and reused afterwards.
   */
  private boolean[] nestingInformation;


  /**
   * Each left dimension is copied through flagAsNested. The first right dimension is joined to the
   * first left dimension, and each later right dimension is rebuilt on the new version of its
   * base, found through map. Both lists must be non-empty, and a right dimension's base must
   * appear earlier in the right list or map.get yields null.
   */
  static VarSetInfo nest( VarSetInfo leftInfo, VarSetInfo rightInfo, boolean lengthsCheck ) throws IncompatibleVariablesException
    {
    List<DimensionData> left  = new LinkedList<DimensionData>();
    for( DimensionData dd : leftInfo.dimensionData )
      left.add(DimensionData.flagAsNested(dd) );

    List<DimensionData> right = rightInfo.dimensionData;

    List<DimensionData> list = new LinkedList<DimensionData>(left);
    Map<DimensionData,DimensionData> map = new HashMap<DimensionData,DimensionData>(16);
    Iterator<DimensionData> iterator = right.iterator();
    DimensionData first = iterator.next();
    DimensionData newDimensionData = DimensionData.makeFirstNestedDimensionData( left.get(0), first );
    list.add(newDimensionData);
    map.put(first,newDimensionData);
    while(iterator.hasNext()) {
      DimensionData data = iterator.next();
      newDimensionData = DimensionData.makeNestedDimensionData( map.get(data.getBase()), data );
      list.add(newDimensionData);
      map.put(data, newDimensionData);
    }
    SourceInfo sourceInfo = getCommonSourceInfo(leftInfo,rightInfo,lengthsCheck);
    return new VarSetInfo(list, sourceInfo);
    }


  /**
   * A null source on one side yields the other side's source, so two nulls give null. Distinct
   * sources are accepted only when lengthsAreGood is true, and the left source is then kept.
   */
  private static SourceInfo getCommonSourceInfo( VarSetInfo leftInfo, VarSetInfo rightInfo, boolean lengthsAreGood ) throws IncompatibleVariablesException
    {
    // A missing source goes with any other; otherwise the sources must match unless the lengths are good.
    if( leftInfo.sourceInfo == null )
      return rightInfo.sourceInfo;
    
    if( rightInfo.sourceInfo == null )
      return leftInfo.sourceInfo;
    
    if( leftInfo.sourceInfo.fromSameSourceAs(rightInfo.sourceInfo) || lengthsAreGood )
      return leftInfo.sourceInfo;

    throw new IncompatibleVariablesException("listwise",leftInfo.sourceInfo.getSourceName(),"listwise",rightInfo.sourceInfo.getSourceName());
    }


  public boolean[] getCoordinateDimensionsNested()
    {
    if( nestingInformation == null )
      nestingInformation = makeNestingInfo();

    return nestingInformation;
    }


  private boolean[] makeNestingInfo()
    {
    // There is one entry per COORDINATE dimension in dimension order, special ones included. For
    // example, [FACET, nested COORDINATE, COORDINATE] gives [true, false].
    boolean[] isNestedXYDimension = new boolean[getDimensionCount(Purpose.COORDINATE,false)];
    for( int i=0; i<isNestedXYDimension.length; i++ )
      {
      int index = getDimension( i, Purpose.COORDINATE );
      isNestedXYDimension[i] = getDimensionData(index).isNested();
      }
    return isNestedXYDimension;
    }




  /**
   * The list is stored as given, and the argument named missing becomes the source info.
   */
  public VarSetInfo( List<DimensionData> dimensionData, SourceInfo missing )
    {
    this.dimensionData   = dimensionData;
    this.sourceInfo      = missing;
    }

  /**
   * Priority order: the last FACET dimension, else the last nest dimension, else the last
   * non-WEIGHT dimension; -1 when the list is empty or all dimensions are weights. For example,
   * [COORDINATE, COORDINATE, WEIGHT] with no nest gives 1.
   */
  public int getSplitDimension()
    {
    int degree = degree();
    for( int d=degree-1; d>=0; d-- )
      {
      DimensionData dd = dimensionData.get(d);
      Purpose purpose = dd.getPurpose();
      if( purpose.equals(Purpose.FACET) )
        return d;
      }
    for( int d=degree-1; d>=0; d-- )
      {
      DimensionData dd = dimensionData.get(d);
      if( dd.isNest() )
        return d;
      }

    for( int d=degree-1; d>=0; d-- )
      {
      DimensionData dd = dimensionData.get(d);
      Purpose purpose = dd.getPurpose();
      if( !purpose.equals(Purpose.WEIGHT) )
        return d;
      }
    return -1;
    }


  public int getSplitDimensionAssignment()
    {
    int splitDimension = getSplitDimension();
    // A result of -1 from getSplitDimension makes the list lookup throw IndexOutOfBoundsException.
    DimensionData dd = getDimensionData(splitDimension);
    return dd.getDimensionAssignment();
    }


  public boolean containsNest()
    {
    for( DimensionData d : dimensionData )
      if( d.isNest() )
        return true;
    return false;
    }


  /**
   * Maps the index-th dimension of a purpose to its absolute position, comparing purposes by
   * identity. For example, [COORDINATE, FACET, COORDINATE] with index 1 and COORDINATE gives 2;
   * asking past the last one gives -1.
   */
  public int getDimension( int index, Purpose purpose )
    {
    int dimensionIndex = 0;
    int purposeIndex   = 0;
    for( DimensionData d : dimensionData )
      {
      if( d.getPurpose() == purpose )
        {
        if( index == purposeIndex )
          return dimensionIndex;
        purposeIndex++;
        }
      dimensionIndex++;
      }
    return -1;
    }


  public int getDimensionCount( Purpose purpose, boolean excludeSpecial )
    {
    int result = 0;
    for( DimensionData d : dimensionData )
      if( d.getPurpose() == purpose )
        {
        // With excludeSpecial true, special dimensions are not counted.
        if(!(excludeSpecial && d.isSpecial()))
          result++;
        }
    return result;
    }


  public DimensionData getDimensionData( int dimension )
    {
    return dimensionData.get(dimension);
    }


  public Purpose getPurpose( int dimension )
    {
    return getDimensionData(dimension).getPurpose();
    }


  /**
   * Counts the dimensions with the purpose before the given index, which is the reverse of
   * getDimension: for [COORDINATE, FACET, COORDINATE], dimension 2 gives 1.
   */
  public int getPurposeDimension( Purpose purpose, int dimension )
    {
    int result = 0;
    for( int i=0; i<dimension; i++ )
      {
      DimensionData data = dimensionData.get(i);
      if( data.getPurpose() == purpose )
        result++;
      }
    return result;
    }


  /**
   * The result lists the purpose's dimensions in ascending order; each entry rescans the list
   * through getDimension.
   */
  public int[] getPurposeIndices( Purpose purpose )
    {
    int dimensionCount = getDimensionCount(purpose,false);
    int[] result = new int[dimensionCount];
    for( int i=0; i<dimensionCount; i++ )
      result[i] = getDimension(i,purpose);
    return result;
    }


  public boolean isNest( int index )
    {
    return getDimensionData(index).isNest();
    }


  public void repurpose( Purpose purpose )
    {
    // Changes the purpose of each DimensionData object in place.
    for( DimensionData d : dimensionData )
      d.setPurpose( purpose );
    }


  public boolean sameSource( VarSetInfo info )
    {
    // Null on either side counts as the same source.
    return sourceInfo == null || info.sourceInfo == null || sourceInfo.fromSameSourceAs(info.sourceInfo);
    }

    public String toString()
    {
        return dimensionData.toString();
    }

    // Helper methods

  boolean allSpecial()
    {
    // An empty list counts as all special.
    for( DimensionData d : dimensionData )
      if( !d.isSpecial() )
        return false;
    return true;
    }


  /**
   * Unlike nest, the left dimensions are kept unflagged, and the first right dimension is crossed
   * against the last left dimension. Later right dimensions follow their bases through map, so the
   * same ordering and non-empty preconditions hold.
   */
  VarSetInfo cross( VarSetInfo rightInfo, boolean lengthsCheck ) throws IncompatibleVariablesException
    {
    List<DimensionData> left  = dimensionData;
    List<DimensionData> right = rightInfo.dimensionData;

    List<DimensionData> list = new LinkedList<DimensionData>(left);
    Map<DimensionData,DimensionData> map = new HashMap<DimensionData,DimensionData>(left.size()+right.size());
    Iterator<DimensionData> iterator = right.iterator();
    DimensionData first = iterator.next();
    DimensionData newDimensionData = DimensionData.makeFirstCrossedDimensionData( left.get(left.size()-1), first );
    list.add(newDimensionData);
    map.put(first,newDimensionData);
    while(iterator.hasNext()) {
      DimensionData data = iterator.next();
      newDimensionData = DimensionData.makeCrossedDimensionData( map.get(data.getBase()), data );
      list.add(newDimensionData);
      map.put(data, newDimensionData);
    }

    SourceInfo missing = getCommonSourceInfo(this,rightInfo,lengthsCheck);
    return new VarSetInfo(list, missing);
    }


  private int degree()
    {
    return dimensionData.size();
    }


  List<DimensionData> getDimensionData()
    {
    return dimensionData;
    }


  int[] getPositionStatisticsIndices()
    {
    // Coordinate indices come first and statistic indices follow, each in dimension order.
    int coordDim = getDimensionCount(Purpose.COORDINATE, false);
    int statDim  = getDimensionCount(Purpose.STATISTIC, false);
    int indices[] = new int[coordDim+statDim];
    for( int i=0; i<coordDim; i++ )
      indices[i] = getDimension(i, Purpose.COORDINATE);
    for( int i=0; i<statDim; i++ )
      indices[coordDim+i] = getDimension(i, Purpose.STATISTIC);
    return indices;
    }


  List<Integer> getPurposeIndicesList( Purpose purpose )
    {
    List<Integer> indices = new LinkedList<Integer>();
    int dimensionCount = getDimensionCount(purpose, false);
    for( int i=0; i<dimensionCount; i++ )
      {
      indices.add( getDimension(i, purpose) );
      }
    return indices;
    }


  boolean isSpecial( int dimension )
    {
    DimensionData d = getDimensionData(dimension);
    return d.isSpecial();
    }


  public SourceInfo sourceInfo()
    {
    return sourceInfo;
    }
  }
