package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Named arguments for a function call. Parameters are identified by their return type and
 * can appear in the arguments in any order.
 * <p>
 * The allowable parameters for a given {@link Type} are defined in a {@link NamedArgumentDefinition}.
 */
public final class NamedArgument extends Argument {

    /**
     * Insertion order is kept for toString and getParameters, but equals ignores it by comparing
     * sorted copies.
     */
    private final List<FunctionCall> parameters = new ArrayList<FunctionCall>(10);

    /**
     * NamedArgument with specified parameters.
     */
    public NamedArgument(List<? extends FunctionCall> parameters) {
        for (FunctionCall parameter : parameters) {
            addParameter(parameter);
        }
    }

    /**
     * NamedArgument with specified parameters.
     */
    public NamedArgument(FunctionCall... parameters) {
        this(Arrays.asList(parameters));
    }

    /**
     * Add a parameter. Its type must be defined by the owner's definition, if any, and may only
     * be added more than once if the type is repeatable. Cannot be null.
     * 
     * @throws NullPointerException     if parameter is null
     * @throws IllegalArgumentException if the parameter type is not defined
     * @throws IllegalStateException    if a parameter of this type already exists and the type
     *                                  is not repeatable
     */
    public void addParameter(FunctionCall parameter) {
        // The checks and the list change happen before any event, so a rejected parameter leaves
        // the list untouched and fires nothing.
        addParameterSilently(parameter);

        FunctionCall owner = getOwner();
        if (owner != null) {
            owner.fireFunctionCallEvent(new AddChildEvent(owner, parameter));
        }
    }

    /**
     * Remove a parameter.
     * 
     * @throws IllegalArgumentException if parameter has a required type and is the only
     *                                  parameter of that type
     * @throws IllegalStateException    if the parameter is not present
     */
    public boolean removeParameter(FunctionCall parameter) {
        // Checked before removal so a required parameter that is the last of its type is never
        // removed and no event fires.
        if (!validToRemove(parameter)) {
            throw new IllegalArgumentException("Cannot remove required parameter: " + parameter);
        }

        // Never returns false: removeParameterSilently throws IllegalStateException when the
        // parameter is absent, so this flag is always true here.
        boolean changed = removeParameterSilently(parameter);
        if (changed) {
            FunctionCall owner = getOwner();
            if (owner != null) {
                owner.fireFunctionCallEvent(new RemoveChildEvent(owner, parameter));
            }
        }
        return changed;
    }

    /**
     * Adds or replaces a parameter. Equivalent to calling {@link #removeParameter(FunctionCall)}
     * and {@link #addParameter(FunctionCall)}, but generates a single {@link ReplaceChildEvent}
     * rather than remove and add events.
     * 
     * @see #addParameter
     */
    public void replaceParameter(FunctionCall parameter) {
        Type type = parameter.getReturnType();
        if (!containsType(type)) {
            addParameter(parameter);
        } else {
            // getParameter throws IllegalStateException if a repeatable type already holds several
            // parameters, so replace only works with zero or one of the type.
            FunctionCall removed = getParameter(type);
            // Removing first lets addParameterSilently pass its duplicate check for non-repeatable
            // types; the required check is skipped on purpose because the type is refilled at
            // once.
            removeParameterSilently(removed);
            addParameterSilently(parameter);

            FunctionCall owner = getOwner();
            if (owner != null) {
                owner.fireFunctionCallEvent(new ReplaceChildEvent(owner, removed, parameter));
            }
        }
    }

    public Set<? extends Type> getTypes() {
        Set<Type> types = new HashSet<Type>(parameters.size());
        for (FunctionCall parameter : parameters) {
            types.add(parameter.getReturnType());
        }
        return Collections.unmodifiableSet(types);
    }

