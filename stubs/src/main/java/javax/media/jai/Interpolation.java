// Replacement for javax.media.jai.Interpolation of Java Advanced Imaging (not served by Maven Central).
// Only the members the project calls: names the java.awt interpolation a "scale" operation uses.
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation {

    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;

    private static final Object[] HINTS = {
        RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR,
        RenderingHints.VALUE_INTERPOLATION_BICUBIC
    };

    private final Object hint;

    private Interpolation(Object hint) {
        this.hint = hint;
    }

    public static Interpolation getInstance(int type) {
        // Type 3, bicubic 2 in JAI, is refused here.
        if (type < 0 || type >= HINTS.length) {
            throw new IllegalArgumentException("Unknown interpolation type " + type);
        }
        return new Interpolation(HINTS[type]);
    }

    /** The value for RenderingHints.KEY_INTERPOLATION. */
    Object getRenderingHint() {
        return hint;
    }
}
