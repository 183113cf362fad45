/*
 * Base for nonparametric hypothesis-test views that show a localized warning when the selected
 * algorithm has one, with the test classification fixed by the view type. getSources recomputes
 * and stores that warning, and getSpecification and getMethod read the stored value, so getSources
 * has to run first on each render. The test and field palettes are created once and
 * re-synchronized whenever the palette list is rebuilt. isAvaliable can change the model's
 * selected algorithm so that it matches this view's classification. addHelpMessageIfAvailable
 * appends numbered help text below the last graph of a specification built elsewhere.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.modelviewer.view.warning.WarningCodeUtil;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class NparHypothesisTestView extends View
{
  protected NparModel nparModel;
  /**
   * Keyed by algorithm name; isAvaliable reports the view unavailable when the selected algorithm
   * has no entry here.
   */
  protected Map<Algorithm.AlgorithmName, View> views;
  /**
   * Set once in the constructor and used to filter hypothesis tests and to check the selected
   * algorithm.
   */
  private Algorithm.AlgorithmClassfication testClassfication;
  /**
   * Stays null unless assigned elsewhere; when set, it is appended after the test and field
   * palettes and refreshed each time the palette list is rebuilt.
   */
  protected NparShowLabelPalette palette;
  /**
   * Created on first need and reused, so repeated palette rebuilds keep the same component
   * instances.
   */
  private NparTestPalette testPal;
  private NparFieldPalette fieldPal;
  /**
   * Written by getSources and read by getSpecification and getMethod; a null value means there is
   * no warning to show.
   */
  private WarningMessage warningMessage;
  
  public NparHypothesisTestView(ViewType viewType, final DataModel dataModel)
  {
    super(viewType, dataModel);
    views = new HashMap();
    palette = null;
    nparModel = dataModel.getNparModel();
    // NPAR_ONESAMPLETEST maps to One_Sample and NPAR_RELATEDSAMPLES maps to Related_Samples; any
    // other view type falls through to Independent_Samples.
    if (ViewType.NPAR_ONESAMPLETEST.equals(viewType)) {
        this.testClassfication = Algorithm.AlgorithmClassfication.One_Sample;
        
    } else if (ViewType.NPAR_RELATEDSAMPLES.equals(viewType)){
    	this.testClassfication = Algorithm.AlgorithmClassfication.Related_Samples;
    } else {
    	this.testClassfication = Algorithm.AlgorithmClassfication.Independent_Samples;
    }
  }

  /**
   * Returns an empty list when a warning applies and null otherwise, so callers can tell a
   * warning-only render from normal content.
   */
  public List<Source> getSources(Locale locale)
    throws VisualizationException
  {
    Algorithm algorithm = nparModel.getSelectedAlgorithm();
    if (null == algorithm)
    {
      // Returning here leaves warningMessage as it was, so a warning from an earlier algorithm
      // survives until an algorithm is selected again.
      return null;
    }
    this.warningMessage = WarningMessage.getWarningTypeMessage(WarningMessage.makeWarningMessagesFromAlgorithm(algorithm));
    if (null != this.warningMessage)
    {
      return new ArrayList();
    }
    return null;
  }

  public VisualizationSpecification getSpecification(Locale locale)
    throws VisualizationException
  {
    if (null != this.warningMessage)
    {
      // The stored warning's code is turned into localized text for the given locale and shown in
      // a view with no content.
      return makeNoViewSpecification(WarningCodeUtil.getLocalizedWarningMessage(this.warningMessage.getCode(), locale));
    }
    return null;
  }

  public boolean isAlteringMethod()
  {
    return false;
  }

  public ComponentNavigation.Method getMethod()
  {
    // A warning message is sized to fit the component, while normal content scrolls.
    if (null != this.warningMessage)
    {
      return ComponentNavigation.Method.SIZE_TO_FIT;
    }
    return ComponentNavigation.Method.SCROLL;
  }

  /**
   * Uses the samples-view warning filter, then keeps only help messages. Each message adds a
   * newline, its 1-based position and two spaces. A null localized message is skipped but still
   * uses up its number. For example, with "A", null and "C", the text is "\n1.  A\n3.  C".
   */
  protected void addHelpMessageIfAvailable(VisualizationSpecification spec, Locale locale)
  {
    Algorithm algorithm = nparModel.getSelectedAlgorithm();
    if (null == algorithm)
    {
      return;
    }
    List<WarningMessage> warningMessages = WarningMessage.makeWarningMessagesFromAlgorithm(algorithm, WarningMessageFilterFactory.getSamplesViewWarningMessageFilter());
    List<WarningMessage> helpMessages = WarningMessage.getHelpMessages(warningMessages);
    if (null != helpMessages && 0 != helpMessages.size())
    {
      String text = "";
      String helpMessage;
      for (int i = 0; i < helpMessages.size(); i++)
      {
        List<String> parameters = helpMessages.get(i).getParameters();
        // Stays null when the message has no parameters, and is passed on that way to the
        // localizer.
        String[] modifiedParam = null;
        if (null != parameters && parameters.size() > 0)
        {
          modifiedParam = getFormatedParameters(parameters, locale);
        }
        helpMessage = WarningCodeUtil.getLocalizedHelpMessage(helpMessages.get(i).getCode(), modifiedParam, locale);
        if (null != helpMessage)
        {
          text = text + '\n' + (i + 1) + ".  " + helpMessage;
        }
      }
      // The last frame's bottom is set to 90 percent whether it already had a bottom location or
      // not, leaving the lower part for the help frame.
      FrameSpecification[] dataFrames = spec.getFrameSpecifications();
      if (dataFrames.length > 0)
      {
        FrameSpecification dataFrame = dataFrames[(dataFrames.length - 1)];
        LocationSpecification location = dataFrame.getLocation(LocationPartType.BOTTOM);
        if (null != location)
        {
          location.setFixedValue(new Length(90.0F, UnitType.PERCENT));
        }
        else
        {
          location = new LocationSpecification(LocationPartType.BOTTOM);
          location.setFixedValue(new Length(90.0F, UnitType.PERCENT));
          dataFrame.addLocation(location);
        }
      }
      // The help frame's top is tied to the last graph specification found in the spec.
      GraphSpecification[] graphSpecs = spec.findDescendantsOfType(GraphSpecification.class);
      GraphSpecification gs = graphSpecs[(graphSpecs.length - 1)];

      LabelSpecification textSpec = new LabelSpecification(text);
      TextStyle style = new StyleSpecification();
      style.setTextAlignment(TextAlignmentType.LEFT);
      style.setFontBold(false);
      textSpec.setStyle(style);
      // The frame is added even when every localized help message was null, in which case its
      // label text is empty.
      LabelFrameSpecification frame = new LabelFrameSpecification(textSpec);

      frame.addLocation(ViewUtil.createLocationSpecificationWithTarget(LocationPartType.TOP, gs, true));
      // Horizontally the help text spans from 10 to 90 percent; its height is created with a null
      // length.
      frame.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.LEFT, new Length(10.0F, UnitType.PERCENT)));
      frame.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.RIGHT, new Length(90.0F, UnitType.PERCENT)));
      frame.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.HEIGHT, null));

      spec.addFrame(frame);
    }
  }

  /**
   * Each parameter is tried first as an integer, then as a double, and is otherwise kept
   * unchanged. For example, "12" goes through the integer formatting call, "0.5" fails the integer
   * parse and is formatted with the 3, 3 arguments, and "abc" is copied as is.
   */
  private String[] getFormatedParameters(List<String> params, Locale locale)
  {
    String[] paramArray = new String[params.size()];
    for (int i = 0; i < params.size(); i++)
    {
      String cur = params.get(i);
      try
      {
        Integer.parseInt(cur);
        paramArray[i] = FormatUtil.getFormattedValue(locale, cur, 0, Integer.MAX_VALUE, 0, 0);
      }
      catch (NumberFormatException nfe)
      {
        try
        {
          Double.parseDouble(cur);
          paramArray[i] = FormatUtil.getFormattedValue(locale, cur, 3, 3);
        }
        catch (NumberFormatException nfe2)
        {
          paramArray[i] = cur;
        }
      }
    }
    return paramArray;
  }

  /**
   * Clears the caller's list and refills it in place, returning that same list. It stays empty
   * when this classification has no hypothesis tests.
   */
  public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(List<ViewCustomPaletteComponent> paletteComponents)
  {
    paletteComponents.clear();
    if (NparModel.getAlgorithmsByClassification(nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test), this.testClassfication).size() != 0)
    {
      if(null == testPal){
    	  testPal = new NparTestPalette(dataModel);
      }
      if(null == fieldPal){
    	  fieldPal = new NparFieldPalette(dataModel);
      }
      // Both palettes are synchronized before being added so that they show the model's current
      // selection, even when they were created on an earlier call.
      testPal.synchronizeSelection();      
      fieldPal.synchronizeSelection();
      paletteComponents.add(testPal);
      paletteComponents.add(fieldPal);
      if (palette != null)
      {
        palette.update();
        paletteComponents.add(palette);
      }
    }
    return paletteComponents;
  }

  public RebuildMethod needsRebuildForChange(DataModelChangeType change)
  {
    // These three nonparametric changes trigger a normal rebuild; any other change is decided by
    // the superclass.
    if ((change == DataModelChangeType.NPAR_CHANGE_SELECTED) || (change == DataModelChangeType.NPAR_CLICK_ON_HYPOTHESISSUMMARYVIEW) || (change == DataModelChangeType.NPAR_SHOWLABEL))
    {
      return RebuildMethod.NORMAL;
    }
    return super.needsRebuildForChange(change);
  }

  /**
   * Returns false when no hypothesis test has this classification. Otherwise, if the selected
   * algorithm is missing or belongs to another classification, it selects the first test of this
   * classification as a side effect. It returns true only when views holds an entry for the
   * selected algorithm's name.
   */
  protected boolean isAvaliable()
  {
    if (NparModel.getAlgorithmsByClassification(nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test), this.testClassfication).size() == 0)
    {
      return false;
    }
    Algorithm algorithm = nparModel.getSelectedAlgorithm();
    if ((algorithm == null) || (algorithm.getClassification() != this.testClassfication))
    {
    	algorithm = nparModel.getFirstAlgorithm(Algorithm.AlgorithmType.hypothesis_test, this.testClassfication);
    	nparModel.setSelectedAlgorithm(algorithm);
    }
    // The selection is read again because the branch above may have replaced it.
    algorithm = nparModel.getSelectedAlgorithm();
    View v = views.get(algorithm.getName());
    if (v == null) {
      return false;
    }
    return true;
  }
  
  public Algorithm.AlgorithmClassfication getTestClassfication() {
	  return testClassfication;
  }
}
