/*
 * Shows a network diagram in a Swing window, built from an XML specification held in a string
 * constant. main creates a Graphboard, puts it in a 600 by 600 frame and loads the XML as the
 * model's base. It then applies two actions to the same model: an animation on the Count column,
 * and image icons chosen by the Field column. The other helpers also work on that model: one adds
 * brushing to element index 1, one looks up the source of the second data specification, and one
 * polls that source every 200 ms to list the brushed rows in a small dialog.
 */
package demos;

import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.interactivity.AddBrushingAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Only static members; main drives everything and no instance is created.
 */
public class PlotDemo3
{
  /**
   * The specification has two embedded tables. embeddedSource_1806 has one row per node: Value, a
   * node name built as Field.Value, and Field. embeddedSource_1809 has one row per edge: TO, a
   * numeric Count and FROM, with the node names as keys. graphLayoutStatistic joins from and to
   * against node. The edge uses the expression from+to as its position and attaches to point_362
   * through node. For example, the row EDUC.12;176.0;JOBCAT.1 joins node EDUC.12 to node JOBCAT.1
   * with Count 176. Points are coloured by Field and labelled by Value, and edges are sized by
   * Count through the two-entry cycle2.
   */
  private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
      "<visualization id=\"visualization_338\" style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
      "<!--  Data  -->\n" +
      "<embeddedSource id=\"embeddedSource_1806\"><names>Value;__nodename__;Field</names><types>string;string;string</types><row>12;EDUC.12;EDUC</row><row>14;EDUC.14;EDUC</row><row>15;EDUC.15;EDUC</row><row>16;EDUC.16;EDUC</row><row>17;EDUC.17;EDUC</row><row>18;EDUC.18;EDUC</row><row>19;EDUC.19;EDUC</row><row>20;EDUC.20;EDUC</row><row>21;EDUC.21;EDUC</row><row>8;EDUC.8;EDUC</row><row>f;GENDER.f;GENDER</row><row>m;GENDER.m;GENDER</row><row>1;JOBCAT.1;JOBCAT</row><row>2;JOBCAT.2;JOBCAT</row><row>3;JOBCAT.3;JOBCAT</row></embeddedSource>\n" +
      "<embeddedSource id=\"embeddedSource_1809\"><names>TO;Count;FROM</names><types>string;double;string</types><row>EDUC.19;1.0;JOBCAT.1</row><row>EDUC.17;1.0;GENDER.f</row><row>EDUC.12;1.0;JOBCAT.3</row><row>EDUC.18;2.0;JOBCAT.1</row><row>EDUC.21;1.0;JOBCAT.3</row><row>EDUC.21;1.0;GENDER.m</row><row>EDUC.20;2.0;JOBCAT.3</row><row>EDUC.20;2.0;GENDER.m</row><row>EDUC.15;1.0;JOBCAT.2</row><row>JOBCAT.3;10.0;GENDER.f</row><row>EDUC.14;6.0;JOBCAT.1</row><row>EDUC.14;6.0;GENDER.m</row><row>EDUC.17;3.0;JOBCAT.1</row><row>EDUC.8;13.0;JOBCAT.2</row><row>EDUC.18;7.0;JOBCAT.3</row><row>EDUC.18;9.0;GENDER.m</row><row>EDUC.12;13.0;JOBCAT.2</row><row>JOBCAT.2;27.0;GENDER.m</row><row>EDUC.17;8.0;JOBCAT.3</row><row>EDUC.17;10.0;GENDER.m</row><row>EDUC.19;26.0;JOBCAT.3</row><row>EDUC.19;27.0;GENDER.m</row><row>EDUC.16;35.0;JOBCAT.3</row><row>EDUC.12;62.0;GENDER.m</row><row>EDUC.8;23.0;GENDER.m</row><row>EDUC.16;24.0;GENDER.f</row><row>EDUC.15;33.0;GENDER.f</row><row>EDUC.15;111.0;JOBCAT.1</row><row>EDUC.8;40.0;JOBCAT.1</row><row>EDUC.8;30.0;GENDER.f</row><row>EDUC.12;176.0;JOBCAT.1</row><row>EDUC.12;128.0;GENDER.f</row><row>JOBCAT.1;206.0;GENDER.f</row><row>EDUC.16;24.0;JOBCAT.1</row><row>EDUC.16;35.0;GENDER.m</row><row>JOBCAT.1;157.0;GENDER.m</row><row>EDUC.15;4.0;JOBCAT.3</row><row>EDUC.15;83.0;GENDER.m</row><row>JOBCAT.3;74.0;GENDER.m</row></embeddedSource>\n" +
      "<sourceVariable categorical=\"true\" id=\"node\" source=\"embeddedSource_1806\" sourceName=\"__nodename__\"/>\n" +
      "<sourceVariable categorical=\"true\" id=\"from\" source=\"embeddedSource_1809\" sourceName=\"FROM\"/>\n" +
      "<sourceVariable categorical=\"true\" id=\"to\" source=\"embeddedSource_1809\" sourceName=\"TO\"/>\n" +
      "<expressionVariable categorical=\"true\" expression=\"from+to\" id=\"expressionVariable_368\"/>\n" +
      "<sourceVariable categorical=\"true\" id=\"color\" source=\"embeddedSource_1806\" sourceName=\"Field\"/>\n" +
      "<sourceVariable categorical=\"true\" id=\"label\" source=\"embeddedSource_1806\" sourceName=\"Value\"/>\n" +
      "<sourceVariable categorical=\"false\" id=\"size\" source=\"embeddedSource_1809\" sourceName=\"Count\"/>\n" +
      "<intervalDomain id=\"intervalDomain_347\"><range exact=\"true\" max=\"1.01\" min=\"-0.01\"/></intervalDomain>\n" +
      "<intervalDomain id=\"intervalDomain_351\"><range exact=\"true\" max=\"1.01\" min=\"-0.01\"/></intervalDomain>\n" +
      "<!--  Structure  -->\n" +
      "<container id=\"container_385\"><!--  Size  -->\n" +
      "<location id=\"location_606\" method=\"attach\" part=\"bottom\" target=\"labelFrame_603\"/>\n" +
      "<graph cellStyle=\"graphStyle2\" id=\"graph_355\" style=\"graphStyle\"><!--  Size  -->\n" +
      "<location id=\"location_676\" method=\"attach\" part=\"bottom\" target=\"container_675\"/>\n" +
      "<location id=\"location_389\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
      "<coordinates id=\"coordinates_344\"><dimension domain=\"intervalDomain_347\" id=\"dimension_345\" niceLowerMapping=\"false\" niceUpperMapping=\"false\"><scale id=\"scale_346\" method=\"linear\"/></dimension><dimension domain=\"intervalDomain_351\" id=\"dimension_349\" niceLowerMapping=\"false\" niceUpperMapping=\"false\"><scale id=\"scale_350\" method=\"linear\"/></dimension><insetTransform id=\"insetTransform_1086\" x-max=\"0.1\" x-min=\"0.1\" y-max=\"0.1\" y-min=\"0.1\"/></coordinates><edge dot=\"true\" id=\"edge_356\" labelCollisionHandling=\"outside\" style=\"edgeStyle\"><attach id=\"attach_369\" target=\"point_362\" targetKey=\"node\"/><size cycle=\"cycle2\" id=\"sizeAesthetic_551\" variable=\"size\"/><position id=\"position_370\" variable=\"expressionVariable_368\"/></edge><point dot=\"true\" id=\"point_362\" labelCollisionHandling=\"outside\" style=\"pointStyle\"><graphLayoutStatistic from=\"from\" group=\"color\" id=\"graphLayoutStatistic_364\" nodes=\"node\" to=\"to\"><initial id=\"initial_363\" type=\"circle\"/><swap id=\"swap_1087\" maxTime=\"0.5\"/></graphLayoutStatistic><color affect=\"main\" cycle=\"cycle\" id=\"color_382\" variable=\"color\"/><labeling id=\"labeling_447\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"label\"/></point></graph><container id=\"container_675\"><!--  Size  -->\n" +
      "<location id=\"location_677\" method=\"sizeToContent\" part=\"height\"/>\n" +
      "<location id=\"location_678\" method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
      "<legend id=\"legend_391\" tickTextStyle=\"legendStyle\" verticalFlow=\"false\"><!--  Size  -->\n" +
      "<location id=\"location_392\" method=\"sizeToContent\" part=\"width\"/>\n" +
      "<location id=\"location_393\" method=\"sizeToContent\" part=\"height\"/>\n" +
      "<location id=\"location_394\" method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
      "<location id=\"location_679\" method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
      "<location id=\"location_680\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
      "<label id=\"label_396\" style=\"labelStyle\"><text id=\"text_397\">Field</text></label><legendTarget id=\"legendTarget_398\" target=\"color_382\"/></legend></container></container>\n" +
      "<labelFrame id=\"labelFrame_603\"><!--  Size  -->\n" +
      "<location id=\"location_604\" method=\"sizeToContent\" part=\"height\"/>\n" +
      "<location id=\"location_610\" method=\"attach\" part=\"bottom\" target=\"labelFrame_607\"/>\n" +
      "</labelFrame>\n" +
      "<labelFrame id=\"labelFrame_607\"><!--  Size  -->\n" +
      "<location id=\"location_608\" method=\"sizeToContent\" part=\"height\"/>\n" +
      "<location id=\"location_614\" method=\"attach\" part=\"bottom\" target=\"labelFrame_611\"/>\n" +
      "</labelFrame>\n" +
      "<labelFrame id=\"labelFrame_611\"><!--  Size  -->\n" +
      "<location id=\"location_613\" method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
      "<location id=\"location_609\" method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
      "<location id=\"location_617\" method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
      "<location id=\"location_618\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
      "<location id=\"location_619\" method=\"fixed\" part=\"height\" value=\"60px\"/>\n" +
      "<label id=\"label_615\" style=\"labelStyle2\"><text id=\"text_616\"></text></label></labelFrame>\n" +
      "<!--  Styles  -->\n" +
      "<style color=\"transparent\" color2=\"transparent\" font-family=\"Verdana\" id=\"pointStyle\" size=\"50px\" background-method=\"center\"/>\n" +
      "<style font-family=\"Verdana\" id=\"labelingStyle\" maxAttachedTextHeight=\"10%,40px,200px\" maxAttachedTextWidth=\"10%,40px,200px\"/>\n" +
      "<style font-family=\"Verdana\" id=\"edgeStyle\" width=\"1px\"/>\n" +
      "<style color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" id=\"labelStyle\" margin=\"3px\" padding=\"2px\"/>\n" +
      "<style font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" id=\"labelStyle2\" margin=\"1px\" padding=\"1px\"/>\n" +
      "<style font-family=\"Verdana\" id=\"graphStyle\"/>\n" +
      "<style color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\" id=\"legendStyle\"/>\n" +
      "<style color=\"white\" color2=\"transparent\" id=\"visualizationStyle\" padding=\"0.3in\"/>\n" +
      "<style color=\"white\" color2=\"transparent\" id=\"graphStyle2\"/>\n" +
      "<style color=\"transparent\" color2=\"transparent\" id=\"labelingStyle2\"/>\n" +
      "<!--  Style Cycles  -->\n" +
      "<styleCycle id=\"cycle\"><cycle id=\"cycle_1832\"><style color=\"#5573b7\" id=\"style_1834\"/><style color=\"#ffd75d\" id=\"style_1835\"/><style color=\"#76b142\" id=\"style_1836\"/><style color=\"#f26521\" id=\"style_1837\"/><style color=\"#aa5faf\" id=\"style_1838\"/><style color=\"#b8cddf\" id=\"style_1839\"/><style color=\"#ee105a\" id=\"style_1840\"/><style color=\"#ffb50a\" id=\"style_1841\"/><style color=\"#0b499d\" id=\"style_1842\"/><style color=\"#fe4e11\" id=\"style_1843\"/><style color=\"#019069\" id=\"style_1844\"/><style color=\"#7fced9\" id=\"style_1845\"/><style color=\"#e21c8b\" id=\"style_1846\"/><style color=\"#0076a4\" id=\"style_1847\"/><style color=\"#ff9e7c\" id=\"style_1848\"/><style color=\"#00736a\" id=\"style_1849\"/><style color=\"#99cc99\" id=\"style_1850\"/><style color=\"#f16d7e\" id=\"style_1851\"/><style color=\"#914193\" id=\"style_1852\"/><style color=\"#498dc8\" id=\"style_1853\"/><style color=\"#c69c6d\" id=\"style_1854\"/><style color=\"#bc1a78\" id=\"style_1855\"/><style color=\"#c6df9c\" id=\"style_1856\"/><style color=\"#7da7d9\" id=\"style_1857\"/><style color=\"#ce2f4c\" id=\"style_1858\"/><style color=\"#605ca8\" id=\"style_1859\"/><style color=\"#e89cc9\" id=\"style_1860\"/><style color=\"#8596aa\" id=\"style_1861\"/><style color=\"#fbe081\" id=\"style_1862\"/><style color=\"#004c8d\" id=\"style_1863\"/></cycle></styleCycle>\n" +
      "<styleCycle id=\"cycle2\"><cycle id=\"cycle_1864\"><style id=\"style_1866\" size=\"1px\"/><style id=\"style_1867\" size=\"3px\"/></cycle></styleCycle>\n" +
      "<!--  Interactivity  -->\n" +
      "<popup id=\"popup_963\" target=\"edge_356\" tokenTemplate=\"Count = $[1]$\"><tokenMapping id=\"tokenMapping_964\" valueToken=\"1\" variable=\"size\"><summaryStatistic id=\"summaryStatistic_965\" method=\"mean\"/></tokenMapping></popup>\n" +
      "<popup id=\"popup_966\" target=\"point_362\" tokenTemplate=\"Field = $[1]$&#10;Value = $[2]$\"><tokenMapping id=\"tokenMapping_967\" valueToken=\"1\" variable=\"color\"/><tokenMapping id=\"tokenMapping_968\" valueToken=\"2\" variable=\"label\"/></popup>\n" +
      "<dragElement id=\"dragElement_1027\" target=\"point_362\"/>\n" +
      "</visualization>";

