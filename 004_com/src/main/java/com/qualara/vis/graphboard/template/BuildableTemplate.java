package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapFileRegistry;
import com.qualara.vis.mapio.MapLayer;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.MapStatistic;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateModelHelper;
import com.qualara.vis.template.TemplateVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * Holds the user's per-template state (roles, aesthetics, titles, summary) on top of an immutable
 * Template; titles and summary are built lazily from a dummy specification.
 */
abstract class BuildableTemplate {
	protected boolean isBuildable;
    protected final Template template;
	protected Map<String, ZoneVariable> aesthetics;
	protected Map<TemplateVariable, ZoneVariable> roles;
	protected Set<ZoneVariable> selectedVariables;
	protected Map<LabelPurposeType, String> titleMap; // used for graph titles

	abstract Set<ZoneVariable> setRequired( TemplateVariable variable, ZoneVariable field );

	abstract void setRequiredVariables( Set<ZoneVariable> fields );

	protected abstract VisualizationSpecification makeVisualizationSpecification( List<ZoneVariable> fields,
			boolean isForceCreate )
	throws VisualizationException;

	abstract ZoneVariable[] getOrderedSelectedVariables();

	abstract void populate( Map<TemplateVariable, ZoneVariable> roles, List<ZoneVariable> variables,
			Map<String, ZoneVariable> aesthetics, SummaryType type,
			Titles titles );

	private DataSpecification dataSpecification;

	private Summary summary;
	private Titles titles;
	private TemplateButton button;

	private MapStatisticInfo[] mapStatistics;

	/**
	 * A template with any required variable that has a multi method becomes a MultiVarTemplate;
	 * the first such variable is the one passed on.
	 */
	public static BuildableTemplate getBuildableTemplate( Template template, DataSpecification dataSpecification, Locale locale ) {
		for (TemplateVariable templateVariable : template.getRequiredVariables()) {
			if (templateVariable.getMultiMethod() != null) {
				return new MultiVarTemplate( template, dataSpecification, templateVariable, locale );
			}
		}
		return new SingleVarTemplate( template, dataSpecification, locale );
	}

	protected BuildableTemplate( Template template, DataSpecification dataSpecification, Locale locale ) {
		this.template = template;
		this.aesthetics = new HashMap<String, ZoneVariable>();
		this.dataSpecification = dataSpecification;
		this.titleMap = new HashMap<LabelPurposeType, String>();
		this.roles = new HashMap<TemplateVariable, ZoneVariable>();
		// isTooNew is final and is set from this object during construction, so it must be
		// assigned here, not lazily.
		this.isTooNew = TemplateHelper.templateIsTooNew( this );
		this.mapStatistics = extractMapStatistics();
	}

	/**
	 * A template without map statistics gives an empty array, never null.
	 */
	private MapStatisticInfo[] extractMapStatistics() {
		MapStatistic[] statisticInfos = template.getMapStatistics();

		if (statisticInfos == null) return new MapStatisticInfo[]{};

		MapStatisticInfo[] mapStatisticInfos = new MapStatisticInfo[statisticInfos.length];
		for (int i = 0; i < mapStatisticInfos.length; i++) {
			mapStatisticInfos[i] = new MapStatisticInfo( statisticInfos[i] );
		}
		return mapStatisticInfos;
	}

	/**
	 * Copy the dynamic state of the passed template, namely the aesthetics, titles, roles and the
	 * buildable flag so that this template can be populated with the same settings.
	 * @param buildableTemplate - the template from which to copy state.
	 */
	final void copyState( BuildableTemplate buildableTemplate ) {
		// These are shared references, not copies, so later changes through either template affect
		// both.
		this.aesthetics = buildableTemplate.aesthetics;
		this.titleMap = buildableTemplate.titleMap;
		this.roles = buildableTemplate.roles;
		this.isBuildable = buildableTemplate.isBuildable;
	}

	final void setDataSpecification( DataSpecification dataSpecification ) {
		this.dataSpecification = dataSpecification;
	}

