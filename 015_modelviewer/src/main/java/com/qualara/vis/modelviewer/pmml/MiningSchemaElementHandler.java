/*
 * Builds the data model's MiningSchema from the first PMML MiningSchema element. process walks its
 * direct MiningField children, makeMiningField turns each one into a MiningField keyed by name,
 * and the finished schema is stored in the data model. makeMiningField reads the element's
 * attributes through getAttributes, then its Extension children, which can set the importance
 * again or mark the field as derived.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.datamodel.common.MiningSchema;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class to handle the MiningSchema element in PMML.
 *
 */
public class MiningSchemaElementHandler extends ElementHandler {

	/**
	 * Constructor.
	 * @param dataModel
	 */
	public MiningSchemaElementHandler(DataModel dataModel) {
		super(dataModel);
	}

	public void process(Document document) throws ModelViewerException {
		NodeList nodeList = document.getElementsByTagName("MiningSchema");
		// Without a MiningSchema element the data model is left unchanged. With one, a schema is
		// set even when it holds no MiningField children.
		if (null != nodeList && nodeList.getLength() > 0) {
			MiningSchema miningSchema = new MiningSchema();
			Node node = nodeList.item(0);
			if (node.hasChildNodes()) {
				// Only direct children named MiningField are used; other node types and names are
				// skipped.
				nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					if (nodeList.item(i).getNodeName().equals("MiningField")) {
						MiningField miningField = makeMiningField(nodeList.item(i));
						miningSchema.put(miningField.getName(), miningField);
					}
				}
			}
			dataModel.setMiningSchema(miningSchema);
		}
	}

	/**
	 * Fill a {@link MiningField} object from a PMML "MiningField" element node.
	 * 
	 * @param node
	 * @return
	 * @throws BadPMMLException
	 */
	private MiningField makeMiningField(Node node) throws BadPMMLException {
		Map<String, String> map = getAttributes(node);
		
		String name = map.get(MiningField.MiningFieldAttribute.name.name());
		// name is the only required attribute; the string attributes set below may be null when
		// absent.
		if (null == name) {
			throw new BadPMMLException("Attribute 'name' is required in MiningField.");
		}
		
		MiningField miningField = new MiningField(name);
		miningField.setInvalidValueTreatment(map.get(MiningField.MiningFieldAttribute.invalidValueTreatment.name()));
		miningField.setMissingValueTreatment(map.get(MiningField.MiningFieldAttribute.missingValueTreatment.name()));
		miningField.setMissingValueReplacement(map.get(MiningField.MiningFieldAttribute.missingValueReplacement.name()));
		miningField.setOptype(map.get(MiningField.MiningFieldAttribute.optype.name()));
		miningField.setOutliers(map.get(MiningField.MiningFieldAttribute.outliers.name()));
		miningField.setUsageType(map.get(MiningField.MiningFieldAttribute.usageType.name()));

		// Any number parse failure in this block, including inside Extension children, comes out
		// as BadPMMLException rather than NumberFormatException.
		try {
			String value = map.get(MiningField.MiningFieldAttribute.importance.name());
			// '__MISSING__' is treated like an absent attribute, so the setter is not called.
			if (null != value && !"__MISSING__".equals(value)) {
				miningField.setImportance(Double.parseDouble(value));
			}

			value = map.get(MiningField.MiningFieldAttribute.lowValue.name());
			if (null != value && !"__MISSING__".equals(value)) {
				miningField.setLowValue(Double.parseDouble(value));
			}

			value = map.get(MiningField.MiningFieldAttribute.highValue.name());
			if (null != value && !"__MISSING__".equals(value)) {
				miningField.setHighValue(Double.parseDouble(value));
			}
				
	
			// Look for Extension sub elements
			NodeList subNodes = node.getChildNodes();
			for (int i = 0; i < subNodes.getLength(); i++) {
				Node subNode = subNodes.item(i);
				if (subNode.getNodeType() == Node.ELEMENT_NODE) {
					if (subNode.getNodeName().equals("Extension")) {
						
						// map is reused for the extension's attributes, since the field's own
						// attributes are no longer needed.
						map = getAttributes(subNode);
						
						// Look for the weight attribute
						String weightAttName = map.get("name");
						String weightAttValue = map.get("value");
	
						if (null != weightAttName && null != weightAttValue) {
							// Importance can be set several times, and the last assignment wins.
							// The order is the importance attribute first, then each Extension in
							// document order, its weight value before any nested Importance
							// elements.
							if (weightAttName.equals("weight") && !"__MISSING__".equals(weightAttValue)) {
								miningField.setImportance(Double.parseDouble(weightAttValue));
							}
						}
	
						// Look for the sub-elements and extract their attributes
						NodeList extensionNodes = subNode.getChildNodes();
						if (null != extensionNodes && extensionNodes.getLength() > 0) {
							for (int j = 0; j < extensionNodes.getLength(); j++) {
								Node subSubNode = extensionNodes.item(j);
								if (subSubNode.getNodeType() == Node.ELEMENT_NODE) {
									map = getAttributes(subSubNode);
	
									// DerivedFieldRef records the referenced field name and flags
									// the mining field as derived.
									if (subSubNode.getNodeName().equals("DerivedFieldRef")) {
										miningField.setDerivedFieldName(map.get("name"));
										miningField.setDerived(true);
										
									} else if (subSubNode.getNodeName().equals("Importance")) {
										value = map.get("value");
										if (value != null && !"__MISSING__".equals(value)) {
											miningField.setImportance(Double.parseDouble(value));
										}
									} 
									
								}
							}
						}
						
					}
				}
			}


		} catch (NumberFormatException e) {
			throw new BadPMMLException("Invalid number: " + e.getMessage());
			
		}

		return miningField;
	}


}
