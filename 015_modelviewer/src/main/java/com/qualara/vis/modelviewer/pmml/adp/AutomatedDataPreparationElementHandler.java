/*
 * Reads an ADP model out of a parsed PMML document into the shared DataModel. The first
 * AutomatedDataPreparation element marks the model as ADP. Field extension info from the whole
 * document is loaded first; then each Summary child is walked, and its ProcessingSummary,
 * StepSummary and VariableSummary elements become data-model entries, while UnivariateStats
 * children become univariate statistics. Each private make method handles one element and writes
 * straight into the inherited dataModel. A missing or malformed required attribute ends parsing
 * with BadPMMLException.
 */
package com.qualara.vis.modelviewer.pmml.adp;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.ProcessingSummary;
import com.qualara.vis.modelviewer.datamodel.ProcessingSummary.ProcessingSummaryAttribute;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.datamodel.StepSummary.StepKey;
import com.qualara.vis.modelviewer.datamodel.StepSummary.StepSummaryAttribute;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;
import com.qualara.vis.modelviewer.pmml.UnivariateStatsHandler;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*S
 * Handle ADP model.
 */
public class AutomatedDataPreparationElementHandler extends ElementHandler {

	
	public AutomatedDataPreparationElementHandler(DataModel pojo) {
		super(pojo);
	}

