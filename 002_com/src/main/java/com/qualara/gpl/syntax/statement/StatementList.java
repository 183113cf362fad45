package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list of statements.
 *
 */
public class StatementList {

    /**
     * Access to statements and functions
     */
    Library lib = GplLibrary.getInstance();
	
	/**
     * List of statements for this specification.
     */
    private final List<Statement> statements;

	/**
	 * The acceptable labels
	 */
	private final Collection<StatementLabel> acceptableDefinitions;

    /**
     * If true, all statement labels are accepted.
     */
    private final boolean acceptsAll;

	/**
	 * Creates a new specification which only accepts certain labels.
	 *
	 * @param acceptableLabels Statement labels which can be added to this specification.
	 *
	 */
	StatementList(final String[] acceptableLabels) {

		
		// Labels are resolved through the library once here, so accepts compares label objects
		// rather than strings.
		acceptsAll = false;
		this.statements = new ArrayList<Statement>(10); 
		final Library lib = GplLibrary.getInstance();
		acceptableDefinitions = new ArrayList<StatementLabel>( acceptableLabels.length);
		
		for (int i =0; i < acceptableLabels.length; i++) {
			
			acceptableDefinitions.add( lib.getStatementLabel( acceptableLabels[i]));
		}
	}

		
	/**
	 * Creates a new statement list which accepts statements with any label.
	 *
	 */

	public StatementList() {

		acceptsAll = true;
		this.statements = new ArrayList<Statement>(10);
		acceptableDefinitions = null;
	}
    /**
     * Creates a statement list
     * @param s the initial statement 
     */
    public StatementList(Statement s) {
        this();
        this.add(s);
    }

	/**
	 * Appends a statement to this list.
	 *
	 * @param statement the statement to add
	 * @throws IllegalArgumentException if the statement is not accepted by this list
	 */
    public final void add(final Statement statement) {
		
        assert statement != null;
		if (! accepts( statement)) {
			
            throw new IllegalArgumentException("Statement " + statement + " is unacceptable to " + this);
		}

        statements.add(statement);
	}

	/**
	 * Inserts a statement into this list at the given index.
	 *
	 * @param index the index to add the statement
	 * @param statement the statement to add
	 * @throws IllegalArgumentException if the statement is not accepted by this list
	 */
    public final void add(final int index, final Statement statement) {
		
        assert statement != null;
		if (! accepts( statement)) {
			
            throw new IllegalArgumentException("Statement " + statement + " is unacceptable to " + this);
		}

        statements.add(index, statement);
	}

    /**
     * Return the index of the given statement
     * @param aStatement the statement
     * @return the index (-1 if the statement 
     * is not in the list)
     */
    public final int indexOf(Statement aStatement) {
        return statements.indexOf(aStatement);
    }
	/**
	 * Removes the statement from the specification.
	 * Only <code>ELEMENT</code>, <code>GUIDE</code>, <code>COORD</code>
	 * and <code>GRAPH</code> statements can be removed.
	 *
	 * @param statement the statement to remove
	 * @throws IllegalArgumentException if the statement can not be removed or is not in the list
	 */
    public final void remove(final Statement statement) {
		if (statement == null) {
			throw new NullPointerException( "Statement is null");
		}
        final StatementLabel label = statement.getLabel();
        // Only ELEMENT, GUIDE, COORD and GRAPH statements can be removed; any other label throws
        // before the list is searched.
        if (false == label.equals(lib.getStatementLabel("ELEMENT"))
                && false == label.equals(lib.getStatementLabel("GUIDE"))
                && false == label.equals(lib.getStatementLabel("COORD"))
                && false == label.equals(lib.getStatementLabel("GRAPH"))) {

			throw new IllegalArgumentException( label+" statements can not be removed");
		}
		
		// List.remove uses equals, which for ProgramStatement is identity, so only this same
		// object is removed.
		if (! statements.remove( statement)) {
			
			throw new IllegalArgumentException( "Statement not found in list");
		}
		assert ! statements.contains( statement);
    }

	/**
	 * Gets an unmodifiable list of the statements.
	 *
	 * @return the unmodifiable list of statements
	 */
	public List<Statement> getStatements() {

        return Collections.unmodifiableList(statements);
	}
	
	/**
	 * Whether the list accepts a specific statement label.
	 */
	public boolean accepts( final Statement statement) {

		// When acceptsAll is set the label collection is null and never consulted.
		return acceptsAll || acceptableDefinitions.contains( statement.getLabel());
	}
		
	/**
	 * Gets the number of graphs.
	 * If none are explicit, then 1 is returned
	 * @return the number of graphs.
	 */
	public int getGraphCount() {

		int result = 0;
        final Function graphBeginFunction = lib.getFunction("graphBegin");
		for (Statement statement : statements) {
			if (isGraph(statement, graphBeginFunction)) {
				result++;
			}
		}
		// A list with no graphBegin statement counts as one implicit graph.
		if (result == 0) {
			return 1;
		}
		return result;
	}

    /**
     * Gets the data statements
     *
     * @return the data statements for the GPL
     */
    public StatementList getData() {

        final StatementList result = new StatementList();
        for (Statement s : statements) {
            if (s.getLabel().isDataStatement()) {
                // Added directly to the field, skipping the accepts check in add.
                result.statements.add(s);
            }
        }
        return result;
    }

    /**
     * Gets the size of this statement list.
     *
     * @return the number of statements in this list
     */
    public int size() {
        return statements.size();
    }

    /**
     * Gets the statement at the given index.
     *
     * @param index the index of the desired statement
     * @return the statement at the index specified
     * @see java.util.List#get(int) 
     */
    public Statement get(final int index) {
        return statements.get(index);
    }

    /**
     * Gets the statements for the graph specifications.
     *
     * @param index zero-based index of graph
     * @return a source code fragment containing the statement(s) for that graph
     */
    public StatementList getGraph(final int index) {

        assert index < getGraphCount();
        StatementList result = new StatementList();
        int currentGraph = 0;
        final Function graphEndFunction = lib.getFunction("graphEnd");
        for (Statement statement : statements) {
            // Only graph statements are collected; a graphEnd closes the current graph and starts
            // a new one.
            if (statement.getLabel().isGraphStatement()) {
                result.statements.add(statement);
                if (isGraph(statement, graphEndFunction)) {
                    if (currentGraph == index) {
                        return result;
                    } else {
                        result = new StatementList();
                        currentGraph++;
                    }
                }

            }
        }
        // When the requested graph has no closing graphEnd, the statements collected since the
        // last graphEnd are returned.
        return result;
    }

    private boolean isGraph(Statement statement, Function fdef) {
        if (false == statement instanceof ProgramStatement) {
            return false;
        }

        StatementLabel label = lib.getStatementLabel("GRAPH");
        if (false == statement.getLabel().equals(label)) {
            return false;
        }
        final FunctionCall call = ((ProgramStatement) statement).getFunctionCall();
        return call.getFunction().equals(fdef);
    }

    public boolean equivalent(Object other) {
        if (false == other instanceof StatementList) {
            return false;
        }
        StatementList that = (StatementList) other;
        List<? extends Statement> thatStatements = that.getStatements();
        if (thatStatements.size() != this.statements.size()) {
            return false;
        }
        // Statements are compared pairwise in order, so the same statements in a different order
        // are not equivalent.
        for (int i = 0; i < thatStatements.size(); i++) {
            Statement firstStatement = this.statements.get(i);
            Statement secondStatement = thatStatements.get(i);
            if (false == firstStatement.equivalent(secondStatement)) {
                return false;
            }
        }
        return true;
    }
}
