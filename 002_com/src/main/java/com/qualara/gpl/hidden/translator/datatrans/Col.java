/*
 * Translates a col statement into a SourceVariableSpecification for one column of a named source.
 * It reads the source name, finds that source's data specification in the global pool, and marks
 * the column as categorical, timed or weighted from the statement and from the source's own
 * statement. Optional NotIn and In arguments add filters to that source's data specification, so
 * the filters act on the source and not only on this variable. The variable's id is the
 * statement's variable name, not the column name.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.hidden.translator.DomainManager;
import com.qualara.gpl.hidden.translator.GlobalPool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

/**
 * Translator for col function
 */

public final class Col extends DataTrans {
//  ---------------------------------------------------------------------------------------- Members
    
    private final GlobalPool       globalPool;
    
//  ------------------------------------------------------------------------------------ Constructor
    
    
    public Col( GlobalPool globalPool ) {
      // The pool supplies data specifications by source name. Its gpl program is also searched for
      // the matching SOURCE statement.
      this.globalPool   = globalPool;
    }

//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    protected VariableSpecification buildVariableSpecification( ProgramStatement stmt, String label ) throws UnrecognizedIdentifierException, TranslationFailureException {

      final FunctionCall fnCall = stmt.getFunctionCall();     
      
      final NamedArgument argument = (NamedArgument)fnCall.getArgument();

      // Categorical is true only when the Unit parameter is the unit.category function. An absent
      // Unit means continuous.
      boolean isCategorical = isCategorical( argument );

      FunctionCall  sname = fnCall.getNamedArgument(lib.getType("SourceName"));
      
      // The source name is the first primitive of the SourceName argument.
      final SourceName sn = (SourceName)sname.getPrimitiveArgument(0);
      
      if ( sn == null ) {
        throw new IllegalArgumentException( "Source is missing for " + stmt );
      }

      final VariableName vName = (VariableName)stmt.getName();

      // The returned specification can be null. The NotIn and In branches below throw
      // UnsupportedOperationException in that case.
      DataSpecification dataSpec = globalPool.getDataSpecification( sn );

      final String colName = getFieldName( argument );

      SourceVariableSpecification svs = new SourceVariableSpecification ( colName, dataSpec, isCategorical  );

      // For a time unit, only an InputFormat parameter changes the specification: it sets the
      // input date format pattern.
      if(isTime(argument)){
        addTimeParams(argument, svs);
      }

      // The weight lookup runs for every col statement. If no SOURCE statement for sn exists, it
      // throws IllegalArgumentException even when no weight is involved.
      final VariableName weightName = getWeight(sn);

      // The variable is marked as the weight only when its name equals the variable named in the
      // source's WeightedVariable argument. A null weightName never matches.
      if(vName.equals(weightName))
        svs.setWeight(Boolean.TRUE);
      
      SpecificationConverter.setId( svs, vName.toString() );
     
      FunctionCall notInConstructor = stmt.getFunctionCall().getNamedArgument( lib.getType("NotIn") );
      
      if(notInConstructor!=null){

        if(dataSpec==null){
          throw new UnsupportedOperationException("No data spec for notIn()");
        }
        
        // The NotIn call's categories become a categorical domain. The filter built from it has
        // exclude set to true, so it excludes these values for this column.
        CategoricalDomainSpecification cds = DomainManager.createAndAddCategories( notInConstructor, new CategoricalDomainSpecification(), false );

        FilterSpecification filtSpec = new FilterSpecification();
        
        filtSpec.setDomain( cds );
        filtSpec.setSourceName( colName );
        filtSpec.setExclude( Boolean.TRUE );

        dataSpec.addFilter(filtSpec);
      }

      FunctionCall inConstructor = stmt.getFunctionCall().getNamedArgument( lib.getType("In") );
      
      if(inConstructor != null){
        
        if(dataSpec==null){
          throw new UnsupportedOperationException("No dataSpec for in()");
        }
        
        // The In call becomes an exact interval filter on this column, with exclude set to false.
        dataSpec.addFilter( createContinuousFilterSpec( inConstructor, colName ) );
      }
      
