package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.datatrans.Col;
import com.qualara.gpl.hidden.translator.datatrans.Collapse;
import com.qualara.gpl.hidden.translator.datatrans.Eval;
import com.qualara.gpl.hidden.translator.datatrans.Index;
import com.qualara.gpl.hidden.translator.datatrans.Iter;
import com.qualara.gpl.hidden.translator.datatrans.MapVariable;
import com.qualara.gpl.hidden.translator.datatrans.MultipleResponseVariable;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Abstract class that creates appropriate data trans.
 */
public abstract class DataTrans {
	
	/** The library. */
	protected static final Library lib = GplLibrary.getInstance();
	
	/**
	 * Simple constructor.
	 */
	protected DataTrans() {
	}
	
	/** Builds the Variable Specification based on the Program Statement and data source name.
	 * @param statement the program statement, eg POINT.
	 * @param sourceName the name of the data source to build the variable specification for. May be null.
	 * @throws UnsupportedFunctionException if the data transform is not supported.
	 * @throws UnrecognizedIdentifierException if the src variable (or for mapVariables(), sep variable) cannot be found.
	 * @throws TranslationFailureException 
	 */
	protected abstract VariableSpecification buildVariableSpecification(ProgramStatement statement, String sourceName) throws UnrecognizedIdentifierException, TranslationFailureException, UnsupportedFunctionException;
	
	/**
	 * gets an appropriate datatrans reference.
	 * Instances are not cached but newly created every time.
	 */
	static DataTrans getDataTrans(Statement owner, GlobalPool env, Function f) {
		// Functions are tested in order by equality; only some transforms receive the pool, and
		// mapVariables also needs the owning statement.
		if (f.equals(lib.getFunction("col")))
			return new Col(env);
		if (f.equals(lib.getFunction("eval")))
			return new Eval();
		if (f.equals(lib.getFunction("collapse")))
			return new Collapse(env);
		if (f.equals(lib.getFunction("index")))
			return new Index();
		if (f.equals(lib.getFunction("iter")))
			return new Iter();
		if (f.equals(lib.getFunction("mapVariables")))
			return new MapVariable(owner, env);
		if (f.equals(lib.getFunction("mr")))
			return new MultipleResponseVariable(env);
		// Unknown functions are rejected rather than mapped to a default transform.
		throw new IllegalArgumentException("Unrecognized function " + f);
	}
}
