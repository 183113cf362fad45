/*
 * Builds and caches Source objects for the data specifications of a VisualizationSpecification.
 * getSource creates each source once per id: makeBaseSource picks the concrete class from the
 * specification type, and make then wraps the result in turn for data reduction, filters,
 * animation and brushing. The static makeDataSources overloads all funnel into the seven-argument
 * one, which creates a Sources instance, builds each declared data source and registers it in the
 * Pool under GENERAL. The Credentials and CredentialHelper held here are passed to database and
 * report sources.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.UnknownTypeException;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.BasicCredentialHelper;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Not intended for public use.
 * 
 * A factory that produces data sources from specifications.
 *
 */
public final class Sources {

	/**
	 * Resolves ids to data specifications, and its animation and brushing descendants decide how
	 * each source is wrapped.
	 */
	private final VisualizationSpecification                    spec;
	/**
	 * Caller-supplied sources keyed by specification id, returned for UserSourceSpecification
	 * entries.
	 */
	private       Map                                  externalSources;
	/**
	 * Handed to ReducedSource and to BrushingSource when a brushing specification applies.
	 */
	private final Map<Specification,Object>       persistentInformation;
	/**
	 * Cache from id to the finished, wrapped source, so repeated requests and reshape bases share
	 * one instance.
	 */
	private final Map<String,Source>						  sources = new HashMap<String,Source>(5);
	private Credentials credentials;
	/**
	 * Starts as a BasicCredentialHelper, and setCredentialHelper replaces null with a new one, so
	 * this field is never null.
	 */
	private CredentialHelper credentialHelper = new BasicCredentialHelper();
	
	public Sources(VisualizationSpecification vspec, Map externalSources, FormatBuilder fb, 
			Map<Specification,Object> persistentInformation, Credentials credentials)  {
		            this.spec = vspec;
		this.externalSources = externalSources;
		this.persistentInformation= persistentInformation;	
		this.credentials = credentials;
	}
	
	public void setCredentialHelper(CredentialHelper credentialHelper) {
		if (credentialHelper == null)
			this.credentialHelper = new BasicCredentialHelper();
		else
			this.credentialHelper = credentialHelper;
	}
	

	/**
	 * Returns a given data source.
	 * @param id
	 * @return an instance of {@link Source} (may not be newly constructed)
	 */
	public Source getSource(String id)	throws VisualizationException {
		// A cache miss builds and stores the source; reshape specifications call back into this
		// method for their base, so the base is cached too.
		Source rv = sources.get(id);
		if (rv==null) {
			DataSpecification s = (DataSpecification) spec.getSpecification(id);
			rv = make(s);
			sources.put(id, rv);
		}
		return rv;
	}

	/**
	 * Wrapping order matters: reduction is innermost and brushing outermost; for example a spec
	 * with a reduction child and one filter yields FilteredSource(ReducedSource(base)).
	 */
	private Source make(DataSpecification s) throws VisualizationException {
		Source rv = makeBaseSource(s);
		rv = modifyForReduction(s, rv);
		rv = modifyForFilters(s, rv);
		rv = modifyForAnimation(s, rv);
		rv = modifyForBrushing(s, rv);
		return rv;
	}

	private Source modifyForFilters(DataSpecification s, Source rv) {
		if (s.getFilters().length > 0)
			rv = new FilteredSource(rv);
		return rv;
	}

	private Source modifyForReduction(DataSpecification s, Source rv) {
		if (s.getDataReductionChild()!=null)
			rv = new ReducedSource(rv, s, persistentInformation);
		return rv;
	}

	/**
	 * For each animation whose source is this same specification object, a filter flag of true
	 * adds a FilteredSource; otherwise a BrushingSource is added unless the outermost source
	 * already is one.
	 */
	private Source modifyForAnimation(DataSpecification s, Source rv) {
		for (AnimationSpecification b : spec.findDescendantsOfType(AnimationSpecification.class)) {
			if (b.getSource()==s) {
				if (Boolean.TRUE.equals(b.getIsFilter()))
					rv = new FilteredSource(rv); // if there are two animations marked as filters, then this could be bad.
				else {
					if (!(rv instanceof BrushingSource)) // double brushing is bad
						rv = new BrushingSource(rv, s);
				}
			}
		}
		return rv;
	}

	/**
	 * A brushing specification wraps only when the outermost source is not yet a BrushingSource,
	 * so a non-filter animation above, or an earlier brushing specification, means later ones add
	 * no wrapper.
	 */
	private Source modifyForBrushing(DataSpecification s, Source rv) {
		for (BrushingSpecification b : spec
				.findDescendantsOfType(BrushingSpecification.class)) {
			if ((b.getSource() == s) && !(rv instanceof BrushingSource)) {
				rv = new BrushingSource(rv, s, b, persistentInformation);
			}
		}
		return rv;
	}
	
