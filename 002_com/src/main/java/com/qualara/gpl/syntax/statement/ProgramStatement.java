package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * The label of the statement must match the return type of the
 * function call.
 * Otherwise a {@link StatementMismatchException} is thrown.
 * </p>
 * 
 *
 */
public final class ProgramStatement extends Statement {

    // program statements always have a function call which returns
    // the same type as the label
    private FunctionCall statementFunctionCall;
	/**
	 * statement label
	 */
	private final StatementLabel statementLabel;

	/**
	 * name constructed with a string
	 */
	private final List<Name> names;
		
	/**
     * Creates a statement.
     * <p>
     * This constructor is used when there are no names.
     * If this label will have multiple names, use another
     * constructor and pass the names in an array.
     * </p>
     *
     * @param label statement label
     * @param functionCall value for the statement label
     * @throws NullPointerException if either argument is {@code null}
     * @throws IllegalArgumentException if names are not allowed
     * @throws StatementMismatchException if <code>label</code> does not accept return type of
     *         <code>functionCall</code> as a value.
     */
    public ProgramStatement(final StatementLabel label, final FunctionCall functionCall)
            throws StatementMismatchException {
        // The label passes to the superclass before it is null-checked, so a null label only fails
        // after the function call is wrapped.
        super(label);
        if (functionCall == null) {
            throw new NullPointerException("Function call is null");
        }
        NamedArgument na;
        try {
            // The call is wrapped as the single named argument of a call to the label itself;
            // getFunctionCall unwraps it again.
            na = new NamedArgument(functionCall);
            this.statementFunctionCall = new FunctionCall(label, na);
        } catch (ArgumentException e) {
            // An argument the label's definition rejects is reported as a label and return type
            // mismatch.
            throw new StatementMismatchException(label, functionCall.getReturnType());
        }

        if (label == null) {
            throw new NullPointerException("Label is null");
        }

        statementLabel = label;

        final Class nameClass = label.getNameClass();

        // No names are given here, so a label that requires names is refused.
        if ((nameClass != null) && label.areNamesRequired()) {

            throw new IllegalArgumentException("StatementLabel " + label + " requires a "
                    + nameClass.getName() + " name, but none is provided");
        }

        // A mutable list is kept so that setName can add a name later.
        this.names = new ArrayList<Name>();
        
        // The return type is compared last, after the wrapping above may already have rejected the
        // call.
        if (! label.getReturnType().equals(functionCall.getReturnType())) {

            throw new StatementMismatchException(label, functionCall.getReturnType());
        }
    }

	/**
	 * Creates a statement.
	 *
	 * @param label statement label
	 * @param functionCall value for the statement label
	 * @param names The names.
	 * @throws NullPointerException if <code>label</code>, <code>functionCall</code>, or 
	 *         <code>this.names</code> is {@code null}
	 * @throws IllegalArgumentException if names are not allowed or multiple names are not allowed
	 * @throws StatementMismatchException if <code>label</code> does not accept return type of
	 *         <code>functionCall</code> as a value.
	 */
    public ProgramStatement(final StatementLabel label, final FunctionCall functionCall, final String[] names)
            throws StatementMismatchException {
		super (label);
        if (functionCall == null) {
            throw new NullPointerException("Function call is null");
        }
		if (names == null) {
			throw new NullPointerException("Names parameter is null");
		}
        NamedArgument na;
        try {
            na = new NamedArgument(functionCall);
            this.statementFunctionCall = new FunctionCall(label, na);
        } catch (ArgumentException e) {
            throw new StatementMismatchException(label, functionCall.getReturnType());
        }

		if (label == null) {
			throw new NullPointerException("Label is null");
		}

		statementLabel = label;
		
		final Class nameClass = label.getNameClass();
		
		// A label with no name class accepts only an empty names array.
		if (nameClass == null && 0 != names.length) {
			
			throw new IllegalArgumentException( "StatementLabel "+label+" does not allow names ="+Arrays.toString(names));
		}
		
		// A single name passes for any label that has a name class, even when multiple names are
		// not allowed.
		if (! label.getMultipleNamesAllowed() && names.length > 1) {
			
			throw new IllegalArgumentException( "StatementLabel "+label+" does not allow multiple names ="+Arrays.toString(names));
		}
		
		// A mutable list is kept so that setName can replace the names later.
		this.names = new ArrayList<Name>( names.length);
		
		for (int i = 0; i < names.length; i++) {
			
			// Each string is turned into the label's Name subclass through its public String
			// constructor.
			final Name name = createName( nameClass, names[i]);
			
			this.names.add( name);
		}
        if (! label.getReturnType().equals(functionCall.getReturnType())) {

            throw new StatementMismatchException(label, functionCall.getReturnType());
        }
    }

