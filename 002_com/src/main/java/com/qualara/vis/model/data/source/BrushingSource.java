package com.qualara.vis.model.data.source;

import com.qualara.vis.specification.format.FormatSpecification;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps a base source and adds two per-row selection columns, one basic and one for animation. New
 * values are staged and only become visible on refresh, so readers never see a half-updated
 * selection.
 */
public class BrushingSource implements Source, Refreshable, DecoratedSource
{
	/**
	 * The name that we use to tag columns that we have created
	 */
	public final static String CREATED_BY_BRUSHING_SOURCE = "BrushingSource";

	//So that we don't duplicate any columns that are already in the source
	//we choose a prefix that is not very likely to occur
	private final static String COLUMN_PREFIX = "#LINK_";

	//This is what we put on the variable number
	private static int index = 0;

	private final Source base;
	private final String BASIC_AUGMENTATION_NAME;
	private final String ANIMATION_AUGMENTATION_NAME;

	private final SourceVariableSpecification basicCatSpec;
	private final SourceVariableSpecification basicContinuousSpec;
	private final SourceVariableSpecification animationCatSpec;
	private final SourceVariableSpecification animationContinuousSpec;

	/**
	 * The lock is a string literal, and interned literals are shared across the whole program. So
	 * every BrushingSource synchronizes on the same object, and so does any other code that locks
	 * on this literal.
	 */
	private final Object lock = "BRUSHING SOURCE LOCK";
	
	//The current augmentations and the pending ones that take effect on refresh
	private double[] basicAugmentation;
	/**
	 * The pending arrays are non-null only between a set call and the next refresh. Refresh swaps
	 * them in and clears them.
	 */
	private double[] basicAugmentationNext;

	private double[] animationAugmentation;
	private double[] animationAugmentationNext;

	/**
	 * With a brushing specification and a persisted-information map, the selection is kept in the
	 * map under the specification, so it survives rebuilding the source.
	 */
	private BrushingSpecification brushSpec;
	private Map<Specification, Object> persistedInformation;

	/**
	 * @param baseSpec	The Spec of this source.  This is used to set up the variable specs that we need
	 */
	public BrushingSource(Source base, DataSpecification baseSpec)
	{
		// The index counter is static and bumped twice per instance, so each instance gets
		// distinct column names. For example, the first instance gets #LINK_1 and #LINK_2, the
		// second #LINK_3 and #LINK_4.
		this.base = base;

		//We choose an unlikely string for the name to be sure that it is unique
		//since we are going to be checking for this string everywhere we have to use it.
		BASIC_AUGMENTATION_NAME = COLUMN_PREFIX + (++index);

		//Count up again for the other one
		ANIMATION_AUGMENTATION_NAME = COLUMN_PREFIX + (++index);

		// Each augmentation is exposed twice under the same name, once categorical (true) and once
		// continuous (false). The row answers both through getString and getDouble.
		basicCatSpec = new SourceVariableSpecification(BASIC_AUGMENTATION_NAME, baseSpec, true);
		basicContinuousSpec = new SourceVariableSpecification(BASIC_AUGMENTATION_NAME, baseSpec, false);
		animationCatSpec = new SourceVariableSpecification(ANIMATION_AUGMENTATION_NAME, baseSpec, true);
		animationContinuousSpec = new SourceVariableSpecification(ANIMATION_AUGMENTATION_NAME, baseSpec, false);
		
		// The creator tag lets other code recognize these columns as ones this class added rather
		// than columns from the base data.
		basicCatSpec.setCreator(BrushingSource.CREATED_BY_BRUSHING_SOURCE);
		basicContinuousSpec.setCreator(BrushingSource.CREATED_BY_BRUSHING_SOURCE);
		animationCatSpec.setCreator(BrushingSource.CREATED_BY_BRUSHING_SOURCE);
		animationContinuousSpec.setCreator(BrushingSource.CREATED_BY_BRUSHING_SOURCE);
	}
	
	/**
	 * Starts from the selection persisted under the brushing specification, if there is one.
	 */
	public BrushingSource(Source base, DataSpecification baseSpec, BrushingSpecification brushSpec, Map<Specification, Object> persistedInformation)
	{
		this(base, baseSpec);
		this.brushSpec = brushSpec;
		this.persistedInformation = persistedInformation;
		if (persistedInformation != null)
		{
			basicAugmentation = (double[]) persistedInformation.get(brushSpec);
		}
	}

	/**
	 * @return The augmentation (copied into a new array that the caller may do with what he wills)
	 */
	public double[] getAugmentation()
	{
		synchronized (lock)
		{
			if (basicAugmentation == null)
			{
				return null;
			}
			// The array is cloned so callers cannot change the live selection outside the lock.
			return basicAugmentation.clone();
		}
	}

