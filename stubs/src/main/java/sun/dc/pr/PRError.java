// Replacement for sun.dc.pr.PRError, the error of the old JDK path renderer (gone from current Java).
// Nothing in current Java throws it; Graphics2DProcessor still names it in a catch.
package sun.dc.pr;

public class PRError extends RuntimeException {

    public PRError(String message) {
        super(message);
    }
}
