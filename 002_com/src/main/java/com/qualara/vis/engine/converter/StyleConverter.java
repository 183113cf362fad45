/*
 * Turns the style and styleCycle items of a parsed chart tree into StyleSpecification and
 * StyleCycleSpecification objects attached to a VisualizationSpecification. convert first clones
 * any style or cycle that several items point at, so each referrer gets its own copy, and then
 * walks the tree recursively, turning nested styles into sub-styles. For each style, name:value
 * pairs from its "value" string and from glyph, intervalGlyph, interpolation and shadow children
 * are gathered into one map. The attribute readers then consume that map key by key, and whatever
 * is left over is logged. Whether fill or stroke becomes the primary color depends on the element
 * types that reference the style. Two static helpers split an existing style into separate text
 * and frame styles.
 */
package com.qualara.vis.engine.converter;

import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.Fill;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.GradientMethodType;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.specification.style.LabelInsideType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handle converting style items from the old style to the new style definition.
 **/

class StyleConverter {

    /**
     * Create a style written for a text.
     *
     * @param oldTextStyle the version of the style item in the old way.
     * @return a new style object describing oldTextStyle.
     **/
    public static TextStyle createTextStyle( StyleSpecification oldTextStyle ) {
        // The text style starts empty and receives only the font, text-layout, color, visibility,
        // margin and padding properties; every other property of the old style stays unset on it.
        StyleSpecification textStyle = new StyleSpecification();

        // Set a flag showing that this changed object used to be of type "text".
        //
        ExtensionSpecification[] extensions = getExtensionSpecifications( textStyle );
        extensions[0].put( "convertedFrom", oldTextStyle.getId() );
        extensions[0].put( "conversionType", "text" );

        textStyle.setFontBold( oldTextStyle.getFontBold() );
        textStyle.setFontFamily( oldTextStyle.getFontFamily() );
        textStyle.setFontStyle( oldTextStyle.getFontStyle() );
        textStyle.setFontUnderlineType( oldTextStyle.getFontUnderlineType() );
        textStyle.setFontSize( oldTextStyle.getFontSize() );
        textStyle.setTextAngle( oldTextStyle.getTextAngle() );
        textStyle.setTextAutoFit( oldTextStyle.getTextAutoFit() );
        textStyle.setTextInside( oldTextStyle.getTextInside() );
        textStyle.setTextLocationHorizontal( oldTextStyle.getTextLocationHorizontal() );
        textStyle.setTextLocationVertical( oldTextStyle.getTextLocationVertical() );
        textStyle.setColor( oldTextStyle.getColor() );
        textStyle.setVisible( oldTextStyle.getVisible() );
        textStyle.setMargin( oldTextStyle.getMargin() );
        textStyle.setPadding( oldTextStyle.getPadding() );
        // The new style is attached as a sibling of the old one only when the old style's parent
        // is itself a StyleSpecification; otherwise the caller receives an unattached style and
        // must place it.
        if( oldTextStyle.getParent() instanceof StyleSpecification )
            (( StyleSpecification )oldTextStyle.getParent()).addStyle( textStyle );

        return textStyle;
    }


    /** Return the style's extensions, adding an empty one if there are none. **/
    private static ExtensionSpecification[] getExtensionSpecifications( StyleSpecification spec ) {
        // A null array and an empty array are treated the same. The array is read again after
        // addExtension so that the returned array contains the extension just added.
        ExtensionSpecification[] extensions = spec.getExtensionSpecifications();
        if( extensions == null || extensions.length == 0 ) {
            ExtensionSpecification extension = new ExtensionSpecification();
            spec.addExtension( extension );
            extensions = spec.getExtensionSpecifications();
        }
        return extensions;
    }

    /**
     * Create the style for the frame by examining the style used in the old way.  To do that, swap color and
     * secondaryColor.  Then, unless visibility is explicitly false, check to see if the secondaryColor is actually visible.
     *
     * @param oldTextStyle the old style found in a text item that has the style only applied to the frame.
     * @return a brand new object that describes the style.
     **/
    public static FrameStyle createFrameStyle( StyleSpecification oldTextStyle ) {
        // The frame style gets the same "convertedFrom" marker as the text style, with "frame" as
        // the conversion type, so both halves can be traced back to one source id.
        StyleSpecification style = new StyleSpecification();

        // Set a flag showing that we broke this out from an earlier item with a certain id.
        //
        ExtensionSpecification[] extensions = getExtensionSpecifications( style );
        extensions[0].put("convertedFrom", oldTextStyle.getId() );
        extensions[0].put("conversionType", "frame" );

        //We set to zero so that the output is not 
        //changed by the margin and padding
        //which become a clip region instead
        style.setMargin(Length.ZERO);
        // Margin and padding are zeroed on the frame, while createTextStyle carries the old values
        // over to the text half.
        style.setPadding(Length.ZERO);

        // The colors are swapped: the old secondary color becomes the frame's primary color, and
        // the old primary color becomes its secondary color.
        style.setColor( oldTextStyle.getSecondaryColor() );
        style.setSecondaryColor( oldTextStyle.getColor() );
        style.setImageLocation(oldTextStyle.getImageLocation() );
        style.setImageStrategy(oldTextStyle.getImageStrategy() );
        style.setPatternIndex(oldTextStyle.getPatternIndex() );
        style.setShadow( oldTextStyle.getShadowColor(), oldTextStyle.getShadowDx(), oldTextStyle.getShadowDy() );
        style.setStrokeDecoration(oldTextStyle.getStrokeDecoration() );
        style.setStrokeWidth(oldTextStyle.getStrokeWidth() );
        style.setBevelSize(oldTextStyle.getBevelSize() );
        style.setStrokeDashing(oldTextStyle.getStrokeDashing() );
        style.setStrokeCap(oldTextStyle.getStrokeCap() );
        style.setStrokeDecoration(oldTextStyle.getStrokeDecoration() );

        // The frame is visible only if the old visibility is not explicitly FALSE (null passes),
        // the old secondary color exists and its alpha is non-zero. For example, a visible old
        // style whose secondary color has alpha 0 gives an invisible frame.
        if( !Boolean.FALSE.equals( oldTextStyle.getVisible() )  &&
            null != oldTextStyle.getSecondaryColor() &&
            oldTextStyle.getSecondaryColor().getAlpha() != 0 )
        {
            style.setVisible( Boolean.TRUE );
        }
        else style.setVisible( Boolean.FALSE );

        // The frame is attached the same way as the text style, as a sibling under a
        // StyleSpecification parent, and is otherwise left for the caller to place.
        if( oldTextStyle.getParent() instanceof StyleSpecification )
            (( StyleSpecification )oldTextStyle.getParent()).addStyle( style );

        return style;
    }