	protected boolean isRolesValid;

	/**
	 * Roles are recomputed from the selected variables only after reset marks them invalid.
	 */
	Map<TemplateVariable, ZoneVariable> getRoles() {
		if (!isRolesValid) {
			updateRoles();
		}
		return roles;
	}

	MapStatisticInfo[] getMapStatisticInfos() {
		return mapStatistics;
	}

	final Template getTemplate() {
		return this.template;
	}

	final boolean isPanelAndAnimationPermitted() {
		return this.template.isPanelAndAnnimationAllowed();
	}

	final boolean isBuildable() {
		return this.isBuildable;
	}

	final Map<LabelPurposeType, String> getTitleMap() {
		makeTitlesIfNeeded();
		return this.titleMap;
	}

	final String[] getAesthetics() {
		return this.template.getAestheticTypes();
	}

	/**
	 * Aesthetic keys are stored in lower case; a null field removes the key, and a null role is
	 * only allowed with a null field.
	 */
	final void setAesthetic( String role, ZoneVariable field ) {
		if (field == null) {
			this.aesthetics.remove( role == null ? null : role.toLowerCase() );
		} else {
			this.aesthetics.put( role.toLowerCase(), field );
		}
	}

	/**
	 * Tells the template dialog whether it needs to warn the user that the template is too new.
	 * @return true iff the template is too new for this version.
	 */
	public final boolean isTemplateTooNew() {
		return isTooNew;
	}

	/**
	 * An empty or null value removes the title so the map holds only real titles.
	 */
	final void setTitle( LabelPurposeType purpose, String value ) {
		Map<LabelPurposeType, String> titleMap = getTitleMap();
		if (value == null || "".equals( value )) {
			titleMap.remove( purpose );
		} else {
			titleMap.put( purpose, value );
		}
	}

	/**
	 * @return a copy of the mapping between aesthetic names (as defined in templates xml) and fields
	 */
	final Map<String, ZoneVariable> getAestheticMap() {
		return new HashMap<String, ZoneVariable>( this.aesthetics );
	}

	final TemplateButton getButton( TemplateSelection selection, TemplateModel model ) {
		if (this.button == null) {
			this.button = new TemplateButton( this, selection, model );
			this.button.putClientProperty( "ToggleButton.skipBkgPaint", "true" );
		}
		return this.button;
	}

	final String getDisplayName() {
		return this.template.getLocalizedName().toString();
	}

	final boolean setSelectedSummary( SummaryType type ) {
		return getSummary().setSelected( type );
	}

	final SummaryType[] getAllowedSummaryTypes() {
		return getSummary().getAllowed();
	}

	final SummaryType getSummaryType() {
		return getSummary().getSelected();
	}

	final boolean getSingleValued() {
		return getSummary().getSingleValued();
	}

	final void setSingleValued( boolean flag ) {
		getSummary().setSingleValued( flag );
	}

	final String getTooltip( Locale locale ) {
		LocalizedString description = this.template.getLocalizedDescription();
		description.setLocale( locale );
		String descriptionStr = description.getStringForLocale();

		// The description is the tooltip; the name is only a fallback.
		return descriptionStr == null ? getDisplayName() : descriptionStr;
	}

	/**
	 * Lazy initialization of titles and summary objects.
	 * These are initialized in one method because a dummy vizspec must be created from which
	 * we draw title and summary information.
	 */
	private Summary getSummary() {
		if (this.summary == null) {
			buildTitlesAndSummary();
		}
		return this.summary;
	}
 
