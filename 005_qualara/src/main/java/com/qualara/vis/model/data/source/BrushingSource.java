/*
 * Wraps another source and exposes two extra per-row columns, a basic augmentation and an
 * animation augmentation, each offered as both a categorical and a continuous source variable. All
 * other calls are forwarded to the wrapped source. Augmentation changes are staged in pending
 * arrays and applied only by refresh, under one lock that also guards row reads. Rows from
 * iterator are numbered in iteration order, and that number indexes the augmentation arrays, so
 * the arrays must match the wrapped source's size.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 	Adds four new columns to the source. These four columns are:
 * 		- an augmentation column (0,1 categorical)
 * 		- a continuous column equivalent to the augmentation column
 * 		- an animation column (0,1 categorical)
 * 		- a continuous column equivalent to the animation column
 * 
 *	When the augmentations are reset, the augmentation column is valued to 0's
 *	and the animation column to 1's
 */


public class BrushingSource extends WrappedSource implements Refreshable, DecoratedSource {

	public final static String CREATED_BY_BRUSHING_SOURCE = "BrushingSource";
	private final static String COLUMN_PREFIX = "#LINK_";
	/**
	 * Counter shared by every instance; each constructor increments it twice, so one instance gets
	 * names ending in 1 and 2, the next 3 and 4, and so on.
	 */
	private static int index = 0;
	private final String BASIC_AUGMENTATION_NAME,
	ANIMATION_AUGMENTATION_NAME;
	private final SourceVariableSpecification basicCatSpec;
	private final SourceVariableSpecification basicContinuousSpec;
	private final SourceVariableSpecification animationCatSpec;
	private final SourceVariableSpecification animationContinuousSpec;
	/**
	 * Guards the augmentation arrays, their pending copies and row reads, so a refresh swap never
	 * happens in the middle of a read.
	 */
	private final Object lock = "BRUSHING SOURCE LOCK";
	private BrushingSpecification brushSpec;
	/**
	 * Map supplied by the caller, keyed by brushSpec, through which the basic augmentation is both
	 * restored and written back.
	 */
	private Map<Specification,Object> persistedInformation;

	private double[] basicAugmentation,basicAugmentationNext;
	private double[] animationAugmentation,animationAugmentationNext;

	public BrushingSource(Source base, DataSpecification dataSpec){
		super(base);

		BASIC_AUGMENTATION_NAME = COLUMN_PREFIX + (++index);
		ANIMATION_AUGMENTATION_NAME = COLUMN_PREFIX + (++index);
		// Each generated column name gets two specifications, the boolean choosing categorical
		// (true) or continuous (false) so the same values can be read either way.
		basicCatSpec = new SourceVariableSpecification(BASIC_AUGMENTATION_NAME,dataSpec,true);
		basicContinuousSpec = new SourceVariableSpecification(BASIC_AUGMENTATION_NAME,dataSpec,false);
		animationCatSpec = new SourceVariableSpecification(ANIMATION_AUGMENTATION_NAME,dataSpec,true);
		animationContinuousSpec = new SourceVariableSpecification(ANIMATION_AUGMENTATION_NAME,dataSpec,false);

		basicCatSpec.setCreator(CREATED_BY_BRUSHING_SOURCE);
		basicContinuousSpec.setCreator(CREATED_BY_BRUSHING_SOURCE);
		animationCatSpec.setCreator(CREATED_BY_BRUSHING_SOURCE);
		animationContinuousSpec.setCreator(CREATED_BY_BRUSHING_SOURCE);
	}
	
	public BrushingSource(Source base, DataSpecification dataSpec, BrushingSpecification brushSpec, Map<Specification, Object> persistedInformation){
		this(base, dataSpec);
		this.persistedInformation = persistedInformation;
		this.brushSpec = brushSpec;
		//if there is persisted information, use it to initialize the augmentations
		if(persistedInformation != null){
			// Restores the basic array saved under this brushing specification; when the map has
			// no entry it stays null until resetAugmentation sizes it.
			basicAugmentation = (double[])persistedInformation.get(brushSpec);
		}
	}

	public double[] getAugmentation(){
		synchronized (lock) {
			if(basicAugmentation == null){
				return null;
			}else{
				// Returns a copy so callers cannot change the live array outside the lock.
				return (double[]) basicAugmentation.clone();
			}
		}
	}

