/*
 * Holds the inputs of one template extraction and serves them to TemplateExtractorHelper through
 * InfoProvider: the visualization specification, the localized name and description, the
 * variables, the style-sheet mode with base and working style sheets, and a preview image. The
 * constructor indexes the variables by id, so getTemplateVariable is a map lookup. The style sheet
 * and the image are turned into strings only when asked for.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Asciification;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class TemplateExtractorModel implements TemplateExtractorHelper.InfoProvider {
	
	/**
	 * Chooses what getStyleSheet returns: nothing, only the working edits, or the base followed by
	 * the working text.
	 */
	public static enum StyleSheet {
		NONE,
		EDITED,
		ALL
	}
	
	//inputs on creation
	private LocalizedVariable[] vars;
	private BufferedImage image;
	private VisualizationSpecification visSpec;
	private StyleSheet styleSheet;
	private String baseStyleSheet;
	private String workingStyleSheet;
	private LocalizedString name;
	private LocalizedString description;
	
	//calculated values
	private Map<String, LocalizedVariable> varMap;
	
	public TemplateExtractorModel(VisualizationSpecification visSpec, LocalizedString name, LocalizedString description, LocalizedVariable[] vars, StyleSheet styleSheet, String baseStyleSheet, String workingStyleSheet, BufferedImage image) {
		this.visSpec = visSpec;
		this.name = name;
		this.description = description;
		this.vars = vars;
		this.styleSheet = styleSheet;
		this.baseStyleSheet = baseStyleSheet;
		this.workingStyleSheet = workingStyleSheet;
		Locale.getDefault();
		setImage(image);
		makeVarMap();
	}


	/**
	 * Keys each variable by its template variable id. vars must be non-null, and when two
	 * variables share an id the later one replaces the earlier.
	 */
	private void makeVarMap() {
		varMap = new HashMap<>();
		for(LocalizedVariable v : vars) {
			varMap.put(v.getTemplateVariable().getId(), v);
		}
	}
	
	public void setStyleSheet(StyleSheet styleSheet) {
		this.styleSheet = styleSheet;
	}
	
	public void setImage(BufferedImage image) {
		this.image = image;
	}
	
	/**
	 * Returns null for an id that is not in the map.
	 */
	public TemplateVariable getTemplateVariable(String id) {
		LocalizedVariable lv = varMap.get(id);
		return lv == null ? null : lv.getTemplateVariable();
	}
	
	public String getStyleSheet() {
		String scss = null;
		// styleSheet must be set first, because a switch on a null enum throws
		// NullPointerException.
		switch (styleSheet) {
		case NONE:
			scss = null;
			break;
		case EDITED:
			scss = workingStyleSheet;
			break;
		case ALL:
			scss = baseStyleSheet + workingStyleSheet;
			break;

		default:
			break;
		}
		return scss;
	}
	
	/**
	 * Encodes the image as PNG into text through the Asciification stream; an IOException yields
	 * an empty string, not a partial one.
	 */
	public String getImageString() {
		StringBuilder out = new StringBuilder();
		try {
			ImageIO.write(image, "PNG", Asciification.getOutputStream(out));  //$NON-NLS-1$
		} catch (IOException e) {
			out = new StringBuilder(""); //$NON-NLS-1$
		}
		return out.toString();
	}
	
	public LocalizedString getName() {
		return this.name;
	}

	public LocalizedString getDescription() {
		return this.description;
	}
	
	public VisualizationSpecification getVisualizationSpecification() {
		return this.visSpec;
	}
}
