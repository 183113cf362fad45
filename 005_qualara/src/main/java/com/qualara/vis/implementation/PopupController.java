/*
 * Shows a hover tooltip for the visualization hit under the mouse, drawn as a boxed text overlay.
 * The constructor builds the font, alignment, box style and text colour once from the popup
 * specification, and merge records which major-tick axes may show tick-label popups. mouseMoved
 * picks the hit whose content should show, stores it in popupInfo and requests an overlay repaint.
 * paintOverlay then places and draws the text next to that hit's first shape. Any specification
 * change or replacement clears popupInfo, so the popup disappears until the mouse moves again.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Allows pop-up help text to be displayed.
 */
public class PopupController extends AbstractController {

    private final TextContext popupTextContext;
    private HitInfo popupInfo;
    private static final Color NAVY = NamedColor.getColor("navy");
    private static final Color LIGHTYELLOW = NamedColor.getColor("lightYellow");
    private final Color textPaint;
    /**
     * Ids of major-tick specifications whose tick labels may show popups; only merge adds to it,
     * and the same id can appear more than once.
     */
    private List<String> ticksTargetIds;

    /**
     * Constructor
     * 
     * @param component
     * @param spec
     */
    public PopupController(VisualizationComponent component, PopupSpecification spec) {
        super(component, 600);
        this.popupTextContext = buildPopupTextContext(spec);
        this.textPaint = getTextPaint(spec);
        this.ticksTargetIds = new ArrayList<String>();
        // Registers the constructor's own spec, so a controller built for a tick axis allows its
        // tick labels straight away.
        merge(spec);
    }

    /**
     * Registers the target of the given popup specification if it is a major ticks specification.
     */
    public void merge(PopupSpecification spec) {

        Specification target = spec.getTarget();
        // Targets of any other type are ignored; their hits need no registration to show popups.
        if (target instanceof MajorTicksSpecification)
            this.ticksTargetIds.add(target.getId());
    }

    private Color getTextPaint(PopupSpecification spec) {
        StyleSpecification content = spec.getStyle();
        if (content == null)
            return NAVY;
        // Navy is used when there is no style or the style sets no colour.
        return content.getColor() == null ? NAVY : content.getColor();
    }

    private TextContext buildPopupTextContext(PopupSpecification spec) {

        // Every popup gets a navy border and a light yellow fill with padding 3 and margin 2; the
        // style specification can change only the font, alignment and text colour.
        BoxDecoration boxDecoration = new BoxDecoration();
        boxDecoration.setBorderColor(NAVY);
        boxDecoration.setFillPaint(LIGHTYELLOW);
        boxDecoration.setPadding(3);
        boxDecoration.setMargin(2);

        return getTextContext(spec, boxDecoration);
    }

    private TextContext getTextContext(PopupSpecification spec,
            BoxDecoration boxDecoration) {
        // first deal with the font - there are defaults, but if they are set, get them
        StyleSpecification content = spec.getStyle();

        // The cast means the component must be a VisualizationComponentImpl, which supplies the
        // font render context for measuring text.
        TextContext textContext = new TextContext(getFont(content), getLocale(),
                boxDecoration,
                ((VisualizationComponentImpl) component).getFontRenderContext());

        TextAlignment textAlignment = TextAlignment.LEFT;
        if (content != null && content.getTextAlignment() != null) {
            TextAlignmentType textAlignmentType = content.getTextAlignment();
            // Any alignment other than CENTER or RIGHT leaves the default LEFT.
            if (textAlignmentType == TextAlignmentType.CENTER)
                textAlignment = TextAlignment.CENTER;
            else if (textAlignmentType == TextAlignmentType.RIGHT)
                textAlignment = TextAlignment.RIGHT;
        }

        textContext.setAlignment(textAlignment);

        return textContext;
    }

    private Locale getLocale() {
        Locale currentLocale = component.getVisualization().getSpecification()
                .getLocale();
        // Falls back to Locale.US when the visualization specification sets no locale.
        return currentLocale == null ? Locale.US : currentLocale;
    }

    private Font getFont(StyleSpecification content) {

        // With no style the font is 11-point bold Dialog, matching the defaults below.
        if (content == null)
            return new Font("Dialog", Font.BOLD, 11);

        String fontFamily = content.getFontFamily() == null ? "Dialog"
                : content.getFontFamily();
        // Bold is on unless the style turns it off, while italic and underline are off unless
        // turned on.
        boolean bold = content.getFontBold() == null ? true : content.getFontBold();
        boolean italic = content.getFontItalic() == null ? false
                : content.getFontItalic();
        boolean underline = content.getFontUnderline() == null ? false
                : content.getFontUnderline();
        // The sum gives Font style flags: bold alone is 1 (BOLD), italic alone is 2 (ITALIC), and
        // both make 3, which is bold italic.
        int fontStyle = 0;
        if (bold)
            fontStyle += 1;
        if (italic)
            fontStyle += 2;
        // the font size is given as an abstract size, so a context width of 600 is
        // assumed when converting it - this could lose accuracy.
        float contextWidth = 600;
        int fontSize = content.getFontSize() == null ? 11
                : (int) content.getFontSize().getValueInUnits(UnitType.PT, contextWidth);
        Font font = new Font(fontFamily, fontStyle, fontSize);
        if (underline) {
            // Font has no underline style flag, so underline is added as a text attribute and the
            // font is rebuilt from the changed attribute map.
            Map fontAttributes = font.getAttributes();
            fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            return new Font(fontAttributes);
        }
        return font;
    }

