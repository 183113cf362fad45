package com.qualara.vis.util;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * String comparison that is built on the Collator class (to gain all of its language power) but
 * also supports specification for how to handle numeric strings as well as user-perference for
 * increasing/decreasing sort.
 */
public class StringComparator implements Comparator<String>
{
	/** Default sorter based on a standard system collator, in ascending order. */
	public static final Comparator<String> ASCENDING;

	/** Same as ASCENDING but going down instead of up. */
	public static final Comparator<String> DESCENDING;

	private final int sortOrder;
	private final Map relabeling;
	private final List moveToBeginning;
	private final List moveToEnd;

	/* Shared java.text.Collator instance used for the final string comparison. */
	private static final Collator collator;

	/**
	 * If building the defaults fails, ASCENDING and DESCENDING stay null. Empty lists cannot
	 * conflict, so the constructor cannot throw for them.
	 */
	static
	{
		StringComparator ascendingComp = null;
		StringComparator descendingComp = null;
		try
		{
			ascendingComp = new StringComparator(1, null, Collections.EMPTY_LIST,
					Collections.EMPTY_LIST);
			descendingComp = new StringComparator(-1, null, Collections.EMPTY_LIST,
					Collections.EMPTY_LIST);
		}
		catch (VisualizationException e)
		{
			Log.warning("Error making default comparators : " + e.getMessage());
		}
		ASCENDING = ascendingComp;
		DESCENDING = descendingComp;
		// The collator uses the default locale at class-load time and is shared by all instances.
		collator = Collator.getInstance();
	}

	/**
	 * Bottom-level reusable constructor for all the common String comparators.
	 *
	 * @param _sortOrder
	 *            -1 to sort in reverse, 1 otherwise
	 * @param relabelingRules
	 *            optional map of 'before' labels to 'after' labels (Map<String ->
	 *            String>); null is treated as no additional relabeling
	 * @param _moveToBeginning
	 *            list of labels (List<String>) whose elements have priority and should be
	 *            listed before anything not on this list
	 * @param _moveToEnd
	 *            list of labels (List<String>) whose elements should be listed after
	 *            anything not on this list
	 * @throws VisualizationException if a label is both to go to the beginning and end of order
	 */
	private StringComparator(int _sortOrder, Map relabelingRules, List _moveToBeginning,
			List _moveToEnd)
		throws VisualizationException
	{
		this.sortOrder = _sortOrder;
		this.relabeling = relabelingRules;
		this.moveToBeginning = _moveToBeginning;
		this.moveToEnd = _moveToEnd;
		// The check is O(n*m) on list sizes. Both lists must be non-null, because basicCompare
		// calls contains on them directly.
		for (Object movedToBeginning : _moveToBeginning)
		{
			if (_moveToEnd.contains(movedToBeginning))
			{
				throw new BadParameterException("moveToEnd", movedToBeginning.toString(),
						"ordering where same element is a member of 'moveToBeginning'");
			}
		}
	}

	/**
	 * Compare two String as a Comparator would, but with priorities and relabeling as described in
	 * {@link #makeComparator}.
	 *
	 * @param label1
	 *            see {@link Comparator#compare}
	 * @param label2
	 *            see {@link Comparator#compare}
	 * @return see {@link Comparator#compare}
	 */
	public int compare(String label1, String label2)
	{
		int result = 0;
		String new1, new2; // relabeled version of label1 and label2

		// First we try to order based on the relabeled labels. If that does not order them, we do
		// the final ordering based on the original labels.
		if (this.relabeling != null)
		{
			// First, determine whether either of the labels are to be relabeled and if necessary.
			// relabel them:
			new1 = (String)this.relabeling.get(label1);
			// Labels without a relabel rule compare as themselves.
			if (new1 == null)
			{
				new1 = label1;
			}
			new2 = (String)this.relabeling.get(label2);
			if (new2 == null)
			{
				new2 = label2;
			}

			// There are three types of results from these comparisons -- less, equal, and more. If
			// one is less or more, then the int result can be returned. If equal, then continue on
			// to the next level. First do the relabeled comparison, then the original one:
			result = basicCompare(new1, new2);
			// Labels that map to equal relabels fall back to the original labels, so distinct
			// originals still get a stable order.
			if (result != 0)
			{
				return result;
			}
		}

		// Try the original labels:
		return basicCompare(label1, label2);
	}

