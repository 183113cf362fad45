/*
 * Renders a small preview image for each standard template and writes it as a PNG. main walks the
 * templates from the standard TemplateFactory and calls buildIcon for each one. On its first call,
 * buildIcon loads the bundled stylesheet and the sample-data directory into static fields. For
 * each template it fills the required variables from delimited sample files, choosing the data set
 * by the template's name, applies the stylesheet and renders the image. The data directory comes
 * from a stored preference, or else from a directory dialog whose choice is saved back. makeFailed
 * separately draws a placeholder image that shows a text tag.
 */
package com.qualara.vis.graphboard.template.util;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Asciification;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class TemplateIconsBuilder {
	/**
	 * Width and height in pixels of every rendered icon and of every placeholder from makeFailed.
	 */
	public static final int SIZE = 100;
	public static final int FACTOR = 4;
	
	/**
	 * Set together with styleSheet during the first buildIcon call. getFileName resolves every
	 * sample file against it, so it must be set before any make*Variables method runs.
	 */
	private static File dataDir;
	/**
	 * Doubles as the "already initialised" flag: while it is null, buildIcon loads both this field
	 * and dataDir.
	 */
	private static String styleSheet;
	/**
	 * Blank, fully transparent image of the icon size, shared as a constant.
	 */
	public static final Image FAILED = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_4BYTE_ABGR);
	
	/**
	 * Returns the rendered image, or null when no data directory is available. The PNG is saved in
	 * iconDir under the template's name, and the image is also printed as text to standard output.
	 */
	private static Image buildIcon(Template template, File iconDir) throws VisualizationException, IOException {
		
		// Initialisation is keyed on styleSheet alone. If the user cancels the directory dialog,
		// styleSheet is already set, so later calls skip the dialog and return null through the
		// dataDir check below.
		if (styleSheet == null) {
			styleSheet = getStyleSheet();
			dataDir = getDataDirectory();
		}
		if (dataDir == null)
			return null;   // Give up
		
		// The boolean result is ignored, so an existing directory is not an error.
		iconDir.mkdirs();
		// makeVariables reads files under dataDir, which is why this step comes after the null
		// check on dataDir.
		VisualizationSpecification spec = template.makeSpecification(makeVariables(template));
		
		(new StyleSheetAction(styleSheet)).modify(spec);
		
		Visualization viz = VisualizationFactory.getInstance().makeVisualization(spec);
		
		// For any template whose name contains "table" in any letter case, the full specification
		// is also printed as XML.
		if (template.getName().toLowerCase().indexOf("table") >= 0)
			System.out.println(viz.getSpecification().toXml());
		
		viz.setOutputSize(SIZE, SIZE);
		BufferedImage image = viz.makeImage();
		// The name is used as given, so a template named "Bar" is written as Bar.png.
		ImageIO.write(image, "PNG", new File(iconDir, template.getName() + ".png"));
		
		// The same image is PNG-encoded a second time into a StringBuilder through Asciification's
		// stream, then printed between image tags.
		StringBuilder out = new StringBuilder();
		ImageIO.write(image, "PNG", Asciification.getOutputStream(out));
		System.out.println("<image>\n" + out.toString() + "\n</image>");
		
		return image;
	}
	
	/**
	 * Uses the "dataDir" preference only while it still names an existing directory; otherwise it
	 * asks the user. Returns null if the dialog is cancelled.
	 */
	private static File getDataDirectory() throws IOException {
		final String dataDirPrefName = "dataDir";		
		String prefDataDir = GraphboardPreferences.getString(dataDirPrefName, null); //$NON-NLS-1$
		if (prefDataDir != null) {
			File dataDir = new File(prefDataDir);
			if (dataDir.isDirectory())
				return dataDir;
		}
		
		// The dialog starts in the working directory and lets the user pick exactly one directory.
		JFileChooser fileChooser = new JFileChooser(".");
		fileChooser.setDialogTitle("Find the data directory to use to build template icons");
		fileChooser.setApproveButtonText("Set");
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setToolTipText("Find the data directory that shipped with this product");
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
        	assert fileChooser.getSelectedFile().isDirectory();
        	// The canonical path is stored, so later runs skip the dialog as long as that
        	// directory still exists.
        	GraphboardPreferences.setString(dataDirPrefName, fileChooser.getSelectedFile().getCanonicalPath());
        	return fileChooser.getSelectedFile();
        } else
        	return null;
	}
	
	/**
	 * Reads the whole stylesheet bundled beside this class, decoded with the platform charset.
	 */
	public static String getStyleSheet() throws IOException {
		// The resource is looked up relative to this class's package.
		InputStream styleSheetStream = TemplateIconsBuilder.class.getResourceAsStream("iconBuilder.vizstyle");
		
		return new String(styleSheetStream.readAllBytes());
	}
	
	/**
	 * The checks run in this order. If the lowercased name contains "map", one containing "us"
	 * anywhere (even inside "status") gets US-state data and any other gets world data. Otherwise
	 * a case-sensitive "Web" gets tree node and edge data, and every other name gets the general
	 * world data. For example, "US Map" becomes "us map", which contains both "map" and "us", so
	 * it goes to makeUSMapVariables.
	 */
	private static Map makeVariables(Template template) throws IOException {
		if (template.getName().toLowerCase().indexOf("map") >= 0)
			if (template.getName().toLowerCase().indexOf("us") >= 0)
				return makeUSMapVariables(template);
			else
				return makeWorldMapVariables(template);
		else if (template.getName().indexOf("Web") >= 0) {
			return makeWebPlotVariables();
		} else
			return makeUsualVariables(template);
	}
	
	/**
	 * Assigns columns in two passes. The first gives each variable that cannot be continuous the
	 * next categorical column, and the second gives every remaining variable the next numeric
	 * column. Example: with required variables [a (not continuous), b (may be continuous)], a gets
	 * GOV and b gets BIRTH_RT. A template may need at most five single categorical and six single
	 * numeric variables; more would run past the name arrays and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map makeUsualVariables(Template template) throws IOException {
		DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification(getFileName("ourworld.csv"));
		
		String[] categoricalNames = {"GOV",		"GDP",			"LEADER",	"URBAN",	"GROUP"};
		String[] numericNames =		{"BIRTH_RT",	"DEATH_RT",		"LIFE_EXP",	"EDUC", "POP_1983", "POP_2020"};
		
		TemplateVariable[] required = template.getRequiredVariables();
		Map result = new HashMap();
		int cat = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			// A variable with a non-null multi method gets a fixed array from makeArray, and the
			// cat counter is not advanced for it.
			if (!tv.mayBeContinuous())
				if (tv.getMultiMethod() == null)
					result.put(tv.getId(), new SourceVariableSpecification(categoricalNames[cat++], source, true));
				else
					result.put(tv.getId(), makeArray(categoricalNames, source, true));
		}
		int num = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			// The second pass depends on the first: any variable the first pass left out of result
			// is treated as numeric.
			if (!result.containsKey(tv.getId()))
				if (tv.getMultiMethod() == null)
					result.put(tv.getId(), new SourceVariableSpecification(numericNames[num++], source, false));
				else
					result.put(tv.getId(), makeArray(numericNames, source, false));
		}
		return result;
	}
	
	/**
	 * The columns chosen do not depend on the callers' counters. A categorical array uses names[1]
	 * and names[2] (GDP and LEADER from the usual list). A numeric array uses names[0] to names[2]
	 * (BIRTH_RT, DEATH_RT, LIFE_EXP).
	 */
	private static SourceVariableSpecification[] makeArray(String[] names, DelimitedFileSourceSpecification source, boolean categorical) {
		if (categorical)
			return new SourceVariableSpecification[] {
					new SourceVariableSpecification(names[1], source, categorical),
					new SourceVariableSpecification(names[2], source, categorical)
			};
		else
			return new SourceVariableSpecification[] {
					new SourceVariableSpecification(names[0], source, categorical),
					new SourceVariableSpecification(names[1], source, categorical),
					new SourceVariableSpecification(names[2], source, categorical)
			};
	}

	/**
	 * Builds an absolute, normalised path under dataDir, so dataDir must already be set.
	 */
	private static String getFileName(String nameAlone) throws IOException {
		File fullFile = new File(dataDir, nameAlone);
		return fullFile.getCanonicalPath();
	}
	/**
	 * Always returns the same three ids (edgeFrom, edgeTo, nodeId), whatever the template
	 * requires. Both files are read with a comma delimiter.
	 */
	private static Map makeWebPlotVariables() throws IOException {
		DelimitedFileSourceSpecification nodesSpec = new DelimitedFileSourceSpecification(getFileName("treeNodes.csv"),
                ",", true);
		DelimitedFileSourceSpecification edgesSpec = new DelimitedFileSourceSpecification(getFileName("treeEdges.csv"),
                ",", true);
		
		// node variables
        SourceVariableSpecification id = new SourceVariableSpecification("ID", nodesSpec, true);
        
        // edge variables
        SourceVariableSpecification edgeFrom = new SourceVariableSpecification("FROM", edgesSpec, true);
        SourceVariableSpecification edgeTo = new SourceVariableSpecification("TO", edgesSpec, true);
        
        Map result = new HashMap();
        result.put("edgeFrom", edgeFrom);
        result.put("edgeTo", edgeTo);
        result.put("nodeId", id);
        
        return result;
	}

	/**
	 * Uses the same two-pass scheme as makeUsualVariables but with no multi-valued case. It
	 * therefore supports at most three categorical and three numeric variables.
	 */
	private static Map makeUSMapVariables(Template template) throws IOException {
		DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification(getFileName("us48.csv"));
		
		String[] categoricalNames = {"STATE", 	"REGION",	"OCTILE"};
		String[] numericNames =		{"WINTER",	"SUMMER",	"INCOME"};
		
		TemplateVariable[] required = template.getRequiredVariables();
		Map result = new HashMap();
		int cat = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			if (!tv.mayBeContinuous())
				result.put(tv.getId(), new SourceVariableSpecification(categoricalNames[cat++], source, true));
		}
		int num = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			if (!result.containsKey(tv.getId()))
				result.put(tv.getId(), new SourceVariableSpecification(numericNames[num++], source, false));
		}
		return result;
	}
	
	/**
	 * Uses the same two-pass scheme on the world data set, again limited to three variables of
	 * each kind.
	 */
	private static Map makeWorldMapVariables(Template template) throws IOException {
		DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification(getFileName("ourworld.csv"));
		
		String[] categoricalNames = {"COUNTRY$",	"GOV",		"LEADER"};
		String[] numericNames =		{"POP_1983",	"EDUC",		"MILITARY"};
		
		TemplateVariable[] required = template.getRequiredVariables();
		Map result = new HashMap();
		int cat = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			if (!tv.mayBeContinuous())
				result.put(tv.getId(), new SourceVariableSpecification(categoricalNames[cat++], source, true));
		}
		int num = 0;
		for (int i = 0; i < required.length; i++) {
			TemplateVariable tv = required[i];
			if (!result.containsKey(tv.getId())) {
				result.put(tv.getId(), new SourceVariableSpecification(numericNames[num++], source, false));
			}
		}
		return result;
	}
	
	public static void main(String[] args) throws Exception {
            // The path is relative, so it resolves correctly only from a matching working
            // directory; otherwise only the error message is printed.
            File outputDir = new File("../Graphboard/src/com/qualara/vis/Graphboard/template/resource");
            if (outputDir.exists()){
	            Template[] templateList = TemplateFactory.getStandardInstance().getTemplates();
	            for (int i = 0; i < templateList.length; i++) {
	                System.out.println("Building " + templateList[i].getName());
	                // A null result (no data directory) is ignored, and the loop carries on to the
	                // next template.
	                buildIcon(templateList[i], outputDir);
	            }
            }else{
            	System.out.println("FATAL ERROR: Cannot find directory to write icons to (perhaps the program path is wrong?");
            }
	}

	/** Create a blank image with the given tag drawn on it */
	public static Image makeFailed(String tag) {
		// Fills white, then draws black text at a font size equal to SIZE. With SIZE 100 the
		// baseline starts at x = 100/5 = 20 and y = 100 - 100/20 = 95.
		BufferedImage result = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2 = result.createGraphics();
        g2.setPaint(Color.white);
        g2.fillRect(0, 0, SIZE, SIZE);
        
        g2.setFont(new Font("Arial", Font.PLAIN, SIZE));
        g2.setPaint(Color.black);
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        g2.drawString(tag, SIZE/5, SIZE - SIZE/20);
        
        g2.dispose();
        
        return result;
	}
}
