/*
 * Writes parts of a visualization specification tree into a DOM template document as command and
 * style elements: styles, style cycles, axis major and minor ticks, tick label formats, axis
 * mapping and margin attributes, and reference lines, along with lookups for roles, label types
 * and frame numbers. Every method is static and works only on the Document and specifications
 * passed in. Most commands are found or created under the document element and then placed by
 * insertBeforeStyle, so they land ahead of the style-setting commands. Several finders return a
 * new element that is not yet attached, and callers test getParentNode() == null to decide whether
 * to insert it. Axes are tied to commands through the role strings "x", "y" and "z", which come
 * from a dimension's position or a facet operand's position.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.template.savetemplate.SaveTextFootnotes;
import com.qualara.charteditor.template.savetemplate.SaveTextTitles;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Static utility methods for saving a template.
 *
 */
public class TemplateSaveHelper implements TemplateConstants {

	/**
	 * The private constructor stops instantiation, so the class serves only as a holder of static
	 * helpers and keeps no state between calls.
	 */
	private TemplateSaveHelper() {}
	
	/**
	 * Determines whether an axis is a derived axis (has transform parameters)
	 * @param axis
	 * @return
	 */
	public static boolean isDerivedAxis(AxisSpecification axis) {
		// An axis counts as derived as soon as it has one transform parameter; an empty parameter
		// list gives false.
		return axis.getTransformParameters().size() > 0;
	}
	
