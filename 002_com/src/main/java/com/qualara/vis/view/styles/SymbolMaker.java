/*
 * Builds unit-sized glyph shapes for node symbols and link ends, chosen by a type name, and turns
 * them into link drawings. makeInstance maps the name to one of the nested makers. Each maker's
 * make() draws its glyph around the origin, and makeShape() then applies the instance's rotation
 * and aspect. makeLine() scales and rotates that result so it spans two points. makeLinkShape
 * trims a polyline's ends by protection radii plus the maker's stroke margins before calling
 * makeLine; for makers that accept curves it first stores a curved path in curvedPath, which the
 * line maker returns instead.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Locale;

public abstract class SymbolMaker {

    /**
     * Side length of the unit glyph. Most shapes fit in a box from -diameter/2 to diameter/2, and
     * makeLine later scales that box by the link length.
     */
    static final float diameter = 1f;

    /**
     * Width-to-height ratio applied in makeShape; the constructor keeps it at 0.01 or more.
     */
    final float aspect;

    /**
     * Set through setCurvedPath by makeLinkShape and read only by LineMaker.makeLine, which
     * returns it in place of a straight segment.
     */
    Shape curvedPath;

    /**
     * Empty shape returned when a link is not drawn: self links, ends swallowed by protection
     * radii, or links shorter than one unit.
     */
    final static Shape NULL_SHAPE = new GeneralPath();

    // ------------------------------------------------------------------------
    // Static public methods
    // ------------------------------------------------------------------------

    /**
     * Creates a symbol maker from the style.
     * 
     * @param style Style
     * @param defaultGlyph String
     * @return SymbolMaker
     */
    public static SymbolMaker getInstance(Style style, String defaultGlyph) {
        // The glyph name comes from the style, given defaultGlyph. The angle is converted from
        // degrees to radians because makeShape rotates by radians.
        final String type = style.getGlyph(defaultGlyph);
        final int sides = style.getGlyphSides();
        final float angle = (float)Math.toRadians(style.getGlyphAngle());
        final float aspect = style.getGlyphAspect();
        return makeInstance(type, sides, angle, aspect);
    }

    /**
     * Makes the symbol shape corresponding to the given parameters.
     * 
     * @param type String
     * @param sides int
     * @param angle Angle in radians
     * @param aspect float
     * @return Shape
     */
    public static Shape make(String type, int sides, float angle, float aspect) {
        // Each call builds a new maker; makeShape, not make(), applies the angle and aspect.
        return makeInstance(type, sides, angle, aspect).makeShape();
    }

    /**
     * Makes the symbol maker instance corresponding to the given parameters.
     * 
     * @param type String
     * @param sides int
     * @param angle Angle in radians
     * @param aspect float
     * @return SymbolMaker
     */
    public static SymbolMaker makeInstance(String type, int sides, float angle, float aspect) {

        // A "hollow" prefix clears filled, and the rest is lowercased with Locale.US, so
        // "hollowSquare" becomes "square" with filled false. Apart from roundrectangle, names
        // without the prefix are matched case-sensitively.
        boolean filled = true;
        if (type.startsWith("hollow")) {
            filled = false;
            type = type.substring(6).toLowerCase(Locale.US);
        }

        // Makers built without the filled argument ignore the hollow prefix.
        if (type.equals("square")) return new RectangleMaker(angle, aspect, filled);
        if (type.equals("none")) return new NoneMaker(angle, aspect);
        if (type.equals("circle")) return new EllipseMaker(angle, aspect, filled);
        if (type.equals("cross")) return new CrossMaker(angle, aspect);
        if (type.equals("plus")) return new PlusMaker(angle, aspect);
        if (type.equals("arrow")) return new ArrowMaker(angle, aspect);
        if (type.equals("linkArrow")) return new LinkArrowMaker(angle, aspect);
        if (type.equals("line")) return new LineMaker(angle, aspect);
        if (type.equals("male")) return new MaleMaker(angle, aspect);
        if (type.equals("female")) return new FemaleMaker(angle, aspect);
        if (type.equals("bowtie")) return new BowtieMaker(angle, aspect, filled);

        // The exact name "flower" takes its petal count from sides. A suffix such as "flower6" is
        // parsed by Integer.decode, which also accepts forms like "0x10" and throws
        // NumberFormatException for other text. The exact check must come first: "flower" also
        // passes startsWith, and decode would reject its empty suffix.
        if (type.equals("flower")) return new FlowerMaker(angle, aspect, sides);
        if (type.startsWith("flower")) return new FlowerMaker(angle, aspect, Integer.decode(type.substring("flower".length())));

        // sides matters only for "polygon", "flower" and "star"; the named polygons fix their own
        // vertex count.
        if (type.equals("polygon")) return new PolygonMaker(angle, aspect, sides, filled);
        if (type.equals("triangle")) return new PolygonMaker(angle, aspect, 3, filled);
        if (type.equals("pentagon")) return new PolygonMaker(angle, aspect, 5, filled);
        if (type.equals("hexagon")) return new PolygonMaker(angle, aspect, 6, filled);
        if (type.equals("heptagon")) return new PolygonMaker(angle, aspect, 7, filled);
        if (type.equals("octagon")) return new PolygonMaker(angle, aspect, 8, filled);
        if (type.equals("nonagon")) return new PolygonMaker(angle, aspect, 9, filled);
        if (type.equals("decagon")) return new PolygonMaker(angle, aspect, 10, filled);

        if (type.equals("star")) return new StarMaker(angle, aspect, sides, filled);
        // Same suffix rule as flower, so "star7" gives seven points.
        if (type.startsWith("star")) return new StarMaker(angle, aspect, Integer.decode(type.substring("star".length())), filled);

        if (type.equals("ibeam")) return new IBeamMaker(angle, aspect);
        
        if (type.equals("elbow")) return new ElbowMaker(angle, aspect, false);
        if (type.equals("elbowArrow")) return new ElbowMaker(angle, aspect, true);
        
        // Only this name is compared ignoring case, so "RoundRectangle" also matches.
        if ("roundrectangle".equals(type.toLowerCase())) return new RoundedRectangleMaker(angle, aspect, filled);
        
        // Any name not matched above ends here, including a bare "hollow", which leaves an empty
        // type.
        throw new IllegalArgumentException("Unknown glyph type: " + type);
    }

    /**
     * Clamps x to the range 0 to 1, e.g. -0.3 gives 0 and 1.4 gives 1.
     */
    private static float peg(double x) {
        return (float)Math.min(Math.max(0, x), 1);
    }

    /**
     * Computes control points for a 2D unit shape to be fit into a given bounding box.
     * Coordinates are clamped to [0, 1].
     * 
     * @param r Rectangle2D
     * @param glyphType String
     * @param horiz boolean
     * @return float[][]
     */
    public static float[][] make2DShapePoints(Rectangle2D r, String glyphType, boolean horiz) {
        // Each corner and the centre are clamped separately. For minX -0.2 and maxX 0.3, x0 is 0
        // and x1 is 0.3, while xc is peg(0.05) = 0.05, the centre of the unclamped box.
        final float x0 = peg(r.getMinX());
        final float y0 = peg(r.getMinY());
        final float x1 = peg(r.getMaxX());
        final float y1 = peg(r.getMaxY());
        final float xc = peg((r.getMaxX()+r.getMinX())/2d);
        final float yc = peg((r.getMaxY()+r.getMinY())/2d);

        // Row 0 holds x and row 1 holds y, and every outline ends on its first point. Horizontally
        // the beam's stem runs along yc with bars at x0 and x1; vertically the stem runs along xc
        // with bars at y0 and y1.
        if (glyphType.equals("ibeam")) {
            if (horiz) {
                return new float[][] {{ x0, x0, x1, x1, x1, x1, x0, x0, x0},
                        { y0, yc, yc, y0, y1, yc, yc, y1, y0}};
            } else {
                return new float[][] {{ x0, xc, xc, x0, x1, xc, xc, x1, x0},
                        { y0, y0, y1, y1, y1, y1, y0, y0, y0}};
            }
        }

        // The line goes out and back to its start in three points, spanning the box's width at yc
        // or its height at xc.
        if (glyphType.equals("line")) {
            if (horiz) return new float[][] {{ x0, x1, x0 }, { yc, yc, yc }};
            return new float[][] {{ xc, xc, xc }, { y0, y1, y0 }};
        }

        // Any other glyph name gets the box outline, starting and ending at (x1, y0).
        if (horiz) {
            return new float[][] {{ x1, x1, x0, x0, x1 }, { y0, y1, y1, y0, y0 }};
        }
        return new float[][] {{ x1, x1, x0, x0, x1 }, { y0, y1, y1, y0, y0 }};
    }

    // ------------------------------------------------------------------------
    // Instance fields and methods
    // ------------------------------------------------------------------------

    final protected float angle;

    /**
     * False if the shape should *NOT* be filled.
     */
    protected final boolean fillable;

    /**
     * Aspects below 0.01, including zero and negatives, become 0.01, so makeShape never divides by
     * zero or mirrors the glyph.
     */
    protected SymbolMaker(float angle, float aspect, boolean fillable) {
        this.angle = angle;
        this.fillable = fillable;
        this.aspect = (aspect < 0.01f) ? 0.01f : aspect;
    }

    /**
     * Returns the glyph before rotation and aspect; callers use makeShape to get the transformed
     * glyph.
     */
    abstract Shape make();

    /**
     * Tells if the symbol should be filled when being drawn.
     * 
     * @return true if the symbol shape is fillable.
     */
    public boolean isFillable() {
        return fillable;
    }

    public void setCurvedPath(Shape curve) {
        curvedPath = curve;
    }

    /**
     * Makers that return true receive a curved path from makeLinkShape unless straight lines are
     * preserved.
     */
    public boolean canHandleCurvedPath() {
        return false;
    }
    
    /**
     * By default the end margin equals the start margin, so a maker that overrides only
     * getLinkStartMargin changes both ends.
     */
    public float getLinkEndMargin(float strokeWidth, StrokeCapType cap) {
        return getLinkStartMargin(strokeWidth, cap);
    }
    
    /**
     * Half the stroke width, so a link of width 4 stops 2 units further from each protected point.
     */
    public float getLinkStartMargin(float strokeWidth, StrokeCapType cap) {
        return strokeWidth / 2f;
    }

    protected Shape makeLine(Point2D start, Point2D end, Point2D origStart, Point2D origEnd, double strokeWidth) {
        // Glyphs are drawn along the y axis, so adding a quarter turn to the link's direction
        // lines them up with it. Scaling by the length stretches the unit glyph to span start to
        // end around their midpoint. For start (0,0) and end (10,0), theta is π/2 and the scale is
        // 10, so the line glyph's ends (0,-0.5) and (0,0.5) map to (10,0) and (0,0).
        final double theta = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX()) + Math.PI / 2d;
        double scale = start.distance(end);
        final AffineTransform t = AffineTransform.getTranslateInstance((start.getX() + end.getX()) / 2d, (start.getY()
                + end.getY()) / 2d);
        t.rotate(theta);
        t.scale(scale, scale);
        // Uses makeShape, not make(), so the maker's own rotation and aspect are applied before
        // the glyph is fitted to the link.
        return t.createTransformedShape(makeShape());
    }

    public Shape makeShape() {
        final Shape s = make();
        // An unrotated glyph with unit aspect is returned without a transform.
        if (angle == 0 && aspect == 1) return s;

        // The scale added after the rotation is applied to the shape first. Aspect below 1 shrinks
        // height, so 0.5 turns the unit square into 1 wide by 0.5 high. Aspect above 1 shrinks
        // width, so 2 gives 0.5 wide by 1 high; the glyph never grows beyond its unscaled size.
        final AffineTransform t = AffineTransform.getRotateInstance(angle);
        if (aspect < 1) {
            t.scale(1, aspect);
        } else if (aspect > 1) {
            t.scale(1f / aspect, 1);
        }
        return t.createTransformedShape(s);
    }

    public Shape makeLinkShape(PointArray p, float startProtectionRadius, float endProtectionRadius, float strokeWidth,
            StrokeCapType cap, boolean preserveStraightLines) {
        // The first and last columns of p are the link's end points. origStart and origEnd keep
        // those first values, since start and end are handed to setPointToBoundary below.
        final Point2D.Double start = new Point2D.Double(p.get(0, 0), p.get(1, 0));
        final Point2D.Double end = new Point2D.Double(p.get(0, p.length() - 1), p.get(1, p.length() - 1));
        // Point2D.equals compares coordinates, so a link whose first and last points coincide is a
        // self link.
        final boolean selfLink = start.equals(end);

        final Point2D origStart = new Point2D.Double(start.getX(), start.getY());
        final Point2D origEnd = new Point2D.Double(end.getX(), end.getY());

        // Margins are added before the self-link check, so makeSelfLink receives the widened start
        // radius.
        startProtectionRadius += getLinkStartMargin(strokeWidth, cap);
        endProtectionRadius += getLinkEndMargin(strokeWidth, cap);

        if (selfLink) return makeSelfLink(start, startProtectionRadius, strokeWidth);

        int lineStart = 1;
        // A radius at or below 1e-6 skips trimming, which leaves lineStart at 1. If no index is
        // found (-1), nothing is drawn. Otherwise the segment from point i to i+1 goes to
        // setPointToBoundary with start, and lineStart becomes i+1, the first point after that
        // segment.
        if (startProtectionRadius > 1e-6) {
            final int i = LinkSymbolUtility.getLastPointInside(p, start, startProtectionRadius);
            if (i == -1) return NULL_SHAPE;
            final Point2D.Double inside = new Point2D.Double(p.get(0, i), p.get(1, i));
            final Point2D.Double outside = new Point2D.Double(p.get(0, i + 1), p.get(1, i + 1));
            LinkSymbolUtility.setPointToBoundary(start, inside, outside, new Point2D.Double(start.x, start.y), startProtectionRadius);
            lineStart = i + 1;
        }

        // Without end trimming, lineLast stays at the next-to-last index. With trimming, the
        // search runs in reverse, the segment from point i to i+1 goes to setPointToBoundary with
        // end, and i becomes lineLast.
        int lineLast = p.length() - 2;
        if (endProtectionRadius > 1e-6) {
            final int i = LinkSymbolUtility.getFirstPointOutsideReverse(p, end, endProtectionRadius);
            if (i == -1) return NULL_SHAPE;
            final Point2D.Double outside = new Point2D.Double(p.get(0, i), p.get(1, i));
            final Point2D.Double inside = new Point2D.Double(p.get(0, i + 1), p.get(1, i + 1));
            LinkSymbolUtility.setPointToBoundary(end, inside, outside, new Point2D.Double(end.x, end.y), endProtectionRadius);
            lineLast = i;
        }

        // The curved path is built from the trimmed start and end and the points from lineStart to
        // lineLast. It is stored before the length check below, so it is set even when NULL_SHAPE
        // is returned.
        if (! preserveStraightLines && canHandleCurvedPath()) {
            final Shape path = LinkSymbolUtility.makePath(start, end, lineStart, lineLast, p);
            setCurvedPath(path);
        }

        // Links shorter than one unit are not drawn
        if (start.distance(end) < 1) return NULL_SHAPE;
        return makeLine(start, end, origStart, origEnd, strokeWidth);
    }

    /**
     * @param p Point2D
     * @param radius float
     * @param strokeWidth float
     * @return Shape
     */
    protected Shape makeSelfLink(Point2D p, float radius, float strokeWidth) {
        // Self links are drawn only by makers that override this.
        return NULL_SHAPE;
    }

    // ------------------------------------------------------------------------
    // Concrete symbol implementations
    // ------------------------------------------------------------------------

    private static final class RectangleMaker extends SymbolMaker {
        private RectangleMaker(float angle, float aspect, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
        }

        @Override
        public final Shape make() {
            // Unit square centred on the origin, from -0.5 to 0.5 on both axes.
            return new Rectangle2D.Float(-diameter / 2, -diameter / 2, diameter, diameter);
        }
    }

    /**
     * Makes an empty shape, also for links.
     * 
     * @see #makeLine(Point2D, Point2D, Point2D, Point2D, double)
     */
    private static final class NoneMaker extends SymbolMaker {

        private NoneMaker(float angle, float aspect) {
            // Built fillable, but all its shapes have zero size.
            super(angle, aspect, true);
        }

        final Shape make() {
            return new Rectangle2D.Double(0, 0, 0, 0);
        }

        /**
         * Returning the empty rectangle here means links with this symbol draw no line either.
         */
        protected Shape makeLine(Point2D start, Point2D end, Point2D origStart, Point2D origEnd, double strokeWidth) {
            return make();
        }

    }

    private static final class EllipseMaker extends SymbolMaker {

        private EllipseMaker(float angle, float aspect, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
        }

        public final Shape make() {
            final float d = diameter / 2;
            // Circle of diameter 1 centred on the origin.
            return new Ellipse2D.Float(-d, -d, 2 * d, 2 * d);
        }
    }

    private static final class PlusMaker extends SymbolMaker {

        private PlusMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final float d = diameter / 2;
            // Two separate strokes enclose no area, which is why the constructor passes fillable
            // false.
            final GeneralPath p = new GeneralPath();
            p.moveTo(-d, 0);
            p.lineTo(d, 0);
            p.moveTo(0, -d);
            p.lineTo(0, d);
            return p;
        }

        /**
         * {@inheritDoc}
         * <p>
         * Links end right at this symbol, with no margin.
         */
        public float getLinkStartMargin(float strokeWidth, StrokeCapType cap) {
            return 0;
        }
    }

    private static final class CrossMaker extends SymbolMaker {

        private CrossMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final float d = diameter / 2;
            // Each arm ends at (±c, ±c) with c = 0.5/√2 ≈ 0.354, so the diagonal strokes reach 0.5
            // from the centre, as the plus sign does.
            final float c = (float)(d / Math.sqrt(2));
            final GeneralPath p = new GeneralPath();
            p.moveTo(-c, -c);
            p.lineTo(c, c);
            p.moveTo(c, -c);
            p.lineTo(-c, c);
            return p;
        }

        /**
         * {@inheritDoc}
         * <p>
         * Links end right at this symbol, with no margin.
         */
        public float getLinkStartMargin(float strokeWidth, StrokeCapType cap) {
            return 0;
        }
    }

    private static final class LineMaker extends SymbolMaker {

        private LineMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        /**
         * Lets makeLinkShape hand this maker a curved path to draw instead of a straight link.
         */
        public boolean canHandleCurvedPath() {
            return true;
        }

        public final Shape make() {
            final float d = diameter / 2;
            // Vertical segment of length 1, the direction makeLine rotates onto the link.
            return new Line2D.Double(0, 0 - d, 0, d);
        }

        public Shape makeLine(Point2D start, Point2D end, Point2D origStart, Point2D origEnd, double strokeWidth) {
            // A stored curved path takes precedence. With no rotation and unit aspect, the trimmed
            // end points are joined directly without the transform.
            if (curvedPath != null) return curvedPath;
            if (angle == 0 && aspect == 1) return new Line2D.Double(start, end);
            return super.makeLine(start, end, origStart, origEnd, strokeWidth);
        }

        /**
         * {@inheritDoc}
         * <p>
         * Links end right at this symbol, with no margin.
         */
        public float getLinkStartMargin(float strokeWidth, StrokeCapType cap) {
            return 0;
        }
        
    }

    private static final class IBeamMaker extends SymbolMaker {

        private IBeamMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final GeneralPath p = new GeneralPath();
            final float d = diameter / 2;
            // e is a quarter of the diameter, so each end bar spans 0.5, half the stem's length.
            // The path retraces each bar back to the stem, so the glyph is one continuous stroke.
            final float e = d / 2;

            p.moveTo(0, -d);
            p.lineTo(0, d);
            p.lineTo(-e, d);
            p.lineTo(e, d);
            p.lineTo(0, d);

            p.lineTo(0, -d);
            p.lineTo(-e, -d);
            p.lineTo(e, -d);
            p.lineTo(0, -d);

            return p;
        }

    }

    private static final class ArrowMaker extends SymbolMaker {

        private ArrowMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final GeneralPath p = new GeneralPath();
            final float d = diameter / 2;
            // The barbs run from the tip at (0, -0.5) to (±0.25, -0.25), each at 45 degrees to the
            // shaft.
            final float e = d / 2;
            p.moveTo(0, -d);
            p.lineTo(0, d);

            p.moveTo(0, -d);
            p.lineTo(-e, -d + e);

            p.moveTo(0, -d);
            p.lineTo(e, -d + e);

            return p;
        }

        /*
         * You should be asking LinkArrowShape instead.
         */
        public float getLinkStartMargin(float strokeWidth, StrokeCapType cap) {
            throw new IllegalStateException("For links, should be calling LinkArrowShape");
        }

        /*
         * You should be asking LinkArrowShape instead.
         */
        public float getLinkEndMargin(float strokeWidth, StrokeCapType cap) {
            throw new IllegalStateException("For links, should be calling LinkArrowShape");
        }

    }

    private static final class MaleMaker extends SymbolMaker {

        private MaleMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final float d = diameter / 2;
            final Shape circle = new Ellipse2D.Float(-d, -d, 2 * d, 2 * d);
            final GeneralPath p = new GeneralPath(circle);
            // s = 0.5/√2 ≈ 0.354 puts (s, -s) on the circle at 45 degrees toward positive x and
            // negative y. The shaft runs outward to (2s, -2s) ≈ (0.707, -0.707), and the two head
            // strokes run back from there by 1.25·s along each axis.
            final float s = (float)(d / Math.sqrt(2));
            p.moveTo(s, -s);
            p.lineTo(2 * s, -2 * s);
            p.moveTo(2 * s, -2 * s);
            p.lineTo(3 * s / 4, -2 * s);
            p.moveTo(2 * s, -2 * s);
            p.lineTo(2 * s, -3 * s / 4);
            return p;
        }
    }

    private static final class FemaleMaker extends SymbolMaker {

        private FemaleMaker(float angle, float aspect) {
            super(angle, aspect, false);
        }

        public final Shape make() {
            final float d = diameter / 2;
            final Shape circle = new Ellipse2D.Float(-d, -d, 2 * d, 2 * d);
            final GeneralPath p = new GeneralPath(circle);
            // The stem leaves the circle's edge at (0, 0.5) and ends at (0, 1), and the crossbar
            // spans -0.25 to 0.25 at y = 0.75, so this glyph reaches outside the unit box.
            p.moveTo(0f, d);
            p.lineTo(0f, 2 * d);
            p.moveTo(-d / 2, 3 * d / 2);
            p.lineTo(d / 2, 3 * d / 2);
            return p;
        }
    }

    private static final class BowtieMaker extends SymbolMaker {

        private BowtieMaker(float angle, float aspect, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
        }

        public final Shape make() {
            // x = √3/4 ≈ 0.433 and y = 0.25 make each triangle equilateral with side 0.5 and one
            // vertex at the origin, so the two triangles meet point to point.
            final float x = (float)(diameter * Math.sqrt(3) / 4);
            final float y = diameter / 4;

            final GeneralPath p = new GeneralPath();

            p.moveTo(0, 0);
            p.lineTo(x, y);
            p.lineTo(x, -y);
            p.closePath();

            p.moveTo(0, 0);
            p.lineTo(-x, -y);
            p.lineTo(-x, y);
            p.closePath();

            return p;
        }
    }

    private static final class PolygonMaker extends SymbolMaker {

        private final int N;

        private PolygonMaker(float angle, float aspect, int n, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
            N = n;
        }

        public final Shape make() {
            final float d = diameter / 2;
            final GeneralPath p = new GeneralPath();

            // Vertices lie on the radius-0.5 circle, starting at (0, -0.5) and stepping by 2π/N,
            // and closePath supplies the last edge. N = 4 gives a diamond with points at (0,-0.5),
            // (0.5,0), (0,0.5) and (-0.5,0).
            p.moveTo(0, -d);
            for (int i = 1; i < N; i++) {
                final double theta = i * 2 * Math.PI / N;
                p.lineTo((float)(d * Math.sin(theta)), (float)(-d * Math.cos(theta)));
            }
            p.closePath();

            return p;
        }
    }
    
    private static final class RoundedRectangleMaker extends SymbolMaker {

        private RoundedRectangleMaker(float angle, float aspect, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
        }

        @Override
        public final Shape make() {
            // The corner arcs are a quarter of the side length in width and height.
            return new RoundRectangle2D.Double(-diameter / 2, -diameter / 2, diameter, diameter, diameter / 4, diameter / 4);
        }
    }

    private static final class StarMaker extends SymbolMaker {

        private final int N;

        private StarMaker(float angle, float aspect, int n, boolean fillableIfPossible) {
            super(angle, aspect, fillableIfPossible);
            N = n;
        }

        public final Shape make() {
            final float d = diameter / 2;
            final GeneralPath p = new GeneralPath();

            p.moveTo(0, -d);
            // Outer points sit at radius 0.5 and inner points at 0.5 / 2.5 = 0.2, each inner point
            // halfway in angle between its neighbours. Running i up to N makes the last outer
            // point land back on the starting top point. For N = 5, the inner points fall at 36°,
            // 108° and so on.
            for (int i = 1; i <= N; i++) {
                final double theta1 = (i * 2 - 1) * Math.PI / N;
                final double theta2 = i * 2 * Math.PI / N;
                p.lineTo((float)(d / 2.5 * Math.sin(theta1)), (float)(-d / 2.5 * Math.cos(theta1)));
                p.lineTo((float)(d * Math.sin(theta2)), (float)(-d * Math.cos(theta2)));
            }
            p.closePath();

            return p;
        }
    }

    private static final class FlowerMaker extends SymbolMaker {

        private final int N;

        private FlowerMaker(float angle, float aspect, int n) {
            super(angle, aspect, false);
            N = n;
        }

        public final Shape make() {
            final float d = diameter / 2;
            final GeneralPath p = new GeneralPath();

            // N spokes of length 0.5 from the centre, the first pointing to (0, -0.5). The spokes
            // enclose no area, so the constructor passes fillable false.
            for (int i = 0; i < N; i++) {
                final double theta = 2 * Math.PI * i / N;
                p.moveTo(0, 0);
                p.lineTo((float)(d * Math.sin(theta)), (float)-(d * Math.cos(theta)));
            }

            return p;
        }
    }

}
