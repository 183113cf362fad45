/*
 * Keeps the inputs of one visualization (specification, user sources, credentials, size, font
 * context, animation values and filters) and rebuilds the output graphic from them on demand. The
 * mutators only record a change severity or a size flag and sometimes discard the graphic; any
 * accessor that needs results calls construct first, which hands every input plus the previous
 * graphic to a BuildVisualizationTask. Public methods are synchronized on the model, so a build
 * never runs alongside a change. Registered listeners are told when controllers must be rebuilt or
 * killed and when the specification changes.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Source;
import com.qualara.vis.engine.ProcessorVisitor;
import com.qualara.vis.engine.builder.BuildVisualizationTask;
import com.qualara.vis.engine.builder.VisualizationOutput;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.SpecificationListener;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.ReferenceTracker;
import com.qualara.vis.util.format.SimpleReferenceTracker;

import java.awt.Dimension;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The central class of the implementation of IVisualization.
 * <p>
 * This class contains the data to build the visualization 
 */
@Copyright("\r\n" +
"\r\n" +
"Licensed Materials - Property of IBM\r\n" +
"\r\n" +
"IBM SPSS Products: Visualization Platform\r\n" +
"\r\n" +
"(C) Copyright IBM Corp. 2003, 2011\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
"\r\n")
final class VisualizationModel implements SpecificationListener {
	
	/**
	 * Passed unchanged into each build's VisualizationInput; null is passed on as it is.
	 */
	private Integer cellLimit = null;
	
	public synchronized void setCellLimit(Integer cellLimit) {
		this.cellLimit = cellLimit;
	}

	/**
	 * specifies the data of the visualization
	 */
	private VisualizationSpecification specification;
	public synchronized VisualizationSpecification getSpecification() {
		return specification;
	}
	
	/**
	 * contains the data that is "sent" to the viz, e.g. from api calls
	 */
	private final Map<String, Source> userSources = 
		new ConcurrentHashMap<String, Source>();
	
	/**
	 * Copy-on-write set: a listener is held once, and firing loops over a snapshot, so a listener
	 * may add or remove listeners while an event is being delivered.
	 */
	private Collection<VisualizationModelListener> listeners;
	
	private FontRenderContext fontRenderContext;
	
	public synchronized Map<String, Source> getUserSources() {
		// Returns a snapshot copy, so callers cannot add or remove the model's own sources through
		// it.
		return new LinkedHashMap<String, Source>(userSources);
	}
	
	
	private Credentials credentials;
	
	public synchronized void setCredentials(Credentials credentials) {
		// A null argument installs a fresh default CredentialsImpl, so builds and direct source
		// creation always get non-null credentials after construction.
		if (credentials==null) {
			credentials = new CredentialsImpl();
		}
		this.credentials = credentials;
	}
	public synchronized Credentials getCredentials() {
		return credentials;
	}
	
	/**
	 * Records the event's severity for the next construct before relaying it, so listeners that
	 * react by reading results trigger a rebuild of the right extent.
	 */
	public synchronized void specificationChanged(SpecificationChangeEvent e) {
		//sets the severity in the visualizationModel
		specificationChange = e.getSeverity();
		//relays the event to the listeners
		fireSpecificationChanged(e);
	}
		
	///////////////////////// construction methods /////////////////////

	/**
	 * the graphic that is built according to specification and userSources
	 */
	private VisualizationOutput graphic = VisualizationOutput.makeEmpty();
	
	/**
	 * summarizes the constraints on the graphic build by spec changes 
	 */
	private SpecificationChangeSeverity specificationChange = null;
	
	/**
	 * Set when the output size or font context changes; cleared only after a successful build.
	 */
	private boolean sizeChanged = false;

