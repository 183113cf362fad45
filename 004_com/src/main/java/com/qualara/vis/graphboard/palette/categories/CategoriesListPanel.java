/*
 * Provides a Swing panel with an "included" list of categories that can be reordered and an
 * "excluded" list, plus move, exclude, include and add buttons. The owner supplies the data
 * through setValue and reacts through the listeners passed to addListeners; the panel itself does
 * not move categories. Instead, the getOrder and getRemoveOrder methods report what the lists
 * would hold after a move, exclude or include, based on the current selections. Every selection
 * change in either list is forwarded to the owner's listener and then recomputes which buttons are
 * enabled. A shared relabel map changes the displayed text without changing the Category objects.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.Palette;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * 
 * The categories list panel
 *
 */
class CategoriesListPanel extends JPanel {

	/**
	 * Holds the included categories; its top-to-bottom order is what getOrder reports.
	 */
	private JList categoriesList;
	/**
	 * Holds the excluded categories. It shares the cell renderer with the included list, so both
	 * show the same relabelling.
	 */
	private JList removedCategoriesList;

	private JButton addButton;

	private JButton upButton;
	private JButton downButton;
	private JButton upToTopButton;
	private JButton downToBottomButton;
	private JButton excludeButton;
	private JButton includeButton;

	private JLabel includeLabel;
	/**
	 * Created at field initialisation, unlike includeLabel, which is created in the constructor;
	 * both are styled the same way there.
	 */
	private JLabel excludeLabel = new JLabel(PaletteInternationalization.getLocalizedMessage("excludeLabel", new Object[] { ":" }));
	/**
	 * When false, updateButtons never turns the exclude button on, whatever the selection.
	 */
	private boolean enableExclude = true;

	private CategoriesListCellRender listCellRender;
	/**
	 * Keyed by Category.toString(), so a labelled category is matched by "label (value)" and an
	 * unlabelled one by its bare value.
	 */
	private Map<String, String> relabelMap = new HashMap<String, String>();

	/**
	 * Gates the included list and every action button. When false, all of them stay disabled
	 * whatever the selection.
	 */
	private boolean isReorderingAllowed = true;
	private Graphboard graphboard;
	
	//
	//	UI
	//
	/** 
	 * initializes the UI
	 */
	CategoriesListPanel(Graphboard graphboard, int orientation) {
		
		// Kept only so the add action can hand it to the dialog it opens.
		this.graphboard = graphboard;
		
		includeLabel = new JLabel(PaletteInternationalization.getLocalizedMessage("includeLabel", new Object[] { ":" }));
		includeLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		includeLabel.setOpaque(false);

		excludeLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		excludeLabel.setOpaque(false);

		listCellRender = new CategoriesListCellRender();

		categoriesList = new JList();
		categoriesList.setDragEnabled(true);
		categoriesList.setCellRenderer(listCellRender);


		removedCategoriesList = new JList();
		removedCategoriesList.setVisibleRowCount(5);
		removedCategoriesList.setCellRenderer(listCellRender);
		
		// Buttons are created before layoutByOrientation runs, because the layout places these
		// same instances into its subpanels.
		upToTopButton = getButton("itemtotop.gif", "topLabel", "moveToTopToolTip");
		upButton = getButton("itemup.gif", "upLabel", "moveUpToolTip");
		downButton = getButton("itemdown.gif", "downLabel", "moveDownToolTip");
		downToBottomButton = getButton("itemtobottom.gif", "bottomLabel", "moveToBottomToolTip");
		excludeButton = getButton("exclude.gif", "excludeLabel", "excludeToolTip");
		includeButton = getButton("include.gif", "includeLabel", "includeToolTip");
		addButton = getButton("add-category.gif", "addLabel", "addCategoryToolTip");

		layoutByOrientation(orientation);

		addButton.addActionListener(new AddButtonAction());
		
		// Applies the initial reordering state. The buttons start enabled here until
		// setEnableOnComponents or updateButtons turns them off.
		setEnableOnComponents();
	}
	

	JList getCategoriesList(){
		return categoriesList;
	}

	/**
	 * Set whether reordering is allowed.
	 * @param isReorderingAllowed
	 */
	void setReorderingAllowed(boolean isReorderingAllowed){
		this.isReorderingAllowed = isReorderingAllowed;
		setEnableOnComponents();
	}

