/*
 * Describes a variable by combining a storage kind (string, double or date), a declared type and a
 * measurement level into one of twelve fixed constants; the constructor is private, and the shown
 * code calls it only to build those constants. Callers look a type up by its display name through
 * valueOf. They can also use getInstance, which keeps the storage kind of a given type and swaps
 * in the constant for another declared type. The predicate methods derive categorical, continuous,
 * ordered and date behaviour from the declared and intrinsic kinds, never from the measurement
 * level.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

/**
 * Defines the intrinsic type, the declared type, and the measurement level.
 */
@Copyright
public final class VariableType {

	/**
	 * Storage kind of the values; getInstance switches on it to choose which helper maps the
	 * declared type.
	 */
	public enum IntrinsicType {
		STRING, DOUBLE, DATE
	};

	/**
	 * Declared type; together with IntrinsicType it drives the predicates, and getInstance maps
	 * each supported pair of the two to exactly one constant.
	 */
	public enum DeclaredType {
		NUMERIC, 
		/** There is at least one but this may be more types with this value. */
		ORDERED, 
		CATEGORICAL, 
		FLAG, 
		/** Empty field, no values or only missing values. */
		TYPELESS, 
		/** A CLEMENTINE_STRING where an SPSSSTRING is expected. */
		CLEM_UNKNOWN_CATEGORICAL
	};

	/**
	 * Each constant's name is its display name, not its field name, and valueOf and toString use
	 * these strings: valueOf("NUMBER_SET") throws, while valueOf("numbercategorical") returns
	 * NUMBER_SET.
	 */
	public static final VariableType ORDERED_SET = new VariableType("OrderedSet", IntrinsicType.STRING,
			DeclaredType.ORDERED, MeasurementLevel.ordinal);
	/** categorical or large set of string categories */
	public static final VariableType SET = new VariableType("Set", IntrinsicType.STRING, DeclaredType.CATEGORICAL, MeasurementLevel.nominal);
	/** exactly two distinct categories in set, can be any two values */
	public static final VariableType FLAG = new VariableType("Flag", IntrinsicType.STRING, DeclaredType.FLAG, MeasurementLevel.ordinal);

	/**
	 * The only double-backed constant with ratio level; its date counterpart DATE_NUMERIC uses
	 * interval instead.
	 */
	public static final VariableType NUMBER = new VariableType("Number", IntrinsicType.DOUBLE, DeclaredType.NUMERIC, MeasurementLevel.ratio); 
	public static final VariableType ORDERED_NUMBERS = new VariableType("OrderedNumbers", IntrinsicType.DOUBLE, DeclaredType.ORDERED, MeasurementLevel.ordinal);
	/** contains exactly two distinct categories in set: 0 and 1*/
	public static final VariableType BOOLEAN = new VariableType("Boolean", IntrinsicType.DOUBLE, DeclaredType.FLAG, MeasurementLevel.ordinal);
	/** categorical or large set of numeric categories */ 
	public static final VariableType NUMBER_SET = new VariableType("NumberCategorical", IntrinsicType.DOUBLE, DeclaredType.CATEGORICAL, MeasurementLevel.nominal);

	/**
	 * Together with NUMBER, one of only two constants for which mayBeContinuous returns true.
	 */
	public static final VariableType DATE_NUMERIC = new VariableType("DateNumeric", IntrinsicType.DATE, DeclaredType.NUMERIC, MeasurementLevel.interval);
	public static final VariableType DATE_ORDERED = new VariableType("DateOrdered", IntrinsicType.DATE, DeclaredType.ORDERED, MeasurementLevel.ordinal);
	/**
	 * DATE_SET is declared CATEGORICAL, not ORDERED, so isOrdered() is false for it and
	 * getInstance(DATE, CATEGORICAL) returns this constant.
	 */
	public static final VariableType DATE_SET = new VariableType("DateSet", IntrinsicType.DATE, DeclaredType.CATEGORICAL, MeasurementLevel.nominal);

