/*
 * Turns a visualization specification into template XML text, and imports template files into a
 * local template directory. Extraction works on a clone: it strips animations and unused
 * variables, works out which aesthetics and summaries the template may offer, and applies the
 * provider's style sheet. It then serializes the clone, replaces its extension children with a new
 * template extension, and drops data and source-variable children. Import reads the template's
 * name and copies the file, or renames it when the directory already holds a template with that
 * name. Further helpers reorder variables by axis use and merge multiple-response variables into
 * one categorical variable.
 */
package com.qualara.vis.graphboard.template.util;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.Specifications;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ImageAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and constant lists, with no per-instance state.
 */
public class TemplateExtractorHelper
{
  /**
   * A shared result for imports that stop early: both names are null and saved is false.
   */
  private static final ImportStatus FAILED = new ImportStatus(null, null,
      false);

  /**
   * Standard summaries offered when a template's single summary adds a dimension.
   */
  private static SummaryType[] standardDimensionAddingStats =
      { SummaryType.COUNT, SummaryType.PERCENT_COUNT,
          SummaryType.CUMULATIVE_COUNT, SummaryType.CUMULATIVE_PERCENT_COUNT };
  /**
   * Standard summaries offered when a template's single summary aggregates values.
   */
  private static SummaryType[] standardAggregatingStats =
      { SummaryType.SUM, SummaryType.MEAN, SummaryType.CUMULATIVE_SUM,
          SummaryType.MIN, SummaryType.MAX, SummaryType.MODE, SummaryType.RANGE,
          SummaryType.PERCENT, SummaryType.CUMULATIVE_PERCENT };

  /**
   * Supplies what the specification itself lacks: the template variable for each variable ID, an
   * optional style sheet, the preview image text, and the localized name and description.
   */
  public interface InfoProvider
  {
    /**
     * Returning null for an ID leaves that variable out of the template.
     */
    public TemplateVariable getTemplateVariable(String varId);

    public String getStyleSheet();

    public String getImageString();

    public LocalizedString getName();

    public LocalizedString getDescription();
  }

  /**
   * Reports an import result: the template's own name, and the new name when it had to be renamed
   * to avoid a clash.
   */
  public static class ImportStatus
  {
    private String name;
    private String replaceName;
    private boolean saved;

    private ImportStatus(String name, String replaceName, boolean saved)
    {
      this.name = name;
      this.replaceName = replaceName;
      this.saved = saved;
    }

    public String getName()
    {
      return name;
    }

    public String getReplaceName()
    {
      return replaceName;
    }

    public boolean isSaved()
    {
      return saved;
    }

    /**
     * True only when the import stored the template under a numbered replacement name.
     */
    public boolean isNameReplaced()
    {
      return replaceName != null;
    }
  }

  /**
   * Returns FAILED for null arguments or a template without a name. Otherwise the template is
   * always saved, either as a plain file copy or with a renamed template element.
   */
  public static ImportStatus importTemplate(File input, File outputDir)
      throws VisualizationException, IOException
  {
    if (input == null || outputDir == null)
      return FAILED;

    FileInputStream stream = new FileInputStream(input);
    // The template is parsed here only to learn its name; the file is read again when it is saved.
    String name = TemplateFactory.readTemplate(stream).getName();
    if (name == null)
    {
      Log.warning("template in " + input.getAbsolutePath()
          + " has no name. A name is required.");
      return FAILED;
    }

    ImportStatus status = null;

    TemplateFactory factory =
        TemplateFactory.getLocalDirectoryInstance(outputDir);
    // A name free in the target directory allows a byte-for-byte copy; a taken name forces parsing
    // and rewriting.
    if (factory.getTemplate(name) == null)
    {
      saveTemplate(input, outputDir);
      status = new ImportStatus(name, null, true);
    }
    else
    {
      String replaceName = findReplacementName(name, factory);
      saveTemplateAndReplaceName(input, replaceName, outputDir);
      status = new ImportStatus(name, replaceName, true);

    }
    return status;
  }

