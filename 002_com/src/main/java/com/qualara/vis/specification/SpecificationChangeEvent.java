package com.qualara.vis.specification;

/**
 * An event about a change in some Specification.
 *
 */
public class SpecificationChangeEvent
{
    /** the next serial number to hand out */
    private static int serialNumberCounter = 0;

    /** the source that generated this event; not null */
    private final Object source;

    /** the common required command */
    private final String command;

    /** the serial number */
    private final int serialNumber;

    /**
     * The Event with this
     * @param source the source that generated this event; not null
     * @param command the common required command
     */
    public SpecificationChangeEvent(Object source, String command)
    {
        this.source = source;
        this.command = command;
        // The counter is static and unsynchronized, so events made on different threads may share
        // or skip serial numbers.
        serialNumber = serialNumberCounter++;
    }

    /**
     * The command that affected this change; some string common to
     * all who can handle this.
     *
     * Should be the same as that passed into the constructor.
     *
     * @return command always non-null
     */
    public String getCommand()
    {
        return command;
    }

    /**
     * How much of the graph the change affects. An event is made without a severity, so it
     * takes the default, which needs a full rebuild and a data pass.
     *
     * @return always non-null
     */
    public SpecificationChangeSeverity getSeverity()
    {
        return SpecificationChangeSeverity.allChanged;
    }

    /**
     * Serial Number
     * @return the serial number of this event.
     */
    public int getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * Who create this event
     * @return never null
     */
    public Object getSource()
    {
        return source;
    }


    /**
     * to string
     * @return to string
     */
    public String toString()
    {
        return "SpecificationChangeEvent- "
                + serialNumber
                + "{source="
                + source
                + ", command="
                + command
                + '}';
    }
}
