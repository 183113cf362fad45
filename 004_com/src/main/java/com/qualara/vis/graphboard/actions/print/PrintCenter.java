/*
 * Builds the content of the print preview dialog: a scrollable PrintPreviewPanel in the centre and
 * a column of controls on the west. Each control writes one setting into the preview panel, and
 * the panel rebuilds its pages on each change. The page setup button runs the given page setup
 * action and then forces a rebuild. The print button is backed by the given print action.
 * Exceptions from the handlers go to the visualization component's error handler.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.specification.Length;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PrintCenter extends JPanel
{
  private final PrintPreviewPanel preview;
  private final VisualizationComponent visualizationComponent;
  private final Action printAction, pageSetupAction;

  /**
   * The preview must exist before makeControls, because the control set depends on whether its
   * output manager pages by table structure.
   */
  public PrintCenter(VisualizationComponent visualizationComponent, PrintAction printAction, Action pageSetupAction) throws VisualizationException
  {
    super(new BorderLayout());
    this.visualizationComponent = visualizationComponent;
    this.printAction = printAction;
    this.pageSetupAction = pageSetupAction;

    preview = new PrintPreviewPanel(visualizationComponent);

    final JPanel controls = makeControls(preview.getCustomOutputManager().isPagedUsingTableStructure());
    JScrollPane pane = new JScrollPane(preview, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    add(pane, BorderLayout.CENTER);
    add(controls, BorderLayout.WEST);
    // The preferred size of 400 by 400 sets the dialog's initial size when the owning dialog is
    // packed.
    pane.setPreferredSize(new Dimension(400, 400));
  }

  /**
   * Pressing Enter pushes the trimmed text to the preview as the bottom continuation text. Blank
   * input becomes null, e.g. "   " sends null rather than an empty string.
   */
  private JComponent makeContinuationTextAreaBottom()
  {
    final JTextField result = new JTextField();
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String s = result.getText().trim();
        if (s.length() < 1)
          s = null;
        preview.setBottomText(s);
      }
    });
    return result;
  }

  /**
   * Works like the bottom field, but sets the top continuation text.
   */
  private JComponent makeContinuationTextAreaTop()
  {
    final JTextField result = new JTextField();
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String s = result.getText().trim();
        if (s.length() < 1)
          s = null;
        preview.setTopText(s);
      }
    });
    return result;
  }

  /**
   * Scale, all-layers, widow/orphan and continuation controls appear only for table-structured
   * paging. GridLayout gives every cell, struts included, the same height.
   */
  private JPanel makeControls(boolean showContinuationOptions)
  {
    JPanel controls = new JPanel(new GridLayout(0, 1, 3, 3));

    if (showContinuationOptions)
    {
      controls.add(makeScaleFactors());
      controls.add(Box.createVerticalStrut(10));
      controls.add(makeLayersBoolean());
    }
    controls.add(makeShrinkHorizontal());
    controls.add(makeShrinkVertical());
    controls.add(Box.createVerticalStrut(10));

    if (showContinuationOptions)
    {
      controls.add(new JLabel(GraphboardInternationalization.getLocalizedMessage("labelWidowOrphans")));
      controls.add(makeWidowOrphans());
      controls.add(new JLabel(GraphboardInternationalization.getLocalizedMessage("labelContinuationTop")));
      controls.add(makeContinuationTextAreaTop());
      controls.add(new JLabel(GraphboardInternationalization.getLocalizedMessage("labelContinuationBottom")));
      controls.add(makeContinuationTextAreaBottom());
      controls.add(Box.createVerticalStrut(20));
    }
    // Zoom in doubles the preview zoom and zoom out halves it. From the preview's starting 0.25,
    // one zoom in gives 0.5.
    controls.add(makeZoomButton(GraphboardInternationalization.getLocalizedMessage("zoomin"), 2));
    controls.add(makeZoomButton(GraphboardInternationalization.getLocalizedMessage("zoomout"), 1/2.0f));
    controls.add(makePageSetupButton());
    controls.add(makePrintButton());
    controls.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Placing the grid in the south slot keeps it at its preferred height at the bottom of the
    // west area, instead of stretching it.
    JPanel controlsLayout = new JPanel(new BorderLayout());
    controlsLayout.add(controls, BorderLayout.SOUTH);
    return controlsLayout;
  }

  /**
   * The checkbox state goes straight to the preview's horizontal shrink-to-fit, which triggers a
   * rebuild.
   */
  private JComponent makeShrinkHorizontal()
  {
    final JCheckBox result = new JCheckBox(GraphboardInternationalization.getLocalizedMessage("fitHorizontal"));
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          preview.setShrinkToFitHorizontally(result.isSelected());
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return result;
  }

  /**
   * Same as the horizontal checkbox, for vertical shrink-to-fit.
   */
  private JComponent makeShrinkVertical()
  {
    final JCheckBox result = new JCheckBox(GraphboardInternationalization.getLocalizedMessage("fitVertical"));
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          preview.setShrinkToFitVertically(result.isSelected());
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return result;
  }

  /**
   * Each percentage is read by Length as a fraction of 1.0 and passed to the preview as its print
   * scale.
   */
  private JComponent makeScaleFactors()
  {
    final JComboBox result = new JComboBox(new Object[]{"25%", "50%", "75%", "100%", "200%"});
    // Index 3 is "100%", matching the preview's initial scale of 1.0.
    result.setSelectedIndex(3);
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          String s = (String) result.getSelectedItem();
          float f = (float) new Length(s).getValueAsFraction(1.0f);
          preview.setScale(f);
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return result;
  }

  /**
   * The checkbox state goes to the preview's all-layers mode, which lays out the pages of every
   * layer.
   */
  private JComponent makeLayersBoolean()
  {
    final JCheckBox result = new JCheckBox(GraphboardInternationalization.getLocalizedMessage("printAllLayers"));
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          preview.setShowAllLayers(result.isSelected());
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return result;
  }

  private JComponent makeWidowOrphans()
  {
    final JComboBox result = new JComboBox(new Object[]{"1", "2", "3", "4", "5", "6", "7", "8"});
    // The items are 1 to 8. Index 1 selects 2, matching the preview's default widow/orphan limit.
    result.setSelectedIndex(1);
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The items are fixed digit strings, so parseInt gets a valid number here.
        preview.setWidowOrphans(Integer.parseInt(result.getSelectedItem().toString()));
      }
    });
    return result;
  }

  private JButton makePageSetupButton()
  {
    // The button takes only the action's name. Its own listener runs the page setup and then
    // rebuilds the preview, so a changed page format shows up.
    JButton button = new JButton((String) pageSetupAction.getValue(Action.NAME));
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          pageSetupAction.actionPerformed(e);
          preview.rebuild();
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return button;
  }

  private JButton makePrintButton()
  {
    // Backed by the print action itself, so the button follows that action's name and enabled
    // state.
    JButton button = new JButton(printAction);
    button.requestFocus();
    return button;
  }

  /**
   * Each press multiplies the current zoom by factor. setZoom ignores an unchanged value and
   * otherwise rebuilds.
   */
  private JButton makeZoomButton(String s, final float factor)
  {
    JButton button = new JButton(s);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          preview.setZoom(preview.getZoom() * factor);
        } catch (Exception ex)
        {
          visualizationComponent.getErrorHandler().handleThrowable(ex);
        }
      }
    });
    return button;
  }

}
