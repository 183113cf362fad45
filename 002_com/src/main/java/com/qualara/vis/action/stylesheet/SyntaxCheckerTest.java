/*
 * JUnit 3 tests for the two-argument SyntaxChecker.getAestheticBaseType. Each test checks that
 * valid values come back with the expected base type, and that one invalid value makes the checker
 * throw a StyleSheetException. The invalid case is caught; reaching fail() means no exception was
 * thrown.
 */
package com.qualara.vis.action.stylesheet;

import junit.framework.TestCase;

public class SyntaxCheckerTest extends TestCase {
    public SyntaxCheckerTest() {
        super("Test Trinity Style Sheet Syntax"); // NON-NLS
    }

    public void testColorSyntax() throws StyleSheetException {
        assertEquals(SyntaxChecker.getAestheticBaseType("color", "red"), // NON-NLS
                AestheticBaseType.COLOR);
        try {
            SyntaxChecker.getAestheticBaseType("color", "badColor"); // NON-NLS
            // ColorNaming.toColor gives null for an unknown name, so checkColorSyntax throws
            // ValueException, a subclass of StyleSheetException, and the catch below takes it.
            fail();
        } catch (StyleSheetException ex) {
            // this exception should be raised
        }
    }

    public void testFontSyntax() throws StyleSheetException {
        assertEquals(SyntaxChecker.getAestheticBaseType("font-style", "italic"), // NON-NLS
                AestheticBaseType.FONT);
        assertEquals(SyntaxChecker.getAestheticBaseType("font-style", "bold"), // NON-NLS
                AestheticBaseType.FONT);
        assertEquals(SyntaxChecker.getAestheticBaseType("font-style", "plain"), // NON-NLS
                AestheticBaseType.FONT);
        assertEquals(SyntaxChecker.getAestheticBaseType("font-style", "regular"), // NON-NLS
                AestheticBaseType.FONT);
        assertEquals(
                SyntaxChecker.getAestheticBaseType("font-style", "underline"), // NON-NLS
                AestheticBaseType.FONT);
        // "none" is accepted because checkValidFontStyle allows any value ending in "none", not
        // only exact keywords.
        assertEquals(SyntaxChecker.getAestheticBaseType("font-style", "none"), // NON-NLS
                AestheticBaseType.FONT);
        try {
            // "invalidStyle" starts with none of italic, underline or bold, is not plain or
            // regular and does not end in "none", so it is rejected.
            SyntaxChecker.getAestheticBaseType("font-style", "invalidStyle"); // NON-NLS
            fail();
        } catch (StyleSheetException ex) {
            // this exception should be raised
        }
    }

    public void testSymbolType() throws StyleSheetException {
        assertEquals(SyntaxChecker.getAestheticBaseType("symbol", "ibeam"), // NON-NLS
                AestheticBaseType.SHAPE);
        assertEquals(SyntaxChecker.getAestheticBaseType("symbol", "star"), // NON-NLS
                AestheticBaseType.SHAPE);
        assertEquals(SyntaxChecker.getAestheticBaseType("symbol", "circle"), // NON-NLS
                AestheticBaseType.SHAPE);
        try {
            // A symbol is valid only when SymbolType.get does not throw SpecificationException, so
            // this value must be one SymbolType rejects.
            SyntaxChecker
                    .getAestheticBaseType("symbol", "invalidSymbol"); // NON-NLS
            fail();
        } catch (StyleSheetException ex) {
            // this exception should be raised
        }
    }
}
