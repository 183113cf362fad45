package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.OrderedWithExceptionsSet;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the categories of a domain in the order set by a sort specification, with fixed first and
 * last categories and relabelings.
 */
class CategorySorter {

  private StatisticSortSpecification statisticItem;
  
  private boolean descending;
  private List toBeginning;
  private List toEnd;
  

  /** only used when dataFirst (pure data is sought) true **/
  private Set dataCategories;

  /**
   * The categories of the domain. To retrieve the categories in the right
   * order, use getCategories, not this set.
   * Categories contained in removedCategories are kept out of this set.
   */
  private Set categories;
  
  /**
   * In case data is included from children domains all categories from
   * the children are automatically included. This would, however, interfere
   * with removing categories which are to be excluded. To ensure that
   * excluded categories never get included, this should contain all
   * categories added via {@link #removeCategories(Collection, boolean)} 
   */
  private Set removedCategories = new HashSet(16);

  /**
   * True for the pure data sort method; the data categories then come
   * first in {@link #getCategories()}.
   */
  private boolean dataFirst;
  
  private final Map relabeling = new HashMap(16);
  
  public void makeCategorySorter(SortSpecification item)
      throws VisualizationException {
    if (item instanceof SimpleSortSpecification) {
      SimpleSortSpecification simpleItem = (SimpleSortSpecification) item;
      makeExceptionLists(item);
      descending = ParameterUtil.get(item.getDescending(), false);
      useSimpleSort(simpleItem);
    } else if (item instanceof StatisticSortSpecification){
    	makeExceptionLists(item);
    	descending = ParameterUtil.get(item.getDescending(), false);
    	SimpleSortSpecification sss = 
    		new SimpleSortSpecification(SortMethodType.DATA);
        useSimpleSort(sss);
        statisticItem = (StatisticSortSpecification)item;
        // categories are ordered later by resolveStatistic
    } else { 
      // default sorting
      categories = new TreeSet(StringComparator.ASCENDING);
    }
  }

  /**
   * Makes exception lists for categories whose positions are to be fixed
   * at the beginning or end. They are handled within the comparator
   * or the set used for the categories.
   * 
   * @param item the sort specification
   */
  private void makeExceptionLists(SortSpecification item) {
    toBeginning = new LinkedList();
    toEnd = new LinkedList();
    List sortMoves = item.getDomainSortMoves();
    Iterator iter = sortMoves.iterator();
    while (iter.hasNext()) {
      SortMoveSpecification moveItem = (SortMoveSpecification) iter.next();
      String category = moveItem.getCategory();
      // A move with no first flag goes to the beginning.
      if (ParameterUtil.get(moveItem.getFirst(), true)) {
        toBeginning.add(category);
      } else {
        toEnd.add(category);
      }
    }
    // Empty lists are swapped for the shared immutable empty list, so they must not be added to
    // afterwards.
    if (toBeginning.size() == 0) toBeginning = Collections.EMPTY_LIST;
    if (toEnd.size() == 0) toEnd = Collections.EMPTY_LIST;
  }


  private void useSimpleSort(SimpleSortSpecification simpleItem) throws VisualizationException {
    SortMethodType method = (SortMethodType) ParameterUtil.get(simpleItem.getSortMethod(),
        SortMethodType.NATURAL);
    if (method.equals(SortMethodType.PURE_DATA)) {
      dataFirst = true;
      dataCategories = new OrderedWithExceptionsSet(descending, 
          toBeginning, toEnd);
      categories = new OrderedWithExceptionsSet(descending, toBeginning, toEnd);
    } else if (method.equals(SortMethodType.DATA)) {
      // categories keep the order in which they are added
      categories = new OrderedWithExceptionsSet(descending, toBeginning, toEnd);
    } else if (method.equals(SortMethodType.NATURAL)) {
      // default sort
      Comparator c = StringComparator.makeComparator(descending, null, 
          toBeginning, toEnd);
      categories = new TreeSet(c);      	
    } else if (method.equals(SortMethodType.NATURAL_USING_LABEL)) {
        // sort by labels
        Comparator c = StringComparator.makeComparator(descending, relabeling,
            toBeginning, toEnd);
        categories = new TreeSet(c);      	
    } else if (method.equals(SortMethodType.CUSTOM)) {
      // This reads the descending flag of the custom item itself, not the field set from the outer
      // specification.
      if (ParameterUtil.get(simpleItem.getDescending(), false)) {
        categories = makeDescendingCategories(simpleItem);
      } else {
        categories = makeAscendingCategories(simpleItem);
      }
    } else {
      throw new BadParameterException("method", String.valueOf(simpleItem));
    }
  }


