package com.qualara.vis.labels;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FontStyleType;
import com.qualara.vis.specification.style.FontUnderlineType;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.FormatBuilder;
import com.qualara.vis.util.format.ReferenceTracker;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>This is a non-thread safe utility class for assembling phrases of composite labels.
 * A composite label consists of static portions of AString and dynamic portions which are defined
 * by the <code>Describable</code> interface.
 * A composite label may contain groups.  Each group has a target, and within the group all
 * strings and references are assembled according to the number of items available for the target,
 * with the group's separator between the items.
 * Outside of a group all text is rendered sequentially. After assembling
 * all of the relevant pieces, a composite label may be converted into an AString for rendering.</p>
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Corp.\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public final class CompositeLabel {


    /**
     * Top-level entries in order: plain AString text, ConditionalOnReference or closed Group.
     * getText rejects any other type with an IllegalStateException.
     */
    private final List<Object> list = new LinkedList<Object> ();
    /**
     * Maps a group's target id to the Describable that supplies item counts and values. A later
     * associate call for the same id replaces the earlier one.
     */
    private final Map<String, Describable> map = new HashMap<String, Describable>();
    private Group currentGroup;
    private Collection<String> requiredTargets = new HashSet<String>();
    /**
     * Stays null unless setConditionalReferences is called. While null, every conditional text is
     * rendered.
     */
    private Set<String> definedReferences;

    /**
     * Rendered by a Reference whose group target has no associated Describable. This keeps an
     * unbound reference visible in the output.
     */
    private static final String UNKNOWN_STRING = "?????????????????";


    /**
     * @return The ids of the targets of all groups of this CompositeLabel.
     */
    public Collection<String> getRequiredTargets(){
        return requiredTargets;
    }

    /**
     * Sets the references that are known to be defined.  Calling this method
     * is not required.  When set, conditional text whose reference is not
     * in this set is rendered as an empty string.
     * @param definedReferences Set of all references that will be defined
     *
     */
    public void setConditionalReferences(Set<String> definedReferences){
        this.definedReferences = definedReferences;
    }

    /**
     * Add a text for which the visibility depends on a reference.
     *
     * @throws IllegalStateException Thrown if called in the middle of defining a group
     * @param text the text to render if the reference gets assigned
     * @param reference the reference
     */
    public void addConditional(AString text, String reference) {
        // Conditional text only exists at the top level. Inside a group it would repeat once per
        // item, which the Group model does not support.
        if (currentGroup != null) {
            throw new IllegalStateException("Must close a group before calling addConditional");
        }
        list.add(new ConditionalOnReference(text, reference));
    }

    /**
     * Add text from a String.
     *
     * @param s the text
     */
    public void addString(String s) {
        addText(AString.getInstance(s));
    }

    /**
     * Adds AString text.
     *
     * @param text
     */
    public void addText(AString text){
        // Text added while a group is open becomes a group member and is repeated for every item
        // of the target.
        if (currentGroup == null) {
            list.add(text);
        } else {
            currentGroup.add(new StaticText(text));
        }
    }

    /**
     * Adds text corresponding to a reference.
     * @param descriptor the reference
     * @param format the format to use for the text
     * @throws IllegalStateException  Thrown if not called within a group
     */
    public void addReference(String descriptor, Format format){
        // A reference needs a Describable and an item index, and only a Group supplies both.
        if (currentGroup == null) {
            throw new IllegalStateException("Cannot add a reference unless a group is open.");
        }
        currentGroup.add(new Reference(descriptor, format));
    }


    /**
     * Associate a group to an id.
     *
     * @param id the id
     * @param describable the <code>Describable</code>
     */
    public void associate(String id, Describable describable) {
        map.put(id, describable);
    }


     /**
     * Open a group for the given target and separated by the specified separator.
     *
     * @param targetId the target id
     * @param separator the separator
     */
    public void beginGroup(String targetId, String separator) {
        // Groups cannot nest, because only one currentGroup is tracked.
        if (currentGroup != null) {
            throw new IllegalStateException("Must close the last group before creating a new one.");
        }
        currentGroup = new Group(targetId, separator);
        // Remember the target so callers can see what this label depends on.
        requiredTargets.add(targetId);

    }

    /**
     * Close a group.
     */
    public void endGroup() {
        // If no group is open, this appends null, and a later getText throws at the else branch.
        list.add(currentGroup);
        currentGroup = null;
    }


    /**
     * Return the completed phrase as an <code>AString</code>.
     *
     * @param style the style
     * @return the phrase as an <code>AString</code>.
     */
    public AString getText(Style style) {
        if (currentGroup != null) {
            throw new IllegalStateException("Cannot assemble text while there is an open group.");
        }
        // The font comes from the style with 50 passed in. It is applied to runs without their own
        // font during concatenation and to conditional text.
        Font font = style.getFont(50);
        List<AString> list2 = new LinkedList<AString> ();

        for (Object o : list) {
            if (o instanceof AString) {
                list2.add((AString) o);
            } else if (o instanceof ConditionalOnReference){
                // Returns an empty AString rather than null when the reference is not defined, so
                // the null check is defensive.
                AString text = ((ConditionalOnReference)o).getText(font);
                if (text != null){
                    list2.add(text);
                }
            } else if (o instanceof Group) {
                list2.add(((Group)o).getText(font));
            } else {
                throw new IllegalStateException("Didn't expect object " + o);
            }
        }

        AString result = AString.concat(list2, font);
        return result;
    }


    @Override
    public String toString() {
        // trim removes leading and trailing whitespace that the static text around groups
        // contributes.
        return getText(Style.getDefaultTextStyle()).toString().trim();
    }


    /**
     * Builds a <code>CompositeLabel</code> using the default style
     *
     * @param spec the label specification
     * @param fb the formatter
     * @param tracker A reference tracker to keep track of what names get
     * assigned values.
     * @return the composite label
     */
    public static CompositeLabel makeCompositeLabel(LabelSpecification spec, FormatBuilder fb, ReferenceTracker tracker) {
        // Passing a null default style means setFont takes no family from the chart style.
        return makeCompositeLabel(spec, null, fb, tracker);
    }


    /**
     * Builds a <code>CompositeLabel</code> using the given default style
     *
     * @param spec label specification
     * @param defaultStyle - default style to use for rendering style information
     * @param fb - the formatter
     * @param tracker A reference tracker to keep track of what names get
     * assigned values.
     * @return the composite label
     */
    public static CompositeLabel makeCompositeLabel(LabelSpecification spec, Style defaultStyle, FormatBuilder fb, ReferenceTracker tracker) {
        CompositeLabel composite = new CompositeLabel();
        // A null specification yields an empty label, not an exception.
        if (spec == null) {
            return composite;
        }
        for (Specification spec2 : spec.getChildren()) {
            if (spec2 instanceof TextSpecification) {
                
                String usesRef = ((TextSpecification)spec2).getUsesReference();
                String definesRef = ((TextSpecification)spec2).getDefinesReference();
                
                AString aStr = makeAString(spec2, spec.getStyle(), defaultStyle, definesRef);
                
                if (aStr != null) {
                    // Text that defines a reference is tagged with it and reported to the tracker,
                    // so other labels can make their conditional text depend on it.
                    if (definesRef != null) {
                        aStr.addAttribute(TextAlignment.REFERENCE, definesRef);
                        tracker.referencesUsed(definesRef);
                    }
                    // Conditional only when the text uses a reference without also defining one.
                    // Text that defines a reference is always added unconditionally.
                    if (usesRef != null && definesRef == null){
                        composite.addConditional(aStr, usesRef);
                    } else {
                        composite.addText(aStr);
                    }  
                }   
                
            } else if (spec2 instanceof DescriptionGroupSpecification) {
                DescriptionGroupSpecification dgs = (DescriptionGroupSpecification) spec2;
                // getTarget() must be non-null here, otherwise this throws a NullPointerException.
                composite.beginGroup(dgs.getTarget().getId(), dgs.getSeparator());
                for (Specification descTextSpec : dgs.getChildren()) {
                    if (descTextSpec instanceof TextSpecification){
                        // Text inside a group never defines a reference, so null is passed.
                        AString aStr = makeAString(descTextSpec, spec.getStyle(), defaultStyle, null);
                        if (aStr != null) {
                            composite.addText(aStr);
                        }
                    } else if (descTextSpec instanceof DescriptionSpecification) {
                        DescriptionSpecification descSpec = (DescriptionSpecification) descTextSpec;
                        // The format may be absent, in which case buildIfPresent decides the
                        // result passed to the Reference.
                        Format format = fb.buildIfPresent(descSpec.getFormat());
                        composite.addReference(descSpec.getName(), format);
                    }
                }
                // Groups are always closed here, so a built label has no open group and getText
                // will not throw.
                composite.endGroup();
            }
        }
        return composite;
    }
    
    
    /************************************************************************
     * Methods for the creation of an AString from a TextSpecification
     ************************************************************************/
    
    /**
     * Convenience method to generate an AString from a CompositeLabel's TextSpecification
    * @param spec The {@code Specification} object containing text and a style.
    * @param parentStyle {@code TextStyle} which optionally describes the rendering style.
    * @param defaultStyle Style information from the chart or global settings
    * @param definesRef Indicator of the reference that the text will set
    * @return AString of the text given the {@code TextSpecification}, or null if the text is not visible.
    */

    
    public static AString makeAString(final Specification spec, final TextStyle parentStyle, final Style defaultStyle, String definesRef) {
        TextSpecification ts = (TextSpecification)spec;
        TextStyle style = ts.getStyle();
        // Only an explicit visible=false hides the text. A null visibility counts as visible.
        if ( style != null && style.getVisible() != null ) {
            if ( !style.getVisible().booleanValue() ) {
                return null;
            }
        }
        AString aStr;
        // The complex form is needed when text carries a reference attribute or its own color,
        // bold or italic runs.
        if (definesRef != null || needsComplex(parentStyle) || needsComplex(style) ){
            aStr = AString.getInstance(ts.getText(), true);
        }
        else {
            aStr = AString.getInstance(ts.getText());
        }
        
        addTextStyle(aStr, style, parentStyle, defaultStyle);
        
        // SUPERSCRIPT and SUBSCRIPT share the single TextAttribute.SUPERSCRIPT key, with a value
        // of SUPER or SUB.
        if (ts.getPosition() == TextPositionType.SUPERSCRIPT){
            aStr.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
        }
        if (ts.getPosition() == TextPositionType.SUBSCRIPT){
            aStr.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
        }
        
        return aStr;
    }
    
    /**
     * Determines whether or not a string requires complex string layout,
     * or if the simple, single font paradigm is sufficient.
     * @param style Style which describes the text to be rendered
     * @return Whether or not complex string rendering is needed.
     */
    
    
    public static boolean needsComplex(final TextStyle style){
        if (style == null){
            return false;
        }
        // Only color, italic and bold are checked. Size, family or underline alone still use the
        // simple form.
        if (style.getColor() == null
                && style.getFontItalic() == null
                && style.getFontBold() == null) {
            return false;
        }
        
        // An explicit false for italic or bold does not require complex layout. Only true does.
        if (style.getFontItalic() != null && style.getFontItalic()) {
            return true;
        }
        
        if (style.getFontBold() != null && style.getFontBold()) {
            return true;
        }
        
        if (style.getColor() != null) {
            return true;
        }
        
        return false;
    }


    /**
     * Adds the correct attributes to the aStr {@code AString} given style information.
     * @param aStr Text on which to apply the style.
     * @param style The ownStyle of the text
     * @param parentStyle Style information inherited from the ancestral nodes
     * @param chartStyle Style information from the chart or global settings
     */
    public static void addTextStyle(AString aStr, final TextStyle style,
            final TextStyle parentStyle, final Style chartStyle) {
        setTextColor(aStr, style, parentStyle);
        setFont(aStr, style, parentStyle, chartStyle);
    }


    /**
     * Sets the color the the textStyle specifies or inherits from the hierarchy
     * @param aStr Text on which to apply the style.
     * @param style The ownStyle of the text
     * @param parentStyle Style information inherited from the ancestral nodes  
     */
    public static void setTextColor(AString aStr, final TextStyle style,
            final TextStyle parentStyle) {
        Color color = null;
        // A text style that exists but has no color hides the parent color, because the parent is
        // consulted only when the own style is null.
        if (style != null) {
            color = style.getColor();
        } else if (parentStyle != null) {
            color = parentStyle.getColor();
        }
        if (color != null) {
            aStr.addRunFontColor(color);
        }
    }
    
     
    /**
     * Sets the font that the TextStyle specifies or inherits from the hierarchy
     * @param aStr Text on which to apply the style.
     * @param textStyle The ownStyle of the text
     * @param parentStyle Style information inherited from the ancestral nodes
     * @param chartStyle Style information from the chart or global settings
     */

    public static void setFont(AString aStr, TextStyle textStyle,
            final TextStyle parentStyle, final Style chartStyle) {

        //There are no style settings and thus no need to add to the text.
        if (textStyle == null && parentStyle == null){
            return;
        }

        String family = null;
        Boolean italic = null;
        Boolean bold = null;
        Length size = null;
        Boolean underline = null;

        if (textStyle != null) {
            family = textStyle.getFontFamily();
            italic = textStyle.getFontItalic();
            bold = textStyle.getFontBold();
            size = textStyle.getFontSize();
            underline = textStyle.getFontUnderline();
        }

        Map<String, Object> map2 = new HashMap<String, Object>();

        // Each flag's own value wins, even when it is false. The parent value applies only when
        // the own value is null.
        setBooleanAttribute(map2, bold, parentStyle == null ? null : parentStyle.getFontBold(), "font-weight", FontWeightType.BOLD.toString());
        setBooleanAttribute(map2, italic, parentStyle == null ? null : parentStyle.getFontItalic(), "font-style", FontStyleType.ITALIC.toString());
        setBooleanAttribute(map2, underline, parentStyle == null ? null : parentStyle.getFontUnderline(), "font-underline", FontUnderlineType.UNDERLINE.toString());

        if (size != null) {
            // The size is rounded to whole pixels. A length that cannot convert gives NaN, and
            // Math.round(NaN) is 0.
            map2.put("font-size", Math.round((float) size.getValueInUnits(UnitType.PX, Float.NaN)));
        }
        else if (parentStyle != null && parentStyle.getFontSize() != null){
            map2.put("font-size", Math.round((float) parentStyle.getFontSize().getValueInUnits(UnitType.PX, Float.NaN)));
        }
        if (family != null) {
            map2.put("font-family", family);
        } else {
            // The chart family is set first and the parent family overwrites it, so the order of
            // precedence is own, then parent, then chart.
            if (chartStyle != null) {
                map2.put("font-family", chartStyle.getAttributes().get("font-family"));
            }
            if (parentStyle != null && parentStyle.getFontFamily() != null) {
                map2.put("font-family", parentStyle.getFontFamily());
            }
        }
        if (map2.size() > 0) {
            // Convert the sparse set of attributes into a style to use getFont
            // with the correct chart style defaults
            Style sparseStyle = new Style(map2);
            // Wrapping the sparse style in a second Style fills the unset attributes with chart
            // defaults before getFont is called.
            Font font = new Style(sparseStyle).getFont(Float.NaN);
            aStr.addRunFont(font);
        }
    }
    

    /**
     * Only true values are written. An attribute that is false or absent is left out of the map,
     * so the style default applies.
     */
    public static void setBooleanAttribute(Map<String, Object> map,
            final Boolean textStyleAttribute, final Boolean parentAttribute, String fontAttribute, String attributeKey) {

        if (textStyleAttribute != null){
            if (textStyleAttribute) {
                map.put(fontAttribute, attributeKey);
            }
        }
        else if (parentAttribute != null && parentAttribute) {
            map.put(fontAttribute, attributeKey);
        }

    }
    

    private class StaticText implements Member, Cloneable {

        private final AString text;


        private StaticText(AString text) {
            super();
            this.text = text;
        }


        @Override
        public AString getText(Describable d, int i) {
            return text;
        }

        @Override
        public String toString() {
            return "Static Text {"+text.toString()+"}";
        }

    }


    private class Reference implements Member {

        private final String descriptor;
        private final Format format;


        private Reference(String descriptor, Format format) {
            super();
            this.descriptor = descriptor;
            this.format = format;
        }


        /**
         * d is null only when the group's target has no associated Describable. In that case Group
         * uses a single pass with i = 0.
         */
        public AString getText(Describable d, int i) {
            if (d == null) {
                return AString.getInstance(UNKNOWN_STRING);
            }
            return d.describe(descriptor, i, format);
        }

        @Override
        public String toString() {
            return "Reference {"+descriptor+","+format + "}";
        }

    }


    private interface Member {

        public AString getText(Describable d, int i);

    }


    private class Group {

        private final String targetID;
        private final String separator;
        private final List<Member> members;


        public Group(String targetID, String separator) {
            super();
            this.targetID = targetID;
            this.separator = separator;
            members  = new LinkedList<Member> ();
        }


        /**
         * This can't be public. Members are added through addText and
         * addReference while the group is open.
         */
        private void add(Member m) {
            members.add(m);
        }


        public AString getText(Font font) {
            // An unassociated target still renders once, with placeholder references, so the
            // static text shows up.
            Describable d = map.get(targetID);
            List<AString> list2 = new LinkedList<AString> ();
            int n;
            try {
                if (d == null) {
                    n = 1;
                } else {
                    n = d.getItemCount();
                }
            } catch (VisualizationException e) {
                // If the item count cannot be read, the group renders nothing at all, static text
                // included.
                n = 0;
            }

            for (int i = 0; i < n; i++) {
                for (Member m : members) {
                    AString as = m.getText(d, i);
                    if (as != null) {
                        list2.add(as);
                    }
                }
                // The separator goes only between items. For example, n = 3 gives item, sep, item,
                // sep, item.
                if (i < n-1) {
                    list2.add(AString.getInstance(separator));
                }
            }
            return AString.concat(list2, font);
        }
    }

    private class ConditionalOnReference {
        private final AString text;
        private final String reference;

        private ConditionalOnReference(AString text, String reference){
            super();
            this.text = text;
            this.reference = reference;
        }

        public AString getText(Font font){
            //Render text only if the specified reference is defined.
            if (definedReferences != null && !definedReferences.contains(reference)){
                return AString.getInstance("");
            }
            // This mutates the stored text. The first font applied stays, and later calls with a
            // different font do not replace it.
            if (font != null && !text.getIterator().getAttributes().containsKey(TextAttribute.FONT)) {
                text.addAttribute(TextAttribute.FONT, font);
            }
            return text;
        }
    }
}
