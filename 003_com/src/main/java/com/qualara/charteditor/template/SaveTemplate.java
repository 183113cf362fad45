/*
 * Builds an XML chart template from a visualization specification. buildDOM starts a new document
 * with a "template" root carrying namespace, schema, description, selection-path, version and date
 * attributes. It then hands the document to each IBundleSave in mBundleSaves, and each one adds
 * its own part. setAvailableTemplate walks the same bundle instances so each can set its available
 * status for a TemplateInfo profile, then gives the profile the reference-line bundle. The bundle
 * list comes from the static initBundleSaves, which TempSaveAll also calls, so both produce
 * templates from the same set in the same order.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryCollapse;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryExclusion;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryGrids;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryLocation;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryMargin;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryTickDisplay;
import com.qualara.charteditor.template.savetemplate.SaveAxesCategoryTickLabel;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedDisplay;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedGridMajor;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedGridMinor;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedTickLabelDisplay;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedTickLabelFormat;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedTickMajor;
import com.qualara.charteditor.template.savetemplate.SaveAxesDerivedTickMinor;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleGridMajor;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleGridMinor;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleIntervals;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleLocation;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleMargins;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleOrientation;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleOrigin;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleRange;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleTickFormat;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleTickLabelDisplay;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleTickMajor;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleTickMinor;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleTo100;
import com.qualara.charteditor.template.savetemplate.SaveAxesScaleType;
import com.qualara.charteditor.template.savetemplate.SaveCategorySorting;
import com.qualara.charteditor.template.savetemplate.SaveChartsInDiagonal;
import com.qualara.charteditor.template.savetemplate.SaveErrorBarSetting;
import com.qualara.charteditor.template.savetemplate.SaveHistogramBinning;
import com.qualara.charteditor.template.savetemplate.SaveLayoutChartSize;
import com.qualara.charteditor.template.savetemplate.SaveLayoutSizeLocation;
import com.qualara.charteditor.template.savetemplate.SaveLegendsOrder;
import com.qualara.charteditor.template.savetemplate.SaveLegendsShowHide;
import com.qualara.charteditor.template.savetemplate.SaveOptionalFitLines;
import com.qualara.charteditor.template.savetemplate.SaveOptionalInterpolationLines;
import com.qualara.charteditor.template.savetemplate.SaveOptionalNormalCurves;
import com.qualara.charteditor.template.savetemplate.SaveOptionalProjectionLines;
import com.qualara.charteditor.template.savetemplate.SaveOptionalReferenceLines;
import com.qualara.charteditor.template.savetemplate.SavePanelMirroring;
import com.qualara.charteditor.template.savetemplate.SavePanelSpacing;
import com.qualara.charteditor.template.savetemplate.SavePanelWrapping;
import com.qualara.charteditor.template.savetemplate.SaveScatterplotPointBinning;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataBarWidth;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataBoxplot;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataDepth;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataPieExploded;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataPiePosition;
import com.qualara.charteditor.template.savetemplate.SaveStyleDataRotation;
import com.qualara.charteditor.template.savetemplate.SaveStylesDataGroup;
import com.qualara.charteditor.template.savetemplate.SaveStylesDataMarker;
import com.qualara.charteditor.template.savetemplate.SaveStylesDataSimple;
import com.qualara.charteditor.template.savetemplate.SaveStylesDataSpikes;
import com.qualara.charteditor.template.savetemplate.SaveStylesNonDataBackplane;
import com.qualara.charteditor.template.savetemplate.SaveStylesNonDataFill;
import com.qualara.charteditor.template.savetemplate.SaveStylesNonDataLine;
import com.qualara.charteditor.template.savetemplate.SaveStylesNonDataWireframe;
import com.qualara.charteditor.template.savetemplate.SaveStylesTextFormat;
import com.qualara.charteditor.template.savetemplate.SaveTextAnnotaions;
import com.qualara.charteditor.template.savetemplate.SaveTextBoxes;
import com.qualara.charteditor.template.savetemplate.SaveTextFootnotes;
import com.qualara.charteditor.template.savetemplate.SaveTextTitles;
import com.qualara.charteditor.template.savetemplate.SaveTextXAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveTextYAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveTextZAxisTitle;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelColor;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelContent;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelDisplay;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelFormat;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelPosition;
import com.qualara.charteditor.template.savetemplate.SaveValueLabelStyle;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.specification.VisualizationSpecification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Save template. Calls all IBundleSave implementations to save data in specification
 */