	/**
	 * The new array is staged only if some element differs from the current one. An identical
	 * array discards any earlier pending value, so refresh keeps the current one.
	 * The comparison runs over augmentation.length, so the current array must already exist
	 * (postProcess creates it) and be at least as long as the argument.
	 */
	public void setAugmentation(double[] augmentation)
	{
		//This is the 'public' set method which doesn't take effect immediately, it takes effect on refresh
		synchronized (lock)
		{
			//Only take the new set if it differs from the current one, to stop the
			//repaint of plots when the same set is selected
			for (int i = 0; i < augmentation.length; i++)
			{
				//needs to be in case the selection has
				//changed, but not the length.
				if (augmentation[i] != basicAugmentation[i])
				{
					// A clone is staged so later changes to the caller's array cannot leak into
					// the next refresh.
					basicAugmentationNext = augmentation.clone();
					if (brushSpec != null && persistedInformation != null)
					{
						persistedInformation.put(brushSpec, augmentation);
					}
					return;
				}
			}
			if (basicAugmentationNext != null)
			{
				basicAugmentationNext = null;
				if (brushSpec != null && persistedInformation != null)
				{
					persistedInformation.put(brushSpec, augmentation);
				}
			}
		}
	}

	/**
	 * This is the set of selected rows used to affect plots that are being animated by a timeline variable.
	 */
	public double[] getAnimationAugmentation()
	{
		synchronized (lock)
		{
			if (animationAugmentation == null)
			{
				return null;
			}
			return animationAugmentation.clone();
		}
	}

	/**
	 * Unlike setAugmentation, this loop runs over the current array's length, so the argument must
	 * be at least that long. As a result, a longer argument with only its extra elements changed
	 * is never staged.
	 */
	public void setAnimationAugmentation(double[] augmentation)
	{
		synchronized (lock)
		{
			for (int i = 0; i < animationAugmentation.length; i++)
			{
				if (augmentation[i] != animationAugmentation[i])
				{
					animationAugmentationNext = augmentation.clone();
					return;
				}
			}
			animationAugmentationNext = null;
		}
	}

	/**
	 * @return One is used for animated plots (unselected go away) the other is used
	 * when there are  'reverse animated' plots (unselected are the only ones that stay) 
	 */
	public SourceVariableSpecification getCategoricalVariable(boolean forAnimation)
	{
		// The animation pair hides unselected rows, while the basic pair serves reverse-animated
		// plots where only unselected rows stay.
		return forAnimation ? animationCatSpec : basicCatSpec;
	}

	public SourceVariableSpecification getContinuousVariable(boolean forAnimation)
	{
		return forAnimation ? animationContinuousSpec : basicContinuousSpec;
	}

	public String getID()
	{
		return base.getID();
	}