  /**
   * Parses the template, renames its first template element and writes the document as UTF-8 to a
   * file name not yet used in outputDir.
   */
  private static void saveTemplateAndReplaceName(File input,
      String replaceName, File outputDir) throws IOException,
      VisualizationException
  {
    InputStream stream = new FileInputStream(input);
    XmlSerialization xmlSerialization = new XmlSerialization();
    Document document = xmlSerialization.parse(stream);
    stream.close();
    // The tag search covers the whole document, so item(0) is the first template element in
    // document order.
    Element root = (Element)document.getElementsByTagName("template").item(0);
    replaceName(root, replaceName, document);
    FileOutputStream foutStream =
        new FileOutputStream(getFileForWriting(input.getName(), outputDir));
    OutputStreamWriter outStream =
        new OutputStreamWriter(foutStream, "UTF-8");
    xmlSerialization.write(document, outStream);
    outStream.close();

  }

  /**
   * Gives the template element of a template document a new name. The name elements for single
   * languages are removed, so the new name is shown in every language.
   */
  public static void replaceName(Element templateElement, String name,
      Document document)
  {
    templateElement.setAttribute("name", name);
    NodeList names = templateElement.getElementsByTagName("name");
    // The loop runs backwards because the node list shrinks as name elements are removed. Only
    // direct children are removed, so deeper elements called name are kept.
    for (int i = names.getLength() - 1; i >= 0; i--)
    {
      if (names.item(i).getParentNode() == templateElement)
      {
        templateElement.removeChild(names.item(i));
      }
    }
  }

