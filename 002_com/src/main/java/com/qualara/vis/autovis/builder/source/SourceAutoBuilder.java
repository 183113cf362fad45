/*
 * Builds an automatic visualization specification from a tabular Source. makeBasicInfo reads every
 * row to classify each column as numeric, date or categorical and to flag columns that count rows
 * like an index. chooseTransforms then picks a linear, root or log transform for each numeric
 * column by comparing skew, and createSummaryTables bins each numeric column into 100 counts.
 * buildSpecification calls these in that order and then lays out the frames: with fewer than 50
 * variables, a left column of univariate or time-series frames, then a grid of pairwise cross-tab
 * plots and a graph layout of the variables. The SourceVariableSpecification fields are shared
 * state: the table-building methods set them and the view builders read them, so each table must
 * be added before any view that uses its fields.
 */
package com.qualara.vis.autovis.builder.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.autovis.builder.AutoBuilder;
import com.qualara.vis.autovis.graph.GraphBuilder;
import com.qualara.vis.autovis.scagnostics.Scagnostics;
import com.qualara.vis.autovis.scagnostics.ScagnosticsBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Range;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SourceAutoBuilder extends AutoBuilder {
    /**
     * Row count at which makeBasicInfo runs its date and categorical tests. The test runs just
     * before the thousandth row is read, so it sees the first 999 rows, and only rows up to this
     * count can still mark a column as non-numeric.
     */
    private static final int MAX_ROWS_TO_TEST = 1000;
    private final Source source;
    private final String[] variables;
    /**
     * Full size of the source, used as the n in the n - 1 divisors of getSD and getSkew.
     */
    private final int count;
    private final GraphBuilder graphBuilder = new GraphBuilder();

    /**
     * Slot 0 holds linear, slot 1 root and slot 2 log variables. A slot stays null when no numeric
     * column has that transform, and makeUnivariateViews skips null slots.
     */
    private SourceVariableSpecification[] numericVariableVar = new SourceVariableSpecification[3];
    private SourceVariableSpecification numericVariableVal;
    private SourceVariableSpecification numericVariableWt;

    /**
     * Set by addCategoricalTable. They stay null when no categorical column has any category, and
     * in that case no categorical summary frame is drawn.
     */
    private SourceVariableSpecification categoricalVariableVar;
    private SourceVariableSpecification categoricalVariableVal;
    private SourceVariableSpecification categoricalVariableWt;

    /**
     * Set by addCrossTabsTables, then read by the graph layout in addCrossTabs, which also
     * registers crossFrom and crossTo as variables.
     */
    private SourceVariableSpecification crossWt;
    private SourceVariableSpecification crossTo;
    private SourceVariableSpecification crossFrom;

    /**
     * Set by addVariableNames; they supply the node columns for the graph layout.
     */
    private SourceVariableSpecification varName;
    private SourceVariableSpecification varCategorical;

    /**
     * Patterns tried in this order by getFormat. The first pattern that parses every distinct
     * value of a column is used, so a month-first pattern is preferred over a day-first one
     * whenever both parse.
     */
    private static final String[] FORMATS = {
            "M/d/y",
            "d/M/y",
            "M-d-y",
            "d-M-y"
    };

    /**
     * Creates a source from the supplied delimited file.
     *
     * @param file the file to load.
     * @return the created source
     * @throws IOException if something goes wrong at the system level
     * @throws VisualizationException if something is wrong with the data or configuration.
     */
    public static Source makeSource(File file) throws IOException, VisualizationException {
        // The canonical path is passed so the delimited-file source is opened by a resolved
        // absolute name.
        return Sources.makeFile(new DelimitedFileSourceSpecification(file.getCanonicalPath()));
    }


    /**
     * Variable names and row count are read once here and stay fixed for the life of the builder.
     */
    public SourceAutoBuilder(Source source) throws IOException, VisualizationException {
        this.source = source;
        variables = source.getVariables();
        count = this.source.size();
    }

    @Override
    public VisualizationSpecification buildSpecification() throws Exception {
        System.out.println("Making Basic Info");
        VariableInfo[] infos = makeBasicInfo();

        System.out.println("Using information");
        // The three arrays are filtered views over the same VariableInfo objects, so a transform
        // or summary table set through one array is seen through the others.
        VariableInfo[] numerics = VariableInfo.getNumeric(infos);
        VariableInfo[] categoricals = VariableInfo.getCategorical(infos);
        VariableInfo[] usingInfos = VariableInfo.getNonIndex(infos);

        System.out.println("Choosing Transforms");
        chooseTransforms(numerics);

        System.out.println("Creating Summary Tables");
        createSummaryTables(numerics);

        // Sorting uses VariableInfo's natural order. It affects which date column getDate finds
        // first and the order of rows in the embedded tables.
        Arrays.sort(numerics);
        Arrays.sort(categoricals);
        Arrays.sort(usingInfos);

        System.out.println("Making Specification");
        VisualizationSpecification spec = new VisualizationSpecification();
        spec.setClipping(Boolean.FALSE);

        // When the time-series branch runs, the cross tabs it builds are kept here and reused, so
        // scagnostics are computed only once.
        List crossTabs = null;
        final VariableInfo dateVar = getDate(numerics);
        int VIEW_WIDTH = 0;
        // VIEW_WIDTH stays 0 when there are 50 or more variables. The cross-tab container then
        // starts only 10 px from the left, because no view column is drawn.
        if (infos.length < 50) {
            //only show some plots if there aren't too many variables

            //if there are too many things, this will be too slow
            if (dateVar == null) {
                VIEW_WIDTH = 200;
                System.out.println("Making Univariate");
                makeUnivariateViews(spec, numerics, categoricals, VIEW_WIDTH);
            } else {
                VIEW_WIDTH = 300;
                System.out.println("Making Time Series");
                crossTabs = makeCrossTabs(usingInfos, numerics);
                makeTimeSeriesViews(spec, crossTabs, dateVar, VIEW_WIDTH);
            }
        }

        System.out.println("Making Cross Tabs");
        if (crossTabs == null) {
            crossTabs = makeCrossTabs(usingInfos, numerics);
        }
        addCrossTabs(crossTabs, spec, usingInfos, VIEW_WIDTH);

        return spec;
    }

    /**
     * Scagnostics need at least two numeric columns. With zero or one numeric column,
     * CrossTab.make receives null statistics instead.
     */
    private List makeCrossTabs(VariableInfo[] usingInfos, VariableInfo[] numerics) throws VisualizationException {
        final Scagnostics statistics;
        if (numerics.length > 1) {
            //if there is only one numeric, this will break
            String[] numericNames = new String[numerics.length];
            for (int i = 0; i < numericNames.length; i++) {
                numericNames[i] = numerics[i].getName();
            }
            System.out.println("Making Scagnostics");
            ScagnosticsBuilder scaggy = new ScagnosticsBuilder(source, numericNames);
            statistics = scaggy.getScagnostics();
        } else {
            statistics = null;
        }
        System.out.println("Assembling Crosstabs");
        return CrossTab.make(usingInfos, source, getNames(usingInfos), statistics);
    }

    /**
     * Sorts the cross tabs and removes those with probability below 0.9. It thins the list when
     * more than 100 remain, then draws up to ten of them as small plots and builds the graph
     * layout from the rest of the list.
     */
    private void addCrossTabs(List crossTabs, VisualizationSpecification spec, VariableInfo[] usingInfos, int VIEW_WIDTH) {
        Collections.sort(crossTabs);
        for (Iterator it = crossTabs.iterator(); it.hasNext();) {
            CrossTab c = (CrossTab) it.next();
            if (c.getProbability() < 0.9) {
                it.remove();
            }
        }

        //if there are too many plots, this will be too slow
        if (crossTabs.size() > 100) {
            //drop plots whose variables both already appear in more than three plots
            Map perCount = new HashMap();
            for (Iterator it = crossTabs.iterator(); it.hasNext();) {
                CrossTab c = (CrossTab) it.next();
                Integer a = (Integer) perCount.get(c.a);
                if (a == null) {
                    a = 0;
                }
                perCount.put(c.a, a + 1);
                Integer b = (Integer) perCount.get(c.b);
                if (b == null) {
                    b = 0;
                }
                perCount.put(c.b, b + 1);
            }
            //we can't prioritize by what already is here, so we have to run backwards
            Collections.reverse(crossTabs);
            for (Iterator it = crossTabs.iterator(); it.hasNext();) {
                CrossTab c = (CrossTab) it.next();
                int a = ((Integer) perCount.get(c.a));
                int b = ((Integer) perCount.get(c.b));
                if (a > 3 && b > 3) {
                    perCount.put(c.a, a - 1);
                    perCount.put(c.b, b - 1);
                    it.remove();
                }
            }
            //then put it back to normal
            Collections.reverse(crossTabs);
        }

        // Container placed to the right of the view column, VIEW_WIDTH + 10 px from the left, 400
        // by 300 px, with its bottom at 100 percent.
        ContainerFrameSpecification container = new ContainerFrameSpecification();
        container.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(VIEW_WIDTH + 10, UnitType.PX)));
        container.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length(400, UnitType.PX)));
        container.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length(300, UnitType.PX)));
        container.addLocation(new LocationSpecification(LocationPartType.BOTTOM, new Length(100, UnitType.PERCENT)));

        // Fills at most 2 rows of 5 plots from the front of the list. Each plot is 115 px square
        // on a 137 px pitch. Example: row 1, column 2 sits at x = 8 + 2*137 = 282 and y = 10 + 137
        // = 147.
        Iterator scaggy = crossTabs.iterator();
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5 && scaggy.hasNext(); j++) {
                FrameSpecification tableStuff = makeCrossTabView((CrossTab) scaggy.next(), spec);
                graphBuilder.setSize(tableStuff, 8 + j * 137, 10 + i * 137, 115, 115);
                container.addFrame(tableStuff);
            }
        }

        Collections.reverse(crossTabs);

        // These two calls set crossFrom, crossTo, crossWt, varName and varCategorical, which
        // makeGraphLayout reads on the next line, so they must come first.
        addCrossTabsTables(crossTabs, spec);
        addVariableNames(usingInfos, spec);
        FrameSpecification summary = graphBuilder.makeGraphLayout(varName, varCategorical, varName, crossFrom, crossTo, crossWt, true);
        summary.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(VIEW_WIDTH + 10, UnitType.PX)));
        summary.addLocation(new LocationSpecification(LocationPartType.TOP, new Length(0, UnitType.PX)));
        summary.addLocation(new LocationSpecification(LocationPartType.RIGHT, new Length(100, UnitType.PERCENT)));
        // The summary frame's bottom gets no length; it is attached to the container frame.
        LocationSpecification loc = new LocationSpecification(LocationPartType.BOTTOM);
        loc.setAttachedTo(container);
        summary.addLocation(loc);

        spec.addFrame(container);
        spec.addFrame(summary);
        spec.addVariable(crossFrom);
        spec.addVariable(crossTo);
    }

    /**
     * Returns the first numeric column flagged as a date, in the sorted order, or null when there
     * is none.
     */
    private VariableInfo getDate(VariableInfo[] numerics) {
        for (int i = 0; i < numerics.length; i++) {
            VariableInfo numeric = numerics[i];
            if (numeric.isDate()) {
                return numeric;
            }
        }
        return null;
    }

    /**
     * Adds one 60 px high time-series frame for each cross tab whose first variable is the date
     * column. Frames are stacked with a 10 px gap, so the third starts at y = 140. Pairs that have
     * the date second are only reported on the console and get no frame.
     */
    private void makeTimeSeriesViews(
            VisualizationSpecification spec, List crossTabs, VariableInfo dateVariable, int VIEW_WIDTH) {
        List specs = new LinkedList();

        int nextOffset = 0;

        for (Iterator it = crossTabs.iterator(); it.hasNext();) {
            CrossTab c = (CrossTab) it.next();
            if (c.b == dateVariable) {
                System.out.println("Dates should be at the beginning!");
            }
            if (c.a == dateVariable) {
                //graph time series
                specs.add(c);
                // addVariables registers the pair's variables in spec. vars[0] is used as the time
                // axis and vars[1] as the plotted series.
                SourceVariableSpecification[] vars = c.addVariables(spec);
                Transform transform = c.b.getTransform();
                FrameSpecification timeSeries = graphBuilder.makeTimeSeries(vars[0], vars[1], transform, c.b.getName());
                final int WIDTH = VIEW_WIDTH;
                final int HEIGHT = 60;
                graphBuilder.setSize(timeSeries, 0, nextOffset, WIDTH, HEIGHT);
                nextOffset += HEIGHT + 10;
                spec.addFrame(timeSeries);
            }
        }
    }

    /**
     * Builds the numeric and categorical tables first, because the frames below read the fields
     * those tables set. Numeric frames are stacked by transform group, each 40 px per variable.
     * Example: 3 linear and 2 log variables give a linear frame at y 0, 120 px high, and a log
     * frame at y 130, 80 px high. The categorical frame goes below them.
     */
    private void makeUnivariateViews(VisualizationSpecification spec, VariableInfo[] numerics, VariableInfo[] categoricals, int VIEW_WIDTH) {
        addNumericTable(spec, numerics);
        addCategoricalTable(spec, categoricals);
        int nextOffset = 0;
        for (int transform = 0; transform < 3; transform++) {
            SourceVariableSpecification numeric = numericVariableVar[transform];
            if (numeric != null) {
                Transform tx;
                if (transform == 0) {
                    tx = Transform.LINEAR;
                } else if (transform == 1) {
                    tx = Transform.ROOT;
                } else {
                    tx = Transform.LOG;
                }
                FrameSpecification numericSummary = graphBuilder.makeNumericSummary(numeric, numericVariableVal, numericVariableWt, tx);
                final int WIDTH = VIEW_WIDTH;
                // countItems reads the fixed domain that makeVariableDomain built for this group,
                // so the height grows with the number of variables in the group.
                final int HEIGHT = 40 * countItems(numeric);
                graphBuilder.setSize(numericSummary, 0, nextOffset, WIDTH, HEIGHT);
                nextOffset += HEIGHT + 10;
                spec.addFrame(numericSummary);
            }
        }
        if (categoricalVariableVar != null) {
            FrameSpecification categoricalSummary = graphBuilder.makeCategoricalSummary(categoricalVariableVar, categoricalVariableVal, categoricalVariableWt);
            final int WIDTH = VIEW_WIDTH;
            // The height counts every categorical column, including any whose category map is
            // empty.
            final int HEIGHT = 40 * categoricals.length;
            graphBuilder.setSize(categoricalSummary, 0, nextOffset, WIDTH, HEIGHT);
            spec.addFrame(categoricalSummary);
        }
    }

    /**
     * Chooses the chart from the pair's types: a table for two categoricals, boxplots for a mixed
     * pair, and a scatter for every other case. For boxplots the numeric variable is always passed
     * first, so the second branch swaps vars[0] and vars[1] along with the names.
     */
    private FrameSpecification makeCrossTabView(CrossTab c, VisualizationSpecification spec) {
        SourceVariableSpecification[] vars = c.addVariables(spec);
        FrameSpecification result;
        if (c.a.isCategorical() && c.b.isCategorical()) {
            result = graphBuilder.makeTable(vars[0], vars[1], vars[2], c.a.getName(), c.b.getName());
        } else if (c.b.isCategorical() && c.a.isNumeric()) {
            result = graphBuilder.makeBoxplots(vars[0], vars[1], vars[2], c.a.getName(), c.b.getName());
        } else if (c.a.isCategorical() && c.b.isNumeric()) {
            result = graphBuilder.makeBoxplots(vars[1], vars[0], vars[2], c.b.getName(), c.a.getName());
        } else {
            result = graphBuilder.makeScatter(vars[0], vars[1], vars[2], c.a.getName(), c.b.getName());
        }
        return result;
    }

    /**
     * Builds a small embedded table with one row per used variable: its name, "STR" or "NUM", and
     * its transform name. These rows become the nodes of the graph layout.
     */
    private void addVariableNames(VariableInfo[] usingInfos, VisualizationSpecification spec) {
        String[] names = new String[usingInfos.length];
        String[] types = new String[usingInfos.length];
        String[] transforms = new String[usingInfos.length];
        for (int i = 0; i < usingInfos.length; i++) {
            names[i] = usingInfos[i].getName();
            types[i] = usingInfos[i].isCategorical() ? "STR" : "NUM";
            transforms[i] = usingInfos[i].getTransform().toString();
        }
        EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification(
                new String[]{"name", "categorical", "transform"},
                new Object[]{names, types, transforms});
        spec.addData(embedded);
        varName = new SourceVariableSpecification("name", embedded, true);
        varCategorical = new SourceVariableSpecification("categorical", embedded, true);
    }


    /**
     * Builds one row per remaining cross tab: the two variable names and the tab's score. The
     * weight column is flagged as a weight so the graph can use the scores as edge weights.
     */
    private void addCrossTabsTables(List crossTabs, VisualizationSpecification spec) {
        String[] from = new String[crossTabs.size()];
        String[] to = new String[crossTabs.size()];
        double[] scores = new double[crossTabs.size()];
        int i = 0;
        for (Iterator it = crossTabs.iterator(); it.hasNext();) {
            CrossTab c = (CrossTab) it.next();
            from[i] = c.a.getName();
            to[i] = c.b.getName();
            scores[i++] = c.getScore();
        }
        EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification(
                new String[]{"from", "to", "weight"},
                new Object[]{from, to, scores});
        spec.addData(embedded);
        crossFrom = new SourceVariableSpecification("from", embedded, true);
        crossTo = new SourceVariableSpecification("to", embedded, true);
        crossWt = new SourceVariableSpecification("weight", embedded, false);
        crossWt.setWeight(Boolean.TRUE);
    }

    /**
     * Builds a long table with one row per pair of categorical column and category, holding that
     * category's count. It returns early, leaving the categorical fields null, when there are no
     * categories at all.
     */
    private void addCategoricalTable(VisualizationSpecification spec, VariableInfo[] categoricals) {
        int resultCount = 0;
        for (int i = 0; i < categoricals.length; i++) {
            resultCount += categoricals[i].getCategories().size();
        }

        if (resultCount == 0) {
            return;

        }
        String[] varNames = new String[resultCount];
        String[] values = new String[resultCount];
        int[] counts = new int[resultCount];
        int j = 0;
        for (int i = 0; i < categoricals.length; i++) {
            VariableInfo categorical = categoricals[i];
            String name = categorical.getName();
            Set entrySet = categorical.getCategories().entrySet();
            // Iteration follows the category map's own order. The displayed order comes from the
            // sort on the domain below, not from this loop.
            for (Iterator it = entrySet.iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                varNames[j] = name;
                values[j] = e.getKey().toString();
                counts[j] = ((Integer) e.getValue()).intValue();
                j++;
            }
        }

        Object[] values2 = {
            varNames,
            values,
            counts
        };
        EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification(
                new String[]{"variable", "value", "weight"},
                values2);
        spec.addData(embedded);
        categoricalVariableVar = new SourceVariableSpecification("variable", embedded, true);
        categoricalVariableVal = new SourceVariableSpecification("value", embedded, true);
        categoricalVariableWt = new SourceVariableSpecification("weight", embedded, false);
        //add a sort
        CategoricalDomainSpecification dom = new CategoricalDomainSpecification();
        dom.addVariableReference(categoricalVariableVal);
        StatisticSortSpecification sort = new StatisticSortSpecification();
        sort.setMethod(SummaryType.SUM);
        sort.setSourceVariable(categoricalVariableVal);
        sort.setStatisticVariable(categoricalVariableWt);
        sort.setDescending(Boolean.TRUE);
        dom.setSortChild(sort);
        categoricalVariableVal.setDomain(dom);
    }

    /**
     * Builds a long table with one row per non-empty bin of each numeric column's summary table.
     * Each row holds the column name, the bin's value from fromIndex and the bin count. It then
     * splits the column names by transform into three groups. Each group gets its own "variable"
     * spec, restricted by a fixed domain to that group's names, while the value and weight specs
     * are shared.
     */
    private void addNumericTable(VisualizationSpecification spec, VariableInfo[] numerics) {
        int resultCount = 0;
        for (int i = 0; i < numerics.length; i++) {
            int[] summaryTable = numerics[i].getSummaryTable();
            for (int j = 0; j < summaryTable.length; j++) {
                if (summaryTable[j] > 0) {
                    resultCount++;
                }
            }
        }

        // With every bin empty, it returns before any field is set, so the numeric slots and the
        // value and weight specs stay as they were.
        if (resultCount == 0) {
            return;

        }
        String[] varNames = new String[resultCount];
        double[] values = new double[resultCount];
        int[] counts = new int[resultCount];
        int j = 0;
        for (int i = 0; i < numerics.length; i++) {
            VariableInfo numeric = numerics[i];
            String name = numeric.getName();
            int[] summaryTable = numeric.getSummaryTable();

            for (int k = 0; k < summaryTable.length; k++) {
                if (summaryTable[k] > 0) {
                    varNames[j] = name;
                    // fromIndex maps bin k back to a value, given the number of bins (100 from
                    // createSummaryTables).
                    values[j] = numeric.fromIndex(k, summaryTable.length);
                    counts[j] = summaryTable[k];
                    j++;
                }
            }
        }

        Object[] values2 = {
            varNames,
            values,
            counts
        };
        EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification(
                new String[]{"variable", "value", "weight"},
                values2);
        spec.addData(embedded);
        List linear = new LinkedList();
        List root = new LinkedList();
        List log = new LinkedList();
        for (int i = 0; i < numerics.length; i++) {
            VariableInfo ni = numerics[i];
            if (ni.getTransform() == Transform.LINEAR) {
                linear.add(ni.getName());
            } else if (ni.getTransform() == Transform.ROOT) {
                root.add(ni.getName());
            } else {
                log.add(ni.getName());
            }
        }
        if (linear.size() > 0) {
            numericVariableVar[0] = new SourceVariableSpecification("variable", embedded, true);
            numericVariableVar[0].setDomain(makeVariableDomain(linear));
        }
        if (root.size() > 0) {
            numericVariableVar[1] = new SourceVariableSpecification("variable", embedded, true);
            numericVariableVar[1].setDomain(makeVariableDomain(root));
        }
        if (log.size() > 0) {
            numericVariableVar[2] = new SourceVariableSpecification("variable", embedded, true);
            numericVariableVar[2].setDomain(makeVariableDomain(log));
        }
        numericVariableVal = new SourceVariableSpecification("value", embedded, false);
        numericVariableWt = new SourceVariableSpecification("weight", embedded, false);
    }

    private void chooseTransforms(VariableInfo[] infos)
            throws VisualizationException {
        //compute linear, log and root skew on all, then choose the lowest
        List names = getNames(infos);
        // For each variable, slot 0 holds the sum, slot 1 the sum of squared deviations and slot 2
        // the sum of cubed deviations, one array per transform.
        double[][] linear = new double[infos.length][3];
        double[][] log = new double[infos.length][3];
        double[][] root = new double[infos.length][3];
        int[] counts = new int[infos.length];
        int rows = 0;
        // Only the first 10000 rows feed the sums, and the second pass below stops at the same
        // row, so means and deviations come from one sample. Zero gives a log of negative infinity
        // and a negative value gives NaN for log and root, which then flows into the scores and
        // keeps that transform from being chosen.
        for (Iterator it = source.iterator(names); it.hasNext() && rows++ < 10000;) {
            Row row = (Row) it.next();
            for (int i = 0; i < infos.length; i++) {
                double d = infos[i].getDouble(row);
                if (!Double.isNaN(d)) {
                    double l = Math.log(d);
                    double r = Math.sqrt(d);
                    linear[i][0] += d;
                    log[i][0] += l;
                    root[i][0] += r;
                    counts[i]++;
                }
            }
        }
        rows = 0;
        for (Iterator it = source.iterator(names); it.hasNext() && rows++ < 10000;) {
            Row row = (Row) it.next();
            for (int i = 0; i < infos.length; i++) {
                double d = infos[i].getDouble(row);
                if (!Double.isNaN(d)) {
                    // Means divide by counts[i], which counts only non-NaN values, so missing
                    // cells do not pull the mean toward zero.
                    double lin = d - linear[i][0] / counts[i];
                    double logDev = Math.log(d) - log[i][0] / counts[i];
                    double rootDev = Math.sqrt(d) - root[i][0] / counts[i];
                    linear[i][1] += lin * lin;
                    log[i][1] += logDev * logDev;
                    root[i][1] += rootDev * rootDev;
                    linear[i][2] += lin * lin * lin;
                    log[i][2] += logDev * logDev * logDev;
                    root[i][2] += rootDev * rootDev * rootDev;
                }
            }
        }
        for (int i = 0; i < infos.length; i++) {
            VariableInfo variableInfo = infos[i];
            // Linear is helped by a factor of 0.95 and root is penalized by 1.05. Example: skews
            // of 2.0, 0.5 and 0.6 give scores of 1.9, 0.5 and 0.63, so log wins and root's 0.63
            // does not replace it.
            double lin = 0.95 * score(linear[i]);
            double logScore = score(log[i]);
            double rootScore = 1.05 * score(root[i]);
            Transform t;
            double best;
            // Linear wins a tie with log, and root replaces the choice only when it is strictly
            // lower than the best so far. A NaN score (log or root of a value below zero, or log
            // of zero) never wins.
            if (lin <= logScore || Double.isNaN(logScore)) {
                best = lin;
                t = Transform.LINEAR;
            } else {
                best = logScore;
                t = Transform.LOG;
            }
            if (rootScore < best) {
                t = Transform.ROOT;
                best = rootScore;
            }
            variableInfo.setTransform(t);
        }

    }

    /**
     * Expects the domain set by makeVariableDomain: a categorical domain whose first entry is a
     * fixed category list. It returns the number of variable names in that group.
     */
    private int countItems(VariableSpecification numeric) {
        final CategoricalDomainSpecification domain = (CategoricalDomainSpecification) numeric.getDomain();
        final FixedCategorySpecification fc = (FixedCategorySpecification) domain.getCategoriesAndReferences().get(0);
        return fc.getCategories().length;
    }

    //we have to know the summary tables before we can plot anything anywhere
    private void createSummaryTables(VariableInfo[] infos) throws VisualizationException {
        int[][] counters = new int[infos.length][100];
        for (Iterator it = source.iterator(getNames(infos)); it.hasNext();) {
            Row row = (Row) it.next();
            for (int i = 0; i < infos.length; i++) {
                double d = infos[i].getDouble(row);
                final int index = infos[i].toIndex(d);
                if (index >= 0) {
                    counters[i][index]++;
                }
            }
        }
        for (int i = 0; i < infos.length; i++) {
            infos[i].setSummaryTable(counters[i]);
        }
    }

    private List<String> getNames(VariableInfo[] infos) {
        List names = new LinkedList();
        for (int i = 0; i < infos.length; i++) {
            names.add(infos[i].getName());
        }
        return names;
    }

    /**
     * Sample standard deviation from the sum of squared deviations, with count - 1 as the divisor.
     */
    private double getSD(double[] v) {
        return Math.sqrt(v[1] / (count - 1));    //standard deviation
    }

    /**
     * Third-moment sum over count - 1, divided by sd cubed. Example: v[2] = 16, count = 5 and sd =
     * 2 give 16 / 4 / 8 = 0.5.
     */
    private double getSkew(double[] v, double sd) {
        return v[2] / (count - 1) / sd / sd / sd;
    }

    /**
     * Create a list of basic VariableInfo, which do not have a summary table
     * yet created
     * @throws VisualizationException if the data cannot be read
     */
    public VariableInfo[] makeBasicInfo() throws VisualizationException {
        Range[] ranges = new Range[variables.length];
        Map[] dicts = new Map[variables.length];
        boolean[] numeric = new boolean[variables.length];
        // A column stays flagged only while every value matches the 1-based row counter or one
        // above it. For example, row 5 accepts 5 or 6, so ids that start at 0 clear the flag on
        // the first row.
        boolean[] sequence = new boolean[variables.length];    //consecutive ids
        Date[] dateStart = new Date[variables.length];
        SimpleDateFormat[] formats = null;
        Arrays.fill(sequence, true);
        for (int i = 0; i < variables.length; i++) {
            ranges[i] = Range.EMPTY;
            dicts[i] = new TreeMap();
            numeric[i] = true;
        }
        int counter = 0;
        for (Iterator rows = source.iterator(Arrays.asList(variables)); rows.hasNext();) {
            if (++counter % 10000 == 0) {
                System.out.print(counter / 1000 + "K");
            } else if (counter % 1000 == 0) {
                System.out.print(".");
            }
            //decide on dates and categoricals once the first rows have been seen
            if (counter == MAX_ROWS_TO_TEST) {
                formats = testForConversionToDate(numeric, dicts, ranges, dateStart, sequence);
                testForConversionToCategorical(numeric, dicts);
            }
            Row row = (Row) rows.next();
            for (int j = 0; j < variables.length; j++) {
                String s = variables[j];
                if (dateStart[j] != null) {
                    String value = row.getString(s);
                    if (value == null) {
                        continue;
                    }
                    Date date;
                    try {
                        date = formats[j].parse(value);
                        // Offsets are getTime milliseconds times 1000, measured from dateStart, so
                        // the range holds offsets rather than absolute times.
                        ranges[j] = ranges[j].union(date.getTime() * 1000 - dateStart[j].getTime() * 1000);
                    } catch (ParseException e) {
                        throw new IllegalStateException("Processed to row " + counter + " and only then found non-date value for " + s);
                    }
                } else {
                    if (numeric[j]) {
                        try {
                            double d = row.getDouble(s);
                            ranges[j] = ranges[j].union(d);
                            if (sequence[j]) {
                                if (Math.abs(d - counter) > .001) {
                                    if (Math.abs(d - counter - 1) > .001) {
                                        sequence[j] = false;
                                    }
                                }
                            }
                        } catch (VisualizationException e) {
                            // Values that fail to parse as numbers after the test row are skipped
                            // without changing the column's type.
                            if (counter <= MAX_ROWS_TO_TEST) {
                                numeric[j] = false;
                            }
                        }
                    }
                    // Strings are recorded for non-numeric columns, and for every column up to the
                    // test row, so the date and categorical tests have distinct values to examine.
                    if (!numeric[j] || counter <= MAX_ROWS_TO_TEST) {
                        String s1 = row.getString(s);
                        if (s1 != null) {
                            ModifiableInt v = (ModifiableInt) dicts[j].get(s1);
                            if (v == null) {
                                dicts[j].put(s1, new ModifiableInt());
                            } else {
                                v.value++;
                            }
                            // For string values the index flag holds only while every value seen
                            // is distinct, that is, while the map size equals the row counter.
                            if (sequence[j]) {
                                if (dicts[j].size() != counter) {
                                    sequence[j] = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println();   //get past the dots at the end
        if (formats == null) {
            //not yet computed because not 1000 rows in file
            formats = testForConversionToDate(numeric, dicts, ranges, dateStart, sequence);
            testForConversionToCategorical(numeric, dicts);
        }
        // A column whose map holds exactly one distinct value is flagged like an index column. For
        // numeric columns the map holds only values from the early rows.
        for (int i = 0; i < dicts.length; i++) {
            if (dicts[i].size() == 1) {
                sequence[i] = true;
            }
        }
        VariableInfo[] result = new VariableInfo[variables.length];
        for (int j = 0; j < result.length; j++) {
            // Date columns were switched to numeric by the date test and get their format and
            // start. For other numeric columns both formats[j] and dateStart[j] are null.
            if (numeric[j]) {
                result[j] = VariableInfo.makeNumeric(variables[j], ranges[j], sequence[j], formats[j], dateStart[j]);
            } else {
                result[j] = VariableInfo.makeCategorical(variables[j], convertMap(dicts[j]), sequence[j]);
            }
        }
        return result;
    }

    /**
     * Copies the sorted map of ModifiableInt counters into a HashMap of Integer counts; the sorted
     * key order is not kept.
     */
    private Map convertMap(Map dicts) {
        HashMap newMap = new HashMap(dicts.size());
        Set keySet = dicts.entrySet();
        for (Iterator it = keySet.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            newMap.put(entry.getKey(), new Integer(((ModifiableInt) entry.getValue()).value));
        }
        return newMap;
    }

    /**
     * A numeric column with fewer than 8 distinct values, all of which parse as int, becomes
     * categorical. For example, "1", "2", "3" turn categorical, while a single "1.5" keeps the
     * column numeric. Only values recorded so far are checked.
     */
    private void testForConversionToCategorical(boolean[] numeric, Map[] dicts) {
        for (int i = 0; i < numeric.length; i++) {
            if (numeric[i]) {
                //if there are only a few distinct values and all are integers, it's categorical
                Set keySet = dicts[i].keySet();
                if (keySet.size() < 8) {
                    boolean allInt = true;
                    for (Iterator categories = keySet.iterator(); categories.hasNext();) {
                        String tiny = (String) categories.next();
                        try {
                            Integer.parseInt(tiny);
                        } catch (NumberFormatException e) {
                            allInt = false;
                            break;
                        }
                    }
                    if (allInt) {
                        numeric[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Tries each non-numeric column as a date. When a format parses all of its distinct values,
     * the column becomes numeric, loses its index flag and gets a range starting at ZERO that is
     * widened by each value's offset.
     */
    private SimpleDateFormat[] testForConversionToDate(
            boolean[] numeric, Map[] dicts, Range[] ranges, Date[] dateStart, boolean[] sequence) {
        SimpleDateFormat[] formats = new SimpleDateFormat[numeric.length];
        for (int j = 0; j < numeric.length; j++) {
            if (!numeric[j]) {
                //not numeric yet
                Set keys = dicts[j].keySet();
                formats[j] = getFormat(keys);
                //if formats[j] is found, it means numeric will succeed
                if (formats[j] != null) {
                    try {
                        numeric[j] = true;
                        sequence[j] = false;    //dates won't be couning numbers
                        ranges[j] = Range.ZERO;
                        for (Iterator it = keys.iterator(); it.hasNext();) {
                            String s = (String) it.next();
                            //the first date found becomes the start of the range
                            if (dateStart[j] == null) {
                                // Keys come from a TreeMap in string order, so the start is the
                                // smallest string, not the earliest date. For example, with
                                // "1/2/2020" and "12/1/2019", the start is 1/2/2020 and the other
                                // value gives a negative offset.
                                dateStart[j] = formats[j].parse(s);
                            } else {
                                Date date = formats[j].parse(s);
                                ranges[j] = ranges[j].union(date.getTime() * 1000 - dateStart[j].getTime() * 1000);
                            }
                        }
                    } catch (ParseException e) {
                    }
                }
            }
        }
        return formats;
    }

    /**
     * A fresh SimpleDateFormat is made for each pattern, so the returned instance is kept for its
     * column. An empty key set passes the first pattern.
     */
    private SimpleDateFormat getFormat(Set keys) {
        for (int j = 0; j < FORMATS.length; j++) {
            SimpleDateFormat f = new SimpleDateFormat(FORMATS[j]);
            boolean ok = true;
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                String s = (String) iterator.next();
                try {
                    f.parse(s);
                } catch (ParseException e) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return f;
            }
        }
        return null;
    }

    /**
     * Wraps the given names, in their list order, as a fixed category list in a categorical
     * domain; countItems later reads its length.
     */
    private CategoricalDomainSpecification makeVariableDomain(List vars) {
        CategoricalDomainSpecification cd = new CategoricalDomainSpecification();
        FixedCategorySpecification fixed = new FixedCategorySpecification(
                (String[]) vars.toArray(new String[vars.size()]));
        cd.addDomainCategory(fixed);
        return cd;
    }

    /**
     * The sign of the skew is ignored, so left and right skew of the same size score the same.
     */
    private double score(double[] linear) {
        return Math.abs(getSkew(linear, getSD(linear)));
    }

    /**
     * Mutable counter kept in the value maps so that repeated values only increment it. It starts
     * at 1 because it is created on the first sighting of a value.
     */
    private final class ModifiableInt {

        int value = 1;

    }
}
