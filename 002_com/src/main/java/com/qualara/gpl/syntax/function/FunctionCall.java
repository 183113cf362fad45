package com.qualara.gpl.syntax.function;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Primitive;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A FunctionCall binds a Function to a specific Argument.
 */
public final class FunctionCall {
    /**
     * A FunctionCall takes over its argument and validates it when constructed, so an existing
     * instance has always passed its Function's check.
     */
    private static final Library lib = GplLibrary.getInstance();

    private final Function fn;
    private final Argument argument;
    private final ArgumentDefinition argumentDefinition;
    private final Set functionCallListeners = new HashSet(5);
    private NamedArgument namedArgumentOwner;

    /**
     * Constructs a FunctionCall for the given Function and an NamedArgument
     *
     * @param fn the Function
     * @throws ArgumentException if arg is not an acceptable Argument for fn
     */
    public FunctionCall(Function fn) throws ArgumentException {
        this(fn, new NamedArgument());
    }

    /**
     * Constructs a FunctionCall for the given Function and Argument
     *
     * @param fn the Function
     * @param arg the Argument
     * @throws ArgumentException if arg is not an acceptable Argument for fn
     */
    public FunctionCall(Function fn, Argument arg) throws ArgumentException {
        if (fn == null) {
            throw new NullPointerException("Function is null");
        }
        this.fn = fn;
        if (arg == null) {
            throw new NullPointerException("args is null");
        }
        this.argument = arg;
        // Ownership is set before validation, so if validation throws the argument stays owned and
        // cannot be reused.
        this.argument.setOwner(this);
        this.argumentDefinition = fn.validateArgument(arg);
    }

    public ArgumentDefinition getArgumentDefinition() {
        return argumentDefinition;
    }

    /**
     * Returns the Function of this FunctionCall.
     *
     * @return the Function of this FunctionCall.
     */
    public Function getFunction() {
        return fn;
    }

    /**
     * Returns the Argument used in this FunctionCall.
     *
     * @return the Argument used in this FunctionCall.
     */
    public Argument getArgument() {
        return argument;
    }

    /**
     * Returns the return Type of this FunctionCall.
     *
     * @return the return Type of this FunctionCall.
     */
    public Type getReturnType() {
        return fn.getReturnType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The algebra function prints just its argument, without the name and parentheses.
        if (lib.getFunction("algebra").equals(fn)) {
            return String.valueOf(argument);
        }
        return fn + "(" + argument + ")";
    }

    /**
     * Not supported; FunctionCalls must not be used as keys.
     *
     * @return throws an exception
     */
    @Override
    public int hashCode() {
        // Throwing stops use in hash collections, since equals compares the mutable argument
        // content.
        throw new UnsupportedOperationException("Do not use FunctionCall as a key");
    }

    /**
     * {@inheritDoc}
     *
     * Two FunctionCalls are equal if they have equal Functions and equal arguments.
     *
     * @param o the Object to compare against.
     * @return true if this FunctionCall has the same Function and Argument as o
     */
    @Override
    public boolean equals(Object o) {
        return equivalent(o);
    }

    /**
     * Checks the FunctionCalls are logically equivalent.
     *
     * @param o Object to compare with
     * @return true if this FunctionCall has the same Function and Argument as o
     */
    public boolean equivalent(Object o) {
        if (!(o instanceof FunctionCall)) return false;
        FunctionCall that = (FunctionCall) o;
        if (!this.fn.equals(that.fn)) {
            return false;
        }
        if (!this.argument.equals(that.argument)) {
            return false;
        }
        return true;
    }

    /**
     * Retrieves the FunctionCall that is the NamedArgument parameter of the given type, or null
     * if there is no such parameter.
     *
     * @param type The type of NamedArgument you are looking for.
     * @return the FunctionCall that is the NamedArgument parameter of the given type, or null
     * @throws IllegalStateException if argument is not a NamedArgument
     */
    public FunctionCall getNamedArgument(Type type) {
        if (argument instanceof NamedArgument) {
            NamedArgument na = (NamedArgument) argument;
            return na.getParameter(type);
        }
        throw new IllegalStateException("You cannot call getNamedArgument(Type) on an instance of " + argument.getClass());
    }

    /**
     * Returns the Primitive argument of a PrimitiveArgument Function. The method will return null if the argument count is insufficient
     * to return the value position as a zero-based index (i.e. To get the first argument, position = 0).
     *
     *
     * @param position The position of the Primitive you are looking for.
     * @return The Primitive argument of a PrimitiveArgument Function. The method will return null if the argument count is insufficient
     * to return the value position as a zero-based index (ie. To get the first argument, position = 0).
     * @throws IllegalStateException if argument is not a PrimitiveArgument
     */
    public Primitive getPrimitiveArgument(int position) {
        if (argument instanceof PrimitiveArgument) {
            PrimitiveArgument pa = (PrimitiveArgument) argument;
            List<? extends Primitive> primitives = pa.getPrimitives();
            // A position past the end gives null rather than an exception, e.g. position 2 of a
            // two-element list.
            if (primitives.size() <= position) {
                return null;
            }
            return primitives.get(position);
        }
        throw new IllegalStateException("You cannot call getPrimitiveArgument(position) on an instance of " + argument.getClass());
    }

    public void addFunctionCallListener(FunctionCallListener l) {
        functionCallListeners.add(l);
    }

    public void removeFunctionCallListener(FunctionCallListener l) {
        functionCallListeners.remove(l);
    }

    /**
     * Listeners sit in a HashSet, so the order they are notified in is not defined, and adding one
     * twice registers it once.
     */
    public void fireFunctionCallEvent(FunctionCallEvent e) {
        for (Object functionCallListener : functionCallListeners) {
            ((FunctionCallListener) functionCallListener).functionCallChanged(e);
        }
    }

    private NamedArgument getNamedArgumentOwner() {
        return namedArgumentOwner;
    }

    public void setNamedArgumentOwner(NamedArgument owner) {
        namedArgumentOwner = owner;
    }

    /**
     * The parent is the call owning the named argument this call is a parameter of, or null at the
     * top.
     */
    public FunctionCall getParent() {
        NamedArgument na = getNamedArgumentOwner();
        if (na == null) return null; // There is no parent
        return na.getOwner();
    }
}
