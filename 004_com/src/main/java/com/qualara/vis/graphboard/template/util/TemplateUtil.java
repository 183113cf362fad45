/*
 * Holds static lookup tables that are filled once, in the static initialiser, when the class
 * loads. One maps declared variable kinds to CommonFieldType, another maps both ways between
 * VariableType and CommonFieldType, and a third maps action names to shared aesthetic actions. The
 * two methods only read these tables, except that getSpecificationAction also rebinds the action
 * it returns.
 */
package com.qualara.vis.graphboard.template.util;

import com.qualara.commoncode.fieldchooser.component.CommonFieldType;
import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.aesthetic.AestheticType;

import java.util.HashMap;
import java.util.Map;

/**
 * Type and action lookups used by the template system.
 */
public class TemplateUtil {
	/**
	 * Two-way mapping between {@link VariableType} values and
	 * {@link CommonFieldType} values.
	 */
	public static Map slotMap = new HashMap();

	/**
	 * Map of {@link com.qualara.vis.model.data.source.VariableType.DeclaredType} to
	 * {@link CommonFieldType}.
	 */
	private static Map<VariableType.DeclaredType, CommonFieldType> declaredMap = new HashMap<VariableType.DeclaredType, CommonFieldType>();
	
	/**
	 * Map of action name -> aesthetic action
	 */
	public static Map<String, AbstractVariableSpecificationAction> actionMap = new HashMap<String, AbstractVariableSpecificationAction>();
	
	static {
		/** DeclaredType->CommonFieldType map **/
		declaredMap.put(VariableType.DeclaredType.CATEGORICAL,CommonFieldType.SET);
		declaredMap.put(VariableType.DeclaredType.FLAG,CommonFieldType.FLAG);
		declaredMap.put(VariableType.DeclaredType.NUMERIC,CommonFieldType.RANGE);
		declaredMap.put(VariableType.DeclaredType.ORDERED,CommonFieldType.ORDERED_SET);
		declaredMap.put(VariableType.DeclaredType.TYPELESS,CommonFieldType.TYPELESS);
		
		// Forward entries go from VariableType to CommonFieldType, and several types share a
		// target. BOOLEAN and FLAG both give FLAG, NUMBER and NUMBER_SET both give RANGE, and
		// ORDERED_NUMBERS and ORDERED_SET both give ORDERED_SET.
		slotMap.put(VariableType.BOOLEAN, CommonFieldType.FLAG);
		slotMap.put(VariableType.DATE_NUMERIC, CommonFieldType.DATE_RANGE);
		slotMap.put(VariableType.DATE_ORDERED, CommonFieldType.DATE_ORDERED_SET);
		slotMap.put(VariableType.DATE_SET, CommonFieldType.DATE);
		slotMap.put(VariableType.FLAG, CommonFieldType.FLAG);
		slotMap.put(VariableType.NUMBER, CommonFieldType.RANGE);
		slotMap.put(VariableType.NUMBER_SET, CommonFieldType.RANGE);
		slotMap.put(VariableType.ORDERED_NUMBERS, CommonFieldType.ORDERED_SET);
		slotMap.put(VariableType.ORDERED_SET, CommonFieldType.ORDERED_SET);
		slotMap.put(VariableType.SET, CommonFieldType.SET);
		slotMap.put(VariableType.TYPELESS, CommonFieldType.TYPELESS);
		// Reverse entries live in the same raw map, keyed by CommonFieldType, and each picks one
		// VariableType. So NUMBER_SET maps to RANGE, but RANGE maps back to NUMBER.
		slotMap.put(CommonFieldType.DATE_RANGE, VariableType.DATE_NUMERIC);
		slotMap.put(CommonFieldType.DATE_ORDERED_SET, VariableType.DATE_ORDERED);
		slotMap.put(CommonFieldType.DATE, VariableType.DATE_SET);
		slotMap.put(CommonFieldType.FLAG, VariableType.FLAG);
		slotMap.put(CommonFieldType.RANGE, VariableType.NUMBER);
		slotMap.put(CommonFieldType.ORDERED_SET, VariableType.ORDERED_SET);
		slotMap.put(CommonFieldType.SET, VariableType.SET);
		slotMap.put(CommonFieldType.TYPELESS, VariableType.TYPELESS);
		
		
		/** Init action map. **/
		actionMap.put("Color", new SetAestheticAction(AestheticType.COLOR,"",true,false));
		actionMap.put("Transparency", new SetAestheticAction(AestheticType.TRANSPARENCY,"",true,false));
		actionMap.put("Size", new SetAestheticAction(AestheticType.SIZE,"",true,false));
		actionMap.put("Shape", new SetAestheticAction(AestheticType.SHAPE,"",true,false));
		actionMap.put("Width", new SetAestheticAction(AestheticType.WIDTH,"",true,false));
		actionMap.put("Height", new SetAestheticAction(AestheticType.HEIGHT,"",true,false));
		actionMap.put("Depth", new SetAestheticAction(AestheticType.DEPTH,"",true,false));
		actionMap.put("Data_Label", new SetAestheticAction(AestheticType.LABEL,"",true,false));
	}
	
	/**
	 * Convert the VizFace VariableType.DeclaredType enum to the Stats equivalent CommonFieldType enum.
	 * @param vizDelcaredType - VizFace declared type
	 * @return Stats equivalent.
	 */
	public static CommonFieldType getCommonFieldTypeForVariableDeclaredType(VariableType vizDelcaredType) {
		// Looks up by the type's declared kind. A kind with no entry gives null, and a null
		// argument throws NullPointerException.
		return declaredMap.get(vizDelcaredType.getDeclared());
	}

	// Returns the shared action registered under the name, bound to the given variable.
	public static SpecificationAction getSpecificationAction(String variableId,String actionName) {
		// An unregistered name gives null here, so the next line throws NullPointerException.
		AbstractVariableSpecificationAction action = actionMap.get(actionName);
		// This changes the shared instance. Each call replaces the variable id, so an action
		// returned earlier for the same name now points at the new variable.
		action.setVariableID(variableId);
		return action;
	}

}
