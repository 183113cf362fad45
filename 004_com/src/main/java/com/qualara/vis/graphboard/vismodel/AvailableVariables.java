/*
 * Lists the variables a graphboard can offer in its zones for the current data specification: a
 * count statistic followed by one entry per source column. modelChanged picks the data
 * specification from the visualization model. When that specification differs by identity from the
 * stored one, it drops the cached source and values. The public getters each call build first,
 * which lazily creates the source and the entries and keeps them until the next such change.
 * Building filters out the weight variable and column-label names, adjusts types to the
 * visualization's categorical settings, and applies preferences when the graphboard needs
 * configuring.
 */
package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.Source;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AvailableVariables implements NviznModelEventListener{
	// the count entry uses the localized statistic name
	private final static StatisticZoneValue summaryStat = new StatisticZoneValue(
			StatisticInternationalization
					.getLocalizedStatisiticInParen(SummaryType.COUNT), SummaryType.COUNT.toString(),
			VariableType.NUMBER);
	private final Graphboard graphboard;
	/**
	 * The resolved, unwrapped source; a non-null value marks the cache as built, so build does
	 * nothing until modelChanged clears it.
	 */
	private Source source;
	/**
	 * Starts as an empty array and is reset to one, so getters return an empty array rather than
	 * null before a successful build.
	 */
	private ZoneVariable [] values = new ZoneVariable [0];
	
	/**
	 * Data specification chosen by modelChanged; while it is null, build returns without doing
	 * anything.
	 */
	private DataSpecification specification;
	
	
	public AvailableVariables(Graphboard graphboard) {
		this.graphboard = graphboard;
		
		// Registering here means the instance starts with no specification and has nothing to
		// build until the model reports an event.
		graphboard.getModel().addListener(this);
	}
	
	/**
	 * builds the values if needed and returns them
	 * @return the available zone variables
	 */
	public ZoneVariable [] getValues(){
		// build can leave values untouched when there is no specification, no visualization model,
		// no database credentials or an error, so callers may get an empty array.
		build();
		return values;
	}
	
	/**
	 * The available variables as the zones of package zone show them.
	 * @return one zone variable for each of getValues, in the same order
	 */
	public com.qualara.vis.graphboard.zone.ZoneVariable [] getVariables(){
		ZoneVariable [] zoneVariables = getValues();
		com.qualara.vis.graphboard.zone.ZoneVariable [] result = new com.qualara.vis.graphboard.zone.ZoneVariable [zoneVariables.length];
		for (int i = 0; i < zoneVariables.length; i++){
			// Source column entries keep all their metadata; any other entry, such as the count
			// statistic, becomes a name, stat name and type, with the last field null.
			if (zoneVariables[i] instanceof ZoneVariableV){
				ZoneVariableV v = (ZoneVariableV) zoneVariables[i];
				result[i] = new com.qualara.vis.graphboard.zone.ZoneVariable(v.getName(), v.getSourceID(), v.getVariableType(),
						v.getDateFormat(), v.getLabel(), v.getLabelColumn(), v.getMrComponents(), v.getMrLabels(),
						v.getMrVariableLabels(), v.getIsCategoryComponentMR(), v.getOutputFormat());
			} else {
				// Only a statistic entry supplies a stat name; other non-column entries pass null.
				String statName = zoneVariables[i] instanceof StatisticZoneValue ? ((StatisticZoneValue) zoneVariables[i]).getStatName() : null;
				result[i] = new com.qualara.vis.graphboard.zone.ZoneVariable(zoneVariables[i].getName(), statName,
						zoneVariables[i].getVariableType(), null);
			}
		}
		return result;
	}
	
	public Source getSource(){
		build();
		return source;
	}
	
	/**
	 * finds a zone variable for this name
	 * @param zoneName
	 * @return the matching zone variable, or null if none
	 */
	public ZoneVariable getZoneVariable(String zoneName){
		build();
		 
		// Matching ignores case, so "Sales" finds a variable called "SALES"; the first match in
		// value order wins.
		for(ZoneVariable zoneVariable: values){
			if ( zoneVariable instanceof ZoneVariable){
				ZoneVariable zv = zoneVariable;
				if ( zv.getName().equalsIgnoreCase(zoneName)){
					return zv;
				}
			}
		}
		
		return null;
	}
	
	private void build(){
		if ( specification == null){
			return;
		}
		
		if ( source != null){
			return;
		}
		
		try {
			VisualizationSpecification model = graphboard.getModel().getVisualizationSpecification();
			if ( model == null){
				return;
			}
			
			if ( specification instanceof DatabaseSourceSpecification){
				String url = ((DatabaseSourceSpecification) specification).getUrl();
				if (! graphboard.getCredentials().containsCredentials(url)) {
					return;	//don't try to create a source if there aren't credentials for it
							//all the caching is based on 'source' being set...with a DB source
							//we may know the url but we don't have the source yet; then a later call to
							//setCredential() will rebuild the source, but by then 'source'
							//is set to a non-null value and this whole thing is skipped
				}	
			}

			// A fresh Sources is created on each rebuild from the model, the user sources keyed by
			// ID, an empty map and the graphboard credentials.
			Sources sources = new Sources(model, getUserSources(), null,
					new HashMap<Specification, Object>(), graphboard.getCredentials());
			
			// Wrapped sources are unwrapped down to the innermost source, whose metadata drives
			// the entries.
			source = getBase(sources.getSource(specification.getId()));
			
			values = getVariables(getWeightName(model));
		} catch ( Exception e){
			Log.severe("Error building: " + e.toString());
		}
	}
	
	/**
	 * Returns the source name of the first source variable specification flagged as weight, or
	 * null when none is flagged, in which case no name is excluded for weight.
	 */
	private String getWeightName(VisualizationSpecification model) {
		for (VariableSpecification subSpec : model
				.getVariableSpecifications()) {
			if (subSpec instanceof SourceVariableSpecification
					&& Boolean.TRUE.equals(subSpec.getWeight())) {
				SourceVariableSpecification sourceSpec = (SourceVariableSpecification) subSpec;
				return sourceSpec.getSourceName();
			}
		}
		
		return null;
	}

	/**
	 * Recurses through nested wrappers, so a wrapper around a wrapper around S yields S; a null or
	 * unwrapped source is returned as is.
	 */
	private Source getBase(Source source){
		if ( source instanceof WrappedSource){
			return getBase(((WrappedSource)source).getWrapped());
		}
		return source;
	}
	
	/**
	 * Keys each user source by its ID; when two sources share an ID, the later one in iteration
	 * order replaces the earlier.
	 */
	private Map<String, Source> getUserSources(){
		Collection<Source> userSources = graphboard.getUserSources();
		Map<String, Source> result = new HashMap<String, Source>();
		for(Source src: userSources){
			result.put(src.getID(), src);
		}
		return result;
	}
	
	
	/**
	 * Returns the data specification a variable draws from, or null when there is no variable.
	 */
	private DataSpecification getSourceFrom(
			VariableSpecification varSpec) {
		if ( varSpec == null){
			return null;
		}
		
		return varSpec.getSource();
	}
	
	private ZoneVariable[] getVariables(String weightName) {
		String[] variables = source.getVariables();
		VariableType[] type = source.getType();
		String[] dateInputFormat = source.getDateInputFormats();
		String[] variableLabels = source.getVariableLabels();
		String[] columnLabels = source.getColumnLabels();
		// Multiple-response components are indexed like the variables, with one array per column,
		// and the whole table may be null.
		String [][] multipleResponse = source.getMultipleResponseComponents();
		FormatSpecification [] formats = source.getOutputFormats();

		// Types are adjusted before the entries copy them, so the entries carry the
		// visualization's categorical settings.
		modifyTypeFromVis(variables, type);

		// excludes the weighting variable and column label names
		VariableHelper helper = getVariableHelper(weightName, columnLabels);

		// Without configuration, every allowed variable is listed after the count statistic; with
		// configuration, preferences decide what appears.
		if (!GraphboardTool.needConfig(graphboard)) {
			List<ZoneVariable> result = new LinkedList<ZoneVariable>();
			result.add(summaryStat);
			for (int i = 0; i < variables.length; i++) {
				if (helper.isAllowed(variables[i])) {
					// From each column's multiple-response components come the set's column
					// labels, its variable labels and whether it counts as a set group.
					String[] thisMR = multipleResponse == null  ? null: multipleResponse[i];
					String [] setLabels = makeMrLabels(source, thisMR);
					String [] setVariableLabels = makeMrVariableLabels(source, thisMR);
					boolean isSet = areSets(thisMR);
					result.add(new ZoneVariableV(variables[i], source.getID(), type[i],
							dateInputFormat == null ? null : dateInputFormat[i], variableLabels == null ? null
									: variableLabels[i], columnLabels == null ? null : columnLabels[i],
									thisMR,	setLabels, setVariableLabels, isSet,
									(formats==null ? null : formats[i]
									)));
					
				}
			}

			return result.toArray(new ZoneVariable[result.size()]);
		} else {
			// viz file that needs configuring

			List<ZoneVariable> filteredZoneVariables = new LinkedList<ZoneVariable>();

			// In this branch the count statistic appears only when the zone-count preference is
			// true, and that preference defaults to false.
			if (GraphboardPreferences.getBoolean("zone-count", false)) {
				filteredZoneVariables.add(summaryStat);
			}

			for (int i = 0; i < variables.length; i++) {
				// Each variable's own name serves as a preference key defaulting to true, so only
				// an explicit false hides a variable.
				if (helper.isAllowed(variables[i])
						&& GraphboardPreferences.getBoolean(variables[i], true)) {
					String[] thisMR = multipleResponse == null ? null : multipleResponse[i];
					String [] setLabels = makeMrLabels(source, thisMR);
					String [] setVariableLabels = makeMrVariableLabels(source, thisMR);
					boolean isSet = areSets(thisMR);
					String labelForVariableInZone = (variableLabels == null) ? null
							: variableLabels[i];
					// variables without a label are suppressed when labels have priority
					if (GraphboardPreferences.getBoolean("zone-label-priority",
									false)
									&& labelForVariableInZone == null) {
						continue;
					}

					// add this variable to the zone
					filteredZoneVariables.add(new ZoneVariableV(variables[i], source
							.getID(), type[i], dateInputFormat == null ? null : dateInputFormat[i],
							labelForVariableInZone,
							columnLabels == null ? null : columnLabels[i],
							thisMR, setLabels, setVariableLabels, isSet,
							(formats==null ? null : formats[i]
							)));
				}
			}

			return filteredZoneVariables.toArray(new ZoneVariable[filteredZoneVariables
					.size()]);
		}
	}

	/**
	 * adjusts the data source types to the categorical setting and measurement level of the visualization
	 * @param variables data source variable names
	 * @param types saved data source data types
	 */
	private void modifyTypeFromVis(String[] variables, VariableType[] types) {
		// Any failure, including a null specification, is logged and stops further adjustment;
		// type changes made before it remain.
		try {
			VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
		
			// Writes into the given types array, at the position where the variable name is found
			// in variables.
			for(SourceVariableSpecification sourceSpec : spec.findDescendantsOfType(SourceVariableSpecification.class)){

				int sourceVar=-1;
				// Takes the first position whose name equals the source name exactly, case
				// included.
				for(int i=0; i<variables.length; i++){
					if (variables[i].equals(sourceSpec.getSourceName())){
						sourceVar=i;
						break;
					}
					
				}
				// Skips a visualization variable missing from the source; the remaining
				// variables are still adjusted.
				if (sourceVar == -1) continue; //something must be wrong
				
				// A categorical NUMBER or ORDERED_NUMBERS column becomes SET when nominal or
				// ORDERED_SET when ordinal; any other level leaves it numeric.
				if(sourceSpec.getCategorical() && (types[sourceVar]==VariableType.ORDERED_NUMBERS || types[sourceVar]==VariableType.NUMBER)){
					if(sourceSpec.getMeasurementLevel()==MeasurementLevel.nominal){
						types[sourceVar]=VariableType.SET;
					
					}else if(sourceSpec.getMeasurementLevel()==MeasurementLevel.ordinal){
						types[sourceVar]=VariableType.ORDERED_SET;
					}
				}
				
				// In the other direction, a non-categorical SET or ORDERED_SET column at ratio
				// level becomes NUMBER; other levels keep the set type.
				if(!sourceSpec.getCategorical() && (types[sourceVar]==VariableType.ORDERED_SET || types[sourceVar]==VariableType.SET) && sourceSpec.getMeasurementLevel()==MeasurementLevel.ratio){
					types[sourceVar]=VariableType.NUMBER;
				}			
			}
				
		} catch (Exception e) {
			Log.severe("Error building: " + e.toString());
		}
		
	}

	/**
	 * makes labels for a multiple response group
	 * @param source
	 * @param variables 
	 * @return the column labels of the group's variables, or null if there is no group
	 */
	public static String [] makeMrLabels(Source source, String [] variables){
		if ( variables == null){
			return null;
		}
		
		String [] result = new String [variables.length];
		String [] columnLabels = source.getColumnLabels();
		String [] sourceVariables = source.getVariables();
		// Each component is looked up by exact name among the source's variables and takes the
		// column label at that position; with no column labels, every entry is null.
		for(int i=0; i<variables.length; i++){
			result[i] = columnLabels == null ? null : columnLabels[indexOf(sourceVariables, variables[i])];
		}
		return result;
	}

	/**
	 * gets Variable labels for a multipleresponse set
	 * @param source
	 * @param variables
	 * @return the variable labels of the set's variables, or null if there is no set
	 */
	public static String [] makeMrVariableLabels(Source source, String [] variables){
		if ( variables == null){
			return null;
		}
		
		// Entries stay null when the source has no variable labels, so the result length always
		// matches the number of components.
		String [] result = new String [variables.length];
		
		String [] variableLabels = source.getVariableLabels();
		
		if ( variableLabels != null){
			String [] sourceVariables = source.getVariables();
		
			for(int i=0; i<variables.length; i++){
				String var = variables[i];
				// These asserts check that components are non-null and present, and they run only
				// when assertions are enabled.
				assert(var != null) : "null mrComponent at position " + i;
				int pos = indexOf(sourceVariables, var);
				assert(pos >= 0) : "variable " + var + " not found";
				result[i] = variableLabels[pos];
			}
		}
		return result;
	}	
	
	/**
	 * Linear exact-match search that returns the first index, or -1 when the item is absent; every
	 * entry of data must be non-null.
	 */
	private static int indexOf(String[] data, String item) {
		for(int i=0; i<data.length; i++){
			if ( data[i].equals(item)){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Reads the source field, so source must already be set by build. If every component is typed
	 * FLAG or BOOLEAN, the result is false and the group is a flag group. One
	 * preferred-categorical component of any other type gives true.
	 */
	private boolean areSets(String[] variables) {
		if ( variables == null){
			return false;
		}
		
		// determine whether a list of variables constitutes multiple-response sets from this source
		String[] sourceVars = source.getVariables();
		
		for (String var : variables) {
			for (int i1 = 0; i1 < sourceVars.length; i1++) {
				if (sourceVars[i1].equals(var)) {
					VariableType type = source.getType()[i1];
					// If MR variables are Flags, it's a FlagGroup,
					// otherwise it's a SetGroup
					if (type != null && type.isPreferredCategorical() && type != VariableType.FLAG && type != VariableType.BOOLEAN) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Searches x, then y, then z, then each position, then each aesthetic, and returns the data
	 * specification of the first variable found.
	 */
	private DataSpecification searchForVariable(ElementSpecification espec) {
		DataSpecification spec = getSourceFrom(espec.getX());
		if ( spec != null) return spec;
		spec = getSourceFrom(espec.getY());
		if ( spec != null) return spec;
		spec = getSourceFrom(espec.getZ());
		if ( spec != null) return spec;
		
		PositionSpecification [] poses = espec.getPositions();
		for(PositionSpecification pos: poses){
			spec = getSourceFrom(pos.getVariable());
			if ( spec != null) return spec;
		}
		AestheticSpecification [] aesthetics = espec.getAestheticSpecifications();
		for(AestheticSpecification aesthetic: aesthetics){
			spec = getSourceFrom(aesthetic.getVariable());
			if ( spec != null) return spec;
		}
		
		return null;
	}
	
	/**
	 * With exactly one data specification it is used directly. Otherwise the element containing
	 * the model's hit item decides. The result is null when nothing is hit or the hit has no
	 * containing element.
	 */
	private DataSpecification getDataSpec(VisualizationSpecification model){
		if ( model == null){
			return null;
		}
		DataSpecification [] dataSpecs = model.getDataSpecifications();
		if ( dataSpecs.length == 1){
			return dataSpecs[0];
		}
		HitInfo hitItem = graphboard.getModel().getHitItem();
		if ( hitItem == null){
			return null;
		}
		ElementSpecification elt = hitItem.getContainingElement();
		if ( elt == null){
			return null;
		}
		return searchForVariable(elt);
	}
	
	/**
	 * Builds a set holding the weight name and every column label; for weight "w" and labels
	 * {"A","B"}, the variables "w", "A" and "B" are rejected.
	 */
	private VariableHelper getVariableHelper(String weightName, String [] columnLabels) {
		Map<String, String> removeFromTable = new HashMap<String, String>();
		// don't allow weight variables in the table
		removeFromTable.put(weightName, weightName);

		if ( columnLabels != null){
			for(String label: columnLabels){
				removeFromTable.put(label, label);
			}
		}
		
		// Removing null drops a missing weight name or null labels, so an otherwise empty set
		// yields the allow-all helper.
		removeFromTable.remove(null);
		
		return removeFromTable.isEmpty() ? new VariableHelper()
				: new MapVariableHelper(removeFromTable);
	}

	/**
	 * Base helper that allows every name.
	 */
	private static class VariableHelper {
		@SuppressWarnings("unused")
		public boolean isAllowed(String variableName) {
			return true;
		}
	}

	private static class MapVariableHelper extends VariableHelper {
		private final Map<String, String> notAllowed;

		private MapVariableHelper(Map<String, String> notAllowed) {
			this.notAllowed = notAllowed;
		}

		@Override
		public boolean isAllowed(String variableName) {
			// The test is whether the name is a key, since each key maps to itself and the null
			// key was removed.
			return notAllowed.get(variableName) == null;
		}
	}

	/**
	 * Treats every event type alike; specifications are compared by identity, so an equal but new
	 * object still clears the cache.
	 */
	public void modelChanged(NviznModelEvent e) {
		try {
			VisualizationSpecification model = graphboard.getModel().getVisualizationSpecification();
			DataSpecification spec = getDataSpec(model);
			if ( spec != specification){
				specification = spec;
				source = null;
				values = new ZoneVariable [0];
			}
		} catch (NviznModelException ee) {
			Log.severe("Error getting spec: " + ee.toString());
		}
		
	}


	
}
