/*
 * Merges several aesthetic legend targets into one legend entry. The first target is the main one
 * and supplies the identifier, style part name, ticks and base style. Boolean queries combine all
 * targets, and rendering calls go to each target in order. createCombinedLegend builds a new,
 * longer combined target when another legendable may be combined with the main one, and style
 * properties that differ between targets are replaced by fixed defaults.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This wrapper is used to present all aesthetics linked to a guide.
 */
public class CombinedAestheticLegendTarget implements Legendable {
	/**
	 * Targets in insertion order; the first is always main, and every entry is an
	 * AestheticLegendTarget.
	 */
	private final List targets = new LinkedList();
	private final AestheticLegendTarget main;
	
	/**
	 * Expects a non-empty list; its first element becomes main, as the public constructor's first
	 * argument does.
	 */
	private CombinedAestheticLegendTarget(LinkedList combined) {
		targets.addAll(combined);
		main=(AestheticLegendTarget) combined.get(0);
	}

	public CombinedAestheticLegendTarget(AestheticLegendTarget a1,
			AestheticLegendTarget a2) {
		targets.add(a1);
		targets.add(a2);
		main=a1;
	}
	public Identifier getIdentifier(){
		return main.getIdentifier();
	}

	/**
	 * @return the merged styles of all targets
	 */
	public Style getStyle() {
		// Each style is compared only with the previous target's, yet any property that is not the
		// same for all targets must differ in some neighbouring pair and so gets a default; e.g.
		// fill colours red, red, blue put "gray" under "color".
		Style s = null;
		HashMap failed = new HashMap();
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			Style targetStyle = ((AestheticLegendTarget) it.next()).getStyle();
			if(s!=null){
				if (!equal(s.getColor(Style.MAIN,Style.FILL),targetStyle.getColor(Style.MAIN,Style.FILL))){ 
					failed.put("color","gray");
				}
				if (!equal(s.getColor(Style.SECONDARY,Style.STROKE), targetStyle.getColor(Style.SECONDARY,Style.STROKE)) ){
					failed.put("color2","black");
				}
				if (!equal(s.getGlyph(null), targetStyle.getGlyph(null)) ){
					failed.put("symbol","circle");
				}
				if (!Arrays.equals(s.getDashArray(), targetStyle.getDashArray()) ){
					failed.put("stroke-dasharray","100%");
				}
				// Fill patterns are compared by reference, not with equals.
				if (s.getFillPattern() !=targetStyle.getFillPattern() ){
					failed.put("pattern","0");
				}
				if (s.getStrokeWidth(100)!=targetStyle.getStrokeWidth(100) ){
					failed.put("stroke-width","1");
				}
				if (s.getGlyphAngle() != targetStyle.getGlyphAngle()) {
					failed.put("glyph-angle", "0");
				}
				if (s.getGlyphSides() != targetStyle.getGlyphSides()) {
					failed.put("glyph-sides", "5");
				}				
			}
			s=targetStyle;
		}
		// Built from main's style and the map of defaults, which is empty when there is a single
		// target or no property differs.
		return new Style(main.getStyle(),failed);
	}

	/**
	 * It is null-safe.  
	 * 
	 * @param a an object to test
	 * @param b an object to test
	 * @return false if they are different, true if the same (or both null).
	 */
	private boolean equal(Object a, Object b) {
		if(a==null)
			 return b==null;
		else 
			return a.equals(b);
	}
	
	public String getStylePartName() {
		return main.getStylePartName();
	}

	public List getTicks() throws VisualizationException {
		return main.getTicks();
	}

	/**
	 * True when any target is fillable; isLine, isSizeAffecting, isUsingTwoColors and
	 * isVariableGlyph follow the same any-target rule.
	 */
	public boolean isFillable() {
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(((AestheticLegendTarget) it.next()).isFillable())
				return true;
		}
		return false;
	}

	public boolean isLine() {
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(((AestheticLegendTarget) it.next()).isLine())
				return true;
		}
		return false;
	}
	
	public boolean isSizeAffecting(){
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(((AestheticLegendTarget) it.next()).isSizeAffecting())
				return true;
		}
		return false;
	}

	/**
	 * Unlike the other flags, this requires every target to have a fixed glyph size.
	 */
	public boolean isFixedGlyphSize()
	{
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(!((AestheticLegendTarget) it.next()).isFixedGlyphSize())
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the first non-null bounds in target order, or null when no target has bounds.
	 */
	public Rectangle2D getTargetBounds() {
		for (Iterator it = targets.iterator(); it.hasNext(); ) { 
			AestheticLegendTarget at = (AestheticLegendTarget) it.next();
			if(at.getTargetBounds() != null)
				return at.getTargetBounds();
		}
		return null;
	}

	public boolean isUsingTwoColors() {
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(((AestheticLegendTarget) it.next()).isUsingTwoColors())
				return true;
		}
		return false;
	}

	
	public boolean isVariableGlyph() {
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			if(((AestheticLegendTarget) it.next()).isVariableGlyph())
				return true;
		}
		return false;
	}

	
	public void applyRenderers(double min, String label,
			RendererContext context) throws VisualizationException {
		for (Iterator it = targets.iterator(); it.hasNext(); ) {
			((AestheticLegendTarget) it.next()).applyRenderers(min, label, context);
		}
	}

	/**
	 * Accepts another combined target or a single aesthetic target only when mayBeCombined accepts
	 * it against this main. This list comes first, so main is kept, and neither input list is
	 * changed; anything else, including an element legend target, gives null.
	 */
	public Legendable createCombinedLegend(Legendable l) {
		if (l instanceof CombinedAestheticLegendTarget){
			CombinedAestheticLegendTarget l2 = (CombinedAestheticLegendTarget) l;
			//see that they have the same id:
			//(we need to compare their main targets, otherwise, the other identifier could be a different order
			if (AestheticLegendTarget.mayBeCombined(l2.main, main)){
				LinkedList combined=new LinkedList(targets);
				combined.addAll(l2.targets);
				return new CombinedAestheticLegendTarget(combined);
			}
		} else if (l instanceof AestheticLegendTarget) {
			AestheticLegendTarget at = (AestheticLegendTarget) l;
			if (AestheticLegendTarget.mayBeCombined(at, main)){
				LinkedList combined=new LinkedList(targets);
				combined.add(at);
				return new CombinedAestheticLegendTarget(combined);
			}
		}
		return null;
	}

	/**
	 * Each of the two slots takes the first non-null shape from any target, so earlier targets
	 * win; every target must return at least two shapes.
	 */
	public Shape[] getGlyphs(Style preferredLineStyle, Style preferredFillStyle) {
		final Shape[] target = new Shape[2];
		for (Iterator iter = targets.iterator(); iter.hasNext();) {
			final AestheticLegendTarget at = (AestheticLegendTarget) iter.next();
			final Shape[] add = at.getGlyphs(preferredLineStyle, preferredFillStyle);
			if(target[0] == null) target[0]=add[0];
			if(target[1] == null) target[1]=add[1];
		}
		return target;
	}


	public void set100percentSize(RendererContext context) {
		for (Iterator iter = targets.iterator(); iter.hasNext();) {
			final AestheticLegendTarget at = (AestheticLegendTarget) iter.next();
			at.set100percentSize(context);
		}
	}

}
