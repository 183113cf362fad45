/*
 * Provides drop handling for zone models that resolve their own value and decide copy and swap
 * themselves. The shown value is found by matching the zone content against the container's
 * available variables. A copy must pass a categorical or continuous type check, then the
 * subclass's doCanCopy, then any ZoneDropFilter on the container. Subclasses state their type need
 * through doGetCategorical, which also shapes the measurement level and categorical flag of the
 * variable-making actions built here.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.variable.MakeMultipleResponseVariableForAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Collections;

/**
 * A zone model that handles variable drops and copies itself rather than
 * delegating them.
 */
abstract class UndelegatedZoneModel extends ZoneModel {

	/**
	 * Tri-state values for doGetCategorical: null accepts any type, TRUE needs a type that may be
	 * categorical, and FALSE needs one that may be continuous.
	 */
	static final Boolean ALL_VARIABLE_TYPES= null;
	static final Boolean REQUIRES_CATEGORICAL= Boolean.TRUE;
	static final Boolean REQUIRES_CONTINUOUS= Boolean.FALSE;
	
	UndelegatedZoneModel(ZoneModelContainer zoneModelContainer){
		super(zoneModelContainer);
	}


	/**
	 * Search the list of possible variables which could be on the underside of the zone and return the variable by label(if fixed field title is configured to label) or name.
	 * 
	 * @return the ZoneVariable, or null if not found.
	 * 
	 * @see #getContent()
	 */
	@Override
	public final ZoneVariable getValue() {
		assert getZoneModelContainer() != null;
		
		String targetIDOrLabel = getContent();
		if( null == targetIDOrLabel || "".equals(targetIDOrLabel) )
			return null;
		
		// The first available variable that matches wins. With the zone-label-priority preference
		// on, a non-empty label equal to the content matches; otherwise the name must match. A
		// label match on an earlier variable therefore beats a name match on a later one.
		for (ZoneVariable zoneVariable : getZoneModelContainer().getAvailableValues()) {
			assert zoneVariable != null;
			
			if(zoneVariable instanceof ZoneVariableV) {
				ZoneVariableV zoneVariableV = (ZoneVariableV)zoneVariable;
				boolean fixedFieldByLabel = GraphboardPreferences.getBoolean("zone-label-priority", false);
				String zoneVariableLabel = zoneVariableV.getLabel();
				if(zoneVariableLabel!=null && zoneVariableLabel.length() > 0 && fixedFieldByLabel && zoneVariableLabel.equals(targetIDOrLabel)){
					return zoneVariableV;
				}
			}
			
			if(zoneVariable.getName().equals(targetIDOrLabel)){
				return zoneVariable;
			}
		}
		return null;
	}

	@Override
	public final boolean canSwap(ZoneModel other){
		assert other != null;
		if(other instanceof UndelegatedZoneModel){
			return canSwap((UndelegatedZoneModel)other);
		}else{//let the other zone model decide
			// Handing the check to the other model lets that model's own canSwap rules decide when
			// the two model kinds differ.
			return other.canSwap(this);
		}
	}
	

	@Override
	public final boolean canCopy(ZoneVariable valToCopy) {
		// The type and subclass checks run before the custom filter, so the filter only sees
		// values this zone would otherwise accept.
		if(canCopyUnfiltered(valToCopy)){
			return customFilterPassed(valToCopy);
		}else{
			return false;
		}
	}
	
	
	@Override
	final boolean canCopyFrom(ZoneModel other){
		assert other != null;
		// An empty source zone yields a null value, which passes the unfiltered check and reaches
		// the filter as an empty list.
		return canCopy(other.getValue());
	}
	
	
	abstract boolean doCanCopy( final ZoneVariable zv );
		