	/**
	 * Internal comparator which ignores relabeling: the actual work is done here.
	 *
	 * @param label1 the first label
	 * @param label2 the second label
	 * @return see {@link Comparator#compare}
	 */
	private int basicCompare(String label1, String label2)
	{
		// moveToBeginning and moveToEnd take priority over everything else
		if (this.moveToBeginning.contains(label1))
		{
			// if both are on moveToBeginning, then we order by that list, otherwise promote this to
			// the top of the list
			if (this.moveToBeginning.contains(label2))
			{
				// Index differences follow list order and ignore sortOrder, so pinned labels keep
				// their given order in descending sorts too.
				return this.moveToBeginning.indexOf(label1) - this.moveToBeginning.indexOf(label2);
			}
			else
			{
				return -1;
			}
		}
		else if (this.moveToBeginning.contains(label2))
		{
			// same concept, but in reverse
			return 1;
		}
		else if (this.moveToEnd.contains(label1))
		{
			// if both on the moveToEnd list, use that order; if only one is on it, then that one
			// should go later in the order
			if (this.moveToEnd.contains(label2))
			{
				return this.moveToEnd.indexOf(label1) - this.moveToEnd.indexOf(label2);
			}
			else
			{
				return 1;
			}
		}
		else if (this.moveToEnd.contains(label2))
		{
			// same concept, but in reverse
			return -1;
		}

		// then handle numbers, parsed as doubles
		try
		{
			double number1 = StringUtilities.parseDouble(label1);
			double number2 = StringUtilities.parseDouble(label2);
			if (number1 < number2)
			{
				// For example, "2" against "10" with sortOrder 1 gives -1, so numbers sort
				// numerically, not by text.
				return -sortOrder;
			}
			else if (number1 > number2)
			{
				return sortOrder;
			}
			else
			{
				// Numerically equal strings such as "1" and "1.0" fall back to plain String order
				// and ignore sortOrder.
				return label1.compareTo(label2);
			}
		}
		catch (Exception e)
		{
			// fall-through for non-numeric content or null content
		}

		// various null string cases; have to do this way to force one to be greater or less than
		// the other.
		if (label1 == null)
		{
			// With ascending order a null label sorts after non-null labels; with descending it
			// sorts before them.
			return label2 == null ? 0 : this.sortOrder; // push nulls in consistent direction
		}
		else if (label2 == null)
		{
			return -this.sortOrder; // push nulls in consistent direction
		}

		// finally we do just the basic collator comparison of one string to the other, so that all
		// the languages strengths can come into play: case, accents, culture, etc.
		return this.sortOrder * StringComparator.collator.compare(label1, label2);
	}

	/**
	 * Make a comparator for ordering strings that includes feature like relabeling and handling
	 * of numeric values.
	 *
	 * @param descending
	 *            should order be descending?
	 * @param relabelingRules
	 *            optional Map of String to String where the key is the old label text and the value
	 *            is the replacement for display and ordering
	 * @param moveToBeginning
	 *            List of String where the labels are the token that should be considered
	 *            first in any sorting order
	 * @param moveToEnd
	 *            List of String where the labels are the token that should be considered
	 *            last in any sorting order
	 * @return a Comparator fulfilling the requirements of the passed in parameters
	 * @throws VisualizationException if the order requirements (moved to end / beginning) are contradictory
	 */
	public static Comparator<String> makeComparator(boolean descending, Map relabelingRules,
			List moveToBeginning, List moveToEnd)
		throws VisualizationException
	{
		// The lists are stored without copying, so later changes to them change the ordering.
		return new StringComparator(descending ? -1 : 1, relabelingRules, moveToBeginning,
				moveToEnd);
	}
}