	/** empty field, no values or only missing values */
	public static final VariableType TYPELESS = new VariableType("Typeless", IntrinsicType.STRING, DeclaredType.TYPELESS,
			MeasurementLevel.nominal);
	/**
	 * getStringInstance has no case for CLEM_UNKNOWN_CATEGORICAL, so getInstance never maps a
	 * declared type to this constant; valueOf("UnknownSet") returns it.
	 */
	public static final VariableType CLEM_UNKNOWN_SET = new VariableType("UnknownSet", 
			IntrinsicType.STRING, 
			DeclaredType.CLEM_UNKNOWN_CATEGORICAL, MeasurementLevel.nominal);

	/**
	 * All four fields are final and set once by the constructor, so a constant's name, kinds and
	 * level cannot be reassigned after creation.
	 */
	private final DeclaredType declared;
	private final String name;
	private final MeasurementLevel measurementLevel;
	private final IntrinsicType intrinsic;

	private VariableType(String name, IntrinsicType intrinsic, DeclaredType declared, MeasurementLevel measurementLevel) {
		super();
		this.name = name;
		this.intrinsic = intrinsic;
		this.declared = declared;
		this.measurementLevel = measurementLevel;
	}

	/**
	 * @return true if the prefered tendency is categorical, false if the variable is unambiguously continuous
	 */
	public boolean mayBeCategorical() {
		// Only NUMERIC rules categorical out, so TYPELESS, FLAG and all ORDERED types count as
		// possibly categorical, and DATE_NUMERIC is the one date type giving false.
		return declared != DeclaredType.NUMERIC;
	}

	/**
	 * @return true if the variable may be treated as continuous, false if variable is unambiguously categorical
	 */
	public boolean mayBeContinuous() {
		boolean mayBeContinuous;
		// NUMERIC is the only declared type answered true outright; the four checks that follow
		// each give false whatever the intrinsic kind.
		if (declared == DeclaredType.NUMERIC) {
			mayBeContinuous = true;
		}
		else if (declared == DeclaredType.CATEGORICAL) {
			mayBeContinuous = false;
		}
		else if (declared == DeclaredType.ORDERED) {
			mayBeContinuous = false;
		}
		else if (declared == DeclaredType.CLEM_UNKNOWN_CATEGORICAL) {
			mayBeContinuous = false;
		}
		else if (declared == DeclaredType.FLAG) {
			mayBeContinuous = false;
		}
		else {
			// Only TYPELESS reaches this branch, and the TYPELESS constant is string-backed, so it
			// gives false; NUMBER and DATE_NUMERIC are therefore the only constants returning
			// true.
			mayBeContinuous = intrinsic != IntrinsicType.STRING;
		}
		return mayBeContinuous;
	}

	public String getName() {
		return name;
	}

	public IntrinsicType getIntrinsic() {
		return intrinsic;
	}

	public DeclaredType getDeclared() {
		return declared;
	}

	public MeasurementLevel getMeasurementLevel() {
		return measurementLevel;
	}

    /**
     * Tests the storage kind only, so DATE_NUMERIC, DATE_ORDERED and DATE_SET all return true.
     */
    public boolean isDate() {
        return intrinsic == IntrinsicType.DATE;
    }

	@Override
	public String toString() {
		return name;
	}

	/** The type matching <code>name</code> ignoring case. */
	public static VariableType valueOf(final String name) {
		VariableType result;
		// Null input returns null rather than throwing; any unmatched string throws
		// IllegalArgumentException.
		if (name == null) {
			result = null;
		}
		else if (name.equalsIgnoreCase(BOOLEAN.name)) {
			result = BOOLEAN;
		}
		else if (name.equalsIgnoreCase(CLEM_UNKNOWN_SET.name)) {
			result = CLEM_UNKNOWN_SET;
		}
		else if (name.equalsIgnoreCase(ORDERED_SET.name)) {
			result = ORDERED_SET;
		}
		else if (name.equalsIgnoreCase(SET.name)) {
			result = SET;
		}
		else if (name.equalsIgnoreCase(FLAG.name)) {
			result = FLAG;
		}
		else if (name.equalsIgnoreCase(TYPELESS.name)) {
			result = TYPELESS;
		}
		else if (name.equalsIgnoreCase(DATE_NUMERIC.name)) {
			result = DATE_NUMERIC;
		}
		else if (name.equalsIgnoreCase(DATE_ORDERED.name)) {
			result = DATE_ORDERED;
		}
		else if (name.equalsIgnoreCase(DATE_SET.name)) {
			result = DATE_SET;
		}
		else if (name.equalsIgnoreCase(NUMBER.name)) {
			result = NUMBER;
		}
		else if (name.equalsIgnoreCase(ORDERED_NUMBERS.name)) {
			result = ORDERED_NUMBERS;
		}
		else if (name.equalsIgnoreCase(NUMBER_SET.name)) {
			result = NUMBER_SET;
		}
		else {
			throw new IllegalArgumentException("Unknown VariableType: " + name);
		}
		return result;
	}