	abstract Boolean doGetCategorical();

	
	/**
	 * Creates an action that makes a variable specification for the given
	 * zone variable and passes it on to the given action.
	 * 
	 * @param dropAction
	 * @param zvv
	 * @return the wrapping action
	 */
	final SpecificationAction makeVariableWrapper( AbstractVariableSpecificationAction dropAction, final ZoneVariableV zvv ){
		MeasurementLevel level= highestLevel(zvv);
		Boolean isCategorical= isCategorical(zvv);
		// Multiple-response variables get their components and labels passed through; other
		// variables get the categorical flag, date format and label column instead.
		if(!zvv.isMultipleResponse() ){
			return new MakeVariableForAction(dropAction, zvv.getName(), level, isCategorical, zvv.getDateFormat(), zvv.getLabel(), zvv.getLabelColumn(), zvv.getOutputFormat());
		}else{
			return new MakeMultipleResponseVariableForAction(dropAction, zvv.getName(), zvv.getSourceID(), zvv.getMrComponents(), zvv.getMrLabels(),
					zvv.getMrVariableLabels(), level, zvv.getLabel(), zvv.getIsCategoryComponentMR(), zvv.getOutputFormat());
		}
	}
	
	
	final Boolean isCategorical( final ZoneVariableV zvv ){
		final Boolean requiresCategorical= doGetCategorical();
		// The zone's own requirement overrides the variable type. Otherwise a type that cannot be
		// continuous gives TRUE, one that can be both gives null, one that is only continuous
		// gives FALSE, and a null type gives null.
		if(requiresCategorical != null){
			return requiresCategorical;
		}
		{
			Boolean r= null;
			VariableType variableType= zvv.getVariableType();
			if(variableType != null){
				if(! variableType.mayBeContinuous()){
					r= true;
				}else{//continuous or categorical
					if(variableType.mayBeCategorical() || Boolean.TRUE.equals(r)){
						r= null;
					}else{
						r= false;
					}
				}
			}
			return r;
		}
	}
	
	
	final MeasurementLevel highestLevel( final ZoneVariableV zvv ){
		MeasurementLevel r= MeasurementLevel.ratio;
		// The level starts at ratio and is capped at ordinal for zones that require categorical
		// values. It is lowered again when the variable type's own level is weaker.
		if(Boolean.TRUE.equals(doGetCategorical())){
			r= MeasurementLevel.ordinal;
		}
		MeasurementLevel fromVV= zvv.getVariableType().getMeasurementLevel();
		if(fromVV.weakerThan(r)){
			r= fromVV;
		}
		return r;
	}
	
	
	/**
	 * Picks a name by priority: the short label comes first. For source variables, the label is
	 * used when zone-label-priority is on and the label is non-empty, and the source name
	 * otherwise. Multiple-response variables use ActionHelper's label, and expression variables
	 * use their expression.
	 */
	static String getName( final VariableSpecification forSpec ){
		if(forSpec == null)
			return null;
		else if(forSpec.getShortLabel()!=null)
			return forSpec.getShortLabel();
		else if(forSpec instanceof SourceVariableSpecification) {
			boolean fixedFieldByLabel = GraphboardPreferences.getBoolean("zone-label-priority", false);
			String label = forSpec.getLabel();
			if(fixedFieldByLabel && label!=null  && label.length() > 0){
				return forSpec.getLabel();
			} else {
				return ((SourceVariableSpecification) forSpec).getSourceName();			
			}
		}
		else if(forSpec instanceof MultipleResponseVariableSpecification) return ActionHelper.getLabel(forSpec);
		else if(forSpec instanceof ExpressionVariableSpecification) return ((ExpressionVariableSpecification) forSpec).getExpression(); //use expression instead of name
		else return null; //unknown specification type
	}
	
	
	private boolean customFilterPassed( ZoneVariable zv ){
		ZoneDropFilter customFilter= getZoneDropFilter();
		if(null==customFilter){
			return true; // open for all
		}else if(null==zv){
			return customFilter.canDrop(Collections.<PublicZoneVariable>emptyList(), PublicZoneModel.getInstance(this));
		}else if(zv instanceof ZoneVariableV){
			return customFilter.canDrop(Collections.singletonList(PublicZoneVariable.getInstance(zv)), PublicZoneModel.getInstance(this));
		}else{
			return true;
		}
	}
	
	
	private boolean getInitialCanDrop(){
		return true;
	}


	private boolean canSwap( UndelegatedZoneModel that ){
		assert that != null;
		
		ZoneDropFilter customFilter= getZoneDropFilter();
		if( customFilter != null ){
			// The filter's swap veto is checked first. After that, both directions must pass the
			// unfiltered copy check; the filter's canDrop is not consulted.
			if( ! customFilter.canSwap(PublicZoneModel.getInstance(that), PublicZoneModel.getInstance(this)) ){
				return false;
			}
		}
		
		final boolean customCanCopyThatToThis= this.canCopyUnfiltered(that.getValue());
		final boolean customCanCopyThisToThat= that.canCopyUnfiltered(this.getValue());
		return customCanCopyThisToThat && customCanCopyThatToThis;
	}
	
	
	
	private boolean canCopyUnfiltered( ZoneVariable zv ){
		if(null == zv){
			// An empty value is always accepted here, which lets a zone be cleared or take an
			// empty swap partner.
			return getInitialCanDrop();
		}
		if( ! isTypeMatched(zv) ){
			return false;
		}
		return doCanCopy(zv);
	}
	
	
	private ZoneDropFilter getZoneDropFilter(){
		if(this.getZoneModelContainer() != null){
			return this.getZoneModelContainer().getZoneDropFilter();
		}else{
			return null;
		}
	}

	
	private boolean isTypeMatched( final ZoneVariable dndZv ){
		assert dndZv != null;
		Boolean requiresCategorical= doGetCategorical();
		if(requiresCategorical==null){
			return true;
		}else if(requiresCategorical.equals(REQUIRES_CATEGORICAL)){
			return dndZv.getVariableType().mayBeCategorical();
		}else if(requiresCategorical.equals(REQUIRES_CONTINUOUS)){
			return dndZv.getVariableType().mayBeContinuous();
		}else{
			throw new RuntimeException("Never should happen, requiresCategorical="+requiresCategorical);
		}
	}
}
