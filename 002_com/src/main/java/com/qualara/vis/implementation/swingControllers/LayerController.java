/*
 * Builds a lazily created Swing panel of combo boxes, overlaid on one frame of the visualization,
 * that lets the user pick which value each group of layers shows. Layers are grouped by the
 * variable they depend on, or by their own variable if none. Each group's combo lists the distinct
 * value combinations found in its columns. Construction waits until a mouse press, a getComponent
 * call or an overlay paint needs the panel, and a non-empty combos map marks it as built. Picking
 * an entry writes each column's value back into the matching layer and then reports one change.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Controller to manipulate groups (created with layers) within a frame.
 */
public class LayerController extends AbstractController implements ActionListener {

   /**
    * Frame ancestor of the controller's target, or the top spec when there is no target. Mouse
    * hits and panel bounds are both matched against it by identity.
    */
   private final Specification targetDisplaySpec;
   /**
    * Keyed by each group's first layer variable id, which is also the combo's action command.
    * Insertion order sets the order of labels and combos in the panel.
    */
   private Map<String,JComboBox> combos = new LinkedHashMap<String,JComboBox>();
   private Map<String,String> comboLabel = new HashMap<String,String>();
   private final JPanel main;
   /**
    * Every LayerSpecification under the top spec, collected once here; spec change events do not
    * refresh it.
    */
   private final LayerSpecification[] layers;

   /**
    * Create a new LayerController.
    */
   public LayerController(VisualizationComponentImpl component, LayerControllerSpecification spec) {
      super(component, 1000);
      if (spec.getTarget() != null) {
         targetDisplaySpec = spec.getTarget().findAncestorOfType(FrameSpecification.class);
      } else {
         targetDisplaySpec = spec.getTop();
      }
      layers = spec.getTop().findDescendantsOfType(LayerSpecification.class);
      // Left-aligned flow with a 2 pixel horizontal gap and no vertical gap, so label and combo
      // pairs sit in one tight row.
      main = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
      main.setBackground(Color.white);
   }

   @Override
   public void mousePressed(MouseEvent e) {
      // Built before the checks so that the very first press can already produce and show the
      // panel.
      buildContents();
      if (!active || combos.isEmpty()) {
         return;
      }
      // Only a press landing on the target frame shows the panel and is consumed; other presses
      // are left untouched.
      HitInfo hit = getHit(e);
      if (hit != null) {
         setPanelBounds();
         if (!main.isVisible()) {
            main.setVisible(true);
         }
         e.consume();
         return;
      }
   }

   @Override
   public boolean canBeReused() {
      return false;
   }

   @Override
   public JComponent getComponent() {
      buildContents();
      return main;
   }

   /**
    * Idempotent once any combo exists. If no combo could be made, combos stays empty and the next
    * call tries again.
    */
   private void buildContents() {
     if (layers == null) {
         return;
      }
      if (!combos.isEmpty()) {
         return;
      }
      try {
         makeCombos();
         if (combos.isEmpty()) {
            return;
         }
         Set<String> set = combos.keySet();
         for (String key : set) {
            main.add(new JLabel(comboLabel.get(key)));
            main.add(combos.get(key));
         }
         component.getJComponent().add(main);
         // Visibility follows the controller's active state at build time; setActive keeps it in
         // step afterwards.
         main.setVisible(active);
         setPanelBounds();
      } catch (VisualizationException ex) {
         Log.warning("LayerController", "mousePressed", "Error in processing: " + ex.toString());
      }
   }

   private void makeCombos() throws VisualizationException {
      // Layers whose variables share a getDependsOn parent end up in one list and so share one
      // combo. For example, layers on variables a and b, where b depends on a, give one group
      // [layer(a), layer(b)].
      Map<VariableSpecification,List<LayerSpecification>> layerGroups = new LinkedHashMap<VariableSpecification,List<LayerSpecification>>();
      for (LayerSpecification layerSpec : layers) {
         // For duplicates() variables, don't want to include the generated variables!
         VariableSpecification key = layerSpec.getVariable().getDependsOn();
         if (key == null) {
            key = layerSpec.getVariable();
         }
         List<LayerSpecification> specs = layerGroups.get(key);
         if (specs == null) {
            specs = new LinkedList<LayerSpecification>();
            layerGroups.put(key, specs);
         }
         specs.add(layerSpec);
      }

      for (List<LayerSpecification> list : layerGroups.values()) {
         LayerSpecification[] groupLayers = list.toArray(new LayerSpecification[list.size()]);
         // Null when the group's first column has no data; that group then gets no combo and no
         // label.
         JComboBox jComboBox = addCombox(groupLayers);
         if (jComboBox == null) {
            Log.warning("LayerController", "makeCombos", "Was unable to create combo box for " + list);
         } else {
            comboLabel.put(jComboBox.getActionCommand(), getName(groupLayers));
         }
      }
   }

