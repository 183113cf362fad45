package com.qualara.treemodeleditor.display;

import com.qualara.modelviewer.treeviewer.core.external.ITreeCustomSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDateSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeUpdater;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.plaf.FontUIResource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  <code>TreeDisplay</code> sets and saves tree display settings in the model.
 *  It reads and writes the appropriate model elements for tree display.
 */

public class TreeDisplay {
	private String mSchemaPath = null;
	private Document mDom = null;
	private Locale mOutputLocale = null, mFormattingLocale = null;
    private boolean mHilightOverride = false;
    private HashMap mVarFormatMap = new HashMap();

    public static final int COLORS_ONLY = 1;
    public static final int PATTERNS_ONLY = 2;
    public static final int COLORS_AND_PATTERNS = 3;
    public static final int GRADIENT_FILLS = 4;
    public static final int MAX_COLORS = 8;

    /**
     * Creates a new <code>TreeDisplay</code> instance.
     *
     * @param sPath a <code>String</code> file path for use in resolving local schema references
     */
    public TreeDisplay(String sPath) {
		mSchemaPath = sPath;
	}


	/**
	 * Sets the DOM document for the <code>TreeDisplay</code> object.
	 *
	 * @param sXML a <code>String</code> containing the XML text for a target DOM document
	 * @return a <code>boolean</code> value, <code>true</code> if the DOM document was set, <code>false</code> if not
	 */
	public boolean setModel(String sXML) {

		// The previous DOM is replaced even when parsing fails, leaving mDom null, and later
		// getters then return their defaults.
		mDom = createDOM(new InputSource(new StringReader(sXML)));
		// The locales are read again only if the new model defines them; otherwise the earlier
		// values are kept.
		setLocaleInfo();

		return (mDom != null);
	}

	/**
	 * Gets the output locale for the model.
	 *
	 * @return a <code>Locale</code> instance that the model defines as the output locale
	 */
	public Locale getOutputLocale() {
		if (mOutputLocale == null) mOutputLocale = Locale.getDefault();
		return mOutputLocale;
	}

	/**
	 * Gets the numeric formatting locale defined in the model.
	 *
	 * @return a <code>Locale</code> instance that the model defines as the locale for numerical formatting
	 */
	public Locale getNumericLocale() {
		if (mFormattingLocale == null) mFormattingLocale = Locale.getDefault();
		return mFormattingLocale;
	}


	/**
	 * Sets a flag to determine if the fill of the 'predicted' node highlight is respected.
     * @param  bOverride  If true, the predictedFill value in the model is NOT applied
	 */
	public void setHighlightOverride(boolean bOverride) {
		mHilightOverride = bOverride;
	}

	/**
	 * Applies global display settings model elements to the display model.
	 *
	 * @param treeModel a <code>ITreeModel</code> reference to the tree model
	 * @param  dispSettings  A copy of the 'current' display settings
	 * @param  stateInfo     A copy of the currently saved (or initial) state information
	 *
	 * @return a <code>boolean</code> value, <code>true</code> if the settings were successfully made, else <code>false</code>
	 */
	public boolean applySettings( ITreeModel treeModel, ITreeDisplaySettings dispSettings,
                                  ITreeStateInfo stateInfo) {
		// All four references are needed. Any exception thrown while applying the settings is
		// printed and reported as false, and settings applied before the failure are not rolled
		// back.
		if (mDom == null || treeModel == null || dispSettings == null || stateInfo == null) return false;

		try {

			if (treeModel.getMetadata().getTarget().getMeasurementLevel() == IVariable.MEASUREMENT_SCALE) {
                // show mean and std dev for scale targets
                dispSettings.getCustomSettings().showMean(true);
                dispSettings.getCustomSettings().showStdDev(true);
            }

			setDisplaySettings(treeModel, dispSettings);
       		setNodeStates(stateInfo);
            // SetFillColors must run after setDisplaySettings, because it reads the highlight
            // alpha that setDisplaySettings may have flipped.
            SetTreeColors(treeModel, dispSettings, COLORS_ONLY);
            SetFillColors(treeModel, dispSettings);
            // localization: enables line breaking for specific label types on the tree. The labels are set in
            //  the TreeModel but they are processed for line breaking on the rendering side
            dispSettings.getCustomSettings().setUpperLabelWrapping(  true);
            dispSettings.getCustomSettings().setUpperLabelWrappingFactor( 1.5f);
            dispSettings.getCustomSettings().setLowerLabelWrapping( true);
            dispSettings.getCustomSettings().setLowerLabelWrappingFactor( 1.5f);
            dispSettings.getCustomSettings().setCategoryLabelWrapping( true);
            dispSettings.getCustomSettings().setCategoryLabelWrappingMaxWidth( 150);
        }

		catch (Exception e) {
			e.printStackTrace();
            return false;
		}


		return true;
	}

	/**
	 * Saves changes in property settings to the DOM tree.
	 *
	 * @param  treeEditor  Active copy of the TreeEditor instance in use
	 * @return a <code>boolean</code> value, <code>true</code> if the new property settings were saved, else <code>false</code>
	 */
	public boolean saveSettings(TreeEditor treeEditor) {

		ITreeModel treeModel = treeEditor.getTreeModel();
		ITreeDisplaySettings dispSettings = treeEditor.getModelRenderer().getTreeDisplaySettings();
		ITreeStateInfo stateInfo = treeEditor.getModelRenderer().getTreeStateInfo();

		// The save order matters, because later steps reuse the colorData element that the earlier
		// ones may create. Unlike applySettings, exceptions here are not caught.
		if (mDom == null || treeModel == null || dispSettings == null || stateInfo == null) return false;

		saveDisplaySettings(dispSettings);
		saveNodeStates(stateInfo);
		saveTreeColors(treeEditor, dispSettings);
		saveFillColors(dispSettings);
		saveNodeColors(treeEditor, dispSettings);

		return true;
	}

