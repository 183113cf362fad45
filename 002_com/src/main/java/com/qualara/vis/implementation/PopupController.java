/*
 * Shows a boxed text popup for the item under the pointer. mouseMoved asks the component's hit
 * detector for items at the pointer and keeps the first one carrying popup content in popupInfo,
 * repainting the overlay only when that choice changes. paintOverlay lays the text out around that
 * item's first shape, pushes it back inside the component with a 2-pixel gap, and draws it. Font,
 * alignment and text colour come from the popup specification's style with fixed fallbacks, the
 * box is always a navy border on light yellow, and a changed or replaced specification clears the
 * popup.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.Locale;
import java.util.Map;

/**
 * The Class PopupController.
 */
public class PopupController extends AbstractController {

    /** The popup text context. */
    private final TextContext popupTextContext;
    
    /** The popup info. */
    private HitInfo popupInfo;
    
    /** The navy. */
    private final Color NAVY = ColorNaming.toColor("navy");
    
    /** The lightyellow. */
    private final Color LIGHTYELLOW = ColorNaming.toColor("lightYellow");
    
    /** The text paint. */
    private final Color textPaint;
    
    /**
     * Instantiates a new popup controller.
     *
     * @param component the component
     * @param popupSpec the popup spec
     */
    public PopupController(final VisualizationComponent component, final PopupSpecification popupSpec) {
        super(component, 600);
        // NAVY and LIGHTYELLOW are instance initialisers, which Java runs before this line, so the
        // box and default text colour can use them.
        this.popupTextContext = buildPopupTextContext(popupSpec);
        this.textPaint = getTextPaint(popupSpec);
    }
    
    /**
     * Gets the text paint.
     *
     * @param popupSpec the popup spec
     * @return the text paint
     */
    private Color getTextPaint(final PopupSpecification popupSpec) {
        StyleSpecification styleSpec = popupSpec.getStyle();
        // Text colour falls back to navy when there is no style or the style has no colour.
        if (styleSpec == null) {
            return NAVY;
        }
        return styleSpec.getColor() == null ? NAVY : styleSpec.getColor();
    }
    
    /**
     * Builds the popup text context.
     *
     * @param popupSpec the popup spec
     * @return the text context
     */
    private TextContext buildPopupTextContext(final PopupSpecification popupSpec) {
        BoxDecoration box = new BoxDecoration();
        box.setBorderColor(NAVY);
        box.setFillPaint(LIGHTYELLOW);
        box.setPadding(3);
        box.setMargin(2);
        return getTextContext(popupSpec, box);
    }
    
    /**
     * Gets the text context.
     *
     * @param popupSpec the popup spec
     * @param box the box
     * @return the text context
     */
    private TextContext getTextContext(final PopupSpecification popupSpec, final BoxDecoration box) {
        StyleSpecification styleSpec = popupSpec.getStyle();
        // Font, locale and alignment are fixed when the controller is built; specificationChanged
        // only clears the popup and does not rebuild them.
        TextContext textContext = new TextContext(getFont(styleSpec), getLocale(), box);
        
        TextAlignment alignment = TextAlignment.LEFT;
        // Only CENTER and RIGHT are mapped; a missing style, a missing alignment or any other
        // value leaves LEFT.
        if (styleSpec != null && styleSpec.getTextAlignment() != null) {
            TextAlignmentType ta = styleSpec.getTextAlignment();
            if (ta == TextAlignmentType.CENTER) {
                alignment = TextAlignment.CENTER;
            } else if (ta == TextAlignmentType.RIGHT) {
                alignment = TextAlignment.RIGHT;
            }
        }
        textContext.setAlignment(alignment);
        return textContext;
    }
    
    /**
     * Gets the locale.
     *
     * @return the locale
     */
    private Locale getLocale() {
        Locale locale = component.getVisualization().getSpecification().getLocale();
        // Defaults to US English when the specification sets no locale.
        return locale == null ? Locale.US : locale;
    }
    
