package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.accelerator.util.ModifiableRow;
import com.qualara.vis.accelerator.util.VariableDictionary;
import com.qualara.vis.accelerator.util.VariableDictionarys;
import com.qualara.vis.accelerator.util.VariableProperties;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Abstract {@link Source Source} that provides an appropriate
 * {@link VariableDictionary VariableDictionary}, necessary metadata, and 
 * a useful number of copies of the source rows in its result.
 * @param  <RI>  Input row type.
 * @param  <RO>  Output row type.
 */
abstract class CopyingSource<RI extends Row,RO extends Row> extends WrappedSource {
  
  /** Number of copies desired of each row. */
  private final int copiesWanted;
    
  /** Dictionary of original (wrapped) source. */
  private final VariableDictionary wrappedDictionary;
  
  /** Derived source dictionary. */
  final VariableDictionary dictionary;
  
  /** Creates a source that yields copiesWanted copies of each row of the
   *  wrapped source.
   */
  CopyingSource( final Source wrapped, 
                 final int copiesWanted ) {
    super( wrapped );
    
    this.copiesWanted = copiesWanted;
    
    this.wrappedDictionary = new VariableDictionary( wrapped );
    // Both dictionaries are built from the same source; only dictionary is visible to subclasses
    // and feeds the metadata getters, while wrappedDictionary reads the incoming rows.
    this.dictionary        = new VariableDictionary( wrapped );
  }
  
  public final Iterator<RO> iterator( final Collection examples ) 
  throws VisualizationException {
    final Iterator base = wrapped.iterator( examples );
    // Each base row is handed to modify copiesWanted times, with iter telling the copies apart.
    return new OutputIterator<RI,RO>( wrappedDictionary, base, copiesWanted ) {
      protected RO modify( final ModifiableRow row, 
                           final int iter ) {
        return CopyingSource.this.modify( row, iter );
      }
    };
  }
  
  /** Returns the output row made from the given row, as appropriate to this Source.
   *
   * @param pointCount which of the copies of the current row is being produced.
   */
  protected abstract RO modify( final ModifiableRow row, final int pointCount );
  
  public final int size() throws VisualizationException {
    // Always exactly copiesWanted rows per wrapped row; the product is int, so very large counts
    // overflow.
    return wrapped.size() * copiesWanted;
  }

//------------------------------------------------------------------------------------------------
//
//      Metadata
//
//------------------------------------------------------------------------------------------------
  
  /** Collects the results of the named {@link VariableProperties} method for all
   * variables; returns null if they are all null. */
  private <R> R[] getResultArray( final String method ) {
    final List result = VariableDictionarys.getAllResults( dictionary, method );
    // Returns null only when every variable's value is null; a mix of null and non-null still
    // gives an array.
    if ( Utilities.allIdentical( result, null ) )
      return null;
    // The array's component type comes from the reflected return type, so the cast to R[] holds
    // only when the caller's R matches that method.
    return (R[]) Utilities.toArray( getReturnType( method ), result );
  }
  
  public final String[] getVariables() { return getResultArray( "getVariableName"               ); } 
  public final VariableType[] getType()    { return getResultArray( "getType"                      ); }
  public final FormatSpecification[] getOutputFormats()     { return getResultArray( "getOutputFormat"              ); }
  public final String[] getVariableLabels() { return getResultArray( "getVariableLabel"             ); }
  public final String[] getColumnLabels()   { return getResultArray( "getColumnLabel"               ); }
  public final String[][] getMultipleResponseComponents(){ return getResultArray( "getMultipleResponseComponents" ); }
  public final String[] getDateInputFormats(){ return getResultArray( "getDateInputFormat" ); }
    
  public final String getID() {
    return wrapped.getID();
  }
  
  public final void freeContents() {
    wrapped.freeContents();
  }
  
  /** Gets the user-visible name of this source. */
  public final String getName() {
    return wrapped.getName();
  }
  
  private static Class getReturnType( final String methodName ) {
    try {
      // Resolves a public, no-argument method by name; a misspelled name in the getters above only
      // fails at runtime.
      return VariableProperties.class.getMethod( methodName ).getReturnType();
    } catch ( final NoSuchMethodException e ) {
        throw new RuntimeException( "Never should happen", e );
    }
  }
  
}
