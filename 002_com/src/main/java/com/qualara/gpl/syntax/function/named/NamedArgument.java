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
 * An argument used to construct a call to a
 * GPL definition function.
 */
public final class NamedArgument extends Argument {

    /**
     * Holds parameters in insertion order. Duplicate return types are allowed only where the
     * owner's definition marks the type repeatable, or while there is no owner.
     */
    private final List<FunctionCall> parameters = new ArrayList<FunctionCall>(10);

    public NamedArgument(List<? extends FunctionCall> args) {
        for (FunctionCall fc : args) {
            addParameter(fc);
        }
    }

    public NamedArgument(FunctionCall... args) {
        this(Arrays.asList(args));
    }

    /**
     * Validates and stores the parameter, then tells the owner's listeners. Without an owner no
     * event is fired.
     */
    public void addParameter(FunctionCall param) {
        addParameterSilently(param);
        FunctionCall owner = getOwner();
        if (owner != null) {
            owner.fireFunctionCallEvent(new AddChildEvent(owner, param));
        }
    }

    /**
     * Removes the specified paramter.  This method should be used when:
     * <ul>
     * <li>you are removing the parameter and you do not want
     * a parameter to be added to replace the removed parameter, or</li>
     * <li>you know that the removed parameter is not required, or</li>
     * <li>you know that another parameter is being added that
     * does not cause verification to fail</li>
     * </ul>
     *
     * <p>
     * The following example shows how parameters may be cleared when
     * there are no required parameters:
     * </p>
     * <pre><code>
     * // if there are no required parameters, this operation will succeed
     * List&lt;FunctionCall&gt; callsToRemove = new ArrayList&lt;FunctionCall&gt;(arg.getParameters());
     * for (FunctionCall toRemove : callsToRemove) {
     *     arg.removeParameter(toRemove);
     * }
     * </code></pre>
     *
     * <p>
     * The following example shows how to replace the parameter for
     * a specific type:
     * </p>
     * <pre><code>
     * // if there are no required parameters, this operation will succeed
     * // because the specified type is compatible with the new parameter
     * Type type = fc.getReturnType();
     * if (arg.getTypes().contains(type)) {
     *     FunctionCall old = arg.getParameter(type);
     *     arg.removeParameter(old);
     *     arg.addParameter(fc);
     * }
     * </code></pre>
     *
     * <p>
     * This method fails if the recently removed parameter is required.
     * Use {@link #replaceParameter} when you want to replace a
     * required parameter with another.
     * <p>
     *
     * @param param the parameter to be removed
     * @return true if the parameter was removed
     */
    public boolean removeParameter(FunctionCall param) {
        // Checked before removing so that a refused removal leaves the parameter list and its
        // events untouched.
        if (!validToRemove(param)) {
            throw new IllegalArgumentException(
                    "Cannot remove required parameter: " + param);
        }

        // Throws IllegalStateException when the parameter is absent, so removed is true whenever
        // this returns.
        boolean removed = removeParameterSilently(param);
        
        if (removed) {
            FunctionCall owner = getOwner();
            if (owner != null) {
                owner.fireFunctionCallEvent(new RemoveChildEvent(owner, param));
            }
        }
            
        
        return removed;
    }

    /**
     * Replaces or adds a parameter to the range of possible parameters
     * for the call.
     * @param fc the new function call that should be used to replace
     * an existing call if there is a parameter with the same return type
     * that has already been added.
     */
    public void replaceParameter(FunctionCall fc) {
        // If no parameter has this return type, this is a plain add with an AddChildEvent.
        Type unassignableType = fc.getReturnType();
        if (!containsType(unassignableType)) {
            addParameter(fc);
        } else {

            // Removing and adding silently means listeners see a single ReplaceChildEvent rather
            // than a remove followed by an add. getParameter throws when more than one parameter
            // has this type.
            FunctionCall oldFc = getParameter(unassignableType);
            // The required-type check in removeParameter is skipped on purpose, since the type is
            // refilled straight away.
            removeParameterSilently(oldFc);
            addParameterSilently(fc);

            FunctionCall owner = getOwner();
            if (owner != null) {
                owner.fireFunctionCallEvent(new ReplaceChildEvent(owner, oldFc, fc));
            }
        }
    }