	/* 
	 * this sets the next thing into the current thing
	 * returns true if we changed the augmentations
	 */
	public boolean refresh()
	{
		synchronized (lock)
		{
			// Returns true only when at least one pending array was promoted, so callers can skip
			// a repaint when nothing was staged.
			if (basicAugmentationNext != null || animationAugmentationNext != null)
			{
				if (basicAugmentationNext != null)
				{
					basicAugmentation = basicAugmentationNext.clone();
					basicAugmentationNext = null;
				}
				if (animationAugmentationNext != null)
				{
					animationAugmentation = animationAugmentationNext.clone();
					animationAugmentationNext = null;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * @see com.qualara.vis.Source#iterator(Collection)
	 */
	public Iterator iterator(Collection variables) throws VisualizationException {
		synchronized(lock)
		{
			// Row numbers come from iteration order, so the base iterator must yield rows in the
			// same order and count as size().
			return new LinkedSourceIterator(base.iterator(variables));
		}
	}

	/**
	 * @see com.qualara.vis.Source#size() 
	 */
	public int size() throws VisualizationException
	{
		return base.size();
	}

	/**
	 * @see com.qualara.vis.Source#freeContents()
	 */
	public void freeContents() {
	}

    /**
     * @see com.qualara.vis.model.data.source.DecoratedSource#postProcess(com.qualara.vis.specification.data.DataSpecification, com.qualara.vis.model.data.source.DomainProvider)
     */
    public void postProcess(DataSpecification data, DomainProvider dataPool) throws VisualizationException {
  
        //We need to be frozen while we are messing around here
        
        synchronized(lock)
        {
            // The arrays are sized here rather than in the constructor because the row count is
            // not known until the data is in place.
            int size = size();
    
            //Now that we actually know how big this source is, we can create these things
            if (basicAugmentation == null || size != basicAugmentation.length)
            {
                // Basic rows start as 0, which reads as unselected. An existing array is kept when
                // the size is unchanged, so the selection survives a re-process.
                basicAugmentation = new double[size];
            }
            
            if (animationAugmentation == null || size != animationAugmentation.length)
            {
                // Animation rows start as 1 so every row is visible in animated plots before any
                // selection is made.
                animationAugmentation = new double[size];
                Arrays.fill(animationAugmentation, 1);
            }    
            
            //Process the base as well, it might need it as well!
            if (base instanceof DecoratedSource)
            {
                ((DecoratedSource)base).postProcess(data, dataPool);
            }
        }
    }

	/**
	 * @see com.qualara.vis.model.data.source.DecoratedSource#getAdditionalSourceVariables()
	 */
	public SourceVariableSpecification[] getAdditionalSourceVariables() {
		return new SourceVariableSpecification[]
			{
                        basicCatSpec, basicContinuousSpec, animationCatSpec, animationContinuousSpec
			};
	}
	
	/**
	 * A BrushingSource will wrap another source and add augmentations for
	 * plot variables. It only makes sense for the augmented source to wrap
	 * a base source since the variables are meant to get "linked" back to
	 * the base.
	 */
	public Source getBase() {
	    return base;
	}

	/**
	 * The source this one wraps; the same as {@link #getBase()}.
	 */
	public Source getWrapped() {
	    return base;
	}

	/**
	 * Selects the unselected rows and deselects the selected ones, from the next refresh on.
	 */
	public void toggleSelected()
	{
		double[] current = getAugmentation();
		if (current == null)
		{
			return;
		}
		for (int i = 0; i < current.length; i++)
		{
			current[i] = current[i] == 0 ? 1.0 : 0.0;
		}
		setAugmentation(current);
	}

	/**
	 * Deselects every row, from the next refresh on.
	 */
	public void clearSelected()
	{
		if (basicAugmentation == null)
		{
			return;
		}
		setAugmentation(new double[basicAugmentation.length]);
	}
    
	/**
	 * A Rows that tacks the augmented values on to the usual ones
	 */
	private class LinkedSourceRow implements Row
	{
		private final Row row;
		private final int n;
	
		LinkedSourceRow(Row row, int n)
		{
			this.row = row;
			this.n = n;
		}
	
		public double getDouble(String varName) throws VisualizationException
		{
			// Values are read under the shared lock so a concurrent refresh cannot swap arrays
			// midway through a read.
			synchronized (lock)
			{
				if (varName.equals(BASIC_AUGMENTATION_NAME))
				{
					// n is the row's position in iteration. If postProcess has not yet run, the
					// array is null and this throws.
					return basicAugmentation[n];
				}
				else if (varName.equals(ANIMATION_AUGMENTATION_NAME))
				{
					return animationAugmentation[n];
				}
				else
				{
					//Fall back to the wrapped row; a plain #LINK that it lacks is the basic augmentation
					try
					{
						return row.getDouble(varName);
					}
					catch (VisualizationException e)
					{
						if (!varName.equals("#LINK")) throw e;
						return getDouble(BASIC_AUGMENTATION_NAME);
					}
				}
			}
		}
	
		/**
                 * @see com.qualara.vis.Row#getString(java.lang.String)
                 */
		public String getString(String varName) throws VisualizationException
		{
			synchronized (lock)
			{
				if (varName.equals(BASIC_AUGMENTATION_NAME))
				{
					if (Double.isNaN(basicAugmentation[n])) return null;
					// Any positive value maps to "1" and zero or negative to "0". NaN maps to
					// null, meaning missing.
					return basicAugmentation[n] > 0 ? "1" : "0";
				}
				else
					if (varName.equals(ANIMATION_AUGMENTATION_NAME))
					{
						if (Double.isNaN(animationAugmentation[n])) return null;
						return animationAugmentation[n] > 0 ? "1" : "0";
					}
					else
					{
						try
						{
							return row.getString(varName);
						}
						catch (VisualizationException e)
						{
							if (!varName.equals("#LINK")) throw e;
							return getString(BASIC_AUGMENTATION_NAME);
						}
					}
			}
		}
	
	}
	
	/**
	 * An Iterator that uses a LinkedSourceRow
	 */
	private class LinkedSourceIterator implements Iterator
	{
		private final Iterator iterator;
		/**
		 * Counts rows handed out, so each LinkedSourceRow knows which augmentation slot to use.
		 */
		private int n;
	
		private LinkedSourceIterator(Iterator iterator)
		{
			this.iterator = iterator;
			n = 0;
		}
	
		public void remove()
		{
			iterator.remove();
		}
	
		public boolean hasNext()
		{
			return iterator.hasNext();
		}
	
		public Object next()
		{
			Row row = (Row) iterator.next();
			return new LinkedSourceRow(row, n++);
		}
	
	}    

	/*
	 * The variables and their descriptions are those of the brushed source.
	 */

	public String[] getVariables() {
		return base.getVariables();
	}

	public VariableType[] getType() {
		return base.getType();
	}

	public String[] getDateInputFormats() {
		return base.getDateInputFormats();
	}

	public String getName() {
		return base.getName();
	}

	public FormatSpecification[] getOutputFormats() {
		return base.getOutputFormats();
	}

	public String[] getVariableLabels() {
		return base.getVariableLabels();
	}

	public String[] getColumnLabels() {
		return base.getColumnLabels();
	}

	public String[][] getMultipleResponseComponents() {
		return base.getMultipleResponseComponents();
	}
}
