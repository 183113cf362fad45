/*
 * Shows a category-ordering editor as a Swing panel with two lists: the included categories in
 * their current order, and the excluded categories. It has buttons to move, exclude, include and
 * add categories. setValue loads both lists, the relabel map and the initial selection.
 * addListeners wires the caller's handlers to the buttons, the Delete key and selection changes,
 * because the panel does not rearrange the lists itself. Instead, the getOrder and getRemoveOrder
 * methods build fresh arrays from the current contents and selections so the caller can apply a
 * move, exclude or include. updateButtons enables the buttons from the selection together with the
 * shared isReorderingAllowed and enableExclude flags.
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

class CategoriesListPanel extends JPanel{

	private JList categoriesList;
	private JList removedCategoriesList;
	private JButton addButton;
	private JButton upButton;
	private JButton downButton;
	private JButton upToTopButton;
	private JButton downToBottomButton;
	
	private JButton excludeButton;
	private JButton includeButton;
	private JLabel  includeLabel ;
	/**
	 * Created at field initialisation, unlike includeLabel, but styled the same way in the
	 * constructor; the ":" argument is passed into the localized message pattern.
	 */
	private JLabel  excludeLabel = new JLabel(PaletteInternationalization.getLocalizedMessage("excludeLabel", new Object[]{ ":" }));
	
	/**
	 * Extra gate on the exclude button, checked in updateButtons alongside isReorderingAllowed.
	 */
	private boolean enableExclude = true;

	/**
	 * One renderer instance is shared by both lists, so both show the same relabelled text.
	 */
	private CategoriesListCellRender listCellRender;
	
	// map of the category value with the labels
	private Map<String, String> relabelMap = new HashMap<String, String>();

	/**
	 * When false, the included list and every button are disabled, and updateButtons keeps the
	 * add, exclude and move buttons off.
	 */
	private boolean isReorderingAllowed = true;
	
	/**
	 * Kept only to hand to the add-category dialog opened by the add button.
	 */
	private Graphboard graphboard;
	
	CategoriesListPanel(final Graphboard graphboard, final int orientation){
		super();
		this.graphboard = graphboard;

		// These labels are created with empty borders so they position themselves
		// correctly under their headings
        includeLabel = new JLabel(PaletteInternationalization.getLocalizedMessage("includeLabel", new Object[]{ ":" }));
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
		
		// All buttons must exist before layoutByOrientation runs, since it adds them to
		// sub-panels.
		upToTopButton = getButton("itemtotop.gif",      "topLabel",   "moveToTopToolTip");
		upButton 	  = getButton("itemup.gif",         "upLabel",    "moveUpToolTip");
		downButton 	  = getButton("itemdown.gif",       "downLabel",  "moveDownToolTip");
		downToBottomButton = 
					    getButton("itemtobottom.gif",   "bottomLabel","moveToBottomToolTip");
		
		excludeButton = getButton("exclude.gif",        "excludeLabel","excludeToolTip");
		includeButton = getButton("include.gif",        "includeLabel","includeToolTip");
		addButton     = getButton("add-category.gif",   "addLabel",    "addCategoryToolTip");
		
		// Only orientations 0 and 1 build a layout; any other value leaves the panel empty.
		layoutByOrientation( orientation );
		
		// Add buttons actionListener
		addButton.addActionListener( new AddButtonAction() );
		
		// Applies the reordering flag last so it can disable buttons that are already created and
		// laid out.
		setEnableOnComponents();
	}
	
	JList getCategoriesList(){
		return categoriesList;
	}

	void setReorderingAllowed(final boolean isReorderingAllowed) {
		this.isReorderingAllowed = isReorderingAllowed;
		setEnableOnComponents();
	}
	
	/**
	 * Only disables: when reordering is allowed it enables the list and returns, leaving button
	 * states to updateButtons, which runs on setValue or a selection change.
	 */
	private void setEnableOnComponents() {
		categoriesList.setEnabled(isReorderingAllowed);
		if(isReorderingAllowed)return;
		// disable the following components
		upToTopButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		downToBottomButton.setEnabled(false);
		excludeButton.setEnabled(false);
		includeButton.setEnabled(false);
		addButton.setEnabled(false);
	}

	/**
	 * Builds a borderless, unfilled button with an icon loaded from the palette resource folder.
	 * If anything throws while loading, it falls back to a text button using the localized
	 * fallback key. The tooltip is always set from tooltipTextKey.
	 */
	private JButton getButton(final String imageName, final String fallbackTextKey,
			final String tooltipTextKey) {
		JButton button;
		try {
			final URL imageUrl = Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/" 
					+ imageName);// $NON-NLS-1$
			final ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					imageUrl));
			button = new JButton(icon);

		} catch (final Exception e) {
			button = new JButton(PaletteInternationalization.getLocalizedMessage(fallbackTextKey, 
					new Object[]{ ":" }));// $NON-NLS-1$
		}
		button.setToolTipText(PaletteInternationalization.getLocalizedMessage(tooltipTextKey));
		button.setContentAreaFilled(false);
		button.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		return button;
	}

	/**
	 * Each move button is on only if both the argument and isReorderingAllowed are true;
	 * updateButtons may then turn off the up or down pair at the list ends.
	 */
	void setMoveCategoryButtonsEnabled(final boolean enabled) {
		upButton.setEnabled(enabled && isReorderingAllowed);
		downButton.setEnabled(enabled && isReorderingAllowed);
		upToTopButton.setEnabled(enabled && isReorderingAllowed);
		downToBottomButton.setEnabled(enabled && isReorderingAllowed);
	}
	
	// Orientation 0 lays the included and excluded lists out side by side,
	// orientation 1 stacks them top/bottom
	void layoutByOrientation( final int orientation ) {
		if (orientation == 0) {

			// removeAll lets this method be called again to switch layouts. The same lists and
			// buttons are re-parented into new panels, and each call wraps the lists in new scroll
			// panes.
			this.removeAll();
			this.setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
			
			final JPanel includedPanel     = new JPanel();//include label, categories, move and excluding buttons
	    	includedPanel.setLayout(new BorderLayout());
	    	includedPanel.add(includeLabel,BorderLayout.NORTH);
	    	includedPanel.add(new JScrollPane( categoriesList ),BorderLayout.CENTER);
	    	
	    	final JPanel movePanel = new JPanel();
	    	movePanel.setLayout(new BoxLayout(movePanel,BoxLayout.Y_AXIS));
	    	movePanel.add(upToTopButton);
	    	movePanel.add(upButton);
	    	movePanel.add(downButton);
	    	movePanel.add(downToBottomButton);
	    	// Fixed 5-pixel gaps separate the move group, the add button and the exclude button.
	    	movePanel.add(Box.createVerticalStrut(5));
	    	movePanel.add(addButton);
	    	movePanel.add(Box.createVerticalStrut(5));
	    	movePanel.add(excludeButton);
	    	
	    	includedPanel.add(movePanel,BorderLayout.EAST);
	    	
	    	final JPanel excludedPanel = new JPanel();
	    	excludedPanel.setLayout(new BorderLayout());
	    	excludedPanel.add(excludeLabel,BorderLayout.NORTH);
	    	excludedPanel.add(new JScrollPane( removedCategoriesList ),BorderLayout.CENTER);
	    	
	    	final JPanel includeExcludePanel = new JPanel();
	    	includeExcludePanel.setLayout(new BoxLayout(includeExcludePanel,BoxLayout.Y_AXIS));
	    	includeExcludePanel.add(includeButton);
	    	excludedPanel.add(includeExcludePanel,BorderLayout.EAST);
	    	
	    	this.add(includedPanel);
	    	this.add(excludedPanel);

		} else if (orientation == 1) {

			this.removeAll();
			this.setLayout(new BorderLayout());
			
			this.add(includeLabel, BorderLayout.NORTH);
			this.add(new JScrollPane( categoriesList ), BorderLayout.CENTER );
			
			final JPanel movePanel = new JPanel();
			movePanel.setLayout( new BoxLayout(movePanel, BoxLayout.Y_AXIS));
			movePanel.add(upToTopButton);
			movePanel.add(upButton);
			movePanel.add(downButton);
			movePanel.add(downToBottomButton);
			// The vertical gaps here are half the down button's preferred height. For example, a
			// 24-pixel-high button gives 12-pixel gaps.
			movePanel.add(Box
					.createVerticalStrut((int) (downButton
							.getPreferredSize().getHeight() / 2)));
			movePanel.add(addButton);
			movePanel.add(Box
					.createVerticalStrut((int) (downButton
							.getPreferredSize().getHeight() / 2)));
	    	movePanel.add(excludeButton);
			this.add( movePanel, BorderLayout.EAST );
			
			final JPanel excludedPanel = new JPanel();
			excludedPanel.setLayout( new BorderLayout());
			excludedPanel.add( excludeLabel, BorderLayout.NORTH);
			excludedPanel.add( new JScrollPane(removedCategoriesList), BorderLayout.CENTER);
			
	    	final JPanel includeExcludePanel = new JPanel();
	    	includeExcludePanel.setLayout(new BoxLayout(includeExcludePanel,BoxLayout.Y_AXIS));
	    	includeExcludePanel.add(includeButton);			
			
	    	excludedPanel.add(includeExcludePanel,BorderLayout.EAST);//button
			this.add( excludedPanel, BorderLayout.SOUTH );

		}

	}
	
	void addListeners(
			final ListSelectionListener selectionListener, 
			final ActionListener excludeListener,
			final ActionListener includeListener, 
			final ActionListener upListener,
			final ActionListener downListener, 
			final ActionListener upToTopListener,
			final ActionListener downToBottomListener) {

		// One forwarding listener serves both lists, so the caller's listener receives selection
		// events from either list, and buttons are refreshed after each one.
		final CategoriesSelectionListener categoriesSelectionListener = new CategoriesSelectionListener(selectionListener);
		categoriesList.addListSelectionListener(categoriesSelectionListener);
		removedCategoriesList.addListSelectionListener(categoriesSelectionListener);

		excludeButton.addActionListener(excludeListener);
		includeButton.addActionListener(includeListener);

		// Delete in the included list triggers the exclude handler and Delete in the excluded list
		// triggers the include handler, so the keyboard mirrors the two buttons.
		categoriesList.addKeyListener(new DELKeyListener(excludeListener));
		removedCategoriesList.addKeyListener(new DELKeyListener(includeListener));

		upButton.addActionListener(upListener);
		downButton.addActionListener(downListener);
		upToTopButton.addActionListener(upToTopListener);
		downToBottomButton.addActionListener(downToBottomListener);


	}

	/**
	 * Replaces all displayed state. The relabel map is cleared and refilled, so map must not be
	 * null because putAll rejects null. selectedCategories is matched against both lists, so it
	 * may contain entries from either one.
	 */
	void setValue( 
			final Category[] categories, 
			final Category[] removedCategories, 
			final Map<String, String> map, 
			final Category[] selectedCategories) {

		relabelMap.clear();
		relabelMap.putAll(map);
		
		populateJlist(categories, categoriesList, selectedCategories); 
		populateJlist(removedCategories, removedCategoriesList, selectedCategories);
		
		// Without this refresh the buttons would keep states from the previous value, since
		// setting list data does not go through the caller's listeners.
		updateButtons();
	}

	/**
	 * if a value belong to Categories or excluded then return true. else
	 * return false.
	 * 
	 * @param value
	 * @return
	 */
	boolean contain(final String value) {
		// Matches on each Category's getValue(), not on Category equality, by linear scans of the
		// included list and then the excluded list.
		for (int i = 0; i < categoriesList.getModel().getSize(); i++) {
			if (((Category) categoriesList.getModel().getElementAt(i)).getValue().equals(value)) {
				return true;
			}
		}

		for (int i = 0; i < removedCategoriesList.getModel().getSize(); i++) {
			if (((Category) removedCategoriesList.getModel().getElementAt(i)).getValue().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private void populateJlist(
			final Category[] categories, 
			final JList list,
			final Category[] selectedCategories) {
		
		final Object[] array;

		// A null or empty array clears the list and therefore its selection.
		if (categories == null || categories.length == 0) {
			array = new Category[0];
			list.setListData(array);
			return;
		}

		list.setListData(categories);
		if (selectedCategories == null) {
			return;
		}
		// Compares with equals against every selected category, so a category equal to a
		// duplicated entry selects every matching index. For example, categories [A,B,A] with
		// selection [A] select indices 0 and 2.
		final ArrayList<Integer> selectedIndicesList = new ArrayList<Integer>();
		for (int i = 0; i < categories.length; i++) {
			for (final Category selectedCategory : selectedCategories) {
				if (categories[i].equals(selectedCategory)) {
					selectedIndicesList.add(Integer.valueOf(i));
				}
			}
		}
		if (!selectedIndicesList.isEmpty()) {
			final int[] indices = getIntArray(selectedIndicesList);
			list.setSelectedIndices(indices);
		}
	}

	private static int[] getIntArray( final ArrayList<Integer> indicesList ) {
		final int[] indices = new int[indicesList.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = indicesList.get(i).intValue();
		}
		return indices;
	}

	/**
	 * Get the order of Categories
	 * 
	 * @return
	 */
	Category[] getOrder() {
		final ListModel model = categoriesList.getModel();
		final Category[] order = new Category[model.getSize()];
		for (int i = 0; i < order.length; i++) {
			order[i] = (Category) model.getElementAt(i);
		}
		return order;
	}

	/**
	 * get the un-selected categories in the Categories List
	 * 
	 * @return
	 */
	Category[] getOrder1(){
		final ArrayList<Category> list = new ArrayList<Category>();
	
		final int[] selectedIndices = categoriesList.getSelectedIndices();
		final ListModel model = categoriesList.getModel();
		final int size = model.getSize();
		for (int i = 0; i < size; i++) {
			if ( Arrays.binarySearch(selectedIndices, i) < 0 ) {
				list.add( (Category)model.getElementAt(i) );
			}
		}
		
		return (Category[]) list.toArray(new Category[list.size()]);
	}

	/**
	 * get the order of Categories followed by the selected excluded categories
	 * 
	 * @return
	 */
	Category[] getOrder2(){
		final ArrayList<Category> list = new ArrayList<Category>();
		
		final Category [] keptOrder = getOrder();
		list.addAll( Arrays.asList(keptOrder) );
	
		// add the selection in the 'excluded' list at the end of the list
		final int[] selectedIndices = removedCategoriesList.getSelectedIndices();
		final ListModel model = removedCategoriesList.getModel();
		final int size = model.getSize();
		
		for (int i = 0; i < size; i++) {
			if ( Arrays.binarySearch(selectedIndices, i) >= 0 ) {
				list.add( (Category)model.getElementAt(i) );				
			}
		}
	
		return (Category[]) list.toArray(new Category[list.size()]);
	}

	/**
	 * get the excluded categories followed by the selected categories
	 * of the Categories List
	 * @return
	 */
	Category[] getRemoveOrder1() {
		final List<Category> list = new ArrayList<Category>();
		
		ListModel model = removedCategoriesList.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			list.add((Category) model.getElementAt(i));
		}
		
		// append the selected categories of the included list
		int[] selectedIndices = categoriesList.getSelectedIndices();

		final ListModel combineModel = categoriesList.getModel();
		if (selectedIndices != null && selectedIndices.length > 0) {
			for (final int i : selectedIndices) {
				list.add((Category) combineModel.getElementAt(i));
			}
		}

		
		return (Category[]) list.toArray(new Category[list.size()]);
	}

	/**
	 * get the un-selected excluded categories in the Excluded List
	 * @return
	 */
	Category[] getRemoveOrder2(){
		final List<Category> list = new ArrayList<Category>();
	
		final int[] selectedIndices = removedCategoriesList.getSelectedIndices();
		final ListModel model = removedCategoriesList.getModel();
		final int size = model.getSize();
		for (int i = 0; i < size; i++) {
			boolean contains = false;
			for (final int index : selectedIndices) {
				if ( index == i ) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				list.add((Category) (model.getElementAt(i)));
			}
		}
		
		return (Category[]) list.toArray(new Category[list.size()]);
	}
	
	/**
	 * Selected included categories come first, then selected excluded ones, each in increasing
	 * index order.
	 */
	Category[] getSelectedCategories() {
		final int[] selectedCategoriesIndices = categoriesList.getSelectedIndices();
		final int[] selectedRemoveCategoriesIndices = removedCategoriesList.getSelectedIndices();
		final ArrayList<Category> list = new ArrayList<Category>();
		final ListModel catModel = categoriesList.getModel();
		final ListModel remCatModel = removedCategoriesList.getModel();
		for (final int i : selectedCategoriesIndices) {
			list.add((Category) catModel.getElementAt(i));
		}
		for (final int i : selectedRemoveCategoriesIndices) {
			list.add((Category) remCatModel.getElementAt(i));
		}
		return (Category[]) list.toArray(new Category[list.size()]);
	}

	/**
	 * Derives every button state from the current list contents and selections. It runs after
	 * setValue and after each selection event on either list.
	 */
	private void updateButtons() {

		// Add needs reordering allowed and at least one category in either list.
		if (isReorderingAllowed && 
				(categoriesList.getModel().getSize() > 0 || removedCategoriesList.getModel().getSize() > 0)) {
			addButton.setEnabled(true);
		}else {
			addButton.setEnabled(false);
		}
		
		final int[] selectedNumber = removedCategoriesList.getSelectedIndices();
		if (selectedNumber == null || selectedNumber.length == 0) {
			includeButton.setEnabled(false);
		}else{
			includeButton.setEnabled(true);
		}
		
		final int[] selectedCategoriesnumber = categoriesList.getSelectedIndices();
		if (selectedCategoriesnumber == null || selectedCategoriesnumber.length == 0) {
			setMoveCategoryButtonsEnabled(false);
			excludeButton.setEnabled(false);
		}else {
			setMoveCategoryButtonsEnabled(true);
			if(enableExclude && isReorderingAllowed)
				excludeButton.setEnabled(true);
			
			// Uses the first and last entries of the ascending selection. For example, three items
			// with {0,2} selected disable both the upward pair (first is 0) and the downward pair
			// (last is 2, which equals size minus 1).
			if (selectedCategoriesnumber[0] == 0) {
				upToTopButton.setEnabled(false);
				upButton.setEnabled(false);
			}
			
			if (selectedCategoriesnumber[selectedCategoriesnumber.length - 1] == 
						categoriesList.getModel().getSize() - 1) {
				downButton.setEnabled(false);
				downToBottomButton.setEnabled(false);
			}
		}

	}
	
	/**
	 * Gives the categories of the add order that are not selected in the
	 * Categories List
	 * 
	 * @return
	 */
	Category[]getCategoriesToExclude(final SortData data){
		final ArrayList<Category> list = new ArrayList<Category>();
		final int[] selectedIndices = categoriesList.getSelectedIndices();
			
		if (data.getAddOrder()!=null && data.getAddOrder().length > 0) {
				for (final Category cat : data.getAddOrder()) {
					boolean flag = false;
					final ListModel model = categoriesList.getModel();
					for (final int i : selectedIndices) {
						if (((Category)model.getElementAt(i)).getValue().equals(cat.getValue())) {
							flag = true;
						}
					}
						
					if (flag == false) {
						list.add(cat);
					}
				}
			return (Category[]) list.toArray(new Category[list.size()]);

		}
				
		return new Category[0];
	}

	/**
	 * Sets the exclude button directly, whatever the selection; the next updateButtons call
	 * re-evaluates it with the selection and reordering flag.
	 */
	void setEnableExcludeButton(final boolean enableExclude) {
		this.enableExclude = enableExclude;
		excludeButton.setEnabled(this.enableExclude);
	}

	/**
	 * Maps the Delete key to a supplied action. The key event is consumed, and the action gets a
	 * null ActionEvent, so the handlers passed to addListeners must accept null.
	 */
	private final class DELKeyListener extends KeyAdapter {
		private ActionListener listener;
		
		DELKeyListener(final ActionListener listener){
			this.listener = listener;
		}
		
		@Override
		public void keyPressed( final KeyEvent ke ) {
			final int keyCode = ke.getKeyCode();
			switch (keyCode) {
			case KeyEvent.VK_DELETE:
				ke.consume();
				listener.actionPerformed(null);
			}
		}
	}

	
	/**
	 * Opens the add-category dialog owned by this panel's window, giving it the panel so it can
	 * use it. Without a JDialog or JFrame ancestor, nothing happens.
	 */
	private final class AddButtonAction implements ActionListener {
		public void actionPerformed(final ActionEvent arg0) {
			// find out if this panel is embedded in a JFrame or JDialog
			final Window window = SwingUtilities.getWindowAncestor(CategoriesListPanel.this);
			
			if (window instanceof JDialog) {
				new DiagonalCategoryDialog( 
						(JDialog) window, 
						graphboard,CategoriesListPanel.this);
			} else if (window instanceof JFrame) {
				new DiagonalCategoryDialog( 
						(JFrame) window, 
						graphboard,CategoriesListPanel.this);
			}

		}
	}

	/**
	 * Decorates the caller's listener. It forwards every event, including ones still adjusting,
	 * before refreshing the buttons, so the caller sees the event while the button states still
	 * reflect the earlier selection.
	 */
	private final class CategoriesSelectionListener implements ListSelectionListener {
		ListSelectionListener listener;
		
		private CategoriesSelectionListener(final ListSelectionListener listener) {
			this.listener = listener;
		}
		
		public void valueChanged(final ListSelectionEvent le) {
			listener.valueChanged(le);
			updateButtons();
		}
	}
	
	// shows the relabelled text of a category, prepared for bidi rendering when needed
	private final class CategoriesListCellRender extends 
					DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(
				final JList list, 
				final Object value, 
				final int index, 
				final boolean isSelected,
				final boolean cellHasFocus){
		
			// Starts from the default rendering for colours and selection, and only replaces the
			// text.
			final JLabel jLabel = (JLabel)super.getListCellRendererComponent
							(list, value, index, isSelected, cellHasFocus);
				
			// The relabel key is the category's string form; categories with no key keep the
			// default text.
			final String valueStr = String.valueOf( value );
			if ( relabelMap.containsKey(valueStr)){
				// Bidi preparation applies only when Graphboard reports the mode and the label is
				// non-empty. Otherwise the mapped text is used as is, so a key mapped to null
				// shows no text.
				if (Graphboard.isBtdRtlOrLtr() && relabelMap.get(valueStr) != null && 
						relabelMap.get(valueStr).length() > 0) {
					jLabel.setText(Graphboard.prepareStringForBidiRendering(relabelMap.get(valueStr)));	
				} else {
					jLabel.setText( relabelMap.get(valueStr) );
				}
			}
			return jLabel;
		}

	}
	
}
