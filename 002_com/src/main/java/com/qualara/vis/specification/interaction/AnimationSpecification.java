package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.data.DataSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * The specification for an animation interaction.
 */
public class AnimationSpecification
extends InteractionSpecification
{
    private static final String TARGET = "target";
    private static final String SOURCE = "source";
    private static final String MODE = "mode";
    private static final String START = "start";
    private static final String END = "end";
    private static final String DELTA = "delta";
    /**
     * The source column is stored under the attribute "name", not "sourceColumnName".
     */
    private static final String SOURCE_COLUMN_NAME = "name";
    private static final String INPUT_DATE_FORMAT_PATTERN = "inputDateFormatPattern";
    private static final String FILTER = "isFilter";
    
    /**
     * Target and source are reference attributes: they are stored as references to other
     * specifications rather than as plain values.
     */
    private static final Collection refAttributes = Arrays.asList(new String[] { TARGET, SOURCE });

    /**
     *  Constructor.
     */
    public AnimationSpecification()
    {
        super(refAttributes);
    }

    /**
     *  Constructor.
     *
     *  @param source The DataSpecification of the source for the animation.
     *  @param target The FrameSpecification of the targeted frame.
     *  @param sourceColumnName The name of the source column.
     */
    public AnimationSpecification(DataSpecification source,
                                  FrameSpecification target,
                                  String sourceColumnName)
    {
        // Target, source and column name are set one after another; each may be null, since
        // nothing here checks its argument.
        super(refAttributes);

        setTargetFrame(target);
        setSource(source);
        setSourceColumnName(sourceColumnName);
    }


    /**
     * Set the target frame for the animation.
     *
     * @param targetFrame The FrameSpecification of the targeted frame.
     */
    public void setTargetFrame(FrameSpecification targetFrame)
    {
        setAttribute(TARGET, targetFrame);
    }


    /**
     * Set the source for the animation.
     *
     * @param source The DataSpecification for the animation's source.
     */
    public void setSource(DataSpecification source)
    {
        setAttribute(SOURCE, source);
    }

    /**
     * Set the pattern to use when reading date values.
     *
     * @param pattern
     *        - the pattern to use when reading date values.
     */
    public void setInputDateFormatPattern(String pattern)
    {
        setAttribute(INPUT_DATE_FORMAT_PATTERN, pattern);
    }

    /**
     * Return the pattern that is used when reading date values.
     *
     * @return
     *        - the pattern to use when reading date values.
     */
    public String getInputDateFormatPattern() {
        return getAttributeAsString(INPUT_DATE_FORMAT_PATTERN);
    }

    /**
     * Set the name of the selected column.
     *
     * @param sourceColumnName The name of the selected column.
     */
    public void setSourceColumnName(String sourceColumnName)
    {
        setAttribute(SOURCE_COLUMN_NAME, sourceColumnName);
    }


    /**
     * Get the name of the selected column.
     *
     * @return String The name of the selected column.
     */
    public String getSourceColumnName()
    {
        return getAttributeAsString(SOURCE_COLUMN_NAME);
    }

    /** Get the targeted frame. */
    public FrameSpecification getTargetFrame()
    {
        return (FrameSpecification)getAttributeAsSpecification(TARGET);
    }

    /**
     *  @return The DataSpecification of the source data for this Animation.
     */
    public DataSpecification getSource()
    {
        return (DataSpecification) getAttributeAsSpecification(SOURCE);
    }

    /**
     * Set the start of the animation.
     *
     * @param start
     *        - the start of the animation.
     */
    public void setStart(DataValue start)
    {
        setAttribute(START, start);
    }

    /**
     * Return the start of the animation.
     *
     * @return
     *        - the start of the animation.
     */
    public DataValue getStart()
    {
        return getAttributeAsDataValue(START);
    }

    /**
     * Set the end of the animation.
     *
     * @param end
     *        - the end of the animation.
     */
    public void setEnd(DataValue end)
    {
        setAttribute(END, end);
    }

    /**
     * Return the end of the animation.
     *
     * @return
     *        - the end of the animation.
     */
    public DataValue getEnd()
    {
        return getAttributeAsDataValue(END);
    }

    /**
     * Set the animation mode.
     *
     * @param mode Mode of the animation.
     */
    public void setMode(AnimationModeType mode)
    {
        setAttribute(MODE, mode);
    }

    /**
     * Get the animation mode.
     *
     * @return AnimationModeType Mode of the animation.
     */
    public AnimationModeType getMode()
    {
        // Looks the stored mode string up among the AnimationModeType constants; the result is
        // null when no mode has been set.
        return getAttributeAsEnumerated(MODE, AnimationModeType.class);
    }

    /**
     * Set the animation delta, i.e. the amount to advance every time interval.
     *
     * @param delta The delta value.
     */
    public void setDelta(DataValue delta)
    {
        // Delta is the step between start and end; for example, a start of 10, an end of 100 and a
        // delta of 5 give 19 positions, counting both ends.
        setAttribute(DELTA, delta);
    }

    /**
     * Get the animation delta, i.e. the amount to advance every time interval.
     *
     * @return DataValue The delta value.
     */
    public DataValue getDelta()
    {
        return getAttributeAsDataValue(DELTA);
    }

    /**
     * Stored under the attribute "isFilter"; null leaves it unset.
     */
    public void setIsFilter(Boolean isFilter) {
        setAttribute(FILTER, isFilter);
    }

    public Boolean getIsFilter() {
        return getAttributeAsBoolean(FILTER);
    }
}