	/**
	 * @param s
	 * @return a Source, <b>with no modifications</b>.
	 * @throws UnknownTypeException
	 * @throws VisualizationException
	 */
	private Source makeBaseSource(DataSpecification s)
			throws VisualizationException {
		// The first matching specification type decides the base source; any unmatched type throws
		// UnknownTypeException with the specification's id type.
		if (s instanceof DelimitedFileSourceSpecification) {
			DelimitedFileSourceSpecification df = (DelimitedFileSourceSpecification) s;
			return new FileSource(df);
		} else if (s instanceof DatabaseSourceSpecification) {
			DatabaseSourceSpecification dbs = (DatabaseSourceSpecification) s;
			return getJDBCSourceFromDatabaseSource(dbs);
		} else if (s instanceof SavFileSourceSpecification) {
			SavFileSourceSpecification sav = (SavFileSourceSpecification) s;
			return getSaveFileSource(sav);
		} else if (s instanceof ReshapeSourceSpecification) {
			ReshapeSourceSpecification r = (ReshapeSourceSpecification) s;
			// The base goes through getSource, so it is built with its own wrappers and shared
			// with any other user of that id.
			return new ReshapeSource(getSource(r.getBase().getId()), r);

		} else if (s instanceof EmbeddedSourceSpecification) {
			return new EmbeddedSource((EmbeddedSourceSpecification) s);

		} else if (s instanceof ReportSourceSpecification) {
			return getEmbeddedSourceFromReportServices((ReportSourceSpecification)s);
		} else if (s instanceof UserSourceSpecification) {
			// User sources are looked up in the external map by specification id and returned
			// without rebuilding; a missing id throws UserSourceException.
			String key = s.getId();
			if (externalSources.containsKey(key))
				return (Source) externalSources.get(key);
			throw new UserSourceException("Cannot locate user source "+key);
		}
		throw new UnknownTypeException(s.getIdType());
	}
	
	/**
	 * Constructs a data source from a native SPSS Statistics system file.
	 * @param source
	 * @return the actual Source
	 * @throws VisualizationException 
	 */
	private Source getSaveFileSource(SavFileSourceSpecification source) throws VisualizationException {
		return new SpssSavFileSource(source);
	}	

	private Source getJDBCSourceFromDatabaseSource(DatabaseSourceSpecification dbs) throws VisualizationException {
		return new JDBCSource(dbs, credentials);
	}
	
	private Source getEmbeddedSourceFromReportServices(ReportSourceSpecification spec) throws VisualizationException{
		// A new provider is created for each report source and given this instance's credentials
		// and credential helper.
		return new ReportServicesProvider().getSource(spec, credentials, credentialHelper);
	}
	
	public static Source makeFile(DelimitedFileSourceSpecification s) throws VisualizationException {
		return new FileSource(s);
	}
	
	public static Source makeDatabase(DatabaseSourceSpecification s, Credentials cred) throws VisualizationException {	
		return new JDBCSource(s, cred);
	}

	public static Source makeMock() {
		return new MockSource();
	}	


	/**
	 * @param vspec
	 * @throws VisualizationException 
	 */
	public static void makeDataSources(Pool m, VisualizationSpecification vspec, Map externalSources, 
			FormatBuilder fb, Map<Specification, Object> persistentInformation, Credentials credentials) throws VisualizationException {
		// Passing a null helper still leaves a BasicCredentialHelper in place, through
		// setCredentialHelper.
		makeDataSources(m, vspec, externalSources, fb, persistentInformation, credentials, null);
	}
	
	/**
	 * @param vspec
	 * @param credentialHelper An object used to obtain new or updated credentials in the event that
	 * a credential error occurs while attempting access a data source.
	 * @throws VisualizationException 
	 */
	public static void makeDataSources(Pool m, VisualizationSpecification vspec, Map externalSources, 
			FormatBuilder fb, Map<Specification, Object> persistentInformation, Credentials credentials, 
			CredentialHelper credentialHelper) throws VisualizationException {
		Log.finer("Making data sources");
		Sources sources = new Sources(vspec, externalSources, fb, persistentInformation, credentials);
		sources.setCredentialHelper(credentialHelper);
		
		// Every data specification is built in declaration order; the first failure stops the
		// loop, leaving earlier sources already registered.
		DataSpecification[] dspecs = vspec.getDataSpecifications();
		for (DataSpecification s: dspecs) {
			Source expander = sources.getSource(s.getId());
			// register everywhere as general.
			m.put(Pool.GENERAL,expander.getID(), expander)										;
		}

	}
	
	public static void makeDataSources(Pool m, VisualizationSpecification vspec, Map externalSources) throws VisualizationException {
		makeDataSources(m, vspec, externalSources, (Credentials) null);
	}

	public static void makeDataSources(Pool m, VisualizationSpecification vspec, Map externalSources, 
			Credentials credentials) throws VisualizationException {
		makeDataSources(m, vspec, externalSources, credentials, null);
	}
	
	/**
	 * Constructs data sources into the pool
	 */
	public static void makeDataSources(Pool m, VisualizationSpecification vspec, Map externalSources, 
			Credentials credentials, CredentialHelper credentialHelper) throws VisualizationException {
		// Supplies a FormatBuilder for the specification's locale and a fresh, empty
		// persistent-information map.
		makeDataSources(m, vspec, externalSources, new FormatBuilder(vspec.getLocale()), new HashMap(), credentials, credentialHelper);
	}


	public static Source makeEmbedded(EmbeddedSourceSpecification specification) {
		return new EmbeddedSource(specification);
	}

}