    public void specificationChanged(SpecificationChangeEvent e) {
        popupInfo = null;
    }

    public void specificationWasReplaced() {
        popupInfo = null;
    }

    /** {@inheritDoc} */
    @Override
    public void paintOverlay(Graphics2D g) {
        if (this.popupInfo == null)
            return;
        // A hit with null or empty popup content draws nothing.
        if (popupInfo.getPopupContent() == null || popupInfo.getPopupContent().length() == 0)
            return;
        // Only the first shape of the hit is used to place the popup.
        Shape targetShape = popupInfo.getShapes()[0];
        Dimension visSize = component.getNavigation().getVisualizationSize();
        // location is relative to the position of the centre of this shape
        Double location = getGoodLocation(targetShape.getBounds2D(), visSize);
        // The text is laid out within at most 200 by 150 units around the target shape, on the
        // side chosen by getGoodLocation.
        PositionedText positionedText = PositionedText.makeAroundShape(popupInfo.getPopupContent(), this.popupTextContext,
                new Dimension(200, 150), 0d, location, targetShape);
        // check on the boundaries of the text, keeping a padding of 2
        Rectangle2D pbounds = positionedText.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS)
                .getBounds2D();
        // Each shift below is worked out from the bounds measured once before any move, so a shift
        // does not change the later checks. For example, minX of -10 moves the text right by 12.
        // If the text is wider than the component, both horizontal shifts apply and the right-edge
        // one wins because it comes last.
        if (pbounds.getMinX() < 2) {
            positionedText.moveBy(2 - pbounds.getMinX(), 0);
        }
        if (pbounds.getMinY() < 2) {
            positionedText.moveBy(0, 2 - pbounds.getMinY());
        }
        if (pbounds.getMaxX() > this.component.getJComponent().getWidth() - 2) {
            positionedText.moveBy(this.component.getJComponent().getWidth() - 2
                    - pbounds.getMaxX(), 0);
        }
        if (pbounds.getMaxY() > this.component.getJComponent().getHeight() - 2) {
            positionedText.moveBy(0,
                    this.component.getJComponent().getHeight() - 2 - pbounds.getMaxY());
        }
        // transform to visualization space
        component.getNavigation().transform(g);
        positionedText.draw(new G2DTextDrawer(g), this.textPaint);
        component.getNavigation().untransform(g);
    }

    private Double getGoodLocation(Rectangle2D rectangle2d,
            Dimension visSize) {
        if (visSize == null || rectangle2d == null)
            return null;
        // A shape over 300 wide and over 200 high gets no preferred side.
        if (rectangle2d.getWidth() > 300 && rectangle2d.getHeight() > 200) {
            return null;
        }
        Double hplace = PositionedText.PLACE_EAST;
        Double vplace = PositionedText.PLACE_SOUTH;
        // South-east is the default side; the popup flips west or north when the shape's centre is
        // within 220 of the right edge or 160 of the bottom. For example, with an 800 by 600
        // visualization, a small shape centred at (700, 100) gives west (700 > 580) and south (100
        // < 440), so PLACE_SW.
        if (rectangle2d.getCenterX() > visSize.getWidth() - 220)
            hplace = PositionedText.PLACE_WEST;
        if (rectangle2d.getCenterY() > visSize.getHeight() - 160)
            vplace = PositionedText.PLACE_NORTH;
        // If a shape covers over half the width or height, that direction is dropped; dropping
        // both returns null.
        if (rectangle2d.getWidth() > visSize.getWidth() / 2)
            hplace = null;
        if (rectangle2d.getHeight() > visSize.getHeight() / 2)
            vplace = null;
        if (hplace == null)
            return vplace;
        if (vplace == null)
            return hplace;
        // The == tests compare references, which works because hplace and vplace only ever hold
        // the PositionedText constants themselves.
        if (hplace == PositionedText.PLACE_WEST)
            return vplace == PositionedText.PLACE_NORTH ? PositionedText.PLACE_NW
                    : PositionedText.PLACE_SW;
        else
            return vplace == PositionedText.PLACE_NORTH ? PositionedText.PLACE_NE
                    : PositionedText.PLACE_SE;
    }

    /**
     * Obtain the information related to the object and it's popup content
     * 
     * @param event
     */
    @Override
    public void mouseMoved(MouseEvent event) {
        if (!active)
            return;

        if (!component.ready())
            return;

        Point aplace = component.getNavigation().fromScreenToVis(event.getPoint());

        // Hits are checked in the order the detector returns them, and the first one that
        // qualifies is shown.
        HitInfo[] hits = component.getHitDetector().getPopupHits(aplace);
        for (HitInfo hit : hits) {
            if (hit.getPopupContent() != null) {
                // special case for ticks
                if ("tickLabel".equals(hit.getSubType())) {
                    // Tick-label hits whose axis was never registered through merge are skipped,
                    // and the search goes on to later hits.
                    if (this.ticksTargetIds.contains(hit.getSpecification().getId())) {
                        // this is a match, so show this popup
                        if (hit != popupInfo) {
                            popupInfo = hit;
                            component.repaintOverlay();
                        }
                        return;
                    }
                }
                else {
                    if (hit != popupInfo) {
                        popupInfo = hit;
                        component.repaintOverlay();
                    }
                    return;
                }
            }
        }
        // reached and no hits
        if (popupInfo != null) {
            popupInfo = null;
            component.repaintOverlay();
        }
        return;
    }
}
