/*
 * Reads a UnivariateStats element into a UnivariateStats object named by its field attribute. It
 * fills numeric info, discrete statistics, counts and continuous statistics from matching child
 * elements, and turns number-parse errors in Counts and ContStats into BadPMMLException.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.Array;
import com.qualara.vis.modelviewer.datamodel.ContStats;
import com.qualara.vis.modelviewer.datamodel.Counts;
import com.qualara.vis.modelviewer.datamodel.DiscrStats;
import com.qualara.vis.modelviewer.datamodel.UnivariateStats;
import com.qualara.vis.modelviewer.exception.BadPMMLException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnivariateStatsHandler {

    /**
     * A missing field attribute throws IllegalArgumentException rather than BadPMMLException.
     * Children are examined only when the node has attributes, and only direct element children
     * count; an unrecognized name is ignored, and a repeated one replaces the earlier value.
     */
    public UnivariateStats process(Node node) throws BadPMMLException {
        String name = ElementHandler.getAttributes(node).get(UnivariateStats.UnivariateStatsAttribute.field.name());
        if (null == name) {
            throw new IllegalArgumentException("field attribute is required in UnivariateStats.");
        }
        UnivariateStats us = new UnivariateStats(name);
        if (node.hasAttributes()) {
            NodeList list = node.getChildNodes();
            int len = list.getLength();
            for (int i = 0; i < len; i++) {
                Node iNode = list.item(i);
                if (iNode.getNodeType() == Node.ELEMENT_NODE) {
                    if (iNode.getNodeName().equals("NumericInfo")) {
                        us.setNumericInfo(NumericInfoHandler.process(iNode));
                    } else if (list.item(i).getNodeName().equals("DiscrStats")) {
                        us.setDiscrStats(makeDiscrStats(list.item(i)));
                    } else if (list.item(i).getNodeName().equals("Counts")) {
                        us.setCounts(makeCounts(list.item(i)));
                    } else if (list.item(i).getNodeName().equals("ContStats")) {
                        us.setContStats(makeContStats(list.item(i)));
                    }
                }
            }
        }
        return us;
    }

    /**
     * Both sums must be numbers: a value such as "abc" fails Double.parseDouble and becomes
     * BadPMMLException. Nested Array elements at any depth are collected in document order.
     */
    private ContStats makeContStats(Node contStatsNode) throws BadPMMLException {
        ContStats cs = new ContStats();
        try {
            Map<String, String> attributes = ElementHandler.getAttributes(contStatsNode);
            String totalSquaresSum = attributes.get(ContStats.ContStatsAttribute.totalSquaresSum.name());
            // Each sum is optional, and an absent attribute leaves that sum unset.
            if (null != totalSquaresSum) {
                cs.setTotalSquaresSum(Double.parseDouble(totalSquaresSum));
            }
            String totalValuesSum = attributes.get(ContStats.ContStatsAttribute.totalValuesSum.name());
            if (null != totalValuesSum) {
                cs.setTotalValueSum(Double.parseDouble(totalValuesSum));
            }
        } catch (NumberFormatException nfe) {
            throw new BadPMMLException("Invalid value of attribute totalSquaresSum or totalValuesSum. "
                    + "They must be numbers.");
        }
        Element contStatsElement = (Element) contStatsNode;
        NodeList arrayList = contStatsElement.getElementsByTagName("Array");
        for (int i = 0; i < arrayList.getLength(); i++) {
            Node arrayNode = arrayList.item(i);
            ArrayHandler handler = new ArrayHandler();
            cs.addArray(handler.process(arrayNode));
        }
        return cs;
    }

    /**
     * The modal value is stored even when the attribute is absent, in which case Map.get gives
     * null. Each nested Array is sorted by its type: STRING or REAL arrays become the category
     * array and INT arrays the frequency array, a later array of the same kind replaces an earlier
     * one, and other types are ignored. Example: a STRING array of three categories followed by an
     * INT array of three counts fills both.
     */
    private DiscrStats makeDiscrStats(Node node) throws BadPMMLException {
        DiscrStats discrStats = new DiscrStats();
        String modalValue = ElementHandler.getAttributes(node).get(DiscrStats.DiscrStatsAttribute.modalValue.name());
        discrStats.setModelValue(modalValue);
        Element discrStatsElement = (Element) node;
        NodeList arrayList = discrStatsElement.getElementsByTagName("Array");
        int size = arrayList.getLength();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Node arrayNode = arrayList.item(i);
                ArrayHandler handler = new ArrayHandler();
                Array arr = handler.process(arrayNode);
                if (arr.getType() == Array.ArrayType.STRING || arr.getType() == Array.ArrayType.REAL) {
                    discrStats.setCategoryArray(arr.toStringArray());
                } else if (arr.getType() == Array.ArrayType.INT) {
                    discrStats.setFrequencyArray(arr.toIntArray());
                }
            }
        }
        return discrStats;
    }

    /**
     * totalFreq is required, while invalidFreq and missingFreq are optional. All three must parse
     * as int, so a value such as 12.5 raises NumberFormatException, which is rethrown as
     * BadPMMLException carrying the parser's message.
     */
    private Counts makeCounts(Node node) throws BadPMMLException {
        Map<String, String> attributes = ElementHandler.getAttributes(node);
        String totalFreq = attributes.get(Counts.CountsAttribute.totalFreq.name());
        if (null == totalFreq) {
            throw new BadPMMLException("totalFreq attribute is required in Counts.");
        }
        try {
            Counts counts = new Counts(Integer.parseInt(totalFreq));

            String invalidFreq = attributes.get(Counts.CountsAttribute.invalidFreq.name());
            if (null != invalidFreq) {
                counts.setInvalidFreq(Integer.parseInt(invalidFreq));
            }
            String missingFreq = attributes.get(Counts.CountsAttribute.missingFreq.name());
            if (null != missingFreq) {
                counts.setMissingFreq(Integer.parseInt(missingFreq));
            }
            return counts;
        } catch (NumberFormatException nfe) {
            throw new BadPMMLException("Invalid value of attribute in Counts. " + nfe.getMessage());
        }
    }
}