	/**
	 * Creates a statement.
	 * <p>
	 * This convenience constructor is used when there is a single name.
	 * <p>
	 * Calling this constructor with only a single name is equivalent
	 * to calling the other constructor with a name array.
	 * If additional names will be added later,
	 * use the other constructor and include all names with the constructor.
	 * The names can not be added later.
	 *
	 * @param label statement label
	 * @param functionCall value for the statement label
	 * @param name The name.
	 * @throws NullPointerException if <code>label</code>, <code>functionCall</code>,
	 *         <code>this.names</code>, or <code>name</code> is {@code null}
	 * @throws IllegalArgumentException if names are not allowed or multiple names are not allowed
	 * @throws StatementMismatchException if <code>label</code> does not accept return type of
	 *         <code>functionCall</code> as a value.
	 */
    public ProgramStatement(final StatementLabel label, final FunctionCall functionCall, final String name)
            throws StatementMismatchException {

		// Equivalent to passing a one-element array, so a null name reaches createName as null.
		this (label, functionCall, new String[] { name});
	}

	private static Name createName( final Class nameClass, final String s) {
		
		try {
			
			// Any failure, including a validation error thrown by the Name constructor, is
			// rethrown wrapped as NeverShouldHappenException.
			return (Name) nameClass.getConstructor( String.class).newInstance( s);
		}
		catch( IllegalAccessException e) {
			
			throw new NeverShouldHappenException( e);
		}
		catch( NoSuchMethodException e) {
			
			throw new NeverShouldHappenException( e);
		}
		catch( InvocationTargetException e) {
			
			throw new NeverShouldHappenException( e);
		}
		catch( InstantiationException e) {
			
			throw new NeverShouldHappenException( e);
		}
	}
	
    /**
     * get the function call for this statement
     * @return the statement function call wrapping the function call as a named argument
     */
    public final FunctionCall getStatementFunctionCall() {
        return statementFunctionCall;
    }

	/**
	 * Gets the name.
	 *
	 * @return name the name for this program statement
	 * @throws IllegalStateException if there are multiple names
	 */
	public Name getName() {
		
		// More than one name is an error here; none returns null, and exactly one returns that
		// name.
		if (1 < names.size()) {
			
			throw new IllegalStateException( "Statement has "+names.size()+" names.  "+this);
		}
		if (names.isEmpty()) {
			return null;
		}
		return names.get( 0);
	}
	
	/**
	 * Gets the names.
	 *
	 * @return names an unmodifiable list of unmodifiable names for this statement
	 */
	public List<? extends Name> getNames() {
		
		return Collections.unmodifiableList( names);
	}

	/**
	 * Sets the name, replacing any previous names.
	 *
	 * @param name name for this program statement
	 *
	 */
	public void setName(final Name name) {
        // Replaces every name with just this one; no name class or count check is made.
        names.clear();
        names.add( name);
	}

	/**
	 * Gets the function's function call. That is, the function in the
	 * named argument which is part of the statement function call. E.g. For:
	 * <p><code>
	 * <pre>
	 * statement: index(a, function())
	 * statement function call: NamedArguement(function())
	 * function's function call: function()
	 * </pre>
	 * </code>
	 *
	 * @return the function call for the function within this statement
	 *
	 */
	public FunctionCall getFunctionCall() {
        // The statement call always holds exactly one named argument, whose first parameter is the
        // user's function call.
        final NamedArgument args = (NamedArgument) statementFunctionCall.getArgument();
        assert args.getParameterCount() == 1;
        return (FunctionCall) args.getParameters().get(0);
	}

	/**
	 * Gets the statement label.
	 *
	 * @return the label associated with this statement.
	 *
	 */
	public StatementLabel getStatementLabel() {

		return statementLabel;
	}
	
	/**
	 * Gets a string representing this statement, for example,
	 * <p><code><pre>STATEMENT_NAME: name = FUNCTION(argument,parameter)</pre></code>
	 *
	 * @return a string representing this statement
	 */
	@Override
	public String toString() {
        final StringBuilder sb = new StringBuilder(statementLabel + ": ");
		if (! names.isEmpty()) {
			
			final int nameSize = names.size();
			
			for (int i = 0; i < nameSize; i++) {
				
				if (i>0) {
					sb.append(",");
				}
				
				sb.append(names.get(i));
			}
			sb.append(" = ");
		}
        sb.append(getFunctionCall());
        return sb.toString();
	}

	/**
	 * Compute a hash code for this object.
	 *
	 * @return an integer hash code
	 */
	@Override
	public int hashCode() {

		// Identity based, to match equals below; use equivalent to compare content.
		return System.identityHashCode(this);
	}

	/**
	 * Decide whether this object is equal to the argument.
	 *
	 * @param o object to be compared
	 * @return {@code true} if the object is equal to the argument;
	 *         {@code false} otherwise
	 */
	@Override
	public boolean equals(final Object o) {

		return this == o;
	}

    @Override
    public boolean equivalent(final Object other) {
        if (false == (other instanceof ProgramStatement)) {
            return false;
		}

        final ProgramStatement that = (ProgramStatement) other;
		// Names are compared in order, so the same names listed in a different order are not
		// equivalent.
		if (!names.equals(that.names)) {
			return false;
		}
		if (!statementLabel.equals(that.statementLabel)) {
			return false;
		}
        // The wrapped call is compared, so label and inner function call are both checked.
        if (!this.statementFunctionCall.equivalent(that.statementFunctionCall)) {
            return false;
        }
        return true;
	}
}