      return svs;
    }

    private VariableName getWeight(SourceName sn){

      // Looks up the SOURCE statement labelled with this source name in the whole program held by
      // the global pool.
      ProgramStatement stmt       = (ProgramStatement)Specifications.findStatement( globalPool.gpl, lib.getStatementLabel("SOURCE"), sn  );
      
      if ( stmt == null ) {
        throw new IllegalArgumentException( "No such source " + sn );
      }
      
      FunctionCall   namedArg       = stmt.getFunctionCall().getNamedArgument( lib.getType("WeightedVariable") );
      
      // A source without a WeightedVariable argument has no weight variable, and null is returned.
      if ( namedArg == null ) {
        return null;
      }
      
      Primitive prim = namedArg.getPrimitiveArgument( 0 );
      
      if ( prim == null ) {
        throw new NullPointerException("Found weight function but no variable inside of it.");
      }
      
      // The weight argument's first primitive must be a VariableName for this cast to succeed.
      return (VariableName)prim;
    }
    
    /**
     * Get name from col function call
     * @param argument named argument
     * @return the field name
     */
    private static String getFieldName( NamedArgument argument ) {
      // Expects a FieldName parameter whose argument is a PrimitiveArgument. Its concatenated text
      // is the column name used in the source specification and in filters.
      final PrimitiveArgument pArg = (PrimitiveArgument)argument.getParameter( lib.getType("FieldName") ).getArgument();
      return FunctionCalls.concatenate( pArg );
    }
    
    
    /**
     * Returns true only for unit.category. Any other unit, including unit.time, counts as
     * non-categorical.
     */
    private static boolean isCategorical( NamedArgument argument ){

      final FunctionCall functionCall = argument.getParameter( lib.getType("Unit"));

      if ( functionCall == null ) { // default to continuous
        return false;
      }

      return lib.getFunction( "unit.category" ).equals( functionCall.getFunction() );

    }
    
    /**
     * Builds one exact interval from optional Min and Max calls. Each bound is read as a
     * RealPrimitive. A Min of 0 and a Max of 10 give a range from 0 to 10. A missing Min or Max
     * leaves that bound null in the RangeSpecification.
     */
    private static FilterSpecification createContinuousFilterSpec( FunctionCall inConstructor, String targetName ){

      FunctionCall   minConstructor = inConstructor.getNamedArgument( lib.getType("Min") );
      FunctionCall   maxConstructor = inConstructor.getNamedArgument( lib.getType("Max") );

      DataValue min = null;
      DataValue max = null;
      
      if(minConstructor!=null){
        Primitive      value = minConstructor.getPrimitiveArgument( 0 );
        final double minRangeValue = ((RealPrimitive)value).getReal();
        min = new DataValue(minRangeValue);
      } 

      if(maxConstructor!=null){
        Primitive      value = maxConstructor.getPrimitiveArgument( 0 );
        final double maxRangeValue = ((RealPrimitive)value).getReal();
        max = new DataValue(maxRangeValue);
      }

      IntervalDomainSpecification ids = new IntervalDomainSpecification();

      RangeSpecification range = new RangeSpecification(min, max);
      
      range.setExact( Boolean.TRUE );
      
      ids.addDomainInterval( range );

      FilterSpecification filtSpec = new FilterSpecification();
      
      filtSpec.setDomain( ids );
      filtSpec.setSourceName( targetName );
      filtSpec.setExclude( Boolean.FALSE );
      
      return filtSpec;
    }
    
    /**
     * Same Unit lookup as isCategorical, but it matches unit.time.
     */
    private static boolean isTime( NamedArgument argument ){

      final FunctionCall functionCall = argument.getParameter( lib.getType("Unit"));

      if ( functionCall == null ) { 
        return false;
      }
     
      return lib.getFunction( "unit.time" ).equals( functionCall.getFunction() );
    }
    
    private static void addTimeParams( NamedArgument argument, SourceVariableSpecification svs ){
      final FunctionCall inFormat = argument.getParameter( lib.getType("InputFormat"));
    
      if(inFormat!=null){
        // The pattern is the string form of InputFormat's first primitive. With no InputFormat
        // parameter, no pattern is set.
        String format = inFormat.getPrimitiveArgument(0).toString();
        svs.setInputDateFormatPattern( format );
      }
    }
}