    /**
     * Each distinct return type appears once, however many parameters share it.
     */
    public Set<? extends Type> getTypes() {
        Set<Type> set = new HashSet<Type>(parameters.size());
        for (FunctionCall fc : parameters) {
            set.add(fc.getReturnType());
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Retrieves the only parameter which is assignable to a given type.
     * @param type the type to be supported
     * @return the parameter that supports the given type; null will be
     * returned if there is no parameter for the given type
     * @throws IllegalStateException thrown when more than one
     * parameter is found for a given type
     */
    public FunctionCall getParameter(Type type) {
        List<? extends FunctionCall> fcs = getParameters(type);
        int num = fcs.size();
        if (num == 0) {
            return null;
        }

        if (num == 1) {
            return fcs.get(0);
        }

        throw new IllegalStateException(
                "There are " + num + " arguments for type " + type);
    }

    /**
     * Matches by equals on the return type, so subtypes are not matched.
     */
    public List<? extends FunctionCall> getParameters(Type type) {
        List<FunctionCall> rtn = new ArrayList<FunctionCall>(parameters.size());
        for (FunctionCall fc : parameters) {
            if (fc.getReturnType().equals(type)) {
                rtn.add(fc);
            }
        }
        return Collections.unmodifiableList(rtn);
    }

    public List<? extends FunctionCall> getParameters() {
        return Collections.unmodifiableList(new ArrayList<FunctionCall>(parameters));
    }

    public int getParameterCount() {
        return parameters.size();
    }

    public String toString() {
        return parameters.toString();
    }

    /**
     * Comparison ignores order: both lists are sorted by return type and then compared element by
     * element with equals. Parameters that share a type keep their list order, because the sort is
     * stable.
     */
    public boolean equals(Object o) {
        
        /* An empty NamedArgument is equivalent to an empty PrimitiveArgument */
        if (parameters.isEmpty() &&
                o instanceof PrimitiveArgument &&
                ((PrimitiveArgument)o).getPrimitives().isEmpty()) {
            return true;
        }
        
        if (!(o instanceof NamedArgument)) {
            return false;
        }
        
        NamedArgument then = (NamedArgument)o;
        
        if (this.parameters.size() != then.parameters.size()) {
            return false;
        }
        
        List<FunctionCall> thisParams  = new ArrayList<FunctionCall>(this.parameters);
        List<FunctionCall> thenParams  = new ArrayList<FunctionCall>(then.parameters);
        Comparator<FunctionCall> comparator = new FunctionCallComparator();
        Collections.sort(thisParams, comparator);
        Collections.sort(thenParams, comparator);
        
        return thisParams.equals(thenParams);
        
    }

    /**
     * Equality is order-independent and mutable, so hashing is refused outright.
     */
    public int hashCode() {
        throw new UnsupportedOperationException(
            "Do not use NamedArgument as a key");
    }
    
    /**
     * Add a parameter without firing an event.  This should be
     * called by callers who will be firing a more specific event.
     * @param param the function call to be added
     */
    private void addParameterSilently(FunctionCall param) {
        // Duplicate and definition checks run before the list is changed, so a refused add leaves
        // no trace.
        Type returnType = param.getReturnType();
        if (!isRepeatable(returnType) && containsType(returnType)) {
            throw new IllegalStateException(
                "A parameter for " + returnType + " has already been defined");
        }
        NamedArgumentDefinition nad = getArgumentDefinition();
        if (nad != null) {
            if (!nad.isDefined(returnType)) {
                throw new IllegalArgumentException(
                        "Undefined parameter " + returnType);
            }
        }
        parameters.add(param);
        // Sets the back-reference so the parameter's parent becomes this argument's owner, as the
        // assertion checks.
        param.setNamedArgumentOwner(this);
        assert param.getParent() == getOwner();
    }

    /**
     * Removes the specified function call as a parameter.
     * @return <code>true</code> if a retraction occurred
     */
    private boolean removeParameterSilently(FunctionCall param) {
        int index = -1;
        for (int i = 0; i < parameters.size() && index < 0; i++) {
            if (parameters.get(i) == param) {
                index = i;
            }
        }
        boolean removed = index >= 0;
        if (removed) {
            parameters.remove(index);
            param.setNamedArgumentOwner(null);
        } else {
            throw new IllegalStateException("Function call not found " + param);
        }
        return removed;
    }

    /**
     * Removal is allowed unless param is the only parameter of a required type. A param not in the
     * list passes here and then fails at removeParameterSilently.
     */
    private boolean validToRemove(FunctionCall param) {
        Type type = param.getReturnType();
        if (!isRequired(type)) {
            return true;
        }
        List<? extends FunctionCall> otherParams = getParameters(type);
        if (otherParams.size() > 1) {
            return true;
        }
        if (!otherParams.contains(param)) {
            return true;
        }
        return false;
    }

    /**
     * Null when unowned. Otherwise the owner's definition is cast, so an owner with another kind
     * of definition raises ClassCastException.
     */
    private NamedArgumentDefinition getArgumentDefinition() {
        FunctionCall fc = getOwner();
        if (fc == null) {
            return null;
        }
        NamedArgumentDefinition rtn = (NamedArgumentDefinition)fc.getArgumentDefinition();
        assert rtn != null;
        return rtn;
    }
    
    private boolean containsType(Type type) {
        for (FunctionCall fc : parameters) {
            if (fc.getReturnType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no owner every type counts as repeatable, so unowned arguments accept duplicates;
     * validation happens once the argument has an owner.
     */
    private boolean isRepeatable(Type type) {
        NamedArgumentDefinition nad = getArgumentDefinition();
        if (nad == null) {
            return true;
        }
        return nad.isRepeatable(type);
    }

    /**
     * With no owner nothing is required, so any parameter can be removed.
     */
    private boolean isRequired(Type type) {
        NamedArgumentDefinition nad = getArgumentDefinition();
        if (nad == null) {
            return false;
        }
        return nad.isRequired(type);
    }
    
    private static final class FunctionCallComparator implements Comparator<FunctionCall> {
        
        /**
         * Orders by return type only; calls of equal type compare as 0.
         */
        public int compare(FunctionCall a, FunctionCall b) {
            Type aType = a.getReturnType();
            Type bType = b.getReturnType();
            
            if (aType.equals(bType)) {
                return 0;
            }
            
            return aType.compareTo(bType);
            
        }
        
    }
    
}
