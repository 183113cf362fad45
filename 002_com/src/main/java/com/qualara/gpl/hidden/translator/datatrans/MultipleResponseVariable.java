/*
 * Builds a multiple-response variable specification from a call with named parameters. The first
 * parameter is a function call whose primitive arguments name existing source variables. Each name
 * is resolved through the global pool and added as a response, in argument order. An optional
 * label parameter replaces the default label, which is the variable's own name. The MRdata
 * parameter decides whether the components are treated as categories.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.hidden.translator.GlobalPool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Iterator;
import java.util.List;

public class MultipleResponseVariable extends DataTrans
{

	/**
	 * Component variable names are resolved through this pool while the specification is built.
	 */
	GlobalPool globalPool;

	public
	MultipleResponseVariable( GlobalPool globalPool ) { super();
		this.globalPool = globalPool;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected VariableSpecification
	buildVariableSpecification( ProgramStatement statement, String variableName )
			throws
				UnrecognizedIdentifierException,
				TranslationFailureException,
				UnsupportedFunctionException
	{

		String         mrLabel         = variableName;
		NamedArgument  arg             = (NamedArgument) statement.getFunctionCall().getArgument();
		List           args            = arg.getParameters();
		FunctionCall   componentsFc;

		// This check guards only against a null first entry. A first entry that is present must be
		// a function call, or the cast below fails.
		if (args.get(0) == null) {
			throw new IllegalArgumentException( "Expected component variable expression" );
		}

		PrimitiveArgument               pa              = (PrimitiveArgument) ((FunctionCall) args.get( 0 )).getArgument();
		MultipleResponseVariableSpecification spec = new MultipleResponseVariableSpecification();
		Iterator iter = pa.getPrimitives().iterator();
		Primitive compPrim;

		// Each component must be a variable name whose pool entry is a source variable
		// specification. Any other kind fails one of the casts. Responses are added in the order
		// the arguments appear.
		while ( iter.hasNext() ) {
			compPrim = (Primitive) iter.next();
			spec.addResponse(
				(SourceVariableSpecification) globalPool.getVariableSpecification( (VariableName) compPrim )
			);
		}

		// The label call's first primitive argument must be a string primitive. For a label of
		// "Brands", the specification is labelled "Brands" instead of the variable name.
		componentsFc = arg.getParameter( lib.getType("LabelLiteral") );

		if (componentsFc != null) {
			mrLabel = ((StringPrimitive) componentsFc.getPrimitiveArgument(0)).getString();
		}

		spec.setLabel( mrLabel );
		// The flag is the negation of the dichotomy test. A dichotomous or absent MRdata parameter
		// gives false, and a nondichotomous one gives true.
		spec.setCategoryComponents( ! isDichotomous( arg.getParameter( lib.getType( "MRdata" ))));
		return spec;
	}

	/**
	 * Decides the flag by comparing the MRdata call's function with the library's data.dichotomous
	 * and data.nondichotomous functions. Any other function raises UnsupportedFunctionException.
	 */
	private static boolean
	isDichotomous( FunctionCall dichOrNonDich ) throws UnsupportedFunctionException
	{
		// a missing MRdata parameter counts as dichotomous
		boolean result = false;
		if (dichOrNonDich != null) {
			Function f = dichOrNonDich.getFunction();
			if (f.equals( lib.getFunction( "data.dichotomous" ) )) {
				result = true;
			} else if (f.equals( lib.getFunction( "data.nondichotomous" ) )) {
				result = false;
			} else {
				throw new UnsupportedFunctionException(f);
			}
		} else {
			result = true;
		}
		return result;
	}

}