    /**
     * Gets the font.
     *
     * @param styleSpec the style spec
     * @return the font
     */
    private Font getFont(final StyleSpecification styleSpec) {
        if (styleSpec == null) {
            // With no style the font is Arial bold 11; with a style, each unset property takes the
            // same default, bold included.
            return new Font("Arial", Font.BOLD, 11);
        }
        String fontFamily = styleSpec.getFontFamily() == null ? "Arial" : styleSpec.getFontFamily();
        boolean bold = styleSpec.getFontBold() == null ? true : styleSpec.getFontBold();
        boolean italic = styleSpec.getFontItalic() == null ? false : styleSpec.getFontItalic();
        boolean underline = styleSpec.getFontUnderline() == null ? false : styleSpec.getFontUnderline();
        
        // Style bits are added, so bold and italic together give BOLD + ITALIC.
        int fontStyle = bold ? Font.BOLD : 0;
        fontStyle += italic ? Font.ITALIC : 0;
        // The size converted to points is truncated by the cast, e.g. 10.8 pt becomes 10.
        int size = styleSpec.getFontSize() == null ? 11 :
            (int)styleSpec.getFontSize().getValueInUnits(UnitType.PT, 600f);
        Font font = new Font(fontFamily, fontStyle, size);
        if (underline) {
            // Underline has no Font style bit, so it is set as a TextAttribute and a new font is
            // built from the attribute map.
            Map fontAttributes = font.getAttributes();
            fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            return new Font(fontAttributes);
        }
        return font;
    } 
    
    /**
     * The popup is cleared without a repaint here; the next mouse move picks an item again.
     */
    public void specificationChanged(final SpecificationChangeEvent event) {
        popupInfo = null;        
    }   
    
    public void specificationWasReplaced() {
        popupInfo = null;        
    }
    
    @Override
    public void paintOverlay(final Graphics2D g) {
        if (popupInfo == null || popupInfo.getPopupContent() == null) {
            return;
        }
        
        // Only the hit's first shape is used as the anchor.
        Shape targetShape = popupInfo.getShapes()[0];
        
        Double location = null;
        
        Rectangle2D b = targetShape.getBounds2D();
        // A target under 20 in both width and height gets π/4 as the location argument; larger
        // targets pass null.
        if (b.getWidth() < 20 && b.getHeight() < 20) {
            location = Double.valueOf(Math.PI/4);
        }
                
        PositionedText text = PositionedText.makeAroundShape(popupInfo.getPopupContent(),
                popupTextContext, new Dimension(200, 150), 0, location, targetShape);
        
        // Bounds with margins are measured once, and each edge is tested against these original
        // bounds, moving the text just enough to leave a 2-pixel gap. Example: in a 300-wide
        // component, maxX 320 moves it by 298 - 320 = -22.
        b = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
        
        if (b.getMinX() < 2) {
            text.moveBy(2 - b.getMinX(), 0);
        }
        
        if (b.getMinY() < 2) {
            text.moveBy(0, 2 - b.getMinY());
        }
        
        if (b.getMaxX() > component.getJComponent().getWidth() - 2) {
            text.moveBy(component.getJComponent().getWidth() - 2  - b.getMaxX(), 0);
        }
        
        if (b.getMaxY() > component.getJComponent().getHeight() - 2) {
            text.moveBy(0, component.getJComponent().getHeight() - 2 - b.getMaxY());
        }
        
        text.draw(new G2DTextDrawer(g), textPaint);  
    }
        
    @Override
    public void mouseMoved(final MouseEvent e) {
        // Nothing is tracked while inactive or before the component is ready.
        if (!active) {
            return;
        }
        
        if (!component.ready()) {
            return;
        }
        
        // The pointer goes through translateOriginPoint before hit testing.
        HitInfo[] items = component.getHitDetector().getHits(translateOriginPoint(e.getPoint()));
        
        // Hits are scanned in array order and the first with popup content wins; comparing by
        // reference means hovering over the same item triggers no repaint.
        for (int i = 0; i < items.length; i++) {
            HitInfo item = items[i];
            if (item.getPopupContent() != null) {
                if (item != popupInfo) {
                    popupInfo = item;
                    component.repaintOverlay();
                }
                return;
            }
        }
        
        // With no item with content under the pointer, the popup is cleared, repainting only if
        // one was showing.
        if (popupInfo != null) {
            popupInfo = null;   
            component.repaintOverlay();
        }
    }
}
