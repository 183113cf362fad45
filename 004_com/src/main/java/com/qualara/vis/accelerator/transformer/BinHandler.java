package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.Dimension;
import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.Utilities;
import com.qualara.vis.accelerator.metadata.BinMetaData;
import com.qualara.vis.accelerator.metadata.RectBinMetaData;
import com.qualara.vis.accelerator.preparer.GroupUtilities;
import com.qualara.vis.accelerator.query.group.BinSpec;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Utility class that handles the bins of an element. */
final class BinHandler {
  
  /** Item for which bins are handled. */
  private final ElementSpecification element;
  
  private final Collection<? extends BinMetaData> binMetas;
  
  private final int nDims;
  
  /** Returns a BinHandler for the indicated element. */
  static BinHandler getInstance( final ElementSpecification element,
                                 final Collection<? extends BinMetaData> binMetas ) {
    // The dimension count is worked out once here, because getBinDimensions needs it to expand the
    // bin method.
    final int nDims = GroupUtilities.getDimCount( element );
    return new BinHandler( element, binMetas, nDims );
  }
  
  private BinHandler( final ElementSpecification element,
                      final Collection<? extends BinMetaData> binMetas,
                      final int nDims ) {
    // Pre:
    assert element != null;
    this.element = element;
    assert binMetas != null;
    this.binMetas = binMetas;
    assert nDims >= 0;
    this.nDims = nDims;
  }

  
//------------------------------------------------------------------------------------------------
// Methods: 
//------------------------------------------------------------------------------------------------
  
  /** Modifies all {@link BinStatisticSpecification bin statistic specs} for the
   * bins in the binMetas of this element. */
  void modifyBinSpecs() {
    // Update binStatistics for correctness:
    final List<BinStatisticSpecification> binStats;
    binStats = Utilities.getElements( element.getStatistics(), BinStatisticSpecification.class );
    for ( final BinStatisticSpecification binStat : binStats ) {
      modifyBinSpec( binStat );
    }
  }
  
  /** Returns true iff the indicated dim is binned. */
  boolean isBinned( final Dimension dim ) {
    final List<BinStatisticSpecification> binStats;
    binStats = Utilities.getElements( element.getStatistics(), BinStatisticSpecification.class );
    for ( final BinStatisticSpecification binStat : binStats ) {
      if ( Utilities.getBinDimensions( binStat, nDims ).contains( dim ) )
        return true;
    }
    return false;
  }
  
  /** Modifies the indicated binStat so that it reflects the actual bining of
   * the data. */
  private void modifyBinSpec( final BinStatisticSpecification binStat ) {
    // Aggregate binning is replaced by binning on all dimensions:
    if ( BinMethodType.AGGREGATE.equals( binStat.getMethod() ) )
      binStat.setMethod( BinMethodType.ALL_DIMENSIONS );
    
    final Collection<BinMetaData> useBinMetas = getBinMetaData( binStat, binMetas );
    // No matching metadata leaves the spec as it is, apart from the AGGREGATE rewrite above.
    if ( useBinMetas.isEmpty() ) return;
    if ( useBinMetas.size() > 1 )
      throw new UnsupportedOperationException( "Only single binMetas are currently supported" );
    final BinMetaData binMeta = useBinMetas.iterator().next();
    if ( binMeta instanceof RectBinMetaData ) {
      final RectBinMetaData rectBinMeta = (RectBinMetaData) binMeta;
      modifyBinSpec( binStat, rectBinMeta.getBinSpecs() );
    } else
      throw new IllegalArgumentException( "Unsupported metadata: " + binMeta );
  }
  
  /** Returns the members of binMetas that are relevant for the given binStat. */
  private Collection<BinMetaData> getBinMetaData( final BinStatisticSpecification binStat,
                                                  final Collection<? extends BinMetaData> binMetas ) {
    assert binStat != null;
    assert binMetas != null;
    // Deduce applicable dims:
    final List<? extends Dimension> dims = Utilities.getBinDimensions( binStat, nDims );
    // Decide which, if any, binMetas match the dims:
    final Collection<BinMetaData> result = new ArrayList<BinMetaData>();
    for ( final BinMetaData meta : binMetas ) {
      final Collection<? extends Dimension> metaDims = meta.getDimensions();
      final Collection<Dimension> metaDimsCopy = new HashSet<Dimension>( metaDims );
      // Works on a copy so the metadata's own dimension collection is not changed; any shared
      // dimension counts as a match.
      metaDimsCopy.retainAll( dims );
      if ( !metaDimsCopy.isEmpty() )
        result.add( meta );
    }
    return result;
  }
  
  /** Modifies the indicated binStatSpec to have the indicated binning. */
  private static void modifyBinSpec( final BinStatisticSpecification binStatSpec,
                                     final Map<? extends Dimension, ? extends BinSpec> binSpecs ) {
    final int size = binSpecs.size();
    final List<Integer  > newDimensions = new ArrayList<Integer  >( size );
    final List<DataValue> binStarts     = new ArrayList<DataValue>( size );
    final List<DataValue> binWidths     = new ArrayList<DataValue>( size );
    // Output order follows the map's iteration order, and the dimension, start and width lists
    // stay aligned index by index.
    for ( final Map.Entry<? extends Dimension, ? extends BinSpec> binSpecEntry : binSpecs.entrySet() ) {
      final Dimension dim = binSpecEntry.getKey();
      final BinSpec binSpec = binSpecEntry.getValue();
      // Returns before anything is written, so one categorical dimension leaves the whole spec
      // untouched rather than half updated.
      if ( binSpec.getData().getUnit().equals( Unit.CATEGORY ) )
        // Categories are not binned: leave the spec unchanged
        return;
      newDimensions.add( dim.getDim() );
      binStarts.add( binSpec.getBinStart() );
      binWidths.add( binSpec.getBinWidth() );
    }
    assert newDimensions.size() == size;
    binStatSpec.setDimensions( toArray( newDimensions ) );
    assert binStatSpec.getMethod() == null || !binStatSpec.getMethod().equals( BinMethodType.AGGREGATE );
    // Explicit dimensions replace the bin method, so the method is cleared.
    binStatSpec.setMethod( null );
    assert binStarts.size() == size;
    binStatSpec.setBinStart( binStarts.toArray( new DataValue[ binStarts.size() ] ) );
    assert binWidths.size() == size;
    binStatSpec.setBinWidth( binWidths.toArray( new DataValue[ binWidths.size() ] ) );
  }
  
  /** Returns a new array of <code>int</code>s based on the indicated List of
   * Integers. */
  private static int[] toArray( final List<Integer> integers ) {
    final int[] result = new int[ integers.size() ];
    for ( int i = 0, n = integers.size(); i < n; i++ )
      result[ i ] = integers.get( i );
    return result;
  }

}