	/**
	 * Lazy initialization of titles and summary objects.
	 * These are initialized in one method because a dummy vizspec must be created from which
	 * we draw title and summary information.
	 */
	private void buildTitlesAndSummary() {
		// Both the titles and the summary come from the same dummy specification, so they are
		// always built together.
		SummaryType[] allowedSummary = this.template.getSummaryStatistic();

		// make dummy specification to extract types and single-valuedness
		VisualizationSpecification vizSpec = getDummyVisualizationSpecification( this.template );

		// Every element's summary statistic is merged; differing types make the default summary
		// type null.
		SummaryInfo info = new SummaryInfo( null );
		if (vizSpec != null) {
			GraphSpecification[] graphSpecifications = vizSpec.findDescendantsOfType( GraphSpecification.class );
			for (GraphSpecification graphSpec : graphSpecifications) {
				ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
				for (ElementSpecification spec : elementSpecs) {
					info.merge( ActionHelper.getSummaryStatisticSpec( spec ) );
				}
			}
		}

		this.titles = new Titles( vizSpec );
		this.titles.reset( this.titleMap );
		this.summary = new Summary( info.getType(), info.isSingleValued(), allowedSummary );
	}

	/**
	 * Create a dummy visualization specification that we can use to get Summary Statistic information
	 * for this template.
	 * @return the dummy specification, or null if it could not be created
	 */
	protected VisualizationSpecification getDummyVisualizationSpecificationForSummaryStatistics() {
		return getDummyVisualizationSpecification( this.template );
	}

	final VisualizationSpecification getVisualizationSpecificaton( List<ZoneVariable> fields )
			throws VisualizationException {
		return getVisualizationSpecificaton( fields, false );
	}

	/**
	 * Creates a visualization specification using the roles associated with this BuildableTemplate.
	 * To call this method the roles should be all set and valid.
	 * @param variables the fields to use
	 * @param isForceCreate create the specification even if the template is not buildable
	 * @return A visualization specification using the roles for this template, or null if the VisualizationSpecification should not exist.
	 * @throws VisualizationException
	 */
	final VisualizationSpecification getVisualizationSpecificaton( List<ZoneVariable> variables, boolean isForceCreate ) throws VisualizationException {
		// A buildable template never passes true for force creation, even when isForceCreate is
		// set.
		if (this.isBuildable) {
			return makeVisualizationSpecification( variables, false );
		} else if (isForceCreate) {
			return makeVisualizationSpecification( variables, true );
		}
		return null;
	}

	final DataSpecification getDataSpecification() {
		return this.dataSpecification;
	}
	
	/**
	 * Clears all per-use state; the title map is reset to the template's own titles before
	 * selections are cleared.
	 */
	final void reset( MapFactory mapFactory ) {
		if (this.summary != null) {
			this.summary.reset();
		}
		if (this.button != null) {
			this.button.setSelected( false );
		}
		resetTitles();
		this.selectedVariables = new LinkedHashSet<ZoneVariable>();
		this.isBuildable = false;
		this.isRolesValid = false;
		this.roles.clear();
		this.aesthetics.clear();
		if (mapStatistics != null) {
		    for (MapStatisticInfo mapStatisticInfo : mapStatistics) {
		        mapStatisticInfo.reset();
		        if (mapFactory != null) {
		            // The factory's default map is reapplied to each map statistic after it is
		            // reset.
		            setDefaultMap( mapFactory.getDefaultMap(), mapFactory.getDefaultMapKey(), mapStatisticInfo );
		        }
		    }
		}
	}

	/**
	 * Reference maps get only the file path; other maps also get the key and the first layer of
	 * the file.
	 */
	void setDefaultMap( String mapFilePath, String mapTag, MapStatisticInfo mapStatisticInfo ) {
        if (mapFilePath == null) return;
        mapStatisticInfo.setMapLayer( null );
        mapStatisticInfo.setMapFilePath( mapFilePath );
        if (!mapStatisticInfo.isReferenceMap()) {
            mapStatisticInfo.setMapKey( mapTag );
            // A null tag means the key is taken from the file's first attribute name instead.
            setMapFile( mapFilePath, mapTag==null, mapStatisticInfo );
        }
    }

