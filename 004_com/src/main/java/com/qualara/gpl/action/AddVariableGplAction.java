/*
 * Adds one data variable to a GPL specification, together with the source statement it reads from.
 * The constructor fixes a preferred source name once. modify does nothing if a DATA statement for
 * the variable already exists; otherwise it picks or adds a SOURCE statement, then adds a DATA
 * statement whose col call refers to that source by name. All statements are built through the
 * shared library singleton, and argument or statement errors are rethrown as GplActionException.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.AddVariableActionSpecification;
import com.qualara.vis.specification.action.DataSourceType;
import com.qualara.vis.specification.action.UnitType;
import com.qualara.vis.util.Copyright;

import java.util.regex.Pattern;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddVariableGplAction implements GplAction {
    /**
     * Matches any single character that is not a Unicode letter, digit or underscore, so a source
     * location can be turned into a name-safe suffix.
     */
    private static final Pattern NON_NAME_PATTER = Pattern.compile("[^\\p{L}\\p{N}_]");
    private Library lib = GplLibrary.getInstance();
    private AddVariableActionSpecification spec;
    /**
     * Fixed at construction as the preferred source name;
     * createAndAddDataSourceStatementIfNecessary may add a numeric suffix for one call without
     * changing this field.
     */
    private final String sourceName;

    public AddVariableGplAction(AddVariableActionSpecification addVar) {
        spec = addVar;
        if (addVar.getSourceName() != null) {
            sourceName = addVar.getSourceName();
        } else {
            // generate source name from location
            String base = NON_NAME_PATTER.matcher(addVar.getSourceLocation()).replaceAll("_");
            sourceName = addVar.getSourceType().toString() + base;
        }

    }

    public void modify(Specification spec) throws GplActionException {
        if (spec == null)
            throw new GplActionException("The specification to be modified was null");

        // Makes the action repeatable for a variable name: a second run finds the DATA statement
        // and adds nothing, not even a source.
        if (!variableExists(spec)) {
            // only add the variable if it doesn't exist
            String localSouceName = createAndAddDataSourceStatementIfNecessary(spec);
            spec.add(createVarStatement(localSouceName));
        }

    }

    /**
     * @param sourceName the name of the source the variable is read from
     * @return the new data statement for the variable
     * @throws GplActionException
     */
    private Statement createVarStatement(String sourceName) throws GplActionException {
        try {
            NamedArgument params = new NamedArgument();
            FunctionCall source =
                    new FunctionCall(lib.getFunction("source"), new PrimitiveArgument(new SourceName(sourceName)));
            params.addParameter(source);

            // Only these four unit types add a unit call; any other value, including null, leaves
            // the column without one.
            if (spec.getUnit() == UnitType.CATEGORICAL)
                params.addParameter(new FunctionCall(lib.getFunction("unit.category")));
            else if (spec.getUnit() == UnitType.CURRENCY)
                params.addParameter(new FunctionCall(lib.getFunction("unit.currency")));
            else if (spec.getUnit() == UnitType.CURRENCY_DOLLAR)
                params.addParameter(new FunctionCall(lib.getFunction("unit.currency.dollar")));
            else if (spec.getUnit() == UnitType.TIME)
                params.addParameter(new FunctionCall(lib.getFunction("unit.time")));

            // The name call carries the field to read from the source, while the variable name
            // becomes the statement's own name, so the two can differ.
            FunctionCall name = new FunctionCall(lib.getFunction("name"), new PrimitiveArgument(spec.getSourceFieldName()));
            params.addParameter(name);
            FunctionCall col = new FunctionCall(lib.getFunction("col"), params);
            return new ProgramStatement(lib.getStatementLabel("DATA"), col, spec.getVariableName());
        } catch (ArgumentException ae) {
            throw new GplActionException(ae);
        } catch (StatementMismatchException e) {
            throw new GplActionException(e);
        }
    }

    /**
     * @param spec
     * @return the name of the source statement the variable should use
     * @throws GplActionException
     */
    private String createAndAddDataSourceStatementIfNecessary(Specification spec)
            throws GplActionException {
        String localSouceName = sourceName;
        ProgramStatement exists = (ProgramStatement) Specifications.findStatement(spec, lib.getStatementLabel("SOURCE"),
                new SourceName(localSouceName));
        // No SOURCE statement has this name yet, so a new one is added and the unsuffixed name is
        // returned.
        if (exists == null)
            spec.add(createDataSourceStatement(localSouceName));
        else {
            // source with declared name exists, either add new or reuse old
            if (this.spec.getSourceName() != null) {
                // User specified name, reuse old
                return localSouceName;
            } else {
                ProgramStatement thisSource = createDataSourceStatement(sourceName); // only built for the comparison below
                // When the existing source's call is equivalent to the one this action would
                // build, the variable shares that source.
                if (exists.getFunctionCall().equivalent(thisSource.getFunctionCall())) // reuse the existing source if it is equivalent
                    return localSouceName;
                else {
                    // create a name by appending a number
                    int count;
                    // Probes name_1, name_2 and so on until a name with no SOURCE statement turns
                    // up. If the base name and name_1 are taken, count ends at 2 and the new
                    // source is name_2. Suffixed names are tested only for presence, not for
                    // equivalence.
                    for (count = 1; sourceExists(spec, localSouceName + "_" + count); count++) {
                        // keep trying names until we find one that doesn't exist
                    }
                    localSouceName += "_" + count;
                    spec.add(createDataSourceStatement(localSouceName));
                }
            }
        }
        return localSouceName;
    }

    /**
     * @param sourceName the name of the new source statement
     * @return the new source statement
     * @throws GplActionException
     */
    private ProgramStatement createDataSourceStatement(String sourceName) throws GplActionException {
        Statement dataSourceStatement = null;
        FunctionCall sourceFunction = null;
        try {
            // Checked before the type branches because both supported types pass the location as
            // their only argument.
            if (spec.getSourceLocation() == null)
                throw new GplActionException(
                        "source location required to create data source.");
            // A CSV type wraps the location in file inside csvSource, and a user source wraps it
            // in id inside userSource; any other type, including null, fails here.
            if (spec.getSourceType() == DataSourceType.CSV) {
                PrimitiveArgument param = new PrimitiveArgument(spec.getSourceLocation());
                FunctionCall file = new FunctionCall(lib.getFunction("file"), param);
                sourceFunction = new FunctionCall(lib.getFunction("csvSource"), new NamedArgument(file));
            } else if (spec.getSourceType() == DataSourceType.USER_SOURCE) {
                PrimitiveArgument param = new PrimitiveArgument(spec.getSourceLocation());
                FunctionCall userSource = new FunctionCall(lib.getFunction("id"), param);
                sourceFunction =
                        new FunctionCall(lib.getFunction("userSource"), new NamedArgument(userSource));
            } else {
                throw new GplActionException(
                        "Data source type " + spec.getSourceType() + " not yes supported");

            }
        } catch (ArgumentException ae) {
            throw new GplActionException(ae);
        }

        try {
            // The statement's name is the argument, which may be the suffixed form rather than the
            // field.
            dataSourceStatement =
                    new ProgramStatement(lib.getStatementLabel("SOURCE"), sourceFunction, sourceName);
        } catch (StatementMismatchException e) {
            throw new GplActionException(e);
        }

        return (ProgramStatement) dataSourceStatement;
    }

    /**
     * @param spec
     * @param sourceName
     * @return whether a source statement with the given name exists
     */
    private boolean sourceExists(Specification spec, String sourceName) {
        // Looks up a SOURCE statement by name only; its contents are not examined.
        ProgramStatement existingSource =
                (ProgramStatement) Specifications.findStatement(spec, lib.getStatementLabel("SOURCE"), new SourceName(sourceName));
        if (existingSource == null)
            return false;
        return true;
    }

    /**
     * @param spec
     * @return whether a data statement for the variable already exists
     * @throws GplActionException
     */
    private boolean variableExists(Specification spec) throws GplActionException {
        // check that variable doesn't already exist
        if (lib.getFunctionsForType(lib.getType("DATA")).size() < 1) {
            // Reached only when the library lists no functions of the DATA type; in that case the
            // spec is not searched at all.
            throw new GplActionException("Unable to find data type functions");
        }

        // Matches on the DATA label plus the variable name, so a variable with the same name but a
        // different source or field still counts as present.
        Statement found = Specifications.findStatement(spec, lib.getStatementLabel("DATA"),
                new UserVariableName(this.spec.getVariableName()));
        if (found != null)
            return true;
        return false;
    }

}
