/*
 * Wraps a base attributed iterator so that callers see only the window from start to end. Run
 * boundaries are clamped into the window, next and previous return DONE at its edges, and the
 * begin and end indices report the window itself. Attribute queries and the current index pass
 * straight through to the base, which holds the only cursor, so moving this iterator moves the
 * base as well. Clone copies the base and keeps the same window.
 */
package com.qualara.vis.util;

import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Map;
import java.util.Set;

/**
 * Restricts an {@link AttributedCharacterIterator} to the index range
 * from start to end.
 */
public class SubAttributedCharacterIterator implements AttributedCharacterIterator
{
    /**
     * Not copied by the constructor, so its index is shared with any other holder of the same base
     * iterator.
     */
    private final AttributedCharacterIterator base;
    private final int start;
    private final int end;

    public SubAttributedCharacterIterator(AttributedCharacterIterator base, int start, int end) {
        this.base = base;
        this.start = start;
        this.end = end;
    }

    public int getRunStart() {
        // Clamps the base run start into the window: a base run starting at 2 with start 5 reports
        // 5.
        return Math.max(start, base.getRunStart());
    }

    public int getRunStart(Attribute attribute) {
        return Math.max(start, base.getRunStart(attribute));
    }

    public int getRunStart(Set<? extends Attribute> attributes) {
        return Math.max(start, base.getRunStart(attributes));
    }

    public int getRunLimit() {
        // Clamps the run limit to end: a base run reaching 20 in a window ending at 12 reports 12.
        return Math.min(end, base.getRunLimit());
    }

    public int getRunLimit(Attribute attribute) {
        return Math.min(end, base.getRunLimit(attribute));
    }

    public int getRunLimit(Set<? extends Attribute> attributes) {
        return Math.min(end, base.getRunLimit(attributes));
    }

    public Map<Attribute, Object> getAttributes() {
        // Attributes are read at the base's current index unchanged; the window limits indices,
        // not attribute values.
        return base.getAttributes();
    }

    public Object getAttribute(Attribute attribute) {
        return base.getAttribute(attribute);
    }

    public Set<Attribute> getAllAttributeKeys() {
        return base.getAllAttributeKeys();
    }

    public char first() {
        return base.setIndex(start);
    }

    public char last() {
        // Positions the base at the last character inside the window, or at end when it is empty.
        if (start == end) {
            base.setIndex(end);
            return CharacterIterator.DONE;
        }
        return base.setIndex(end - 1);
    }

    public char current() {
        return base.current();
    }

    public char next() {
        // Returns DONE once the next index would reach end, moving the base to end itself.
        if (base.getIndex() + 1 >= end) {
            base.setIndex(end);
            return CharacterIterator.DONE;
        }
        return base.next();
    }

    public char previous() {
        // Leaves the base at start and returns DONE rather than stepping before the window.
        if (base.getIndex() <= start) {
            return CharacterIterator.DONE;
        }
        return base.previous();
    }

    public char setIndex(int position) {
        // A position equal to end is accepted, matching the CharacterIterator rule that the end
        // index is a valid past-the-last position.
        if (position < start || position > end) {
            throw new IllegalArgumentException("Invalid position: " + position);
        }
        return base.setIndex(position);
    }

    public int getBeginIndex() {
        return start;
    }

    public int getEndIndex() {
        return end;
    }

    public int getIndex() {
        return base.getIndex();
    }

    public Object clone() {
        try {
            // Cloning the base gives the copy its own cursor, so the copy and the original then
            // move independently.
            return new SubAttributedCharacterIterator((AttributedCharacterIterator) base.clone(), start, end);
        }
        catch (Throwable t) {
            // Any failure from the base clone is rethrown as-is through sneakyThrow, so errors and
            // unchecked exceptions are not wrapped.
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so t is thrown with its own type; the
        // RuntimeException return type only lets callers write throw.
        throw (T) t;
    }
}