	@Override
	public void process(Document document) throws ModelViewerException {
		// getElementsByTagName searches the whole document, so the element need not be the root. A
		// document without it is left untouched, and the model type is not set.
		NodeList nodes = document.getElementsByTagName(AdpPmmlTags.ELE_AutomatedDataPreparation);
		if (null != nodes && nodes.getLength() > 0) {
			dataModel.setModelType(DataModel.ModelType.ADP);
			// Field extension parsing runs before any summary is read, so the variable info and
			// target are already in dataModel when the summaries are added.
			new FieldExtensionInfoElementHandler(dataModel).process(document);
			
			// Only the first AutomatedDataPreparation element is read, and any further ones are
			// skipped.
			Node node = nodes.item(0);
			NodeList children_1 = node.getChildNodes(); 
			if (null != children_1 && children_1.getLength() > 0) {
				
				for (int i = 0; i < children_1.getLength(); i++) {
					Node child_1 = children_1.item(i);
					// The ELEMENT_NODE check skips the text and comment nodes between elements.
					// Names are compared exactly, so unknown children are ignored.
					if(child_1.getNodeType() == Node.ELEMENT_NODE){
						if(child_1.getNodeName().equals(AdpPmmlTags.ELE_Summary)){
							NodeList children_2 = child_1.getChildNodes();
							if (null != children_2 && children_2.getLength() > 0) {
								for (int j = 0; j < children_2.getLength();j++) {
									Node child_2 = children_2.item(j);
									if(child_2.getNodeType() == Node.ELEMENT_NODE){
										if(child_2.getNodeName().equals(AdpPmmlTags.ELE_ProcessingSummary)){
											makeProcessingSummary(child_2);
										}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_StepSummary)){
											makeStepSummary(child_2);
										}else if(child_2.getNodeName().equals(AdpPmmlTags.ELE_VariableSummary)){
											makeVariableSummary(child_2);
										}
									}
								}
							}
						}
						else if(child_1.getNodeName().equals(AdpPmmlTags.ELE_UnivariateStats)){
							// UnivariateStats is handled as a direct child of
							// AutomatedDataPreparation, not of Summary.
							dataModel.addUnivarStatsMap(new UnivariateStatsHandler().process(child_1));
						}
					}
				}
			}
			
		}
		
	}
	
	
	/**
	 * Adds the field attribute of each FieldRef child to the variable summary in document order.
	 * Other children are ignored.
	 */
	private void makeVariableSummary(Node node) {
		NodeList fieldNodes = node.getChildNodes();
		for (int i = 0; i < fieldNodes.getLength(); i++) {
			Node fieldNode = fieldNodes.item(i);
			if(fieldNode.getNodeType() == Node.ELEMENT_NODE && fieldNode.getNodeName().equals("FieldRef")){
				Element e = (Element)fieldNode;
				dataModel.addVariableSummary(e.getAttribute("field"));
			}
		}
	}


	/**
	 * Requires all eight attributes, parses each as an int and builds one ProcessingSummary. It
	 * then sets the warning flags from the Warning children before storing the result on
	 * dataModel.
	 */
	private void makeProcessingSummary(Node node) throws BadPMMLException{
		Map<String, String> pMap = ElementHandler.getAttributes(node);
		String onufv = pMap.get(ProcessingSummaryAttribute.originalFieldsNotUsed.toString());
		String oiv = pMap.get(ProcessingSummaryAttribute.originalIputFields.toString());
		String rcfn = pMap.get(ProcessingSummaryAttribute.recommendedConstructed.toString());
		String rdttf = pMap.get(ProcessingSummaryAttribute.recommendedDerivedFromDateTime.toString());
		String rufn = pMap.get(ProcessingSummaryAttribute.recommendedOriginalFields.toString());
		String rtf = pMap.get(ProcessingSummaryAttribute.recommendedTotal.toString());
		String rtof = pMap.get(ProcessingSummaryAttribute.recommendedTransformationsOfOriginalFields.toString());
		String t = pMap.get(ProcessingSummaryAttribute.target.toString());
		// One missing attribute fails the whole element. For example, an absent recommendedTotal
		// gives a BadPMMLException listing every required name.
		if(null == onufv || null == oiv || null == rcfn || null == rdttf || null == rufn || null == rtf || null == rtof || null == t ){
			throw new BadPMMLException("ProcessingSummary need the following required attributes: " +
					"target, originalIputFields, recommendedTotal, recommendedOriginalFields, recommendedTransformationsOfOriginalFields, recommendedDerivedFromDateTime, recommendedConstructed, originalFieldsNotUsed");
		}
		ProcessingSummary rst = null;
		// Integer.parseInt accepts only whole decimal numbers in int range: "12" passes, but
		// "12.0" or "" throws NumberFormatException, which is rethrown as BadPMMLException with
		// the parser's message. rst is therefore never null once this block completes.
		try{
			int onufvNum = Integer.parseInt(onufv);
			int oivNum = Integer.parseInt(oiv);
			int rcfnNum = Integer.parseInt(rcfn);
			int rdttfNum = Integer.parseInt(rdttf);
			int rufnNum = Integer.parseInt(rufn);
			int rtfNum = Integer.parseInt(rtf);
			int rtofNum = Integer.parseInt(rtof);
			int tNum = Integer.parseInt(t);
			 // The constructor order differs from the reading order: target comes first and
			 // originalFieldsNotUsed last, the same order as the names in the error message.
			 rst = new ProcessingSummary(tNum,
					oivNum,
					rtfNum,
					rufnNum,
					rtofNum,
					rdttfNum,
					rcfnNum,
					onufvNum);
		}catch(NumberFormatException e){
			throw new BadPMMLException("All the values of attributes in ProcessingSummary should be integer. " + e.getMessage());
		}
		
		//warning.
		NodeList children = node.getChildNodes();
		if(null != children ){
			for (int i  = 0 ; i < children.getLength(); i++) {
				Node child = children.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE && AdpPmmlTags.ELE_Warning.equals(child.getNodeName())){
					String v = ((Element)child).getAttribute("value");
					if(AdpPmmlTags.VAL_Warning_noRecommendedField.equals(v)){
						rst.setNoRecommendedField(true);
					}else if(AdpPmmlTags.VAL_Warning_noConstructedField.equals(v)){
						rst.setNoConstructedField(true);
					}
				}
			}
		}
		dataModel.setProcessingSummary(rst);
	}
	
	
	
	/**
	 * Maps the stepKey attribute onto a StepKey, collects the step's Action children through
	 * ActionHandler, and adds the resulting StepSummary to dataModel.
	 */
	private void makeStepSummary(Node node) throws BadPMMLException{
		Map<String, String> pojoMap = ElementHandler.getAttributes(node);
		String stepKey = pojoMap.get(StepSummaryAttribute.stepKey.toString());
		StepKey key = null;
		// Names must equal the enum constant names exactly. "Outliers" selects StepKey.Outliers,
		// but "outliers" falls through to the exception. A missing attribute also falls through,
		// giving "Invalid StepKey: null".
		if(StepKey.TextFields.name().equals(stepKey)){
			key = StepKey.TextFields;
		}else if(StepKey.DateAndTimeFeatures.name().equals(stepKey)){
			key = StepKey.DateAndTimeFeatures;
		}else if(StepKey.ScreenFeatures.name().equals(stepKey)){
			key = StepKey.ScreenFeatures;
		}else if(StepKey.CheckType.name().equals(stepKey)){
			key = StepKey.CheckType;
		}else if(StepKey.Outliers.name().equals(stepKey)){
			key = StepKey.Outliers;
		}else if(StepKey.ContinuousFeatures.name().equals(stepKey)){
			key = StepKey.ContinuousFeatures;
		}else if(StepKey.CategoricalFeatures.name().equals(stepKey)){
			key = StepKey.CategoricalFeatures;
		}else if(StepKey.Target.name().equals(stepKey)){
			key = StepKey.Target;
		}else if(StepKey.MissingValues.name().equals(stepKey)){
			key = StepKey.MissingValues;
		}else{
			throw new BadPMMLException("Invalid StepKey: " + stepKey);
		}
		StepSummary rst = new StepSummary(key,0,0);
		NodeList children = node.getChildNodes();
		if(null != children ){
			for (int i  = 0 ; i < children.getLength(); i++) {
				Node child = children.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE && AdpPmmlTags.ELE_Action.equals(child.getNodeName())){
					// Any Action without reasonKey aborts the whole step with BadPMMLException, so
					// no StepSummary is added for it.
					rst.addAction(new ActionHandler().process(child));
				}
			}
		}
		dataModel.addStepSummary(rst);
	}

	

	
	
	
}