	/**
	 * Only disables. When reordering is allowed, the buttons are left for updateButtons to set
	 * from the current selection.
	 */
	private void setEnableOnComponents() {
		
		categoriesList.setEnabled(isReorderingAllowed);
		if(isReorderingAllowed) return;
		
		upToTopButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		downToBottomButton.setEnabled(false);
		excludeButton.setEnabled(false);

		includeButton.setEnabled(false);
		addButton.setEnabled(false);
	}

	/**
	 * Loads the icon as a classpath resource. If that throws, the button shows the localized text
	 * for buttonLabelName instead, so a missing image still gives a usable button.
	 */
	private JButton getButton ( String imageName, String buttonLabelName, String tooltipName ) {
		JButton button = null;

		try {
			final URL resource = Palette.class.getResource( "/com/qualara/vis/graphboard/palette/resource/" + imageName );
			final ImageIcon icon = new ImageIcon( Toolkit.getDefaultToolkit().getImage( resource ) );
			button = new JButton( icon );

		} catch ( Exception e ) {
			button = new JButton( PaletteInternationalization.getLocalizedMessage(buttonLabelName, new Object[] { ":" }) );
		}
		button.setToolTipText(PaletteInternationalization.getLocalizedMessage(tooltipName));
		button.setContentAreaFilled( false );
		button.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		return button;
	}

	/**
	 * Each move button stays off when reordering is not allowed, even if isEnabled is true.
	 */
	void setMoveCategoryButtonsEnabled(boolean isEnabled){
		upButton.setEnabled(isEnabled && isReorderingAllowed);
		downButton.setEnabled(isEnabled && isReorderingAllowed);
		upToTopButton.setEnabled(isEnabled && isReorderingAllowed);
		downToBottomButton.setEnabled(isEnabled && isReorderingAllowed);
	}

	/**
	 * Rebuild panel to fit orientation.
	 * @param orientation - 0 for horizontal or 1 for vertical
	 */
	void layoutByOrientation(int orientation){

		// Orientation 0 places the included and excluded lists side by side. Orientation 1 stacks
		// the excluded list beneath the included one. Any other value leaves the current layout
		// untouched. The same list and button instances are reused, and removeAll clears the old
		// arrangement before they are added again.
		if (orientation == 0) {
			removeAll();

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(includeLabel, BorderLayout.NORTH);
			// New scroll panes are created on each layout call; the lists themselves are not
			// recreated.
			final JScrollPane jScrollPaneCategories = new JScrollPane(categoriesList);
			panel.add(jScrollPaneCategories, BorderLayout.CENTER);

			JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
			panel2.add(upToTopButton);
			panel2.add(upButton);
			panel2.add(downButton);
			panel2.add(downToBottomButton);
			panel2.add(Box.createVerticalStrut(5));
			panel2.add(addButton);
			panel2.add(Box.createVerticalStrut(5));
			panel2.add(excludeButton);
			panel.add(panel2, BorderLayout.EAST);

			JPanel panel3 = new JPanel();
			panel3.setLayout(new BorderLayout());
			panel3.add(excludeLabel, BorderLayout.NORTH);
			final JScrollPane jScrollPaneRemoved = new JScrollPane(removedCategoriesList);
			panel3.add(jScrollPaneRemoved, BorderLayout.CENTER);

			JPanel panel4 = new JPanel();
			panel4.setLayout(new BoxLayout(panel4, BoxLayout.Y_AXIS));
			panel4.add(includeButton);
			panel3.add(panel4, BorderLayout.EAST);

			add(panel);
			add(panel3);

		} else if (orientation == 1){
			removeAll();

			setLayout(new BorderLayout());

			add(includeLabel, BorderLayout.NORTH);
			final JScrollPane jScrollPaneCategories = new JScrollPane(categoriesList);
			add(jScrollPaneCategories, BorderLayout.CENTER);

			JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

			panel2.add(upToTopButton);
			panel2.add(upButton);
			panel2.add(downButton);
			panel2.add(downToBottomButton);
			// In the vertical layout the gaps are half a button's preferred height rather than the
			// fixed 5 pixels used in the horizontal layout.
			panel2.add(Box.createVerticalStrut((int)(downButton.getPreferredSize().getHeight() / 2)));
			panel2.add(addButton);
			panel2.add(Box.createVerticalStrut((int)(downButton.getPreferredSize().getHeight() / 2)));
			panel2.add(excludeButton);
			add(panel2, BorderLayout.EAST);

			JPanel panel3 = new JPanel();
			panel3.setLayout(new BorderLayout());
			panel3.add(excludeLabel, BorderLayout.NORTH);
			final JScrollPane jScrollPaneRemoved = new JScrollPane(removedCategoriesList);
			panel3.add(jScrollPaneRemoved, BorderLayout.CENTER);

			JPanel panel4 = new JPanel();
			panel4.setLayout(new BoxLayout(panel4, BoxLayout.Y_AXIS));
			panel4.add(includeButton);
			panel3.add(panel4, BorderLayout.EAST);

			add(panel3, BorderLayout.SOUTH);
		}
	}

