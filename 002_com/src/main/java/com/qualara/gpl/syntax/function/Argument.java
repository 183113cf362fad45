package com.qualara.gpl.syntax.function;

public abstract class Argument {
    private FunctionCall owner;

    protected Argument() {}

    /**
     * An argument may be owned by only one call; passing null always clears ownership, so it can
     * be detached and reassigned.
     */
    void setOwner(FunctionCall fc) {
        if (fc != null && owner != null) {
            throw new IllegalStateException("Already owned by " + owner);
        }
        this.owner = fc;
    }

    /**
     * Returns the FunctionCall that owns this Argument or null if it is not owned.
     *
     * @return the FunctionCall that owns this Argument or null if it is not owned.
     */
    public FunctionCall getOwner() {
        return owner;
    }
}