	/**
	 * Builds the graphic from the current specification and sources
	 * @throws VisualizationException 
	 */
	private synchronized void construct() throws VisualizationException {
		// Every build receives the complete current input set; the task gets the previous graphic,
		// the pending severity and the size flag alongside it.
		VisualizationInput input = new VisualizationInput(
				cellLimit,
				specification, 
				userSources
				, credentials, 
				fontRenderContext, userSize, animationAugmentation, filters);
		Log.fine("checking if build required");
		try {
			Log.info("Constructing Visualization "+specification);
			BuildVisualizationTask task = new BuildVisualizationTask(input, graphic, specificationChange, references, sizeChanged);
			Log.info("VisualizationModel: construct() : before taskBuild.call()");
			graphic = task.call();
			// Clearing the flags only here means the next call rebuilds nothing extra unless
			// something changes in between.
			specificationChange = null;
			sizeChanged = false;
		}catch (VisualizationInterruptedException e) {
			// An interrupted build keeps the last graphic and its controllers; controllers are
			// killed only when no graphic is held at all.
			if(graphic==null) fireKillControllers();
			Log.throwing(e);
			throw e;
		}
		catch (VisualizationException e) {
			// Any other failure kills the controllers, and the graphic from before the build stays
			// in place.
			fireKillControllers();
			Log.throwing(e);
			throw e;
		}
		catch (OutOfMemoryError e) {
			fireKillControllers();
			VisualizationInternalException internalException = VisualizationInternalException.create(e);
			Log.throwing(internalException);
			throw internalException;			
		}
		catch(Throwable e){
			fireKillControllers();
			Log.severe("Error in build: " + e.getMessage());
			VisualizationInternalException internalException = VisualizationInternalException.create(e);
			Log.throwing(internalException);
			throw internalException;
		}
		Log.exiting();
		Log.info("VisualizationModel: construct() : exiting");
	}
	
	public synchronized Iterable<? extends Source> getSources(){
		return graphic.getSources();
	}

	///////////////////// data source access methods ///////////////
	
	public synchronized void reset() {
		setCredentials(null);
		userSources.clear();
	}
	
	/**
	 * Detaches from the specification first so its later changes no longer reach this model.
	 */
	public synchronized void dispose() {
		if (specification!=null) {
			specification.removeListener(this);
			specification = null;
		}
		graphic = VisualizationOutput.makeEmpty();
		listeners.clear();
	}
	private Dimension userSize;
	
	VisualizationModel() {
		// The listener set must exist before reset, because reset calls setCredentials.
		listeners = new CopyOnWriteArraySet<VisualizationModelListener>();
		fontRenderContext = new FontRenderContext(null, true, false);
		reset();
	}


	
	public synchronized Dimension getSize(FontRenderContext fontRenderContext_) throws VisualizationException {	
		// An explicit output size wins: it is returned without building or touching the font
		// context.
		if(userSize!=null) return userSize;
		setFontRenderContextAndSizeChangedIfNeeded(fontRenderContext_);
		Dimension size_ = null;
		try {
			construct();
			Dimension2D size = graphic.getSize();
			// Fractional sizes are rounded up, e.g. 100.2 by 49.7 becomes 101 by 50, so the
			// integer view covers the whole graphic.
			size_ = new Dimension((int)Math.ceil(size.getWidth()),(int)Math.ceil( size.getHeight()));
		}
		catch(VisualizationException e) {
			throw e;
		}
		catch (VisualizationRuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw VisualizationInternalException.create(e);
		}
		return size_;
	}
	public synchronized void run(ResultsProcessor processor) throws VisualizationException {
		try {
			// A processor that is not a GraphicsProcessor draws nothing: the graphic is only built,
			// with the context runProcessor set, for it to read the results from.
			if (!(processor instanceof GraphicsProcessor)) {
				construct();
				return;
			}
			GraphicsProcessor gp = (GraphicsProcessor)processor;
			Log.info("Starting run with processor "+ processor);
			Log.info("Starting run for Visualization "+specification);
					
			construct();
			// The size comes from the explicit output size if set, otherwise from the graphic just
			// built with the processor's font context.
			Dimension size = getSize(gp.getFontRenderContext());
			Rectangle2D.Float view = new Rectangle2D.Float(0, 0, size.width, size.height);
	
			gp.start(size);
			gp.setSpecification(getSpecification());
			
			Map params = gp.getParameters();
			// The processor receives the reference tracker's references and may replace the entry
			// during the visit.
			params.put("references", references.getReferences());
									
			ProcessorVisitor v = new ProcessorVisitor(gp, view);
			
			Log.fine("Visiting for run");
			Log.finest("Setting progress");

			Log.finest("Visiting graphic");
			graphic.getRoot().accept(v);
			
			Log.finest("finishing processing");
			gp.finish();
			
			Log.finest("setting progress");
			
			// After the visit, whatever set the processor left under "references" becomes the
			// tracker's only recorded references; if the entry was removed the tracker is left as
			// it was.
			Set r = (Set)params.get("references");
			if(r!=null) {
				references.clear();
				references.referencesUsed(r);
			}				
			
			Log.info("Finished");
		}
		catch (VisualizationException e) {
			throw e;
		}catch(VisualizationInterruptedException e){
			throw e;
		}
		catch (OutOfMemoryError e) {
			// After running out of memory the graphic is dropped so its memory can be reclaimed
			// and the next call starts a full build.
			graphic = VisualizationOutput.makeEmpty();
			throw VisualizationInternalException.create(e);
			
		}
		catch (Throwable e) {
			throw VisualizationInternalException.create(e);
		}
	}
	