  private Set makeAscendingCategories(SimpleSortSpecification simpleItem)
      throws VisualizationException {
    List newBeginning = new LinkedList();
    String[] categoryOrder = simpleItem.getCategoryOrder();
    if (categoryOrder != null) {
      List list = Arrays.asList(categoryOrder);
      // The order is reversed before it is added to the front list, which appears to place the
      // first listed category first. For example, [A,B,C] gives the front list C,B,A.
      Collections.reverse(list);
      newBeginning.addAll(list);
    }
    newBeginning.addAll(toBeginning);
    return new TreeSet(StringComparator.makeComparator(descending, null, 
        newBeginning, toEnd));
  }


  private Set makeDescendingCategories(SimpleSortSpecification simpleItem)
      throws VisualizationException {
    List newEnd = new LinkedList();
    String[] categoryOrder = simpleItem.getCategoryOrder();
    if (categoryOrder != null) {
      List list = Arrays.asList(categoryOrder);
      Collections.reverse(list);
      newEnd.addAll(list);
    }
    newEnd.addAll(toEnd);
    return new TreeSet(StringComparator.makeComparator(descending,
        null, toBeginning, newEnd));
  }


/**
 * Resolves a statistic sort based on the statistic computed from the data.
 */
public void resolveStatistic(DataPool dataPool) throws VisualizationException
	{
		if (statisticItem == null)
			return;
		SummaryStatisticSpecification summarySpec = new SummaryStatisticSpecification(statisticItem.getMethod());
		// A statistic sort needs single values and a global base. Anything else is rejected.
		if (Boolean.FALSE.equals(summarySpec.getConvertIntervalToSingleValue()))
			throw new BadParameterException("convertIntervalToSingleValue", "false", "statisticSort");
		SummaryBaseType base = summarySpec.getBase();
		if (base != null && !base.equals(SummaryBaseType.GLOBAL))
			throw new BadParameterException("base", base.toString(), "statisticSort");

		String[] sourceValues = getSourceValues(dataPool);
		double[][] statValues = getStatValues(sourceValues, dataPool);

		// The source and statistic arrays are matched row by row, so they must be the same length.
		assert sourceValues.length == statValues.length;

		StatisticSortComparator c = new StatisticSortComparator();
		c.accumulateValues(sourceValues, statValues, categories);
		List categoriesToOrder = c.computeStatisticResults(summarySpec);
		Collections.sort(categoriesToOrder, c);

		OrderedWithExceptionsSet newCategories = new OrderedWithExceptionsSet(descending, toBeginning, toEnd);
		
		// categories without a statistic result
		List list = new LinkedList(categories);
		list.removeAll(categoriesToOrder);
		
		// add non-statistical values first
		newCategories.addAll(list);
		
		// add statistic values which come second
		newCategories.addAll(categoriesToOrder);
		
		// replace
		categories = newCategories;
	}

private String[] getSourceValues(DataPool dataPool) throws VisualizationException
	{
		VariableSpecification sourceVariable = statisticItem.getSourceVariable();
		Variable v = dataPool.getVariable(sourceVariable);
		Column sourceColumn = v.getColumn();
		if (!sourceColumn.isCategorical()) {
		    throw new DataNotCategoricalException("statisticSort", sourceVariable.getId());
		}
		return sourceColumn.getValuesAsStrings();
	}

private double[][] getStatValues(String[] sourceValues, DataPool dataPool) throws VisualizationException
	{
		VariableSpecification statisticVariable = statisticItem.getStatisticVariable();
		Variable variable = dataPool.getVariable(statisticVariable);
		Column statColumn = variable.getColumn();
		double[][] statValues = new double[sourceValues.length][2];
		if (statColumn == null)
		{
			// Without a statistic column, every row gets value 1 and weight 1. All rows share one
			// array, which must not be changed.
			Arrays.fill(statValues, new double[] {1, 1});
			return statValues;
		}
		Column weightColumn = statColumn.getWeight();
		double[] values = statColumn.getValues();
		for (int i = 0; i < statValues.length; i++)
		{
			// This assumes the statistic column has at least as many rows as the source column.
			statValues[i][0] = values[i];
			if (weightColumn == null)
				statValues[i][1] = 1;
			else
				statValues[i][1] = weightColumn.getValues()[i];
		}
		return statValues;
	}

