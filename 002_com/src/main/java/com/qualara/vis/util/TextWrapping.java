package com.qualara.vis.util;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to turn a String into a series of strings for wrapped layouts. Breaks at paragraph boundaries (line
 * breaks) and soft breaks in its wrapping mode. Can also optionally truncate the specified text after the
 * given number of lines.
 * <p/>
 * Breaking depends on the Java API - results may vary across JDKs.
 * <p/>
 * See unit tests for more examples and details of result.
 */
public class TextWrapping {

    /**
     * Holds one iterator per output line, in order. When the line limit is hit, the last entry is
     * replaced by the ellipsis text.
     */
    private AttributedCharacterIterator[] result;
    /**
     * These flags are set during construction and only ever move from false to true. isBreaking
     * means at least one line ended before the end of its paragraph.
     */
    private boolean isBreakingWithinWords, isBreaking;
    /**
     * This is set when no mixed-case, '.' or '_' break was found and a word had to be cut at an
     * arbitrary character.
     */
    private boolean isVeryBadBreakWithinWords;

    static int getBetterBreak(String paragraph, int start, int end) {
        return getBetterBreak(new AString(paragraph).getIterator(), start, end);
    }

    /**
     * Returns a position in (start, end] that breaks at a lower-to-upper case change, or just
     * after '.' or '_', searching backwards from end. Returns -1 if end is already the end of the
     * text or no such position exists. For "xxaBcyyy" with 2..6 the result is 3, between 'a' and
     * 'B'.
     */
    static int getBetterBreak(AttributedCharacterIterator paragraph, int start, int end) {
        if (end == paragraph.getEndIndex()) {
            return -1; //Already at the end of the text, so no better break is needed
        }
        // Scanning from end downwards picks the candidate nearest the width limit, so the line
        // stays as full as possible.
        for (int i = end; i > start; i--) {
            char c = paragraph.setIndex(i - 1);
            int prevType = Character.getType(c);
            int thisType = Character.getType(paragraph.setIndex(i));
            // For 'a' followed by 'B' this returns i, so 'B' starts the next line.
            if (thisType == Character.UPPERCASE_LETTER
                    && prevType == Character.LOWERCASE_LETTER) {
                return i; // find a mixed case boundary to break (break at not the empty position)
            } else if ((c == '.' || c == '_') && //break at . or _
                    i < paragraph.getEndIndex() && i > start + 1 && //Garbage input check
                    (notNumeric(paragraph.setIndex(i - 2)) ||// Call setIndex and not current as difference in internal segment of attributed string
                    notNumeric(paragraph.setIndex(i) ))) { // -- if both numeric - unlikely that we want this
                // This breaks after the separator, leaving it on the current line. For "x.xxxx"
                // with 0..5 the result is 2. A separator with digits on both sides, such as
                // "12.0", is not used as a break.
                return i;
            }
        }
        return -1;
    }

    private static boolean notNumeric(char c) {
        return Character.getType(c) != Character.DECIMAL_DIGIT_NUMBER;
    }

    /**
     * Splits text after each delimiter, keeping the delimiter at the end of its piece. "1\n2"
     * gives "1\n" and "2". A trailing delimiter adds no empty piece, so "A\n" gives one piece. If
     * there is no delimiter, the original iterator is returned unchanged.
     */
    private static List<AttributedCharacterIterator> split(AttributedCharacterIterator text, char delimiter) {
        boolean any = false;
        // This first pass avoids allocating a list and sub-iterators in the common case with no
        // delimiter.
        for (char c = text.first(); c != CharacterIterator.DONE; c = text.next()) {
            if (c == delimiter) {
                any = true;
                break;
            }
        }
        if (!any) {
            return Collections.singletonList(text);
        }
        List<AttributedCharacterIterator> result = new LinkedList<AttributedCharacterIterator>();
        int startIndex = text.getBeginIndex();
        for (char c = text.first(); c != CharacterIterator.DONE; c = text.next()) {
            if (c == delimiter) {
                result.add(new SubAttributedCharacterIterator(text, startIndex, text.getIndex() + 1));
                startIndex = text.getIndex() + 1;
            }
        }
        if (startIndex != text.getEndIndex()) {
            result.add(new SubAttributedCharacterIterator(text, startIndex, text.getEndIndex()));
        }
        return result;
    }