  /**
   * Drops spaces and the platform file separator and upper-cases the character after each
   * dropped run, e.g. "my chart/v2" on a "/" system gives "myChartV2".
   */
  public static String getFormattedFileName(String text)
  {
    // Only the first character of the separator property is compared.
    char sep = System.getProperty("file.separator").charAt(0);
    StringBuilder sb = new StringBuilder();
    boolean doUpper = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c != sep && !Character.isSpaceChar(c))
      {
        // doUpper is set by the skipped character before, so a leading space upper-cases the first
        // kept character.
        sb.append(doUpper ? Character.toUpperCase(c) : c);
        doUpper = false;
      }
      else
      {
        doUpper = true;
      }
    }
    return sb.toString();
  }

  /**
   * Makes a name usable as a file name: path and drive separators and semicolons are replaced by
   * underscores, or dropped when remove is true, so "a/b:c" gives "a_b_c" or "abc".
   */
  public static String cleanFileName(String name, boolean remove)
  {
    return name.replaceAll("[\\\\/;:]", remove ? "" : "_");
  }

  /**
   * Appends an increasing number from 2 until the factory knows no template by that name, e.g.
   * "Sales" gives "Sales2", or "Sales3" when "Sales2" is also taken.
   */
  private static String findReplacementName(String name,
      TemplateFactory factory) throws VisualizationTemplateException
  {
    int i = 2;
    String replacement = name + i++;
    while (factory.getTemplate(replacement) != null)
    {
      replacement = name + i++;
    }
    return replacement;
  }

  /**
   * Copies the input file in 4096-byte chunks to a free file name in outputDir.
   */
  private static void saveTemplate(File input, File outputDir)
      throws IOException
  {
    IOException exception = null;
    FileInputStream stream = null;
    FileOutputStream foutStream = null;
    try
    {
      File local = getFileForWriting(input.getName(), outputDir);
      stream = new FileInputStream(input);
      foutStream =
          new FileOutputStream(local);
      byte[] buffer = new byte[4096];
      int bytesRead = 0;
      while ((bytesRead = stream.read(buffer)) != -1)
      {
        foutStream.write(buffer, 0, bytesRead);
      }
    }
    catch (IOException ex)
    {
      // The exception is held so that both streams are closed in finally before it is rethrown to
      // the caller.
      exception = ex;
    }
    finally
    {
      closeStream(stream);
      closeStream(foutStream);
    }
    if (exception != null)
    {
      throw exception;
    }
  }

  /**
   * Closes a stream that may be null, ignoring any error on close so that an earlier copy error is
   * the one that is reported.
   */
  private static void closeStream(Closeable foutStream)
  {
    if (foutStream != null)
    {
      try
      {
        foutStream.close();
      }
      catch (IOException eat)
      {
      }
    }
  }

  /**
   * Uses the given name when no file has it. Otherwise the ".viztemplate" suffix is cut off by
   * length alone, so the name is expected to end with it. For example, a taken "chart.viztemplate"
   * becomes "chart2.viztemplate", or "chart3.viztemplate" when that is taken too.
   */
  private static File getFileForWriting(String filename, File outputDir)
  {
    File file = new File(outputDir, filename);
    if (file.exists()) // file name already taken: use a numbered one
    {
      file =
          findUnusedFile(filename.substring(0, filename.length()
              - ".viztemplate".length()), outputDir, 2);
    }
    return file;
  }

  /**
   * Recurses with i + 1 until a numbered file name does not exist.
   */
  private static File findUnusedFile(String root, File outputDir, int i)
  {
    File file = new File(outputDir, root + i + ".viztemplate");
    if (file.exists())
    {
      file = findUnusedFile(root, outputDir, i + 1);
    }
    return file;
  }

  /**
   * Returns the template XML as a string. The caller's specification stays untouched because all
   * steps run on the clone.
   */
  public static String extractTemplate(VisualizationSpecification spec,
      InfoProvider provider) throws VisualizationException, IOException
  {
    // work on copy
    VisualizationSpecification localSpec = spec.clone();

    // strip animation 
    VisualizationSpecification animSpec = localSpec;
    Specification[] animSpecs =
        animSpec.findDescendantsOfType(AnimationSpecification.class);
    for (int i = 0; i < animSpecs.length; i++)
    {
      animSpec.remove(animSpecs[i]);
    }

    // strip useless variables
    ActionHelper.stripUselessVariables(localSpec);

    // collect info
    ElementSpecification[] elements =
        localSpec.<ElementSpecification> findTrueDescendantsOfType(ElementSpecification.class);
    // The allowed aesthetics and summaries are worked out from the elements before styles are
    // stripped below.
    String allowableAesthetics = makeAllowableAesthetics(elements);
    String allowableSummaries = makeAllowableSummaries(elements);
    boolean aggregates = false;
    // The loop stops at the first element that aggregates values, so one such element marks the
    // whole template as aggregating.
    for (ElementSpecification element : elements)
    {
      if (ActionHelper.aggregatesValues(element))
      {
        aggregates = true;
        break;
      }
    }

    //style
    StyleSheetExtractor.stripStylesLeavingStyleAesthetics(localSpec);
    String styleSheet = provider.getStyleSheet();
    // With no style sheet from the provider, only the style aesthetics that survived the stripping
    // stay in the spec.
    if (styleSheet != null)
    {
      StyleSheetAction styleAction = new StyleSheetAction(styleSheet);
      styleAction.modify(localSpec);
    }
    return getContents(localSpec, provider, aggregates,
        allowableSummaries, allowableAesthetics);

  }

  private static String getContents(VisualizationSpecification spec,
      InfoProvider provider, boolean aggregates, String allowableSummaries,
      String allowableAesthetics) throws VisualizationSpecificationException,
      IOException
  {
    // Only merge-prefixed IDs are set to standard form before the variable loop, so the IDs passed
    // to getTemplateVariable are the ones the provider knows, and setVariableID then renames each
    // kept variable to its template name.
    ActionHelper.setIDsToStandardForm(spec);
    List<TemplateVariable> variables = new LinkedList<TemplateVariable>();
    // Only source variables that the provider maps to a template variable are kept. The list
    // follows the spec's variable order and gives the order of the variable elements in the
    // extension.
    for (VariableSpecification vspec : spec.getVariableSpecifications())
    {
      if (vspec instanceof SourceVariableSpecification)
      {
        TemplateVariable var = provider.getTemplateVariable(vspec.getId());
        if (var != null)
        {
          ActionHelper.setVariableID(vspec, var.getName());
          variables.add(var);
        }
      }
    }
    XmlSerialization serialization = new XmlSerialization();
    Document document = serialization.makeDocument();
    spec.makeInDocument(document);
    // The root is taken as the document's first child, which makeInDocument is expected to create.
    Element root = (Element)document.getFirstChild();
    // Old extension children are removed before the new template extension is inserted, so only
    // the new one remains in the output.
    removeExtensionParts(root);
    makeExtension(document, provider, variables, aggregates,
        allowableSummaries, allowableAesthetics);

    // strip out source variables and data
    removeDataParts(root);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    OutputStreamWriter stream = new OutputStreamWriter(baos, "UTF-8");


    // Closing the writer before reading the byte buffer flushes any bytes still held by the
    // writer.
    serialization.write(document, stream);
    stream.close();
    baos.close();
    return baos.toString("UTF-8");
  }

  /**
   * Inserts an extension element holding a template element as the root's first child. The
   * template element receives the flags, names, variable types, aesthetics and image.
   */
  private static void makeExtension(Document document, InfoProvider provider,
      List<TemplateVariable> variables, boolean aggregates,
      String allowableSummaries, String allowableAesthetics)
  {
    Element root = (Element)document.getFirstChild();
    Element extension = document.createElement("extension");
    Element templateElement = document.createElement("template");
    root.insertBefore(extension, root.getFirstChild());
    extension.appendChild(templateElement);
    templateElement.setAttribute("aggregates", Boolean.toString(aggregates));
    // The summary attribute is written only when exactly one summary type is in use; otherwise it
    // is left out.
    if (allowableSummaries != null)
    {
      templateElement.setAttribute("summary", allowableSummaries);
    }
    // The attributes hold the default text; each language's text follows as a child element.
    templateElement.setAttribute("name", provider.getName().toString());
    templateElement.setAttribute("version", "1");
    templateElement.setAttribute("description", provider.getDescription().toString());
    provider.getName().addXmlDocumentElements(document, templateElement, "name");
    provider.getDescription().addXmlDocumentElements(document, templateElement, "description");

    for (TemplateVariable variable : variables)
    {
      Element varElement = document.createElement("variable");
      // A variable that may be neither categorical nor continuous still falls through to
      // "categorical".
      if (variable.mayBeCategorical() && variable.mayBeContinuous())
        varElement.setAttribute("type", "either");
      else if (variable.mayBeContinuous())
        varElement.setAttribute("type", "continuous");
      else
        varElement.setAttribute("type", "categorical");

      varElement.setAttribute("name", variable.getName());
      templateElement.appendChild(varElement);
    }

    if (allowableAesthetics != null)
    {
      Element aestheticsElement = document.createElement("aesthetics");
      aestheticsElement.setTextContent(allowableAesthetics);
      templateElement.appendChild(aestheticsElement);
    }

    // The image element is added even when the provider has no image string.
    Element imageElement = document.createElement("image");
    imageElement.setTextContent(provider.getImageString());
    templateElement.appendChild(imageElement);
  }

  /**
   * Each direct child element is classified by building a specification from it, and the element
   * is dropped when that specification is an extension.
   */
  private static void removeExtensionParts(Element root)
      throws VisualizationSpecificationException
  {
    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node child = nodes.item(i);
      if (child instanceof Element)
      {
        Element childElement = (Element)child;
        AbstractSpecification spec =
            Specifications.getInstance().make(childElement.getTagName(),
                childElement);
        if (spec instanceof ExtensionSpecification)
        {
          root.removeChild(childElement);
          // the node list is live: stay on the same index
          i--;
        }
      }
    }
  }

  /**
   * Drops direct children that stand for source variables or data, so the template carries no data
   * of its own.
   */
  private static void removeDataParts(Element root)
      throws VisualizationSpecificationException
  {
    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node child = nodes.item(i);
      if (child instanceof Element)
      {
        Element childElement = (Element)child;
        AbstractSpecification spec =
            Specifications.getInstance().make(childElement.getTagName(),
                childElement);
        if (spec instanceof SourceVariableSpecification
            || spec instanceof DataSpecification)
        {
          root.removeChild(childElement);
          // the node list is live: stay on the same index
          i--;
        }
      }
    }
  }

  /**
   * Starts with every aesthetic allowed and disables each one that any element already uses or
   * cannot show. The result lists the allowed ones in a fixed order, joined by ";", or is null
   * when none is left. For example, a single point element with a color aesthetic gives
   * "Transparency;Shape;Size;Label". An empty element array allows all five.
   */
  private static String makeAllowableAesthetics(ElementSpecification[] specs)
  {
    boolean color = true;
    boolean shape = true;
    boolean size = true;
    boolean label = true;
    boolean transparency = true;
    for (ElementSpecification spec : specs)
    {
      // Shape stays allowed only when every element is a point.
      if (!(spec instanceof PointSpecification))
      {
        shape = false;
      }
      if (spec instanceof AreaSpecification)
      {
        size = false;
      }
      if (spec instanceof PolygonSpecification)
      {
        size = false;
      }
      for (AestheticSpecification aesthetic : spec.getAestheticSpecifications())
      {
        if (aesthetic instanceof LabelingSpecification)
        {
          label = false;
        }
        if (aesthetic instanceof ColorAestheticSpecification)
        {
          color = false;
        }
        if (aesthetic instanceof ColorComponentAestheticSpecification)
        {
          color = false;
          transparency = false;
        }
        if (aesthetic instanceof SizeAestheticSpecification)
        {
          size = false;
        }
        if (aesthetic instanceof ShapeAestheticSpecification)
        {
          shape = false;
        }
        if (aesthetic instanceof ImageAestheticSpecification)
        {
          color = false;
          transparency = false;
        }
        if (aesthetic instanceof TransparencyAestheticSpecification)
        {
          transparency = false;
        }
        // A style aesthetic disables all five aesthetics.
        if (aesthetic instanceof StyleAestheticSpecification)
        {
          color = false;
          label = false;
          size = false;
          shape = false;
          transparency = false;
        }
      }
    }
    String result = "";
    if (color)
    {
      result += "Color;";
    }
    if (transparency)
    {
      result += "Transparency;";
    }
    if (shape)
    {
      result += "Shape;";
    }
    if (size)
    {
      result += "Size;";
    }
    if (label)
    {
      result += "Label;";
    }
    if (result.length() > 0)
      return result.substring(0, result.length() - 1);
    return null;
  }

  /**
   * Returns null for any schema element, any distribution statistic, or a count of distinct
   * summary types other than exactly one. No elements gives a count of zero and so also returns
   * null.
   */
  private static String makeAllowableSummaries(ElementSpecification[] specs)
  {
    List<SummaryType> dimensionSummaries = new ArrayList<SummaryType>();
    List<SummaryType> aggregatingSummaries = new ArrayList<SummaryType>();
    for (ElementSpecification spec : specs)
    {
      if (spec instanceof SchemaSpecification)
        return null;
      for (StatisticSpecification statSpec : spec.getStatistics())
      {
        if (statSpec instanceof SummaryStatisticSpecification)
        {
          SummaryType method =
              ((SummaryStatisticSpecification)statSpec).getMethod();
          // Summary types are split by whether they add a dimension, and duplicates across
          // elements count once.
          if (method.addsDimension())
          {
            addDimensionIfNotInList(dimensionSummaries, method);
          }
          else
          {
            addDimensionIfNotInList(aggregatingSummaries, method);
          }
        }
        else if (statSpec instanceof DistributionStatisticSpecification)
        {
          return null;
        }
      }
    }
    int numDimensions = dimensionSummaries.size();
    int numFunctions = numDimensions + aggregatingSummaries.size();
    if (numFunctions != 1)
      return null;

    // With one type in total, it is either the single dimension-adding type or the single
    // aggregating type, and the matching standard list is offered.
    if (numDimensions == 1)
    {
      return getSummaryString(dimensionSummaries.get(0),
          standardDimensionAddingStats);
    }
    else
    {
      return getSummaryString(aggregatingSummaries.get(0),
          standardAggregatingStats);
    }
  }

  /**
   * Joins the standard list with "; " and puts the given type first when the list lacks it. The
   * last entry is appended without a separator.
   */
  private static String getSummaryString(SummaryType summaryType,
      SummaryType[] summaryTypes)
  {
    StringBuffer result = new StringBuffer();
    if (!isInList(summaryType, summaryTypes))
    {
      result.append(summaryType.toString()).append("; ");
    }
    for (int i = 0; i < summaryTypes.length-1; i++)
    {
      result.append(summaryTypes[i].toString()).append("; ");
    }
    result.append(summaryTypes[summaryTypes.length - 1]);
    return result.toString();
  }

  private static boolean isInList(SummaryType summaryType,
      SummaryType[] summaryTypes)
  {
    for (SummaryType type : summaryTypes)
    {
      if (type==summaryType) return true;
    }
    return false;
  }

  private static void addDimensionIfNotInList(List<SummaryType> list,
      SummaryType type)
  {
    if (!list.contains(type))
    {
      list.add(type);
    }
  }

  /**
   * Both returns the ordered list and rewrites the spec's variable order to match it.
   */
  public static List<VariableSpecification> getOrderedVariablesForTemplate(
      VisualizationSpecification spec)
  {
    List<VariableSpecification> inputOrder =
        removeLabelColumnVariables(spec.getVariableSpecifications());
    List<VariableSpecification> list = orderVariablesInList(inputOrder, spec);
    orderVarsInVisualizationSpecification(list, spec);
    return list;
  }

  private static void orderVarsInVisualizationSpecification(
      List<VariableSpecification> list, VisualizationSpecification spec)
  {
    // Each variable is removed and added again in list order, which rebuilds the spec's variable
    // order.
    for (VariableSpecification variable : list)
    {
      spec.remove(variable);
      spec.addVariable(variable);
    }
  }

  /**
   * Puts the x, y and z variables of each element first, graph by graph, then appends the
   * remaining variables in their input order. The input list is emptied of the variables it moves.
   */
  private static List<VariableSpecification> orderVariablesInList(
      List<VariableSpecification> inputOrder, VisualizationSpecification spec)
  {
    List<VariableSpecification> list = new LinkedList<VariableSpecification>();
    GraphSpecification[] graphSpecifications =
        spec.findDescendantsOfType(GraphSpecification.class);
    int i = 0;
    for (int endGraphSpecifications = graphSpecifications.length; i < endGraphSpecifications; i++)
    {
      GraphSpecification graphSpecification = graphSpecifications[i];
      ElementSpecification[] elementSpecifications =
          graphSpecification.getElementSpecifications();
      for (ElementSpecification elementSpecification : elementSpecifications)
      {
        addIfNotInOrderedList(inputOrder, list, elementSpecification.getX());
        addIfNotInOrderedList(inputOrder, list, elementSpecification.getY());
        addIfNotInOrderedList(inputOrder, list, elementSpecification.getZ());
      }
    }
    list.addAll(inputOrder);
    return list;
  }

  /**
   * Leaves out every variable that serves as another variable's label variable.
   */
  private static List<VariableSpecification> removeLabelColumnVariables(
      VariableSpecification[] varSpecs)
  {
    List<VariableSpecification> labelVars = new ArrayList<VariableSpecification>();
    for (VariableSpecification vs : varSpecs)
    {
      if (vs.getLabelVariable() != null)
        labelVars.add(vs.getLabelVariable());
    }
    List<VariableSpecification> result = new ArrayList<VariableSpecification>();
    for (VariableSpecification vs : varSpecs)
    {
      if (!labelVars.contains(vs))
        result.add(vs);
    }
    return result;
  }

  /**
   * Moves a variable from the pending list to the ordered one. A null axis or a variable already
   * moved is not in the pending list, so it is skipped and never added twice.
   */
  private static void addIfNotInOrderedList(List<VariableSpecification> order,
      List<VariableSpecification> list, VariableSpecification specification)
  {
    if (order.contains(specification))
    {
      list.add(specification);
      order.remove(specification);
    }
  }

  public static void replaceMrVariableWithCategoricalVariable(
      VisualizationSpecification spec)
  {
    for (VariableSpecification variableSpecification : spec.getVariableSpecifications())
    {
      if (variableSpecification instanceof MultipleResponseVariableSpecification)
      {
        replaceMrVariableInVisualizationSpecification((MultipleResponseVariableSpecification)variableSpecification,
            spec);
      }
    }
  }

  /**
   * Builds one categorical source variable from the first component's source name and source, and
   * gives it the multiple-response variable's label and ID. It then swaps it in for the
   * multiple-response variable. At least one component variable is expected, since index 0 is
   * read.
   */
  private static void replaceMrVariableInVisualizationSpecification(
      MultipleResponseVariableSpecification mrVars,
      VisualizationSpecification spec)
  {
    SourceVariableSpecification[] categoriVariables =
        ActionHelper.findComponentVariableSpecifications(spec, mrVars);
    SourceVariableSpecification combined =
        new SourceVariableSpecification(categoriVariables[0].getSourceName(),
            categoriVariables[0].getSource(), true);
    combined.setLabel(ActionHelper.getLabel(mrVars));
    // Keeping the same ID lets anything that refers to the variable by ID still find the new one.
    SpecificationConverter.setId(combined, mrVars.getId());
    spec.addVariable(combined);
    spec.remove(mrVars);

    // Element axes and aesthetics point to the removed variable object itself, so each reference
    // is compared by identity and redirected to the new variable.
    GraphSpecification[] graphSpecifications =
        spec.findDescendantsOfType(GraphSpecification.class);
    int i = 0;
    for (int n = graphSpecifications.length; i < n; i++)
    {
      GraphSpecification graphSpecification = graphSpecifications[i];
      for (ElementSpecification elementSpecification : graphSpecification.getElementSpecifications())
      {
        if (elementSpecification.getX() == mrVars)
        {
          elementSpecification.setX(combined);
        }
        if (elementSpecification.getY() == mrVars)
        {
          elementSpecification.setY(combined);
        }
        if (elementSpecification.getZ() == mrVars)
        {
          elementSpecification.setZ(combined);
        }
        for (AestheticSpecification aes : elementSpecification.getAestheticSpecifications())
        {
          if (aes.getVariable() == mrVars)
          {
            aes.setVariable(combined);
          }
        }
      }
    }
  }
}
