/*
 * Writes chart fit lines into a template document as addFitLine elements. Each one comes from a
 * smoothing statistic that sits directly under a line and uses the linear, polynomial or loess
 * method. save builds each element from the statistic, the line's subgroup setup, an optional
 * confidence-interval region found through the spec's extension map, and the line style.
 * setAvailableStatus runs the same filters to report whether any fit line exists. Equal elements
 * are dropped by comparing attributes and the nested confidenceInterval before insertion.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SaveOptionalFitLines implements IBundleSave {
	@Override
	public void save(Document document, VisualizationSpecification spec, TemplateInfo templateInfo) {
		if (templateInfo.isOptionalFitLinesSelected()) {
			// Collects distinct addFitLine elements; it lives outside the statistic loop so each
			// later statistic is compared with the earlier ones.
			ArrayList<Element> list = new ArrayList<Element>();
			Element root = document.getDocumentElement();

			SmoothStatisticSpecification[] smoothStatList = spec.findDescendantsOfType(SmoothStatisticSpecification.class);
			for (int i = 0; i < smoothStatList.length; i++) {
				SmoothStatisticSpecification stat = smoothStatList[i];
				// Only statistics whose direct parent is a line are treated as fit lines; every
				// other smoothing statistic is skipped.
				if (!(stat.getParent() instanceof LineSpecification)) continue;
				
				if (!isFitlineSmoothStatistic(stat))
					continue;
				
				LineSpecification line = (LineSpecification)stat.getParent();
				Element addFitLine = document.createElement("addFitLine");

				boolean fitlineChecked = false;
				String fitlineType = getFitLineType(stat);
				if (fitlineType != null) {
					addFitLine.setAttribute("type", fitlineType);
					fitlineChecked = true;
				}
				
				// Target is pair when the line has no subgroup aesthetic, or when its graph is an
				// overlay scatter chart even if subgrouped; otherwise it is subgroup.
				if (VariableUtil.getFirstSubgroupAestheticSpec(line) == null ||
						TrinityUtil.isOverlayScatterChart(line.findAncestorOfType(GraphSpecification.class))) {
					addFitLine.setAttribute("target", "pair");
				} else {
					addFitLine.setAttribute("target", "subgroup");
				}
				
				if (stat.getProportion() != null) {
					addFitLine.setAttribute("proportion", stat.getProportion().toString());
				}
				
				if (stat.getKernel() != null) {
					addFitLine.setAttribute("kernel", stat.getKernel().toString());
				}
				
				ExtensionSpecification extension = spec.getExtensionChild();
				if (extension != null) {
					// The extension maps a fit statistic's id to the id of its confidence region;
					// a null or empty entry means no confidenceInterval child. The id is cast to a
					// region statistic, so it must name one.
					String regionID = extension.get(stat.getId());
					if (regionID != null && regionID.length() > 0) {
						RegionStatisticSpecification regionSpec = (RegionStatisticSpecification)spec.getSpecification(regionID);
						if (regionSpec != null) {
							Element confidenceInterval = document.createElement("confidenceInterval");
							if (regionSpec.getAlpha() != null) {
								confidenceInterval.setAttribute("alpha", regionSpec.getAlpha().toString());
							}
							
							if (regionSpec.getPredictIndividuals() != null) {
								confidenceInterval.setAttribute("predictIndividuals", regionSpec.getPredictIndividuals().toString());
							}

							// The same line style goes onto both the confidenceInterval and the
							// addFitLine element when non-data line styles are selected.
							if (templateInfo.isStylesNonDataLineSelected()) {
								TemplateSaveHelper.importStyleElement(document, line.getStyle(""), confidenceInterval);
							}

							addFitLine.appendChild(confidenceInterval);
						}
					} 
				}
				
				if (templateInfo.isStylesNonDataLineSelected()) {
					TemplateSaveHelper.importStyleElement(document, line.getStyle(""), addFitLine);
				}

				// Example: two lines both fitted with a degree-2 polynomial, with target pair and
				// no other attributes, give equal elements, so only the first enters the list.
				if (fitlineChecked) { 
					addWithUnique(list, addFitLine);
				}

				for (Element element : list) {
					TemplateSaveHelper.insertBeforeStyle(root, element);
				}
			}
		}
	}
	
	/**
	 * LOESS maps to loess, and POLYNOMIAL with degree 0, 1, 2 or 3 maps to mean, linear, quadratic
	 * or cubic. Every other case, including LINEAR, a null degree or degree 4, keeps the default
	 * linear, so a non-null value is always returned.
	 */
	private String getFitLineType(SmoothStatisticSpecification stat) {
		String fitlineType = "linear";
		Integer degree = stat.getDegree();
		SmoothMethodType method = stat.getMethod();
		if (method == SmoothMethodType.LOESS) {
			fitlineType = "loess";
		} else if (method == SmoothMethodType.POLYNOMIAL && degree != null) { 
			switch (degree) {
			case 0:
				fitlineType = "mean";
				break;

			case 1:
				fitlineType = "linear";
				break;

			case 2:
				fitlineType = "quadratic";
				break;

			case 3:
				fitlineType = "cubic";
				break;

			default:
				break;
			}
		}
		return fitlineType;
	}
	
	/**
	 * Appends addFitLine only if no element already in the list is equal to it by isNodeEqual, so
	 * the first of a set of equal elements wins.
	 */
	private void addWithUnique(ArrayList list, Element addFitLine) {
		// check unique
		boolean addedSame = false;
		for (Element element : (ArrayList<Element>) list) {
			if (isNodeEqual(addFitLine, element)) {
				addedSame = true;
				break;
			}
		}
		
		if (! addedSame) {
			list.add(addFitLine);
		}		
	}
	
	/**
	 * Equality is one-sided: each attribute of elem1 must appear in elem2 with the same value, but
	 * extra attributes on elem2 are not checked. Both must then hold the same number of
	 * confidenceInterval descendants, and when any exist the first pair is compared recursively;
	 * other children are ignored.
	 */
	private boolean isNodeEqual(Element elem1, Element elem2) {
		boolean result = true;
		
		// attributes
		NamedNodeMap attributes = elem1.getAttributes();
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			Attr attr = (Attr)attributes.item(i);
			String name = attr.getNodeName();
			String value = attr.getNodeValue();
			String obj = elem2.getAttribute(name);
			if (value != null) {
				if (!value.equals(obj)) {
					result = false;
					break;
				}
			}
		}
		
		// child nodes
		if (result) {
			NodeList list = elem1.getElementsByTagName("confidenceInterval");
			NodeList secondlist = elem2.getElementsByTagName("confidenceInterval");
			if (list.getLength() == secondlist.getLength()) {
				if (list.getLength() > 0) {
					result = isNodeEqual((Element)list.item(0), (Element)secondlist.item(0));
				}
			} else {
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * Reports fit lines as available when at least one statistic passes the same parent and method
	 * filters that save applies.
	 */
	public void setAvailableStatus(VisualizationSpecification visSpec,TemplateInfo templateInfo) {
		boolean hasFitLines = false;
		
		SmoothStatisticSpecification[] smoothStatList = visSpec.findDescendantsOfType(SmoothStatisticSpecification.class);
		for (int i = 0; i < smoothStatList.length; i++) {
			SmoothStatisticSpecification stat = smoothStatList[i];
			if (!(stat.getParent() instanceof LineSpecification)) continue;
			
			if (isFitlineSmoothStatistic(stat) && getFitLineType(stat) != null) {
				hasFitLines = true;
				break;
			}
		}
		templateInfo.setHasOptionalFitLines(hasFitLines);
	}
	
	/**
	 * Accepts only the LINEAR, POLYNOMIAL and LOESS smoothing methods; any other method, or null,
	 * returns false.
	 */
	protected boolean isFitlineSmoothStatistic(SmoothStatisticSpecification stat) {
		boolean bRet = false;
		SmoothMethodType method = stat.getMethod();
		if (method == SmoothMethodType.LINEAR || 
				method == SmoothMethodType.POLYNOMIAL ||
				method == SmoothMethodType.LOESS) {
			bRet = true;
		}
		
		return bRet;
	}
}
