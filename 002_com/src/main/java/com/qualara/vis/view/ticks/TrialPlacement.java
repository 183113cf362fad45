/*
 * Records one attempt at placing tick labels along an axis, for one font size and strategy, and
 * scores it. Callers offer labels through add, which refuses a label that overlaps the previous
 * one, or, when staggering, any wrapped label or one that overlaps the label two places back.
 * Accepted labels update the counts of clipping and broken words. After all offers, finishedAdding
 * may drop the last label if it collides with the first. fitsWell and getQuality then judge the
 * attempt, and makeFinal packs the accepted labels, marks and ticks into a PlacedTicks.
 */
package com.qualara.vis.view.ticks;

import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.ShapeIntersection;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
* A trial placement of tick labels and marks, used to judge how well they fit.
*/
class TrialPlacement {

    private final float fontSize;
    private final float strategyQuality;
    private final boolean staggering;
    private final Line2D[] marks;
    private Line2D[] modifiedMarks;

    private final int expected;
    private PositionedText[] labels;
    private int count;
    private boolean suppressFinalTick;
    private int breakingWithinWordsCount;
    private int badBreakingWithinWordsCount;
    private int clippedLabelCount;
    private int visibleLettersCount;
    private int totalLettersCount;
    private Shape firstShape;
    private Shape lastShape;
    private Shape lastShape2;

    TrialPlacement(Line2D[] marks, int frequency, float fontSize, float strategyQuality, boolean staggering) {
        this.marks = marks;
        this.fontSize = fontSize;
        this.strategyQuality = strategyQuality;
        this.staggering = staggering;
        // Number of labels wanted, by integer division: 10 marks at frequency 3 expect 3, and a
        // zero frequency throws ArithmeticException.
        this.expected = marks.length/frequency;
        // One slot per mark; the slots of marks that receive no label stay null.
        this.labels = new PositionedText[marks.length];
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean fitsWell() {
        // A good fit has no word breaks, no clipped labels, and at least the expected number of
        // labels.
        return breakingWithinWordsCount == 0 && clippedLabelCount ==0 && count >= expected;

    }

    public boolean isBetterThan(TrialPlacement other) {
        if (other == null) return true;
        return getQuality()>other.getQuality();
    }

    /**
     * Returns a goodness of fit score.. Good points are counted positively, and bad points negatively.
     * Then strategy quality is tacken into account. Higher scores are better.
     */
    double getQuality() {
        // The score starts at the label count, loses 20 per badly broken label, gains count times
        // the visible-letter fraction, loses half a point per word break, and adds a tenth of
        // strategyQuality. For example, 5 labels with 45 of 50 letters visible, one ordinary break
        // and quality 2 give 5 + 4.5 - 0.5 + 0.2 = 9.2.
        double basicFactor = count;

        basicFactor -= 20*badBreakingWithinWordsCount;

        basicFactor += (double) count * visibleLettersCount/totalLettersCount;
        basicFactor -= breakingWithinWordsCount/2.0;
        return basicFactor + .1 * strategyQuality;
    }

    public PlacedTicks makeFinal(Tick[] ticks) {
       // When the final label is suppressed, the last slot is skipped and the count drops by one,
       // because that slot was counted when it was accepted.
       int resultCount = suppressFinalTick ? count -1 : count;
       Line2D[] validMarks = new Line2D[resultCount];
       PositionedText[] validLabels = new PositionedText[resultCount];
       Tick[] validTicks = new Tick[resultCount];
       int index = 0;
        for (int i = 0; i < (suppressFinalTick ? labels.length -1 : labels.length); i++) {
            if (labels[i] != null) {
                    // Marks changed through setMark take precedence over the original ones.
                    validMarks[index] = modifiedMarks == null ? marks[i] : modifiedMarks[i];
                    validMarks[index] = modifiedMarks == null ? marks[i] : modifiedMarks[i];
                    validLabels[index] = labels[i];
                    validTicks[index] = ticks[i];
                index++;
            }
        }
       assert index == resultCount;
       // The full ticks array is passed on as well, as the list of all ticks.
       return new PlacedTicks(validTicks, validLabels, validMarks, ticks);
    }

    /**
     * Uncommitted add a text.
     */
    void setText(int i, PositionedText positionedText) {
        labels[i] = positionedText;
        count++;
        // Letters are summed for the quality ratio; a label with bad word breaks is counted as
        // such and not as clipped, even if some of its letters are hidden.
        int visible = positionedText.getVisibleCharacterCount();
        int total = positionedText.getTextAsString().length();
        visibleLettersCount += visible;
        totalLettersCount += total;
        if (positionedText.isBreakingWithinWords()) {
            breakingWithinWordsCount++;
        }
        if (positionedText.isBadBreakingWithinWords()) { // we separate bad words from clipping
            badBreakingWithinWordsCount++;
        } else if (visible < total) {
            clippedLabelCount++;
        }
    }

    public String toString() {
        int perfectTicks = count - badBreakingWithinWordsCount - clippedLabelCount;
        return "FONT:" + fontSize + " = " + getQuality() +
                " (" + perfectTicks + "," + clippedLabelCount + "," + badBreakingWithinWordsCount+", "+
                visibleLettersCount+"/"+totalLettersCount+")";
    }

    public void finishedAdding() {
        // With fewer than two slots there is no first and last pair to compare.
        if (labels.length < 2) return;
        PositionedText lastLabel = labels[labels.length - 1];
        // If the first and last labels overlap, drop the last one
        if (!staggering && ShapeIntersection.intersect(firstShape, lastShape) && lastLabel != null) {
            suppressFinalTick = true;
        }
    }

    public boolean add(int i, PositionedText p) {
        // lastShape and lastShape2 hold the boundaries of the last two accepted labels, so a
        // staggered label only needs to clear the one two positions back.
        Shape shape = p.getBoundary(BoundaryOption.VISIBLE);
        if (!staggering && ShapeIntersection.intersect(shape, lastShape)) {
            return false;
        }
        if (staggering) {
            if (p.isBreaking()) return false; //No wrapping on staggering
            if (ShapeIntersection.intersect(shape, lastShape2)) return false;
        }
        setText(i, p);
        // Shifts the history by one, and remembers the first accepted boundary for finishedAdding.
        lastShape2 = lastShape;
        lastShape = shape;
        if (firstShape == null)  firstShape = shape;
        return true;
    }

    public void setMark(int i, Line2D mark) {
        if (modifiedMarks ==null) {
            // The marks are copied on the first change, so the array passed to the constructor
            // keeps its original entries.
            modifiedMarks = marks.clone();
        }
        modifiedMarks[i] = mark;
    }
}
