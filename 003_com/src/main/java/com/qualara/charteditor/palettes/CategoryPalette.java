/*
 * Decides whether the category palette is offered for a selected chart part, loads its model and
 * view, and applies edited values to every selected item. The view is created lazily on the first
 * loadData and bound to the model built in the constructor. apply takes the view's change map and
 * hands it, item by item, to CategoryPaletteModel.applyChanges, then marks the chart dirty and
 * refreshes all palettes. doesPaletteApply reads only the specification tree and the selected
 * item, never the model or view.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

public class CategoryPalette extends Palette implements HelpFileMap {

  public CategoryPalette(EditorInfo info, ActionListener a) {
    super(5, 206, info, a);
    // The model exists from construction, but the view does not exist until loadData runs, so
    // getView can return null before then.
    setModel(new CategoryPaletteModel(editorInfo));
  }

  public void loadData() {
    //Lazy Instantiate the view as we know data is applicable
    if (getView() == null) {
      // Built only once; later loads reuse the same view and only refresh its data.
      setView(new CategoryPaletteView(5, applyListener));
      getView().setModel(getModel());
    }

    ((CategoryPaletteModel) getModel()).loadData();

    CategoryPaletteView view = (CategoryPaletteView) getView();
    view.initData();
    // Cleared after initData so that the values just loaded do not count as user edits.
    view.setModifiedState(false);
  }

  public void apply() {   
    // A null result or an empty map ends apply without touching the selection, the dirty flag or
    // the other palettes.
    Object newData = getView().getNewData();
    if (newData != null) {
      HashMap changeMap = (HashMap)newData;
      //if there are no differences from the selection we 
      //don't call apply on the model
      if (!changeMap.isEmpty()) {
        Enumeration enum1 = getEditorInfo().getSelection().elements();
        CategoryPaletteModel model = (CategoryPaletteModel) getModel();
        while (enum1.hasMoreElements()) {
          //get each select item, build up the specs, 
          ISelectedItem selectedItem = 
            (ISelectedItem) enum1.nextElement();
          // The same change map is applied to each selected item, in the selection's enumeration
          // order.
          model.applyChanges(selectedItem, changeMap);      
        }
        editorInfo.setChartDirt(true);
        // The refresh runs only after every item has been changed, so the other palettes show the
        // final state.
        editorInfo.getPaletteMgr().refreshPalettes();
      }  
    }
  }

  public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String prop) {

    boolean doesPaletteApply = false;
    if (spec != null) {
      // The chart-wide checks below work on the root VisualizationSpecification of the selected
      // spec.
      VisualizationSpecification tgtSpec = spec.getTop();
      //dont bother to look at selection if it a paneling item
      if (TrinityUtil.isPanelingItem(tgtSpec, item)) {
        doesPaletteApply = true;
      } else {

        boolean isTickLabel = spec instanceof LegendTargetSpecification
        && prop.equals("tickLabel") || prop.equals("swatch");
        boolean isLegend = spec instanceof LegendSpecification;
        // Element specs count for every property except Labeling.
        boolean isElementProp = spec instanceof ElementSpecification && !"Labeling".equals(prop);
        boolean isGrouped = TrinityUtil.isGroupedChart(tgtSpec);
        boolean isScalarAxis;
        AxisSpecification axisX,
        axisY;
        axisX = AxisUtil.getAxisSpecificationByRole(tgtSpec, "x");
        axisY = AxisUtil.getAxisSpecificationByRole(tgtSpec, "y");
        // isScalarAxis ends true when the chart has neither an x nor a y axis, or when at least
        // one present axis is not scalar; it is false only when every present axis is scalar.
        // Example: a scalar x and a non-scalar y give xIsScalar false and yIsScalar true, so
        // isScalarAxis is true.
        if (axisX == null && axisY == null) {
          isScalarAxis = true;
        } else {
          //if atleast one of the axes is non-scalar
          //give preference to non-scalar behavior
          boolean xIsScalar = false, yIsScalar = false;
          if (axisX != null)
            xIsScalar = !(AxisUtil.isScalarAxis(axisX));
          if (axisY != null)
            yIsScalar = !(AxisUtil.isScalarAxis(axisY));
          isScalarAxis = xIsScalar || yIsScalar;
        }

        // From here the first matching branch decides, and a spec that matches none leaves the
        // result false.
        if (isScalarAxis || isGrouped) {
          AxisSpecification containingAxisSpec = AxisUtil.getAxisNodeBy(spec, false);
          // A spec inside an axis whose parent is a dimension is decided by that axis alone: the
          // palette applies only if the axis is not scalar.
          if (containingAxisSpec != null && containingAxisSpec.getParent() instanceof DimensionSpecification) {
            doesPaletteApply = !(AxisUtil.isScalarAxis(containingAxisSpec));
          } else if (isTickLabel && isGrouped) {
            AestheticSpecification aes = ((LegendTargetSpecification)spec).getAesthetic();
            if (aes != null) {
              java.util.List otherStyleAesList = ElementUtil.getAllOtherStyleAesSpecs(aes);             
              // A tick label or swatch on a grouped chart qualifies only when its aesthetic has no
              // other style aesthetics; a null aesthetic leaves the result false.
              if (otherStyleAesList.size() == 0){
                doesPaletteApply = true;
              } 
            }
          } else if (isLegend && isGrouped) {
            doesPaletteApply = true;
          } else if (isElementProp && !TrinityUtil.isPointOnIntervalRangeChart(spec) &&
              !TrinityUtil.isIntervalRangeElement((ElementSpecification)spec)) {
            doesPaletteApply = true;
            // Point guides are excluded even after they pass the element checks.
            if (spec instanceof PointGuideSpecification) {
              doesPaletteApply = false;
            }
          }
        } else { //nongrouped chart with only scalar axes
          // Reached when every present axis is scalar and the chart is not grouped.
          doesPaletteApply = false;
        }
      }
    }
    return doesPaletteApply;
  }

  public void setEnableState() {
    //not relevant
  }

  public void initialize() {
    //not relevant
  }

  public String getTabTitle() {
    return UILocale.getLabel("CategoryPaletteTab");
  }
}