	/**
	 * Build failures are swallowed and reported as null, so null means either a failed build or an
	 * unknown ID.
	 */
	public synchronized Source getSource(String sourceID){
		try {
			construct();
			return graphic.getSource(sourceID);
		} catch (VisualizationException e) {
			return null;
		}
	}
	
	public synchronized List<String> getColumnDomainAsCategories(String varName) throws VisualizationException{
		construct();
		return graphic.getColumnDomainAsCategories(varName);
	}
	
	public synchronized String[] getColumnAsString(String varName) throws VisualizationException{
		construct();
		return graphic.getColumnAsString(varName);
	}
	
	public synchronized double[] getColumnAsDouble(String varName) throws VisualizationException{
		construct();
		return graphic.getColumnAsDouble(varName);
	}
	

	/**
	 * Any new or replaced source forces a full rebuild on the next construct.
	 */
	public synchronized void addUserSource(Source source) {
		Log.info("using "+source.getID()+'='+source);
		
		userSources.put(source.getID(), source);
		specificationChange = SpecificationChangeSeverity.allChanged;
	}
	
	/**
	 * Creates sources straight from the specification with a fresh empty map, without building or
	 * changing the stored graphic; build errors give null.
	 */
	public synchronized Source getSourceImmediately(String sourceID){
		try {
			if(specification.getSpecification(sourceID)==null)
				throw new MissingSpecificationException(sourceID);
			Iterable<? extends Source> it = 
				Sources.makeDataSources(specification, userSources, new HashMap(), credentials);
			for(Source s: it){
				if(s.getID().equals(sourceID))
					return s;
			}
			throw new IllegalStateException();
		} catch (VisualizationException e) {
			return null;
		}
	}

	/////////////////////////// methods to set fields /////////////////////////
	
	/**
	 * Tests if the new fontRenderContext differs from the the fields copy
	 * If it is different it copies the new value and sets sizeChanged
	 * @param fontRenderContext
	 */
	
	private void setFontRenderContextAndSizeChangedIfNeeded(FontRenderContext fontRenderContext){
		// Equality rather than identity is tested, so an equal context passed as a new object does
		// not force a resize.
		if (!fontRenderContext.equals(this.fontRenderContext)){//there is new fontRC thus size may have changed
			sizeChanged = true;
			this.fontRenderContext = fontRenderContext;
		}
	}

	
	public synchronized void setOutputSize(int width, int height) {
		//a negative size resets a previously set output size, otherwise it is ignored
		if((width<0 || height<0) && userSize==null){
			return;
		}
		// Re-setting the same size is a no-op, keeping sizeChanged false and avoiding a relayout.
		if(userSize!=null && userSize.width==width && userSize.height==height)return;
		if(width>0 && height>0)	userSize = new Dimension(width, height);
		else userSize = null;
		sizeChanged = true;
	}
		
	public synchronized void specChanged(SpecificationChangeSeverity severity){
		this.specificationChange = severity;
		// Only a full change discards the graphic and its controllers; lesser severities keep them
		// for an incremental build.
		if(severity==SpecificationChangeSeverity.allChanged){
			fireKillControllers();
			graphic = VisualizationOutput.makeEmpty();
		}
	}