   /**
    * Scans from the last layer backwards: the first variable label found wins, then a source name,
    * and otherwise the last layer's id. With layers [labelled "P", unlabelled], the result is "P".
    */
   private String getName(LayerSpecification[] layers) {
      for (int i = layers.length - 1; i >= 0; i--) {
         if (layers[i].getVariable().getLabel() != null) {
            return layers[i].getVariable().getLabel();
         }
      }
      for (int i = layers.length - 1; i >= 0; i--) {
         if (layers[i].getVariable() instanceof SourceVariableSpecification) {
            return ((SourceVariableSpecification)layers[i].getVariable()).getSourceName();
         }
      }
      return layers[layers.length - 1].getId();
   }

   private JComboBox addCombox(LayerSpecification[] layers) throws VisualizationException {
      String[] variableIDs = new String[layers.length];
      Format[] formats = new Format[layers.length];
      String[] selected = new String[layers.length];
      for (int i = 0; i < layers.length; i++) {
         LayerSpecification layer = layers[i];
         VariableSpecification variable = layer.getVariable();
         variableIDs[i] = variable.getId();
         // The built format can be null when the variable has no display format child;
         // getComboItems then shows the raw value.
         FormatBuilder formatBuilder = new FormatBuilder(layer.getTop().getLocale());
         formats[i] = formatBuilder.buildIfPresent(variable.getDisplayFormatChild());
         selected[i] = layer.getValue();
      }

      JComboBox comboBox = new JComboBox();
      Collection<ComboItem> values = getComboItems(formats, variableIDs);
      if (values == null) {
         return null;
      }
      ComboItem selectedItem = null;
      for (ComboItem s : values) {
         comboBox.addItem(s);
         // Preselects the item whose raw values match the layers' current values position by
         // position.
         if (Arrays.equals(selected, s.category)) {
            selectedItem = s;
         }
      }
      // This id keys combos and comboLabel, and actionPerformed uses it to find the combo again.
      String actionCommand = layers[0].getVariable().getId();
      comboBox.setActionCommand(actionCommand);
      if (selectedItem != null) {
         comboBox.setSelectedItem(selectedItem);
      }
      combos.put(actionCommand, comboBox);
      // Registered only after setSelectedItem, so the initial selection does not fire
      // actionPerformed and write values back.
      comboBox.addActionListener(this);
      return comboBox;
   }

   public void actionPerformed(ActionEvent event) {
      String key = event.getActionCommand();
      JComboBox combo  = combos.get(key);
      if (combo != null) {
         setLayerValue((ComboItem)combo.getSelectedItem());
      }
   }

   /**
    * saveVisualization runs before any layer is touched, and notifyChanged runs once after all of
    * the item's columns are applied.
    */
   private void setLayerValue(ComboItem item) {
      saveVisualization();
      String columns[] = item.columns;
      for (int i = 0; i < columns.length; i++) {
         String column = columns[i];
         // The columns come from these same layers' variable ids, so a match exists; with
         // duplicate ids the first layer is the one set.
         findMatchingLayer(column).setValue(item.category[i]);
      }
      notifyChanged(false);
   }

   private LayerSpecification findMatchingLayer(String column) {
      for (LayerSpecification layer : layers) {
         if (layer.getVariable().getId().equals(column)) {
            return layer;
         }
      }
      return null;
   }

   /**
    * One candidate per data row. The TreeSet drops rows with equal values and sorts the rest, and
    * rows with a null in any column are skipped. For example, rows (x,a), (x,b), (x,a) give two
    * items whose labels are "a" and "b", because the first column is constant.
    */
   private Collection<ComboItem> getComboItems(Format[] formats, String[] columns) throws VisualizationException {
      Collection<ComboItem> result = new TreeSet<ComboItem>();
      Visualization vis = component.getVisualization();
      String data[][] = new String[columns.length][];
      for (int i = 0; i < data.length; i++) {
         data[i] = vis.getColumnAsString(columns[i]);
      }
      // Only the first column is checked. Its absence means this group cannot get a combo.
      if (data[0] == null) {
         return null;
      }
      boolean allValuesIdentical[] = new boolean[columns.length];
      for (int i = 0; i < data.length; i++) {
         allValuesIdentical[i] = areAllSame(data[i]);
      }

      // Rows are indexed by the first column's length, so every other column is expected to have
      // at least that many entries.
      for (int i = 0; i < data[0].length; i++) {
         String[] values = new String[columns.length];
         String[] displayName = new String[columns.length];
         for (int c = 0; c < displayName.length; c++) {
            values[c] = data[c][i];
            displayName[c] = values[c];
            if (formats[c] != null) {
               AString display = formats[c].format(displayName[c]);
               if (display != null) {
                  displayName[c] = display.toString();
               }
            }
            // A constant column is hidden from the label, but its value stays in the item's values
            // and is still written back.
            if (allValuesIdentical[c]) {
               displayName[c] = null;
            }
         }
         if (allValid(values)) {
             result.add(new ComboItem(columns, values, displayName));
         }
      }
      return result;
   }

