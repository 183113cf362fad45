/*
 * Collects per-field extension data for ADP models. For each Extension element whose parent is a
 * DataField or DerivedField, the parent field is read into a FieldExtendedInfo holding its
 * actions, source fields, class, usage type, predictive power and, when the last action is
 * Construct, an Apply expression tree. Fields classed as weights are dropped and also removed from
 * the data dictionary. The rest are added to dataModel, and an enabled target or
 * transformed-target field is recorded as the model target. makeApply recurses through nested
 * Apply elements, and each other make method reads one child element.
 */
package com.qualara.vis.modelviewer.pmml.adp;

import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.Action.ReasonKey;
import com.qualara.vis.modelviewer.datamodel.Apply;
import com.qualara.vis.modelviewer.datamodel.Apply.ApplyAttribute;
import com.qualara.vis.modelviewer.datamodel.ClassOfField;
import com.qualara.vis.modelviewer.datamodel.ClassOfField.ClassOfFieldAttribute;
import com.qualara.vis.modelviewer.datamodel.ClassOfField.ClassOfFieldValues;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.PMMLParsingException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldExtensionInfoElementHandler extends ElementHandler {
	
	public FieldExtensionInfoElementHandler(DataModel pojo) {
		super(pojo);
	}

	@Override
	public void process(Document document) throws ModelViewerException {
		// The search covers the whole document, so it also finds Extension elements under other
		// parents; the parent-name check below skips those.
		NodeList extensionNodes = document.getElementsByTagName("Extension");
		if(null != extensionNodes && extensionNodes.getLength()> 0){
			for (int i = 0; i < extensionNodes.getLength(); i++) {
				Node n = extensionNodes.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE){
					Node parent = n.getParentNode();
					if(parent.getNodeName().equals("DataField") || parent.getNodeName().equals("DerivedField")){
						// The whole parent field is parsed, reading all of its Extension children,
						// not only the one found here.
						FieldExtendedInfo fei = makeFieldExtendedInfo(parent);
						if(isUseful(fei)){//remove weight and other useless info.
							dataModel.addVariableInfo(fei);
							//target
							ClassOfField cof = fei.getClassOfField();
							String usageType = fei.getUsageType();
							// usageType must equal "enable" exactly. When several enabled target
							// fields exist, each later one overwrites the earlier target, so the
							// last in document order wins.
							if(null != cof  && null != usageType && usageType.equals("enable")){
								if(cof.getValue() == ClassOfFieldValues.TARGET || cof.getValue() == ClassOfFieldValues.TRANSFORMED_TARGET ){
									dataModel.setTarget(fei.getVariableName());
								}
							}
						}
					}
				}
			}
		}
	}

	
	
	
	/*S
	 * Make Field_Extended_Into pojo object.
	 */
	private FieldExtendedInfo makeFieldExtendedInfo(Node parentNode) throws PMMLParsingException {
		Map<String, String> attributes = getAttributes(parentNode);
		String key = attributes.get("name");
		FieldExtendedInfo rst = new FieldExtendedInfo(key);
		
		// Only a DerivedField parent is flagged as derived here.
		if("DerivedField".equals(parentNode.getNodeName())){
			rst.setDerived(true);
		}
		
		NodeList children_1 = parentNode.getChildNodes();
		if (null != children_1) {
			for (int i = 0; i < children_1.getLength(); i++) {
				Node child_1= children_1.item(i);
				if(child_1.getNodeType() == Node.ELEMENT_NODE){
					if(child_1.getNodeName().equals("Extension")){
						NodeList children_2 = child_1.getChildNodes();
						if (null != children_2 && children_2.getLength() > 0) {
							for (int j = 0; j < children_2.getLength(); j++) {
								Node child_2 = children_2.item(j);
								if(child_2.getNodeType() == Node.ELEMENT_NODE){
									if(child_2.getNodeName().equals(AdpPmmlTags.ELE_Action)){
										rst.addAction(makeAction(child_2));
									}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_SourceField)){
										Element e = (Element)child_2;
										rst.addSourceFields(e.getAttribute("value"));
									}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_ClassOfField)){
										rst.setClassOfField(makeClassOfField(child_2));
									}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_UsageType)){
										Element e = (Element)child_2;
										rst.setUsageType(e.getAttribute("value"));
									}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_PredictivePower)){
										Element e = (Element)child_2;
										try {
											// A non-numeric value such as "high" makes
											// Double.parseDouble throw, and that is rethrown as
											// PMMLParsingException. An absent attribute yields
											// DOM's empty string, which fails the same way.
											rst.setPredictivePower(Double.parseDouble(e.getAttribute("value")));
										} catch (NumberFormatException e1) {
											throw new PMMLParsingException(e1);
										}
									}
								}
							}
						}
					}else if(child_1.getNodeName().equals("Apply") && null != rst.getActions() && rst.getActions().size() > 0){
						Action lastAction = rst.getActions().get(rst.getActions().size()-1);
						// Only the last collected Action decides. If it has any other reason key,
						// the Apply is ignored even when an earlier Action is Construct.
						if(lastAction.getReasonKey() == ReasonKey.Construct){//assumption: The apply pms is the leaf node of "construct" action.
							rst.setApply(makeApply(child_1));
						}
					}
				}
			}
		}
		return rst;
	}
	
	/**
	 * Builds an Apply tree recursively, and the function attribute is required. FieldRef sets the
	 * field name and Constant sets the constant text. Nested Apply children become the left
	 * operand first and the right operand after that.
	 */
	private Apply makeApply(Node applyNode) throws BadPMMLException {
		Map<String, String> attributes = getAttributes(applyNode);
		String fun = attributes.get(ApplyAttribute.function.name());
		if(null == fun)throw new BadPMMLException("function attribute is required in Apply.");
		Apply rst = new Apply(fun);
		
		NodeList children = applyNode.getChildNodes();
		// Children are scanned whenever the node list has at least one node; that count includes
		// text nodes.
		if(null != children && children.getLength() > 0 ){
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(child.getNodeName().equals("Apply")){
						if(null == rst.getLeft()){//Set value to left node if none.
							rst.setLeft(makeApply(child));
						}else{
							rst.setRight(makeApply(child));//Otherwise, set value to the right node.
						}
					}else if(child.getNodeName().equals("FieldRef")){
						Element e = (Element)child;
						rst.setField(e.getAttribute("field"));
					}else if(child.getNodeName().equals("Constant")){
						// getTextContent returns the element's text, including the text of any
						// descendants, unparsed.
						rst.setConstant(child.getTextContent());
					}
				}
			}
		}
		return rst;
	}


	/*S
	 * @Param - classOfN: ClassOfField node passed in.
	 */
	private ClassOfField makeClassOfField(Node classOfN) throws BadPMMLException{
		Map<String, String> attributes = getAttributes(classOfN);
		String val = attributes.get(ClassOfFieldAttribute.value.toString());
		if(null == val)throw new BadPMMLException("value attribute is required in ClassOfField.");
		return new ClassOfField(val);
	}
	
	

	/*S
	 * @Param - actionN: action Node passed in.
	 */
	private Action makeAction(Node actionN) throws BadPMMLException {
		ActionHandler ah = new ActionHandler();
		return ah.process(actionN);
	}
	
	
	/*NOTE
	 * Remove some useless field extension info object according to ClassOfField.
	 */
	private boolean isUseful(FieldExtendedInfo fi){
		ClassOfField cof = fi.getClassOfField();
		// Fields with no class, or with a class whose value is null, are kept.
		if(null == cof || null == cof.getValue())return true;
		if(cof.getValue() == ClassOfFieldValues.ANALYSIS_WEIGHT || cof.getValue() == ClassOfFieldValues.FREQUENCY_WEIGHT){
			// Besides being rejected, a weight field is removed from dataModel's data dictionary
			// under its variable name.
			this.dataModel.getDataDictionary().remove(fi.getVariableName());
			return false;
		}
		
		
		return true;
	}
	
}