    /**
     * Get a parameter for the given type. Returns null if a parameter for that type has
     * not been added. Returns the parameter if one has been added. Throws an exception if
     * more than one parameter has been added for the type.
     * <p>
     * To get parameter(s) for repeatable types, use {@link #getParameters(Type)}.
     * 
     * @throws IllegalStateException if more than one parameter has been added for the type
     */
    public FunctionCall getParameter(Type type) {
        List<? extends FunctionCall> parameters = getParameters(type);
        int size = parameters.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return parameters.get(0);
        }
        throw new IllegalStateException("There are " + size + " arguments for type " + type);
    }

    /**
     * Get parameter(s) for the given type. The parameters may be mandatory or optional.
     */
    public List<? extends FunctionCall> getParameters(Type type) {
        // Returns a filtered snapshot; later adds or removes do not show up in it.
        List<FunctionCall> selected = new ArrayList<FunctionCall>(parameters.size());
        for (FunctionCall parameter : parameters) {
            if (parameter.getReturnType().equals(type)) {
                selected.add(parameter);
            }
        }
        return Collections.unmodifiableList(selected);
    }

    /**
     * Get the parameters.
     */
    public List<? extends FunctionCall> getParameters() {
        // Copied before wrapping so callers see a fixed snapshot rather than a live view.
        return Collections.unmodifiableList(new ArrayList<FunctionCall>(parameters));
    }

    /**
     * Get number of parameters.
     */
    public int getParameterCount() {
        return parameters.size();
    }

    @Override
    public String toString() {
        return parameters.toString();
    }

    /**
     * Equals if the parameters are the same, ignoring order. An empty argument also equals an
     * empty {@link PrimitiveArgument}.
     */
    @Override
    public boolean equals(Object other) {
        // An empty NamedArgument equals an empty PrimitiveArgument, but the reverse depends on
        // PrimitiveArgument.equals, so this may not be symmetric.
        if (parameters.isEmpty() && other instanceof PrimitiveArgument
                && ((PrimitiveArgument) other).getPrimitives().isEmpty()) {
            return true;
        }
        if (!(other instanceof NamedArgument)) {
            return false;
        }

        NamedArgument otherArgument = (NamedArgument) other;
        if (parameters.size() != otherArgument.parameters.size()) {
            return false;
        }

        // The comparator orders only by return type, so parameters of the same type keep their
        // insertion order after the stable sort; for repeatable types, equals then depends on
        // their relative order.
        List<FunctionCall> list0 = new ArrayList<FunctionCall>(parameters);
        ArrayList<FunctionCall> list1 = new ArrayList<FunctionCall>(otherArgument.parameters);
        Comparator<? super FunctionCall> comparator = new FunctionCallComparator();
        Collections.sort(list0, comparator);
        Collections.sort(list1, comparator);
        return list0.equals(list1);
    }

    @Override
    public int hashCode() {
        // Throws so no NamedArgument is put into a hash-based collection, where equals ignoring
        // order would need a matching hash.
        throw new UnsupportedOperationException("Do not use NamedArgument as a key");
    }

    private void addParameterSilently(FunctionCall parameter) {
        Type type = parameter.getReturnType();
        if (!isRepeatable(type) && containsType(type)) {
            throw new IllegalStateException("A parameter for " + type + " has already been defined");
        }

        NamedArgumentDefinition definition = getArgumentDefinition();
        if (definition != null && !definition.isDefined(type)) {
            throw new IllegalArgumentException("Undefined parameter " + type);
        }

        // Only reached once both checks pass, so an exception never leaves a half-added parameter.
        parameters.add(parameter);
        parameter.setNamedArgumentOwner(this);
        // Holds only if setNamedArgumentOwner makes the parameter's parent this argument's owner.
        assert parameter.getParent() == getOwner();
    }

    private boolean removeParameterSilently(FunctionCall parameter) {
        int index = -1;
        for (int i = 0; i < parameters.size() && index < 0; i++) {
            if (parameters.get(i) == parameter) {
                index = i;
            }
        }
        boolean changed = index >= 0;
        if (changed) {
            parameters.remove(index);
            parameter.setNamedArgumentOwner(null);
        } else {
            throw new IllegalStateException("Function call not found " + parameter);
        }
        return changed;
    }

    private boolean validToRemove(FunctionCall parameter) {
        Type type = parameter.getReturnType();
        if (!isRequired(type)) {
            return true;
        }
        List<? extends FunctionCall> parameters = getParameters(type);
        if (parameters.size() > 1) {
            return true;
        }
        // A parameter of the type that is not in the list is let through here;
        // removeParameterSilently then throws IllegalStateException for it.
        if (!parameters.contains(parameter)) {
            return true;
        }
        return false;
    }

    private NamedArgumentDefinition getArgumentDefinition() {
        FunctionCall owner = getOwner();
        if (owner == null) {
            return null;
        }
        // The cast assumes any owner of a NamedArgument carries a NamedArgumentDefinition.
        NamedArgumentDefinition def = (NamedArgumentDefinition) owner.getArgumentDefinition();
        assert def != null;
        return def;
    }

    private boolean containsType(Type type) {
        for (FunctionCall parameter : parameters) {
            if (parameter.getReturnType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRepeatable(Type type) {
        NamedArgumentDefinition def = getArgumentDefinition();
        if (def == null) {
            // without a definition, any type may be repeated
            return true;
        }
        return def.isRepeatable(type);
    }

    private boolean isRequired(Type type) {
        NamedArgumentDefinition def = getArgumentDefinition();
        if (def == null) {
            // without a definition, no type is required
            return false;
        }
        return def.isRequired(type);
    }

    private static final class FunctionCallComparator implements Comparator<FunctionCall> {
        @Override
        public int compare(FunctionCall o1, FunctionCall o2) {
            Type t0 = o1.getReturnType();
            Type t1 = o2.getReturnType();

            // Unequal types are ordered by Type.compareTo; equal types compare as 0, which keeps
            // sorting stable.
            if (!t0.equals(t1)) {
                return t0.compareTo(t1);
            }

            // same type
            return 0;
        }
    }

}