	/**
	 * Saves a <code>DOM</code> to an <code>OutputStream</code>. The stream must have
	 * been opened for writing data before calling this method.
	 *
	 * @param  outputStream  An <code>OutputStream</code> to receive the serialized <code>DOM</code> object
	 * @return a <code>boolean</code> value, <code>true</code> if successful, otherwise <code>false</code>
	 */
	public boolean writeDom(OutputStream outputStream) {

		try {
			DOMSource domSource = new DOMSource(mDom);

			// The DOM is written as UTF-8 through a writer that is neither flushed nor closed
			// here, so the caller must flush or close the stream.
			StreamResult streamResult = new StreamResult(new OutputStreamWriter(outputStream, "UTF-8"));

			TransformerFactory transformerFactory = TransformerFactory.newInstance();

			Transformer transformer = transformerFactory.newTransformer();

			transformer.transform(domSource, streamResult);
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Sets the local output and numbers locale.
	 */
	public void setLocaleInfo()
	{
		if (mDom == null) return;

		final String sLocale = "locale", sOlocale = "olang";
		NodeList nodeList = mDom.getElementsByTagName("displaySettings");
		if(nodeList.getLength() > 0)
		{
			Element element = (Element) nodeList.item(0);
			String sOLang = element.getAttribute(sOlocale);
			// An olang value shorter than two characters is ignored, leaving the output locale at
			// its previous value or at the default from getOutputLocale.
			if(sOLang.length() > 1)
			{
				String sOLParam = "";
				if(sOLang.length() > 3) sOLParam = sOLang.substring(3);
				// The first two characters are the language. Anything from index 3 on is the
				// country, so "en_US" becomes language "en" and country "US", and "en" alone gives
				// a locale with no country.
				mOutputLocale = sOLParam.length() > 0 ? new Locale(sOLang.substring(0, 2), sOLParam) : new Locale(sOLang.substring(0, 2));
				// The resource bundle is switched to the model's output language as a side effect
				// of parsing the model.
				TreeResUtil.setLocaleInfo(TreeResUtil.sDefaultBundleName, mOutputLocale);
			}
			String sLang = element.getAttribute(sLocale);
			// Unlike olang, a one-character locale value passes this check, and substring(0, 2)
			// then throws.
			if(sLang.length() > 0)
			{
				String sLParam = "";
				if(sLang.length() > 3) sLParam = sLang.substring(3);
				mFormattingLocale = sLParam.length() > 0 ? new Locale(sLang.substring(0, 2), sLParam) : new Locale(sLang.substring(0, 2));
			}
		}
	}

	/**
	 * Gets the map of date formatters.
	 *
	 * @return a <code>HashMap</code> of DateFormat instances for target and predictor variables
	 */
	public Map getVarFormats() {
		return mVarFormatMap;
	}

	/**
	 * Gets a type indicator for node view.
	 *
	 * @return a <code>byte</code> value: 1 for table, 2 for graph, 3 for both
	 */
	public byte getNodeView() {
		// The defaults apply both when no model is loaded and when the element is absent: table
		// view, top-down, highlight shown, legend shown.
		byte btView = ITreeDisplaySettings.VIEW_TABLE;
		if (mDom == null) return btView;

		final String sContents = "contents";

		NodeList nodeList = mDom.getElementsByTagName("nodeContents");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sView = element.getAttribute(sContents);

			if (sView.equals("both")) btView = ITreeDisplaySettings.VIEW_TABLE_AND_CHART;
			else if (sView.equals("graph")) btView = ITreeDisplaySettings.VIEW_CHART;
		}

		return btView;
	}

	/**
	 * Gets the orientation of the tree.
	 *
	 * @return a <code>byte</code> value: 1 for top-down, 2 for right-to-left, 3 for left-to-right
	 */
	public byte getTreeOrientation() {
		byte btOrient = ITreeDisplaySettings.ORIENTATION_TOP_DOWN;
		if (mDom == null) return btOrient;

		final String sOrient = "orientation";

		NodeList nodeList = mDom.getElementsByTagName("treeOrientation");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sOrientation = element.getAttribute(sOrient);

			if (sOrientation.equals("left-to-right")) btOrient = ITreeDisplaySettings.ORIENTATION_LEFT_TO_RIGHT;
			else if (sOrientation.equals("right-to-left")) btOrient = ITreeDisplaySettings.ORIENTATION_RIGHT_TO_LEFT;
		}

		return btOrient;
	}

	/**
	 * Gets the zoom factor of the tree.
	 *
	 * @return a <code>int</code> value, which is 100 for normal zoom
	 */
	public int getZoomFactor() {
		int factor = 100;
		if (mDom == null) return factor;

		final String sFactor = "factor";

		NodeList nodeList = mDom.getElementsByTagName("treeZoom");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sZFactor = element.getAttribute(sFactor);
			if (sZFactor.length() > 0) {
				int nFactor = Integer.parseInt(sZFactor);
				// A zoom value outside 5..1000 is ignored and 100 is kept. A non-numeric value
				// throws NumberFormatException out of this getter.
				if (nFactor >= 5 && nFactor <= 1000) factor = nFactor;
			}
		}

