package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.dataSource.CsvSource;
import com.qualara.gpl.hidden.translator.dataSource.MapSource;
import com.qualara.gpl.hidden.translator.dataSource.ReportSource;
import com.qualara.gpl.hidden.translator.dataSource.SavSource;
import com.qualara.gpl.hidden.translator.dataSource.SqlSource;
import com.qualara.gpl.hidden.translator.dataSource.UserSource;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.data.DataSpecification;

/**
 * converts a GPL DataSource definition (i.e. from a SourceStatement) into a Visualization Specification Data Source.<p>
 *
 * As well as performing the conversion, this class also provides capabilities for handling various aspects of source definitions.<p>
 */
public abstract class DataSourceConverter {
    
    /** The library. */
    protected static final Library lib = GplLibrary.getInstance();
    
    /**
     * gets an appropriate instance of DataSourceConverter based on the program statement, which
     * should be a source statement.
     * @param ps the statement.
     */
    public static DataSourceConverter getDataSourceConverter(ProgramStatement ps) {
        // Chosen by Function equality against the library; savSource and spssSource share one
        // converter. Each call returns a new instance.
        Function f = ps.getFunctionCall().getFunction();
        if (f.equals(lib.getFunction("csvSource")))
            return new CsvSource();
        if (f.equals(lib.getFunction("userSource")))
            return new UserSource();
        if (f.equals(lib.getFunction("mapSource")))
            return new MapSource();
        if (f.equals(lib.getFunction("sqlSource")))
            return new SqlSource();
        if (f.equals(lib.getFunction("savSource")) || f.equals(lib.getFunction("spssSource")))
            return new SavSource();
        if (f.equals(lib.getFunction("reportSource")))
        	return new ReportSource();
        // Any function not listed, including a non-source statement, is rejected here rather than
        // returning null.
        throw new IllegalArgumentException("Unrecognized function " + f);
    }
    
    /**
     * gets the DataSpecification for the statement, ie, the function call.
     * 
     * @param ps the function call involved with the data source.
     */
    public abstract DataSpecification getDataSpecification(FunctionCall ps) throws TranslationFailureException;
    
    /**
     * Checks to see if the specified function call uses a map key.
     * Not all of them do.
     * <p>
     * @param fc the FunctionCall of the source.
     * @return The map key, else {@code null}.
     */
    public String getMapKey(FunctionCall fc) {
    	// Sources without a Key argument return null, which SourceContainer treats as having no
    	// map key variable.
    	FunctionCall key = fc.getNamedArgument(lib.getType("Key"));
    	if (key == null) return null;
    	// Assumes the first primitive argument of Key is a Name; its identifier is later looked up
    	// as a user variable name.
    	return ((Name) key.getPrimitiveArgument(0)).getIdentifier();
    }
}
