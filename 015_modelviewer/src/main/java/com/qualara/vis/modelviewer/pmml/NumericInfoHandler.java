/*
 * Converts a PMML NumericInfo element into a NumericInfo object. Summary statistics come from
 * attributes read through ElementParser, the 25th and 75th quantiles from Quantile elements, and
 * skewness from a matching Extension element. A NumberFormatException raised anywhere in the block
 * is rethrown as BadPMMLException.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.NumericInfo;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.pmml.adp.AdpPmmlTags;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>NumericInfoHandler</code> builds a <code>NumericInfo</code> from a PMML "NumericInfo" element.
 */
public class NumericInfoHandler {

	/**
	 * Process a "NumericInfo" DOM node.
	 * 
	 * @param node
	 * @return a <code>NumericInfo</code> object
	 * @throws BadPMMLException 
	 */
	public static NumericInfo process(Node node) throws BadPMMLException {
		NumericInfo numericInfo = new NumericInfo();
		// The node must be an Element; any other node type fails this cast.
		Element element = (Element) node;

		try {
			numericInfo.setMean(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.mean.name()));
			numericInfo.setMinimum(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.minimum.name()));
			numericInfo.setMaximum(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.maximum.name()));
			numericInfo.setStandardDeviation(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.standardDeviation.name()));
			numericInfo.setMedian(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.median.name()));
			numericInfo.setInterQuartileRange(ElementParser.getDoubleAttributeValue(element, NumericInfo.NumericInfoAttribute.interQuartileRange.name()));
	
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList quantileList = element.getElementsByTagName("Quantile");
			int quantileCount = quantileList.getLength();
			for (int i = 0; i < quantileCount; i++) {
				Element quantileElement = (Element) quantileList.item(i);
				int limit = ElementParser.getIntAttributeValue(quantileElement, "quantileLimit");
				
				// Only limits 25 and 75 are kept. Other quantiles are ignored, and a repeated
				// limit keeps the last value.
				if (limit == 25)
					numericInfo.setQuantile25(ElementParser.getDoubleAttributeValue(quantileElement, "quantileValue"));
				else if (limit == 75)
					numericInfo.setQuantile75(ElementParser.getDoubleAttributeValue(quantileElement, "quantileValue"));
			}
	
			NodeList extList = element.getElementsByTagName("Extension");
			for (int i = 0; i < extList.getLength(); i++) {
				Element extElement = (Element) extList.item(i);
				String name = extElement.getAttribute("name");
				// Extensions whose name is not the skewness tag are ignored. The value goes
				// through the Double constructor, so bad text throws NumberFormatException, which
				// is caught below.
				if (null != name && name.equals(AdpPmmlTags.ELE_skewness)) {
					numericInfo.setSkewness(new Double(extElement.getAttribute("value")));
				}
			}
			
		} catch (NumberFormatException e) {
			throw new BadPMMLException(e);
		}

		return numericInfo;
	}
}