	/**
	 * @return true if the variable should preferably be treated as categorical
	 */
	public boolean isPreferredCategorical() {
		boolean result;
		// ORDERED types prefer categorical only when string-backed: ORDERED_SET gives true,
		// ORDERED_NUMBERS and DATE_ORDERED give false, although mayBeCategorical is true for all
		// three.
		if (declared == DeclaredType.ORDERED) {
			result = intrinsic == IntrinsicType.STRING;
		}
		else if (declared == DeclaredType.NUMERIC) {
			result = false;
		}
		else {
			// FLAG, CATEGORICAL, TYPELESS and CLEM_UNKNOWN_CATEGORICAL all land here.
			result = true;
		}
		return result;
	}

    /**
     * Only the intrinsic kind of the first argument is used; its declared type is ignored.
     * Example: getInstance(SET, ORDERED) switches on STRING and returns ORDERED_SET. If either
     * argument is null, the first argument comes back unchanged. An unsupported pair such as
     * (NUMBER, TYPELESS) logs a warning and returns null.
     */
    public static VariableType getInstance(VariableType intrinsicType, DeclaredType declaredType) {
        VariableType result = intrinsicType;
        if (intrinsicType != null && declaredType != null) {
                switch (intrinsicType.getIntrinsic()) {
                    case DATE:
                        result = getDateInstance(declaredType);
                        break;
                    case DOUBLE:
                        result = getNumericInstance(declaredType);
                        break;
                    case STRING:
                        result = getStringInstance(declaredType);
                        break;
                    default:
                        Log.warning("No intrinsic type " + intrinsicType.getIntrinsic().toString());
                }
        }
        return result;
    }

    /**
     * Double-backed mapping; TYPELESS and CLEM_UNKNOWN_CATEGORICAL reach the default, log a
     * warning and give null.
     */
    private static VariableType getNumericInstance(DeclaredType declaredType) {
        VariableType result=null;
        switch (declaredType) {
            case NUMERIC:
                result = NUMBER;
                break;
            case FLAG:
                result = BOOLEAN;
                break;
            case ORDERED:
                result = ORDERED_NUMBERS;
                break;
            case CATEGORICAL:
                result = NUMBER_SET;
                break;
            default:
                Log.warning("No numeric type with declared type " + declaredType.toString());
        }
        return result;
    }
    
    /**
     * String-backed mapping; NUMERIC and CLEM_UNKNOWN_CATEGORICAL have no case, so they log a
     * warning and give null.
     */
    private static VariableType getStringInstance(DeclaredType declaredType) {
        VariableType result = null;
        switch (declaredType) {
            case FLAG:
                result = FLAG;
                break;
            case ORDERED:
                result = ORDERED_SET;
                break;
            case CATEGORICAL:
                result = SET;
                break;
            case TYPELESS:
                result = TYPELESS;
                break;
            default:
                Log.warning("No string type with declared type " + declaredType.toString());
        }
        return result;
    }
    
    /**
     * Date-backed mapping; FLAG, TYPELESS and CLEM_UNKNOWN_CATEGORICAL log a warning and give
     * null, so getInstance yields no date flag type.
     */
    private static VariableType getDateInstance(DeclaredType declaredType) {
        VariableType result = null;
        switch (declaredType) {
            case NUMERIC:
                result = DATE_NUMERIC;
                break;
            case ORDERED:
                result = DATE_ORDERED;
                break;
            case CATEGORICAL:
                result = DATE_SET;
                break;
            default:
                Log.warning("No date type with declared type " + declaredType.toString());
        }
        return result;
    }

    /**
     * True exactly for ORDERED_SET, ORDERED_NUMBERS and DATE_ORDERED, whatever their measurement
     * level.
     */
    public boolean isOrdered() {
        return DeclaredType.ORDERED == declared;
    }
}
