/*
 * Maps the string form of six UnitType constants to the constants themselves, building a new map
 * on each call.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.specification.UnitType;

import java.util.HashMap;

public final class UnitTypes {
	
	public static HashMap getUnitList(){
		HashMap list = new HashMap();
		list.put(UnitType.CM.toString(),UnitType.CM);
		list.put(UnitType.IN.toString(),UnitType.IN);
		list.put(UnitType.MM.toString(),UnitType.MM);
		list.put(UnitType.PC.toString(),UnitType.PC);
		list.put(UnitType.PT.toString(),UnitType.PT);
		list.put(UnitType.PX.toString(),UnitType.PX);
		
		return list;
	
	}
	
	public static UnitType getUnitType(String name ){
		// Returns null for a name not among those six strings.
		return (UnitType)getUnitList().get(name);
	}
	
}
