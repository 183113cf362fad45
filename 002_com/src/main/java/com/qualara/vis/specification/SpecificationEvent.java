package com.qualara.vis.specification;

import java.util.EventObject;

/**
 * A typed specification change event: the type says what kind of structural change it was, and the
 * command says what caused it.
 */
public class SpecificationEvent extends EventObject
{
    /** the type */
    private final SpecificationChangeType type;

    /** the description */
    private final String command;

    /**
     * 
     * @param type the type of change; never null.
     * @param source the source; not null.
     * @param command the command; not null.
     */
    public SpecificationEvent(
            final SpecificationChangeType type,
            final Object source,
            final String command)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.type = type;
        this.command = command;
    }

    /**
     * The type of event
     * @return the type
     */
    public SpecificationChangeType getType()
    {
        return type;
    }

    /**
     * The command that generated the event
     * 
     * @return non-null;
     */
    public String getCommand()
    {
        return command;
    }
}
