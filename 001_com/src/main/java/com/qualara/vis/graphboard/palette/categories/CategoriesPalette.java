/*
 * Shows the categories of the categorical variable picked on the graphboard in a dockable Swing
 * palette, and lets the user sort, reorder, exclude, include and collapse them. On a hit or
 * specification change, modelChanged resolves the hit to a variable and a dimension. update then
 * stores them and rebuilds the shared SortData through updateSortMethod, updateCollapse and
 * updateCategoriesList while isUpdating is set, so the listeners ignore those programmatic control
 * changes. Each user listener edits that shared sort and calls applySortAction, which runs a
 * SetCategoryOrderAction on var and other and then removes the dimension's categorical domain. The
 * UI is built lazily on first show, and update does nothing until it exists.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.dimension.RemoveCategoricalDimensionDomainAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.DoubleClickablePalette;
import com.qualara.vis.graphboard.palette.LargePalette;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CategoriesPalette extends LargePalette implements NviznModelEventListener, DoubleClickablePalette {
	/**
	 * Copies the collapse panel's fraction, new category and checkbox state into the shared sort
	 * and applies it; clearing the remove order and setting applyCollapse makes applySortAction
	 * take its collapse branch.
	 */
	private final class CollapsePanelListener implements ActionListener {
		
		/** {@inheritDoc} */
		public void actionPerformed(ActionEvent e) {
			// updateData pushes model state into the panels with isUpdating set; without this
			// guard those programmatic changes would be written back to the model as user edits.
			if(isUpdating) {
				return;
			}
			
			SortData sort = getSort();
			
			sort.setFraction(collapsePanel.getFraction());
			sort.setNewCategory(collapsePanel.getNewCategory());
			sort.setCollapse(collapsePanel.isCollapsed());
			// updateCollapse sets this flag to false when it only reads state, so only a user
			// action here triggers handleCollapse.
			sort.setApplyCollapse(true);
			sort.setRemoveOrder(null);
			
			applySortAction(sort);
		}
	}

	/**
	 * build creates one instance per direction, with ascending true and false, and each stores the
	 * resulting descending flag into the shared sort.
	 */
	private final class SortListener implements ActionListener {
		
		boolean ascending;
		
		private SortListener(boolean ascending) {
			this.ascending = ascending;
		}
		
		public void actionPerformed(ActionEvent e) {
			if(isUpdating) {
				return;
			}
			
			if(e.getSource() instanceof AbstractButton) {
				// Events from a button turning off are ignored, so only the button being selected
				// applies a sort.
				if(((AbstractButton)e.getSource()).isSelected()) {
					SortData sort = getSort();
					sort.setDescending(!ascending);
					sort.setRemoveOrder(null);
					
					applySortAction(sort);					
				}
			}
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.qualara.vis.graphboard.palette.DoubleClickablePalette#getGraphboard()
	 */
	public Graphboard getGraphboard() {
		// Returns the graphboard passed to the constructor.
		return graphboard;
	}

	/**
	 * Reacts to a SortType chosen in the sort method panel; every type except CUSTOM is applied at
	 * once with the current direction.
	 */
	private final class SortItemListener implements ItemListener {
		
		/** {@inheritDoc} */
		public void itemStateChanged(ItemEvent e) {
			if(isUpdating) {
				return;
			}
			
			SortType type = (SortType)e.getItem();
			
			// CUSTOM has no order of its own, so it is routed to handleCustomSort instead of
			// applying a method directly.
			if(type == SortType.CUSTOM) {
				handleCustomSort(type);
			}
			else {
				SortData sort = getSort();
			
				sort.setMethod(type);
				sort.setRemoveOrder(null);
				
				applySortAction(sort);
			}
		}
		
		/**
		 * Reapplies the last custom order if one exists for this variable; update clears it when
		 * the variable changes and applySortAction clears it on collapse. Otherwise the method is
		 * only recorded as CUSTOM, and the model is left unchanged until a move action supplies an
		 * order.
		 */
		private void handleCustomSort(SortType type) {
			if(getLastCustomSort() != null) {
				applySortAction(getLastCustomSort());
			}
			else {
				SortData sort = getSort();

				sort.setMethod(type);
				
				setSort(sort);
			}
		}
	}

	/**
	 * Remembers the user's selection so updateCategoriesList can restore it after the list is
	 * rebuilt from the model.
	 */
	private final class CategoriesListListener implements ListSelectionListener {
		
		/** {@inheritDoc} */

		public void valueChanged(ListSelectionEvent e) {
			if(isUpdating) {
				return;
			}
			
			setLastSelections(categoriesListPanel.getSelectedCategories());
		}
	}

	/**
	 * Excludes the categories selected in the list through two model actions in a row; it works on
	 * the sort field directly rather than through getSort.
	 */
	private final class ExcludeListener implements ActionListener {
		// we can only exclude if the current var came from the source
		public void actionPerformed(ActionEvent e) {
			if(!(var instanceof SourceVariableSpecification)) {
				return;
			}

			// get the order in the categories list
			if(sort.getMethod() == SortType.CUSTOM) {
				// Under a custom sort, the on-screen order is captured first so that the removal
				// does not lose it.
				sort.setOrder(categoriesListPanel.getOrder1());
			}
			
			// find the categories to move
			Category[] addOrder = categoriesListPanel.getCategoriesToExclude(sort);
			// applySortActionofAdded passes these categories to handleRemovedCategory with false,
			// and that call also removes the dimension domain.
			sort.setAddOrder(addOrder);
			applySortActionofAdded(sort);
				
			// A non-null remove order makes applySortAction call handleRemovedCategory with true
			// instead of modifyOrder.
			sort.setRemoveOrder(categoriesListPanel.getRemoveOrder1());
			applySortAction(sort);
		
		}
	}

	/**
	 * Restores categories to the chart by replacing the remove order with the list panel's second
	 * remove order; unlike exclude, it has no source-variable check.
	 */
	private final class IncludeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			SortData sort = getSort();
			if(sort.getMethod() == SortType.CUSTOM) {
				sort.setOrder(categoriesListPanel.getOrder2());
			}
			sort.setRemoveOrder(categoriesListPanel.getRemoveOrder2());
			
			applySortAction(sort);	
		}
	}

	/**
	 * Moves each selected row up by one. Selected indices are grouped into runs of consecutive
	 * rows, and each run is shifted with upArray. Example: A B C D E F with rows 2, 3 and 5
	 * selected gives runs 2..3 and 5..5; upArray(2,3) gives A C D B E F, and upArray(5,5) gives A
	 * C D B F E. The result is applied as a custom order.
	 */
	private final class MoveCategoryUpAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JList list = categoriesListPanel.getCategoriesList();
			int[] indices = list.getSelectedIndices();
			// JList returns selected indices in increasing order, which the run grouping below
			// relies on.
			if (indices == null || indices.length == 0)
				return;
				
			// A run starts as the first selected row; when it is already row 0 the move is
			// refused.
			int start = indices[0];
			int end = indices[0];
			int i;
	
			// cannot move up if the first item is at the top already
			if (start == 0)
				return;
			
			Category[] array = categoriesListPanel.getOrder();
	
			for(i=0; i<indices.length; i++) {
				if(i == 0)
					continue;
					
				// An adjacent index extends the current run; a gap flushes the run and starts a
				// new one at this index.
				if(indices[i] == end+1)
					end = indices[i];
				else {
					upArray(array, start, end);
					start = indices[i];
					end = indices[i];
				}
			}
			
			// The last run is still pending after the loop and is flushed here.
			upArray(array, start, end);
			
			SortData sort = getSort();
			sort.setOrder(array);
			// Any manual move switches to CUSTOM, so modifyOrder uses this explicit array rather
			// than a computed sort.
			sort.setMethod(SortType.CUSTOM);
			sort.setRemoveOrder(null);
			
			applySortAction(sort);		
		}
		
		/**
		 * Rotates array[start-1..end] left by one, so the row just above the run drops below it;
		 * this does nothing when the run already starts at 0.
		 */
		private void upArray(Object[] array, int start, int end)
		{
			Object object;
			int i;
			
			if(start == 0)
				return;
			
			object = array[start-1];
			
			for(i=start-1; i<=end-1; i++)
				array[i] = array[i+1];
			
			array[end] = object;
		}

	}

	/**
	 * Mirror of the up action: it refuses when the last selected row is already at the bottom.
	 * Example: A B C D E F with rows 1 and 3 selected gives downArray(1,1), which produces A C B D
	 * E F, then downArray(3,3), which produces A C B E D F.
	 */
	private final class MoveCategoryDownAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JList list = categoriesListPanel.getCategoriesList();
			int[] indices = list.getSelectedIndices();
			if (indices == null || indices.length == 0)
				return;
			int start = indices[0];
			if (indices[indices.length - 1] == list.getModel().getSize() - 1)
				return;
			int end = indices[0];
			int i;
			
			Category[] array = categoriesListPanel.getOrder();
	
			for(i=0; i<indices.length; i++) {
				if(i == 0)
					continue;
					
				if(indices[i] == end+1)
					end = indices[i];
				else {
					downArray(array, start, end);
					start = indices[i];
					end = indices[i];
				}
			}
			
			downArray(array, start, end);
			
			SortData sort = getSort();
			sort.setOrder(array);
			sort.setMethod(SortType.CUSTOM);
			sort.setRemoveOrder(null);
			
			applySortAction(sort);
		}

		/**
		 * Rotates array[start..end+1] right by one, so the row just below the run moves above it;
		 * this does nothing when the run ends at the last index.
		 */
		private void downArray(Object[] array, int start, int end)
		{
			Object object;
			int i;
			
			if(end == array.length-1)
				return;
			
			object = array[end+1];
			
			for(i=end+1; i>=start+1; i--)
				array[i] = array[i-1];
			
			array[start] = object;
		}
	}
	
	/**
	 * Builds a new order with the selected rows at the top. The first loop keeps each selected
	 * row's offset from the first selected one and leaves null slots for unselected rows inside
	 * that span. The second loop fills every null slot with the unselected rows in their old
	 * order. Example: A B C D E F with rows 2 and 4 selected gives C _ E, and after filling C A E
	 * B D F.
	 */
	private final class MoveCategoryToTopAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JList list = categoriesListPanel.getCategoriesList();
			int[] indices = list.getSelectedIndices();
			if (indices == null || indices.length == 0)
				return;
			int start = indices[0];
			int end = indices[indices.length - 1];
			int i;
			
			if(start == 0)
				return;
			
			Category[] arrayOld = categoriesListPanel.getOrder();
			Category[] arrayNew = new Category[arrayOld.length];
			
			for(i=0; i<=end-start; i++)
			{
				boolean choose = false;
				
				for(int j=0; j<indices.length; j++)
				{
					if (start+i == indices[j])
						choose = true;
				}
				
				if(choose == true)
					arrayNew[i] = arrayOld[start+i];
			}
			
			// i now marks where the search for the next free slot resumes, so each unselected row
			// goes into the earliest empty slot after the previous one.
			i = 0;
			for(int j=0; j<arrayOld.length; j++)
			{
				boolean choose = false;
				
				for(int k=0; k<indices.length; k++)
				{
					if(j == indices[k])
						choose = true;
				}

				if(choose == false)
				{
					for(int k=i; k<arrayNew.length; k++)
					{
						if(arrayNew[k] == null)
						{
							arrayNew[k] = arrayOld[j];
							i = k;
							break;
						}
					}
				}
			}
						
			SortData sort = getSort();
			sort.setOrder(arrayNew);
			sort.setMethod(SortType.CUSTOM);
			sort.setRemoveOrder(null);
			
			applySortAction(sort);
		}
	}
	
	/**
	 * Mirror of the top action: selected rows are placed from the end, keeping their offsets from
	 * the last selected row, and unselected rows fill the remaining slots in order. Example: A B C
	 * D E F with rows 1 and 2 selected gives A D E F B C.
	 */
	private final class MoveCategoryToBotomAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JList list = categoriesListPanel.getCategoriesList();
			int[] indices = list.getSelectedIndices();
			if (indices == null || indices.length == 0)
				return;
			int start = indices[0];
			int end = indices[indices.length - 1];
			int i;
			
			if(end == list.getModel().getSize()-1)
				return;
			
			Category[] arrayOld = categoriesListPanel.getOrder();
			Category[] arrayNew = new Category[arrayOld.length];
			
			for(i=0; i<=end-start; i++)
			{
				boolean choose = false;
				
				for(int j=0; j<indices.length; j++)
				{
					if (end-i == indices[j])
						choose = true;
				}
				
				if(choose == true)
					arrayNew[arrayNew.length-1-i] = arrayOld[end-i];
			}
			
			i = 0;
			for(int j=0; j<arrayOld.length; j++)
			{
				boolean choose = false;
				
				for(int k=0; k<indices.length; k++)
				{
					if(j == indices[k])
						choose = true;
				}

				if(choose == false)
				{
					for(int k=i; k<arrayNew.length; k++)
					{
						if(arrayNew[k] == null)
						{
							arrayNew[k] = arrayOld[j];
							i = k;
							break;
						}
					}
				}
			}
			
			SortData sort = getSort();
			sort.setOrder(arrayNew);
			sort.setMethod(SortType.CUSTOM);
			sort.setRemoveOrder(null);
			
			applySortAction(sort);
		}
	}	
	
	private static final String HELP_ID = "graphboard_categories";
	
	/**
	 * Docked sizes read from preferences with defaults of 205 by 250; getPreferredSize uses the
	 * fixed one across the palette's orientation.
	 */
	private final int PALETTE_WIDTH = GraphboardPreferences.getInt("palette-categories-width", 205);
	private final int PALETTE_HEIGHT = GraphboardPreferences.getInt("palette-categories-height", 250);
	
	private final Graphboard graphboard;
		
	/**
	 * The categorical variable being edited, or null when the hit has none, in which case
	 * applySortAction does nothing.
	 */
	private VariableSpecification var;
	/**
	 * Variable found by findOtherVariable from the graph's elements, passed along with var to
	 * every SetCategoryOrderAction.
	 */
	private VariableSpecification other;
	
	/**
	 * Dimension whose categorical domain is removed after every applied action; when it is null
	 * that step is skipped.
	 */
	private DimensionSpecification dimension;
	
	/**
	 * Mutable sort state shared by all listeners through getSort; updateData replaces it with a
	 * fresh instance on every model update.
	 */
	private SortData sort = new SortData();
	/**
	 * Reapplied when the user picks CUSTOM again; it holds the same object as sort when saved, so
	 * later in-place edits show in it too.
	 */
	private SortData lastCustomSort;
	/**
	 * The list selection to restore after a rebuild; it is cleared on a variable change or a
	 * collapse.
	 */
	private Category[] lastSelections;
	
	private JPanel categoriesPanel;
	private CollapsePanel collapsePanel;
	private SortMethodPanel sortMethodPanel;
	private CategoriesListPanel categoriesListPanel;
	
	private Categories categories;
	/**
	 * Read from the "clementine" preference; it disables the palette at construction and makes
	 * enableComponents evaluate data references.
	 */
	private boolean isAccelerated;
	/**
	 * True only while updateData runs; every user listener except include and the moves returns
	 * early while it is set.
	 */
	private boolean isUpdating;
	/**
	 * Variables of every target in a hit legend, with null entries for non-categorical ones; it is
	 * cleared at the start of each modelChanged, and when non-empty getCategories concatenates the
	 * categories of all entries.
	 */
	private ArrayList<VariableSpecification> varList = new ArrayList<VariableSpecification>();

	/**
	 * Registers for model events but builds no panels; build runs on the first setVisible(true).
	 */
	public CategoriesPalette(Graphboard graphboard) {
		super("Categories", graphboard, false, 0, 0);
		
		isAccelerated = GraphboardPreferences.getBoolean("clementine", false);
	
		categories = new Categories(graphboard.getVisualizationComponent().getVisualization());
	
		setName(PaletteInternationalization.getLocalizedMessage("categoriesPalette"));
		setMnemonic(KeyEvent.VK_T);
		setToolTipText(PaletteInternationalization.getLocalizedMessage("categoriesToolTip"));
		
		graphboard.getModel().addListener(this);
		this.graphboard = graphboard;
		
		setHelpId(HELP_ID);
		// In accelerated mode the palette starts disabled.
		setEnabled(!isAccelerated);
	}
	
	/** {@inheritDoc} */
	public void setVisible(boolean flag)
	{
		// Builds the UI lazily before the first display; build itself also returns early if it has
		// already run.
		if(flag && categoriesPanel == null) {
			build();
		}
		
		super.setVisible(flag);
	}
	
	
	/** {@inheritDoc} */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		
		// A floating palette keeps its natural size; a docked one asks for 10000 along the free
		// axis, where orientation 0 means wide with a fixed height.
		if(isFloating()) {
			return size;
		}
		
		// if the palette is resizable, use a large value for the preferred
		// size so that the window tries to expand as much as possible.
		if(getOrientation() == 0) {
			return new Dimension(10000, PALETTE_HEIGHT);
		}
		else {
			return new Dimension(PALETTE_WIDTH, 10000);
		}
	}
	
	/** {@inheritDoc} */
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		
		if(categoriesListPanel != null) {
			// The list panel exists only after build, so orientation changes before the first show
			// are not relayed.
			categoriesListPanel.layoutByOrientation(orientation);
		}
	}

	/**
	 * Handle a double click on the specification
	 */
	public void doubleClick(HitInfo hit) {
		// Ignores hits without a categorical variable; otherwise it shows the palette, which
		// builds it, and then sends a synthetic HIT_CHANGE, because modelChanged ignores events
		// while the palette is hidden.
		VariableSpecification var = getVariableFromHit(hit);
		
		if(var == null || !Boolean.TRUE.equals(var.getCategorical())) {
			return;
		}
		
		// show the palette, then prime the values from the current hit
		setVisible(true);
		modelChanged(new NviznModelEvent(NviznModelEvent.HIT_CHANGE));
	}

	/** {@inheritDoc} */

	public void modelChanged(NviznModelEvent event) {
		VariableSpecification var;
		HitInfo hit;
		
		// varList is cleared before the visibility check so that legend variables from an earlier
		// event never leak into a later update.
		varList.clear();

		if(!isVisible()) {
			return;
		}
		
		// Only hit changes and specification changes refresh the palette; other event types leave
		// it unchanged.
		if(!event.getType().equals(NviznModelEvent.HIT_CHANGE) && !event.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
			return;
		}

		hit = graphboard.getModel().getHitItem();
		if(hit != null) {
			Specification spec = hit.getSpecification();
			if(spec instanceof LegendTargetSpecification) {
				Specification parent = ((LegendTargetSpecification) spec).getParent();
				
				// collect the variables of all targets in the legend
				for (LegendTargetSpecification s : parent.findDescendantsOfType(LegendTargetSpecification.class)) {
					var = s.getAesthetic().getVariable();
					// A non-categorical target still adds a null entry, so varList keeps one entry
					// per target.
					if(var == null || !Boolean.TRUE.equals(var.getCategorical())) {
						var = null;
					}
					
					varList.add(var);
					dimension = ActionHelper.getUniqueDimension(s);
					update(hit, var);
				}
				
			}
			else {
				var = getVariableFromHit(hit);
				if(var == null || !Boolean.TRUE.equals(var.getCategorical())) {
					var = null;
				}
						
				dimension = getDimensionFromHit(hit);
				
				update(hit, var);
			}
		}
	}

	private ElementSelectionLevel getLevel() {
		return graphboard.getModel().getElementSelectionLevel();
	}
	
	/**
	 * Returns null for a null hit; otherwise it asks ActionHelper for the hit specification's
	 * unique variable.
	 */
	private VariableSpecification getVariableFromHit(HitInfo hit) {
		if(hit == null) {
			return null;
		}
		
		return ActionHelper.getUniqueVariable(hit.getSpecification());
	}
	
	/**
	 * Same null handling as getVariableFromHit, but resolves the unique dimension.
	 */
	private DimensionSpecification getDimensionFromHit(HitInfo hit) {
		if(hit == null) {
			return null;
		}
		
		return ActionHelper.getUniqueDimension(hit.getSpecification());
	}

	/** Build the UI, which is done the first time the palette is displayed */
	private void build() {
		if(categoriesPanel != null) {
			return;
		}
		
		// The two SortListener instances serve the ascending and descending controls.
		sortMethodPanel = new SortMethodPanel(new SortListener(true), new SortListener(false), new SortItemListener());
		
		categoriesListPanel = new CategoriesListPanel(graphboard, getOrientation());
		categoriesListPanel.addListeners(new CategoriesListListener(), new ExcludeListener(), new IncludeListener(), new MoveCategoryUpAction(), new MoveCategoryDownAction(),
				new MoveCategoryToTopAction(), new MoveCategoryToBotomAction());
		
		categoriesPanel = new javax.swing.JPanel();
		categoriesPanel.setLayout(new BorderLayout());
		categoriesPanel.add(sortMethodPanel, BorderLayout.NORTH);
		categoriesPanel.add(categoriesListPanel, BorderLayout.CENTER);
		
		// Under the "clementine" preference no collapse panel is created, and every later use of
		// collapsePanel checks for null.
		if(GraphboardPreferences.getBoolean("clementine", false)) {
			// no "other" concept in clementine
			collapsePanel = null;
		}
		else {
			collapsePanel = new CollapsePanel(new CollapsePanelListener());
			// Registers the collapse panel for input locale changes from the graphboard.
			graphboard.addinputLocaleChangeListener(collapsePanel);
			categoriesPanel.add(collapsePanel, BorderLayout.SOUTH);
		}
				
		// exterior is inherited from the palette base class and receives the whole panel.
		exterior.add(categoriesPanel);
	}
	/**
	 * Stores the new variable, resets per-variable memory when it changes, refreshes the sort
	 * flags and the other variable, then reloads the panels and their enabled state.
	 */
	private void update(HitInfo hit, VariableSpecification var)
	{
		// init is not complete
		if(categoriesListPanel == null) {
			return;
		}
		
		// A null current var also counts as a change, so custom order and selections are cleared
		// whenever no variable was set before.
		if(this.var == null || !this.var.equivalent(var)) {
			// if the var changes clear the custom and selections
			lastCustomSort = null;
			lastSelections = null;
		}
		
		this.var = var;
	
		if(this.var == null) {
			sortMethodPanel.setVariableFlags(false, false, false);
		}
		else {
			// The flags passed are: the variable is categorical, it has value labels, and it is
			// not a multiple response variable.
			sortMethodPanel.setVariableFlags(Boolean.TRUE.equals(this.var.getCategorical()), ActionHelper.hasValueLabel(this.var), !(this.var instanceof MultipleResponseVariableSpecification));
		}
		
		this.other = findOtherVariable(hit);
		
		updateData();
		
		// This runs after updateData because it reads the method of the freshly built sort.
		enableComponents();
	}
	
	/**
	 * In a normal chart without an attach statistic this returns at once and leaves enabled states
	 * unchanged. Otherwise reordering is allowed only when no attach exists and every data
	 * reference permits it, and in that path the collapse panel is always disabled.
	 */
	private void enableComponents() {
		boolean enable = !isElementHasAttach();
		
		if(!isAccelerated && enable) {
			// in normal charts no effect
			return;
		}

		// the data references must also allow reordering
		enable = enable && enableForAcceleartedData();
		
		setEnabled(enable);
		categoriesListPanel.setReorderingAllowed(enable);
		sortMethodPanel.setReorderingAllowed(enable, sort.getMethod() == SortType.CUSTOM);

		if(collapsePanel != null) {
			collapsePanel.setEnabled(false);
		}

		categoriesPanel.setEnabled(enable);
	}
	/**
	 * Scans every graph under the variable's top specification, not only the ones using var, for
	 * an element statistic that is an AttachSpecification.
	 */
	private boolean isElementHasAttach() {
		// test for attach in elements
		
		if(var == null) {
			return false;
		}
		
		for(GraphSpecification g : var.getTop().findDescendantsOfType(GraphSpecification.class)) {
			// check for the statistic
			for(ElementSpecification e : g.getElementSpecifications()) {
				for(StatisticSpecification s : e.getStatistics()) {
					if(s instanceof AttachSpecification) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	/**
	 * Checks each specification referencing var's id; element and aesthetic references can block
	 * reordering, and other kinds are ignored. A null var gives false.
	 */
	private boolean enableForAcceleartedData() {
		if(var == null) {
			return false;
		}
		
		// check for each reference
		for(Specification s: var.getTop().getReferencesTo(var.getId())) {
			if(s instanceof ElementSpecification) {
				ElementSpecification ref = (ElementSpecification)s;
				if(!enableForAcceleratedData(ref))
					return false;
			}
			else if(s instanceof AestheticSpecification) {
				AestheticSpecification ref = (AestheticSpecification)s;
				if(!enableForAcceleratedData(ref)) {
					return false;
				}
			}
		}
		
		return true;
	}
	/**
	 * An aesthetic with a summary child blocks reordering.
	 */
	private boolean enableForAcceleratedData(AestheticSpecification s) {
		
		// anything with a summary is grouping the data
		return s.getSummaryChild() == null;
	}
	private boolean enableForAcceleratedData(ElementSpecification s) {
		// disable if y is the var and it has a summary statistic
		if(s.getY() == var) {
			for(StatisticSpecification stat : s.getStatistics()) {
				if(stat instanceof SummaryStatisticSpecification) {
					return false;
				}
			}
		}
		
		return true;
	}
	

	/**
	 * Finds the graph for the hit in this order: its containing graph, then the graph of an
	 * enclosing legend target's element or aesthetic, then the first target with an element or
	 * aesthetic in an enclosing legend. It takes a variable from that graph's elements using
	 * argument 1, then 0, and returns null without a hit or graph.
	 */
	private VariableSpecification findOtherVariable(HitInfo hit) {
		// find the other variable for the other fraction term
		GraphSpecification graph = null;
		
		if(hit != null) {
			VariableSpecification var = null;
			graph = hit.getContainingGraph();
			
			if(graph == null) {
				// could be in a legend target
				LegendTargetSpecification leg = hit.getSpecification().findAncestorOfType(LegendTargetSpecification.class);
				if(leg != null) {
					ElementSpecification element = leg.getElement();
					AestheticSpecification aesthetic = leg.getAesthetic();
		
					if(element != null)
						graph = element.findAncestorOfType(GraphSpecification.class);
					else if(aesthetic != null)
						graph = aesthetic.findAncestorOfType(GraphSpecification.class);
					}
				else {
					// could be in the non legend target portion of a legend
					LegendSpecification legend = hit.getSpecification().findAncestorOfType(LegendSpecification.class);
					if(legend != null) {
						for(LegendTargetSpecification l : legend.getLegendTargetSpecifications()) {
							ElementSpecification element = l.getElement();
							AestheticSpecification aesthetic = l.getAesthetic();
			
							if(element != null) {
								graph = element.findAncestorOfType(GraphSpecification.class);
								break;
							}
							else if(aesthetic != null) {
								graph = aesthetic.findAncestorOfType(GraphSpecification.class);
								break;
							}
						}
					}
				}
			}
			
			if(graph != null) {
				var = ActionHelper.getVariableFromElements(graph, 1);
				if(null == var) {
					var = ActionHelper.getVariableFromElements(graph, 0);
				}
			}
			
			return var;
		}
		
		return null;
	}

	private void updateData() {
		// Brackets the rebuild with isUpdating so the listeners skip the control events it causes.
		isUpdating = true;
		
		// Starts from a fresh sort so nothing from the previous variable carries over.
		sort = new SortData();
		
		// updateSortMethod fills the remove order that updateCategoriesList later reads, so this
		// order matters.
		updateSortMethod();
		updateCollapse();
		updateCategoriesList();

		isUpdating = false;
	}
	private void updateSortMethod() {
		// var can be null which should result in a disabled panel
		sort.setDescending(false);
		// The default is ascending, by VALUE when the variable has value labels and by NAME
		// otherwise; these defaults stand when there is no categorical domain.
		if(var != null && ActionHelper.hasValueLabel(var))
			sort.setMethod(SortType.VALUE);
		else
			sort.setMethod(SortType.NAME);
		if(var == null || var.getDomain() == null) {
			sortMethodPanel.updateComponents(sort.isDescending(), sort.getMethod());
			return;
		}
		

		if(!(var.getDomain() instanceof CategoricalDomainSpecification)) {
			sortMethodPanel.updateComponents(sort.isDescending(), sort.getMethod());
			return;
		}
		
		// only categorical domains have add/remove/sort
		CategoricalDomainSpecification ds = (CategoricalDomainSpecification)var.getDomain();
		

		// find any fixed categories children to find the add/removes		
		try {
			// Each fixed-category child with categories sets either the remove or the add order,
			// depending on its remove flag; a later child of the same kind overwrites an earlier
			// one.
			for(Object child : ds.getCategoriesAndReferences()) {
				if(child instanceof FixedCategorySpecification) {
					FixedCategorySpecification fc = (FixedCategorySpecification)child;
					if(fc.getCategories() != null && fc.getCategories().length > 0) {
						Boolean remove = fc.getRemove();
						if(remove != null && remove) {
							sort.setRemoveOrder(categories.createCategories(var, fc));
						}
						else {
							sort.setAddOrder(categories.createCategories(var, fc));
						}
					}
				}
			}
		}
		catch(VisualizationException e) {
			// if we get a visualization exception the var lost the categories, since we can't
			// get it back, there are no removed ones
			sort.setRemoveOrder(null);
			sort.setAddOrder(null);
		}
		
		// find the sort
		SortSpecification ss = ds.getSortChild();
		if(ss != null) {
			// A null descending flag counts as ascending.
			sort.setDescending(ss.getDescending() == null ? false : ss.getDescending());
			if(ss instanceof SimpleSortSpecification) {
				SimpleSortSpecification ss2 = (SimpleSortSpecification)ss;
				// A simple sort without a method falls back to NAME, a statistic sort maps to
				// STATISTIC, and other sort kinds keep the default method.
				sort.setMethod( ss2.getSortMethod() == null ? SortType.NAME : SortType.getSortType(ss2.getSortMethod()));
			}
			else if(ss instanceof StatisticSortSpecification) {
				sort.setMethod(SortType.STATISTIC);
			}
		}
		
		sortMethodPanel.updateComponents(sort.isDescending(), sort.getMethod());
	}
	private void updateCollapse() {
		if(collapsePanel == null) {
			return;
		}
		
		// var can be null which should result in a disabled panel;
		// multiple response variables can't be collapsed either
		if(var == null || (var instanceof MultipleResponseVariableSpecification)) {
			collapsePanel.setCheckBoxEnabled(false);
			collapsePanel.setValue(null, new Category("Other"), false);
			return;
		}
		
		// the only option for collapse to "Other" is to be count/sum
		// search for a summary statistics
		SummaryStatisticSpecification[] stats = var.getParent().findDescendantsOfType(SummaryStatisticSpecification.class);
		if(stats != null && stats.length > 0) {
			SummaryStatisticSpecification stat = stats[0];
			if(stat.getMethod() != SummaryType.COUNT && stat.getMethod() != SummaryType.SUM) {
				collapsePanel.setCheckBoxEnabled(false);
			}
			else {
				collapsePanel.setCheckBoxEnabled(true);
			}
		}
		else {
			collapsePanel.setCheckBoxEnabled(false);
		}
		
		AggregationSpecification as = var.getAggregationChild();
		
		if(as == null) {
			collapsePanel.setValue(null, new Category("Other"), false);
			return;
		}
		else {
			// An aggregation child means a collapse is already in effect; its values are copied in
			// with applyCollapse false so that reading them never reapplies the collapse.
			sort.setFraction(as.getMinFraction());
			sort.setNewCategory(new Category(as.getNewCategoryName()));
			sort.setCollapse(true);
			sort.setApplyCollapse(false);
			
			collapsePanel.setValue(sort.getFraction(), sort.getNewCategory(), true);
		}	
	}
	private void updateCategoriesList() {
		// Passes the current categories, the removed ones, the relabel map and the selection to
		// restore.
		categoriesListPanel.setValue(getCategories(), sort.getRemoveOrder(), getVarRelabelMap(), lastSelections);
	}
	private Map<String, String> getVarRelabelMap() {
		// Maps each relabel's from-value to its to-value; a repeated from-value keeps the last
		// mapping, and with no variable or display format the map is empty.
		Map<String,String> retval = new HashMap<String,String>();
		
		if(null != var) {
			if(null != var.getDisplayFormatChild()) {
				for(RelabelSpecification rel : var.getDisplayFormatChild().getRelabeling()) {
					retval.put(rel.getFrom(), rel.getTo());
				}
			}
		}
		
		return retval;
	}
	private Category[] getCategories() {
		// Returns null when there is no visualization, no variable, or a VisualizationException.
		if(graphboard.getVisualizationComponent().getVisualization() != null && var != null) {
			try {
				if(varList.size() > 0) {
					ArrayList<Category> list = new ArrayList<Category>();
					for (VariableSpecification var : varList)
						list.addAll(Arrays.asList(categories.createCategoriesForDomain(var)));
					return list.toArray(new Category[list.size()]);
				}
				else
					return categories.createCategoriesForDomain(var);
			} catch (VisualizationException e) {
				return null;
			}
		}
		
		return null;
	}
	/**
	 * Turns the sort into one model action, choosing collapse first, then removal, then
	 * reordering, and finally removes the dimension domain.
	 */
	void applySortAction(SortData sort) {
		if(var == null) {
			// if for some reason the panel is enabled but we have no var, bail out
			return;
		}
		
		// save the sort if it is custom
		
		if(sort.getMethod() == SortType.CUSTOM)
			lastCustomSort = sort;
		
		// apply the sort
		SetCategoryOrderAction action = new SetCategoryOrderAction(graphboard, var, other, categories);

		// Collapse is chosen only when requested and a collapse panel exists; it also clears
		// custom order and selections, because the collapsed categories change the list.
		if(sort.isApplyCollapse() && collapsePanel != null) {
			// as soon as we do a collapse, the categories found no longer valid. if we subseequently
			// expand the details, we need to calculate them again
			lastCustomSort = null;
			lastSelections = null;
			
			action.handleCollapse(collapsePanel.getFraction(), collapsePanel.getNewCategory(), collapsePanel.isCollapsed());
		}
		else {
			if(sort.getRemoveOrder() != null) { 
				action.handleRemovedCategory(sort.getRemoveOrder(), true);
			}
			else {
				// Reordering passes the converted sort method, the explicit order used by CUSTOM,
				// and the direction.
				action.modifyOrder(SortType.getSortMethodType(sort.getMethod()), sort.getOrder(), sort.isDescending());
			}
		}
		// This runs after every branch, so the dimension's categorical domain is dropped after any
		// change applied here.
		removeDimensionDomain();
	}
	
	
	/**
	 * Used only by exclude: it passes the add order to handleRemovedCategory with false and has no
	 * collapse or reorder branch.
	 */
	void applySortActionofAdded(SortData sort) {
		if(var == null) {
			// if for some reason the panel is enabled but we have no var, bail out
			return;
		}
		
		// save the sort if it is custom
		
		if(sort.getMethod() == SortType.CUSTOM)
			lastCustomSort = sort;
		
		// apply the sort
		SetCategoryOrderAction action = new SetCategoryOrderAction(graphboard, var, other, categories);

		action.handleRemovedCategory(sort.getAddOrder(), false);
		removeDimensionDomain();
	}
	
	/**
	 * Does nothing when no dimension is known; a model exception from the removal is ignored, so
	 * the change already applied stands.
	 */
	private void removeDimensionDomain() {

		if(null == dimension) { 
			return;
		}
		
		RemoveCategoricalDimensionDomainAction removeDomain = new RemoveCategoricalDimensionDomainAction(dimension);
		try {
			graphboard.getModel().apply(removeDomain);
		}
		catch (NviznModelException e) {
			
		}
	}

	/**
	 * For the given specification find the axis or legend target it belongs to
	 * and run the info processor on it.
	 * 
	 * @param viz the viz
	 * @param spec the spec for a picked element
	 * @return the picked items or null if they cannot be found
	 */
	public static ItemInfo[] getPickedItems(VisualizationComponent viz, Specification spec) {
		// Tries, in order: the spec if it is an axis, its parent if that is an axis, the spec if
		// it is a legend target, then the first legend target child of an enclosing legend.
		Specification s = null;
		
		if(spec instanceof AxisSpecification) {
			s = spec;
		}
		else if(spec.getParent() instanceof AxisSpecification) {
			s = spec.getParent();
		}
		else if(spec instanceof LegendTargetSpecification) {
			s = spec;
		}
		// otherwise use the first target of the enclosing legend
		else {
			LegendSpecification legend = spec.findAncestorOfType(LegendSpecification.class);
			if(legend != null) {
				for(Specification child: legend.getChildren()) {
					if(child instanceof LegendTargetSpecification) {
						s = child;
						break;
					}
				}
			}
		}

		if(s == null) {
			return null;
		}
		else {
			// Runs an information processor on the chosen target, with invisibles enabled, and
			// returns null if the visualization fails to run it.
			InformationProcessor proc = InformationProcessor.getInfoProcessor(s.getId());
			proc.setProcessInvisibles(true);
			
			try {
				viz.getVisualization().runProcessor(proc);
			}
			catch (VisualizationException e) {
				return null;
			}
			
			return proc.getItems();
		}
	}

	/**
	 * @return the lastCustomSort
	 */
	public SortData getLastCustomSort() {
		return lastCustomSort;
	}

	/**
	 * @param lastCustomSort the lastCustomSort to set
	 */
	public void setLastCustomSort(SortData lastCustomSort) {
		this.lastCustomSort = lastCustomSort;
	}

	/**
	 * @return the sort
	 */
	public SortData getSort() {
		// Returns the live shared object; listeners mutate it in place rather than copying it.
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(SortData sort) {
		this.sort = sort;
	}

	/**
	 * @return the lastSelections
	 */
	public Category[] getLastSelections() {
		return lastSelections;
	}

	/**
	 * @param lastSelections the lastSelections to set
	 */
	public void setLastSelections(Category[] lastSelections) {
		this.lastSelections = lastSelections;
	}

	
}