	private void setMapFile( String mapFilePath, boolean setMapTagToFileKey, MapStatisticInfo mapStatisticInfo ) {
		if (mapFilePath == null || !MapFileRegistry.getInstance().exists( mapFilePath ))
			return;

		mapStatisticInfo.setMapFilePath( mapFilePath );
		try {
			MapFile mapFile = MapFileRegistry.getInstance().get( mapFilePath );
			// Only the first layer of the map file is used.
			String name = mapFile.getLayerNames().iterator().next();
			MapLayer layer = mapFile.getLayer( name );
			mapStatisticInfo.setMapLayer( layer.getName() );
			List<?> attributeNames = layer.getAttributeNames();
			if (setMapTagToFileKey) {
				mapStatisticInfo.setMapKey( (String) attributeNames.get( 0 ) );
			}
		} catch (BadParameterException e) {
			// ignore because it is just tried to set a map default.
		} catch (VisualizationException e) {
			// ignore because it is just tried to set a map default.
		}
	}

	public final LocalizedString getName() {
		return this.template.getLocalizedName();
	}

	final void setUseCustomTitles( boolean setTitles ) {
		makeTitlesIfNeeded();
		this.titles.setUseCustomTitles( setTitles );
	}

	private void makeTitlesIfNeeded() {
		if (titles == null) buildTitlesAndSummary();
	}

	final boolean isUseCustomTitles() {
		makeTitlesIfNeeded();
		return this.titles.isUseCustomTitles();
	}

	final boolean hasAesthetic( String aestheticName ) {
		for (String name : this.template.getAestheticTypes()) {
			// The template names are lower-cased before comparing, so aestheticName must already
			// be lower case, as setAesthetic stores it.
			if (name.toLowerCase().equals( aestheticName )) {
				return true;
			}
		}
		return false;
	}

	public final Icon getIcon() {
		return TemplateHelper.getIcon( this.template, this.template.getLocalizedName() );
	}

	final void resetTitles() {
		if (this.titles != null) {
			this.titles.reset( this.titleMap );
		}
	}

	protected final void populate( Map<String, ZoneVariable> aesthetics, SummaryType type ) {
		this.aesthetics.clear();
		this.aesthetics.putAll( aesthetics );
		getSummary().setSelected( type );
	}

	protected final void populate( Titles titles ) {
		// With no titles given, this.titles must already exist: setUseCustomTitles builds them
		// before reset is called.
		if (titles == null) {
			setUseCustomTitles( false );
			this.titles.reset( this.titleMap );
			return;
		}

		makeTitlesIfNeeded();
		// Titles identical to the template defaults are not treated as custom.
		if (this.titles.isSameTitles( titles )) {
			setUseCustomTitles( false );
		} else {
			this.titles.populate( titles );
		}
		this.titles.reset( this.titleMap );
	}

	final Titles getTitles() {
		makeTitlesIfNeeded();
		return this.titles;
	}

	final String getId() {
		return this.template.getName();
	}

	@Override
	public final String toString() {
		return this.template.getLocalizedName().toString();
	}

	/**
	 * @param buildableTemplate
	 * @return true iff this templates name is equal to the other templates name and they both have the
	 * same summary statistics, aesthetics and required fields.
	 */
	public final boolean isEquivalent( BuildableTemplate buildableTemplate ) {
		if (buildableTemplate == null)
			return false;

		Template otherTemplate = buildableTemplate.getTemplate();
		Template thisTemplate = getTemplate();

		// check name
		if (!thisTemplate.getName().equals( otherTemplate.getName() ))
			return false;

		// check summary stats
		SummaryType[] thisStats = thisTemplate.getSummaryStatistic();
		SummaryType[] thatStats = otherTemplate.getSummaryStatistic();
		if (!Arrays.equals( thisStats, thatStats ))
			return false;

		// check aesthetics
		String[] thisAesthetics = thisTemplate.getAestheticTypes();
		String[] thatAesthetics = otherTemplate.getAestheticTypes();
		if (!Arrays.equals( thisAesthetics, thatAesthetics ))
			return false;

		// check required variables
		TemplateVariable[] thisFields = thisTemplate.getRequiredVariables();
		TemplateVariable[] thatFields = otherTemplate.getRequiredVariables();
		if (!Arrays.equals( thisFields, thatFields ))
			return false;
		return true;
	}

