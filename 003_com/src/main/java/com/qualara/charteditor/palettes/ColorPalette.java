package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.treemodeleditor.palette.ColorWellPanel;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Fill, stroke and pattern palette. Its applicability is decided by the item's style resolver, not
 * by the spec type.
 */
public class ColorPalette extends Palette implements HelpFileMap {
    static final int COLOR_FILL_TYPE = 0;
    static final int COLOR_STROKE_TYPE = 1;
    static final int PATTERN_TYPE = 2;
    static final int WEIGHT_TYPE = 3;
    static final int DASH_TYPE = 4;
    static final int ENDCAP_TYPE = 5;
 /**
  * do not change these without understanding all the ramifications in the back end yourself
  */
    static final String kStroke = "stroke";
    static final String kFill = "fill";
    static final String kPattern = "pattern";

    public ColorPalette(EditorInfo info, ActionListener a, 
     ColorWellPanel colorWellPanel) {
        super(1, 201, info, a);
        setModel(new ColorPaletteModel());
        ColorPaletteView view = new ColorPaletteView(1, a, 
          colorWellPanel);
        setView(view);
        getView().setModel(getModel());
    }


    public PaletteModel getData(){
        return getModel();
    }

    public String getTabTitle() {
        return UILocale.getLabel("ColorPaletteTab");
    }

    public boolean doesPaletteApply(ISelectedItem item,
     AbstractSpecification spec, String prop) {
      boolean doesPaletteApply = false;
      if (spec != null) {
        // item must be non-null whenever spec is non-null.
        StyleResolver sResolver = item.getStyleResolver(spec.getTop());
        int type = sResolver.getObjectType();
        //some times we might have color attributes set, but wouldn't
        //want the category to enabled, e.g spikes and whiskers, interval ranges
        //don't match with any particular category. Need to measure the
        //overkill for Trinity users who may wish to get at these attrs.
        doesPaletteApply = sResolver.supportsFill() 
                           && type != 21 
                           && type != 43 
                           && type != 42 
                           && type != 41
                           && !sResolver.isSpikeInterval() 
                           && !sResolver.isBoxplotWhisker() 
                           && !sResolver.isBoxplotMedian();

      }
      return doesPaletteApply;
    }

   /**
    * The apply() method applies the specified color and pattern to all
    * selected elements.
    */
    public void apply() {
      // Nothing is applied unless the view was edited.
      if (isModified()) {
        SelectionModel selection = 
          (SelectionModel)getEditorInfo().getSelection();
        Object newData = getView().getNewData();
        if (newData != null) {
          Enumeration enum1 = selection.elements();
          while (enum1.hasMoreElements()) {
            ((ISelectedItem) enum1.nextElement()).
              getStyleResolver(editorInfo.getVisualizationSpecification()).
              setStyleAttributes((HashMap)newData, false);
          }

          getEditorInfo().setChartDirt(true);
         }
      }
    }
}
