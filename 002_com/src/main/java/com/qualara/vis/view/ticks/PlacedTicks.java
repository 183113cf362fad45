package com.qualara.vis.view.ticks;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.PositionedText;

import java.awt.geom.Line2D;

/**
 * The finished calculated tick label layout for an axis.
 * A collection of the labels and tick marks which make up a tick mark set.
 *
 */
public class PlacedTicks {



    /**
     * Labels, ticks and outer marks are parallel arrays with one entry per placed tick.
     */
    private final PositionedText[] labels;
    // inner and outer are POV for horizontal axis
    private final Tick[] ticks;
    /**
     * Every tick, including ones whose label was not placed, so it can be longer than ticks.
     */
    private final Tick[] allTicks;
    private final Line2D[] outerMarks;
    /**
     * The inner and minor mark arrays stay null until the package setters are called.
     */
    private Line2D[] innerMarks;
    private Line2D[] innerMinorMarks;
    private Line2D[] outerMinorMarks;
    private PositionedText title;
    /**
     * Creates a tick mark layout
     *
     * @param ticks the placed ticks, one for each label and mark
     * @param labels the labels for the placed ticks
     * @param outer Outer marks for the placed ticks
     * @param allTicks all the ticks, including those that were not placed
     */
    PlacedTicks(Tick[] ticks, PositionedText[] labels,  Line2D[] outer, Tick[] allTicks) {
        this.outerMarks= outer;
        this.labels = labels;
        //The underlying ticks and positions
        this.ticks = ticks;
        this.allTicks = allTicks;
    }

    public final Tick[] getAllTicks() {
        return allTicks;
    }

    public Line2D[] getInnerMinorTicks(){
        return innerMinorMarks;
    }

    public Line2D[] getOuterMinorTicks() {
        return outerMinorMarks;
    }


    public Tick[] getTicks() {
        return ticks;
    }

    public PositionedText getTitle() {
        return title;
    }

    public void setTitle(PositionedText title) {
        this.title = title;
    }

    public Line2D getInnerMark(int i) {
        // Throws a NullPointerException if inner marks were never set.
        return innerMarks[i];
    }
    /**
     * @return the i'th positioned text, or <code>null</code> if none
     */
    public PositionedText getLabel(int i){
        return labels[i];
    }

    /**
     * Change the i'th label
     */
    public void setLabel(int i, PositionedText value) {
        labels[i] = value;
    }

    public Line2D getOuterMark(int i) {
        return outerMarks[i];
    }

    public Tick getTick(int i) {
        return ticks[i];
    }

    public int size() {
        // The count of placed ticks, which is also the valid index range for labels and marks.
        return ticks.length;
    }

    Line2D[] getOuterMarks() {
        return outerMarks;
    }

    void setInnerMarks(Line2D[] innerMarks) {
        this.innerMarks = innerMarks;
    }

    void setInnerMinorMarks(Line2D[] innerMinorMarks) {
        this.innerMinorMarks= innerMinorMarks;
    }

    void setOuterMinorMarks(Line2D[] outerMinorMarks) {
        this.outerMinorMarks =  outerMinorMarks;
    }
}