	/**
	 * assigns the listeners
	 * @param selectionListener the selection listener
	 * @param excludeListener listener for exclude button
	 * @param includeListener listener for the includeBUtton
	 * @param moveUpListener the listener for the up button
	 * @param moveDownListener the listener for the down button
	 */
	void addListeners(ListSelectionListener selectionListener, ActionListener excludeListener, ActionListener includeListener, 
			ActionListener moveUpListener, ActionListener moveDownListener, ActionListener moveToTopListener, ActionListener moveToBottomListener){


		//this custom selection listener insures that unchanged ListSelectionListener also causes the buttons to update. 
		final ListSelectionListener updateButtonSelectionListener = new CategoriesSelectionListener(selectionListener);

		// A single wrapping listener serves both lists, so a change in either one refreshes every
		// button.
		categoriesList.addListSelectionListener(updateButtonSelectionListener);
		removedCategoriesList.addListSelectionListener(updateButtonSelectionListener);

		excludeButton.addActionListener(excludeListener);
		includeButton.addActionListener(includeListener);
		// Pressing Delete in a list fires the same listener as the button that moves items out of
		// that list: exclude for the included list, include for the excluded one.
		categoriesList.addKeyListener(new DELKeyListener(excludeListener));
		removedCategoriesList.addKeyListener(new DELKeyListener(includeListener));

		upButton.addActionListener(moveUpListener);
		downButton.addActionListener(moveDownListener);
		upToTopButton.addActionListener(moveToTopListener);
		downToBottomButton.addActionListener(moveToBottomListener);
	}

	/**
	 * sets the category values
	 * @param categories the list of categories
	 * @param removedCategories insure the removed categories are still excluded
	 * @param relabelMap map to facilitate rendering without disturbing the data
	 * @param selectedCategories selected categories after an exclude operation
	 */
	void setValue(Category[] categories, Category[] removedCategories, Map<String, String> relabelMap, Category[] selectedCategories){
		// Copies the entries instead of keeping the caller's map, so later changes to that map do
		// not alter the rendering until setValue is called again.
		this.relabelMap.clear();
		this.relabelMap.putAll(relabelMap);
		populateJlist(categories, categoriesList, selectedCategories);
		// The same selection array is applied to both lists. A category is reselected in whichever
		// list holds an equal Category, meaning the same label and value.
		populateJlist(removedCategories, removedCategoriesList, selectedCategories);
		// Button states are recomputed here because replacing the list data can change the
		// selection without going through the wrapping listener's forwarded event.
		updateButtons();		
	}

	/**
	 * Whether either list holds a category with the given value.
	 */
	boolean contain(String data){
		// Compares values only, so a category with the same value but a different label still
		// counts as present.
		ListModel model = categoriesList.getModel();
		for(int index = 0; index<model.getSize();index++){
			if(((Category)categoriesList.getModel().getElementAt(index)).getValue().equals(data))
				return true;
		}
		model = removedCategoriesList.getModel();
		for(int index = 0; index<model.getSize();index++){
			if(((Category)removedCategoriesList.getModel().getElementAt(index)).getValue().equals(data))
				return true;
		}

		return false;
	}

	/**
	 * A null or empty array clears the list. Selection is restored only for elements equal to one
	 * of selectedCategories; with no match, the list keeps whatever selection setListData left.
	 */
	private void  populateJlist(Category[] categories, JList list, Category[] selectedCategories) {

		if (categories == null || categories.length == 0) {
			list.setListData(new Category[0]);
			return;
		}

		list.setListData(categories);

		if (selectedCategories == null) return;

		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < categories.length; i++) {
			for (Category category : selectedCategories) {
				if (categories[i].equals(category)) {
					indexList.add(i);
				}
			}
		}

