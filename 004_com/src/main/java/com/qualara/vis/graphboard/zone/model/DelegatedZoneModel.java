/*
 * Handles drops for zone models that hand variables and clearing to a ZoneDimensionModel supplied
 * by subclasses through getDelegee. A dropped statistic becomes an action that sets the element's
 * summary statistic. A dropped ZoneVariableV is wrapped by the delegee around an add-as-dimension
 * action, and clearing is forwarded unchanged.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.dimension.AddVariableAsDimensionAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * A zone model that delegates variable drops and clearing to a
 * ZoneDimensionModel.
 */
abstract class DelegatedZoneModel extends ZoneModel {
	
	DelegatedZoneModel(ZoneModelContainer zoneModelContainer){
		super(zoneModelContainer);
	}

	
	@Override
	public final SpecificationAction doDropVariable( ZoneVariable droppedValue ){
		assert droppedValue != null;
		if (droppedValue instanceof StatisticZoneValue) {
			StatisticZoneValue statisticZoneValue= (StatisticZoneValue)droppedValue;
			// The statistic name is looked up as a SummaryType before the action is built.
			SummaryType summaryType= SummaryType.get(statisticZoneValue.getStatName());
			return addStatistic(summaryType);
		}else if (droppedValue instanceof ZoneVariableV) {
			return dropOneVariable((ZoneVariableV)droppedValue);
		}else {
			// Any other value type, such as DummyZoneValue, yields no action.
			return null;
		}
	}
	
	@Override
	public final SpecificationAction doClear(){
		return getDelegee().doClear();
	}

	abstract ZoneDimensionModel getDelegee();
	
	private SpecificationAction addStatistic(SummaryType summaryType){
		SetSummaryStatisticAction action= new SetSummaryStatisticAction(summaryType);
		// The action targets the element held by this zone's container, not anything owned by the
		// delegee.
		action.setTargetSpec(getZoneModelContainer().getElement());
		return action;
	}
	
	
	private SpecificationAction dropOneVariable( final ZoneVariableV droppedValue ){
		return getDelegee().makeVariableWrapper(new AddVariableAsDimensionAction(), droppedValue);
	}
}