	/**
	 * Maps an axis to "x", "y" or "z" from where its parent sits. For a dimension parent, the
	 * parent's index among the visualization's "dimension" specs picks the role: 0 gives x, 1
	 * gives y, 2 gives z. For a facet level, the level counts variable operands of the faceting
	 * cross from 1, and the operand's index picks the role. For example, operands [var A, other,
	 * var B] with level 2 reach B at index 2 and give "z". Any case that finds no match keeps the
	 * default "x".
	 */
	public static String getRoleStr(VisualizationSpecification viz, AxisSpecification axis) {
		String roleStr = "x";
		AbstractSpecification parent = (AbstractSpecification)axis.getParent();
		// Parents are matched by identity, not equality, so the axis's parent must be the very
		// dimension object held in the visualization.
		if (parent instanceof DimensionSpecification) {
			VisSpecificationList dims = TrinityUtil.getSpecsByName(viz, "dimension");
			for (int i = 0; i < dims.getLength(); i++) {
				if (parent == dims.item(i)) {
					switch(i) {
						case 0:
							roleStr = "x";
							break;
						case 1:
							roleStr = "y";
							break;
						case 2:
							roleStr = "z";
							break;
					}
					// Stops scanning once the parent is found; an index of 3 or more leaves the
					// role at "x".
					break;
				}
			}
		} else if (parent instanceof FacetLevelSpecification) {
			// A facet level with no level number leaves the role at "x".
			Integer level = ((FacetLevelSpecification)parent).getLevel();
			if (level != null) {
				int levelVal = level.intValue();
				// The faceting spec is looked up from the axis's own top specification rather than
				// from viz.
				FacetingSpecification faceting = (FacetingSpecification)TrinityUtil.getFirstSpecByName(axis.getTop(), "faceting");
				if (faceting != null) {
					Specification facetExpr = faceting.getExpressionChild();
					if (facetExpr instanceof CrossSpecification) {
						int varCount = 0;
						Specification[] operands = ((CrossSpecification)facetExpr).getOperands();
						for (int i = 0; i < operands.length; i++) {
							if (operands[i] instanceof VariableSpecification) {
								varCount++;
								// varCount rises only on variable operands, so non-variable
								// operands are skipped when counting levels, but i still counts
								// them when the role is chosen.
								if (levelVal == varCount) {
									switch (i) {
										case 0:
											roleStr = "x";
											break;
										case 1:
											roleStr = "y";
											break;
										case 2:
											roleStr = "z";
											break;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		return roleStr;
	}
	/**
	 * Insert the style element before beforeElem 
	 * @param doc
	 * @param style
	 * @param elem
	 * @param beforeElem
	 */
	public static void insertImportedStyleElement(Document doc, StyleSpecification style, Element elem, Element beforeElem) {
		// A null style adds nothing. A null beforeElem makes insertBefore append at the end, as
		// DOM defines.
		if (style != null) {
			
			Element styleEl = cloneStyleElement(doc, style);
			elem.insertBefore(styleEl, beforeElem);
		}
	}
	
	


	/*
	 * Add a style element with no number as a child of the specified element, if there
	 * isn't a style element already present.
	 */
	public static void importStyleElement(Document doc, StyleSpecification style, Element elem) {
		if (style != null) {
			// only need one style element w/o a number 
			Element styleEl = getFirstChildElement(doc, elem, "style", false);
			// Only the first call for a given element writes a style; later calls leave the
			// existing one in place even if the new style differs.
			if (styleEl == null) {
				styleEl = cloneStyleElement(doc, style);
				elem.appendChild(styleEl);
			}
		}
	}
	/*
	 * Add a new style element to the end of the "elem" specified to it, and set "number"
	 * to the "numberStr" string. 
	 */
	public static  void importStyleElement(Document doc, StyleSpecification style, Element elem, String numberStr) {
		// Unlike the unnumbered overload, this does not check for an existing style, so each call
		// appends one more numbered style element.
		if (style != null) {
			// add a new style element to the end of the "elem" specified to it, and set "number"
			// to the "numberStr" string.
			Element styleEl = cloneStyleElement(doc, style);
			styleEl.setAttribute("number", numberStr);
			elem.appendChild(styleEl);
		}
	}
	
	/**
	 * beforeElem must be a child of elem or null; DOM insertBefore throws when the reference node
	 * belongs to another parent, and null appends.
	 */
	public static void importStyleElementBefore(Document doc, StyleSpecification style, Element elem, String numberStr, Element beforeElem) {
		if (style != null) {
			// add a new style element to just before the beforeElem specified to module "elem",
			// and set "number" to the "numberStr" string.
			Element styleEl = cloneStyleElement(doc, style);
			styleEl.setAttribute("number", numberStr);
			elem.insertBefore(styleEl, beforeElem);
		}
	}
	/*
	 * Create a new style element in the document for the specified style.
	 * Symbol aspect, sides, angle, size and symbol fall back to the parent style when unset.
	 */
	protected static Element cloneStyleElement(Document doc, StyleSpecification style) {
		// Builds a detached "style" element with one attribute for each non-null style property.
		// Lengths and colors are turned into text through StyleResolver; the other values use
		// toString. The caller decides where the element goes.
		Element styleEl = doc.createElement("style");
		Specification parent = style.getParent();
		// "visible" is always written: "false" only when getVisible returns Boolean.FALSE, and
		// "true" otherwise, including when it is unset.
		styleEl.setAttribute("visible", 
			style.getVisible() != null && style.getVisible() == Boolean.FALSE ?
			"false" : "true");
		if (style.getColor() != null) {
			styleEl.setAttribute("color", StyleResolver.colorToString(style.getColor()));
		}
		if (style.getSecondaryColor() != null) {
			styleEl.setAttribute("color2", StyleResolver.colorToString(style.getSecondaryColor()));
		}
		if (style.getPatternIndex() != null) {
			styleEl.setAttribute("pattern", style.getPatternIndex().toString());
		}
		if (style.getTextAngle() != null) {
			styleEl.setAttribute("labelAngle", style.getTextAngle().toString());
		}
		if (style.getTextInside() != null) {
			styleEl.setAttribute("labelInside", style.getTextInside().toString());
		}
		if (style.getTextAutoFit() != null) {
			styleEl.setAttribute("text-fit", style.getTextAutoFit().toString());
		}
		if (style.getFontFamily() != null) {
			styleEl.setAttribute("font-family", style.getFontFamily());
		}
		if (style.getFontSize() != null) {
			styleEl.setAttribute("font-size", StyleResolver.lengthToString(style.getFontSize()));
		}
		if (style.getFontStyle() != null) {
			styleEl.setAttribute("font-style", style.getFontStyle().toString());
		}

		if (style.getFontWeight() != null) {
			styleEl.setAttribute("font-weight", style.getFontWeight().toString());
		}
		if (style.getStrokeWidth() != null) {
			styleEl.setAttribute("stroke-width", StyleResolver.lengthToString(style.getStrokeWidth()));
		}
		if (style.getStrokeDecoration() != null) {
			styleEl.setAttribute("stroke-decoration", style.getStrokeDecoration().toString());
		}
		// An exception while writing the dash array, margins or padding is swallowed. Attributes
		// set before the failure stay, the rest of this block is skipped, and the method goes on
		// with opacity.
		try{
		// An empty dash array writes no stroke-dasharray attribute, the same as a null one.
		if (style.getStrokeDashing() != null && style.getStrokeDashing().length > 0) {
			
				styleEl.setAttribute("stroke-dasharray", StyleResolver.dashingToString(style.getStrokeDashing()));
					
		}
		if (style.getMarginLeft() != null) {
			styleEl.setAttribute("margin-left", StyleResolver.lengthToString(style.getMarginLeft()));
		}
		if (style.getMarginRight() != null) {
			styleEl.setAttribute("margin-right", StyleResolver.lengthToString(style.getMarginRight()));
		}
		if (style.getMarginTop() != null) {
			styleEl.setAttribute("margin-top", StyleResolver.lengthToString(style.getMarginTop()));
		}
		if (style.getMarginBottom() != null) {
			styleEl.setAttribute("margin-bottom", StyleResolver.lengthToString(style.getMarginBottom()));
		}
		if (style.getPaddingLeft() != null) {
			styleEl.setAttribute("padding-left", StyleResolver.lengthToString(style.getPaddingLeft()));
		}
		if (style.getPaddingRight() != null) {
			styleEl.setAttribute("padding-right", StyleResolver.lengthToString(style.getPaddingRight()));
		}
		if (style.getPaddingTop() != null) {
			styleEl.setAttribute("padding-top", StyleResolver.lengthToString(style.getPaddingTop()));
		}
		if (style.getPaddingBottom() != null) {
			styleEl.setAttribute("padding-bottom", StyleResolver.lengthToString(style.getPaddingBottom()));
		}
		}catch(Exception e){
			
		}
		// Primary opacity is written here as "opacity" and again further down as "fill-opacity",
		// and the secondary opacity likewise as "opacity2" and "stroke-opacity", so both names
		// carry the same value.
		if (style.getOpacity() != null) {
			styleEl.setAttribute("opacity", style.getOpacity().toString());
		}
		if (style.getSecondaryOpacity() != null) {
			styleEl.setAttribute("opacity2", style.getSecondaryOpacity().toString());
		}
		if (style.getWidth() != null) {
			styleEl.setAttribute("width", StyleResolver.lengthToString(style.getWidth()));
		}
		if (style.getBevelSize() != null) {
			styleEl.setAttribute("bevel-size", StyleResolver.lengthToString(style.getBevelSize()));
		}
		if (style.getDepth() != null) {
			styleEl.setAttribute("depth", StyleResolver.lengthToString(style.getDepth()));
		}
		if (style.getDepthRelativeToWidth() != null) {
			styleEl.setAttribute("depthRelativeToWidth", style.getDepthRelativeToWidth().toString());
		}
		if (style.getStrokeCap() != null) {
			styleEl.setAttribute("stroke-linecap", style.getStrokeCap().toString());
		}
		if (style.getShadowColor() != null) {
			styleEl.setAttribute("shadow-color", StyleResolver.colorToString(style.getShadowColor()));
		}
		if (style.getShadowDx() != null) {
			styleEl.setAttribute("shadow-dx", StyleResolver.lengthToString(style.getShadowDx()));
		}
		if (style.getShadowDy() != null) {
			styleEl.setAttribute("shadow-dy", StyleResolver.lengthToString(style.getShadowDy()));
		}
		if (style.getOpacity() != null) {
			styleEl.setAttribute("fill-opacity", style.getOpacity().toString());
		}
		if (style.getSecondaryOpacity() != null) {
			styleEl.setAttribute("stroke-opacity", style.getSecondaryOpacity().toString());
		}
		// The symbol fields (aspect, sides, angle, size, symbol) fall back to the direct parent
		// style only. If that parent has no value either, the attribute is left out; no further
		// ancestors are consulted.
		Double symbolAspect = style.getSymbolAspect();
		if (symbolAspect == null && parent instanceof StyleSpecification) {
			symbolAspect = ((StyleSpecification)parent).getSymbolAspect();
		}
		if (symbolAspect != null) {
			styleEl.setAttribute("glyph-aspect", symbolAspect.toString());
		}
		Integer symbolSides = style.getSymbolSides();
		if (symbolSides == null && parent instanceof StyleSpecification) {
			symbolSides = ((StyleSpecification)parent).getSymbolSides();
		}
		if (symbolSides != null) {
			styleEl.setAttribute("glyph-sides", symbolSides.toString());
		}
		Double symbolAngle = style.getSymbolAngle();
		if (symbolAngle == null && parent instanceof StyleSpecification) {
			symbolAngle = ((StyleSpecification)parent).getSymbolAngle();
		}
		
		if (symbolAngle != null) {
			styleEl.setAttribute("glyph-angle", symbolAngle.toString());
		}
		Length size = style.getSize();
		if (size == null && parent instanceof StyleSpecification) {
			size = ((StyleSpecification)parent).getSize();
		}
		if (size != null) {
			styleEl.setAttribute("size", StyleResolver.lengthToString(size));
		}
		if (style.getTextLocationHorizontal() != null) {
			styleEl.setAttribute("labelLocationHorizontal", style.getTextLocationHorizontal().toString());
		}
		if (style.getTextLocationVertical() != null) {
			styleEl.setAttribute("labelLocationVertical", style.getTextLocationVertical().toString());
		}
		SymbolType symbol = style.getSymbol();
		if (symbol == null && parent instanceof StyleSpecification) {
			symbol = ((StyleSpecification)parent).getSymbol();
		}
		if (symbol != null) {
			styleEl.setAttribute("symbol", symbol.toString());
		}
		return styleEl;
	}
	
	/**
	 * Writes a setStyle command holding one unnumbered copy of the global style. Nothing is
	 * written when the style is null or when the document already has an element with the style's
	 * id. ty and subTy must be non-null because their lengths are read; an empty string leaves
	 * that attribute out.
	 */
	public static void saveSetStyle(Document doc, StyleSpecification global, String ty, String subTy) {
		Element setStyleCommand = doc.createElement("setStyle");
		if (global != null) {
			// skip if the document already has an element with this style's id
			if (doc.getElementById(global.getId()) == null) {
				if (ty.length() > 0) {
					// The element type "dot" is written under the template type name "scatter";
					// any other non-empty type is copied unchanged.
					if ("dot".equals(ty)) {
						setStyleCommand.setAttribute("type", "scatter");
					} else {
						setStyleCommand.setAttribute("type", ty);
					}
				}
				if (subTy.length() > 0) {
					setStyleCommand.setAttribute("subtype", subTy);
				}
				// The style goes into the command before the command is placed, so it is the
				// command's first and only style child.
				importStyleElement(doc, global, setStyleCommand);
				insertBeforeStyle(doc.getDocumentElement(), setStyleCommand);
			}
		}
	}
	

	
	
	/**
	 * Places el just before the first direct child that is a style-setting command (setStyle,
	 * setStyleCycle, setColor, setDash, setPattern or setShape), or appends it when there is none.
	 * For example, with children [addFrame, setStyle, setColor], a new command X gives [addFrame,
	 * X, setStyle, setColor]. New non-style commands therefore always stay ahead of the style
	 * block.
	 */
	public static void insertBeforeStyle(Element parent, Element el) {
		boolean inserted = false;
		NodeList children = parent.getChildNodes();
		// Only direct children are scanned, so a style command nested deeper does not affect where
		// el goes.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("setStyle")||
				child.getNodeName().equals("setStyleCycle")||
				child.getNodeName().equals("setColor")||
				child.getNodeName().equals("setDash")||
				child.getNodeName().equals("setPattern")||
			    child.getNodeName().equals("setShape")) {
				parent.insertBefore(el, child);
				inserted = true;
				break;
			}
		}
		if (inserted == false) {
			parent.appendChild(el);
		}
	}
	/**
	 * Returns the operand index, within the faceting cross, of the level-th variable operand,
	 * counting from 1. For example, operands [var A, other, var B] with level 2 give 2. The result
	 * is -1 when there is no faceting, the expression is not a cross, or there are fewer variables
	 * than level.
	 */
	public static int getPanelPositionByLevel(VisualizationSpecification viz, int level) {
		int result = -1;
		FacetingSpecification faceting = (FacetingSpecification)TrinityUtil.getFirstSpecByName(viz, "faceting");
		if (faceting != null) {
			Specification facetExpr = faceting.getExpressionChild();
			if (facetExpr instanceof CrossSpecification) {
				int varCount = 0;
				Specification[] operands = ((CrossSpecification)facetExpr).getOperands();
				for (int i = 0; i < operands.length; i++) {
					if (operands[i] instanceof VariableSpecification) {
						varCount++;
					}
					// This test runs for every operand, including non-variable ones. With level 0,
					// a leading non-variable operand therefore matches at index 0.
					if (varCount == level) {
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/*
	 * Insert a child before the parent's first element or text node,
	 * or at the end if there is none.
	 */
	public static void documentInsert(Element parent, Element el) {
		Node firstVariableNode = null;
		boolean isFirst = parent.getChildNodes().getLength() > 0;
		if (isFirst) {
			Node child = parent.getFirstChild();
			while (child != null) {
				if (child instanceof Element || child instanceof Text) {
					firstVariableNode = child;
					break;
				}
				child = child.getNextSibling();
			}
		}
		parent.insertBefore(el, firstVariableNode);
	}
	/**
	 * Returns a detached "parameter" element; the caller must attach it.
	 */
	public static Element createParameterEl(Document doc, String name, String value) {
		Element parameterEl = doc.createElement("parameter");
		parameterEl.setAttribute("name", name);
		parameterEl.setAttribute("value", value);
		return parameterEl;
	}
	/**
	 * Appends a setStyleCycle command with one "cycle" element per cycle spec, each holding copies
	 * of that cycle's style specs in their found order. dimension is written as styleByNumber. The
	 * command is appended at the very end of the document element, not placed by
	 * insertBeforeStyle, and each call adds another one.
	 */
	public static void saveSetStyleCycle(Document doc, StyleCycleSpecification styleCycle, int dimension) {
		Element docEl = doc.getDocumentElement();
		Element styleCycleEl = doc.createElement("setStyleCycle");
		styleCycleEl.setAttribute("id", styleCycle.getId());
		styleCycleEl.setAttribute("styleByNumber", String.valueOf(dimension));
		CycleSpecification[] cycles = styleCycle.getCycles();
		for (int i = 0; i < cycles.length; i++) {
			Element cycleEl = doc.createElement("cycle");
			VisSpecificationList styles = TrinityUtil.getSpecsByName(cycles[i], "style");
			int count = styles.getLength();
			for (int s = 0; s < count; s++) {
				Element styleEl = cloneStyleElement(doc, (StyleSpecification)styles.item(s));			
				cycleEl.appendChild(styleEl);
			}
			styleCycleEl.appendChild(cycleEl);
		}
		docEl.appendChild(styleCycleEl);
	}
	
	/**
	 * Fills a caller-made command element with cycle children and appends it to the document
	 * element. A null cycle returns before anything changes. Because appendChild moves a node that
	 * already has a parent, an attached styleCycleEl ends up as the last child of the root.
	 */
	public static void saveCycle(Document doc, Element styleCycleEl, StyleCycleSpecification styleCycle) {
		Element docEl = doc.getDocumentElement();
		if (styleCycle == null) return;
		CycleSpecification[] cycles = styleCycle.getCycles();
		for (int i = 0; i < cycles.length; i++) {
			Element cycleEl = doc.createElement("cycle");
			VisSpecificationList styles = TrinityUtil.getSpecsByName(cycles[i], "style");
			int count = styles.getLength();
			for (int s = 0; s < count; s++) {
				Element styleEl = cloneStyleElement(doc, (StyleSpecification)styles.item(s));
				cycleEl.appendChild(styleEl);
			}
			styleCycleEl.appendChild(cycleEl);
		}
		docEl.appendChild(styleCycleEl);
	}
	
	/**
	 * Reads the style registered under the empty key, which the code elsewhere treats as the
	 * element's default style. Returns null when there is none.
	 */
	public static String getStyleIdStr(AbstractVisualSpecification visElem) {
		String styleId = null;
		StyleSpecification style = visElem.getStyle("");
		if (style != null)
			styleId = style.getId();
		return styleId;
	}
	
	/**
	 * Writes the major tick settings of a non-facet axis. With setCommand, the majorTicks element
	 * is wrapped in a new setAxisMajorTicks command placed ahead of the style commands. Otherwise
	 * it is appended to guideEl, which is only touched in that mode. categorical is always
	 * "false". Without a major tick spec, only role and derived are written.
	 */
	public static void saveAxisTickMajor(Document doc, Element guideEl, AxisSpecification tickAxis, String roleStr, String derivedStr, boolean setCommand) {
		// Axes that belong to a facet level are skipped entirely, so no major tick element is
		// written for them.
		if (tickAxis.getParent() instanceof FacetLevelSpecification) {
			return;
		}
		tickAxis.getTop();
		Element tickAxisEl = null;
		tickAxisEl = doc.createElement("setAxisMajorTicks");
		Element majorTicksEl = doc.createElement("majorTicks");
		if (setCommand) {
			tickAxisEl.appendChild(majorTicksEl);
		}
		majorTicksEl.setAttribute("categorical", "false");
		majorTicksEl.setAttribute("role", roleStr);
		majorTicksEl.setAttribute("derived", derivedStr);
		MajorTicksSpecification major = tickAxis.getMajorTickChild();
		if (major != null) {
			// "outside" is the position used when a major tick spec exists but sets none.
			if (major.getPosition() != null) {
				majorTicksEl.setAttribute("position", major.getPosition().toString());
			} else {
				majorTicksEl.setAttribute("position", "outside");
			}
			if (major.getMarkStyle() != null) {
				Element markStyle = doc.createElement("markStyle");
				majorTicksEl.appendChild(markStyle);
				// The mark style sits inside its own "markStyle" wrapper as a single unnumbered
				// style.
				importStyleElement(doc, (StyleSpecification)major.getMarkStyle(), markStyle);
			}
		}
		if (!setCommand) {
			guideEl.appendChild(majorTicksEl);
		} else {
			insertBeforeStyle(doc.getDocumentElement(), tickAxisEl);
		}
	}
	
	/**
	 * Works like the major tick writer, with two differences: there is no facet-level check, so
	 * facet axes are written too, and the tick count is written as "number" when it is set.
	 */
	public static void saveAxisTickMinor(Document doc, Element guideEl, AxisSpecification tickAxis, String roleStr, String derivedStr, boolean setCommand) {
		Element tickAxisEl = null;
		tickAxisEl = doc.createElement("setAxisMinorTicks");
		Element minorTicksEl = doc.createElement("minorTicks");
		if (setCommand) {
			tickAxisEl.appendChild(minorTicksEl);
		}
		minorTicksEl.setAttribute("categorical", "false");
		minorTicksEl.setAttribute("role", roleStr);
		minorTicksEl.setAttribute("derived", derivedStr);
		MinorTicksSpecification minor = tickAxis.getMinorTickChild();
		if (minor != null) {
			if (minor.getPosition() != null) {
				minorTicksEl.setAttribute("position", minor.getPosition().toString());
			} else {
				minorTicksEl.setAttribute("position", "outside");
			}
			if (minor.getNumber() != null) {
				minorTicksEl.setAttribute("number", minor.getNumber().toString());
			}
			if (minor.getMarkStyle() != null) {
				Element markStyle = doc.createElement("markStyle");
				minorTicksEl.appendChild(markStyle);
				importStyleElement(doc, (StyleSpecification)minor.getMarkStyle(), markStyle);
			}
		}
		if (!setCommand) {
			guideEl.appendChild(minorTicksEl);
		} else {
			insertBeforeStyle(doc.getDocumentElement(), tickAxisEl);
		}
	}
	
	/**
	 * Makes sure a majorTicks element with this role exists and gives it a tick label style. In
	 * command mode it reuses or creates a setAxisMajorTicks command whose majorTicks child has
	 * this role. In guide mode the majorTicks element is placed right after the first label of
	 * guideEl, or at the end when there is no label. Facet-level axes are skipped.
	 */
	public static void saveAxisTickLabelDisplay(Document doc, Element guideEl, AxisSpecification tickAxis, String roleStr, String derivedStr, boolean setCommand) {
		if (tickAxis.getParent() instanceof FacetLevelSpecification) {
			return;
		}
		doc.getDocumentElement();
		tickAxis.getTop();
		Element setAxisMajorEl = null;
		Element majorTickEl = null;
		if (setCommand) {
			// A new command created here gets no role of its own, because a child tag is named;
			// the role is set on its majorTicks child below, which is what later lookups by role
			// compare.
			setAxisMajorEl = getAxisRelatedCommand(doc, "setAxisMajorTicks", roleStr, "majorTicks");
			majorTickEl = getAxisTickChildElement(doc, setAxisMajorEl, "majorTicks", true);
		} else {
			majorTickEl = getAxisTickChildElement(doc, guideEl, "majorTicks", false);
		}
		// These attributes are rewritten on every call, so a reused majorTicks element takes this
		// call's derived value.
		majorTickEl.setAttribute("categorical", "false");
		majorTickEl.setAttribute("role", roleStr);
		majorTickEl.setAttribute("derived", derivedStr);
		addTickLabelStyleAsNeeded(doc, tickAxis.getMajorTickChild(), majorTickEl);
	}
	
	/**
	 * Writes the tick label format and angle for an axis. In command mode each call adds a fresh
	 * setTickLabelFormat command; in guide mode the format goes into the first majorTicks element
	 * of guideEl. A setTickLabelAngle command is inserted on every call, whether or not an angle
	 * is later set on it. Nothing about the format is written when the axis has no major tick
	 * spec.
	 */
	public static void saveAxisTickLabelFormat(Document doc, Element guideEl, AxisSpecification tickAxis, String roleStr, String derivedStr, boolean setCommand) {
		tickAxis.getTop();
		Element docEl = doc.getDocumentElement();
		Element setLabelFormatEl = null;
		boolean addHere = true;
		if (setCommand) {
			// the setTickLabelFormat is needed, so create it
			setLabelFormatEl = doc.createElement("setTickLabelFormat");
			// The command is placed before its attributes are filled in; setting attributes on an
			// attached element is the same as setting them before inserting it.
			insertBeforeStyle(docEl, setLabelFormatEl);
			addHere = false;
			setLabelFormatEl.setAttribute("categorical", "false");
			setLabelFormatEl.setAttribute("derived", derivedStr);
			setLabelFormatEl.setAttribute("role", roleStr);
		}
		
		Element setLabelAngleEl = doc.createElement("setTickLabelAngle");
		insertBeforeStyle(docEl, setLabelAngleEl);
		setLabelAngleEl.setAttribute("categorical", "false");
		setLabelAngleEl.setAttribute("derived", derivedStr);
		setLabelAngleEl.setAttribute("role", roleStr);
		
		MajorTicksSpecification majorTick = tickAxis.getMajorTickChild();
		if (majorTick != null) {
			FormatSpecification formatter = majorTick.getLabelFormatChild();
			// forced=true hands back a detached majorTicks element when guideEl has none, so it
			// must be attached below in guide mode.
			Element majorTicksEl = getFirstChildElement(doc, guideEl, "majorTicks", true);
			if (addHere) {
				setLabelFormatEl = majorTicksEl;
			}
			
			// A format is tried first from the major tick spec. When that is null or of an
			// unhandled type the call returns false, and the axis variable's display format is
			// used instead. For example, a tick spec with no format and a variable with a number
			// format writes that variable's numberFormat.
			if (!saveFormatSpec2Doc(doc, setLabelFormatEl, formatter)) {
				VariableSpecification axisVariable = VariableUtil.getVariableForAxis(tickAxis);
				if (axisVariable != null) {
					formatter = axisVariable.getDisplayFormatChild();
					if (formatter != null) {
						saveFormatSpec2Doc(doc, setLabelFormatEl, formatter);  // save the variable level formatter
						// With the variable-level format, a new majorTicks element goes to the
						// front of guideEl. If the variable has no display format either, a new
						// majorTicks element is left detached and nothing is written.
						if (!setCommand && majorTicksEl.getParentNode() == null) {
							guideEl.insertBefore(majorTicksEl, guideEl.getFirstChild());
						}
					}
				}
			} else if (!setCommand && majorTicksEl.getParentNode() == null) {
				// With the tick-level format, a new majorTicks element goes right after the first
				// label, or at the end when guideEl has no label.
				Element labelEl = getFirstChildElement(doc, guideEl, "label", false);
				guideEl.insertBefore(majorTicksEl, labelEl != null ? labelEl.getNextSibling() : null);	// add after the label, or at the end
			}
			
			if (majorTick.getLabelAngle() != null) {
				String labelAngleStr = majorTick.getLabelAngle().toString();
				// An empty angle string leaves the angle command without a labelAngle attribute.
				if (labelAngleStr != null && labelAngleStr.length() > 0) {
					setLabelAngleEl.setAttribute("labelAngle", labelAngleStr);
				}
			}
		}
	}
	
	/**
	 * Save the format specification as the first child of the given element.
	 * @param doc
	 * @param formatSpecEl
	 * @param formatSpec
	 * @return true if saved, false otherwise
	 */
	
	public static boolean saveFormatSpec2Doc(Document doc, Element formatSpecEl, FormatSpecification formatSpec) {
		// Handles three format kinds: number, date-time and string. Each is written as the first
		// child of formatSpecEl, ahead of siblings such as markStyle. Any other value, null
		// included since instanceof is false for null, adds nothing and returns false, and callers
		// rely on that to fall back to another format.
		boolean ret = false;
		if (formatSpec instanceof NumberFormatSpecification) {
			NumberFormatSpecification numberFormatSpec = (NumberFormatSpecification) formatSpec;
			Element numberFormatEl = doc.createElement("numberFormat");
			if (numberFormatSpec.getMaximumFractionDigits() != null) {
				numberFormatEl.setAttribute("maximumFractionDigits", numberFormatSpec.getMaximumFractionDigits().toString());
			}

			if (numberFormatSpec.getMinimumFractionDigits() != null) {
				numberFormatEl.setAttribute("minimumFractionDigits", numberFormatSpec.getMinimumFractionDigits().toString());
			}

			if (numberFormatSpec.getPrefix() != null) {
				numberFormatEl.setAttribute("prefix", numberFormatSpec.getPrefix());
			}

			if (numberFormatSpec.getSuffix() != null) {
				numberFormatEl.setAttribute("suffix", numberFormatSpec.getSuffix());
			}

			if (numberFormatSpec.getScalingFactor() != null) {
				numberFormatEl.setAttribute("scalingFactor", numberFormatSpec.getScalingFactor().toString());
			}

			if (numberFormatSpec.getUseScientific() != null) {
				numberFormatEl.setAttribute("scientific", numberFormatSpec.getUseScientific().toString());
			}

			if (numberFormatSpec.getMaximumIntegerDigits() != null) {
				numberFormatEl.setAttribute("maximumIntegerDigits", numberFormatSpec.getMaximumIntegerDigits().toString());
			}

			if (numberFormatSpec.getMinimumIntegerDigits() != null) {
				numberFormatEl.setAttribute("minimumIntegerDigits", numberFormatSpec.getMinimumIntegerDigits().toString());
			}

			// Grouping defaults to "true" when unset; it is the only number attribute with a
			// default.
			if (numberFormatSpec.getUseGrouping() != null) {
				numberFormatEl.setAttribute("useGrouping", numberFormatSpec.getUseGrouping().toString());
			} else {
				numberFormatEl.setAttribute("useGrouping", "true");
			}

			formatSpecEl.insertBefore(numberFormatEl, formatSpecEl.getFirstChild());
			ret = true;

		} else if (formatSpec instanceof DateTimeFormatSpecification) {
			DateTimeFormatSpecification dateTimeFormatSpec = (DateTimeFormatSpecification) formatSpec;
			Element dateTimeFormatEl = doc.createElement("dateTimeFormat");
			// A date-time spec with no base format, or one that is neither DATE nor TIME, still
			// writes an empty dateTimeFormat element and still returns true.
			if (dateTimeFormatSpec.getBaseFormat() != null) {
				DateTimeType baseFormat = dateTimeFormatSpec.getBaseFormat();
				// Date parts are written in a fixed order (day, month, quarter, week, year, era)
				// no matter how the spec orders them. Each part is written only when its show flag
				// is Boolean.TRUE.
				if (baseFormat == DateTimeType.DATE) {
					Element dateEl = doc.createElement("dateFormat");
					Element someElem = null;
					if (dateTimeFormatSpec.getShowDay() == Boolean.TRUE) {
						DayRepresentationType dayType = dateTimeFormatSpec.getDayType();
						// Only the MONTH and YEAR day types produce an element; any other day type
						// writes no day part even when days are shown.
						if (dayType == DayRepresentationType.MONTH) {		// day of month
							someElem = doc.createElement("dayOfMonth");			
						} else if (dayType == DayRepresentationType.YEAR) {		// day of year
							someElem = doc.createElement("dayOfYear");
						}
						if (someElem != null) {
							dateEl.appendChild(someElem);
							if (dateTimeFormatSpec.getDayPadding()) {
								someElem.setAttribute("fill", "true");
							}
						}
					}
					if (dateTimeFormatSpec.getShowMonth() == Boolean.TRUE) {
						someElem = null;
						MonthRepresentationType monthType = dateTimeFormatSpec.getMonth();
						// Plain and padded numeric months share the "month" tag and differ only in
						// fill; short and long names share "monthName" and differ in the long
						// flag.
						if (monthType == MonthRepresentationType.NUMBER) { //months as numbers without padding
							someElem = doc.createElement("month");
						} else if (monthType == MonthRepresentationType.PADDED_NUMBER) {	// months as numbers with padding
							someElem = doc.createElement("month");
							someElem.setAttribute("fill", "true");
						} else if (monthType == MonthRepresentationType.SHORT_NAME) {		// month as Jan, Feb etc
							someElem = doc.createElement("monthName");
							someElem.setAttribute("long", "false");
						} else if (monthType == MonthRepresentationType.LONG_NAME) {		// month as January, February, etc
							someElem = doc.createElement("monthName");
							someElem.setAttribute("long", "true");
						}
						if (someElem != null) {
							dateEl.appendChild(someElem);
						}
					}
					if (dateTimeFormatSpec.getShowQuarter() == Boolean.TRUE) { // quarter
						someElem = doc.createElement("quarter");
						dateEl.appendChild(someElem);
						if (dateTimeFormatSpec.getQuarterPrefix() != null) {
							someElem.setAttribute("prefix", dateTimeFormatSpec.getQuarterPrefix());
						}
						if (dateTimeFormatSpec.getQuarterSuffix() != null) {
							someElem.setAttribute("suffix", dateTimeFormatSpec.getQuarterSuffix());
						}
					}
					if (dateTimeFormatSpec.getShowWeek() == Boolean.TRUE) { // week
						someElem = doc.createElement("week");
						dateEl.appendChild(someElem);
						if(dateTimeFormatSpec.getWeekPadding()) {
							someElem.setAttribute("fill", "true");
						}
					}
					if (dateTimeFormatSpec.getShowYear() == Boolean.TRUE) { // year
						someElem = doc.createElement("year");
						dateEl.appendChild(someElem);
						// An abbreviated year is written as showCentury="false", so for example a
						// year shown as two digits drops the century.
						if (dateTimeFormatSpec.getYearAbbreviation()) {
							someElem.setAttribute("showCentury", "false");
						} else {
							someElem.setAttribute("showCentury", "true");
						}
					}
					if (dateTimeFormatSpec.getShowEra() == Boolean.TRUE) { // era
						someElem = doc.createElement("era");
						dateEl.appendChild(someElem);
					}
					dateTimeFormatEl.appendChild(dateEl);
				} else if (baseFormat == DateTimeType.TIME) {
					Element timeEl = doc.createElement("timeFormat");
					dateTimeFormatEl.appendChild(timeEl);
					// Time parts are written only when their flag holds true. Padding likewise
					// must hold true to write fill="true".
					if (Boolean.TRUE.equals(dateTimeFormatSpec.getShowHour())) {
						Element hourEl = doc.createElement("hour");
						timeEl.appendChild(hourEl);
						HourRepresentationType hourFormat = dateTimeFormatSpec.getHourFormat();
						// AMPM sets only showAMPM and leaves twentyFour unset; AS_12 and AS_24 set
						// only twentyFour.
						if (hourFormat == HourRepresentationType.AMPM) {
							hourEl.setAttribute("showAMPM", "true");
						} else if (hourFormat == HourRepresentationType.AS_12) {
							hourEl.setAttribute("twentyFour", "false");
						} else if (hourFormat == HourRepresentationType.AS_24) {
							hourEl.setAttribute("twentyFour", "true");
						}
					}
					if (Boolean.TRUE.equals(dateTimeFormatSpec.getShowMillis())) {
						Element millisecondsEl = doc.createElement("milliseconds");
						timeEl.appendChild(millisecondsEl);
					}
					if (Boolean.TRUE.equals(dateTimeFormatSpec.getShowMinute())) {
						Element minuteEl = doc.createElement("minute");
						timeEl.appendChild(minuteEl);
						if (Boolean.TRUE.equals(dateTimeFormatSpec.getMinutePadding())) {
							minuteEl.setAttribute("fill", "true");
						}
					}
					if (Boolean.TRUE.equals(dateTimeFormatSpec.getShowSecond())) {
						Element secondEl = doc.createElement("second");
						timeEl.appendChild(secondEl);
						if (Boolean.TRUE.equals(dateTimeFormatSpec.getSecondPadding())) {
							secondEl.setAttribute("fill", "true");
						}
					}
				}
			}
			formatSpecEl.insertBefore(dateTimeFormatEl, formatSpecEl.getFirstChild());
			ret = true;

		} else if (formatSpec instanceof StringFormatSpecification) {
			StringFormatSpecification stringFormatSpec = (StringFormatSpecification) formatSpec;
			Element stringFormatEl = doc.createElement("stringFormat");
			RelabelSpecification[] reLables = stringFormatSpec.getRelabeling();
			// Each relabeling becomes one "relabel" element in its original order, so a spec with
			// no relabelings still writes an empty stringFormat and returns true.
			for (int i = 0; i < reLables.length; i++) {
				Element relabelEl = doc.createElement("relabel");
				relabelEl.setAttribute("from", reLables[i].getFrom());
				relabelEl.setAttribute("to", reLables[i].getTo());
				stringFormatEl.appendChild(relabelEl);
			}
			formatSpecEl.insertBefore(stringFormatEl, formatSpecEl.getFirstChild());
			ret = true;
		}
		return ret;
	}

	/**
	 * Writes the role and then the nice or exact flags of a dimension. Boolean.TRUE gives "nice",
	 * any other non-null value gives "exact", and null leaves the attribute out, so the template
	 * keeps its default.
	 */
	public static void setAxisMappingAttributes(DimensionSpecification dimension, Element dimensionEl, String roleStr) {
		dimensionEl.setAttribute("role", roleStr);
		//mapping
		if (dimension.getNiceUpperMapping() != null) {
			if (dimension.getNiceUpperMapping() == Boolean.TRUE) {
				dimensionEl.setAttribute("upperMapping", "nice");
			} else {
				dimensionEl.setAttribute("upperMapping", "exact");
			}
		}
		if (dimension.getNiceLowerMapping() != null) {
			if (dimension.getNiceLowerMapping() == Boolean.TRUE) {
				dimensionEl.setAttribute("lowerMapping", "nice");
			} else {
				dimensionEl.setAttribute("lowerMapping", "exact");
			}
		}
	}
	
	/**
	 * Writes the role plus the upper and lower margins as plain toString values; an unset margin
	 * writes no attribute.
	 */
	public static void setAxisMarginAttributes(DimensionSpecification dimension, Element dimensionEl, String roleStr) {
		//margins
		dimensionEl.setAttribute("role", roleStr);
		if (dimension.getUpperMargin() != null) {
			dimensionEl.setAttribute("upperMargin", dimension.getUpperMargin().toString());
		}
		if (dimension.getLowerMargin() != null) {
			dimensionEl.setAttribute("lowerMargin", dimension.getLowerMargin().toString());
		}				
	}
	
	/**
	 * Index 1 gives "y", 2 gives "z", and every other value, including 0, negative numbers and 3
	 * or more, gives "x".
	 */
	public static String getStringRole(int index) {
		String roleStr = "x";
		if (index == 1) {
			roleStr = "y";
		} else if (index == 2) {
			roleStr = "z";
		}
		return roleStr;
	}
	
	/**
	 * Returns the variable of the legend's aesthetic, or null when the legend has no aesthetic.
	 */
	public static VariableSpecification getVariableForLegend(LegendTargetSpecification legend) {
		VariableSpecification result = null;
		AestheticSpecification aesSpec = legend.getAesthetic();
		if (aesSpec != null) {
			result = aesSpec.getVariable();
		}
		return result;
	}
	
	/**
	 * Picks a label type in order of priority: a PERCENT summary first, then the special source
	 * variables $COUNT, $CASENUM and $PERCENT, then the labeled variable's place on its element.
	 * The last step always returns a value, so the result is never null. Summaries of any method
	 * other than PERCENT are ignored.
	 */
	public static String getVarType(LabelingSpecification labeling) {
		String varType = null;
		SummaryStatisticSpecification stat = labeling.getSummaryChild();
		if (stat != null) {
			SummaryType st = stat.getMethod();
			if (st != null) {
				if (st == SummaryType.PERCENT) {
					varType = st.toString();
				}
			}
		}
		if (varType == null) {
			VariableSpecification var = labeling.getVariable();
			if (var instanceof SourceVariableSpecification) {
				varType = getLabelTypeFromSourceVariable((SourceVariableSpecification)var);
			}
		}
		if (varType == null) {
			varType = getLabelTypeFromDependVariable(labeling);
		}
		return varType;
	}
	
	/**
	 * Maps the reserved source names to "count", "casenum" or "percent"; any other source name
	 * gives null, so the caller goes on to the next rule.
	 */
	public static String getLabelTypeFromSourceVariable(SourceVariableSpecification var) {
		String varType = null;
		String sourceName = var.getSourceName();
		if ("$COUNT".equals(sourceName)) {
			varType = "count";
		} else if ("$CASENUM".equals(sourceName)) {
			varType = "casenum";
		} else if ("$PERCENT".equals(sourceName)) {
			varType = "percent";
		}
		return varType;
	}
	
	/**
	 * The labeling's parent must be an ElementSpecification, or the cast throws. Variables are
	 * matched by identity in the order y, x, z, legend, so a variable used on both y and x reports
	 * "y". With no match the result is "labeling".
	 */
	public static String getLabelTypeFromDependVariable(LabelingSpecification labeling) {
		String varType = "labeling";
		ElementSpecification element = (ElementSpecification)labeling.getParent();
		if (element.getY() == labeling.getVariable()) {
			varType = "y";
		} else if (element.getX() == labeling.getVariable()) {
			varType = "xortheta";
		} else if (element.getZ() == labeling.getVariable()) {
			varType = "z";
		} else if (isLegenVariable(labeling)) {
			varType = "legend1";
		}
		return varType;
	}
	
	/**
	 * Searches the nearest ancestor element for an aesthetic bound to the very same variable
	 * object as the labeling. The first such match ends the search. A null labeling variable
	 * matches an aesthetic whose variable is also null.
	 */
	protected static boolean isLegenVariable(LabelingSpecification labeling) {
		boolean isLegendVar = false;
		
		ElementSpecification elementSpec = labeling.findAncestorOfType(ElementSpecification.class);
		AestheticSpecification[] aesthetics = elementSpec.getAestheticSpecifications();
		
		for (AestheticSpecification aesthetic : aesthetics) {
			if (labeling.getVariable() == aesthetic.getVariable()) {
				isLegendVar = true;
				break;
			}
		}
		return isLegendVar;
	}

	/**
	 * Get the command element if it already exists in the document, otherwise create a new command element.
	 * this is applied for command like "setFill", "setAxisLabelText"....
	 * @param doc
	 * @param cmdName
	 * @return the existing command element in the document, or a newly created command element which is not yet added to the document.
	 */
	
	public static Element getTheCommand(Document doc, String cmdName) {
		Element setCommandEl = null;
		NodeList cmdList = doc.getDocumentElement().getElementsByTagName(cmdName);
		if (cmdList.getLength() == 0) {
			setCommandEl = doc.createElement(cmdName);
		} else {
			setCommandEl = (Element)cmdList.item(0);
		}
		return setCommandEl;
	}
	
	/**
	 * Get the command element having no child element or having at least one child element (based on withChild value).
	 * @param doc
	 * @param cmdName
	 * @param withChild - if true, will look for existing command with child element, otherwise will check existing command with no child
	 * @return the command element
	 */
	
	public static Element getTheCommandWith(Document doc, String cmdName, boolean withChild) {
		Element setCommandEl = null;
		NodeList cmdList = doc.getDocumentElement().getElementsByTagName(cmdName);
		if (cmdList.getLength() > 0) {
			int founded = -1;
			for (int i = 0; i < cmdList.getLength(); i++) {
				Element tempD = (Element)cmdList.item(i);
				if (!withChild && tempD.getChildNodes().getLength() == 0 ||
					withChild && tempD.getChildNodes().getLength() > 0) {
						founded = i;
					}
			}
			if (founded >= 0) {
				setCommandEl = (Element)cmdList.item(founded);
			}
		}
		if (setCommandEl == null) {
			setCommandEl = doc.createElement(cmdName);
		}
		return setCommandEl;
	}
	

	
	/**
	 * Finds a command with both attribute values anywhere in the document and returns it where it
	 * is. Otherwise a new command carrying both attributes is placed ahead of the style commands.
	 * For example, asking for setFill with role=x and categorical=false twice gives the same
	 * element both times.
	 */
	public static Element getTheCommandByAttribute(Document doc, String cmdName,
			String attributeName1, String attributeValue1, String attributeName2,
			String attributeValue2) {
		Element command = getElementByAttribute(doc, cmdName, attributeName1, attributeValue1, attributeName2, attributeValue2);
		Element docEl = doc.getDocumentElement();
		if ( command == null) {
			command = doc.createElement(cmdName);
			command.setAttribute(attributeName1, attributeValue1);
			command.setAttribute(attributeName2, attributeValue2);
			insertBeforeStyle(docEl, command);
		}
		
		return command;
	}
	
	/**
	 * As getTheCommandByAttribute, with the two attributes given as {name1, value1, name2, value2}.
	 */
	public static Element getTheCommandByAttribute(Document doc, String cmdName, String[] attributes) {
		// attributes must hold at least four entries, in the order name1, value1, name2, value2; a
		// shorter array throws an ArrayIndexOutOfBoundsException.
		return getTheCommandByAttribute(doc, cmdName, attributes[0], attributes[1], attributes[2], attributes[3]);
	}

	/**
	 * Get the first existing element by tag name below the parent element.
	 * @param doc
	 * @param parentEl - the parent element
	 * @param tagName 
	 * @param forced - if true and no existing element, will create one (not appended to the parent), otherwise return null when no existing element.
	 * @return the first existing element or the newly created element.
	 */
	
	public static Element getFirstChildElement(Document doc, Element parentEl, String tagName, boolean forced) {
		Element element = null;
		NodeList labelList  = parentEl.getElementsByTagName(tagName);
		if (labelList.getLength() == 0 && forced) {
			element = doc.createElement(tagName);
		} else {
			element = (Element)labelList.item(0);
		}
		return element;
	}
	
	/**
	 * Get the first child element which has an attribute matched the attrName.
	 * @param doc
	 * @param parent
	 * @param el
	 * @param attrName
	 * @param attrVal
	 * @param createIfNot - if true and did not get any one, create one and return it, otherwise return null value if not found one.
	 * @return the existing element whose attrName value equals attrVal, or a new element created with the attrName=attrVal.
	 */
	
	public static Element getFirstChildElementWithAttr(Document doc, Element parent, String el, String attrName, String attrVal, boolean createIfNot) {
		Element searchEl = null;
		NodeList candidates = parent.getElementsByTagName(el);
		for (int i = 0; i < candidates.getLength(); i++) {
			Element tempEl = (Element)candidates.item(i);
			if (attrVal.equals(tempEl.getAttribute(attrName))) {
				searchEl = tempEl;
				break;
			}
		}
		if (searchEl == null && createIfNot) {
			searchEl = doc.createElement(el);
			searchEl.setAttribute(attrName, attrVal);
		}
		return searchEl;
	}
	
	
	/**
	 * Parses text shaped like "color:red;width:2" into {color=red, width=2}. Empty segments are
	 * skipped by the tokenizer, and so are entries with no value, such as "bold". Text after a
	 * second colon is dropped, so "a:b:c" gives a=b. Keys and values are not trimmed. A repeated
	 * key keeps the last value.
	 */
	public static Map getStyleMap(String styleStr) {
		
		Map resultMap = new HashMap();
		
		StringTokenizer st = new StringTokenizer(styleStr, ";");
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			StringTokenizer stToken = new StringTokenizer(token, ":");
			String key = stToken.nextToken();
			String value = null;
			
			if (stToken.hasMoreTokens()) {
				value = stToken.nextToken();
				resultMap.put(key, value);
			}
		}
		
		return resultMap;
	}
	/**
	 * Get the corresponding frame type for writing a addFrame command.
	 * @param viz 
	 * @param frame - frame specification
	 * @return frame type - "labelFrame", "graph", "legend", "container" and the bundle caption type: "title", "subtitle", "footnote"
	 */
	
	public static String getFrameType(VisualizationSpecification viz, FrameSpecification frame) {
		String frameType = "labelFrame";
		if (frame instanceof GraphSpecification) {
			frameType = "graph";
		} else if (frame instanceof LegendSpecification) {
			frameType = "legend";
		} else if (frame instanceof ContainerFrameSpecification) {
			frameType = "container";
		} else if (frame instanceof LabelFrameSpecification) {
			String id = frame.getId();
			if (id != null && id.length() > 0) {
				// The title bundle is checked before the footnote bundle, so an id known to both
				// is reported as a title-side type.
				String result = new SaveTextTitles().checkBundle(viz, id);
				if (result == null) {
					result = new SaveTextFootnotes().checkBundle(viz, id);
				}
				if (result != null) {
					frameType = result;
				}
			}
		}
		return frameType;
	}
	
	/**
	 * Get the frame added count by frame type: title, footnotes, subtitle, graph, legend, labelFrame, etc.
	 * @param doc
	 * @param frameTy
	 * @return the count adding a frame type + 1.
	 */
	
	public static int getFrameCount(Document doc, String frameTy) {
		int count = 1;
		NodeList addFramesList = doc.getElementsByTagName("addFrame");
		int length = addFramesList.getLength();
		for (int i = 0; i < length; i++) {
			Element frameEl = (Element)addFramesList.item(i);
			if (frameTy.equals(frameEl.getAttribute("type"))) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Get the existed or create the command element as documentElement's child having tick command ("setAxisLineStyle", "setLabelFont", 
	 * "setGridStyleMajor", etc) related to the given axis, in this case the role is ("x", "y", etc).
	 * @param doc
	 * @param cmd
	 * @param role
	 * @param childTagName - if not null, the role is looked up on this child of the command
	 * @return
	 */
	public static Element getAxisRelatedCommand(Document doc, String cmd, String role, String childTagName) {
		Element tickAxisEl = null;
		Element docEl = doc.getDocumentElement();
		NodeList nlList = docEl.getElementsByTagName(cmd);
		if (nlList.getLength() > 0) {
			for (int i = 0; i < nlList.getLength(); i++) {
				Element originEl = (Element) nlList.item(i);
				Element tickChildEl = originEl;
				if (childTagName != null) {
					tickChildEl = getFirstChildElement(doc, tickChildEl, childTagName, false);
				}
				// getAttribute returns an empty string for a missing attribute, so a command whose
				// role was never set does not match a non-empty role.
				if (tickChildEl != null && tickChildEl.getAttribute("role").equals(role)) {
					// found out the existed command
					tickAxisEl = originEl;
					break;
				}
			}
		}
		if (tickAxisEl == null) {
			// create a new one
			tickAxisEl = doc.createElement(cmd);
		}
		if (tickAxisEl.getParentNode() == null) {
			if (childTagName == null) {
				// When the role lives on a child, the new command is left without one; the caller
				// must add that child with the role, or later lookups will not find this command
				// again.
				tickAxisEl.setAttribute("role", role);
			}
			insertBeforeStyle(docEl, tickAxisEl);
		}
		return tickAxisEl;
	}
	
	/**
	 * Get the existed or create the child element for guide element: x-axis/y-axis or margins/padding of labelFrame/container, etc.
	 * @param doc
	 * @param guideEl - the parent guide element
	 * @param tagName - the child element tag name
	 * @param insertAtEnd - if set to true, the new created child element will be added at the end of the guide element, otherwise can be added before the other childs 
	 * @return the existed or create one as requested.
	 */
	public static Element getAxisTickChildElement(Document doc, Element guideEl, String tagName, boolean insertAtEnd) {
		Element tickChildEl = getFirstChildElement(doc, guideEl, tagName, true);
		if (tickChildEl.getParentNode() == null) {
			Node preNode = null;
			if (insertAtEnd) {
				guideEl.appendChild(tickChildEl);
			} else {
				if ("majorTicks".equals(tagName)) {
					Element labelEl = getFirstChildElement(doc, guideEl, "label", false);
					if (labelEl != null) {
						// getNextSibling can be null when the label is last, which also makes
						// insertBefore append.
						preNode = labelEl.getNextSibling();
					}
				} else if ("minorTicks".equals(tagName)) {
					Element labelEl = getFirstChildElement(doc, guideEl, "label", false);
					Element majorEl = getFirstChildElement(doc, guideEl, "majorTicks", false);
					if (majorEl != null) {
						preNode = majorEl.getNextSibling();
					} else if (labelEl != null){
						preNode = labelEl.getNextSibling();
					}
				}
				guideEl.insertBefore(tickChildEl, preNode);
			}
		}
		return tickChildEl;
	}
	

	/**
	 * Adds a tickLabelStyle wrapper with the major ticks' default style only once. If a
	 * tickLabelStyle already exists anywhere under majorTicksEl, nothing changes, so the first
	 * style written is kept.
	 */
	public static void addTickLabelStyleAsNeeded(Document doc, MajorTicksSpecification majorTicks, Element majorTicksEl) {
		if (majorTicks != null && majorTicks.getStyle("") != null) {
			Element tickLabelStyle = getFirstChildElement(doc, majorTicksEl, "tickLabelStyle", true);
			if (tickLabelStyle.getParentNode() == null) {
				importStyleElement(doc, majorTicks.getStyle(""), tickLabelStyle);
				majorTicksEl.appendChild(tickLabelStyle);
			}
		}
	}
	/**
	 * Do the relabel for the original categories based on the variable's relabeling. The relabeled string will help to identify the category order. 
	 * @param axisVariable
	 * @param origianlCategories
	 * @return
	 */

	public static String getRelabeledCategories(VariableSpecification axisVariable, String[] origianlCategories) {
		StringBuffer strBuffer = new StringBuffer();
		Vector categoryReLabelings = new Vector(Arrays.asList(origianlCategories));
		categoryReLabelings = AxisUtil.relabeledValues(axisVariable, categoryReLabelings);
		for (int j = 0; j < categoryReLabelings.size(); j++) {
			if (j == 0) {
				strBuffer.append(categoryReLabelings.get(j));
			} else {
				strBuffer.append(";" + categoryReLabelings.get(j));
			}
		}
		return strBuffer.toString();
	}
	
	/**
	 * Scans every element with this tag in the whole document and returns the first, in document
	 * order, whose two attributes both match. It returns null when none match. Both values must be
	 * non-null because equals is called on them.
	 */
	public static Element getElementByAttribute(Document doc, String tagName, String attributeName1, String attributeValue1,
			String attributeName2, String attributeValue2) {
		Element searchEl = null;
		NodeList nlList = doc.getElementsByTagName(tagName);
		int length = nlList.getLength();
		for (int i = 0; i < length; i++) {
			Element tempEl = (Element)nlList.item(i);
			if (attributeValue1.equals(tempEl.getAttribute(attributeName1)) && attributeValue2.equals(tempEl.getAttribute(attributeName2))) {
				searchEl = tempEl;
				break;
			}
		}
		return searchEl;
	}
	
	/**
	 * Maps a frame subtype to the extension-key prefix used for its number. "labelFrame" uses
	 * "textbox", and any other unlisted subtype returns 1. A listed subtype whose frame id is not
	 * found returns 0.
	 */
	public static int determineFrameCount(FrameSpecification frm, String frameSubtype) {
		int found = 1;
		ExtensionResolver top = new ExtensionResolver(frm.getTop());
		if (frameSubtype.equals("title")) {
			found = getFrameCountByKeyPrefix(top, "title", frm);
		} else if (frameSubtype.equals("subtitle")) {
			found = getFrameCountByKeyPrefix(top, "subtitle", frm);
		} else if (frameSubtype.equals("footnote")) {
			found = getFrameCountByKeyPrefix(top, "footnote", frm);
		} else if (frameSubtype.equals("labelFrame")) {
			found = getFrameCountByKeyPrefix(top, "textbox", frm);
		}
		return found;
	}
	
	/**
	 * Tries keys key1 to key49 on the top specification's extensions and returns the first j whose
	 * stored value equals the frame id, or 0 when none match. For example, a frame stored under
	 * "title3" gives 3. "subtitle" always uses the bare key, so a match returns 1 and a miss
	 * returns 0. frm.getId() must be non-null.
	 */
	public static int getFrameCountByKeyPrefix(ExtensionResolver top, String key, Specification frm) {
		int found = 0;
		for (int j = 1; j < 50; j++) {
			String keyVal = null;
			if (key.equals("subtitle")) {
				keyVal = key;
			} else {
				keyVal = key+j;
			}
			if (frm.getId().equals(top.get(keyVal))) {
				found = j;
				break;
			}
		}
		return found;
	}
	
	/**
	 * A line guide takes the role of its first non-null coordinate, checked in the order x, y, z.
	 * A function guide with a value counts as "y". Anything else gives null, and then
	 * addReferenceLine writes no categorical attribute.
	 */
	private static String getRoleStrForGuideSpec(GuideSpecification guide) {
		String role = null;
		if (guide instanceof LineGuideSpecification) {
			LineGuideSpecification lineGuide = (LineGuideSpecification)guide;
			if (lineGuide.getX() != null) {
				role = "x";
			} else if (lineGuide.getY() != null) { 
				role = "y";
			} else if (lineGuide.getZ() != null) { 
				role = "z";
			}
		} else if (guide instanceof FunctionGuideSpecification) {
			FunctionGuideSpecification functionGuide = (FunctionGuideSpecification)guide;
			if (functionGuide.getValue() != null) {
				role = "y";
			}
		}
		return role;
	}
	
	
	/**
	 * Adds an addReferenceLine command to the doc corresponding to the 
	 * linear guide specification passed in, or reuses the one already written for the same line
	 * @param doc
	 * @param viz
	 * @param guide
	 * @param styleOnly
	 * @param pubLabels
	 * @return
	 */
	public static Element addReferenceLine(Document doc,
								           VisualizationSpecification viz,
								           GuideSpecification guide,
								           boolean styleOnly,
								           boolean pubLabels) {
		String roleStr = getRoleStrForGuideSpec(guide);
		Element guideEl = doc.createElement("addReferenceLine");
		
		if (guide instanceof LineGuideSpecification) {
			LineGuideSpecification lineGuide = (LineGuideSpecification)guide;
			if (lineGuide.getX() != null) {
				guideEl.setAttribute("x", getReferenceValue(viz, "x", getRelabeledValue(lineGuide, "x", lineGuide.getX().toString())));
			} else  if (lineGuide.getY() != null) {
				guideEl.setAttribute("y", getReferenceValue(viz, "y", getRelabeledValue(lineGuide, "y", lineGuide.getY().toString())));
			} else  if (lineGuide.getZ() != null) {
				guideEl.setAttribute("z", getReferenceValue(viz, "z", getRelabeledValue(lineGuide, "z", lineGuide.getZ().toString())));
			}
		} else if (guide instanceof FunctionGuideSpecification) {
			FunctionGuideSpecification functionGuide = (FunctionGuideSpecification)guide;
			if (functionGuide.getValue() != null) {
				guideEl.setAttribute("y", functionGuide.getValue());
				Integer numberPoints = functionGuide.getSegments();
				if (numberPoints != null) {
					guideEl.setAttribute("numberPoints", numberPoints.toString());
				}
			}
		}
		// The command already written for the same line (same axis and value) is reused, so the
		// line's style joins its command; another line gets a command of its own.
		NodeList commands = doc.getElementsByTagName("addReferenceLine");
		for (int i = 0; i < commands.getLength(); i++) {
			Element command = (Element) commands.item(i);
			// Missing attributes read as empty strings, so commands match only when all three
			// coordinates agree. A guide with no coordinate matches any earlier command that also
			// has none. When a match is found, the candidate built above is dropped along with its
			// numberPoints.
			if (command.getAttribute("x").equals(guideEl.getAttribute("x"))
					&& command.getAttribute("y").equals(guideEl.getAttribute("y"))
					&& command.getAttribute("z").equals(guideEl.getAttribute("z"))) {
				guideEl = command;
				break;
			}
		}
		if (guideEl.getParentNode() == null) {
			insertBeforeStyle(doc.getDocumentElement(), guideEl);
		}
		// styleOnly is rewritten on every call, so for a reused command the most recent call
		// decides the value.
		guideEl.setAttribute("styleOnly", styleOnly ? "true" : "false");
		ElementSpecification[] elements = viz.findDescendantsOfType(ElementSpecification.class);
		if (elements.length > 0 && roleStr != null)  {
			VariableSpecification var = VariableUtil.getVariableByRole(elements[0], roleStr, false);
			if (var != null && var.getCategorical() != null) {
				// The attribute name is the role followed by "categorical", for example
				// "xcategorical", and the role's variable is looked up on the first element spec
				// only.
				guideEl.setAttribute(roleStr + "categorical", var.getCategorical().toString());
			}
		}
		
		// Labels are appended on each call, so a reused command collects the labels of every guide
		// that maps to it. Only the first text of each label is written, and labels with no text
		// are skipped.
		if (pubLabels) {
			LabelSpecification[] labels = guide.getLabelSpecifications();
			for (LabelSpecification label : labels) {
				TextSpecification[] text = label.getTextSpecifications();
				if (text.length > 0 && text[0].getText() != null) {
					Element labelEl = doc.createElement("label");
					labelEl.appendChild(doc.createTextNode(text[0].getText()));
					guideEl.appendChild(labelEl);
				}
			}
		}
		
		return guideEl;
	}
	
	/**
	 * Only a categorical variable (Boolean.TRUE) on the first element is relabeled. The first
	 * relabeling whose "from" equals refVal and whose "to" is set gives the result. For example,
	 * from "1" to "Male" turns "1" into "Male". Otherwise refVal comes back unchanged. refVal must
	 * be non-null because equals is called on it.
	 */
	private static String getReferenceValue(VisualizationSpecification viz, String axis, String refVal) {
		String result;
		result = refVal;
		ElementSpecification element = TrinityUtil.getFirstElementSpec(viz);
		if (element != null) {
			VariableSpecification var = VariableUtil.getAxisVariableElement(element, axis, false);
			if (var != null) {
				if (var.getCategorical() == Boolean.TRUE) {
					RelabelSpecification[] relabelings = var.findDescendantsOfType(RelabelSpecification.class);
					for (int i = 0; i < relabelings.length; i++) {
						if (refVal.equals(relabelings[i].getFrom()) && relabelings[i].getTo() != null) {
							result = relabelings[i].getTo();
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Resolves the axis for this role under the given specification, then its variable, and lets
	 * AxisUtil.relabeledValue map refVal through that variable. The result then goes to
	 * getReferenceValue as the second relabeling stage.
	 */
	private static String getRelabeledValue(AbstractSpecification parent, String axis, String refVal) {
		
		AxisSpecification axisSpec = AxisUtil.getAxisSpecificationByRole(parent, axis);
	
		VariableSpecification variable = VariableUtil.getVariableForAxis(axisSpec);
		
		return AxisUtil.relabeledValue(variable, refVal);
	}
}
