/*
 * Translates a collapse statement into a copy of an existing variable specification that carries
 * an AggregationSpecification. Both the category variable and the sum variable are looked up in
 * the global pool by the single variable named in each one's algebra. MinPercent becomes a minimum
 * fraction, and an optional Other argument gives the name for the merged category. The copy leaves
 * the source variable unchanged, because the aggregation is attached only to the new object.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.hidden.translator.GlobalPool;
import com.qualara.gpl.hidden.translator.PrimitiveHelper;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.Variable;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Map;
import java.util.Set;

/**
 * Translator for collapse primitive
 */

public final class Collapse extends DataTrans {
//  ---------------------------------------------------------------------------------------- Members
    
    private final GlobalPool       globalPool;
    
//  ------------------------------------------------------------------------------------ Constructor
    
    
    public Collapse( GlobalPool globalPool ) {
      // The pool resolves variable names to the specifications built for earlier statements.
      this.globalPool   = globalPool;
    }

//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    protected VariableSpecification buildVariableSpecification( ProgramStatement stmt, String label ) throws UnrecognizedIdentifierException, TranslationFailureException, UnsupportedFunctionException {

      final FunctionCall fnCall = stmt.getFunctionCall(); 
      
      final NamedArgument argument = (NamedArgument)fnCall.getArgument();
      final VariableSpecification vs = getVariableSpecFromFunctionCall( argument.getParameter( lib.getType("Category") ) );
      // Aggregation is attached to a copy, so the pooled category specification stays without
      // aggregation. The copy carries no id from the original.
      VariableSpecification copy = copyVariableSpecification(vs);
      
      final VariableSpecification sv  = getVariableSpecFromFunctionCall(
                                              argument.getParameter( lib.getType("SumVariable") ));
      
      // The MinPercent parameter is expected to be present. Its first double can be null, and then
      // no minimum fraction is set.
      final Double  percent    = PrimitiveHelper.getFirstDoubleFromPrimitiveArg( (PrimitiveArgument)argument.getParameter(
                                            lib.getType("MinPercent") ).getArgument() );

      AggregationSpecification as = new AggregationSpecification();

      if(percent!=null){
        // The percentage is divided by 100, so a MinPercent of 5 gives a minimum fraction of 0.05.
        double fraction = percent.doubleValue() / 100;
        as.setMinFraction(new Double( fraction));
      }

      FunctionCall otherConstructor = argument.getParameter(lib.getType("Other"));
      
      // Without an Other argument no new category name is set on the aggregation.
      if ( otherConstructor != null ) {
        final String otherLabel = PrimitiveHelper.getFirstStringFromPrimitiveArg( (PrimitiveArgument)otherConstructor.getArgument() );
        as.setNewCategoryName( otherLabel  );
      } 
      
      // The sum variable specification is attached as it is, not copied.
      as.setSumVariable( sv );
      copy.setAggregationChild(as);

      return copy;
    }
    
    /**
     * Performs lookup by name of variable; the algebra must hold exactly one dimension and one term.
     * @param vsFn function get variable from
     * @return Variable
     */
    private VariableSpecification getVariableSpecFromFunctionCall( FunctionCall vsFn) throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {

      final NamedArgument            na        = (NamedArgument) vsFn.getArgument();
      // Reads the Algebra parameter's first primitive as an Expression. It must be an Expression
      // for the cast to succeed.
      final Expression               algebra   = (Expression)na.getParameter( lib.getType("Algebra") ).getPrimitiveArgument(0);
      
      // An algebra holding, for example, two dimensions or a two-term sum is rejected with
      // IllegalArgumentException. The lookup needs exactly one variable.
      if ( algebra.getDimensionCount() != 1) {
        throw new IllegalArgumentException( "Expected one dimension in " + vsFn);
      }
      
      if ( algebra.getTermCount() != 1) {
        throw new IllegalArgumentException( "Expected one term in " + vsFn );
      }
      
      // With one dimension and one term, the component at dimension 1, term 1 is the only one, and
      // it must be a Variable.
      final Variable var = (Variable)Expressions.getComponent( algebra, 1, 1 );
      
      // The result is whatever the pool holds for that variable name.
      return globalPool.getVariableSpecification( var.getVariableName() );
    }
    
/**
 * Creates a copy of the VariableSpecification, copying all of the attributes except categorical and id.
 */
     
    private static VariableSpecification copyVariableSpecification(VariableSpecification vs) {
      
      VariableSpecification vsCopy = null;
      
      if(vs==null){
        return null;
      }
      
      // The copy keeps the original's subtype, chosen from source, derived or expression variable
      // specifications.
      if ( vs instanceof SourceVariableSpecification ) {
        vsCopy = new SourceVariableSpecification();
      } else if ( vs instanceof DerivedVariableSpecification ) {
        vsCopy = new DerivedVariableSpecification();
      } else if ( vs instanceof ExpressionVariableSpecification ) {
        vsCopy = new ExpressionVariableSpecification();
      }
      
      // Attributes come back as a map from names to values, and each value is cast to String when
      // copied below.
      Map attributes = SpecificationConverter.getAttributes(vs);
      Set keys = attributes.keySet();
     
//Attributes we do not want to copy
      keys.remove("categorical"); 
      // Dropping id leaves the copy without the original's identifier. The categorical key is
      // dropped here because it is set directly from the getter below, not through the attribute
      // map.
      keys.remove("id");
      
      
      // The remaining keys are moved into an array so the loop below can set each attribute on the
      // copy by name.
      String[] keyArray = new String[keys.size()];
      keyArray = (String[]) keys.toArray(keyArray);
      
      vsCopy.setCategorical( vs.getCategorical() );
      
      for (int i = 0; i < keyArray.length; i++) {
        SpecificationConverter.setAttribute(vsCopy, keyArray[i], (String)attributes.get(keyArray[i]));
      }
      
      return vsCopy;
    }
}