	/**
	 * If the roles are invalid find the best fit again and indicate valid.
	 */
	private void updateRoles() {
		// Roles already assigned are passed back in so the best fit only fills unused variables.
		this.roles = VariableMatcher.findBestFitOfUnused( this.template.getRequiredVariables(), this.selectedVariables, this.roles );
		this.isRolesValid = true;
	}

	private final boolean isTooNew;


	static final class Titles {
		private String title;
		private String subTitle;
		private String footnote;
		private boolean useCustomTitles;

		Titles( VisualizationSpecification vizSpecification ) {
			if (vizSpecification != null) {
				LabelSpecification[] labels = vizSpecification.findDescendantsOfType( LabelSpecification.class );
				for (LabelSpecification label : labels) {
					LabelPurposeType purpose = label.getLabelPurpose();
					if (purpose == LabelPurposeType.TITLE) {
						this.title = extractText( label );
					} else if (purpose == LabelPurposeType.SUB_TITLE) {
						this.subTitle = extractText( label );
					} else if (purpose == LabelPurposeType.FOOTNOTE) {
						this.footnote = extractText( label );
					}
				}
			}
		}

		private static String extractText( LabelSpecification label ) {
			TextSpecification[] textSpecs = label.getTextSpecifications();
			if (textSpecs == null || textSpecs.length < 1) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			// Multiple text parts are joined with newlines; for three parts "a","b","c" the result
			// is "a\nb\nc".
			for (int i = 0; i < textSpecs.length - 1; i++) {
				b.append( textSpecs[i].getText() ).append( '\n' );
			}
			b.append( textSpecs[textSpecs.length - 1].getText() );
			return b.toString();
		}

		private void setUseCustomTitles( boolean newValue ) {
			this.useCustomTitles = newValue;

		}

		boolean isUseCustomTitles() {
			return this.useCustomTitles;
		}

		/**
		 * Sets each title key in the map to the value held in these titles,
		 * removing the key when there is no value.
		 * @param newTitles
		 */
		void reset( Map<LabelPurposeType, String> newTitles ) {
			setValue( newTitles, this.title, LabelPurposeType.TITLE );
			setValue( newTitles, this.subTitle, LabelPurposeType.SUB_TITLE );
			setValue( newTitles, this.footnote, LabelPurposeType.FOOTNOTE );
		}

		boolean isSameTitles( Titles bt ) {
			return isSameString( title, bt.title ) && isSameString( subTitle, bt.subTitle )
					&& isSameString( footnote, bt.footnote );
		}

		private static boolean isSameString( String aStr, String bStr ) {
			return aStr == null ? bStr == null : aStr.equals( bStr );
		}

		private static void setValue( Map<LabelPurposeType, String> newTitles, String value,
				LabelPurposeType purpose ) {
			if (value == null) {
				newTitles.remove( purpose );
			} else {
				newTitles.put( purpose, value );
			}
		}

		/**
		 * Set the titles
		 * @param titles
		 */
		public void populate( Titles titles ) {
			this.title = titles.title;
			this.subTitle = titles.subTitle;
			this.footnote = titles.footnote;
			setUseCustomTitles( true );
		}
	}

	private static final class Summary {
		private final SummaryType defaultSummary;
		private SummaryType selected;
		private boolean singleValued;
		private final SummaryType[] allowed;

		private Summary( SummaryType defaultFlag, boolean isSingle, SummaryType[] possibleTypes ) {
			this.defaultSummary = defaultFlag;
			this.singleValued = isSingle;
			this.allowed = possibleTypes;
			reset();
		}

		private void reset() {
			this.selected = this.defaultSummary;
		}

		private SummaryType getSelected() {
			return this.selected;
		}

		private boolean getSingleValued() {
			return this.singleValued;
		}

		private void setSingleValued(boolean isSingleValued) {
			this.singleValued = isSingleValued;
		}

