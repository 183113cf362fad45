package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Name;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience-methods for manipulating trees of GPL objects.
 *
 * <p>
 * These methods are wrappers for GPL tree manipulations.
 * Note that some methods here do not throw {@link NullPointerException}
 * if an input parameter is null.
 * </p>
 *
 */
public final class Specifications {
/**
 * Library of recognized entities.
 */
private static final Library lib = GplLibrary.getInstance();

    private Specifications() {
    }
    
	/**
	 * Gets a list of program statements in this specification.
	 * <p>
	 * This is a convenience method.
	 * The client can check statement labels and cast to <code>ProgramStatement</code> instances.
	 * </p>
	 *
	 * @param spec   statement list in which to search
	 * @param label statement label to get in the specification.
	 * @return a list of statements in the specification with that label
	 */
    public static List<Statement> getStatements(final StatementList spec, final StatementLabel label) {
		
        // Allocated to full size, then trimmed once the matching statements are known.
        final List<? extends Statement> all = spec.getStatements();
        final ArrayList<Statement> result = new ArrayList<Statement>(all.size());
        for (Statement s : all) {
			if (label.equals(s.getLabel())) {
				result.add( s);
			}
		}
		result.trimToSize();
		return result;
	}

	/**
	 * Find a statement in the list.
	 * <p>
	 * This is a convenience method.
	 * The client can cast the statement to <code>ProgramStatement</code> if needed.
	 * </p>
	 *
	 * @param spec   statement list in which to search
	 * @param label	  label of the statement sought
	 * @param name statement name
	 * @return the statement, or {@code null} if no such statement
	 */
    public static Statement findStatement(final StatementList spec, final StatementLabel label, final Name name) {

        for (final Statement statement : spec.getStatements()) {
			
			// Only program statements carry names; a comment with the same label is skipped.
			if (label.equals(statement.getLabel()) && statement instanceof ProgramStatement) {
				
				final List<? extends Name> names = ((ProgramStatement)statement).getNames();

				final int namesSize = names.size();
				
				for (int i = 0; i< namesSize; i++) {
					
					final Name candidate = names.get( i);

					// The name must be of the same class as well as equal, because
					// VariableName.equals ignores whether a name is system or user.
					if (name.getClass().equals( candidate.getClass()) && name.equals( candidate)) {
						
						return statement;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the <code>ELEMENT</code> statements in a specification.
	 *
	 * @param spec  gpl specification
	 * @return a possibly empty list of <code>ELEMENT</code> statements
	 */
    public static List getElementStatements(final StatementList spec) {
		
		return getStatements( spec, lib.getStatementLabel("ELEMENT"));
	}

	/**
	 * Gets the algebra expression for an aesthetic, blended over all
	 * <code>ELEMENT</code> statements in a specification.
	 *
	 * @param spec   specification
	 * @param aesthetic algebra function name, such as <code>'Position'</code>
	 * @param dimensionIndex the index of the algebra function parameter corresponding to a dimension, such as 0
	 * @return An aggregated algebra expression
	 */
    public static Expression getAestheticExpression(final StatementList spec, final Type aesthetic, final int dimensionIndex) {
		
		// Each ELEMENT statement contributes one component, and all the components are blended
		// into one expression.
		final List elementStatements = getStatements(spec, lib.getStatementLabel("ELEMENT"));
		final List<Expression> aesComponents = new ArrayList<Expression>(elementStatements.size());
        final Iterator iter = elementStatements.iterator();
		while (iter.hasNext()) {
			// Assumes every ELEMENT statement is a ProgramStatement; anything else throws
			// ClassCastException.
			final ProgramStatement element = (ProgramStatement)iter.next();
			aesComponents.add( getAestheticExpression(element, aesthetic, dimensionIndex));
		}
		
		return Expressions.blend( aesComponents.toArray( new Expression[ aesComponents.size()]));
	}
	
	/**
	 * Gets the algebra expression for an aesthetic.
	 *
	 * @param element   element
	 * @param aesthetic algebra function name, such as <code>'Position'</code>
	 * @param dimensionIndex the index of the algebra function parameter corresponding to a dimension, such as 0
	 * @return An algebra expression
	 */
    public static Expression getAestheticExpression(final ProgramStatement element, final Type aesthetic, final int dimensionIndex) {
		
        final FunctionCall elementFC = element.getFunctionCall();
        // Missing aesthetic, no algebra call, or more than one algebra call each throw
        // IllegalArgumentException.
        final FunctionCall fc = elementFC.getNamedArgument(aesthetic);
        if (fc == null) {
            throw new IllegalArgumentException("No " + aesthetic + " argument in " + elementFC);
        }

		List algebraFC = FunctionCalls.getFunctionCalls(fc, lib.getType("Algebra"));
		
        if (algebraFC.isEmpty()) {
            throw new IllegalArgumentException("No algebra argument in " + fc);
        }
		if (algebraFC.size() > 1) {
            throw new IllegalArgumentException("Expected 1 algebra argument (not " + algebraFC.size() + ") in " + fc);
		}

		// The algebra call's first primitive argument is taken as the expression; the given
		// dimension index is extracted from it.
		return Expressions.getDimension((Expression)((FunctionCall)algebraFC.get(0)).getPrimitiveArgument(0), dimensionIndex);
	}
	
    public static List getFunctionCalls(final Specification specification, final Function f) {
		
		return  getFunctionCalls( specification.getStatements(), f);
	}
	
    public static List<FunctionCall> getFunctionCalls(final StatementList statementList, final Function f) {
		
		return getFunctionCalls( statementList.getStatements(), f);
	}
	
    private static List<FunctionCall> getFunctionCalls(final List statements, final Function f) {
		
		// Only program statements are searched; comment statements add nothing.
		final List<FunctionCall> calls = new ArrayList<FunctionCall>(8);
		for (int i=0; i < statements.size(); i++) {
			final Object s = statements.get( i);
			if (s instanceof ProgramStatement) {
				calls.addAll( FunctionCalls.getFunctionCalls(  ((ProgramStatement)s).getFunctionCall(), f));
			}
		}
		return calls;
	}

	/**
	 * Gets the maximum data dimension referenced by <code>&lt;Algebra_block&gt;</code>s in the
	 * specification.
	 *
	 * @param spec   specification to query
	 * @return the dimension count
	 */
    public static int getDimensionCount(final StatementList spec) {

        final List elementStatements = getStatements(spec, lib.getStatementLabel("ELEMENT"));
        // Stays -1 when no element has an algebra inside a Position argument.
        int result = -1;
        final Iterator iter = elementStatements.iterator();

        while (iter.hasNext()) {
            final ProgramStatement element =  (ProgramStatement)iter.next();
            final FunctionCall positionFC = element.getFunctionCall().getNamedArgument(lib.getType("Position"));
            if (positionFC != null) {
                List algbraFunctions = FunctionCalls.getFunctionCalls(positionFC, lib.getType("Algebra"));
                final Iterator iterFC = algbraFunctions.iterator();
                while (iterFC.hasNext()) {
                    final FunctionCall fc = (FunctionCall)iterFC.next();
                    // Keeps the largest dimension count over all elements and all of their algebra
                    // calls.
                    result = Math.max(result, ((Expression)fc.getPrimitiveArgument(0)).getDimensionCount());
                }
            }
         }
        return result;
	}
}