		if (!indexList.isEmpty()) {
			list.setSelectedIndices(getIntArray(indexList));
		}
	}

	private static int[] getIntArray(ArrayList<Integer> iList) {
		int[] ires = new int[iList.size()];
		for (int i = 0; i < ires.length; i++) {
			ires[i] = iList.get(i);
		}
		return ires;
	}

	/**
	 * returns the categories in the categoriesList from top to bottom
	 * @return the list of categories
	 */
	Category[] getOrder() {
		final ListModel model = categoriesList.getModel();

		final Category[] result = new Category[model.getSize()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Category) model.getElementAt(i);
		}
		return result;
	}

	/**
	 * returns the categories in the categoriesList excluding the selected ones
	 * @return the list of categories
	 */
	Category[] getOrder1() {
		ArrayList<Category> addOrder = new ArrayList<Category>();

		int[] excludedIndices = categoriesList.getSelectedIndices();

		ListModel model1 = categoriesList.getModel();

		int size = model1.getSize();

		/* exclude any category in model1 that is selected */
		for (int i = 0; i < size; i++) {

			// Binary search works because JList.getSelectedIndices returns indices in ascending
			// order.
			int excludeFound = Arrays.binarySearch(excludedIndices, i);

			//not selected, so it stays
			if ( excludeFound < 0 ) {
				addOrder.add((Category) model1.getElementAt(i));
			}
		}

		return addOrder.toArray(new Category[addOrder.size()]);

	}

	/**
	 * returns all categories in the categoriesList plus
	 * the selected ones in the removedCategoriesList  
	 * @return the list of categories
	 */
	Category[] getOrder2() {
		ArrayList<Category> addOrder = new ArrayList<Category>();

		Category[] order1 = getOrder();
		addOrder.addAll(Arrays.asList(order1));		

		int[] selectedIndices = removedCategoriesList.getSelectedIndices();
		ListModel model1 = removedCategoriesList.getModel();
		int size = model1.getSize();

		for (int i = 0; i < size; i++) {
			int index = Arrays.binarySearch(selectedIndices, i);
			if ( index >= 0 ) {
				addOrder.add((Category) model1.getElementAt(i));
			}
		}

		return addOrder.toArray(new Category[addOrder.size()]);
	}

	/*
	 * all categories of the removedCategoriesList, followed by the ones selected in the categoriesList
	 */
	Category[] getRemoveOrder1() {
		
		List<Category> removeOrder = new ArrayList<Category>();
		
		//add all categories listed in the removedCategoriesList
		ListModel selectedModel = removedCategoriesList.getModel();
		int size = selectedModel.getSize();
		for (int i = 0; i < size; i++) {
			removeOrder.add((Category)selectedModel.getElementAt(i));
		}	
		
		//then the ones selected in the categoriesList
		int[] removedIndices = categoriesList.getSelectedIndices();
		ListModel model1 = categoriesList.getModel();
		
		if (removedIndices != null && removedIndices.length > 0) {
			for (int i : removedIndices) {
				removeOrder.add((Category) model1.getElementAt(i));
			}
		}
		
		return removeOrder.toArray(new Category[removeOrder.size()]);
	}
	
	/*
	 * the categories of the removedCategoriesList that are not selected
	 */
	Category[] getRemoveOrder2() {

		List<Category> removeOrder = new ArrayList<Category>();

		int[] selectedIndices = removedCategoriesList.getSelectedIndices();
		ListModel model1 = removedCategoriesList.getModel();

		int size = model1.getSize();

		/* keep any category in model1 that is not selected */
		for (int i = 0; i < size; i++) {

			boolean includeFound = false;

			for (int j : selectedIndices) {
				if (j == i) {
					includeFound = true;
					break;
				}
			}

			if (!includeFound) {
				removeOrder.add((Category) model1.getElementAt(i));
			}
		}

		return removeOrder.toArray(new Category[removeOrder.size()]);

	}
	
	/**
	 * Gets the categories that selected in categories lists.
	 */
	Category[] getSelectedCategories() {
		int[] selectedIndecies1 = categoriesList.getSelectedIndices();
		int[] selectedIndecies2 = removedCategoriesList.getSelectedIndices();
		ArrayList<Category> categories = new ArrayList<Category>();
		ListModel model1 = categoriesList.getModel();
		ListModel model2 = removedCategoriesList.getModel();
		for(int index : selectedIndecies1){
			categories.add((Category) model1.getElementAt(index));
		}
		for(int index : selectedIndecies2){
			categories.add((Category) model2.getElementAt(index));
		}
		return categories.toArray(new Category[categories.size()]);
	}
	
	/**
	 * controls whether we can add or not
	 */
	private void updateButtons() { 

		//enable or disable add-button
		if (isReorderingAllowed && (categoriesList.getModel().getSize() > 0 || removedCategoriesList.getModel().getSize() > 0))
			addButton.setEnabled(true);
		else
			addButton.setEnabled(false);

		//enable or disable include button
		final int[] removeSelectionIndeces = removedCategoriesList.getSelectedIndices();
		if (removeSelectionIndeces == null || removeSelectionIndeces.length == 0) {
			includeButton.setEnabled(false);
		} else {
			includeButton.setEnabled(true);
		}

		//enable or disable move category buttons
		final int[] includeSelectionIndeces = categoriesList.getSelectedIndices();
		if (includeSelectionIndeces == null || includeSelectionIndeces.length ==0) {
			setMoveCategoryButtonsEnabled(false);
			excludeButton.setEnabled(false);
		} else {
			// Turns all four move buttons on first, so the edge checks below only need to switch
			// some of them off.
			setMoveCategoryButtonsEnabled(true);

			// If exclusion is disabled, this branch leaves the exclude button in whatever state it
			// already had.
			if(enableExclude && isReorderingAllowed){
				excludeButton.setEnabled(true);
			}

			//A little clever to take advantage of the sorted indices to quickly find the min and max. 
			int min = includeSelectionIndeces[0];
			if (min == 0) {
				upToTopButton.setEnabled(false);
				upButton.setEnabled(false);
			}
			int max = includeSelectionIndeces[includeSelectionIndeces.length - 1];
			if (max == categoriesList.getModel().getSize()-1) {
				downButton.setEnabled(false);
				downToBottomButton.setEnabled(false);
			}
		}
	}

	/**
	 * returns the categories of the sort data's add order that are not selected in the categoriesList
	 * @param data the sort data
	 * @return the remaining categories
	 */
	Category[] getCategoriesToExclude(SortData data) {

		ArrayList<Category> addOrder = new ArrayList<Category>();

		final int[] excludedIndices = categoriesList.getSelectedIndices();

		if (data.getAddOrder() != null && data.getAddOrder().length > 0) {

			final Category[] include = data.getAddOrder();
			for (Category category : include) {
				boolean excludeFound = false;

				for (int j : excludedIndices) {
					String currentElement = ((Category) categoriesList.getModel().getElementAt(j)).getValue();
					if (currentElement.equals(category.getValue())) {
						excludeFound = true;
					}
				}

				if (!excludeFound) {
					addOrder.add(category);
				}
			}

			return addOrder.toArray(new Category[addOrder.size()]);

		} else{
			return new Category[0];
		}			
	}

	/**
	 * Sets the button directly, without checking the selection or whether reordering is allowed;
	 * the next updateButtons call applies those checks.
	 */
	void setEnableExcludeButton(boolean isEnable){
		enableExclude = isEnable;
		excludeButton.setEnabled(enableExclude);		
	}

	private final class AddButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Opens the dialog owned by whichever top-level window holds this panel. If that
			// window is neither a JDialog nor a JFrame, nothing happens.
			Window window = SwingUtilities.getWindowAncestor(CategoriesListPanel.this);
			if(window instanceof JDialog){
				new DiagonalCategoryDialog((JDialog) window, graphboard, CategoriesListPanel.this);
			} else if(window instanceof JFrame){
				new DiagonalCategoryDialog((JFrame) window, graphboard, CategoriesListPanel.this);
			}
		}
	}

	private final class DELKeyListener extends KeyAdapter {
		private ActionListener actionListener;

		DELKeyListener(ActionListener actionListener) {
			this.actionListener = actionListener;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() != KeyEvent.VK_DELETE) return;

			// Consuming the event keeps the list from also handling the Delete key.
			e.consume();
			// The wrapped listener receives a null event, so it must not depend on the event
			// argument.
			actionListener.actionPerformed(null);
		}
	}

	private final class CategoriesSelectionListener implements ListSelectionListener {
		ListSelectionListener listener;

		private CategoriesSelectionListener(ListSelectionListener listener) {
			this.listener = listener;
		}

		public void valueChanged(ListSelectionEvent e) {
			// The owner's listener runs before the buttons are updated, so it sees the new
			// selection while the old button states are still showing.
			listener.valueChanged(e);
			updateButtons();
		}
	}

	private final class CategoriesListCellRender extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Looks up the category's toString form, so relabelMap keys must match that form
			// exactly to take effect.
			final String key = String.valueOf(value);
			if (relabelMap.containsKey(key)) {
				label.setText(relabelMap.get(key));
			}
			return label;
		}
	}
}
