/*
 * Palette control that edits the size of the selected element through two controls: a slider over
 * a fixed table of pixel steps and a text field for exact lengths. As a model listener, it decides
 * on each change whether editing is allowed. It then reads the current length from the targeted
 * style or, failing that, from the drawn shapes, and writes it into both controls with
 * ignoreChanges set so the updates do not fire actions. Slider moves update the text live and fire
 * the action once dragging stops. Verified text entry snaps the slider to the nearest step and
 * runs the action with a US-locale length string.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.UnitTypes;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PaletteSizeItem extends PaletteItem
    implements NviznModelEventListener, LocaleChangeListener {

    /**
     * The slider's value is an index into values, not a length.
     */
    private final JSlider slider;
    private final LengthField lengthField;
    /**
     * Foreground of the text field when it was built, restored after an invalid entry has turned
     * the text red.
     */
    private Color originalColor;

    /**
     * Slider steps in pixels, one per slider position (32 entries, so positions 0 to 31);
     * getValueForSlider maps a length back to the closest entry.
     */
    private static final float values[] = new float[] { 0, 0.25f, 0.5f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12,
    	    15, 17, 20, 25, 30, 35, 40, 45, 50, 60, 75, 100, 125, 150, 175, 200, 250, 300};
    
    private final NviznModel model;
    /**
     * Set while this class moves the slider or the field itself, so the slider listener does not
     * treat the change as user input and fire the action.
     */
    private boolean ignoreChanges = false; 
    /**
     * format1 shows up to two decimals and format2 whole numbers only; setTextFieldFromSliderValue
     * picks between them by magnitude.
     */
    private NumberFormat format1, format2;

    protected PaletteSizeItem(Action action, Graphboard graphboard) {
        super("size-main", action, null, false, true);
        // Formats start in the US locale and are rebuilt by localeChanges when the input locale
        // changes.
        setFormat(Locale.US);
        slider = makeSlider();
        lengthField = makeTextField();
        model = graphboard.getModel();
        // From here on, every model event runs modelChanged, which drives both the enabled state
        // and the shown values.
        model.addListener(this);
        graphboard.addinputLocaleChangeListener(this);
    }
    
    @Override
	protected BufferedImage createImage() {
    	return null; //no image
	}
    
    private void setFormat(Locale l){
    	format1 = NumberFormat.getNumberInstance(l);
        format2 = NumberFormat.getNumberInstance(l);
        format1.setMinimumFractionDigits(0);
        format1.setMaximumFractionDigits(2);
        format2.setMinimumFractionDigits(0);
        format2.setMaximumFractionDigits(0);
        // no thousands separators, no long numbers in this field
        format1.setGroupingUsed(false);
        format2.setGroupingUsed(false);
    }

    private LengthField makeTextField() {
	LengthField tf = new LengthField(true);
	tf.setColumns(5);
	tf.addActionListener(new TextEntryAction());
	// The field keeps its natural width but takes the item height, so it lines up with the slider
	// in the joint panel.
	tf.setPreferredSize(new Dimension(tf.getPreferredSize().width, ITEM_HEIGHT));
	originalColor = tf.getForeground();
	return tf;
    }

    private JSlider makeSlider() {
        final JSlider result = new JSlider();
        UISkin.setUI(result);
        result.setMinimum(0);
        // The range matches the table, so every position is a valid index into values.
        result.setMaximum(values.length-1);
        result.setPreferredSize(new Dimension(5*ITEM_HEIGHT/2, ITEM_HEIGHT));
        result.setOpaque(false);
        result.setFocusable(true);
        result.setSnapToTicks(true);
        result.setBorder(null);
        result.setExtent(1);
        result.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Programmatic moves made under ignoreChanges are skipped entirely. During a drag,
                // only the text field follows the slider, and the action fires once the value
                // settles.
                if (ignoreChanges) return;
                setTextFieldFromSliderValue();
                if (result.getValueIsAdjusting()) return; // continue dragging
                if (ignoreChanges) return;
                fireAction();
            }});

       return result;
    }
    
    private void setTextFieldFromSliderValue() {
        // The unit preference is read on every slider move and defaults to "px".
        final UnitType ut = UnitTypes.getUnitType(GraphboardPreferences.getString("size-unit", "px"));
        if(!lengthField.getLength().isPercentage()){
        	// Converts the pixel step into the preferred unit by dividing by the pixel size of one
        	// unit; for example, step 20 with a unit worth 2 pixels gives 10.
        	final float sliderLenPx = getSliderValue()/(new Length(1, ut)).getValueInPixels(Float.NaN);
        	// Values above 9.9 drop their decimals and smaller ones keep up to two, so 12 shows as
        	// "12" and 0.25 as "0.25".
        	if(sliderLenPx>9.9)
        		lengthField.setNumberFormat(format2);
        	else
        		lengthField.setNumberFormat(format1);
        	lengthField.setLength(new Length(sliderLenPx, ut));
        } else{
        	// When the field currently holds a percentage, the raw step number becomes the
        	// percent; for example, step 50 gives 50%.
        	final float sliderLenPct = getSliderValue();
        	lengthField.setLength(new Length(sliderLenPct, UnitType.PERCENT));
        }
    }

    public String getActionCommand() {
        // The command string is always built in the US locale, whatever locale the field displays.
        return lengthField.getLength().toString(NumberFormat.getInstance(Locale.US));
    }

    private float getSliderValue() {
    	return values[slider.getValue()];
    }
    
    public void setActionCommand(String value) {
        // Only the text field changes here; the slider keeps its position.
        lengthField.setLength(new Length(value));
    }

    public JComponent getMainButton() {
        // There is no single main button; the slider and field are handed out together by
        // makeJointComponent.
        return null;
    }

    public JComponent makeJointComponent(String tooltip) {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        result.add(slider); result.add(lengthField);
        result.setOpaque(false);
        // Capping the panel at its preferred width and one item height keeps an enclosing layout
        // from stretching it.
        result.setMaximumSize(new Dimension(result.getPreferredSize().width, ITEM_HEIGHT));
        if (tooltip!=null) {
            result.setToolTipText(tooltip);
            slider.setToolTipText(tooltip);
            lengthField.setToolTipText(tooltip);
        }
        return result;
    }

    public void modelChanged(NviznModelEvent event) {
        HitInfo hitItem = model.getHitItem();

        // The disable check runs before the hit item is read, so a disabled state wins even when
        // something is hit.
        if (shouldBeDisabled()) {
            slider.setEnabled(false);
            lengthField.setEnabled(false);
            return;
        }
        // With no hit item there is nothing to read a size from, so the controls are left as they
        // are.
        if (null == hitItem) return;
        boolean hasSecondaryColor = hitItem.getHitClass().hasSecondaryColor();
        final Specification spec = hitItem.getSpecification();
        // check for a size on the targeted style.  If none is found,
        // take the size from the shape or fall back to one pixel.
        Length sze = null;
        StyleSpecification style = null;
        // Sizeable elements take a style chosen by schema sub-type, or the main style otherwise. A
        // schema with an unrecognised sub-type leaves style null, while a schema with no sub-type
        // uses the main style. Guides always use their main style.
        if (hitItem.isSizeableElement()) {
            ElementSpecification espec = (ElementSpecification) spec;
            if (espec instanceof SchemaSpecification && null!=hitItem.getSubType()) {
                if ("fence".equals(hitItem.getSubType())) {
                    style = (StyleSpecification) ((SchemaSpecification) espec).getFenceStyle();
                }
                else if ("median".equals(hitItem.getSubType())) {
                    style = (StyleSpecification) ((SchemaSpecification) espec).getMedianLineStyle();
                }
                else if ("outlier".equals(hitItem.getSubType())) {
                    style = ((SchemaSpecification) espec).getOutlierStyle();
                }
                else if ("extreme".equals(hitItem.getSubType())) {
                    style = ((SchemaSpecification) espec).getExtremeStyle();
                }
                else if ("hinge".equals(hitItem.getSubType())) {
                    style = espec.getMainStyle();
                    
                }
            }
            else {
                style = espec.getMainStyle();
            }
        } else if (spec instanceof GuideSpecification) {
            style = ((GuideSpecification)spec).getMainStyle();
        }
        if (null!=style)
            sze = getSizeFromStyle(style, hasSecondaryColor);
        
        // With no style length, shapes are measured only for hits with a secondary color; all
        // others show one pixel.
        if (null!=sze) setValuesTo(sze);
        else {
            if (hasSecondaryColor) setValuesFromShape(spec, hitItem);
            else setValuesTo(Length.ONE_PIXEL);
        }
        // The controls are enabled even when setValuesFromShape found nothing to set and left the
        // previous values in place.
        slider.setEnabled(true);
        lengthField.setEnabled(true);
    }
    
    public void localeChanges(final Locale locale) {
        // Only the display formats follow the new locale; getActionCommand keeps producing
        // US-formatted strings.
        lengthField.setLocale(locale);
        setFormat(locale);
    }
    
    private class TextEntryAction extends AbstractAction {
        public void actionPerformed(ActionEvent ev) {
            // Invalid input turns the text red and runs nothing. Valid input first restores the
            // original foreground, or black if none was recorded.
            if (lengthField.verify()) {
                if (originalColor!=null)
                    lengthField.setForeground(originalColor);
                else lengthField.setForeground(Color.black);
                actionPerformed();
            } else {
                lengthField.setForeground(Color.red);
            }
        }

        private void actionPerformed() {
            // A blank field is not applied; modelChanged(null) reloads the controls from the
            // current hit, and the event argument is never read there.
            if(lengthField.getText().trim().length()==0){
            	modelChanged(null);
            	return;
            }
            try {
                final Length len = lengthField.getLength();
                final int next = getValueForSlider(len); 
                // The slider is moved under ignoreChanges so its listener does not fire a second
                // action for the same entry.
                ignoreChanges = true;
                slider.setValue(next);
                ignoreChanges = false;
                action.actionPerformed(new ActionEvent(lengthField, 0,
        	                lengthField.getLength().toString(NumberFormat.getInstance(Locale.US))));
            } catch (Exception ex) {
                // didn't like the length, don't save.
            }
        }
    }
    
    /**
     * Returns true when the action is disabled or the hit is an area. It also returns true for a
     * line with more than two dimensions or an oblique transform. Finally, it returns true for an
     * element whose size aesthetic pins absolute sizes through a cycle (categorical variable) or
     * through low or high bounds (other variables).
     */
    private boolean shouldBeDisabled() {

        // disabled whenever the action is disabled
        if (!action.isEnabled()) return true;
        
        final HitInfo hitItem = model.getHitItem();
        if (null!=hitItem) {
        	final Specification spec = hitItem.getSpecification();
        	if (spec instanceof ElementSpecification) {
        		if(spec instanceof AreaSpecification)
        			return true;
        		else{
        			ElementSpecification espec = 
        				(ElementSpecification) spec;
        			final CoordinatesSpecification coords = ActionHelper.getCoordinates(espec);
        			if (null != coords && spec instanceof LineSpecification && 
        					(coords.getDimensionSpecifications().length > 2 || hasOblique(coords)))
        				return true;
        			// a size aesthetic with fixed sizes disables the size control
        			for (AestheticSpecification sspec : ((ElementSpecification) spec)
        					.getAestheticSpecifications()) {
        				if (sspec instanceof SizeAestheticSpecification) {
        					final VariableSpecification vspec = sspec.getVariable();
        					final SizeAestheticSpecification asspec = (SizeAestheticSpecification) sspec;
        					// do not allow changes to the symbol size if
        					// the size is given by a categorical variable and
        					// some kind of fixed size is given in the cycle
        					if (null != vspec && null != vspec.getCategorical() && vspec.getCategorical()) {
        						if (isCycleContainFixedSize(asspec.getCycle()))
        							return true;
        					}
        					else if (null != vspec) {
        						// For a non-categorical variable, a low or high bound in absolute
        						// units counts as fixed; percentage bounds keep the control
        						// enabled.
        						final Length low = asspec.getLow();
        						if (null != low && !low.isPercentage()) return true;
        						final Length high = asspec.getHigh();
        						if (null != high && !high.isPercentage()) return true;
        					}
        				}
        			}
        		}
            }
        }
        return false;
    }
    
    /**
     * Returns true if any style in any cycle has a size, width or height in absolute units; a null
     * cycle counts as having none.
     */
    private boolean isCycleContainFixedSize(final StyleCycleSpecification styleCycle) {
        if (styleCycle == null)
            return false;
        
        final CycleSpecification cycles[] = styleCycle.getCycles();
        for (CycleSpecification cycle : cycles ) 
        for (StyleSpecification cstyle : cycle.getStyles() ) {
        	if (isLengthFixed( cstyle.getSize()))
        		return true;
        	if (isLengthFixed( cstyle.getWidth()))
        		return true;
        	if (isLengthFixed( cstyle.getHeight()))
        		return true;
        }
        return false;
    }
    
    /**
     * Percentages are relative, so only a non-null, non-percentage length counts as fixed.
     */
    private boolean isLengthFixed( final Length len ) {
        return (null != len && !len.isPercentage());
    }
    
    private boolean hasOblique(CoordinatesSpecification coords) {

        final CoordinateTransformSpecification[] tspec = 
            coords.getCoordinateTransformSpecifications();
        if (null != tspec && tspec.length != 0) {
            for (CoordinateTransformSpecification t : tspec)
                if (t instanceof ObliqueCoordinateSpecification) return true;
        }
        return false;
    }

    private Length getSizeFromStyle(StyleSpecification style, boolean hasSecondaryColor) {
        // To set the slider, use "size" if available; then "width";
        // then "stroke width" if there is no secondary color.  If none
        // of the above, there will be no initial value (use default).
        Length size = style.getSize(); // size first
        if (null == size) {
            size = style.getWidth();
        }
        // Stroke width is skipped for hits with a secondary color, which modelChanged then
        // measures from their shapes instead.
        if (null == size && !hasSecondaryColor) {
            size = style.getStrokeWidth();
        }
        return size;
    }
    
    private void setValuesFromShape(Specification spec, HitInfo item) {

        if (spec instanceof IntervalSpecification) {
            // for a continuous first dimension, default value 1 px if no aggregation has taken place.
            // Else measure the shape.
            DimensionSpecification dims[] = ((AbstractSpecification) spec).
            	    findAncestorOfType(GraphSpecification.class).
            	    getCoordinatesSpecifications()[0].getDimensionSpecifications();
            if(dims.length > 0 && ActionHelper.isDimensionContinuous(dims[0]) && ((IntervalSpecification)spec).getStatistics().length==0){
                setValuesTo(new Length(1, UnitType.PX));
            }else{
                Length len = findSizeFromShapesAndSpecification((IntervalSpecification) spec, item);
                if (len != null) setValuesTo(len);
            }
            
        } else if (spec instanceof PointSpecification) {
            Float len = getSizeFromShapes(item.getShapes());
            if (null != len) setValuesTo(new Length(len.floatValue(), UnitType.PX));

        } else if (spec instanceof SchemaSpecification) {

            // set to constant size
            if ("outlier".equals(item.getSubType()) ||
        	    "extreme".equals(item.getSubType())) {
                Float len = getSizeFromShapes(item.getShapes());
                if (len != null) setValuesTo(new Length(len.floatValue(), UnitType.PX));

            } else setValuesTo(Length.PERCENT_100);

        }
    }

    /**
     * Uses the element's own coordinates, or else the graph's first set. A transpose decides which
     * side of the first shape's bounding box is the size. For example, a bar 12 wide and 80 tall
     * reads 12 px normally and 80 px when transposed.
     */
    private Length findSizeFromShapesAndSpecification(IntervalSpecification spec,
    		                                          HitInfo item) {
    	CoordinatesSpecification coords = spec.getCoordinates();
    	if (null == coords)
    		coords = spec.findAncestorOfType(GraphSpecification.class).getCoordinatesSpecifications()[0];
    	boolean transposed = false;
    	for (CoordinateTransformSpecification tspec : 
    		coords.getCoordinateTransformSpecifications()) 
    		if (tspec instanceof TransposeCoordinateSpecification)
    			transposed = true;

    	Shape[] shapes = item.getShapes();
    	// no shapes for this item: leave the value alone
    	if(shapes == null || shapes.length == 0){
    		return null;
    	}
    	Rectangle rect = shapes[0].getBounds();
    	return (transposed ? 
    			new Length((float) rect.height, UnitType.PX) :
    				new Length((float) rect.width, UnitType.PX) );
    }

    /**
     * Returns the largest bounding-box width or height of the shapes. The choice compares
     * sum-of-squares minus n times squared sum for width against the same for height. For widths
     * 4,4 and heights 2,6 with n=2, width gives 32-128=-96 and height 40-128=-88, so the result is
     * maxw=4. Null entries are skipped but still counted in n, and an empty array returns 0.
     */
    private Float getSizeFromShapes(Shape[] shapes) {
        // if null return immediately
        if (shapes == null)
            return null;
        // calculate the size of the shapes
        double sumw = 0.0;
        double sumwsq = 0.0;
        double sumh = 0.0;
        double sumhsq = 0.0;
        double maxw = 0.0;
        double maxh = 0.0;
        for (Shape shape : shapes)
            if (shape != null) {
                Rectangle2D b = shape.getBounds2D();
                double w = b.getWidth();
                double h = b.getHeight();
                sumw += w;
                sumwsq += w * w;
                maxw = Math.max(maxw, w);
                sumh += h;
                sumhsq += h * h;
                maxh = Math.max(maxh, h);
            }
        
        final int n = shapes.length;
        if (sumwsq - n*sumw*sumw < sumhsq - n*sumh*sumh) // use the max since fixed size
            return (float) maxw;
        else
            return (float) maxh;
    }

    /**
     * Picks the step with the smallest squared difference. The strict comparison keeps the earlier
     * index on ties. For example, 13 px maps to index 13 (12 px), 16 px keeps 15 over 17, and
     * anything past 300 maps to the last index.
     */
    private int getValueForSlider(Length len) {
        final double lengthInPixels = len.getValueInPixels(100);
        int bestIndex = 0;
        for (int i = 0; i < values.length; i++) {
            if (Math.abs((values[i]-lengthInPixels)*(values[i]-lengthInPixels)) < 
        	    Math.abs((values[bestIndex]-lengthInPixels)*(values[bestIndex]-lengthInPixels))) {
                bestIndex = i;
            }
        }
        return bestIndex;
    }
    
    private void setValuesTo(Length len) {
        // change a bounded length to a plain length
        if (len instanceof BoundedLength) {
            // A BoundedLength is rebuilt as a plain Length with the same value and unit before it
            // reaches the controls.
            final Length len2 = new Length(len.getValue(), len.getUnit());
            len = len2;
        }
        // Both controls are updated under ignoreChanges so that mirroring the model fires no
        // action back into it.
        ignoreChanges = true;
        slider.setValue(getValueForSlider(len));
        lengthField.setLength(len);
        ignoreChanges = false;
    }
}
