/*
 * Shows one card per element layer of a chart, taken from a UnifiedVariablePaletteModel, and four
 * buttons that step back through the layers, delete one, add one and step forward. Each card is a
 * LayerPanel holding an element-type combo and a variables table for one ElementLayerModel.
 * loadView rebuilds the cards from the model's layer list. The button handlers keep
 * mActiveCardIndex in step with CardLayout's wrap-around, and refreshLayerControls then recomputes
 * which buttons are enabled and the "n of m" title. mLayerPanels and mCards must hold the same
 * panels in the same order, with each card named by its position. loadView has to run before any
 * button is used, because refreshLayerControls reads the active panel from mLayerPanels.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.ComboBoxRenderer;
import com.qualara.charteditor.component.VariablesTable;
import com.qualara.charteditor.uimodel.ElementLayerModel;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.GraphSpecification;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class UnifiedVariablePaletteView extends PaletteView implements ActionListener {
   /**
    * Positions of the four layer buttons in mLayerButtons, in the order jbInit creates them from
    * the resource keys "UnifiedVarsPaletteLayerBtn0" to "3".
    */
   static final int PREVIOUS = 0;
   static final int DELETE = 1;
   static final int NEW = 2;
   static final int NEXT = 3;
   private UnifiedVariablePaletteModel mVarModel = null;
   private JPanel mCards = new JPanel();
   /**
    * LayerPanels in card order, so position i here is the card named String.valueOf(i) in mCards.
    */
   private Vector mLayerPanels = new Vector();
   private JPanel mLayerButtonPanel = new JPanel();
   private JButton mLayerButtons[] = new JButton[4];
   /**
    * Position of the visible card. It is kept by hand because CardLayout does not report which
    * card it shows.
    */
   private int mActiveCardIndex = 0;
   /**
    * Shared item list for every layer's element-type combo, so a combo index is an element type
    * number.
    */
   private static Vector sEleTypes = null;

   static {
      // One icon per element type except the last entry of kElementTypes, each described by its
      // type name; a second loop builds the disabled variants.
      ImageIcon[] imageList = new ImageIcon[ElementLayerModel.kElementTypes.length - 1];
      for (int i = 0; i < imageList.length; i++) {
         imageList[i] = new ImageIcon(ResUtil.getImageResource("VarTab" + i + ".gif"));
         imageList[i].setDescription(ElementLayerModel.kElementTypes[i]);
      }
      ImageIcon[] disabledImageList = new ImageIcon[ElementLayerModel.kElementTypes.length - 1];
      for (int i = 0; i < disabledImageList.length; i++) {
         disabledImageList[i] = new ImageIcon(ResUtil.getImageResource("varTab_dis" + i + ".gif"));
         disabledImageList[i].setDescription(ElementLayerModel.kElementTypes[i]);
      }
      ComboBoxRenderer.ImageBag[] ebArray = ComboBoxRenderer.ImageBag.createImageBags(imageList, disabledImageList);
      sEleTypes = new Vector(Arrays.asList(ebArray));
      // kElementTypes[10] is appended as a plain entry with no icon, after the image entries.
      sEleTypes.add(ElementLayerModel.kElementTypes[10]);
   }

   /**
    * Any exception from the cast in setModel or from building the controls is only traced. In that
    * case the view may be left without its model or layout.
    */
   public UnifiedVariablePaletteView(int paletteIndex, ActionListener applyListener, PaletteModel model) {
      super(paletteIndex, applyListener);
      try {
         setModel(model);
         jbInit();
      } catch (Exception e) {
         CETracer.printStackTrace(e, MyEditor.debug);
      }
   }

   @Override
   public void setModel(PaletteModel model) {
      super.setModel(model);
      // The cast fails for any PaletteModel that is not a UnifiedVariablePaletteModel.
      mVarModel = (UnifiedVariablePaletteModel) model;
   }

   private void jbInit() throws Exception {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      mCards.setPreferredSize(new Dimension(300, 200));
      mCards.setLayout(new CardLayout());
      mLayerButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
      // Every button reports to this view's actionPerformed, which tells them apart by identity
      // against mLayerButtons.
      for (int i = 0; i < mLayerButtons.length; i++) {
         mLayerButtons[i] = ControlUtil.createButton("UnifiedVarsPaletteLayerBtn" + i, this);
         mLayerButtonPanel.add(mLayerButtons[i]);
      }
      // The card area takes all spare space in both directions, while the button row below it only
      // stretches sideways.
      setGBCFillWeight(gbc, GridBagConstraints.BOTH, 1.0, 1.0);
      addUsingGBL(this, mCards, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, new Insets(3, 2, 10, 3));
      setGBCFillWeight(gbc, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
      addUsingGBL(this, mLayerButtonPanel, gbc, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 3, 10, 3));
   }

   /**
    * Empties the panel list and the card container together so they cannot drift out of step
    * before loadView refills them.
    */
   private void initView() {
      mLayerPanels.clear();
      while (mCards.getComponentCount() > 0) {
         mCards.remove(mCards.getComponent(0));
      }
   }

   @Override
   public void loadView() {
      initView();
      Vector layerModels = mVarModel.getElementLayerModels();
      // Falls back to the previously shown position when the model reports no active layer.
      int activeIndex = mActiveCardIndex;
      for (int i = 0; i < layerModels.size(); i++) {
         ElementLayerModel model = (ElementLayerModel) layerModels.get(i);
         // The card to show is the active model's getElementIndex(), while cards are named by list
         // position, so the two are assumed to agree.
         if (mVarModel.isActiveLayerModel(model)) {
            activeIndex = model.getElementIndex();
            break;
         }
      }
      for (int i = 0; i < layerModels.size(); i++) {
         ElementLayerModel model = (ElementLayerModel) layerModels.get(i);
         LayerPanel panel = new LayerPanel(model);
         mLayerPanels.add(panel);
         mCards.add(panel, String.valueOf(i));
      }
      // Also records the index and refreshes the buttons, which reads mLayerPanels and therefore
      // needs the list filled first.
      showCard(activeIndex);
   }

   /**
    * index must name an existing card; refreshLayerControls looks up mLayerPanels at this
    * position.
    */
   public void showCard(int index) {
      ((CardLayout) mCards.getLayout()).show(mCards, String.valueOf(index));
      mActiveCardIndex = index;
      refreshLayerControls();
   }

   private void refreshLayerControls() {
      int numOfLayers = mCards.getComponentCount();
      // With a single layer there is nowhere to step to, so both navigation buttons are disabled.
      mLayerButtons[PREVIOUS].setEnabled(numOfLayers > 1);
      mLayerButtons[NEXT].setEnabled(numOfLayers > 1);
      LayerPanel activePanel = (LayerPanel) mLayerPanels.get(mActiveCardIndex);
      int eleType = activePanel.getSelectedElementType();
      // Delete needs at least two layers and a selected type other than 2 or 8. New is refused for
      // types 2, 8 and 10. For example, with three layers and type 8 selected, only Previous and
      // Next stay enabled.
      boolean deleteEnabled = numOfLayers > 1;
      if (eleType == 2 || eleType == 8) {
         deleteEnabled = false;
      }
      mLayerButtons[DELETE].setEnabled(deleteEnabled);
      boolean addEnabled = eleType != 2 && eleType != 8 && eleType != 10;
      mLayerButtons[NEW].setEnabled(addEnabled);
      String message = UILocale.getLabel("UnifiedVarsPaletteLayerTitle");
      // The title is one-based. For example, the second of three cards formats the label with the
      // arguments 2 and 3.
      Object[] messageArguments = { new Integer(mActiveCardIndex + 1), new Integer(mCards.getComponentCount()) };
      MessageFormat paletteLayerTitle = new MessageFormat(message);
      String layerTitle = paletteLayerTitle.format(messageArguments);
      mLayerButtonPanel.setBorder(BorderFactory.createTitledBorder(layerTitle));
   }

   public boolean isAggregatedChart() {
      return mVarModel.isAggregatedChart();
   }

   /**
    * This palette passes no changed data back through this call and returns null.
    */
   @Override
   public HashMap getNewData() {
      return null;
   }

   /**
    * True as soon as any layer's model reports a cluster role; isDisabledComboItem uses it to bar
    * types 0, 5 and 6 on aggregated charts.
    */
   private boolean haveClusterLayer() {
      boolean havingCluster = false;
      Vector layerModels = mVarModel.getElementLayerModels();
      for (int i = 0; i < layerModels.size(); i++) {
         ElementLayerModel model = (ElementLayerModel) layerModels.get(i);
         if (model.haveClusterRoleAssigned()) {
            havingCluster = true;
            break;
         }
      }
      return havingCluster;
   }

   /**
    * True as soon as any layer's model reports a stack role; isDisabledComboItem uses it to bar
    * type 7 on aggregated charts.
    */
   private boolean haveStackLayer() {
      boolean havingStack = false;
      Vector layerModels = mVarModel.getElementLayerModels();
      for (int i = 0; i < layerModels.size(); i++) {
         ElementLayerModel model = (ElementLayerModel) layerModels.get(i);
         if (model.haveStackRoleAssigned()) {
            havingStack = true;
            break;
         }
      }
      return havingStack;
   }

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      // The count is read before any change, so the wrap-around below uses the count from before a
      // delete or add.
      int numOfLayers = mCards.getComponentCount();
      if (!(source instanceof JButton)) {
         return;
      }
      if (source == mLayerButtons[PREVIOUS]) {
         // If unsaved edits are applied, the move is cancelled and the user stays on the current
         // layer.
         if (alertOnSave()) {
            return;
         }
         doPreviousLayer();
         // Mirrors CardLayout.previous, which flips from the first card to the last. For example,
         // with three layers, index 0 becomes 2.
         if (mActiveCardIndex > 0) {
            mActiveCardIndex--;
         } else {
            mActiveCardIndex = numOfLayers - 1;
         }
      } else if (source == mLayerButtons[DELETE]) {
         // Removes the layer from both the model list and the cards, then shows the card before
         // it. Deleting index 0 shows the new index 0, which was the old index 1.
         doDeleteLayer(mActiveCardIndex);
         if (mActiveCardIndex > 0) {
            mActiveCardIndex--;
         } else {
            mActiveCardIndex = 0;
         }
         showCard(mActiveCardIndex);
         setModifiedState(true);
      } else if (source == mLayerButtons[NEW]) {
         // The new card is already shown by doNewLayer, and its position is the old card count.
         mActiveCardIndex = doNewLayer();
         setModifiedState(true);
      } else if (source == mLayerButtons[NEXT]) {
         if (alertOnSave()) {
            return;
         }
         doNextLayer();
         // Mirrors CardLayout.next, which flips from the last card back to the first, so index 2
         // of three becomes 0.
         if (mActiveCardIndex < numOfLayers - 1) {
            mActiveCardIndex++;
         } else {
            mActiveCardIndex = 0;
         }
      }
      // Runs after every button, so the enablement and the title always reflect the new position.
      refreshLayerControls();
      // Only navigation tells the model which layer's element is now selected. Delete and new
      // leave the model selection unchanged.
      if (source == mLayerButtons[NEXT] || source == mLayerButtons[PREVIOUS]) {
         handleSelection();
      }
   }

   private void handleSelection() {
      LayerPanel activePanel = (LayerPanel) mLayerPanels.get(mActiveCardIndex);
      mVarModel.selectTheLayerElement(activePanel.getElementLayerModel(), mActiveCardIndex);
   }

   /**
    * Returns true only when the model has unsaved changes and the user answers Yes. The apply
    * listener then gets an "Apply" event and the modified flag is cleared. Answering No lets the
    * move go ahead without applying.
    */
   private boolean alertOnSave() {
      boolean buttonPushed = false;
      if (mVarModel.isModified()) {
         Toolkit.getDefaultToolkit().beep();
         String unSavedMessage = UILocale.getLabel("UnifiedVarsPaletteSelectConfirmMsg");
         String paletteTitle = UILocale.getLabel("UnifiedVarsPaletteTitle");
         int optionSelected = JOptionPane.showConfirmDialog(this, unSavedMessage, paletteTitle, JOptionPane.YES_NO_OPTION);
         if (optionSelected == JOptionPane.YES_OPTION) {
            applyListener.actionPerformed(new ActionEvent(this, 0, "Apply"));
            buttonPushed = true;
            setModifiedState(false);
         }
      }
      return buttonPushed;
   }

   private void doPreviousLayer() {
      // On aggregated charts, structural roles are copied to later layers before leaving the
      // current one.
      if (isAggregatedChart()) {
         mVarModel.copyStructuralRolesToFollowingLayers();
      }
      ((CardLayout) mCards.getLayout()).previous(mCards);
   }

   private void doDeleteLayer(int index) {
      deleteLayerPanel(index);
      // All cards are taken off and the remaining ones re-added, so their names stay the list
      // positions "0", "1", ...
      mCards.removeAll();
      for (int i = 0; i < mLayerPanels.size(); i++) {
         mCards.add((LayerPanel) mLayerPanels.get(i), String.valueOf(i));
      }
   }

   /**
    * The active card is used as the template for the new layer model. The new card is named by the
    * old count, which is its position, and is then made visible.
    */
   private int doNewLayer() {
      CardLayout layout = (CardLayout) mCards.getLayout();
      LayerPanel activePanel = (LayerPanel) mCards.getComponent(mActiveCardIndex);
      LayerPanel panel = addNewLayerPanel(activePanel);
      int numOfCards = mCards.getComponentCount();
      mCards.add(panel, String.valueOf(numOfCards));
      layout.last(mCards);
      return numOfCards;
   }

   private void doNextLayer() {
      if (isAggregatedChart()) {
         mVarModel.copyStructuralRolesToFollowingLayers();
      }
      ((CardLayout) mCards.getLayout()).next(mCards);
   }

   private LayerPanel addNewLayerPanel(LayerPanel activePanel) {
      ElementLayerModel model = mVarModel.addNewElementLayerModel(activePanel);
      LayerPanel panel = new LayerPanel(model);
      mLayerPanels.add(panel);
      return panel;
   }

   /**
    * Needs at least one layer model; it tests only whether the first layer's target element type
    * is 9.
    */
   private boolean isFirstLayerMatrix() {
      ElementLayerModel firstLayerModel = (ElementLayerModel) mVarModel.getElementLayerModels().get(0);
      return firstLayerModel.getToElementType() == 9;
   }

   /**
    * The model list and the panel list are both trimmed, but the card is left in mCards for the
    * caller to rebuild.
    */
   private void deleteLayerPanel(int index) {
      LayerPanel panel = (LayerPanel) mLayerPanels.get(index);
      ElementLayerModel model = panel.getElementLayerModel();
      mVarModel.getElementLayerModels().remove(model);
      mLayerPanels.remove(panel);
   }

   /**
    * Removes every layer whose target type is not 9, 4 or 5. It neither moves mActiveCardIndex nor
    * shows a card.
    */
   public void deleteOtherInvalidLayers() {
      for (int i = 0; i < mLayerPanels.size(); i++) {
         LayerPanel panel = (LayerPanel) mLayerPanels.get(i);
         int selectedElementType = panel.getElementLayerModel().getToElementType();
         if (selectedElementType != 9 && selectedElementType != 4 && selectedElementType != 5) {
            doDeleteLayer(i);
            // the following panel has moved into slot i
            i--;
         }
      }
   }

   /**
    * Valid when every layer passes its own check, so an empty layer list counts as valid.
    */
   @Override
   public boolean isValidPalette() {
      boolean isValid = true;
      for (int i = 0; i < mLayerPanels.size(); i++) {
         LayerPanel panel = (LayerPanel) mLayerPanels.get(i);
         if (!panel.isValidLayer()) {
            isValid = false;
            break;
         }
      }
      return isValid;
   }

   public int getActiveLayerIndex() {
      return mActiveCardIndex;
   }

   /**
    * Card for one layer. It is an inner class because its checks read the outer view's layer list,
    * active index and model.
    */
   public class LayerPanel extends JPanel {
      public static final int ELECOMBO = 0;
      public static final int TABLE = 1;
      private JComboBox mElementTypeCombo;
      /**
       * Built before the constructor body runs, with this panel passed to the table.
       */
      private VariablesTable mVariableTable = new VariablesTable(this);
      private ElementLayerModel mElementLayerModel;

      public LayerPanel(ElementLayerModel model) {
         setLayout(new GridBagLayout());
         GridBagConstraints gbc = new GridBagConstraints();
         JLabel elementTypeLabel = new JLabel(UILocale.getLabel("UnifiedVarsPaletteEleType"));
         setElementTypeCombo();
         AccessibilityUtil.makeComponentAccessible(mElementTypeCombo, elementTypeLabel, "UnifiedVarsPaletteEleType");
         JScrollPane tableScrollPane = new JScrollPane();
         tableScrollPane.setViewportView(mVariableTable);
         tableScrollPane.setPreferredSize(new Dimension(200, 200));
         addUsingGBL(this, elementTypeLabel, gbc, 0, 0, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 3, 0));
         setGBCFillWeight(gbc, GridBagConstraints.NONE, 1.0, 0.0);
         addUsingGBL(this, mElementTypeCombo, gbc, 1, 0, 1, 1, GridBagConstraints.WEST, new Insets(10, 10, 3, 0));
         setGBCFillWeight(gbc, GridBagConstraints.BOTH, 1.0, 1.0);
         addUsingGBL(this, tableScrollPane, gbc, 0, 1, 2, 1, GridBagConstraints.NORTHWEST, new Insets(10, 10, 0, 10));
         mElementLayerModel = model;
         int elementType = model.getElementType();
         // The combo index is the element type number, because every combo uses the shared
         // sEleTypes list.
         mElementTypeCombo.setSelectedIndex(elementType);
         // Type 10 is drawn in gray to set it apart from the other types.
         if (elementType == 10) {
            mElementTypeCombo.setForeground(Color.gray);
         } else {
            mElementTypeCombo.setForeground(Color.black);
         }
         mVariableTable.setModel(model.getTableModel());
         // The listener is added after the initial selection, so building the panel does not run
         // onTypeSelection. It also records the starting index as the fallback for disabled picks.
         ComboBoxItemListener comboListener = new ComboBoxItemListener(mElementTypeCombo, this, ELECOMBO);
         mElementTypeCombo.addItemListener(comboListener);
      }

      public int getElementLayerIndex() {
         return mElementLayerModel.getElementIndex();
      }

      private void setElementTypeCombo() {
         // Every layer's combo is built from the same static sEleTypes vector.
         mElementTypeCombo = new JComboBox(sEleTypes);
         mElementTypeCombo.setRenderer(new ComboBoxRenderer() {
            @Override
            public boolean isItemEnabled(int index) {
               boolean enabled = true;
               // The renderer asks the active layer, not this one, which items are allowed. Before
               // any panel exists, or with the index out of range, every item is enabled.
               if (index >= 0 && mLayerPanels.size() > 0 && mActiveCardIndex < mLayerPanels.size()) {
                  LayerPanel activeLayerPanel = (LayerPanel) mLayerPanels.get(mActiveCardIndex);
                  enabled = !activeLayerPanel.isDisabledComboItem(index);
               }
               return enabled;
            }
         });
      }

      public int getSelectedElementType() {
         return mElementTypeCombo.getSelectedIndex();
      }

      public ElementLayerModel getElementLayerModel() {
         return mElementLayerModel;
      }

      public void setElementLayerModel(ElementLayerModel model) {
         mElementLayerModel = model;
      }

      // Decides which element types the combo offers for this layer, depending on the chart kind
      public boolean isDisabledComboItem(int index) {
         // Some items are barred outright: any item when this layer's target type is 10, index 10
         // always, and index 3 unless this is a histogram layer.
         boolean disabled = false;
         if (mElementLayerModel.getToElementType() == 10
               || (!isHistogramLayer() && index == 3) || index == 10) {
            disabled = true;
         } else {
            GraphSpecification graphSpec = mElementLayerModel.getGraphSpec();
            boolean is3DChart = TrinityUtil.is3DChart(graphSpec);
            // On aggregated charts, a 3D chart allows only 1 and 7. Types 2, 4 and 9 are always
            // barred. Types 0, 5 and 6 are barred once any layer has a cluster role, 7 once any
            // has a stack role, and 8 when there is more than one element. For example, on a 2D
            // chart with a cluster role assigned, 0 is barred and 1 is allowed.
            if (isAggregatedChart()) {
               boolean haveClusterRoleAssigned = haveClusterLayer();
               boolean haveStackRoleAssigned = haveStackLayer();
               disabled = is3DChart && (index != 1 && index != 7)
                     || (index == 4)
                     || ((index == 0 || index == 5 || index == 6) && haveClusterRoleAssigned)
                     || (index == 7 && haveStackRoleAssigned)
                     || (index == 2) || index == 9
                     || (index == 8 && mVarModel.getElementCount() > 1);
            } else {
               boolean isSplomChart = TrinityUtil.isSPLOMChart(graphSpec);
               boolean isDotPlotElement = TrinityUtil.isDotPlotElement(graphSpec, mElementLayerModel.getDataElement());
               int activeLayerIndex = getActiveLayerIndex();
               // For a SPLOM chart, any layer after the first allows only types 4 and 5. The check
               // uses the active layer's position, not this panel's own.
               if (activeLayerIndex > 0 && isSplomChart) {
                  disabled = index != 4 && index != 5;
               } else {
                  // Here && binds tighter than ||. A 3D chart allows only 1, 7 and 9, and a
                  // dot-plot element only 1 and 7. Types 2 and 8 are barred when there is no
                  // categorical variable or more than one element.
                  disabled = (is3DChart && (index != 1 && index != 7 && index != 9))
                        || (isDotPlotElement && (index != 1 && index != 7)
                              || (index == 2 || index == 8)
                                    && (!mVarModel.hasCategoricalVariable() || mVarModel.getElementCount() > 1));
               }
            }
         }
         return disabled;
      }

      /**
       * Called by the combo listener with whether the pick was allowed.
       */
      public void setDirty(boolean dirty) {
         mElementLayerModel.setDirty(dirty);
         // Only a real change marks the palette modified; a rejected pick does not clear it.
         if (dirty) {
            setModifiedState(dirty);
         }
         // Always stores the combo's current index as the target type, which after a rejected pick
         // is the restored index.
         mElementLayerModel.setToElementType(mElementTypeCombo.getSelectedIndex());
      }

      public boolean isAggregatedChart() {
         return mVarModel.isAggregatedChart();
      }

      public boolean isIntervalRangeChart() {
         return TrinityUtil.isIntervalRangeChart(mElementLayerModel.getGraphSpec());
      }

      public boolean isValidLayer() {
         return mElementLayerModel.isValidLayerModel(this);
      }

      public boolean isHistogramLayer() {
         return mElementLayerModel.isHistogramLayerModel();
      }

      public boolean isOtherLayer() {
         return mElementLayerModel.getToElementType() == 10;
      }

      /**
       * Types are changed on the layer model only after the combo has settled on an allowed item.
       */
      public void onTypeSelection() {
         int seletedType = mElementTypeCombo.getSelectedIndex();
         // A full preset runs for non-aggregated charts and for the first layer of an aggregated
         // one.
         if (!isAggregatedChart() || getElementLayerIndex() == 0) {
            if (getElementLayerIndex() > 0 && UnifiedVariablePaletteView.this.isFirstLayerMatrix()) {
               // Later layers of a chart whose first layer is a matrix are left unchanged
            } else {
               mElementLayerModel.preSettingOnTypeSelection(seletedType);
            }
         } else if (isAggregatedChart()) {
            mElementLayerModel.preSettingOnStyleRoleOnly(seletedType);
         }
         // The new type can change whether Delete and New are enabled.
         refreshLayerControls();
      }

      public boolean isIntervalRange() {
         return mElementLayerModel.isIntervalRange();
      }
   }

   /**
    * Holds a combo to allowed items by putting back the last accepted index whenever a disabled
    * item is picked.
    */
   public static class ComboBoxItemListener implements ItemListener {
      JComboBox combo;
      /**
       * Last index accepted for the combo, first taken when the listener is built.
       */
      int currentSelectedIndex;
      LayerPanel layerPanel;
      int idForDirty;

      public ComboBoxItemListener(JComboBox combo, LayerPanel layerPanel, int idForDirty) {
         this.combo = combo;
         this.layerPanel = layerPanel;
         this.idForDirty = idForDirty;
         this.currentSelectedIndex = combo.getSelectedIndex();
      }

      /**
       * Acts only on SELECTED, so the DESELECTED event for the old item is ignored.
       */
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            int currentIndex = combo.getSelectedIndex();
            ListCellRenderer lcr = combo.getRenderer();
            // Without a ComboBoxRenderer there is no enablement rule, and the event is dropped.
            if (!(lcr instanceof ComboBoxRenderer))
               return;
            boolean isToBeEnabled = ((ComboBoxRenderer) lcr).isItemEnabled(currentIndex);
            int indexTobeSelected = currentIndex;
            // For example, with 1 accepted and disabled item 4 picked, the combo is set back to 1.
            // If no index was ever accepted (-1), the selection is cleared.
            if (!isToBeEnabled) {
               indexTobeSelected = determineIndexToSelectUponDisabledItem();
               if (indexTobeSelected > -1) {
                  combo.setSelectedIndex(indexTobeSelected);
               } else {
                  combo.setSelectedItem(null);
               }
            }
            // Holds the accepted pick, or the restored index after a rejected one.
            currentSelectedIndex = indexTobeSelected;
            layerPanel.setDirty(isToBeEnabled);
            // Only the element-type combo triggers the type presets.
            if (idForDirty == LayerPanel.ELECOMBO) {
               layerPanel.onTypeSelection();
            }
         }
      }

      /**
       * The fallback after a disabled pick is simply the last accepted index.
       */
      public int determineIndexToSelectUponDisabledItem() {
         return currentSelectedIndex;
      }
   }
}
