/*
 * Builds AxisModel objects from axis specifications and caches them in the GENERAL section of the
 * shared pool under the axis id, so repeated requests for the same axis return the same model.
 * getAxisModel is the entry point: on a cache miss it looks up the specification and builds a
 * model. The model picks up the scale system manager already pooled under the id of the enclosing
 * coordinates or facet layout, along with pooled styles, a composite title label, a scale
 * transform and tick settings. When the specification leaves stagger, repeat or opposite unset,
 * the x/y nesting flags, the reflection and transpose transforms of the coordinates, and polar
 * coordinates supply the defaults. Date and number conversions use the format builder's date base
 * and locale.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.model.scales.transform.ScaleTransformLinear;
import com.qualara.vis.model.scales.transform.ScaleTransformPercent;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisRepeatType;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.AxisTransformParameterSpecification;
import com.qualara.vis.specification.axis.AxisTransformType;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.TickModel;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

class AxisModelBuilder
{

  /**
   * Shared cache that this builder both reads and writes: axis models and scale system managers in
   * GENERAL, composite labels in LABELS, and styles looked up by id.
   */
  private final Pool pool;
  private final FormatBuilder formatBuilder;
  /**
   * Used to look up axis specifications by id and to supply the locale that selects the label
   * language.
   */
  private final VisualizationSpecification visualizationSpecification;


  AxisModelBuilder(Pool pool, FormatBuilder formatBuilder, VisualizationSpecification visualizationSpecification)
  {
    this.pool = pool;
    this.formatBuilder = formatBuilder;
    this.visualizationSpecification = visualizationSpecification;
  }

    /**
     * xyDimensionsNested is read at index 0 for x and index 1 for y; when it is null, the
     * nesting-based stagger and repeat defaults are skipped entirely.
     */
    private AxisModel buildAxisModel(AxisSpecification axisSpec, boolean[] xyDimensionsNested, int facetDimensionCount, boolean requireInsideAxes) throws VisualizationException {
        AxisModel existing = (AxisModel) pool.get(Pool.GENERAL, axisSpec.getId());
        if (existing != null) {
            return existing;
        }

        AxisModel model = new AxisModel(axisSpec, facetDimensionCount, requireInsideAxes);
        // Whatever the pool holds under the coordinates or facet layout id is used as is, so the
        // manager must already have been pooled for the model to receive one.
        ScaleSystemManager scaleSystemManager = getScaleSystemManager(axisSpec);
        model.setScaleSystemManager(scaleSystemManager);

        // For the angular axis of polar coordinates the OPPOSITE value is inverted
        // (an unset value counts as false before inverting).
        boolean isPolarTheta = isPolarThetaAxis(axisSpec);
        Boolean oppositeAttr = axisSpec.getOpposite();
        if (isPolarTheta) {
            boolean normal = oppositeAttr != null && oppositeAttr;
            oppositeAttr = !normal;
        }

        // For a non-polar axis with no opposite setting, the model keeps its own default. For the
        // polar angle axis, the inversion above always produces a value, so one is always set.
        if (oppositeAttr != null) {
            model.setOpposite(oppositeAttr);
        }

        LineStyle style = axisSpec.getStyle();
        if (style != null) {
            model.setStyle(pool.getStyle(style.getId(), Style.getDefaultStyle()));
        }

        LineStyle baseLineStyle = axisSpec.getStyle();
        if (baseLineStyle != null) {
            model.setBaselineStyle(pool.getStyle(baseLineStyle.getId(), Style.getDefaultStyle()));
        }

        Boolean combineAxisLabels = axisSpec.getCombineAxisLabels();
        if (combineAxisLabels != null) {
            model.setCombineLabels(combineAxisLabels);
        }

        LabelSpecification labelSpec = axisSpec.getLabel();
        if (labelSpec != null) {
          // The label matching the visualization's locale is chosen first, so both the composite
          // label and the title style come from the localized specification.
          labelSpec = LabelBuilder.getLabelForLanguage(labelSpec, visualizationSpecification.getLocale());
          setLabelSpecification(labelSpec, model);
        }
        
        AxisTransformType transformType = axisSpec.getTransform();
        if (transformType != null) {
            model.setTransform(makeTransform(transformType, axisSpec));
        }

        // Major ticks are handled before minor ticks. A missing major or minor tick child simply
        // leaves that tick type unconfigured.
        setMajorTickInformation(axisSpec, model);

        MinorTicksSpecification minorTicksSpec = axisSpec.getMinorTickChild();
        setGeneralTickInformation(model, TickModel.MINOR, minorTicksSpec);
        if (minorTicksSpec != null && minorTicksSpec.getMainStyle() != null) {
            model.setMinorTicksStyle(pool.getStyle(minorTicksSpec.getMainStyle().getId(), Style.getDefaultStyle()));
        }

        // if stagger isn't specified, check for nesting and set to false if nested
        if (model.getMajorTickStagger() == null && xyDimensionsNested != null) {
            // Only x (0) and y (1) have nesting flags, so any other dimension keeps an unset
            // stagger.
            int dimension = getAxisDimension(axisSpec);
            if (dimension < 2) {
                if (xyDimensionsNested[dimension]) {
                    model.setMajorTickStagger(Boolean.FALSE);
                }
            }
        }

        // if repeat isn't specified, check for alternating reflection, then for nesting
        AxisRepeatType repeatSetting = axisSpec.getRepeatMethod();
        // An alternating reflection takes precedence and forces repeat on. Otherwise a nested x or
        // y axis repeats: for example, an x axis with xyDimensionsNested[0] true gets repeat true.
        // Repeat types other than NEVER and ALWAYS, or an unset type with no nesting array, leave
        // the model's repeat untouched.
        if (repeatSetting == null && xyDimensionsNested != null) {
            int dimension = getAxisDimension(axisSpec);
            if (isAlternating(axisSpec, dimension)) {
                model.setRepeat(true);
            } else if (dimension < 2) {
                model.setRepeat(xyDimensionsNested[dimension]);
            }
        } else if (AxisRepeatType.NEVER.equals(repeatSetting)) {
            model.setRepeat(false);
        } else if (AxisRepeatType.ALWAYS.equals(repeatSetting)) {
            model.setRepeat(true);
        }

        return model;
    }

    /**
     * LINEAR takes case-insensitive parameters. Ratio and match pairs are applied only after all
     * parameters are read, so their order in the list does not matter, and each pair takes effect
     * only when both halves are present. For example, base-ratio 2 and derived-ratio 10 give scale
     * 5; adding base-match 1 and derived-match 20 then gives constant 20 - 1 * 5 = 15. An unknown
     * key, a zero scale or ratio, an unparsable value, or a transform type other than LINEAR and
     * PERCENT throws BadParameterException.
     */
    private ScaleTransform makeTransform(AxisTransformType transformType, AxisSpecification axisSpec)
            throws BadParameterException {
        String method = transformType.toString();
        if (transformType == AxisTransformType.LINEAR) {
            double constant = 0;
            double scale = 1;
            Double baseRatio = null;
            Double baseMatch = null;
            Double derivedRatio = null;
            Double derivedMatch = null;

            List transformParameters = axisSpec.getTransformParameters();
            for (Iterator iterator = transformParameters.iterator(); iterator.hasNext();) {
                AxisTransformParameterSpecification parameter =
                        (AxisTransformParameterSpecification) iterator.next();
                String key = parameter.getParameterName();
                String value = parameter.getValue();

                try {
                    if (key.equalsIgnoreCase("constant")) {
                        constant = Double.parseDouble(value);
                    } else if (key.equalsIgnoreCase("base-match")) {
                        baseMatch = new Double(toDouble(value));
                    } else if (key.equalsIgnoreCase("derived-match")) {
                        derivedMatch = new Double(toDouble(value));
                    } else if (key.equalsIgnoreCase("scale")) {
                        scale = Double.parseDouble(value);
                        if (scale == 0) {
                            throw new BadParameterException(key, value);
                        }
                    } else if (key.equalsIgnoreCase("base-ratio")) {
                        baseRatio = new Double(value);
                        if (baseRatio == 0) {
                            throw new BadParameterException(key, value);
                        }
                    } else if (key.equalsIgnoreCase("derived-ratio")) {
                        derivedRatio = new Double(value);
                        if (derivedRatio == 0) {
                            throw new BadParameterException(key, value);
                        }
                    } else {
                        // The unknown parameter name itself is reported as the bad value, under
                        // the name "key".
                        throw new BadParameterException("key", key);
                    }
                } catch (NumberFormatException e) {
                    throw new BadParameterException(key, value);
                } catch (ParseException e) {
                    throw new BadParameterException(key, value);
                }
            }

            if (baseRatio != null && derivedRatio != null) {
                scale = derivedRatio / baseRatio;
            }

            if (baseMatch != null && derivedMatch != null) {
                // The constant uses the scale as it stands after any ratio override, which is why
                // the ratios are resolved first.
                constant = derivedMatch - baseMatch * scale;
            }

            return new ScaleTransformLinear(constant, scale);
        } else if (transformType == AxisTransformType.PERCENT){
          return new ScaleTransformPercent();
        } else {
            throw new BadParameterException("method", method);
        }
    }

    /**
     * A plain number is tried first; if that fails, the text is parsed through Format using the
     * date base and locale, and a ParseException from that parse is left for the caller to
     * convert.
     */
    private double toDouble(String value) throws ParseException
    {
      try {
        return Double.parseDouble(value);
      }
      catch (NumberFormatException e) {
        return new Format(formatBuilder.getDateBaseSynch(), formatBuilder.getLocale()).toDouble(value);
      }
    }

    /**
     * Walks the coordinate transforms in order while tracking where the axis's dimension has
     * moved: each transpose swaps the tracked index, so a reflection listed after a transpose is
     * matched against the swapped dimension. For example, the x axis (0) followed by a transpose
     * with no explicit swap becomes 1, and a later alternating Y reflection then returns true. A
     * reflection with no dimension counts as X.
     */
    private boolean isAlternating(AxisSpecification axisSpec, int dimension) {
        if (dimension > 2)
            return false;

        // Axes whose grandparent is not a coordinates specification never alternate.
        AbstractSpecification coord = (AbstractSpecification)axisSpec.getParent().getParent();
        if (!(coord instanceof CoordinatesSpecification))
            return false;

        CoordinateTransformSpecification[] transforms =
                ((CoordinatesSpecification)coord).getCoordinateTransformSpecifications();
        for (int i = 0; i < transforms.length; ++i) {
            if (transforms[i] instanceof ReflectionCoordinateSpecification) {
                ReflectionCoordinateSpecification spec =
                        (ReflectionCoordinateSpecification)transforms[i];
                if (Boolean.TRUE.equals(spec.getAlternating())) {
                    if (dimension == 0)
                        if (spec.getDimension() == null || spec.getDimension() == DimensionType.X)
                            return true;
                    if (dimension == 1 && spec.getDimension() == DimensionType.Y)
                        return true;
                    if (dimension == 2 && spec.getDimension() == DimensionType.Z)
                        return true;
                }
            } else if (transforms[i] instanceof TransposeCoordinateSpecification) {
                TransposeCoordinateSpecification  spec =
                        (TransposeCoordinateSpecification)transforms[i];
                int[] swap = spec.getDimensionsToSwap();
                // Swap entries are 1-based dimension numbers, so the default pair swaps indices 0
                // and 1.
                if (swap == null)
                    swap = new int[] { 1, 2 };

                if (dimension == swap[0] - 1)
                    dimension = swap[1] - 1;
                else if (dimension == swap[1] - 1)
                    dimension = swap[0] - 1;
            }
        }

        return false;
    }

    /**
     * An axis counts as the polar angle when its coordinates have a polar transform child and the
     * axis's parent is the first DimensionSpecification among those children. The loop counts the
     * dimension children that come before the target.
     */
    private boolean isPolarThetaAxis(AxisSpecification axisSpec) {
        AbstractSpecification coord = (AbstractSpecification)axisSpec.getParent().getParent();
        if (!(coord instanceof CoordinatesSpecification)) {
            return false;
        }

        boolean isPolar = false;
        Specification[] child = coord.getChildren();
        for (int i = 0; i < child.length; ++i) {
            if (child[i] instanceof PolarTransformSpecification) {
                isPolar = true;
                break;
            }
        }
        if (isPolar) {
            int dim = 0;
            DimensionSpecification target = (DimensionSpecification)axisSpec.getParent();
            for (int i = 0; i < child.length; ++i) {
                if (child[i] instanceof DimensionSpecification) {
                    if (child[i] == target)
                        break;
                    dim++;
                }
            }
            return (dim == 0);
        }
        return false;
    }

    /**
     * Returns the position of the axis's parent dimension within the coordinates' dimension list,
     * and throws IllegalStateException when it is not found there.
     */
    private int getAxisDimension(AxisSpecification axis) {
        DimensionSpecification dim = (DimensionSpecification)axis.getParent();
        CoordinatesSpecification coords = (CoordinatesSpecification)dim.getParent();
        DimensionSpecification[] dimensionSpecifications = coords.getDimensionSpecifications();
        for (int i = 0; i < dimensionSpecifications.length; i++) {
            DimensionSpecification s = dimensionSpecifications[i];
            if (s == dim)
                return i;
        }
        throw new IllegalStateException("Could not find dimension spec in parent coordinates");
    }

    /**
     * The model is pooled under the axis id right after it is built, so later calls with different
     * nesting or facet arguments receive the model built first. The specification found under the
     * id must be an AxisSpecification.
     */
    AxisModel getAxisModel(String axisID, boolean[] xyDimensionsNested, int facetDimensionCount, boolean requireInsideAxes) throws VisualizationException {
        AxisModel axisModel = (AxisModel) pool.get(Pool.GENERAL, axisID);

        if (axisModel == null) {
            AxisSpecification axisSpec = (AxisSpecification) visualizationSpecification.getSpecification(axisID);
            axisModel = buildAxisModel(axisSpec, xyDimensionsNested, facetDimensionCount, requireInsideAxes);
            pool.put(Pool.GENERAL, axisID, axisModel);
        }
        return axisModel;
    }

    /**
     * An axis on a dimension takes the id of the coordinates that hold that dimension; any other
     * axis takes the id of its grandparent, which must be a facet layout or the cast fails.
     */
    private ScaleSystemManager getScaleSystemManager(AxisSpecification axisSpecification) {
        String ssmID;
        Specification parent = axisSpecification.getParent();
        if (parent instanceof DimensionSpecification) {
            DimensionSpecification dimensionSpec = (DimensionSpecification) parent;
            CoordinatesSpecification coordinatesSpec = (CoordinatesSpecification) dimensionSpec.getParent();
            ssmID = coordinatesSpec.getId();
        } else {
            // probably parent is the Facet Spec
            FacetLayoutSpecification facetLayoutSpec = (FacetLayoutSpecification) parent.getParent();
            ssmID = facetLayoutSpec.getId();
        }

        return (ScaleSystemManager) pool.get(Pool.GENERAL, ssmID);
    }

    /**
     * The composite label is pooled in LABELS under the label id so it can be found again by that
     * id. The title style is set only when combining the text style with the frame style yields
     * one.
     */
    private void setLabelSpecification(LabelSpecification label, AxisModel model) throws VisualizationException {

        CompositeLabel composite = LabelBuilder.makeCompositeLabel(label, formatBuilder);
        pool.put(Pool.LABELS, label.getId(), composite);
        model.setLabel(label, composite);

        Style labelStyle = StyleBuilder.attachFrameToTextStyle(label.getStyle(), label.getTextFrameStyle(), pool);
        if (labelStyle != null) {
          model.setTitleStyle(labelStyle);
        }
    }

    /**
     * Returns early when there is no major ticks child, leaving the base unset. A date base is
     * turned into a double through Format with the date base, a plain value is converted directly,
     * and a missing base becomes 0.0.
     */
    private void setMajorTickInformation(AxisSpecification axisSpec, AxisModel model) throws VisualizationException {
    MajorTicksSpecification majorTickSpec = axisSpec.getMajorTickChild();
    if (majorTickSpec == null)
      return;

    DataValue base = majorTickSpec.getBase();
    if (base != null) {
      if (base.getType() == DataValueType.DATE) {
        Format format = new Format(formatBuilder.getDateBaseSynch(), formatBuilder.getLocale());
        model.setBase(format.dateToDouble(base.toDate()));
      }
      else
        model.setBase(base.toDouble());
    }
    else
      model.setBase(0.0);

    setGeneralTickInformation(model, TickModel.MAJOR, majorTickSpec);

    Style tickLabelStyle = StyleBuilder.attachFrameToTextStyle(majorTickSpec.getStyle(),
                                                               majorTickSpec.getTickFrameStyle(),
                                                               pool);
        if (tickLabelStyle != null) {
          model.setTickLabel(tickLabelStyle);
        }

        FormatSpecification formatSpec = majorTickSpec.getLabelFormatChild();
        // The format child may be absent; it is handed to buildIfPresent as is.
        model.setTickFormatSpecification(formatBuilder.buildIfPresent(formatSpec));
    }

  /**
   * Shared by major and minor ticks; type selects which tick settings the grid style, conditional
   * facet grid styles and tick mark style apply to. A null tick specification changes nothing.
   */
  private void setGeneralTickInformation(final AxisModel model,
                                         TickModel.TickType type,
                                         TicksSpecification tickSpec) throws BadParameterException  {
        if (tickSpec == null)
            return;

        GridlineSpecification gridLineSpec = tickSpec.getGridLinesChild();
        if (gridLineSpec != null) {
            LineStyle style = gridLineSpec.getStyle();
            if (style != null) {
                model.setGridStyle(pool.getStyle(style.getId(), Style.getDefaultStyle()), type);
            }

            ConditionalStyleSpecification[] facetStyles = gridLineSpec.getFacetStyles();
            // Each conditional facet style contributes its when rule and its pooled style, and the
            // date base is passed along with every rule.
            for (ConditionalStyleSpecification facetStyle : facetStyles) {
                String conditionalRule = facetStyle.getWhen();
                Style conditionalStyle = pool.getStyle(facetStyle.getId(), Style.getDefaultStyle());
                model.addGridFacetStyle(conditionalRule, conditionalStyle, type, formatBuilder.getDateBaseSynch());
            }
        }

    LineStyle markStyle = tickSpec.getMarkStyle();
    if (markStyle != null) {
        Style oldMarkStyle = pool.getStyle(markStyle.getId(), Style.getDefaultStyle());
        model.setTickMarkStyle(type, oldMarkStyle);
    }
  }
}
