package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the map statistics of the elements that are drawn on a map. A DATA statement
 * mapVariables(source(m)) names the features of the map source m (a SOURCE statement
 * mapSource(file(...), key(k))); an element whose position uses such a variable gets a map
 * statistic that reads the map file and joins its features to the data by the key variable k.
 */
final class MapStatisticBuilder {
    /**
     * A shared library instance, so functions, types and labels compare equal across calls.
     */
    private static final Library lib = GplLibrary.getInstance();

    private final Specification gpl;
    private final GlobalPool globalPool;

    /** The map variables and the mapSource statement each stands for. */
    private final Map<VariableName, ProgramStatement> mapVariables = new HashMap<VariableName, ProgramStatement>();

    MapStatisticBuilder(final Specification gpl, final GlobalPool globalPool) {
        this.gpl = gpl;
        this.globalPool = globalPool;
        // One pass over all statements. Only mapVariables statements whose source() names a
        // mapSource statement are kept; any other is left out of the map.
        for (final Statement statement : gpl.getStatements()) {
            if (statement instanceof ProgramStatement) {
                final ProgramStatement ps = (ProgramStatement) statement;
                if (ps.getFunctionCall().getFunction().equals(lib.getFunction("mapVariables"))) {
                    final ProgramStatement source = getMapSource(ps.getFunctionCall());
                    if (source != null) {
                        // The cast takes the name of a mapVariables statement to be a variable
                        // name.
                        mapVariables.put((VariableName) ps.getName(), source);
                    }
                }
            }
        }
    }

    /**
     * The map statistic of an element statement, or null when the element is not drawn on a map.
     */
    MapStatisticSpecification getMapStatisticSpecification(final Statement statement) {
        final ProgramStatement source = getMapSourceOfElement(statement);
        if (source == null) {
            return null;
        }
        final FunctionCall call = source.getFunctionCall();
        final MapStatisticSpecification spec = new MapStatisticSpecification();
        spec.setSource(FunctionCalls.concatenate((PrimitiveArgument) call.getNamedArgument(lib.getType("File")).getArgument()));
        final FunctionCall key = call.getNamedArgument(lib.getType("Key"));
        // The key is optional; without it neither the map key nor the key variable is set.
        if (key != null) {
            final String keyName = ((Name) key.getPrimitiveArgument(0)).getIdentifier();
            spec.setMapKey(keyName);
            // Any failure to find the key variable is reported as an unknown key, naming it.
            try {
                spec.setKeyVariable(globalPool.getVariableSpecification(new UserVariableName(keyName)));
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown map key variable " + keyName, e);
            }
        }
        return spec;
    }

    /**
     * An element on a map needs its cases aggregated per feature when one of its aesthetics
     * summarizes the data.
     */
    boolean isAggregateStatisticNeeded(final Statement statement) {
        if (getMapSourceOfElement(statement) == null) {
            return false;
        }
        // Only parameters holding a statistic count, and position's own statistic is left out. For
        // example color(summary.mean(salary)) makes this true, while a statistic inside position
        // alone does not.
        final NamedArgument argument = (NamedArgument) ((ProgramStatement) statement).getFunctionCall().getArgument();
        for (final FunctionCall parameter : argument.getParameters()) {
            if (parameter.getArgument() instanceof NamedArgument
                    && parameter.getNamedArgument(lib.getType("Statistic")) != null
                    && !parameter.getReturnType().equals(lib.getType("Position"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the variables read from a map source, which holds no data rows, from the
     * visualization.
     */
    void removeVariablesWithAMapSource() {
        final VisualizationSpecification visSpec = globalPool.getVisualizationSpecification();
        // Only col() variables of DATA statements whose source() names a mapSource statement are
        // removed; a name absent from the visualization is skipped.
        for (final Statement statement : Specifications.getStatements(gpl, lib.getStatementLabel("DATA"))) {
            final ProgramStatement ps = (ProgramStatement) statement;
            if (ps.getFunctionCall().getFunction().equals(lib.getFunction("col")) && getMapSource(ps.getFunctionCall()) != null) {
                final com.qualara.vis.specification.Specification variable = visSpec.getSpecification(ps.getName().getIdentifier());
                if (variable != null) {
                    visSpec.remove(variable);
                }
            }
        }
    }

    private ProgramStatement getMapSourceOfElement(final Statement statement) {
        // Only ELEMENT program statements can be drawn on a map.
        if (!(statement instanceof ProgramStatement) || !statement.getLabel().equals(lib.getStatementLabel("ELEMENT"))) {
            return null;
        }
        final FunctionCall position = ((ProgramStatement) statement).getFunctionCall().getNamedArgument(lib.getType("Position"));
        if (position == null) {
            return null;
        }
        // The first map variable found in the position expression decides the source.
        for (final UserVariableName name : com.qualara.gpl.syntax.expressions.Expressions.getVariableNames(ExpressionFinder.getExpression(position))) {
            final ProgramStatement source = mapVariables.get(name);
            if (source != null) {
                return source;
            }
        }
        return null;
    }

    /**
     * The mapSource statement named by the source() argument of a call, or null.
     */
    private ProgramStatement getMapSource(final FunctionCall call) {
        final FunctionCall sourceName = call.getNamedArgument(lib.getType("SourceName"));
        if (sourceName == null) {
            return null;
        }
        final ProgramStatement source = (ProgramStatement) Specifications.findStatement(gpl,
            lib.getStatementLabel("SOURCE"), (SourceName) sourceName.getPrimitiveArgument(0));
        // A SOURCE statement with another function is not a map source.
        if (source == null || !source.getFunctionCall().getFunction().equals(lib.getFunction("mapSource"))) {
            return null;
        }
        return source;
    }
}