	/**
	 * Inverts the selection through a copy: zero becomes 1.0 and any other value, NaN included,
	 * becomes 0.0, so [0, 1, 0.5] turns into [1, 0, 0]. The result is only staged until the next
	 * refresh.
	 */
	public void toggleSelected(){
		double[] currentAgumentation = getAugmentation();
		
		if(currentAgumentation == null){
			return;
		}
		
		for(int i = 0 ; i < currentAgumentation.length; i++){
			currentAgumentation[i] = currentAgumentation[i] == 0 ? 1.0 : 0.0;
		}
		setAugmentation(currentAgumentation);
	}
	
	public void clearSelected(){
		if(basicAugmentation == null) return;
		// A fresh array of the current length is all zeros, which clears every row once refresh
		// applies it.
		setAugmentation(new double[basicAugmentation.length]);
	}

	/**
	 * Changes are staged in the Next array and are not seen by rows until refresh swaps them in.
	 * When every element matches, any earlier pending array is dropped. A longer array than the
	 * current one throws ArrayIndexOutOfBounds, and a null current array throws NullPointerException.
	 */
	public void setAugmentation(double[] newAugmentation){
		synchronized (lock) {
			// Only the first newAugmentation.length elements are compared; at the first difference
			// the whole array is staged and the loop stops.
			for(int i =0 ; i < newAugmentation.length; i++){
				if(newAugmentation[i] != basicAugmentation[i]){
					basicAugmentationNext = (double[]) newAugmentation.clone();
					
					if(brushSpec != null ){
						//put the new augmentation array in the persisted information map passed to the
						//engine, it will take care of updating it
						if(persistedInformation != null){
							// The array stored here is the caller's own, not the clone kept in
							// basicAugmentationNext.
							persistedInformation.put(brushSpec, newAugmentation);
						}
					}
					return;
				}
			}
			// Every element matches the current array, so an earlier pending change would revert
			// it; dropping the pending array keeps the current state.
			if(basicAugmentationNext != null){
				basicAugmentationNext = null;
				if(brushSpec != null && persistedInformation != null){
					persistedInformation.put(brushSpec, newAugmentation);
				}
			}
		}
	}

	public double[] getAnimationAugmentation(){
		synchronized (lock) {
			if(animationAugmentation == null){
				return null;
			}else{
				return (double[]) animationAugmentation.clone();
			}
		}
	}

	public void setAnimationAugmentation(double[] newAugmentation){
		synchronized (lock) {
			// Unlike the basic setter, this loop runs over the current array's length and persists
			// nothing.
			for(int i =0 ; i < animationAugmentation.length; i++){
				if(newAugmentation[i] != animationAugmentation[i]){
					animationAugmentationNext = (double[]) newAugmentation.clone();
					return;
				}
			}
			animationAugmentationNext = null;
		}
	}

	public SourceVariableSpecification getCategoricalVariable(boolean animation){
		return animation ? animationCatSpec : basicCatSpec;
	}

	public SourceVariableSpecification getContinuousVariable(boolean animation){
		return animation ? animationContinuousSpec : basicContinuousSpec;
	}

	public String getID() {
		return wrapped.getID();
	}

	public String[][] getMultipleResponseComponents() {
		return wrapped.getMultipleResponseComponents();
	}

	/**
	 * Refreshes the wrapped source first, with failures only logged, then resizes the arrays to
	 * its possibly new size before applying pending changes. Returns true when a pending change
	 * was applied, otherwise whatever the wrapped refresh reported.
	 */
	public boolean refresh() {
		boolean wrappedChanged = false;
		if(wrapped instanceof Refreshable){
			try { 
				wrappedChanged = ((Refreshable)wrapped).refresh();
			} catch (VisualizationException e) {
				Log.warning("Refreshing base failed.");
			}
		}

		synchronized (lock) {
			try {
				resetAugmentation();
			} catch (VisualizationException e) {
				Log.warning("Refreshing augmentation failed.");
			}
			if(basicAugmentationNext != null || animationAugmentationNext != null){
				if(basicAugmentationNext != null){
					basicAugmentation = (double[]) basicAugmentationNext.clone();
					basicAugmentationNext = null;
				}
				if(animationAugmentationNext != null){
					animationAugmentation = (double[]) animationAugmentationNext.clone();
					animationAugmentationNext = null;
				}	
				return true;
			}
			return wrappedChanged;
		}


	}

	/**
	 * Arrays whose length no longer matches size() are reset before iterating, so each row
	 * position has an entry in both arrays.
	 */
	public Iterator<? extends Row> iterator(Collection synchPoints)
	throws VisualizationException {
		synchronized (lock) {
			int size = this.size();
			if(!((basicAugmentation == null || size == basicAugmentation.length) &&
					(animationAugmentation == null || size == animationAugmentation.length))){
				resetAugmentation();
			}
			return new BrushingSource.LinkedSourceIterator(wrapped.iterator(synchPoints));
		}
	}