		return factor;
	}

	/**
	 *  Sets the model zoom factor from user requested zooming.
	 *
	 *  @param  dispSettings  The 'active' copy containing the desired factor
	 * 	                      as previously set in the saved settings
	 */
	public void setZoomFactor(ITreeDisplaySettings dispSettings) {
		final String sFactor = "factor";

		Element _nodeElem = null;
		NodeList nodeList = mDom.getElementsByTagName("treeZoom");
		if (nodeList.getLength() > 0) {
			_nodeElem = (Element) nodeList.item(0);
		} else {  // add it to the dom
			_nodeElem = mDom.createElement( "treeZoom");
			// New elements are appended under the document's first child, which is taken to be the
			// root element of the model.
			mDom.getFirstChild().appendChild(_nodeElem);
		}

		if (_nodeElem != null) {
			int nFactor = dispSettings.getZoomFactor();
			// A zoom factor outside 5..1000 leaves any existing attribute untouched, although the
			// treeZoom element may already have been created.
			if (nFactor >= 5 && nFactor <= 1000)
			    _nodeElem.setAttribute( sFactor, Integer.toString(nFactor));
		}
	}

	/**
	 * Gets the PredictedNodeFill value.
	 *
	 * @return a <code>boolean</code> value, <code>true</code> if node fill is predicted value, <code>false</code> if not
	 */
	public boolean getShowHilitePredicted() {
		boolean showIt = true;
		if (mDom == null) return showIt;

		final String sHilf = "hilitePredicted";

		NodeList nodeList = mDom.getElementsByTagName("nodeContents");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sBool = element.getAttribute(sHilf);

			// Only the exact string "false" turns the flag off; any other value, including an
			// absent attribute, leaves it on.
			if (sBool.equals("false")) showIt = false;
		}

		return showIt;
	}

	/**
	 * Gets the ShowLegend flag.
	 *
	 * @return a <code>boolean</code> value, <code>true</code> if legend is to be displayed, <code>false</code> if not
	 */
	public boolean getShowLegend() {
		boolean showIt = true;
		if (mDom == null) return showIt;

		final String sShow = "showLegend";

		NodeList nodeList = mDom.getElementsByTagName("legend");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sBool = element.getAttribute(sShow);

			if (sBool.equals("false")) showIt = false;
		}

		return showIt;
	}

	/**
	 * Gets the ShowIndependentLabels flag.
	 *
	 * @return a <code>boolean</code> value, <code>true</code> if the upper labels in the tree ar to be displayed, <code>false</code> if not
	 */
	public boolean getShowPredictorRanges() {
		boolean showIt = true;
		if (mDom == null) return showIt;

		final String sShow = "show";

		NodeList nodeList = mDom.getElementsByTagName("predictorRanges");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sBool = element.getAttribute(sShow);

			if (sBool.equals("false")) showIt = false;
		}

		return showIt;
	}

	/**
	 * Gets the ShowTextRanges flag.
	 *
	 * @return a <code>boolean</code> value, <code>true</code> if the dep variable values are to be displayed rather than their numeric indices
	 */
	public boolean getShowTextRanges() {
		boolean showIt = false;
		if (mDom == null) return showIt;

		final String sShowText = "showTextRanges";

		NodeList nodeList = mDom.getElementsByTagName("predictorRanges");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sBool = element.getAttribute(sShowText);

			// This flag defaults to off and only the exact string "true" turns it on.
			if (sBool.equals("true")) showIt = true;
		}

		return showIt;
	}

    /**
     * Gets the ShowBranchStatistics flag.
     *
     * @return a <code>boolean</code> value, <code>true</code> if branch statistics labels are to be displayed
     */
    public boolean getShowBranchStatistics() {
        boolean showIt = true;
        if (mDom == null) return showIt;

        final String sShow = "show";

        NodeList nodeList = mDom.getElementsByTagName("branchStatistics");
        if (nodeList.getLength() > 0) {

            Element element = (Element) nodeList.item(0);

            String sBool = element.getAttribute(sShow);

            if (sBool.equals("false")) showIt = false;
        }

        return showIt;
    }

    /**
     * Gets the ShowBranchVariables flag.
     *
     * @return a <code>boolean</code> value, <code>true</code> if the names of independent variables used in a 
     *  a branch are to be displayed for that branch.
     */
    public boolean getShowBranchVariables() {
        boolean showIt = true;
        if (mDom == null) return showIt;

        final String sShowVars = "showVariables";

        NodeList nodeList = mDom.getElementsByTagName("branchStatistics");
        if (nodeList.getLength() > 0) {

            Element element = (Element) nodeList.item(0);

            String sBool = element.getAttribute(sShowVars);

            if (sBool.equals("false")) showIt = false;
        }

        return showIt;
    }

	/**
	 * Gets the font size used by the tree display.
	 *
	 * @return a <code>int</code> value, which is 0 to indicate not specified in the model
	 */
	public int getFontSize() {
		int size = 0;
		if (mDom == null) return size;

		final String s = "size";
		NodeList nodeList = mDom.getElementsByTagName("fontData");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sSize = element.getAttribute(s);
			// A non-numeric size throws NumberFormatException, and an unknown style string yields
			// plain.
			if (sSize.length() > 0) size = Integer.valueOf(sSize).intValue();

		}

		return size;
	}

	/**
	 * Gets the font style used by the tree display.
	 *
	 * @return a <code>int</code> value, which is 0 to indicate not specified in the model
	 */
	public int getFontStyle() {
		int style = 0;
		if (mDom == null) return style;

		final String s = "style";
		NodeList nodeList = mDom.getElementsByTagName("fontData");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sStyle = element.getAttribute(s);
			if (sStyle.length() > 0) {
				if (sStyle.equals("normal")) style = Font.PLAIN;
				else if (sStyle.equals("bold")) style = Font.BOLD;
				else if (sStyle.equals("italic")) style = Font.ITALIC;
				else if (sStyle.equals("bold-italic")) style = Font.BOLD | Font.ITALIC;
			}
		}

		return style;
	}

	/**
	 * Gets the font family name used by the tree display.
	 *
	 * @return a <code>String</code> value, which is the empty string if no name is specified
	 */
	public String getFontFace() {
		String fontFam = "";
		if (mDom == null) return fontFam;

		final String s = "family";
		NodeList nodeList = mDom.getElementsByTagName("fontData");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			fontFam = element.getAttribute(s);

		}

		return fontFam;
	}

	/**
	 * Gets the default numeric precision
	 * @param dispSettings The target display settings
	 * @return a <code>int</code> value from the model, or the display settings' precision if the model has none
	 */
	private int lookupPrecision(ITreeDisplaySettings dispSettings) {
		int prec = 2;
		if (mDom == null) return prec;

		final String s = "defaultPrecision";

		NodeList nodeList = mDom.getElementsByTagName("numbers");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);

			String sPrec = element.getAttribute(s);

			// When the numbers element exists, defaultPrecision is parsed without a length check,
			// so a missing attribute throws NumberFormatException.
			prec = Integer.valueOf(sPrec).intValue();
		}
		else prec = getNumericPrecision(dispSettings);

		return prec;
	}
	/**
	 * Gets the color choices from a given Vector tag
	 * @param sKey (colorVector tag value)
	 * @return a user <code>Color</code> array object to be used for tree and chart rendering
	 */
	public Color[] getColorVector( String sKey) {
		Color[] colors = new Color[0];
		if (mDom == null) return colors;

		Vector aColorVector = new Vector();

		NodeList nodelistSelection = mDom.getElementsByTagName( sKey);
		if (nodelistSelection.getLength() == 0) return colors;
		final String sValue = "value", sTag = "colorItem";
		Element selectedElem = (Element) nodelistSelection.item(0);
		NodeList nodelistItems = selectedElem.getElementsByTagName( sTag);
		if (nodelistItems.getLength() == 0) return colors;
		int nCatSize = nodelistItems.getLength();
		for(int i=0; i < nCatSize; i++) {

			Element element = (Element) nodelistItems.item(i);

			String s = element.getAttribute(sValue);

			if (s.length() > 0) aColorVector.add( TreeViewUtil.makeARGBColor( s));
		}
		Color[] changedColors = (Color[]) aColorVector.toArray( new Color[aColorVector.size()]);
		// from index 30 on, a system control color is replaced by a default node color
		Color [] defNodeColors = {new Color( 234, 213, 247, 255), new Color( 213, 232, 247, 255),
						  new Color( 222, 244, 245, 255), new Color( 234, 255, 234, 255),
						  new Color( 254, 253, 218, 255), new Color( 242, 242, 242, 255)};
		// The loop starts at index 30 and uses defNodeColors[i-30], so only indices 30 to 35 can
		// be replaced. A list with more than 36 items whose item 36 or later equals the control
		// color runs past the six defaults.
		for (int i=30; i < nCatSize; i++) {
			// Only items whose packed ARGB equals SystemColor.control are swapped out; every other
			// color read from the model is returned unchanged.
			if (changedColors[i].getRGB() == SystemColor.control.getRGB())
				changedColors[i] = defNodeColors[i-30];
		}

		return changedColors;
	}

	private Document createDOM(InputSource schemaSource) {

		Document dom = null;

		try {
			DocumentBuilder parser = preCreateDocument();
			// A null parser from preCreateDocument causes a NullPointerException here, which is
			// reported the same way as a parse error.
			dom = parser.parse(schemaSource);
		}

		catch (Exception e) {
            e.printStackTrace();
			System.out.println( "Parse exception: " + e.getMessage());
			// Parse failures are sent to the output channel as the message followed by the full
			// stack trace, and the method then returns null, so setModel reports false.
			TreeUpdater treeUpdater = new TreeUpdater();
			treeUpdater.sendOutputMessage( e.getMessage() + "\n");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace( new PrintStream(baos, true));
            try {
                treeUpdater.sendOutputMessage( new String(baos.toByteArray(), "UTF-8"));
            }
            catch (Exception e2) {
            }
		}

		return dom;
	}

	private DocumentBuilder preCreateDocument() {
		DocumentBuilder parser = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Schema validation uses Xerces-specific attributes, so a parser factory that does not
			// support them throws. The exception is caught below and a null parser is returned.
			factory.setAttribute("http://apache.org/xml/features/validation/schema", new Boolean(true));
			factory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation", "http://xml.treevendor.example/treeview http://xml.treevendor.example/treeview/treeview-1.0.xsd");
			// external entities in the model text are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setValidating(true);
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			factory.setIgnoringComments(true);
			parser = factory.newDocumentBuilder();
			// Schema references are resolved through SchemaResolver using the path given to the
			// constructor.
			parser.setEntityResolver(new SchemaResolver(mSchemaPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}

	private void setDisplaySettings(ITreeModel treeModel,  ITreeDisplaySettings dispSettings) {
		dispSettings.setViewType(getNodeView());
		dispSettings.setOrientation(getTreeOrientation());
		boolean mustHilight = getShowHilitePredicted();
		if (!mustHilight) {
			Color predictedFill =(Color) dispSettings.getDominantCategoryHighlightPaint();
			int nAlpha = predictedFill.getAlpha();
			// The alpha is flipped: a transparent highlight becomes opaque and any visible
			// highlight becomes fully transparent. saveDisplaySettings later writes
			// hilitePredicted as true exactly when the alpha is non-zero.
			nAlpha = (nAlpha == 0 ? 255 : 0);
			dispSettings.setDominantCategoryHighlightPaint(new Color( predictedFill.getRed(),
									predictedFill.getGreen(), predictedFill.getBlue(), nAlpha));
		}
		// Scale targets (measurement level 2) never have their legend flag set from the model;
		// applySettings also turns on mean and standard deviation for them.
		if (treeModel.getMetadata().getTarget().getMeasurementLevel() != IVariable.MEASUREMENT_SCALE)
		    dispSettings.getCustomSettings().showLegendTable(getShowLegend());
		dispSettings.setZoomFactor( getZoomFactor());
		dispSettings.getCustomSettings().showUpperLabel(getShowPredictorRanges());
		dispSettings.getCustomSettings().showLowerLabel(getShowBranchVariables());
        dispSettings.getCustomSettings().showFriendlierRangeDisplay(getShowTextRanges());
        dispSettings.getCustomSettings().showBranchStatisticsLabel(getShowBranchStatistics());
		int prec = lookupPrecision(dispSettings);
		setNumberFormat(treeModel, dispSettings, prec);
		setSortOrder(dispSettings.getCustomSettings());
		String fontFam = getFontFace();
		Font initFont = dispSettings.getFont();
		// A missing family or a size of zero in the model falls back to the current settings font.
		// The style does not fall back: 0 means plain.
		if (fontFam.length() == 0) fontFam = initFont.getFamily();
		int nFontSize = getFontSize();
		if (nFontSize == 0) nFontSize = initFont.getSize();
		int nFontStyle = getFontStyle();
		// The font is built at size 1 and then given the model size through TextAttribute.SIZE;
		// going through the attribute map allows a fractional size to be stored as a Float.
		Map fontMap = new FontUIResource(fontFam, nFontStyle, 1).getAttributes();
		fontMap.put(TextAttribute.SIZE, new Float(nFontSize));
		Font displayFont = new Font(fontMap);

		dispSettings.setFont (displayFont);
		dispSettings.setLegendFont (displayFont );
	}

	private void saveDisplaySettings(ITreeDisplaySettings dispSettings) {
		final String sContents = "contents";
		Element _nodeElem = null;
		NodeList nodeList = mDom.getElementsByTagName("nodeContents");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "nodeContents");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {
			String sViewType = "both";
			if (dispSettings.getViewType() == ITreeDisplaySettings.VIEW_TABLE) sViewType = "table";
			else if (dispSettings.getViewType() == ITreeDisplaySettings.VIEW_CHART) sViewType = "graph";

			_nodeElem.setAttribute( sContents, sViewType);

			Color predictedFill = (Color) dispSettings.getDominantCategoryHighlightPaint();
			int nAlpha = predictedFill.getAlpha();
			// The highlight is saved as shown or hidden from its alpha alone, so a partly
			// transparent highlight is saved as shown.
			_nodeElem.setAttribute( "hilitePredicted", nAlpha != 0 ? "true" : "false");
		}
		_nodeElem = null;
		nodeList = mDom.getElementsByTagName("legend");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "legend");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {
			String sLegendVis = "true";
			if (!dispSettings.getCustomSettings().getLegendTableDisplayState()) sLegendVis = "false";

			_nodeElem.setAttribute( "showLegend", sLegendVis);

		}
		_nodeElem = null;
		nodeList = mDom.getElementsByTagName("treeOrientation");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "treeOrientation");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {
			String sOrient = "top-down";
			if (dispSettings.getOrientation() == ITreeDisplaySettings.ORIENTATION_LEFT_TO_RIGHT) sOrient = "left-to-right";
			else if (dispSettings.getOrientation() == ITreeDisplaySettings.ORIENTATION_RIGHT_TO_LEFT) sOrient = "right-to-left";

			_nodeElem.setAttribute( "orientation", sOrient);
		}
		setZoomFactor(dispSettings);
		_nodeElem = null;
		nodeList = mDom.getElementsByTagName("predictorRanges");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "predictorRanges");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {
			final String sShow = "show", sShowTR = "showTextRanges";
			String sIndLabelsVis = "true";
			if (!dispSettings.getCustomSettings().getUpperLabelDisplayState()) sIndLabelsVis = "false";

			_nodeElem.setAttribute( sShow, sIndLabelsVis);
			sIndLabelsVis = "false";
			if (dispSettings.getCustomSettings().getFriendlierRangeDisplay()) sIndLabelsVis = "true";

			_nodeElem.setAttribute( sShowTR, sIndLabelsVis);
		}
		_nodeElem = null;
        nodeList = mDom.getElementsByTagName("branchStatistics");
        if (nodeList.getLength() > 0) {

            _nodeElem = (Element) nodeList.item(0);
        }
        else {
            _nodeElem = mDom.createElement( "branchStatistics");
            mDom.getFirstChild().appendChild(_nodeElem);
        }
        if (_nodeElem != null) {
            final String sShowVars = "showVariables", sShow = "show";
            String sIndLabelsVis = "true";
            if (!dispSettings.getCustomSettings().getLowerLabelDisplayState()) sIndLabelsVis = "false";

            _nodeElem.setAttribute( sShowVars, sIndLabelsVis);
            sIndLabelsVis = "true";
            if (!dispSettings.getCustomSettings().getShowPredictorStatistics()) sIndLabelsVis = "false";

            _nodeElem.setAttribute( sShow, sIndLabelsVis);
        }
        _nodeElem = null;
		nodeList = mDom.getElementsByTagName("numbers");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "numbers");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {
			final String sPrecTag = "defaultPrecision";

			// The precision saved is the predicted-value precision from the settings, which
			// lookupPrecision reads back as the range precision on the next load.
			_nodeElem.setAttribute( sPrecTag, String.valueOf( getNumericPrecision( dispSettings)));

		}
		Font dispFont = dispSettings.getFont();
		_nodeElem = null;
		nodeList = mDom.getElementsByTagName("fontData");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "fontData");
			mDom.getFirstChild().appendChild(_nodeElem);
		}
		if (_nodeElem != null) {

			final String sFamily = "family", sSize = "size", sStyle = "style";
			_nodeElem.setAttribute( sFamily, dispFont.getFamily());
			_nodeElem.setAttribute( sSize, Integer.toString( dispFont.getSize()));
			String sStyleSett = "normal";
			// Bold and italic together are checked first, because each single-bit test would also
			// match a bold italic font.
			if ((dispFont.getStyle() & (Font.BOLD | Font.ITALIC)) == (Font.BOLD | Font.ITALIC)) sStyleSett = "bold-italic";
			else if ((dispFont.getStyle() & Font.BOLD) == Font.BOLD) sStyleSett = "bold";
			else if ((dispFont.getStyle() & Font.ITALIC) == Font.ITALIC) sStyleSett = "italic";

			_nodeElem.setAttribute( sStyle, sStyleSett);
		}
	}

	private void setNodeStates(ITreeStateInfo stateInfo) {
		if (mDom == null) return;

		final String sActive = "activeNode", sSelected = "selectedNodes", sCollapsed = "collapsedNodes";
		NodeList nodeList = mDom.getElementsByTagName("nodeState");
		if (nodeList.getLength() > 0) {
			// The active node is reset to 0 first, so a nodeState element without activeNode does
			// not keep a stale value. Selection and collapse state are likewise cleared before the
			// saved lists are applied.
			stateInfo.setActiveNode( 0);
			Element element = (Element) nodeList.item(0);
			String s = element.getAttribute(sActive);
			if (s.length() > 0) stateInfo.setActiveNode(Integer.parseInt(s));
			stateInfo.unselectAllNodes();
			int [] selArr = null;
			s = element.getAttribute(sSelected);
			if (s.length() > 0) selArr = TreeViewUtil.parseNodeIds(s);
			if (selArr != null && selArr.length > 0) stateInfo.setNodeListSelected(selArr, true);
			stateInfo.uncollapseAllNodes();
			selArr = null;
			s = element.getAttribute(sCollapsed);
			if (s.length() > 0) selArr = TreeViewUtil.parseNodeIds(s);
			if (selArr != null && selArr.length > 0) stateInfo.setNodeListCollapsed(selArr, true);
		}
	}

	private void saveNodeStates(ITreeStateInfo stateInfo) {
		Element _nodeElem = null;
		NodeList nodeList = mDom.getElementsByTagName("nodeState");
		if (nodeList.getLength() > 0) {

			_nodeElem = (Element) nodeList.item(0);
		}
		else {
			_nodeElem = mDom.createElement( "nodeState");
			mDom.getFirstChild().appendChild(_nodeElem);
		}

		if (_nodeElem != null) {
			final String sActive = "activeNode", sSelected = "selectedNodes", sCollapsed = "collapsedNodes";
			_nodeElem.setAttribute( sActive, Integer.toString( stateInfo.getActiveNode()));
			_nodeElem.setAttribute( sSelected, TreeViewUtil.toNodeList( stateInfo.getSelectedNodeIds()));
			_nodeElem.setAttribute( sCollapsed, TreeViewUtil.toNodeList( stateInfo.getCollapsedNodeIds()));
		}
	}

	/**
	 * Apply various number formatting settings.  Sets effect to 2, percent to 1,
	 *  and predicted, mean, std dev and predictor statistics to 3.
	 * @param  dispSettings  Active settings instance whose model object value is to be updated
	 * @param iPrecision Value of precision
	 */
	protected void setNumberFormat(ITreeModel treeModel, ITreeDisplaySettings dispSettings, int iPrecision) {
		final String sFormatTag = "dateFormat";
		final String sNameTag = "name";
		final String sWidthTag = "width";
		final String sPrecTag = "precision";

		dispSettings.setPrecisionPercent(       1);
		dispSettings.setPrecisionPredicted(     3);
		dispSettings.setPrecisionMean(          3);
		dispSettings.setPrecisionStdDev(        3);
		dispSettings.setPrecisionEffect(        2);
		dispSettings.setPrecisionPredictorRange( iPrecision);
		dispSettings.setPrecisionPredictorStatistics(  3);

		// The map is rebuilt on every call, so formats of variables removed from the model do not
		// linger.
		mVarFormatMap.clear();
		NodeList nodeList = mDom.getElementsByTagName("statFormats");
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);
			Node node = element.getFirstChild();
			while (node != null) {
				// Only the first dateFormat child of statFormats is used; it sets the target
				// variable's format, and the loop stops there.
				if (node.getNodeName().equals(sFormatTag)) {
					ITreeDateSettings dateSettings = dispSettings.getDateSettings();
					String sFormat = ((Element) node).getAttribute(sNameTag);
					DateFormat formatter = getDateFormat( sFormat, ((Element) node).getAttribute(sWidthTag), ((Element) node).getAttribute(sPrecTag));
					// Duration formats (TIME and DTIME) mark the variable with format code 5 and
					// install a fixed TIME formatter of width 10 for durations. Other date formats
					// use code 4 and are also recorded in mVarFormatMap.
					if (isDurationFormat( sFormat)) {
						dispSettings.setVariableFormat(treeModel.getMetadata().getTarget().getName(), ITreeDisplaySettings.FORMAT_DURATION);
						dateSettings.setDurationFormat( getDateFormat( "TIME", "10", "0"));
					}
					else {
						dispSettings.setVariableFormat(treeModel.getMetadata().getTarget().getName(), ITreeDisplaySettings.FORMAT_DATE);
						mVarFormatMap.put(treeModel.getMetadata().getTarget().getName(), formatter);
					}
					// The formatter built from the model's own name is set as the date format even
					// for durations, alongside the fixed duration formatter.
					dateSettings.setDateFormat(formatter);
					break;
				}
				node = node.getNextSibling();
			}
		}

		final String sItemTag = "predictorItem";
		NodeList nodelistItems = mDom.getElementsByTagName( sItemTag);
		for(int i=0; i < nodelistItems.getLength(); i++) {

			Element element = (Element) nodelistItems.item(i);

			String s = element.getAttribute( "varName");
			String sPrec = element.getAttribute( sPrecTag);

			Node nDateFormatElem = element.getFirstChild();
			while (nDateFormatElem != null &&
				   !nDateFormatElem.getNodeName().equals(sFormatTag)) nDateFormatElem = nDateFormatElem.getNextSibling();

			if (nDateFormatElem != null) {

				ITreeDateSettings dateSettings = dispSettings.getDateSettings();
				String sFormat = ((Element) nDateFormatElem).getAttribute(sNameTag);
				DateFormat formatter = getDateFormat( sFormat, ((Element) nDateFormatElem).getAttribute(sWidthTag), ((Element) nDateFormatElem).getAttribute(sPrecTag));
				if (isDurationFormat( sFormat)) {
					dispSettings.setVariableFormat(s, ITreeDisplaySettings.FORMAT_DURATION);
					dateSettings.setDurationFormat( s, getDateFormat( "TIME", "10", "0"));
				}
				else {
					dispSettings.setVariableFormat(s, ITreeDisplaySettings.FORMAT_DATE);
					mVarFormatMap.put(s, formatter);
				}
				dispSettings.getDateSettings().setDateFormat(s, formatter);
			}
			else if (sPrec.length() > 0) dispSettings.setPrecisionPredictorRange( s, Integer.valueOf(sPrec).intValue());
		}
	}

	protected boolean isDurationFormat( String sFormatName) {
		return (sFormatName.equalsIgnoreCase("TIME") || sFormatName.equalsIgnoreCase("DTIME"));
	}

	/**
	 * Gets a model style DateFormat instance
	 * @param  sFormatName  The format name
     * @param  sWidth       The format width
	 * @param  sPrec        The nominal precision variable
	 * @return Pre-configured DateFormat instance
	 */
	protected DateFormat getDateFormat(String sFormatName, String sWidth, String sPrec) {
		String sDateFormat;
		// Width and precision must be numeric strings; an empty attribute throws
		// NumberFormatException. The precision is parsed but not used in choosing a pattern.
		long iWidth = Integer.valueOf(sWidth).intValue();
		long iPrec = Integer.valueOf(sPrec).intValue();
		if (sFormatName.equalsIgnoreCase("DATE")) {
			// DATE patterns depend on width: 8 gives "dd-MM-yy", 9 gives "dd-MMM-yy", 10 gives
			// "dd-MM-yyyy", and any other width gives "dd-MMM-yyyy".
			if (iWidth == 8) sDateFormat = "dd-MM-yy";
			else if (iWidth == 9) sDateFormat = "dd-MMM-yy";
			else if (iWidth == 10) sDateFormat = "dd-MM-yyyy";
			else sDateFormat = "dd-MMM-yyyy";
		}
		else if (sFormatName.equalsIgnoreCase("ADATE")) {
			if (iWidth < 10) sDateFormat = "MM/dd/yy";
			else sDateFormat = "MM/dd/yyyy";
		}
		else if (sFormatName.equalsIgnoreCase("EDATE")) {
			if (iWidth < 10) sDateFormat = "dd.MM.yy";
			else sDateFormat = "dd.MM.yyyy";
		}
		else if (sFormatName.equalsIgnoreCase("JDATE")) {
			// Julian dates use day-of-year "DDD" after a two-digit year below width 7, otherwise
			// after a four-digit year.
			if (iWidth < 7) sDateFormat = "yyDDD";
			else sDateFormat = "yyyyDDD";
		}
		else if (sFormatName.equalsIgnoreCase("SDATE")) {
			if (iWidth < 10) sDateFormat = "yy/MM/dd";
			else sDateFormat = "yyyy/MM/dd";
		}
		else if (sFormatName.equalsIgnoreCase("MOYR")) {
			if (iWidth < 8) sDateFormat = "MMM yy";
			else sDateFormat = "MMM yyyy";
		}
		else if (sFormatName.equalsIgnoreCase("QYR")) {
			// SimpleDateFormat has no pattern character for the quarter,
			// so the locale's short date format is used instead.
			return DateFormat.getDateInstance(
				DateFormat.SHORT /* for numeric */, getNumericLocale());
		}
		else if (sFormatName.equalsIgnoreCase("WKYR")) {
			if (iWidth < 10) sDateFormat = "ww 'WK' yy";
			else sDateFormat = "ww 'WK' yyyy";
		}
		else if (sFormatName.equalsIgnoreCase("DATETIME")) {
			if (iWidth == 17) sDateFormat = "dd-MMM-yyyy HH:mm";
			else if (iWidth == 20) sDateFormat = "dd-MMM-yyyy HH:mm:ss";
			else sDateFormat = "dd-MMM-yyyy HH:mm:ss";
		}
		else if (sFormatName.equalsIgnoreCase("TIME")) {
			if (iWidth == 5) sDateFormat = "HH:mm";
			else if (iWidth == 8) sDateFormat = "HH:mm:ss";
			else sDateFormat = "HH:mm:ss";
		}
		else if (sFormatName.equalsIgnoreCase("DTIME")) {
			// "DD" is SimpleDateFormat's day of year, so the day count shown is the day-of-year of
			// the value.
			if (iWidth == 9) sDateFormat = "DD HH:mm";
			else if (iWidth == 12) sDateFormat = "DD HH:mm:ss";
			else sDateFormat = "DD HH:mm:ss";
		}
		else if (sFormatName.equalsIgnoreCase("WKDAY")) {
			if (iWidth < 4) sDateFormat = "EEE";
			else sDateFormat = "EEEEE";
		}
		else if (sFormatName.equalsIgnoreCase("MONTH")) {
			if (iWidth < 4) sDateFormat = "MMM";
			else sDateFormat = "MMMMM";
		}
		else sDateFormat = "dd-MMM-yyyy";

		// All patterns are formatted with the numeric locale, so month and weekday names follow
		// the model's locale attribute rather than the output locale.
		return new SimpleDateFormat(sDateFormat, getNumericLocale());
	}

	void setSortOrder(ITreeCustomSettings custSettings) {
		final String sSortOrder = "sortData", sTypeTag = "sortType", sValueOrder = "sortOrder";
		int sSortType = 1;
		NodeList nodeList = mDom.getElementsByTagName(sSortOrder);
		if (nodeList.getLength() > 0) {

			Element element = (Element) nodeList.item(0);
			String sTypeStr = element.getAttribute(sTypeTag);
			String sOrder = element.getAttribute(sValueOrder);

			if (sTypeStr.length() > 0 && sOrder.length() > 0) {
				// Both attributes must be present to change the default of 1 (by value,
				// ascending). Any order other than "ascending" counts as descending, and an
				// unknown sort type gives 0.
				if (sTypeStr.equals("by-value")) sSortType = sOrder.equals("ascending") ? 1 : 2;
				else if (sTypeStr.equals("by-label")) sSortType = sOrder.equals("ascending") ? 3 : 4;
				else sSortType = 0;
			}
		}
		custSettings.setSortOrderTargetCategories( (short) sSortType);
	}

	public int getNumericPrecision(ITreeDisplaySettings dispSettings) {
		int precision = 2;
		if(dispSettings != null)
		{
			precision = dispSettings.getPrecisionPredicted();
		}

		return precision;
	}   // getNumericPrecision(ITreeDisplaySettings)
	/**
	 * Applies colors to the node(s).
     *
	 * @param treeModel  ITreeModel (Target levels)
	 * @param  dispSettings   ITreeDisplaySettings
	 * @param  colorType      A type indicator, one of values COLORS_ONLY, PATTERNS_ONLY, COLORS_AND_PATTERNS
     * 							 or GRADIENT_FILLS
	 */
	private void SetTreeColors(ITreeModel treeModel, ITreeDisplaySettings dispSettings, int colorType) {
		if (dispSettings == null) return;
		Color[] chartColors = getColorVector( "chartColors");
		String[] catNames = null;
		ArrayList colorList = null;
		catNames = treeModel.getMetadata().getTarget().getValidValueNames();
		if (catNames != null) {
			Color[] catColors = {Color.blue, Color.red, Color.green, Color.magenta,
									   Color.yellow, Color.cyan, Color.orange, Color.pink};
			int ncats = catNames.length;
            if ( colorType == COLORS_ONLY) {
                colorList = new ArrayList( ncats);
                for (int i=0; i < ncats; i++) {
                   // A model palette shorter than the category count is padded from the built-in
                   // list. For example, with 3 chart colors and 10 categories, categories 3 to 9
                   // take catColors[3..7], then wrap around to catColors[0] and catColors[1].
                   if (chartColors != null && chartColors.length >= i+1) colorList.add( chartColors[i]);
                   else colorList.add( catColors[i % MAX_COLORS]);
                }
            }
            else
            if ( colorType == PATTERNS_ONLY)
                colorList = GetPatterns( ncats, null);
            else
            if ( colorType == COLORS_AND_PATTERNS)
                colorList = GetPatterns( ncats, chartColors);
            else // gradients
            if ( colorType == GRADIENT_FILLS)
                colorList = GetGradients( ncats, chartColors);
            if (null == colorList)
                return;
			for (int i=0; i < ncats; i++) {
				// A category with a null name or a null paint is skipped and reported on the
				// console and output channel, leaving its paint in the settings as it was.
				if (catNames[i] != null && (Paint)colorList.get(i) != null)
					dispSettings.setCatPaint( catNames[i], (Paint)colorList.get(i));
				else {
					String consoleOutput = "Error setting cat color #" + (i+1) + (catNames[i] == null ?
												": catName " : ": color is null\n");
					System.out.print( consoleOutput);
					if (consoleOutput.length() > 0) new TreeUpdater().sendOutputMessage(consoleOutput);
				}
			}
		}
		else {
			Color[] catColors = {new Color(0, 128, 0)};
			int ncats = 1;
            if ( colorType == COLORS_ONLY) {
                colorList = new ArrayList( ncats);
                for (int i=0; i < ncats; i++) {
                   // Without categories a single graph color is used: the first model chart color,
                   // or dark green when the model has none.
                   colorList.add( chartColors.length > i ? chartColors[i] : catColors[i]);
                }
            }
            else
            if ( colorType == PATTERNS_ONLY)
                colorList = GetPatterns( ncats, null);
            else
            if ( colorType == COLORS_AND_PATTERNS)
                colorList = GetPatterns( ncats, chartColors);
            else // gradients
            if ( colorType == GRADIENT_FILLS)
                colorList = GetGradients( ncats, chartColors);
            if (null == colorList)
                return;
            dispSettings.setGraphPaint((Paint)colorList.get(0));
		}
	}

	/**
	 * Saves the category colors (or the graph color) to the chartColors element.
     *
	 * @param  treeEditor  The active tree editor
	 * @param  dispSettings  The current display settings
	 */
	private void saveNodeColors(TreeEditor treeEditor, ITreeDisplaySettings dispSettings) {
		Element colorElement = null, nodeElement = null;
		final String sValue = "value";
		NodeList nodeList = mDom.getElementsByTagName("colorData");
		NodeList nodeItemList = null;
		if (nodeList.getLength() == 0) {
			nodeElement = mDom.createElement( "colorData");
			mDom.getFirstChild().appendChild(nodeElement);
			colorElement = mDom.createElement("chartColors");
			nodeElement.appendChild(colorElement);
		}
		else {
			nodeElement = (Element) nodeList.item(0);
			nodeList = nodeElement.getElementsByTagName( "chartColors");
			if (nodeList.getLength() == 0) {
				colorElement = mDom.createElement( "chartColors");
				nodeElement.appendChild(colorElement);
			}
			else {
				colorElement = (Element) nodeList.item(0);
				nodeItemList = colorElement.getElementsByTagName("colorItem");
			}
		}

		ITreeModel treeModel = treeEditor.getTreeModel();
		String[] catNames = null;
		catNames = treeModel.getMetadata().getTarget().getValidValueNames();
		if (catNames != null) {
			int i, ncats = catNames.length;
			for (i=0; i < ncats; i++) {
                Color catColor = (Color)dispSettings.getCatPaint( catNames[i]);
				// Existing colorItem entries are reused by position, so a model with more items
				// than categories keeps its extra trailing items unchanged.
				nodeElement = (nodeItemList != null && nodeItemList.getLength() > i ? (Element)nodeItemList.item(i) : null);
				if (nodeElement == null) {
					nodeElement = mDom.createElement("colorItem");
					colorElement.appendChild(nodeElement);
				}
				nodeElement.setAttribute( sValue, TreeViewUtil.getColorValue( catColor));
			}
		}
		else {
			int i = 0;
			Color termNodeColor = (Color)dispSettings.getGraphPaint();
			nodeElement = (nodeItemList != null && nodeItemList.getLength() > i ? (Element)nodeItemList.item(i) : null);
			if (nodeElement == null) {
				nodeElement = mDom.createElement("colorItem");
				colorElement.appendChild(nodeElement);
			}
			nodeElement.setAttribute( sValue, TreeViewUtil.getColorValue( termNodeColor));
		}
	}

	/**
	 * Saves the palette's color well colors to the swatchColors element.
	 *
	 * @param  treeEditor  The active tree editor
	 * @param  dispSettings  The current display settings
	 */
	private void saveTreeColors(TreeEditor treeEditor, ITreeDisplaySettings dispSettings) {
		Vector canSelect = new Vector();
		Element colorElement = null, nodeElement = null;
		final String sValue = "value";
		NodeList nodeList = mDom.getElementsByTagName("colorData");
		NodeList nodeItemList = null;

		if (nodeList.getLength() == 0) {
			nodeElement = mDom.createElement( "colorData");
			mDom.getFirstChild().appendChild(nodeElement);
			colorElement = mDom.createElement("swatchColors");
			nodeElement.appendChild(colorElement);
		}
		else {
			nodeElement = (Element) nodeList.item(0);
			nodeList = nodeElement.getElementsByTagName( "swatchColors");
			if (nodeList.getLength() == 0) {
				colorElement = mDom.createElement( "swatchColors");
				nodeElement.appendChild(colorElement);
			}
			else {
				colorElement = (Element) nodeList.item(0);
				nodeItemList = colorElement.getElementsByTagName("colorItem");
			}
		}

		JRadioButton[] colorWells = treeEditor.getTreePalette().getColorWellButtons();
		// The first three palette wells are not saved; well i is stored in colorItem i-3. Existing
		// items are overwritten in place, and items are appended only when the list is too short.
		for (int i=3; i < colorWells.length; i++) {
			Color fillColor = colorWells[i].getBackground();
			nodeElement = (nodeItemList != null && i-3 < nodeItemList.getLength() ? (Element)nodeItemList.item(i-3) : null);
			if (nodeElement == null) {
				nodeElement = mDom.createElement("colorItem");
				colorElement.appendChild(nodeElement);
			}
			nodeElement.setAttribute( sValue, TreeViewUtil.getColorValue( fillColor));
		}
	}

	/**
	 * Sets the color of the various components of the model default color model.
	 *
	 * @param  treeModel  ITreeModel
	 * @param  dispSettings  The current display settings
	 */
	private void SetFillColors(ITreeModel treeModel, ITreeDisplaySettings dispSettings) {
		if (mDom == null) return;

        dispSettings.setNodeBkndPaint(Color.white);
        dispSettings.setTreeBkndPaint(Color.white);
        dispSettings.setTreeColor(Color.black);
		Color initLookColor = dispSettings.getTreeColor();
		NodeList nodeList = mDom.getElementsByTagName("colorData");
		if (nodeList.getLength() > 0) {
			Element element = (Element) nodeList.item(0);
			final String sNodeFill = "nodeFill";
			String sVal = element.getAttribute( sNodeFill);
			if (sVal.length() > 0)
				dispSettings.setNodeBkndPaint(TreeViewUtil.makeARGBColor( sVal));
			final String sBkndFill = "bkndFill", sStroke = "stroke";
			sVal = element.getAttribute( sBkndFill);
			if (sVal.length() > 0)
				dispSettings.setTreeBkndPaint(TreeViewUtil.makeARGBColor( sVal));
			// Each color attribute missing from the model falls back to black, the tree color set
			// just above.
			Color treeColor = (sVal = element.getAttribute( sStroke)).length() > 0 ? TreeViewUtil.makeARGBColor( sVal) : initLookColor;
			dispSettings.setTreeColor( treeColor);
			final String sNodeText = "nodeText";
			Color nodeTextColor = (sVal = element.getAttribute( sNodeText)).length() > 0 ? TreeViewUtil.makeARGBColor( sVal) : initLookColor;
			dispSettings.setInteriorNodeTextColor( nodeTextColor);
			final String sNodeBorderColor = "nodeBorderColor";
			Color borderColor = (sVal = element.getAttribute( sNodeBorderColor)).length() > 0 ? TreeViewUtil.makeARGBColor( sVal) : initLookColor;
			dispSettings.setNodeBorderColor( borderColor);
			final String sLinkText = "linkText";
			Color linkTextColor = (sVal = element.getAttribute( sLinkText)).length() > 0 ? TreeViewUtil.makeARGBColor( sVal) : initLookColor;
			dispSettings.setExteriorNodeTextColor( linkTextColor);
			final String sLinkColor = "linkColor";
			Color linkColor = (sVal = element.getAttribute( sLinkColor)).length() > 0 ? TreeViewUtil.makeARGBColor( sVal) : initLookColor;
			dispSettings.setLinkColor( linkColor);
			final String sPredictor = "predictorHightlight";
			if ((sVal = element.getAttribute( sPredictor)).length() > 0) {// apply the highlight color, keeping the current alpha
				Paint predictedFill =dispSettings.getDominantCategoryHighlightPaint();
				if (element != null && predictedFill instanceof Color) {
					int initAlpha = ((Color)predictedFill).getAlpha();
					// With the override set and the highlight already transparent, the node
					// background paint is used instead of the model's predictorHightlight color,
					// so the highlight blends into the node fill.
					if (initAlpha == 0 && mHilightOverride) predictedFill = (Color) dispSettings.getNodeBkndPaint();
					else {
						Color colorVal = TreeViewUtil.makeARGBColor( sVal);
						// The model supplies only the RGB part; the alpha already in the settings
						// is kept, so the show or hide state set by setDisplaySettings survives
						// this step.
						predictedFill = new Color( colorVal.getRed(), colorVal.getGreen(), colorVal.getBlue(), initAlpha);
					}
					dispSettings.setDominantCategoryHighlightPaint(predictedFill);
				}
			}
		}
	}

	/**
	 * Saves the fill and text colors of the treeview to the colorData element.
	 *
     * @param  dispSettings  The current display settings
	 */
	private void saveFillColors(ITreeDisplaySettings dispSettings) {
		Element colorElement = null;
		NodeList nodeList = mDom.getElementsByTagName("colorData");
		if (nodeList.getLength() > 0) {
			colorElement = (Element) nodeList.item(0);
		}
		else {
			colorElement = mDom.createElement( "colorData");
			mDom.getFirstChild().appendChild(colorElement);
		}

		Paint bkndFillColor = dispSettings.getTreeBkndPaint();

		// Only plain Color paints are saved; textures and gradients are left as already stored in
		// the model.
		if (colorElement != null && bkndFillColor instanceof Color)
			colorElement.setAttribute( "bkndFill", TreeViewUtil.getColorValue( (Color) bkndFillColor));

		Paint nodeFillColor = dispSettings.getNodeBkndPaint();

		if (colorElement != null && nodeFillColor instanceof Color)
			colorElement.setAttribute( "nodeFill", TreeViewUtil.getColorValue( (Color) nodeFillColor));

		Color strokeColor = dispSettings.getTreeColor();

		if (colorElement != null && strokeColor instanceof Color)
			colorElement.setAttribute( "stroke", TreeViewUtil.getColorValue( strokeColor));

		Color nodeTextColor = dispSettings.getInteriorNodeTextColor();

		if (colorElement != null && nodeTextColor instanceof Color)
			colorElement.setAttribute( "nodeText", TreeViewUtil.getColorValue( nodeTextColor));

		Color linkTextColor = dispSettings.getExteriorNodeTextColor();

		if (colorElement != null && linkTextColor instanceof Color)
			colorElement.setAttribute( "linkText", TreeViewUtil.getColorValue( linkTextColor));

		Color borderColor = dispSettings.getNodeBorderColor();

		if (colorElement != null && borderColor instanceof Color)
			colorElement.setAttribute("nodeBorderColor", TreeViewUtil.getColorValue( borderColor));

		Color linkColor = dispSettings.getLinkColor();

		if (colorElement != null && linkColor instanceof Color)
			colorElement.setAttribute( "linkColor", TreeViewUtil.getColorValue( linkColor));

		Paint predictedFill =dispSettings.getDominantCategoryHighlightPaint();

		if (colorElement != null && predictedFill instanceof Color)
			colorElement.setAttribute( "predictorHightlight", TreeViewUtil.getColorValue( (Color) predictedFill));
	}

	/**
	 * Creates a list of catCount TexturePaint instances for use in painting
	 * the bars in the bar chart of each target category
	 * @param catCount int number of target categories
	 * @param colorArray Color[] array for backdrop color for tree rendering
	 * @return array of TexturePaint instances
	 */
	private ArrayList GetPatterns( int catCount, Color[] colorArray) {
		ArrayList colorList = new ArrayList(catCount);
		Color linePaint = Color.white;
		Paint BgPaint = linePaint ;
		int nPatternSize = 8;
		Point chartPoint = new Point(0, 0);
		Point termPoint = new Point(0, 0);

		for (int i=0; i < catCount; i++) {

			BufferedImage img = new BufferedImage( nPatternSize, nPatternSize, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = img.createGraphics();
			// colorArray[i] is indexed without a length check, so a palette shorter than catCount
			// throws here. With no palette each tile is black with white lines.
			Paint fillColor = (colorArray != null ? colorArray[i] : Color.black);
			g2.setPaint(fillColor);
			g2.fillRect(0, 0, nPatternSize, nPatternSize);
			g2.setPaint(BgPaint);

			// Index 4 has no line case in getXYPatternPos and is drawn as a dot instead. Indices
			// are taken modulo 8, so category 12 repeats the dot pattern only through this check,
			// since 12 % 8 is 4 but i == 4 fails.
			if (i == 4) g2.fillOval(0, 0, 5, 5);
			else {
				for (int j = 0; j < nPatternSize; j++) {
					// The same two Point objects are reused for every line, and each call
					// overwrites both ends.
					getXYPatternPos( i % nPatternSize, j, chartPoint, termPoint);
					g2.drawLine(chartPoint.x, chartPoint.y, termPoint.x, termPoint.y);
				}
			}
			Rectangle r = new Rectangle(0, 0, nPatternSize, nPatternSize);
			TexturePaint tp = new TexturePaint( img, r);
			colorList.add( tp);
		}

		return colorList;
	}

	/**
	 * Sets two specified points in the passed in Point parameters (p1, p2)
	 * for use in drawLine for filling in the tree node(s) pattern
	 *
	 * @param nPattern - index to position type
	 * @param j - int
	 * @param chartPoint - Point - used for x & y position
	 * @param termPoint - Point - used for x & y position
	 */
	private void getXYPatternPos( int nPattern, int j, Point chartPoint,
							   Point termPoint) {
		switch( nPattern) {
			case 0:
				chartPoint.x = 0; chartPoint.y = j * 2;
				termPoint.x = 8; termPoint.y = j * 2;
				break;
			case 1:
				chartPoint.x = 0; chartPoint.y = j * 2;
				termPoint.x = j * 2; termPoint.y = 8;
				break;
			case 2:
				// Lines are spaced 3 pixels apart starting at x = 1, so in an 8-pixel tile only x
				// = 1, 4 and 7 fall inside.
				chartPoint.x = 1 + j * 3; chartPoint.y = 0;
				termPoint.x = 1 + j * 3; termPoint.y = 8;
				break;
			case 3:
				chartPoint.x = j * 2; chartPoint.y = 0;
				termPoint.x = j * 2; termPoint.y = 8;
				break;
			case 5:
				chartPoint.x = j * 2; chartPoint.y = 0;
				termPoint.x = 0; termPoint.y = j * 2;
				break;
			case 6:
				// j % 1 is always 0, so case 6 always draws horizontal lines, the same as case 0.
				if (j % 1 == 0) {
					chartPoint.x = 0; chartPoint.y = j * 2;
					termPoint.x = 8; termPoint.y = j * 2;
				}
				else {
					chartPoint.x = j * 2; chartPoint.y = 0;
					termPoint.x = j * 2; termPoint.y = 8;
				}
				break;
			case 7:
				chartPoint.x = 0; chartPoint.y = j * 3;
				termPoint.x = j * 3; termPoint.y = 0;
				break;
		}
	}

	/**
	 * Creates a list of catCount GradientPaint instances for use in painting
	 * the bars in the bar chart of each target category
	 * @param catCount int number of target categories
	 * @param colorArray Color[] of fill colors
	 * @return array of GradientPaint instances
	 */
	private ArrayList GetGradients( int catCount, Color[] colorArray){
		ArrayList colorList = new ArrayList(catCount);
        int patternSize = 8;
        Color topPaint = new Color( 224, 224, 224);
		for (int i=0; i < catCount; i++) {
			// The gradient is cyclic over an 8-pixel diagonal, from light grey to the category
			// color. colorArray must hold at least catCount entries.
			GradientPaint gradient = new GradientPaint(0f, 0f, topPaint, (float)patternSize, (float)patternSize, colorArray[i] , true);
			colorList.add( gradient);
		}

		return colorList;
	}

	public class DurationFormat extends SimpleDateFormat {
		/**
		 * Constructs a duration formatter for the given pattern and locale.
		 */
		public DurationFormat(String pattern, Locale locale) {
			super(pattern, locale);
		}

		/**
		 * Formats a User Defined Time into a date/time string and appends the result to
		 * the given StringBuffer.  This method is used
		 * to format User Defined Time values in the Tree View.
		 * The time of day of the given date is formatted with this pattern,
		 * preceded by a day count.
		 * @param date The time value to be formatted into a date/time string.
		 * @param toAppendTo the string buffer for the returning date/time string.
		 * @param fieldPosition keeps track of the position of the field within the returned string.
		 * @return the formatted date/time string.
		 */
		@Override
		public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition)
		{
	        // Only the hour, minute and second of the given date are kept; the year, month and day
	        // are fixed, so any day part carried in the date is dropped before formatting.
	        GregorianCalendar cal = new GregorianCalendar( 1970, 1, 1, date.getHours(), date.getMinutes(), date.getSeconds());
	        // A fresh formatter is built on every call from this pattern and the model's numeric
	        // locale, so a change to the numeric locale after construction still takes effect
	        // here.
	        SimpleDateFormat formatter = new SimpleDateFormat( toPattern(), getNumericLocale());
			// The value prepended is the count of whole days in the given date's millisecond
			// time since the epoch.
			long iDay = date.getTime() / 86400000L;
	        toAppendTo.append( iDay + " " + formatter.format( cal.getTime()));
			return toAppendTo;
		}
	}
}   //  TreeDisplay
