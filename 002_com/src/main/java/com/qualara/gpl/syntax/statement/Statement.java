package com.qualara.gpl.syntax.statement;

/**
 * A GPL statement, which may be a graph specification statement or a data statement.
 * A statement is associated with a {@link StatementLabel}, for
 * example <code>DATA</code> or <code>GRAPH</code>.
 *
 * <p>
 * NOTE: Once created, the label of a statement can not be changed.
 * </p>
 *
 */
public abstract class Statement {

	/**
	 * statement label
	 */
	private StatementLabel label;
	
    /**
     * The label field is set only here, so a statement's label never changes after creation.
     */
    public Statement(final StatementLabel sLabel) {

		this.label = sLabel;

    }

	
	/**
	 * Gets the statement label.
	 *
	 * @return the statement label which corresponds to this statement
	 */
	public final StatementLabel getLabel() {
		return label;
	}

	/**
	 * Tests for equivalence against another object.
	 * True means that the statements meaning is the same.
	 *
	 * @param o other object with which to compare
	 * @return true if statements contain equivalent GPL
	 */
	public abstract boolean equivalent(Object o);

}