	public int size() throws VisualizationException {
		return wrapped.size();
	}

	/**
	 * Holds no contents of its own to release here.
	 */
	public void freeContents() {
	}

	public String[] getVariables() {
		return wrapped.getVariables();
	}

	public VariableType[] getType() {
		return wrapped.getType();
	}

	public String[] getDateInputFormats() {
		return wrapped.getDateInputFormats();
	}

	public String getName() {
		return wrapped.getName();
	}

	public FormatSpecification[] getOutputFormats() {
		return wrapped.getOutputFormats();
	}

	public String[] getVariableLabels() {
		return wrapped.getVariableLabels();
	}

	public String[] getColumnLabels() {
		return wrapped.getColumnLabels();
	}

	/**
	 * Sizes the augmentation arrays before forwarding post-processing to a decorated wrapped
	 * source.
	 */
	public void postProcess(DataSpecification dataSpec,
			DomainProvider domainProvider) throws VisualizationException {
		synchronized (lock) {
			resetAugmentation();
			if(wrapped instanceof DecoratedSource){
				((DecoratedSource)wrapped).postProcess(dataSpec, domainProvider);
			}
		}
	}

	/**
	 * Reallocates only an array that is null or of the wrong length, so values survive when the
	 * size is unchanged. New basic arrays start at 0 (nothing selected) and new animation arrays
	 * at 1.
	 */
	private void resetAugmentation() throws VisualizationException{
		int size = size();
		if(basicAugmentation == null || size != basicAugmentation.length){
			basicAugmentation = new double[size];
		}
		if(animationAugmentation == null || size != animationAugmentation.length){
			animationAugmentation = new double[size];
			Arrays.fill(animationAugmentation,1.0);
		}
	}

	/**
	 * Builds a new array on each call, listing the four generated specifications.
	 */
	public SourceVariableSpecification[] getAdditionalSourceVariables(){
		return new SourceVariableSpecification[] { basicCatSpec,
				basicContinuousSpec,
				animationCatSpec,
				animationContinuousSpec
		};
	}

	/**
	 * Pairs each wrapped row with its zero-based position, so the rows must be read in order from
	 * a single iterator.
	 */
	private class LinkedSourceIterator implements Iterator{

		private final Iterator iterator;
		private int position;

		private LinkedSourceIterator(Iterator iterator){
			this.iterator = iterator;
			this.position = 0;
		}

		public void remove() {
			iterator.remove();
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}

		public Object next() {
			Row next = (Row)iterator.next();
			return new LinkedSourceRow(next, position++);
		}

	}

	private class LinkedSourceRow implements Row{

		private final Row row;
		private final int position;

		LinkedSourceRow(Row row, int position){
			this.row = row;
			this.position = position;
		}

		public double getDouble(String id) throws VisualizationException {
			synchronized (lock) {
				// The generated column names are checked before delegating, so they take
				// precedence over any wrapped column with the same name.
				if(id.equals(BASIC_AUGMENTATION_NAME)){
					return basicAugmentation[position];
				}else if(id.equals(ANIMATION_AUGMENTATION_NAME)){
					return animationAugmentation[position];
				}else{
					try {
						return row.getDouble(id);
					} catch (VisualizationException e) {
						// "#LINK" is answered from the basic augmentation only when the wrapped
						// row fails to supply it; any other failure is rethrown.
						if(id.equals("#LINK")){
							return basicAugmentation[position];
						}else{
							throw e;
						}
					}
				}
			}
		}

		public String getString(String id) throws VisualizationException {
			synchronized (lock) {
				if(id.equals(BASIC_AUGMENTATION_NAME)){
					// Converts the stored double to a category: NaN gives null, any positive value
					// "1" (0.5 as well as 1.0), and zero or a negative value "0".
					if(Double.isNaN(basicAugmentation[position])){
						return null;
					}else if(basicAugmentation[position] > 0){
						return "1";
					}else{
						return "0";
					}
				}else if(id.equals(ANIMATION_AUGMENTATION_NAME)){
					if(Double.isNaN(animationAugmentation[position])){
						return null;
					}else if(animationAugmentation[position] > 0){
						return "1";
					}else{
						return "0";
					}
				}else{
					try {
						return row.getString(id);
					} catch (VisualizationException e) {
						if(id.equals("#LINK")){
							if(Double.isNaN(basicAugmentation[position])){
								return null;
							}else if(basicAugmentation[position] > 0){
								return "1";
							}else{
								return "0";
							}
						}else{
							throw e;
						}
					}
				}
			}
		}
	}

}
