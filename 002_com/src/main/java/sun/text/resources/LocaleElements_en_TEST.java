package sun.text.resources;

import java.util.ListResourceBundle;

public class LocaleElements_en_TEST extends ListResourceBundle {
    /**
     * Test locale with deliberately unusual symbols and patterns.
     */
    public Object[][] getContents() {
        return new Object[][] {
            {"ShortLanguage","en"},
            {"ShortCountry","TEST"},
            {"MonthAbbreviations", new String[] {
                /*  0 */  "ja", "fe", "ma", "ap", "ma", "ju",
                /*  6 */  "jl", "au", "se", "oc", "no", "de", ""
            }},
            {"DayNames", new String[] {
            /*  0 */  "End of Weekend", "Moon Day", "Tue's Day", "Wodin's Day",
            /*  4 */  "Thor's Day", "Freya's Day", "Start of Weekend"
            }},
            {"NumberPatterns", new String[] {
            /*  0 */  "# #0.###;-# #0.###",
            /*  1 */  "# #0.00 F;-# #0.00 F",
            /*  2 */  "# #0%",
            }},
            {"NumberElements", new String[] {
            /*  0 */  "-", // decimal separator
            /*  1 */  " ", // group (thousands) separator
            /*  2 */  ";", // list separator
            /*  3 */  "%", // percent sign
            /*  4 */  "0", // native 0 digit
            /*  5 */  "#", // pattern digit
            /*  6 */  "-", // minus sign
            /*  7 */  "e", // exponential
            /*  8 */  "\u2030", // per mille
            /*  9 */  "\u221e", // infinity
            /* 10 */  "\ufffd" // NaN
            }},
            {"DateTimePatterns", new String[] {
            /*  0 */	"H' o''clock and 'm' minutes'",                // full time pattern
            /*  1 */	"HH:mm:ss",                // long time pattern
            /*  2 */	"HH:mm:ss",                // medium time pattern
            /*  3 */	"HH:mm",                // short time pattern
            /*  4 */	"EEEE, MMMM d yyyy",                // full date pattern
            /*  5 */	"dd-mmm-yyyy ",                // long date pattern
            /*  6 */        "d MMM yy", // medium date pattern
            /*  7 */        "dd-MM-yy", // short date pattern
            /*  8 */	"{1} at {0}",                // date-time pattern
            }},
        };
    }
}