public class SaveTemplate implements TemplateConstants {

	/**
	 * Bundle savers in the order initBundleSaves adds them; build and setAvailableTemplate iterate
	 * this one list, so both act on the same instances and state set by one call is seen by the
	 * other.
	 */
	private ArrayList mBundleSaves;
	/**
	 * The document from the most recent buildDOM call; each call replaces it with a new one.
	 */
	private Document fTemplateDoc;
	/**
	 * Stays null if creating the builder throws, in which case buildDOM fails at newDocument.
	 */
	private DocumentBuilder fBuilder;
	/**
	 * Points at the very instance held in mBundleSaves, not a copy, so whatever setAvailableStatus
	 * records on it travels with it into the profile.
	 */
	private SaveOptionalReferenceLines mReferenceLine;

	public SaveTemplate() {
		super();
		// The list must exist before the search loop below, which looks through it.
		mBundleSaves = initBundleSaves();

		// Builder for new template documents
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			fBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}

		// special Reference Line
		Iterator iterator = mBundleSaves.iterator();
		// initBundleSaves adds one SaveOptionalReferenceLines, so the loop stops at that first
		// match; if the list held none, mReferenceLine would stay null and setAvailableTemplate
		// would pass null to the profile.
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof SaveOptionalReferenceLines) {
				mReferenceLine = (SaveOptionalReferenceLines) obj;
				break;
			}
		}
	}

	/**
	 * Static so a caller without a SaveTemplate, such as TempSaveAll, gets the same set; every
	 * call builds new instances, so no two callers share bundle state.
	 */
	public static ArrayList initBundleSaves() {
		ArrayList mBundleSaves_;
		mBundleSaves_ = new ArrayList();
		// all saves
		mBundleSaves_.add(new SaveLayoutChartSize());
		mBundleSaves_.add(new SaveLayoutSizeLocation());

		mBundleSaves_.add(new SaveTextTitles());
		mBundleSaves_.add(new SaveTextFootnotes());
		mBundleSaves_.add(new SaveTextBoxes());
		mBundleSaves_.add(new SaveTextAnnotaions());

		mBundleSaves_.add(new SaveAxesScaleLocation());
		mBundleSaves_.add(new SaveAxesScaleOrientation());
		mBundleSaves_.add(new SaveAxesScaleRange());
		mBundleSaves_.add(new SaveAxesScaleOrigin());
		mBundleSaves_.add(new SaveAxesScaleType());
		mBundleSaves_.add(new SaveAxesScaleTo100());
		mBundleSaves_.add(new SaveAxesScaleTickMajor());
		mBundleSaves_.add(new SaveAxesScaleTickMinor());
		mBundleSaves_.add(new SaveAxesScaleIntervals());
		mBundleSaves_.add(new SaveAxesScaleGridMajor());
		mBundleSaves_.add(new SaveAxesScaleGridMinor());
		mBundleSaves_.add(new SaveAxesScaleAxisTitle());
		mBundleSaves_.add(new SaveAxesScaleTickLabelDisplay());
		mBundleSaves_.add(new SaveAxesScaleTickFormat());
		mBundleSaves_.add(new SaveAxesScaleMargins());

		mBundleSaves_.add(new SaveAxesDerivedAxisTitle());
		mBundleSaves_.add(new SaveAxesDerivedTickMajor());
		mBundleSaves_.add(new SaveAxesDerivedTickMinor());
		mBundleSaves_.add(new SaveAxesDerivedDisplay());
		mBundleSaves_.add(new SaveAxesDerivedGridMajor());
		mBundleSaves_.add(new SaveAxesDerivedGridMinor());
		mBundleSaves_.add(new SaveAxesDerivedTickLabelDisplay());
		mBundleSaves_.add(new SaveAxesDerivedTickLabelFormat());

		mBundleSaves_.add(new SaveAxesCategoryLocation());
		mBundleSaves_.add(new SaveCategorySorting());
		mBundleSaves_.add(new SaveAxesCategoryCollapse());
		mBundleSaves_.add(new SaveAxesCategoryExclusion());
		mBundleSaves_.add(new SaveAxesCategoryTickDisplay());
		mBundleSaves_.add(new SaveAxesCategoryAxisTitle());
		mBundleSaves_.add(new SaveAxesCategoryTickLabel());
		mBundleSaves_.add(new SaveAxesCategoryMargin());
		mBundleSaves_.add(new SaveAxesCategoryGrids());

		mBundleSaves_.add(new SaveValueLabelStyle());
		mBundleSaves_.add(new SaveValueLabelColor());
		mBundleSaves_.add(new SaveValueLabelDisplay());
		mBundleSaves_.add(new SaveValueLabelPosition());
		mBundleSaves_.add(new SaveValueLabelContent());
		mBundleSaves_.add(new SaveValueLabelFormat());

		// Optional
		mBundleSaves_.add(new SaveOptionalFitLines());
		mBundleSaves_.add(new SaveOptionalInterpolationLines());
		mBundleSaves_.add(new SaveOptionalNormalCurves());
		// The constructor finds this entry by type to fill mReferenceLine; taking it out of the
		// list leaves that field null.
		mBundleSaves_.add(new SaveOptionalReferenceLines());
		mBundleSaves_.add(new SaveOptionalProjectionLines());
		mBundleSaves_.add(new SaveErrorBarSetting());
		mBundleSaves_.add(new SaveHistogramBinning());

		// Legend
		mBundleSaves_.add(new SaveLegendsShowHide());
		mBundleSaves_.add(new SaveLegendsOrder());
		// Panel
		mBundleSaves_.add(new SavePanelWrapping());
		mBundleSaves_.add(new SavePanelMirroring());
		mBundleSaves_.add(new SavePanelSpacing());
		// Axis Title.
		mBundleSaves_.add(new SaveTextXAxisTitle());
		mBundleSaves_.add(new SaveTextYAxisTitle());
		mBundleSaves_.add(new SaveTextZAxisTitle());
		// style Page.
		mBundleSaves_.add(new SaveStylesTextFormat());
		mBundleSaves_.add(new SaveStylesNonDataFill());
		mBundleSaves_.add(new SaveStylesNonDataLine());
		mBundleSaves_.add(new SaveStylesNonDataBackplane());
		mBundleSaves_.add(new SaveStylesNonDataWireframe());

		mBundleSaves_.add(new SaveStylesDataSimple());
		mBundleSaves_.add(new SaveStylesDataMarker());
		mBundleSaves_.add(new SaveStyleDataBarWidth());
		mBundleSaves_.add(new SaveStyleDataBoxplot());
		mBundleSaves_.add(new SaveStyleDataDepth());
		mBundleSaves_.add(new SaveStyleDataRotation());
		mBundleSaves_.add(new SaveStyleDataPiePosition());
		mBundleSaves_.add(new SaveStyleDataPieExploded());

		mBundleSaves_.add(new SaveStylesDataGroup());
		mBundleSaves_.add(new SaveStylesDataSpikes());
		mBundleSaves_.add(new SaveScatterplotPointBinning());
		mBundleSaves_.add(new SaveChartsInDiagonal());

		return mBundleSaves_;
	}

	/**
	 * Each call discards the previous document, so a SaveTemplate can build many templates one
	 * after another while keeping its bundle instances.
	 */
	public Document buildDOM(VisualizationSpecification aViz,
			TemplateInfo aTemplateProfile) {
		fTemplateDoc = fBuilder.newDocument();
		Element bar = fTemplateDoc.createElement("template");
		bar.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		bar.setAttribute("xsi:schemaLocation",
				"http://xml.qualara.com/spss/visualization http://xml.qualara.com/spss/visualization/vizml-template-3.0.xsd");
		// Sets the default namespace as a plain attribute next to the xsi prefix and schema
		// location, all on the one root.
		bar.setAttribute("xmlns", "http://xml.qualara.com/spss/visualization");
		bar.setAttribute("description",
				aTemplateProfile.getTemplateDescription());
		bar.setAttribute("selectPath", aTemplateProfile.getSelectionPath());
		// The specification's version is turned into text with String.valueOf, whatever its
		// numeric type.
		bar.setAttribute("SPSS-Version", String.valueOf(aViz.getVersion()));
		// The pattern gives a four-digit year, two-digit month and two-digit day joined by dashes,
		// formatted in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		bar.setAttribute("date", sdf.format(now));
		// The root is attached before build runs, so the document already holds it when each
		// bundle's save is called.
		fTemplateDoc.appendChild(bar);
		build(fTemplateDoc, aViz, aTemplateProfile);
		return fTemplateDoc;
	}

	private void build(Document aDoc,
			VisualizationSpecification aViz,
			TemplateInfo aTemplateProfile) {
		// Bundles run strictly in list order, each getting the same document, specification and
		// profile.
		Iterator iterator = mBundleSaves.iterator();
		while (iterator.hasNext()) {
			// The try sits inside the loop and next() runs before the cast, so an exception from
			// one bundle, including a failed cast, is traced and the loop goes on; the template is
			// still returned, just without that bundle's part.
			try {
				IBundleSave save = (IBundleSave) iterator.next();
				save.save(aDoc, aViz, aTemplateProfile);
			} catch (Exception exp) {
				CETracer.printStackTrace(exp, MyEditor.debug);
			}
		}
	}

	/**
	 * Runs setAvailableStatus on every bundle in list order with the given specification and
	 * profile; a bundle that throws is traced and skipped, and the rest still run.
	 */
	public void setAvailableTemplate(VisualizationSpecification aViz,
			TemplateInfo aTemplateProfile) {
		Iterator iterator = mBundleSaves.iterator();
		while (iterator.hasNext()) {
			try {
				IBundleSave save = (IBundleSave) iterator.next();
				save.setAvailableStatus(aViz, aTemplateProfile);
			} catch (Exception exp) {
				CETracer.printStackTrace(exp, MyEditor.debug);
			}
		}

		// process special reference line
		aTemplateProfile.setReferenceLine(mReferenceLine);
	}

	/**
	 * Commit savedData
	 * 
	 * @param aDoc
	 *            document
	 */
	private void commitValid(Document aDoc) {
		ArrayList positions1 = removeAll(aDoc, "setStyle");
		appendAll(aDoc, positions1);

		ArrayList positions2 = removeAll(aDoc, "setStyleCycle");
		appendAll(aDoc, positions2);

		ArrayList positions3 = removeAll(aDoc, "setScatterplotBinning");
		appendAll(aDoc, positions3);
	}

	/**
	 * Remove certain element from xml document.
	 * 
	 * @param aDoc
	 *            xml document
	 * @param aNodeName
	 *            designated element.
	 * @return node list.
	 */
	private ArrayList removeAll(Document aDoc, String aNodeName) {
		ArrayList lists = new ArrayList();
		Element bar = aDoc.getDocumentElement();
		NodeList nodes = bar.getChildNodes();
		int length = nodes.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodes.item(i);
			if (node == null)
				continue;
			String name = node.getNodeName();
			if (aNodeName.equals(name)) {
				Node remove = bar.removeChild(node);
				lists.add(remove);
				// the live node list shifted down by one
				i--;
				length--;
			}
		}
		return lists;
	}

	/**
	 * Append.
	 * 
	 * @param aDoc
	 *            xml document.
	 * @param aList
	 *            array list.
	 */
	private void appendAll(Document aDoc, ArrayList aList) {
		Element bar = aDoc.getDocumentElement();
		Iterator iterator = aList.iterator();
		while (iterator.hasNext()) {
			Node node = (Node) iterator.next();
			bar.appendChild(node);
		}
	}
}