   /**
    * Compares neighbours and treats two nulls as equal; an empty or one-element array counts as
    * all same. For [a, a, null], the check fails at index 2.
    */
   private boolean areAllSame(String[] values) {
      for (int i = 1; i < values.length; i++) {
         if (values[i] == null) {
            if (values[i - 1] != null) {
               return false;
            }
         } else {
            if (! values[i].equals(values[i - 1])) {
               return false;
            }
         }
      }
      return true;
   }


   private boolean allValid(String[] v) {
      for (String s : v) {
         if (s == null) {
            return false;
         }
      }
      return true;
   }

   /**
    * Ordering and equality look only at category, comparing from the last column to the first with
    * String.compareTo. This matches the order used for labels.
    */
   private final class ComboItem implements Comparable<ComboItem> {
      // Column Names
      private final String[] columns;
      // Values of those columns, as Strings
      private final String[] category;
      // Formatted values
      private final String[] displayName;
      ComboItem(String[] columns, String[] category, String[] displayName) {
         this.columns = columns;
         this.category = category;
         this.displayName = displayName;
      }
      /**
       * Joins the non-empty display names from the last to the first with single spaces. ["x","b"]
       * gives "b x", [null,"b"] gives "b", and all empty gives "".
       */
      public String toString() {
         StringBuilder sb = new StringBuilder();
         boolean first = true;
         // Add in reverse order because higher levels of the hierarchy
         // are more important than lower ones.
         for (int i = displayName.length - 1; i >= 0; i--) {
            if (displayName[i] == null || displayName[i].length() == 0) {
               continue;
            }

            if (!first) {
               sb.append(" ");
            }
            sb.append(displayName[i]);
            first = false;
         }
         return sb.toString();
      }
      public String[] getCategory() {
         return category;
      }
      /**
       * Both items are expected to come from the same group, with category arrays of equal length
       * and no nulls, which allValid guarantees.
       */
      public int compareTo(ComboItem o) {
         for (int i = category.length - 1; i >= 0; i--) {
            String s = this.category[i];
            String t = o.category[i];
            int result = s.compareTo(t);
            if (result != 0) {
                return result;
            }
         }
         return 0;
      }

      public boolean equals(Object obj) {
         if (obj instanceof ComboItem) {
            ComboItem other = (ComboItem)obj;
            return (this.compareTo(other) == 0);
         }
         return false;
      }
      public int hashCode() {
         return category.hashCode();
      }
   }

    /**
     * Is e over our target display specification?
     */
    private HitInfo getHit(MouseEvent e) {
        // Returns the first hit whose specification is the target frame itself; reference
        // equality, not equals.
        HitInfo[] hits = component.getHitDetector().getHits(e.getPoint());
        for (HitInfo hit: hits) {
            if (targetDisplaySpec == hit.getSpecification()) {
                return hit;
            }
        }
        return null;
    }

   public void specificationChanged(SpecificationChangeEvent event) {
      // Don't construct it until we need it, and don't keep
      // rebuilding the combos when the spec changes.
   }

   public void specificationWasReplaced() {
      // Don't rebuild nor reposition on this because of delayed construction. If it's
      // positioned wrong it'll get fixed when it draws.
   }

   @Override
   public void paintOverlay(Graphics2D g) {
      // Every paint may finish the lazy build and repositions the panel, so it follows the frame's
      // current layout.
      buildContents();
      setPanelBounds();
   }

   @Override
   public void paintOverlayInactive(Graphics2D g) {
      buildContents();
      setPanelBounds();
   }
   
   @Override
   public void setActive(boolean active) {
      super.setActive(active);
      // Before the build, buildContents sets visibility itself from active.
      if (!combos.isEmpty()) {
        // Only do this if we've been built
        main.setVisible(active);
      }
   }

   private void setPanelBounds() {
      Log.finer("LayerController", "setPanelBounds" , "Setting panel bounds");
      // Only the first shape recorded for the target frame is used; with none, the panel keeps its
      // old bounds. Bounds (10,20,300,40) become (10,20,300,38), 2 pixels shorter.
      HitInfo hitInfo = HitInfo.makeSimple(targetDisplaySpec);
      Collection<Shape> c = component.getHitDetector().getAllShapesFor(hitInfo);
      if (!c.isEmpty()) {
         Shape shape =  c.iterator().next();
         Rectangle b = shape.getBounds();
         main.setBounds(new Rectangle(b.x, b.y, b.width, b.height - 2));
      }
      Log.finer("LayerController", "setPanelBounds" , "revalidating component");
      // Revalidation happens even when the bounds were not changed.
      component.getJComponent().revalidate();
   }
}