  public static void main(String[] args) throws NviznModelException, BadParameterException
  {
    Graphboard graphboard = new Graphboard();
    GraphboardPreferences.setBoolean("debug", true);
    JFrame frame = new JFrame();
    frame.setSize(600, 600);
    frame.getContentPane().add(graphboard);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
    // The base must be loaded first. The actions below refer to names it defines: the Count
    // column, embeddedSource_1809, and element indexes into its structure.
    graphboard.getModel().setBase(XML, Boolean.TRUE);
    // Animates on the Count column of the edge table in manipulation mode. The last argument is
    // left null.
    graphboard.getModel().apply(new SetAnimationAction("Count", AnimationModeType.MANIPULATION, "embeddedSource_1809", null));
    // Adds icons last, so the icon variable is built on a model that already has its base and
    // animation.
    addIcons(graphboard.getModel());
  }

  private static void showSelection(final Graphboard graphboard)
  {
    // Non-modal dialog (the false argument), owned by the frame that holds the visualization
    // component, so it does not block use of the graph.
    JDialog frame = new JDialog(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()),
        "Hits", false);
    final JLabel label = new JLabel("Rows = ?");
    frame.getContentPane().add(label);
    frame.setLocation(200, 200);
    frame.pack();
    frame.setVisible(true);
    // Polls the brushing source and shows the indices of the brushed rows
    new Thread(new Runnable() {
      @Override
      public void run()
      {
        // Runs until the process exits. A pass that throws is caught below and the loop starts the
        // next pass.
        while (true)
        {
          try
          {
            // Throws ClassCastException if the source for that id is not a BrushingSource. The
            // catch swallows it, so the label then stays at "Rows = ?".
            BrushingSource source = getBrushingSource(graphboard);
            List<Integer> list = new LinkedList<Integer>();
            // The augmentation array has one entry per row. A positive value marks that row as
            // brushed.
            double[] augmentation = source.getAugmentation();
            for (int i = 0; i < augmentation.length; i++)
            {
              // Keeps the indexes of positive entries, so an augmentation of {0, 0.5, 0, 1} gives
              // the list [1, 3].
              if (augmentation[i] > 0)
                list.add(i);
            }
            label.setText("Rows = " + list);
            // Re-packs the dialog so it grows or shrinks to fit the longer or shorter list text.
            frame.pack();
            // The 200 ms pause sets the polling rate. The pause is skipped when an earlier
            // statement in the pass throws.
            Thread.sleep(200);
          }
          catch (Exception e)
          {
            // ignore
          }
        }
      }
    }).start();
  }

  /**
   * Finds the runtime source for a data specification by looking up that specification's id in the
   * live visualization. Both the model and the component must already hold the loaded
   * specification.
   */
  private static BrushingSource getBrushingSource(Graphboard graphboard) throws NviznModelException
  {
    VisualizationComponent visualizationComponent = graphboard.getVisualizationComponent();
    // Index 1 picks the second data specification that the current model returns. It throws
    // ArrayIndexOutOfBoundsException if fewer than two exist.
    DataSpecification s = graphboard.getModel().getVisualizationSpecification().getDataSpecifications()[1];
    return (BrushingSource) visualizationComponent.getVisualization().getSource(s.getId());
  }

  /**
   * Applies brushing to the model element at index 1. getBrushingSource then expects a
   * BrushingSource behind the second data specification.
   */
  private static void addBrushing(NviznModel model) throws NviznModelException
  {
    AddBrushingAction action = new AddBrushingAction();
    // The index counts elements in the model's own order; the action works only on the element at
    // that position.
    action.setTargetElementIndex(1);
    model.apply(action);
  }

  private static void addIcons(NviznModel model) throws NviznModelException
  {
    // Maps category values to image files as a texture-image aesthetic on the element at index 2.
    // GENDER and JOBCAT get their own images. No mapping is added for EDUC.
    SetAestheticAction iconAction = new SetAestheticAction(AestheticType.TEXTURE_IMAGE);
    iconAction.setTargetElementIndex(2);
    // The keys are the values of the Field column in embeddedSource_1806, the same column that
    // drives point colour.
    iconAction.addMapping("GENDER", "images/attention.gif");
    iconAction.addMapping("JOBCAT", "images/noway.gif");

    // Binds the icon mappings to the Field variable. Only this wrapping action is passed to the
    // model, so iconAction takes effect through it and is never applied directly.
    MakeVariableForAction makeIconVariableAction = new MakeVariableForAction(iconAction, "Field", null, true, null);
    model.apply(makeIconVariableAction);
  }
}