  public static CategorySorter ascending() {
    CategorySorter categorySorter = new CategorySorter();
    categorySorter.categories = new TreeSet(StringComparator.ASCENDING);
    return categorySorter;
  }

  /** 
   * Returns the categories in sort order. With pure data sorting the data
   * categories come first.
   */
  public List getCategories() {
	  if (dataFirst) {
	      // The data categories are added first, so they come ahead of others. Duplicates keep
	      // their first position.
	      Set datalist = 
		    new OrderedWithExceptionsSet(descending, toBeginning, toEnd);
		  datalist.addAll(dataCategories);
		  datalist.addAll(categories);
		  return new ArrayList(datalist);
	  } else {
		return new ArrayList(categories);
	  }
  }

  public void addCategoricalDomain(boolean pureData, Domain domain) {
	  if (pureData) {
		  // Pure data merging needs dataCategories, which is only set for the pure data method.
		  dataCategories.addAll(domain.getSorter().dataCategories);
		  dataCategories.removeAll(domain.getSorter().removedCategories);
		  dataCategories.removeAll(removedCategories);
	  } else {
		  categories.addAll(domain.getCategories());
	  }
	  // categories removed in the other domain or in this domain stay removed
	  categories.removeAll(domain.getSorter().removedCategories);
	  categories.removeAll(removedCategories);
  }


  /**
   * Removes all categories in list, except for null and the empty string
   * which are ignored.
   */
  public void removeList(String[] list)
  {
    for (int i = 0; i < list.length; i++)
    {
      if (list[i] != null && list[i].length() > 0)
        categories.remove(list[i]);
    }
  }


  /**
   * Adds all categories in list, except for null and the empty string
   * which are ignored.
   */
  public void addList(String[] list) {
    for (int i = 0; i < list.length; i++)
	  {
	  if (list[i] != null && list[i].length() > 0)
		categories.add(list[i]);
	  }
  }
  
  private Set getCategorySet(boolean pureData) {
    Set currentCategorySet;
    if (pureData) {
      currentCategorySet = dataCategories;
    } else {
      currentCategorySet = categories;
    }
    return currentCategorySet;
  }

  private void addRelabelings(Map map) {
	  // labels added later override earlier labels of the same level
	  relabeling.putAll(map);
  }

public boolean getDataFirst()
{
	return dataFirst;
}

public void addCategories(String[] list, boolean pureData, Format f)
{
  Set currentCategorySet = getCategorySet(pureData);
  if (f != null && f.getRelabelMap().size() > 0)
    {
      List values = new LinkedList(currentCategorySet);
      addRelabelings(f.getRelabelMap());
      // Clearing and re-adding rebuilds the tree order after the relabel map changes the
      // comparator's labels.
      currentCategorySet.clear();
      // Re-add all levels since a new label may change their order
      currentCategorySet.addAll(values);
    }
  for (int i = 0; i < list.length; i++) currentCategorySet.add(list[i]);
}

public void removeCategories(Collection c, boolean pureData)
{
	Set currentCategorySet = getCategorySet(pureData);
	// Removed categories are remembered so that later merges from child domains cannot bring them
	// back.
	removedCategories.addAll(c);
	currentCategorySet.removeAll(c);
}

public Comparator makeComparator()
{
  return new CategoryComparator(this);
}

}