    /**
     * <p>Convert the style and styleCycle items of the parse tree into specifications.</p>
     *
     * @param root a root item of the parse tree, which we can use to do searches.
     * @param top the top (visualization) item.
     *
     * @throws VisualizationException on error.
     */
    public void convert(ChartItem root, VisualizationSpecification top )
            throws VisualizationException 
    {
        // Make sure that old-style styleCycles are only applied to a single element,
        //      and also for styles.
        //
        ensureStyleAppliesToOnlyOneElement( root, new String[]{ "element", "labeling", "label", "text", "majorTicks" }, "style" );
        // Both deduplication passes must run before the walk, so that every referrer already
        // points at a distinct style or cycle id when the specifications are built.
        ensureStyleAppliesToOnlyOneElement( root, new String[]{ "styleBy" }, "styleCycle" );

        // A null parent makes each top-level style go to top.addStyle rather than into another
        // style.
        processChildren(root, null, top);
    }

    /**
     * <p>Search through descendants of the given type, returning true if one refers to the id through
     *    styleAttributeName and, if matchAttributeName is given, has the matching attribute value.</p>
     */
    private boolean IDisAnAttributeOf(ChartItem root, String type, String id, String styleAttributeName, String matchAttributeName, String matchAttributeValue) {
        // Returns true at the first descendant whose styleAttributeName equals id and, when
        // matchAttributeName is given, whose attribute equals matchAttributeValue. For example,
        // ("element", "s1", "style", "type", "point") is true when some element has style="s1" and
        // type="point".
        List childList = root.findDecendentsByType(type);
        for (int i = 0; i < childList.size(); i++) {
            ChartItem child = (ChartItem) childList.get(i);
            if (id.equals(child.getAttribute(styleAttributeName))) {
                if (matchAttributeName == null || child.getAttribute(matchAttributeName).equals(matchAttributeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every reader below takes values through getValue, which removes each key it reads, so the
     * map ends up holding only the keys that nothing recognised. Order matters: the bevel is set
     * before the etch so that an etch can replace it, and "size" is set before "glyph-size" so
     * that glyph-size wins.
     */
    private void addAttributes(StyleSpecification spec, Map attributes, ChartItem item,
                               boolean needsStrokeFillFullyDefined, Boolean forFill)
        throws VisualizationException {

        Length bevelSize = makeLength("border-bevel", attributes);
        // A bevel counts only when getValueInPixels(100.0f) returns a value above zero; a zero or
        // negative bevel leaves both the bevel size and the stroke decoration unset.
        if (bevelSize != null && bevelSize.getValueInPixels(100.0f) > 0) {
            spec.setBevelSize(bevelSize);
            if (bevelSize != null) {
                spec.setStrokeDecoration(StrokeDecorationType.BEVEL);
            }
        }
        // The dash array is read even when absent, in which case makeLengthArray receives null.
        spec.setStrokeDashing(Length.makeLengthArray(getValue("stroke-dasharray", attributes)));

        spec.setDepth(makeLength("depth", attributes));
        // makeFill consumes every gradient-related key, whether or not it returns a Fill.
        spec.setFill(makeFill(attributes));

        String value = getValue("font-weight", attributes);
        if (value != null) {
            // Any font-weight other than exactly "bold" sets FALSE; for example, "normal" or "700"
            // give FALSE, and only an absent key leaves the flag unset.
            spec.setFontBold(new Boolean("bold".equals(value)));
        }
        value = getValue("font-style", attributes);
        if (value != null) {
            spec.setFontItalic(new Boolean("italic".equals(value)));
        }
        value = getValue("font-underline", attributes);
        if (value != null) {
            spec.setFontUnderLine(new Boolean("underline".equals(value)));
        }
        spec.setFontFamily(getValue("font-family", attributes));
        spec.setFontSize(makeLength("font-size", attributes));

        // "zoomToFit" is mapped to ZOOM by hand; every other value, including null when the key is
        // absent, is handed to ImageStrategyType.get.
        String imageStrategy = getValue("background-method", attributes);
        if ("zoomToFit".equals(imageStrategy)) {
            spec.setImageStrategy(ImageStrategyType.ZOOM);
        } else {
            spec.setImageStrategy(ImageStrategyType.get(imageStrategy));
        }

        spec.setImageLocation(getValue("background-image", attributes));
        spec.setMargin(makeLength("margin", attributes));
        spec.setPadding(makeLength("padding", attributes));
        spec.setPatternIndex(makeInteger("fill-pattern", attributes));
        // makeColor also consumes "shadow-opacity", which addShadowAttributes defaults to 0.5.
        // That default gives an alpha of round(255 × 0.5) = 128.
        spec.setShadowColor(makeColor("shadow", attributes), true);
        spec.setShadowDx(makeLength("shadow-dx", attributes));
        spec.setShadowDy(makeLength("shadow-dy", attributes));
        // A glyph child's size, stored as "glyph-size", replaces any plain "size" pair from the
        // value string.
        spec.setSize(makeLength("size", attributes));
        Length glyphSize = makeLength("glyph-size", attributes);
        if (glyphSize != null) {
            spec.setSize(glyphSize);
        }
        // All three end-cap spellings are read so each key is consumed. A later present value
        // overwrites the earlier one, so "stroke-linecap" takes precedence, then "stroke-endcap",
        // then "line-endcap".
        value = getValue("line-endcap", attributes);
        if (value != null) spec.setStrokeCap(StrokeCapType.get(value));
        value = getValue("stroke-endcap", attributes);
        if (value != null) spec.setStrokeCap(StrokeCapType.get(value));
        value = getValue("stroke-linecap", attributes);
        if (value != null) spec.setStrokeCap(StrokeCapType.get(value));

        // An etch overrides the bevel decoration set above; without one the decoration is kept.
        StrokeDecorationType type = makeStrokeDecoration(attributes);
        if(type != null) spec.setStrokeDecoration(type);

        spec.setStrokeWidth(makeLength("stroke-width", attributes));
        String glyphType = getValue("glyph-type", attributes);
        if (glyphType != null) {
            spec.setSymbol(SymbolType.get(glyphType));
        }
        spec.setSymbolAngle(makeDouble("glyph-angle", attributes));
        spec.setSymbolAspect(makeDouble("glyph-aspect", attributes));
        spec.setSymbolSides(makeInteger("glyph-sides", attributes));

        String visibility = getValue("visibility",attributes);
        if( visibility != null ) {
            // Only "hidden" or "false" make the style invisible; any other value, such as
            // "visible" or "true", sets TRUE.
            spec.setVisible(new Boolean(!(visibility.equals("hidden") || visibility.equals("false"))));
        }

        // Text location is set as two items:
        // horizontal location
        spec.setTextLocationHorizontal(RelativeLocationType.get(getValue("label-location-theta", attributes)));

        // label-location-x, when present, replaces the value just taken from label-location-theta.
        String hLoc = getValue("label-location-x",attributes);
        if( hLoc != null ) spec.setTextLocationHorizontal( RelativeLocationType.get( hLoc ));

        // vertical location
        spec.setTextLocationVertical(RelativeLocationType.get(getValue("label-location-r", attributes)));

        // label-location-y likewise replaces the value taken from label-location-r.
        String vloc = getValue("label-location-y",attributes);

        if( vloc != null ) spec.setTextLocationVertical( RelativeLocationType.get( vloc ));
        // A missing label-location-inside becomes PREFERRED rather than null; see
        // makeLabelInsideType.
        spec.setTextInside(makeLabelInsideType("label-location-inside", attributes));

        // makeBoolean yields TRUE only for "true" in any letter case; any other present value
        // gives FALSE.
        spec.setDepthRelativeToWidth(makeBoolean("depthRelativeToWidth", attributes));

        spec.setTextAngle(makeDouble("label-angle", attributes));
        spec.setTextAutoFit(makeBoolean("text-fit",attributes));

        spec.setWidth(makeLength("width", attributes));

        // Check for interpolation attributes and pass them to the extension
        String interpolationMissing = getValue("interpolation-missingRepresentation", attributes);
        String interpolationType = getValue("interpolation-type", attributes);
        String interpolationPos = getValue("interpolation-pointPosition", attributes);
        // An interpolation value goes into the first extension only when present, and
        // getExtensionSpecifications creates that extension on first need. pointPosition can only
        // come from a "parameter" child named pointPosition or from the value string.
        if (interpolationMissing != null) {
            getExtensionSpecifications( spec )[0].put("interpolation-missingRepresentation", interpolationMissing);
        }
        if (interpolationType != null) {
            getExtensionSpecifications( spec )[0].put("interpolation-type", interpolationType);
        }
        if (interpolationPos != null) {
            getExtensionSpecifications( spec )[0].put("interpolation-pointPosition", interpolationPos);
        }

        // Map stroke, fill and their opacities onto color and secondary color.
        setOldStyleFillStroke(attributes, spec, item, needsStrokeFillFullyDefined, forFill);

        // Leftover entries are logged at INFO level only; unknown keys never stop the conversion.
        if (attributes.size() > 0) {
            Iterator iterator = attributes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Logger.getLogger("spss.vis.engine.converter").
                    log(Level.INFO, entry.getKey() + " = " + entry.getValue() + " not processed");
            }
        }
    }

    /**
     * Runs after addNormalAttributes, so a non-blank attribute on the glyph child replaces the
     * same key from the value string; blank or whitespace-only attributes are ignored.
     */
    private void addGlyphAttributes(Map attributes, ChartItem item) {
        ChartItem glyph = item.getChild("glyph");
        if (glyph != null) {
            String value = glyph.getAttribute( "type" );
            if( value != null ) {
                value = value.trim();
                if( value.length() > 0 )
                    attributes.put( "glyph-type", value );
            }
            setGlyphAttribute(attributes, glyph, "glyph-size", "size");
            setGlyphAttribute(attributes, glyph, "glyph-sides", "sides");
            setGlyphAttribute(attributes, glyph, "glyph-angle", "angle");
            setGlyphAttribute(attributes, glyph, "glyph-aspect", "aspect");
        }
    }

    /**
     * The interval glyph's type is also stored as "glyph-type". Because this runs after
     * addGlyphAttributes, an intervalGlyph type replaces a glyph type.
     */
    private void addIntervalGlyphAttributes(Map attributes, ChartItem item) {
        ChartItem glyph = item.getChild( "intervalGlyph" );
        if( glyph != null ) {
            String value = glyph.getAttribute( "type" );
            if( value != null ) {
                value = value.trim();
                if( value.length() > 0 )
                    attributes.put( "glyph-type", value );
            }
        }
    }

    /**
     * type and missingRepresentation are requested with "linear" and "gap" as the second argument
     * to getAttribute; only non-blank results are stored.
     */
    private void addLineGlyphAttributes(Map attributes, ChartItem item) {
        ChartItem interpolation = item.getChild( "interpolation" );
        if( interpolation != null ) {
            String type = interpolation.getAttribute( "type", "linear" );
            String missing = interpolation.getAttribute( "missingRepresentation", "gap" );
            if( type != null ) {
                type = type.trim();
                if( type.length() > 0 )
                    attributes.put( "interpolation-type", type );
            }
            if( missing != null ) {
                missing = missing.trim();
                if( missing.length() > 0 )
                    attributes.put( "interpolation-missingRepresentation", missing );
            }

            // Remaining Attributes are children named "parameter."
            List list = interpolation.getChildren( "parameter" );
            for( Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                ChartItem parameter = (ChartItem)iterator.next();
                String value = parameter.getAttribute( "value" );
                if( value != null ) {
                    value = value.trim();
                    if( value.length() > 0 )
                        attributes.put( "interpolation-" + parameter.getAttribute( "name" ), value );
                }
            }
        }
    }

    /**
     * Split the item's attribute "value" on semicolons.  Look for "name:value" pairs and place them into the
     * incoming attributes hash table.
     **/

    private void addNormalAttributes(Map attributes, ChartItem item)
    {
        // The value string has the form "stroke:red;fill:blue"; a null or blank string adds
        // nothing.
        String style = item.getAttribute("value");
        if(style == null || style.trim().length() == 0){ return;}

        String[] styleList = StringUtilities.toArray(style, ';', true);
        for(int i = 0; i < styleList.length; i++){
            if(styleList[i] == null || styleList[i].length() == 0){
                continue;
            }   
            // p < 1 covers both a missing colon (-1) and an empty name (0); such parts are logged
            // and skipped. For "stroke:red", p is 6, giving key "stroke" and value "red".
            int p = styleList[i].indexOf(':'); // p cannot be
            if (p < 1) {             // 0 as that is a style name without a name
                Log.warning("StyleBuilder", "getAttributes", "Ill-formed style element '"
                            + styleList[i] + "' in style " + item.getId());
            }
            else {
                // The split is at the first colon only, so a value may contain further colons.
                // Empty values are dropped, and a repeated name keeps the last value put.
                String value = styleList[i].substring(p + 1).trim();
                if( value.length() > 0 )
                    attributes.put(styleList[i].substring(0, p).trim(), value);
            }
        }
    }

    /**
     * When a shadow child exists, all four shadow keys are requested with the fallbacks gray, 5px,
     * 5px and 0.5, so a bare shadow child still produces a complete shadow.
     */
    private void addShadowAttributes( Map attributes, ChartItem item ){
        ChartItem shadow = item.getChild( "shadow" );
        if( shadow != null ) {
            String value = shadow.getAttribute( "color", "gray" );
            if( value != null ) {
                value = value.trim();
                if( value.length() > 0 )
                    attributes.put( "shadow", value );
            }
            String value1 = shadow.getAttribute( "dx", "5px" );
            if( value1 != null ) {
                value1 = value1.trim();
                if( value1.length() > 0 )
                    attributes.put( "shadow-dx", value1 );
            }
            String value2 = shadow.getAttribute( "dy", "5px" );
            if( value2 != null ) {
                value2 = value2.trim();
                if( value2.length() > 0 )
                    attributes.put( "shadow-dy", value2 );
            }
            String value3 = shadow.getAttribute( "opacity", "0.5" );
            if( value3 != null ) {
                value3 = value3.trim();
                if( value3.length() > 0 )
                    attributes.put( "shadow-opacity", value3 );
            }
            }
    }

    // try to add a key:value to an item's attribute="value" from the source child
    // should search for the normal attributes from the item and see if the key is already
    // there, if it is, nothing will be done; otherwise, the key:value pair will be added to the
    // end of the item's attribute="value" string
    private void copyStylePart( ChartItem item, ChartItem source, String key ){
        // If the item's own value string already defines key, the item is left unchanged.
        // Otherwise the source's value for key is appended. For example, item "fill:red" with
        // source "stroke:blue;fill:green" and key "stroke" becomes "fill:red;stroke:blue".
        HashMap itemAttributes = new HashMap();
        addNormalAttributes( itemAttributes, item );
        if( itemAttributes.containsKey( key )) return;

        HashMap sourceAttributes = new HashMap();
        addNormalAttributes( sourceAttributes, source );
        String value = (String)sourceAttributes.get( key );
        if( value == null ) return;
        // A null value string becomes just "key:value", which avoids a leading semicolon.
        String oldValue = item.getAttribute( "value" );
        if( oldValue == null )
            item.setAttribute( "value", key + ":" + value );
        else
            item.setAttribute( "value", oldValue + ";" + key + ":" + value );
    }

    private Boolean elementTypeIsFillable(ChartItem root, ChartItem item)
        throws VisualizationException {
        // The first element whose style attribute equals this style's id decides the result; null
        // means no element uses the style, so the caller must try other referrers.
        List childList = root.findDecendentsByType("element");
        Iterator iterator = childList.iterator();
        while (iterator.hasNext()) {
            ChartItem child = (ChartItem) iterator.next();
            if (item.getId().equals(child.getAttribute("style"))) {
                return isForFill(child, item);
            }
        }
        return null;
    }

    /**
     * Reading removes the key, so each attribute is consumed once and a second read of the same
     * name returns null. This is what leaves only unrecognised keys for the log in addAttributes.
     */
    private String getValue(String name, Map attributes) {
        String s = (String) attributes.get(name);
        if (s != null) {
            attributes.remove(name);
        }
        return s;
    }

    /**
     * Only the first styleBy that names this cycle is considered. If it sits on an element, the
     * element's type and style decide; on any other parent the result is FALSE; with no styleBy at
     * all it is null.
     */
    private Boolean isCycleUsedInFillable(ChartItem styleCycle, ChartItem root)
        throws VisualizationException {
        String id = styleCycle.getId();
        List childList = root.findDecendentsByType("styleBy");
        for (int i = 0; i < childList.size(); i++) {
            ChartItem child = (ChartItem) childList.get(i);
            if (id.equals(child.getAttribute("styleCycle"))) {
                ChartItem cycleIsOn = child.getParent();
                if (cycleIsOn.type.equals("element")) {
                    String styleID = cycleIsOn.getAttribute("style");
                    // The element's style item is looked up so that isForFill can inspect its
                    // glyph; a missing style attribute passes null, which counts as the default
                    // glyph.
                    ChartItem style = (styleID == null) ? null : root.getDecendentByID(styleID);
                    return isForFill(cycleIsOn, style);
                }
                return Boolean.FALSE;
            }
        }
        return null;
    }

    private Boolean isForFill(ChartItem elementItem, ChartItem styleItem)
        throws VisualizationException {
        // Area and polygon elements are fill-first; path, line and link are stroke-first;
        // interval-like and point elements depend on their statistic or glyph; any other type
        // raises UnknownTypeException.
        String type = elementItem.getAttribute("type");
        if (type.equals("area")) {
            return Boolean.TRUE;
        }
        if (type.equals("polygon")) {
            return Boolean.TRUE;
        }
        if (type.equals("path")) {
            return Boolean.FALSE;
        }
        if (type.equals("line")) {
            return Boolean.FALSE;
        }
        if (type.equals("link")) {
            return Boolean.FALSE;
        }
        if (type.equals("interval") || type.equals("areabar")) {
            String statName = getStatName(elementItem);
            // A statistic method starting with "tukey", in any letter case, always makes an
            // interval fillable, whatever its glyph.
            if (statName != null && statName.toLowerCase(Locale.US).startsWith("tukey")) {
                return Boolean.TRUE;
            }
            if (styleItem == null)
                return Boolean.TRUE; // no style means the default square glyph.
            if (isIntervalGlyphFillable(styleItem))
                return Boolean.TRUE;
            return Boolean.FALSE;
        }
        if (type.equals("point")) {
            Boolean fillableBasedOnGlyphType = getFillableBasedOnGlyphType(styleItem);
            // A point without a recognisable glyph type counts as fillable.
            return fillableBasedOnGlyphType == null ? Boolean.TRUE : fillableBasedOnGlyphType;
        }
        throw new UnknownTypeException(type);
    }

    private String getStatName(ChartItem item) {
        // The statistic is searched for under the y child first, then x, then position; the first
        // container found is used even if it has no statistic.
        ChartItem statContainer = item.getChild("y");
        if (statContainer == null) {
            statContainer = item.getChild("x");
        }
        if (statContainer == null) {
            statContainer = item.getChild("position");
        }
        if (statContainer == null) {
            return null;
        }
        ChartItem statistic = statContainer.getChild("statistic");
        if (statistic == null) {
            return null;
        }
        return statistic.getAttribute("method");
    }

    private boolean isIntervalGlyphFillable(ChartItem item) {
        // A type attribute on an intervalGlyph child replaces the style's intervalGlyph attribute;
        // a missing type or "square" counts as fillable.
        String glyphType = item.getAttribute("intervalGlyph");
        ChartItem child = item.getChild("intervalGlyph");
        if (child != null) {
            glyphType = child.getAttribute("type");
        }
        return (glyphType == null || glyphType.equals("square"));
    }

    /**
     * Returns null when there is no style or no glyph type, so that callers can apply their own
     * default.
     */
    private Boolean getFillableBasedOnGlyphType(ChartItem styleItem) {
        if (styleItem == null) {
            return null;
        }
        String type = null;
        ChartItem glyph = styleItem.getChild("glyph");
        if (glyph == null) {
            String string = styleItem.getAttribute("value");
            if (string != null) {
                // Without a glyph child, the type is cut out of the raw value string. The 11 is
                // the length of "glyph-type:". For "fill:red;glyph-type: circle;size:4", the text
                // after that marker runs up to the next ';' and trims to "circle".
                int p = string.indexOf("glyph-type:");
                if (p >= 0) {
                    int q = string.indexOf(";", p + 11);
                    if (q < 0) {
                        q = string.length();
                    }
                    type = string.substring(p + 11, q).trim();
                }
            }
        } else {
            type = glyph.getAttribute("type");
        }
        if (type == null) {
            return null;
        }
        // A symbol is built only to ask whether its shape is fillable.
        return SymbolMaker.makeInstance(type, 3, 0.0f, 0.0f).isFillable() ? Boolean.TRUE : Boolean.FALSE;
    }

    private Boolean makeBoolean(String name, Map attributes) {
        String value = getValue(name, attributes);
        return (value == null) ? null : new Boolean(value);
    }

    private LabelInsideType makeLabelInsideType(String name, Map attributes) {
        String value = getValue(name, attributes);
        // Matches the enum's toString values exactly; absent or PREFERRED gives PREFERRED, TRUE
        // gives TRUE, and anything else gives FALSE.
        if (value == null || value.equals(LabelInsideType.PREFERRED.toString())) {
            return LabelInsideType.PREFERRED;
        }
        if (value.equals(LabelInsideType.TRUE.toString())) {
            return LabelInsideType.TRUE;
        }
        return LabelInsideType.FALSE;
    }

    private Color makeColor(String name, Map attributes) {
        String value = getValue(name, attributes);
        Color color = (value == null) ? null : ColorNaming.toColor(value);

        // An optional "<name>-opacity" attribute sets the alpha of the color.
        //
        if (color != null) {
            // "<name>-opacity" is consumed only when the color itself is present; otherwise it
            // stays in the map and is logged. The opacity must lie between 0 and 1, or the Color
            // constructor rejects the alpha. For example, 0.25 gives round(63.75) = 64.
            String opacity = getValue(name + "-opacity", attributes);
            if (opacity != null) {
                int o = (int) Math.round(255 * Double.parseDouble(opacity));
                return new Color(color.getRed(), color.getGreen(),
                        color.getBlue(), o);
            }
        }
        return color;
    }

    /**
     * item is a "cycle" child, so item.getParent() is the styleCycle. For cycles used on point
     * elements, each entry's own glyph can decide its fillability, and the cycle-wide forFill is
     * used only when the entry has no glyph type.
     */
    private CycleSpecification makeCycleSpecification(ChartItem item, Boolean forFill)
        throws VisualizationException {
        CycleSpecification result = new CycleSpecification();
        List children = item.getChildren("style");
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            ChartItem styleItem = (ChartItem) iterator.next();
            Boolean fillable = isCycleUsedInPoint(item.getParent())
                ? getFillableBasedOnGlyphType(styleItem) : null;
            if (fillable == null) {
                fillable = forFill;
            }
            // Cycle entries are built without full stroke/fill definitions, so colors they do not
            // define stay null instead of defaulting to black and transparent.
            StyleSpecification spec = makeStyleSpecification(styleItem, false, fillable);

            result.addStyle(spec);
        }
        return result;
    }

    /**
     * Scans every styleBy in the whole tree. A matching styleBy whose parent is not an element is
     * skipped, and scanning continues, unlike in isCycleUsedInFillable.
     */
    private boolean isCycleUsedInPoint(ChartItem styleCycle) {
        String id = styleCycle.getId();
        List childList = styleCycle.getTop().findDecendentsByType("styleBy");
        for (Iterator iterator = childList.iterator(); iterator.hasNext();) {
            ChartItem child = (ChartItem) iterator.next();
            if (id.equals(child.getAttribute("styleCycle"))) {
                ChartItem cycleIsOn = child.getParent();
                if (cycleIsOn.type.equals("element")) {
                    return cycleIsOn.getAttribute("type").equals("point");
                }
            }
        }
        return false;
    }

    private Double makeDouble(String name, Map attributes) {
        String value = getValue(name, attributes);
        // new Double throws NumberFormatException for text that is not a number, and addAttributes
        // lets that propagate.
        return (value == null) ? null : new Double(value);
    }

    private Fill makeFill(Map attributes) {
        // gradient-opacity is taken out before makeColor("gradient") runs, so the gradient color
        // keeps its own alpha and the opacity goes only into the Fill.
        String opacity = getValue("gradient-opacity", attributes);
        String method = getValue("gradient-method", attributes);
        Color color = makeColor("gradient", attributes);
        String focus = getValue("gradient-focus", attributes);
        String size = getValue("gradient-size", attributes);
        String angle = getValue("gradient-angle", attributes);
        String inverted = getValue("gradient-isInverted", attributes);
        if (inverted == null) {
            // "gradient-invert" is read only when "gradient-isInverted" is absent; if both are
            // given, the second stays in the map and is logged as not processed.
            inverted = getValue("gradient-invert", attributes);
        }
        // Opacity and size alone do not create a fill; at least one of method, color, focus, angle
        // or inverted is needed.
        if (method == null && color == null && focus == null && angle == null && inverted == null) {
            return null;
        }
        if ("none".equals(method)) {
            return null;
        }

        Fill fill = new Fill(
            (method == null || method.equals("none")) ? GradientMethodType.LINEAR
                : GradientMethodType.get(method),
            (color == null) ? Color.black : color,
            (focus == null) ? 0.0 : Double.parseDouble(focus),
            (angle == null) ? 0.0 : Double.parseDouble(angle),
            (opacity == null) ? 0.0 : Double.parseDouble(opacity),
            (inverted == null) ? false : Boolean.valueOf(inverted).booleanValue());
        fill.setSize((size == null) ? 0.5f : Float.parseFloat(size));
        return fill;
    }

    private Integer makeInteger(String name, Map attributes) {
        String value = getValue(name, attributes);
        return (value == null) ? null : new Integer(value);
    }

    private Length makeLength(String name, Map attributes) {
        String value = getValue(name, attributes);
        // The min- and max- keys are always consumed. For example, "size:10px;max-size:20px" gives
        // a BoundedLength of 10px with no minimum and a 20px maximum, while a plain "size:10px"
        // gives an ordinary Length.
        String min = getValue("min-" + name, attributes);
        String max = getValue("max-" + name, attributes);
        if (min == null && max == null && value == null) {
            return null;
        }
        if (min == null && max == null) {
            return new Length(value);
        }
        return new BoundedLength(
            new Length(value),
            (min == null) ? null : new Length(min),
            (max == null) ? null : new Length(max));
    }

    private StrokeDecorationType makeStrokeDecoration(Map attributes) {
        String etch = getValue("etch", attributes);
        if ("lowered".equals(etch)) {
            return StrokeDecorationType.ETCH_LOWERED;
        }
        if ("raiser".equals(etch)) { // This is not a typo. "raiser" not "raised".
            return StrokeDecorationType.ETCH_RAISED;
        }

        // An absent or unrecognised etch returns null, so the decoration set earlier, such as a
        // bevel, is kept.
        return null;
    }

    private void makeStyleCycleSpecification(ChartItem item, VisualizationSpecification top)
        throws VisualizationException {
        // Fillability is worked out once for the whole cycle, from the first styleBy that uses it,
        // and passed to every sub-cycle.
        Boolean forFill = isCycleUsedInFillable(item, item.getTop());
        List subCycles = item.getChildren("cycle");
        // The sub-cycles keep the document order of the "cycle" children, and the specification
        // takes the cycle's id.
        CycleSpecification[] subcycles = makeSubCycles(subCycles, forFill);
        StyleCycleSpecification spec = new StyleCycleSpecification(subcycles);
        SpecificationConverter.setId(spec, item.getId());
        top.addStyleCycle(spec);
    }

    private StyleSpecification makeStyleSpecification(ChartItem item,
                                                      boolean needsStrokeFillDefintions,
                                                      Boolean forFill)
        throws VisualizationException {

        // Attributes are gathered in a fixed order: the value string first, then glyph,
        // intervalGlyph, interpolation and shadow children, each of which may replace earlier
        // keys.
        Map attributes = new HashMap();
        addNormalAttributes(attributes, item);
        addGlyphAttributes( attributes, item );
        addIntervalGlyphAttributes( attributes, item );
        addLineGlyphAttributes( attributes, item );
        addShadowAttributes( attributes, item );
        StyleSpecification spec = new StyleSpecification();
        SpecificationConverter.setId(spec, item.getId());
        addAttributes(spec, attributes, item, needsStrokeFillDefintions, forFill);

        // Set sizes of elements and guides if they're not already set.
        if (spec.getSize() == null &&
            IDisAnAttributeOf(item.getTop(), "element", item.getId(), "style", "type", "point")) {
            spec.setSize(new Length("2.25%"));
        }
        if (spec.getWidth() == null &&
            IDisAnAttributeOf(item.getTop(), "element", item.getId(), "style", "type", "interval")) {
            spec.setWidth(new Length("100%"));
        }
        // For line and path elements and for guides, the width is always replaced, by the stroke
        // width when one is set and by 1px otherwise, even if a width attribute was given.
        if (IDisAnAttributeOf(item.getTop(), "element", item.getId(), "style", "type", "line") ||
            IDisAnAttributeOf(item.getTop(), "element", item.getId(), "style", "type", "path") ||
            IDisAnAttributeOf(item.getTop(), "guide", item.getId(), "style", null, null)) {
            if (spec.getStrokeWidth() != null) {
                spec.setWidth(spec.getStrokeWidth());
            } else {
                spec.setWidth(new Length("1px"));
            }
        }
        // elementGroups receive a 100% width only if no earlier rule or attribute set one.
        if (spec.getWidth() == null
            && IDisAnAttributeOf(item.getTop(), "elementGroup", item.getId(), "style", null, null)) {
            spec.setWidth(new Length("100%"));
        }

        return spec;
    }

    private void makeStyleSpecification(ChartItem item, StyleSpecification parent,
                                        VisualizationSpecification top,
                                        Boolean forFill)
        throws VisualizationException {
        // A sub-style inherits stroke, fill and their opacities from its parent style item, unless
        // it defines them itself; this must happen before the attributes are gathered, so the
        // inherited pairs are parsed.
        if (parent != null) { // i.e. This is a subStyle
            copyStylePart(item, item.getParent(), "stroke");
            copyStylePart(item, item.getParent(), "fill");
            copyStylePart(item, item.getParent(), "stroke-opacity");
            copyStylePart(item, item.getParent(), "fill-opacity");
        }
        boolean needsStrokeFillDefinitions = styleNeedsStrokeFillDefinitions(item);
        StyleSpecification spec = makeStyleSpecification(item, needsStrokeFillDefinitions, forFill);
        if (parent != null) {
            parent.addStyle(spec);
        } else {
            top.addStyle(spec);
        }
        // Children are walked with the new spec as parent, so nested style items become sub-styles
        // of it. The walk passes forFill as null, so each style's fillability is looked up from
        // its referrers.
        processChildren(item, spec, top);
    }

    private boolean styleNeedsStrokeFillDefinitions(ChartItem item) {
        // A nested style always needs full definitions. A top-level style does not need them only
        // when an element that uses it also has a styleBy child, which supplies the colors;
        // otherwise it does.
        if (item.getParent().type.equals("style")) {
            return true;
        }
        List childList = item.getTop().findDecendentsByType("element");
        Iterator iterator = childList.iterator();
        while (iterator.hasNext()) {
            ChartItem child = (ChartItem) iterator.next();
            if (child != null && item.getId() != null && item.getId().equals(child.getAttribute("style"))) {
                if (child.getChild("styleBy") != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private CycleSpecification[] makeSubCycles(List subCycles, Boolean forFill)
        throws VisualizationException {
        CycleSpecification[] result = new CycleSpecification[subCycles.size()];
        ListIterator iterator = subCycles.listIterator();
        while (iterator.hasNext()) {
            ChartItem item = (ChartItem) iterator.next();
            // previousIndex gives the position of the item just returned, so each result slot
            // matches its child's order in the list.
            result[iterator.previousIndex()] = makeCycleSpecification(item, forFill);
        }
        return result;
    }

    private void processChildren(ChartItem item, StyleSpecification parent,
                                 VisualizationSpecification top)
        throws VisualizationException {
        // Only direct style and styleCycle children are converted; other children are not
        // descended into here.
        Iterator it = item.childIterator();
        while (it.hasNext()) {
            ChartItem child = (ChartItem) it.next();
            if (child.type.equals("style")) {
                makeStyleSpecification(child, parent, top, null);
            } else if (child.type.equals("styleCycle")) {
                makeStyleCycleSpecification(child, top);
            }
        }
    }

    /**
     * <p>Old way, the styleCycle could be applied to multiple entities.
     *    New way, that can only exist once.
     *    So, we need to copy any cycle that was used more than once.</p>
     **/
    private void ensureStyleAppliesToOnlyOneElement(ChartItem root, String[] searchInside, String targetType) {
        // One set is shared across all searched types, so a style used by both an element and a
        // label counts as shared. The first referrer keeps the original, and every later one gets
        // its own clone; three elements using style s1 leave the first on s1 and give the other
        // two distinct copies.
        Set knownStyles = new HashSet();
        for( int i = 0; i < searchInside.length; i++ ) {
            List styles = root.findDecendentsByType(searchInside[i]);
            for (Iterator iterator = styles.iterator(); iterator.hasNext();) {
                ChartItem item = (ChartItem) iterator.next();
                String elementStyle = item.getAttribute( targetType );
                if( elementStyle != null ) {
                    if( knownStyles.contains( elementStyle ))
                        copyStyle( item, elementStyle, root, targetType );
                    else
                        knownStyles.add( elementStyle );
                }
            }
        }
    }

    private void copyStyle( ChartItem element, String styleID, ChartItem root, String targetType ) {
        // An id that matches nothing leaves the referrer unchanged.
        ChartItem target = root.getDecendentByID( styleID );
        if( target == null ) return;
        // A nested style is cloned under the same parent style; any other style is cloned under
        // the root. The referrer then points at the clone's id.
        ChartItem newParent = target.getParent().type.equals("style") ? target.getParent() : root;
        ChartItem newTarget = target.deepCloneWithNewParent( newParent );
        element.setAttribute( targetType, newTarget.getId() );
    }

    private void setGlyphAttribute(Map attributes, ChartItem glyph, String key,
                                   String xmlAttribute) {
        // Blank or whitespace-only glyph attributes are skipped, so they cannot replace a
        // value-string entry.
        String value = glyph.getAttribute(xmlAttribute);
        if (value != null) {
            value = value.trim();
            if (value.length() > 0) {
                attributes.put(key, value);
            }
        }
    }

    // For fillable styles, fill becomes the color and stroke the secondary color;
    // otherwise stroke becomes the color and fill the secondary color.
    private void setOldStyleFillStroke(Map attributes, StyleSpecification spec,
                                       ChartItem item, boolean needsStrokeFillFullyDefined, Boolean forFill)
        throws VisualizationException {
        // "color" is read and discarded, so it is never logged as unprocessed and never affects
        // the result.
        getValue("color", attributes);
        String stroke = getValue( "stroke", attributes );
        String fill = getValue( "fill", attributes );
        String strokeOpacity = getValue( "stroke-opacity", attributes );
        String fillOpacity = getValue( "fill-opacity", attributes );
        // An explicit forFill, as given for cycle entries, takes precedence; null falls back to
        // searching the referrers of this style.
        boolean isFillable = forFill == null ? styleAppliesToFillable(item) : forFill.booleanValue();

        if( isFillable ) {
            spec.setColor( ColorNaming.toColor( fill ));
            if (fillOpacity != null) {
                // Opacities are parsed with new Float, so text that is not a number throws
                // NumberFormatException.
                spec.setOpacity(new Float(fillOpacity));
            }
            spec.setSecondaryColor(ColorNaming.toColor(stroke));
            if (strokeOpacity != null) {
                spec.setSecondaryColorOpacity(new Float(strokeOpacity));
            }
            // With full definitions, a fillable style defaults to a transparent fill (alpha 0) and
            // a black stroke.
            if( needsStrokeFillFullyDefined) {
                // Default an undefined fill to transparent and an undefined stroke to black.
                if (spec.getColor() == null) {
                    spec.setColor(new Color(0, 0, 0, 0));
                }
                if (spec.getSecondaryColor() == null) {
                    spec.setSecondaryColor(Color.black);
                }
            }
        }
        else {
            spec.setColor(ColorNaming.toColor(stroke));
            if (strokeOpacity != null) {
                spec.setOpacity(new Float(strokeOpacity));
            }
            spec.setSecondaryColor(ColorNaming.toColor( fill ));
            if( fillOpacity != null )
                spec.setSecondaryColorOpacity(new Float(fillOpacity));
            // A stroke-first style defaults to a black primary color and a transparent secondary
            // color.
            if( needsStrokeFillFullyDefined) {
                // Default an undefined stroke to black and an undefined fill to transparent.
                if (spec.getColor() == null) {
                    spec.setColor(Color.black);
                }
                if (spec.getSecondaryColor() == null) {
                    spec.setSecondaryColor(new Color(0, 0, 0, 0));
                }
            }
        }
    }

    /**
     * Referrers are checked in this order: elements, frames, facetLabel cell styles, plane guides,
     * then elementGroups; any match other than an element is fill-first, and a style with no such
     * referrer is stroke-first.
     */
    private boolean styleAppliesToFillable(ChartItem item) throws VisualizationException {
        ChartItem root = item.getTop();
        Boolean forFill = elementTypeIsFillable(root, item);
        if (forFill != null) {
            return forFill.booleanValue();
        }
        if (IDisAnAttributeOf(root, "frame", item.getId(), "style", null, null)) {
            return true;
        }
        if (IDisAnAttributeOf(root, "facetLabel", item.getId(), "cellStyle", null, null)) {
            return true;
        }
        if (IDisAnAttributeOf(root, "guide", item.getId(), "style", "type", "plane")) {
            return true;
        }
        if (IDisAnAttributeOf(root, "elementGroup", item.getId(), "style", null, null)) {
            return true;
        }
        return false;
    }

}