		private SummaryType[] getAllowed() {
			return this.allowed;
		}

		/**
		 * Set the selected summary method.
		 * @param flag
		 * @return true iff the selected changed.
		 */
		public boolean setSelected( SummaryType flag ) {
			// Compared by reference; a repeated selection of the same type reports no change.
			boolean changed = (this.selected != flag);
			this.selected = flag;
			return changed;
		}
	}

	private static class SummaryInfo {
		private SummaryType type;
		private boolean singleValued;
		private boolean isConsistent;

		SummaryInfo( SummaryStatisticSpecification summary ) {
			this.type = getTypeFromSpec( summary );
			this.singleValued = getSingleValuedFromSpec( summary );
			this.isConsistent = true;
		}

		/**
		 * Once two types differ the info stays inconsistent; later specifications are ignored.
		 */
		void merge( SummaryStatisticSpecification summary ) {
			if (summary == null) return;
			if (this.isConsistent) {
				if (this.type == null) {
					this.type = getTypeFromSpec( summary );
					this.singleValued = getSingleValuedFromSpec( summary );
				} else {
					SummaryType secondType = getTypeFromSpec( summary );
					this.isConsistent = this.type == secondType;
				}
			}
		}

		SummaryType getType() {
			return this.isConsistent ? this.type : null;
		}

		boolean isSingleValued() {
			// An inconsistent set of element summaries falls back to single-valued.
			return this.isConsistent ? this.singleValued : true;
		}

		private SummaryType getTypeFromSpec( SummaryStatisticSpecification spec ) {
			return spec == null ? null : spec.getMethod();
		}

		private boolean getSingleValuedFromSpec( SummaryStatisticSpecification summary ) {
			boolean isSingle = true; // by default
			if (null != summary && null != summary.getConvertIntervalToSingleValue()) {
				isSingle = summary.getConvertIntervalToSingleValue();
			}
			return isSingle;
		}
	}

	/**
	 * Create a dummy visualization specification for the given <code>Template</code>, used to get info
	 * such as Summary Statistics and titles that sits at a low level in the specification.
	 * @return the dummy specification, or null if it could not be created
	 */
	private static VisualizationSpecification getDummyVisualizationSpecification( Template template ) {
		Map<String, Object> data = setupForDummyVisualizationSpecification( template );
		VisualizationSpecification vizSpec;
		try {
			// Any failure to build the dummy specification yields null so the titles and summary
			// still get defaults.
			vizSpec = TemplateModelHelper.makeDummySpecificationForStatisticsInfo( template, data );
		} catch (VisualizationException e) {
	        // Return a null vizSpec so this goes on.
	        return null;
		} catch (SpecificationException e) {
			return null;
		}
		return vizSpec;
	}

	/*
	 * Create a data Map that is needed to create report spec and viz spec for populating the vizSpec
	 * so that getting template data info only needs to look at the information supplied by the template
	 */
	private static Map<String, Object> setupForDummyVisualizationSpecification( Template template ) {
		// Get template variables for this template
		TemplateVariable[] reqVariables = template.getRequiredVariables();

		// Dummy user source for the source variable specifications; it is not a valid inline data source.
		UserSourceSpecification userSrcDumy = new UserSourceSpecification( "dummyDataUserSrc" );

		// Make a dummy data map, for populating required vars with variable types that give consistent results
		Map<String, Object> data = new HashMap<String, Object>();
		// give every required template var a dummy source var spec so a vizSpec can be created from the template
		for (TemplateVariable reqVar : reqVariables) {
			// Variables that may be continuous get a numeric dummy column, the others a
			// categorical one, so the dummy specification builds for each role.
			if (reqVar.mayBeContinuous()) {
				data.put( reqVar.getName(), new SourceVariableSpecification( "numberColumn", userSrcDumy ) );
			} else {
				data.put( reqVar.getName(), new SourceVariableSpecification( "categoryColumn", userSrcDumy, true ) );
			}
		}
		return data;
	}

}