    /**
     * Splits text into paragraphs and wraps each to wrapWidth. The output holds at most maxLines
     * lines; a maxLines below 1 is treated as 1. If the text overflows, maxLines lines are kept
     * and an ellipsis line follows, so the array can hold maxLines + 1 entries.
     */
    public TextWrapping(AttributedCharacterIterator text, TextContext textContext, float wrapWidth, int maxLines) {
        assert text.first() == CharacterIterator.DONE || text.getAttribute(TextAttribute.FONT) != null : "Text passed to TextWrapping did not have a defined font";
        int wrappingWidth = (int) Math.ceil(Math.max(wrapWidth, 1)); //Clamp to at least 1 so zero or negative widths still wrap
        maxLines = Math.max(1, maxLines);
        List<AttributedCharacterIterator> paragraphs;
        if(textContext.getIgnoreNewLines()) {
            paragraphs = Collections.singletonList(text);
        } else {
            paragraphs = split(text, '\n');
        }
        LinkedList<AttributedCharacterIterator> layouts = new LinkedList<AttributedCharacterIterator>();
        // Using <= lets one extra line be collected beyond maxLines. That extra line is the signal
        // that the ellipsis replacement further down is needed.
        for (Iterator<AttributedCharacterIterator> iterator = paragraphs.iterator();
             iterator.hasNext() && layouts.size() <= maxLines;) {
            AttributedCharacterIterator paragraph = iterator.next();
            // The break measurer may find no valid break position in one or zero characters, so
            // such a paragraph is kept whole.
            if (paragraph.getEndIndex() - paragraph.getBeginIndex() < 2) { //If paragraph is <2 chars, just treat as one layout (because there may be no valid break position)
                layouts.add(paragraph);
            } else {
                // A fresh line instance is created for each paragraph because the measurer takes
                // over the iterator's text.
                BreakIterator breakIter = BreakIterator.getLineInstance(textContext.getLocale());
                LineBreakMeasurer measurer = getBreakMeasurer(paragraph, breakIter, textContext.getFontRenderContext());
                measurer.setPosition(paragraph.getBeginIndex());
                int lastStart = -1;
                while (measurer.getPosition() < paragraph.getEndIndex()) {
                    int start = measurer.getPosition();
                    int end = getNextPosition(measurer, wrappingWidth, paragraph, start);
                    measurer.setPosition(end);
                    if (end != paragraph.getEndIndex()) {
                        isBreaking = true;
                    }
                    // A zero-length step is skipped, so no empty line is produced.
                    if (end - start > 0) {
                        // This applies only once a within-word break has happened in this
                        // paragraph. It checks whether the previous line together with this one
                        // still fits the width.
                        if (lastStart >= 0 && isBreakingWithinWords) {
                            double width = textContext.measureWidth(paragraph, lastStart, end);
                            if (width <= wrappingWidth) {
                                //Essentially when we have a embedded break, the JDK line break algorithm seems sometimes to
                                //actually reset back a couple of spaces. So here if we really didn't need to break again, we
                                //just use the lastStart position. This stops the bug where breaking at (<foo> + _ ) gets
                                //translated into (<foo>)
                                layouts.removeLast();
                                // The two lines merge into one running from the previous start.
                                // Keeping lastStart as this start lets the merge repeat if the
                                // next step also fits.
                                start = lastStart;
                            }
                        }
                        layouts.add(new SubAttributedCharacterIterator(paragraph, start, end));
                        lastStart = start;
                        // One line over the limit is enough to know truncation is needed. The
                        // outer loop condition then stops further paragraphs.
                        if (layouts.size() > maxLines) {
                            break;
                        }
                    }

                }
            }
        }
        if (layouts.size() > maxLines) {
            // The line over the limit is dropped and the ellipsis takes its place.
            layouts.removeLast();
            layouts.add(new AString(textContext.getEllipsis()).getIterator());
        }
        result = layouts.toArray(new AttributedCharacterIterator[layouts.size()]);
    }

    public TextWrapping(String text, TextContext textContext, float wrapWidth, int maxLines) {
        this(textContext.getAttributeIterator(text), textContext, wrapWidth, maxLines);
    }

    /**
     * Copies each line's characters into a String. The resulting lengths match those of
     * getResultAsIterators one for one.
     */
    public String[] getResult() {
        String[] s = new String[result.length];
        for (int i = 0; i < result.length; i++) {
            StringBuilder b = new StringBuilder();
            for (char c = result[i].first(); c != CharacterIterator.DONE; c = result[i].next()) {
                b.append(c);
            }
            s[i] = new String(b);
        }
        return s;
    }

    public AttributedCharacterIterator[] getResultAsIterators() {
        return result;
    }

    public boolean badBreaksAddedWithinWords() {
        return isVeryBadBreakWithinWords;
    }

    public boolean breaksAdded() {
        return isBreaking;
    }

    public boolean breaksAddedWithinWords() {
        return isBreakingWithinWords;
    }

    @Override
    public String toString() {
        return "TextWrapping{" +
                "isVeryBadBreakWithinWords=" + isVeryBadBreakWithinWords +
                ", isBreaking=" + isBreaking +
                ", isBreakingWithinWords=" + isBreakingWithinWords +
                ", result=" + (result == null ? null : Arrays.asList(result)) + '}';
    }

    /**
     * Creation of the measurer is kept in its own protected method so subclasses can supply their
     * own.
     */
    protected LineBreakMeasurer getBreakMeasurer(AttributedCharacterIterator aIter, BreakIterator breakIter, FontRenderContext fontRenderContext) {
        return new LineBreakMeasurer(aIter, breakIter, fontRenderContext);
    }

    /**
     * Returns the end of the next line starting at start. It first tries the end of the last whole
     * word. If no whole word fits, it takes as many characters as fit and backs off to a better
     * break inside that range. If even one character does not fit, it forces a single character so
     * the loop always advances.
     */
    private int getNextPosition(LineBreakMeasurer measurer, int wrappingWidth, AttributedCharacterIterator paragraph,
                                int start) {
        // The true argument asks for a break only at word boundaries, so start == end means not
        // even one whole word fits.
        int end = measurer.nextOffset(wrappingWidth, paragraph.getEndIndex(), true);
        if (start != end) {
            return end;
        } else {
            isBreakingWithinWords = true;
            isBreaking = true;
        }
        // With false the measurer may break inside a word. If it still returns start, then not
        // even one character fits.
        end = measurer.nextOffset(wrappingWidth, paragraph.getEndIndex(), false);
        if (start == end) {
            isVeryBadBreakWithinWords = true;
            // Taking start + 1 guarantees progress at tiny or clamped widths, such as "12" at
            // width 6 giving "1" and "2".
            return start + 1;
        }
        int betterBreak = getBetterBreak(paragraph, start, end);
        // The test uses > 0 rather than >= 0 because a successful result is always above start,
        // and start is at least 0.
        if (betterBreak > 0) {
            return betterBreak;
        } else {
            isVeryBadBreakWithinWords = true;
        }
        return end;
    }

}