	public synchronized void runProcessor(ResultsProcessor processor) throws VisualizationException {		
		try{
			// A processor without its own font context gets one with an identity translation,
			// antialiasing on and fractional metrics off.
			FontRenderContext frc = processor instanceof GraphicsProcessor ?
					((GraphicsProcessor)processor).getFontRenderContext():
						new FontRenderContext(AffineTransform.getTranslateInstance(0, 0),true,false);
			
			setFontRenderContextAndSizeChangedIfNeeded(frc);
			run(processor);
		}
		catch (VisualizationException e) { throw e; }
		catch(VisualizationInterruptedException e) {throw e;}
		catch (Exception e){throw VisualizationInternalException.create(e);}
	}
	
	public synchronized void setSpecification(VisualizationSpecification specification) {
		Log.entering(specification);
		if (specification==null) {
			specification = new VisualizationSpecification();
		}
		// The listener is re-registered only when a different instance is given; passing the same
		// one again still forces the full rebuild below.
		if (this.specification!=specification) {
			if (this.specification!=null) {
				this.specification.removeListener(this);
			}
			this.specification = specification;
			specification.addListener(this);
		}
		// Controllers are rebuilt before the referential integrity check runs on the new
		// specification.
		fireRebuildControllers();
		specification.checkReferentialIntegrity();
		specificationChange = SpecificationChangeSeverity.allChanged;
		graphic = VisualizationOutput.makeEmpty();
		// The new specification can change the layout, so size is marked stale along with the
		// full-change severity.
		sizeChanged = true;
		Log.exiting();
	}
	
	public synchronized Graphic getGraphic() throws VisualizationException {
		construct();
		return graphic.getRoot();
	}
	
	/**
	 * Not synchronized; the copy-on-write set makes this thread safe without the model lock.
	 */
	public void addListener(VisualizationModelListener listener) {
	   listeners.add(listener);
	}

	public void  removeListener(VisualizationModelListener listener) {
	   listeners.remove(listener);
	}

	private void  fireRebuildControllers() {
		for(VisualizationModelListener listener : listeners) {
			listener.rebuildControllers();
		}
	}

	private  void fireSpecificationChanged(SpecificationChangeEvent e) {
		for(VisualizationModelListener listener : listeners) {
			listener.specificationChanged(e);
		}
	}
	
	private void fireKillControllers() {
		for(VisualizationModelListener listener : listeners) {
			listener.killControllers();
		}
	}
	
	private void fireRebuildSpecifiedControllers(boolean fireOnlyIfCategoriesChanged) throws UniqueSpecificationExpectedException {
		for(VisualizationModelListener listener : listeners) {
			listener.rebuildSpecifiedControllers(fireOnlyIfCategoriesChanged);
		}
	}
	
	/**
	 * Holds the references shared with processors during run; the returned tracker is the live
	 * instance, not a copy.
	 */
	private final SimpleReferenceTracker references = new SimpleReferenceTracker();
	public synchronized ReferenceTracker getReferenceTracker() {
		return references;
	}

	/**
	 * Unlike the check used by getSize and runProcessor, this does not mark the size as changed.
	 */
	public synchronized void setFontRenderContext(FontRenderContext fontRenderContext) {
		this.fontRenderContext = fontRenderContext;
	}

	/**
	 * Reads from the current graphic without building first, so before any build it queries the
	 * empty output.
	 */
	public synchronized Format getColumnFormat(String sid) {
		return graphic.getColumnFormat(sid);
	}

	public synchronized Format getVariableFormat(String sid) {
		return graphic.getVariableFormat(sid);
	}

	private HashMap<String, double[]> animationAugmentation = new HashMap();
	
	/**
	 * Values are stored by ID, replacing earlier ones, and every call forces a full rebuild.
	 */
	public synchronized void setAnimationAugmentation(String id, double[] values) {
		animationAugmentation.put(id, values);
		specificationChange = SpecificationChangeSeverity.allChanged;
	}
	
	private HashMap<String,FilteredSource.Filter> filters = new HashMap();
	/**
	 * One filter per ID, replacing any earlier filter, passed to each build; every call forces a
	 * full rebuild.
	 */
	public synchronized void setFilter(String id, FilteredSource.Filter filter) {
		filters.put(id, filter);
		specificationChange = SpecificationChangeSeverity.allChanged;
	}
	
}
