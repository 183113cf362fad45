package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.primitive.Name;

import java.util.List;
import java.util.Locale;

/**
 * A label for a GPL statement identifies the function used
 * in that statement.
 * <p>
 * It also indicates the type of argument for the statement
 * (if any), the required number of names (if any), the statement
 * type (graph or data).
 *
 *
 */
public final class StatementLabel extends Function {

	/**
	 * type of names used with this function
	 */
	private final Class nameClass;
	
	/**
	 * multiple of names required with function label
	 */
	private final Multiplicity nameMultiplicity;

    public static final StatementType DATA = new StatementType();

    public static final StatementType GRAPH = new StatementType();

    public static final StatementType GENERAL = new StatementType();

    private final StatementType statementType;
	/**
	 * Constructs a new statement label.
	 *
	 * @param name name of the statement label
	 * @param type type of the statement label
	 * @param nameClass type of the names
	 * @param nameMultiplicity number of names allowed
     * @param statementType kind of statement, such as {@link #DATA} or {@link #GRAPH}
	 */
    public StatementLabel(final String name, final Type type, final Class nameClass, final Multiplicity nameMultiplicity,
            final StatementType statementType) {
        // Names are upper-cased in the US locale so lookup does not depend on the default locale;
        // every label takes exactly one required named argument of its own type.
        super(name.toUpperCase(Locale.US), type, new ArgumentDefinition[]{new NamedArgumentDefinition(type, true)}, null);

		// A name class, when given, must be a Name subclass, because ProgramStatement builds names
		// from it reflectively.
		assert null == nameClass || Name.class.isAssignableFrom( nameClass);
		
		this.nameMultiplicity = nameMultiplicity;
		this.nameClass = nameClass;
        this.statementType = statementType;
	}

	/**
	 * Gets the class of names for the function.
	 *
	 * @return the class of names used by the function
	 */
	public Class getNameClass() {
		return nameClass;
	}
	
	/**
	 * Gets whether multiple names are allowed.
	 *
	 * @return {@code true} if multiple names are allowed; {@code false} if not
	 */
	public boolean getMultipleNamesAllowed() {

		// Only the multiplicity's upper bound decides whether several names are allowed; a maximum
		// of 2 or more allows them.
		return nameMultiplicity.getMax() > 1;
	}

	/**
	 * Gets if names are required
	 *
	 * @return {@code true} if names are required; {@code false} if not
	 */
	public boolean areNamesRequired() {
		
		// A minimum of 1 or more means at least one name must be given.
		return nameMultiplicity.getMin() > 0;
	}

	/**
	 * Gets the single argument definition of this label.
	 *
	 * @return the argument definition
	 */
	public ArgumentDefinition getArgumentDefinition() {

        final List ads = getArgumentDefinitions();
        assert ads.size() == 1;
        return (ArgumentDefinition) (ads.get(0));
	}

    public boolean isDataStatement() {
        // The types are compared by identity, since StatementType defines no equals of its own.
        return statementType.equals(DATA);
    }

    public boolean isGraphStatement() {
        return statementType.equals(GRAPH);
    }
	
}
