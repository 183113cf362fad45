/*
 * Turns one Action element into an Action object by reading its attributes into a map and copying
 * the known ones across. Both the step summaries and the field extensions of the ADP parsers use
 * it.
 */
package com.qualara.vis.modelviewer.pmml.adp;

import com.qualara.vis.modelviewer.datamodel.Action;
import com.qualara.vis.modelviewer.datamodel.Action.ActionAttribute;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.pmml.ElementHandler;

import java.util.Map;

import org.w3c.dom.Node;

/*S
 * Parse the action part of FieldExtedInfo
 */
public class ActionHandler {

	public ActionHandler(){
	}
	
	
	/*S
	 * Parse the action part of FieldExtedInfo
	 * @Param - node: the action node.
	 */
	public Action process(Node node) throws BadPMMLException{
		Map<String, String> attr = ElementHandler.getAttributes(node); 
		String rk = attr.get(ActionAttribute.reasonKey.toString());
    	// reasonKey is the only required attribute, and an Action element without it stops parsing
    	// with BadPMMLException before any object is made.
    	if(null == rk)throw new BadPMMLException("reasonKey attributes are required in Action.");
		Action rst = new Action(rk);
		// The other attributes are optional. A missing key gives null from Map.get, and that null
		// reaches the setter as is.
		rst.setStepKey(attr.get(ActionAttribute.stepKey.toString()));
		rst.setNumOfFields(attr.get(ActionAttribute.numOfFields.toString()));
		rst.setParameter(attr.get(ActionAttribute.parameter.toString()));
		rst.setParameter2(attr.get(ActionAttribute.parameter2.toString()));
		rst.setParameter3(attr.get(ActionAttribute.parameter3.toString()));
		return rst;
	}
	

}
