/*
 * Holds one DataArray column per dimension, together with a Domain, the case list (SimpleCases)
 * and a VarSetInfo that gives each dimension its purpose. Cross, nest, blend and dot hand both
 * operands to separate builder classes, which return a new VarSet. Column accessors copy data out
 * as strings or doubles and pass it through one Stripper built over this set, which marks rows
 * outside the domain: strings become null, values become NaN, and weight columns become zero. The
 * cases and the column lengths can change after construction, but only through fixLengths and
 * setUnknownLengths.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * At this point, a DataSet can be thought of as a container of data.
 * Cases ANDed with DimensionInfo.
 *
 */
public class VarSet
  {
  /**
   * Shared set with no columns, no dimension data and no source info; isEmpty is true for it
   * because data has length zero.
   */
  public static final VarSet EMPTY = new VarSet( Domains.EMPTY, Cases.makeNull(), new DataArray[] {}, new VarSetInfo(Collections.EMPTY_LIST,null) );
  private final Domain       domain;
  private final DataArray[]  data;

  private final VarSetInfo info;

  /**
   * Not final, because setUnknownLengths replaces it with indexing cases once a partner set
   * supplies a length.
   */
  private SimpleCases cases;
  /**
   * Every string, value and weight accessor uses this one instance, so they all filter against the
   * same out-of-domain rows.
   */
  private final Stripper stripper = new Stripper(this);

  public VarSet( Domain domain, SimpleCases cases, DataArray[] data, VarSetInfo info )
    {
    this.domain  = domain;
    this.cases   = cases;
    this.data    = data;
    this.info    = info;
    }

  boolean isUnity()
    {
    return false;
    }

  public final SimpleCases getCases()
    {
    return cases;
    }

  public final DataArray[] getData()
    {
    return data;
    }

  public final VarSetInfo getInfo()
    {
    return info;
    }

  public final Collection getInvalidRows()
    {
    return stripper.getRowsOutsideDomain();
    }


  public final Domain getDomain()
    {
    return domain;
    }

  /**
   * The case count wins when it is positive; otherwise the size of the first column is used. For
   * example, no cases and a data[0] of 5 entries gives 5, and a set with neither gives 0.
   */
  public final int getLength()
    {
    if( cases.getItemCount() > 0 )
      return cases.getItemCount();

    if( data.length > 0 )
      return data[0].size();

    return 0;
    }

  /**
   * The names come from the VarSetInfo dimension data, not from the domain; degree() is only a
   * capacity hint.
   */
  public final List<String> getVariableNames()
    {
    List<String> list = new ArrayList<>( degree() );
    List<DimensionData> dimensionData = info.getDimensionData();
    for( DimensionData d : dimensionData )
      list.add( d.getName() );
    return list;
    }

  public final int degree()
    {
    return domain.degree();
    }


  // DataOperations

  public final VarSet cross( VarSet right ) throws IncompatibleVariablesException
    {
    return Cross.makeVarSet( this, right );
    }

  public final VarSet nest( VarSet right ) throws IncompatibleVariablesException
    {
    return Nest.makeVarSet( this, right );
    }

  public final VarSet blend( VarSet right ) throws IncompatibleDomainException, IncompatibleVariablesException
    {
    return Blend.makeVarSet( this, right );
    }

  public final VarSet dot( VarSet right ) throws IncompatibleVariablesException
    {
    return Dot.makeVarSet( this, right );
    }


  public final OrderedMap<String, VarSet> split( int dimension )
    {
    return Splitter.makeSplits( this, dimension );
    }


  /**
   * A degree-1 set returns itself. Otherwise the result keeps these cases and the single column
   * data[dimension], and its domain is rebuilt from this domain's categories or bounds for that
   * dimension. The source info is carried over.
   */
  public final VarSet extractDimension( int dimension )
    {
    if( degree() == 1 )
      return this;

    Purpose purpose = info.getPurpose( dimension );
    DimensionData dimensionData = info.getDimensionData(dimension);
    DimensionData dd = DimensionData.makeExtractedDimension( purpose, dimensionData );

    Domain newDomain;
    // Whether the dimension is categorical is judged from the column, not from the domain.
    if( isCategorical(dimension) )
      newDomain = Domains.categorical( getCategories(dimension) );
    else
      newDomain = Domains.continuous( getBounds(dimension) );

    return new VarSet( newDomain, getCases(), new DataArray[] {data[dimension]}, new VarSetInfo(Collections.singletonList(dd), info.sourceInfo()) );
    }


  public final boolean isCategorical( int dimension )
    {
    return data[dimension].isCategorical();
    }

  public final Range getBounds( int dimension )
    {
    return domain.getBounds( dimension );
    }

  public final List<String> getCategories( int dimension )
    {
    return domain.getCategories( dimension );
    }

  public final Format getFormat( int dimension )
    {
    // The format is cloned, so a caller can change the returned Format without touching the
    // column's own.
    return (Format) data[dimension].getFormat().clone();
    }

  public boolean isEmpty()
    {
    // A null or zero-length column array counts as empty; otherwise a single column with a
    // positive size is enough to make the set non-empty.
    if( data == null || data.length == 0)
      return true;
    for(DataArray aData : data) {
      if(aData.size() > 0) {
        return false;
      }
    }
    return true;
    }


  public final String[][] getStringsforPurpose( Purpose purpose, boolean includeContinous )
    {
    List<Integer> indices = info.getPurposeIndicesList( purpose );
    // The result is sized for every dimension with the purpose but filled compactly through at, so
    // skipped continuous columns leave trailing nulls. For example, purposes [categorical
    // COORDINATE, continuous COORDINATE] with includeContinous false give a length-2 result of
    // [strings, null].
    String[][] result = new String[indices.size()][];
    int at = 0;
    for( int index : indices )
      {
      if( includeContinous || isCategorical(index) )
        result[at++] = data[index].getStrings();
      }
    stripper.nullOutRowsOutsideDomain( result );
    return result;
    }

  public final String[][] getStringsForDimensionIndices( int[] indices, boolean includeContinuous )
    {
    // Unlike getStringsforPurpose, a skipped column leaves its null at its own slot i, so the
    // result stays aligned with indices.
    String[][] result = new String[indices.length][];
    for( int i = 0; i < indices.length; i++ )
      {
      if( includeContinuous || isCategorical( indices[i] ) )
        result[i] = data[indices[i]].getStrings();
      }
    stripper.nullOutRowsOutsideDomain(result);
    return result;
    }


  public final double[][] getValues( int[] indices )
    {
    // The steps run in order: copy the columns, set out-of-domain rows to NaN, then overwrite
    // those rows with 0 in WEIGHT columns only.
    double[][] result = makeValueArray( indices );
    stripper.nanOutRowsOutsideDomain( result );
    zeroOut(result, indices );
    return result;
    }


  private void zeroOut( double[][] result, int[] indices )
    {
    // col is the position in result, while indices[col] is the dimension whose purpose decides
    // whether the column is zeroed.
    for( int col=0; col<indices.length; col++ )
      {
      Purpose purpose = info.getPurpose( indices[col] );
      if( purpose.equals(Purpose.WEIGHT) )
        stripper.zeroOutColumnOutsideDomain(result, col);
      }
    }


  private double[][] makeValueArray( int[] indices )
    {
    double[][] result = new double[indices.length][];
    // Copies are needed only when some rows will be overwritten, so the NaN and zero writes go to
    // clones rather than to the arrays the columns returned.
    boolean needsClone = stripper.hasExcludedRows();
    for( int i = 0; i < indices.length; i++ )
      {
      // A missing column is left null rather than throwing.
      if( data.length > indices[i] ) // Indices past the end of the data give a null column
        {
        result[i] = data[indices[i]].getValues();
        if( needsClone )
          result[i] = result[i].clone();
        }
      else
        result[i] = null;
      }
    return result;
    }


  public final DataSubset getPositionStatisticsData()
    {
    // The indices list coordinate dimensions first, then statistic dimensions; strings are filled
    // only for the categorical ones.
    int[] indices = info.getPositionStatisticsIndices();
    double[][] values = getValues( indices );
    String[][] strings = getStringsForDimensionIndices( indices, false );
    double[] weights = getWeights();
    return new DataSubset( values, strings, weights, cases );
    }


  public final DataSubset getFacetingData()
    {
    int[] indices = info.getPurposeIndices( Purpose.FACET );
    double[][] values = getValues( indices );
    String[][] strings = getStringsForDimensionIndices( indices, false );
    double[] weights = getWeights();
    return new DataSubset( values, strings, weights, cases );
    }

  private double[] getWeights()
    {
    // Only the first WEIGHT dimension is used. With none, getValues returns a zero-length array
    // and this method returns null.
    double[][] weights = getValues( info.getPurposeIndices( Purpose.WEIGHT ) );
    if( weights != null && weights.length > 0 )
      return weights[0];
    return null;
    }


  final void fixLengths( VarSet right )
    {
    // Acts only when exactly one of the two sets has length zero: that set takes the other's count
    // of unique cases. If both are zero or both nonzero, nothing changes.
    if( getLength() == 0 && right.getLength() != 0 )
      setUnknownLengths( right.getCases().countUniqueCases() );

    if( right.getLength() == 0 && getLength() != 0 )
      right.setUnknownLengths( getCases().countUniqueCases() );
    }


  private void setUnknownLengths( int length )
    {
    // Applies only when every dimension is special; otherwise the length stays 0. In that case
    // each column is resized and the cases become indexing cases of the new length.
    if( info.allSpecial() )
      {
      for( int d=0; d<degree(); d++)
      data[d].setLength(length);
      cases = Cases.makeIndexing(length);
      }
    }


  /**
   * Rows are compared by case ID and value regardless of order, and each set's rows are checked
   * against the other's. Sets are equal when the domains match and every row appears in both.
   */
  public final boolean equals( Object obj )
    {
    if( obj == this )
      return true;

    if( !(obj instanceof VarSet) )
      return false;

    VarSet other = (VarSet) obj;

    if( !domain.equals( other.domain) )
      return false;

    // Each row scans all of the other set's rows, in both directions, so the cost grows with the
    // product of the two lengths.
    for( int i=0; i<getLength(); i++ )
      {
      if( !hasDataRow(i, other) )
        return false;
      }
    for( int i=0; i<other.getLength(); i++ )
      {
      if( !other.hasDataRow(i, this) )
        return false;
      }
    return true;
    }


  private boolean hasDataRow( int index, VarSet other )
    {
    // Finds a row in other with the same case ID and identical values in every dimension; a
    // matching case ID with different values keeps searching.
    int caseID = cases.getCase(index);
    for( int otherIndex=0; otherIndex<other.getLength(); otherIndex++ )
      {
      int otherCaseID = other.cases.getCase(otherIndex);
      if( caseID == otherCaseID )
        {
        if( isSameRow( index, other, otherIndex ) )
          return true;
        }
      }
    return false;
    }


  private boolean isSameRow( int rowIndex, VarSet other, int otherRowIndex )
    {
    // The loop runs over this set's degree; the domains are checked equal before this is reached.
    for( int dim=0; dim<degree(); dim++)
      {
      Object dataValue      = data[dim].get( rowIndex );
      Object otherDataValue = other.data[dim].get( otherRowIndex );
      if( !dataValue.equals(otherDataValue) )
        return false;
      }
    return true;
    }

  public final int hashCode()
    {
    // Uses only the domain, which equals requires to match, so equal sets always share a hash
    // code.
    return domain.hashCode();
    }


  }
