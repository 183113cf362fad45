/*
 * Describes which parameter types a named argument accepts: each type is either required or
 * optional and may also be repeatable, alongside a case-insensitive table of function aliases.
 * Types are registered through define, which rejects a second definition of the same type.
 * NamedArgument queries isDefined, isRequired and isRepeatable as parameters are added or removed.
 * validateArgument later checks a whole argument in three stages (unexpected types, then missing
 * required types, then repeated non-repeatable types) and throws at the first stage that finds
 * anything. Equality and hashing use only the three type sets, not the aliases.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.UnsupportedArgumentException;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NamedArgumentDefinition extends ArgumentDefinition {

    /**
     * Maps an alias to a function name. Aliases are lower-cased with Locale.US both when
     * stored and when looked up.
     */
    private final Map<String, String> aliases =
            new HashMap<String, String>(3);

    /**
     * Types that may be omitted; disjoint from requiredTypes because define refuses any type
     * already in either set.
     */
    private final Set<Type> optionalTypes =
            new HashSet<Type>(5);

    private final Set<Type> requiredTypes =
            new HashSet<Type>(5);

    /**
     * Extra flags on types already placed in one of the other two sets; a type never enters this
     * set on its own.
     */
    private final Set<Type> repeatableTypes =
            new HashSet<Type>(5);

    /**
     * Creates a named argument definition that
     * must be populated with defined and required
     * types.
     */
    public NamedArgumentDefinition() {
        super();
    }

    /**
     * Creates a definition with a single parameter.
     * @param reqType the parameter to be defined
     * @param required whether the parameter is required
     */
    public NamedArgumentDefinition(
            Type reqType,
            boolean required) {
        define(reqType, required);
    }

    /**
     * Defines a type.
     *
     * @param type the type
     * @param required whether the specified type is required, operating
     * much like a "tag" parameter
     */
    public void define(Type type, boolean required) {
        // Redefining a type throws even when the required flag matches, so each type lands in
        // exactly one of the two sets.
        if (requiredTypes.contains(type) || optionalTypes.contains(type)) {
            throw new IllegalStateException(
                "Type " + type + " has already been defined for " + this);
        }
        if (required) {
            requiredTypes.add(type);
        } else {
            optionalTypes.add(type);
        }
    }

    /**
     * The repeatable flag is set only after the base define succeeds, so a duplicate definition
     * leaves repeatableTypes untouched.
     */
    public void define(Type type, boolean required, boolean repeatable) {
        define(type, required);
        if (repeatable) {
            repeatableTypes.add(type);
        }
    }

    public void defineAlias(String alias, String function) {
        // Only the alias is lower-cased; the function name is stored as given, and a later alias
        // with the same lowered spelling overwrites the earlier one.
        aliases.put(alias.toLowerCase(Locale.US), function);
    }

    public String getAliasedFunction(String alias) {
        alias = alias.toLowerCase(Locale.US);
        return aliases.get(alias);
    }

    /**
     * Linear scan comparing function names exactly; if several aliases map to one function,
     * HashMap order decides which is returned, and null comes back when none does.
     */
    public String getAliasForFunction(String function) {
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getValue().equals(function)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Set<? extends Type> getDefinedTypes() {
        Set<Type> set = new HashSet<Type>(
                optionalTypes.size() + requiredTypes.size());
        set.addAll(optionalTypes);
        set.addAll(requiredTypes);
        return Collections.unmodifiableSet(set);
    }

    public boolean isRequired(Type type) {
        return requiredTypes.contains(type);
    }

    public boolean isDefined(Type type) {
        return getDefinedTypes().contains(type);
    }

    public boolean isRepeatable(Type type) {
        return repeatableTypes.contains(type);
    }

    public void validateArgument(Argument rawArg) throws ArgumentException {
        NamedArgument arg;
        if (rawArg instanceof NamedArgument) {
            arg = (NamedArgument)rawArg;
        } else if (rawArg instanceof PrimitiveArgument) {
            PrimitiveArgument pa = (PrimitiveArgument)rawArg;
            if (!pa.getPrimitives().isEmpty()) {
                throw new UnsupportedArgumentException(this, rawArg);
            }
            /* special case of an empty primitive argument */
            arg = new NamedArgument();
        } else {
            throw new UnsupportedArgumentException(this, rawArg);
        }


        List<? extends FunctionCall> parameters = arg.getParameters();

        // Because this check runs first, an argument that has both a foreign type and a missing
        // required type reports UnexpectedArgumentsException.
        Collection<FunctionCall> unexpectedParams =
                getUnexpectedFunctionCalls(parameters);

        if (!unexpectedParams.isEmpty()) {
            throw new UnexpectedArgumentsException(
                    unexpectedParams, this, arg);
        }

        Set<Type> missingRequiredArguments =
                getMissingRequiredArguments(parameters);

        if (!missingRequiredArguments.isEmpty()) {
            throw new MissingArgumentsException(
                    this, missingRequiredArguments, arg);
        }

        // Example: with type T defined but not repeatable, two T parameters fail here; if T were
        // repeatable they would pass.
        Set<FunctionCall> unexpectedRepeatedCalls =
                getUnexpectedRepeatedCalls(arg);

        if (!unexpectedRepeatedCalls.isEmpty()) {
            throw new RepeatedArgumentsException(
                    this, unexpectedRepeatedCalls, arg);
        }

    }

    /**
     * Aliases are left out here, matching equals, so definitions that differ only in aliases hash
     * and compare alike.
     */
    public int hashCode() {
        return
                optionalTypes.hashCode() * 3 +
                requiredTypes.hashCode() * 7 +
                repeatableTypes.hashCode() * 5 +
                23;
    }

    public boolean equals(Object o) {
        if (!(o instanceof NamedArgumentDefinition)) {
            return false;
        }
        NamedArgumentDefinition then = (NamedArgumentDefinition)o;
        return
                this.optionalTypes.equals(then.optionalTypes) &&
                this.requiredTypes.equals(then.requiredTypes) &&
                this.repeatableTypes.equals(then.repeatableTypes);
    }

    public String toString() {
        // Sorting makes the text independent of HashSet order; only required types get a trailing
        // * when repeatable. Example: required A (repeatable) and B, optional C gives
        // (required=[A*, B], optional=[C]).
        List<Type> required = new ArrayList<Type>(requiredTypes);
        Collections.sort(required);

        List<Type> optional = new ArrayList<Type>(optionalTypes);
        Collections.sort(optional);

        StringBuilder sb = new StringBuilder( "(");

        if (!required.isEmpty()) {
            sb.append("required=[");
            for (int i = 0, size = required.size(); i < size; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                Type t = required.get(i);
                sb.append(t);
                if (isRepeatable(t)) {
                    sb.append("*");
                }
            }
            sb.append("]");
        }

        if (!optional.isEmpty()) {
            if (!required.isEmpty()) {
                sb.append(", ");
            }
            sb.append("optional=" + optional);
        }
        sb.append(")");
        return sb.toString();
    }

    private List<FunctionCall> getUnexpectedFunctionCalls(
            List<? extends FunctionCall> parameters) {

        List<FunctionCall> unexpected = new ArrayList<FunctionCall>(parameters.size());

        for (FunctionCall param : parameters) {
            Type type = param.getReturnType();
            // types that are neither required nor optional are unexpected
            if (!requiredTypes.contains(type) && !optionalTypes.contains(type)) {
                unexpected.add(param);
            }
        }
        return unexpected;
    }

    private Set<Type> getMissingRequiredArguments(
            List<? extends FunctionCall> parameters) {

        // Starts from every required type and removes each type seen, so what remains was never
        // supplied; several parameters of one type remove it just once.
        Set<Type> missing = new HashSet<Type>(requiredTypes);

        for (FunctionCall param : parameters) {
            missing.remove(param.getReturnType());
        }

        return missing;
    }

    private Set<FunctionCall> getUnexpectedRepeatedCalls(NamedArgument arg) {
        /* set to return */
        Set<FunctionCall> s = new IdentitySet<FunctionCall>( 10);
        Set<? extends Type> dt = getDefinedTypes();

        // Only defined types are examined; undefined ones were already rejected as unexpected
        // before this runs.
        for (Type t : dt) {
            // ignore repeatable parameters
            if (isRepeatable(t)) {
                continue;
            }

            List<? extends FunctionCall> fcs = arg.getParameters(t);
            if (fcs.size() > 1) {
                s.addAll(fcs);
            }
        }
        return s;
    }

}
