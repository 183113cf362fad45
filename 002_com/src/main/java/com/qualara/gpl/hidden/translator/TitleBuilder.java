/*
 * Turns the GUIDE statements of a graph that call one of the six title or footnote functions into
 * label frames that are added to the visualization and tied to the graph by location
 * specifications. The constructor reads the statements, looks up each call's function in a map,
 * and builds one PositionedText per matching call from its LabelLiteral text. The texts are sorted
 * with titles first, blank entries fill any skipped level, and the array is split where the side
 * changes. Titles and footnotes are then chained outward from the graph, and spacer labels are
 * added when outside axes could collide with them. When the graph's axes are outside, the graph
 * stays fixed and the labels attach to it, and titles and footnotes swap sides.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Takes all of the GUIDE: text.title/text.footnote calls that
 * are found in the list of statements and creates a Trinity LabelFrameSpecification
 * for each positioned text element.
 */
final class TitleBuilder {
  private static final Library lib = GplLibrary.getInstance();
  private static final String TITLE = "text.title";
  private static final String SUB_TITLE = "text.subtitle";
  private static final String SUB_SUB_TITLE = "text.subsubtitle";
  private static final String FOOT_NOTE = "text.footnote";
  private static final String SUB_FOOT_NOTE = "text.subfootnote";
  private static final String SUB_SUB_FOOT_NOTE = "text.subsubfootnote";
  /**
   * Holds the six library function names, whose Function objects become the keys of functionMap.
   */
  private static final String[] FUNCTION_LIST = {
    TITLE, SUB_TITLE, SUB_SUB_TITLE,
    FOOT_NOTE, SUB_FOOT_NOTE, SUB_SUB_FOOT_NOTE
  };

  private static LocationPartType TITLE_POSITION = LocationPartType.TOP;
  private static LocationPartType FOOT_NOTE_POSITION = LocationPartType.BOTTOM;

  /**
   * Maps a library Function object to its name string, so a call's function can be found and then
   * turned into a PositionedText by name. It is filled only when GUIDE statements exist.
   */
  private Map functionMap;

  /**
   * All the work happens during construction, so nothing needs to be called afterwards. It returns
   * early without touching vizSpec when there are no GUIDE statements or none of them is a title
   * or footnote call.
   */
  TitleBuilder(Pool pool, VisualizationSpecification vizSpec) {
    List statements = Specifications.getStatements(pool.graphSpec, lib.getStatementLabel("GUIDE"));
    if(statements != null && statements.size() >= 1) {
      populateFunctionMap();
      GraphSpecification trinityGraph = pool.getTrinityGraphSpecification();
      // The same flag decides every text's side and every attachment, so it is computed once and
      // passed down.
      boolean graphFixedInPosition = PositionedText.isGraphFixedInPosition(trinityGraph);
      List allPositions = new ArrayList();
      for(int i = 0, size = statements.size(); i < size; i++) {
        addTitlesAndFootNotesToList((ProgramStatement)statements.get(i), allPositions, graphFixedInPosition);
      }
      // Returning here keeps addLabels from reading element 0 of an empty array.
      if(allPositions.isEmpty()) {
        return;
      }
      PositionedText.addLabels(trinityGraph,
                               vizSpec,
                               PositionedText
                                 .sortAndFill((PositionedText[])allPositions
                                   .toArray(new PositionedText[allPositions.size()])));
    }
  }

  private void populateFunctionMap() {
    functionMap = new HashMap();
    for(int i=0; i < FUNCTION_LIST.length; i++) {
      functionMap.put(lib.getFunction(FUNCTION_LIST[i]), FUNCTION_LIST[i]);
    }
  }

  /**
   * Reads the text from the call's LabelLiteral parameter. The argument must be a NamedArgument
   * and the parameter must be a PrimitiveArgument, or a ClassCastException follows.
   */
  private void addTitlesAndFootNotesToList(ProgramStatement stmt,
                                           List allPositions, boolean graphFixedInPosition) {
    FunctionCall call = stmt.getFunctionCall();
    Function function = call.getFunction();
    // A lookup miss means the call is some other GUIDE function. Any hit is one of the six names,
    // so getPositionedText never returns null on this path.
    Object vizFunction = functionMap.get(function);
    if(vizFunction == null) {
      // It's not a call that we care about.
      return;
    }
    NamedArgument  arg = (NamedArgument)call.getArgument();
    PrimitiveArgument prmArg = (PrimitiveArgument) arg.getParameter(lib.getType("LabelLiteral")).getArgument();
    allPositions.add(PositionedText
      .getPositionedText(FunctionCalls.concatenate(prmArg), (String)vizFunction, graphFixedInPosition));
  }

  /**
   * Represents a GUIDE: command that is one of six types of titles or footnotes.
   */
  public static class PositionedText implements Comparable {
    private String text;
    /**
     * The level within its group: 0 for title or footnote, 1 for sub, 2 for subsub.
     * getLabelPurpose and findFunction only accept 0 to 2.
     */
    private int location = 0;
    /**
     * TOP or BOTTOM, chosen by getPositionedText, and the same for every text in one group.
     * getSplitIndex depends on that to find where titles end.
     */
    private LocationPartType attachToGraphAt;
    private boolean isTitle;

    public PositionedText(String text, int location, LocationPartType attachToGraphAt, boolean isTitle) {
      this.text = text;
      this.location = location;
      this.attachToGraphAt = attachToGraphAt;
      this.isTitle = isTitle;
    }

    public boolean isTitle() {
      return isTitle;
    }

    /**
     * Puts every title before every footnote, then orders by level within each group. For example,
     * a title at level 2 sorts before a footnote at level 0, and a subtitle (1) sorts before a
     * subsubtitle (2).
     */
    public int compareTo(Object o) {
      if(!(o instanceof PositionedText)) {
        return -1;
      }
      PositionedText that = (PositionedText)o;
      if(this.isTitle == that.isTitle) {
        return this.location - that.location;
      }
      else {
        return isTitle ? -1 : 1;
      }
    }

    /**
     * Builds the label with a purpose and an extension that records the graph id and the position
     * name. It then sizes the label to its content across the axis that runs away from the graph:
     * height for TOP or BOTTOM, width otherwise.
     */
    private LabelFrameSpecification createLabelFrameSpecification(String graphId) {
      LabelFrameSpecification labelFrame = new LabelFrameSpecification(text);
      labelFrame.getLabelChild().setLabelPurpose(getLabelPurpose());
      ExtensionSpecification extensionSpec = new ExtensionSpecification();
      extensionSpec.put("graphId", graphId);
      extensionSpec.put("position", findFunction()); // title, subfootnote, etc
      labelFrame.addExtension(extensionSpec);
      if(attachToGraphAt == LocationPartType.TOP || attachToGraphAt == LocationPartType.BOTTOM) {
        // Size the label's height to its content
        LocationSpecification  topBottomSpec  = new LocationSpecification(LocationPartType.HEIGHT);
        topBottomSpec.setSizeToContent();
        labelFrame.addLocation(topBottomSpec);
      }
      else {
        // Size the label's width to its content
        LocationSpecification  leftRightSpec  = new LocationSpecification(LocationPartType.WIDTH);
        leftRightSpec.setSizeToContent();
        labelFrame.addLocation(leftRightSpec);
      }

      return labelFrame;
    }

    /**
     * Any location outside 0 to 2 throws here. fill and getPositionedText only create levels 0 to
     * 2.
     */
    private LabelPurposeType getLabelPurpose() {
      if(location == 0) {
        return isTitle ? LabelPurposeType.TITLE : LabelPurposeType.FOOTNOTE;
      }
      else if(location == 1) {
        return isTitle ? LabelPurposeType.SUB_TITLE : LabelPurposeType.SUB_FOOTNOTE;
      }
      else if(location == 2) {
        return isTitle ? LabelPurposeType.SUB_SUB_TITLE : LabelPurposeType.SUB_SUB_FOOTNOTE;
      }
      else {
        throw new NeverShouldHappenException("Unsupported location " + location);
      }
    }

    /**
     * Maps the level to a position name. For example, a footnote at level 1 gives "subfootnote". A
     * level above 2 would throw ArrayIndexOutOfBoundsException.
     */
    private String findFunction() {
      final String[] titles = {"title", "subtitle", "subsubtitle"};
      final String[] footNotes = {"footnote", "subfootnote", "subsubfootnote"};
      String typeOfLabel = null;
      if(isTitle) {
        typeOfLabel = titles[location];
      }
      else {
        typeOfLabel = footNotes[location];
      }
      return typeOfLabel;
    }

    /**
     * Copies from the graph the location parts that run along the label's side, so the label lines
     * up with the graph. For TOP or BOTTOM these are LEFT, RIGHT and WIDTH. The parts are cloned
     * so the label does not share spec objects with the graph, and any part the graph lacks is
     * skipped.
     */
    private void addClonedParts(LabelFrameSpecification labelFrame, FrameSpecification topMostGraph) {
      LocationPartType[] partArray = null;
      if(attachToGraphAt == LocationPartType.TOP || attachToGraphAt == LocationPartType.BOTTOM) {
        partArray = new LocationPartType[] {
          LocationPartType.LEFT,
          LocationPartType.RIGHT,
          LocationPartType.WIDTH
        };
      }
      else {
        partArray = new LocationPartType[] {
          LocationPartType.TOP,
          LocationPartType.BOTTOM,
          LocationPartType.HEIGHT
        };
      }
      LocationSpecification[] graphLocations = topMostGraph.getLocations();
      LocationSpecification tempSpec = null;
      for(int i = 0; i < partArray.length; i++) {
        tempSpec = getLocationSpecForPart(graphLocations, partArray[i]);
        if(tempSpec != null) {
          labelFrame.addLocation((LocationSpecification)tempSpec.clone());
        }
      }
    }

    /**
     * allText must already be sorted and filled and must not be empty. The split is computed again
     * here because fill inserted blanks that shifted the index found before filling.
     */
    private static void addLabels(GraphSpecification topMostGraph, VisualizationSpecification vizSpec,
                                  PositionedText[] allText) {
      int indexOfSplit = getSplitIndex(allText);
      List titleList = null;
      List footNoteList = null;
      boolean graphFixedInPosition = isGraphFixedInPosition(topMostGraph);
      // The footnote list can be a subList view of a fixed-size Arrays.asList, which cannot grow.
      // For that reason footnote spacers go into a new list, while titles are copied into a
      // growable ArrayList.
      List textList = java.util.Arrays.asList(allText);
      if(indexOfSplit > -1) {
        titleList = new ArrayList();
        titleList.addAll(textList.subList(0, indexOfSplit));
        footNoteList = textList.subList(indexOfSplit, textList.size());
      }
      else {
        // With no split every text is on one side, so element 0 tells whether they are all titles
        // or all footnotes.
        if(allText[0].isTitle()) {
          titleList = new ArrayList();
          titleList.addAll(textList);
          footNoteList = Collections.EMPTY_LIST;
        }
        else {
          titleList = Collections.EMPTY_LIST;
          footNoteList = new ArrayList();
          footNoteList.addAll(textList);
        }
      }
      addTitles(titleList, topMostGraph, vizSpec, graphFixedInPosition);
      addFootNotes(footNoteList, topMostGraph, vizSpec, graphFixedInPosition);
    }

    /**
     * Titles are laid out in list order starting at the outer edge. Label 0 is anchored to the
     * edge, each next label is attached to the one before it, and the graph is attached to the
     * last label. Spacers appended by addSpacerIfAxisMayCollide therefore end up between the real
     * titles and the graph.
     */
    private static void addTitles(List textList, GraphSpecification topMostGraph, VisualizationSpecification vizSpec,
                                  boolean graphFixedInPosition) {
      if(textList.isEmpty()) {
        return;
      }
      // Titles go at the bottom when the graph is fixed, which matches the side getPositionedText
      // gave them.
      LocationPartType locationPartType = graphFixedInPosition ? FOOT_NOTE_POSITION : TITLE_POSITION;
      textList = addSpacerIfAxisMayCollide(textList, locationPartType, topMostGraph, true, topMostGraph.getAxesOutside());
      List labelFrameList = new ArrayList(textList.size());
      for(Iterator iter = textList.iterator(); iter.hasNext(); ) {
        PositionedText item = (PositionedText)iter.next();
        LabelFrameSpecification currentLabel = item.createLabelFrameSpecification(topMostGraph.getId());
        item.addClonedParts(currentLabel, topMostGraph);
        vizSpec.addFrame(currentLabel);
        labelFrameList.add(currentLabel);
      }
      FrameSpecification previousFrame = topMostGraph;
      LabelFrameSpecification labelFrame = null;
      for(int i = 0, size = labelFrameList.size(); i < size; i++) {
        labelFrame = (LabelFrameSpecification)labelFrameList.get(i);
        // With a fixed graph the first label gets no anchor, because the chain ends on the graph
        // through the last attachLabel call.
        if(i == 0) {
          if(!graphFixedInPosition) {
            addAnchor(labelFrame, locationPartType);
          }
        }
        else {
          // The arguments are passed as (earlier, current). In the unfixed case, attachLabel adds
          // to the current label a spec attached to the earlier one.
          attachLabel(previousFrame, labelFrame, graphFixedInPosition, locationPartType);
        }
        previousFrame = labelFrame;
      }
      // The early return on an empty list guarantees the loop ran at least once.
      assert labelFrame != null;
      attachLabel(labelFrame, topMostGraph, graphFixedInPosition, locationPartType);
    }

    /**
     * Footnotes run from the graph outward. The first footnote is attached to the graph, each next
     * footnote to the one before it, and the last one is anchored to the bottom edge when the
     * graph is not fixed. Spacers are prepended, so they sit next to the graph.
     */
    private static void addFootNotes(List textList, GraphSpecification topMostGraph, VisualizationSpecification vizSpec,
                                     boolean graphFixedInPosition) {
      if(textList.isEmpty()) {
        return;
      }
      LocationPartType locationPartType = graphFixedInPosition ? TITLE_POSITION : FOOT_NOTE_POSITION;
      FrameSpecification previousFrame = topMostGraph;
      textList = addSpacerIfAxisMayCollide(textList, locationPartType, topMostGraph, false, topMostGraph.getAxesOutside());
      for(Iterator iter = textList.iterator(); iter.hasNext(); ) {
        PositionedText item = (PositionedText)iter.next();
        LabelFrameSpecification currentLabel = item.createLabelFrameSpecification(topMostGraph.getId());
        item.addClonedParts(currentLabel, topMostGraph);
        vizSpec.addFrame(currentLabel);
        // Argument order is (current, previous). Unfixed, the previous frame, which is the graph
        // at first, gets a spec attached to the current label. Fixed, the current label gets a
        // spec attached to the previous frame.
        attachLabel(currentLabel, previousFrame, graphFixedInPosition, locationPartType);
        previousFrame = currentLabel;
      }
      // The anchor always uses BOTTOM, because this branch only runs when the footnotes are at the
      // bottom.
      if(!graphFixedInPosition) {
        addAnchor(previousFrame, FOOT_NOTE_POSITION);
      }
    }

    /**
     * Add spacers texts to adjust for axes that may collide with labels
     */
    private static List addSpacerIfAxisMayCollide(
                                  List texts,
                                  LocationPartType type,
                                  GraphSpecification  topMostGraph,
                                  boolean isTitle,
                                  Boolean axesOutside) {

      // Spacers are blank level-0 texts. They get the title or footnote purpose and take up space
      // in the chain like real labels.
      int numberOfSpacersToAdd = getNumberOfSpacersToAdd(topMostGraph, type, axesOutside);
      if(numberOfSpacersToAdd > 0) {
        if(isTitle) {
          // The title list is mutable, so the spacers are appended to it.
          for(int i=0; i < numberOfSpacersToAdd; i++) {
            texts.add(new PositionedText("", 0, type, isTitle));
          }
        }
        else { // Footnotes
          // Create a new list and add to it.
          List temp = new ArrayList(texts.size() + numberOfSpacersToAdd);
          for(int i=0; i < numberOfSpacersToAdd; i++) {
            temp.add(new PositionedText("", 0, type, isTitle));
          }
          temp.addAll(texts);
          texts = temp;
        }
      }
      return texts;
    }

    /**
     * Compute number of spacers to adjust for axis colliding with labels
     */
    private static int getNumberOfSpacersToAdd( GraphSpecification  topMostGraph,
                                                LocationPartType type,
                                                Boolean axesOutside) {
      // Returns 1 for an axis label plus 2 for major ticks. For example, an axis with both gives 3
      // spacers, one with ticks only gives 2, and otherwise the result is 0.
      int number;
      int axis;
      AxisSpecification axisSpec;
      // Only applies if axes are outside the guides
      if (axesOutside == null || !axesOutside.booleanValue()) {
        return 0;
      }
      // Check for axis labels
      DimensionSpecification[] dims = topMostGraph.findDescendantsOfType(DimensionSpecification.class);
      // Uses dimension 0 for a TOP or BOTTOM side and dimension 1 for any other side. Only the
      // first axis of that dimension is checked.
      axis = getAxisToFind(topMostGraph, type);
      if (dims.length <= axis) {
        return 0;
      }
      AxisSpecification[] axes = dims[axis].getAxisSpecifications();
      // Did we get an axis?
      if (axes.length < 1) {
        return 0;
      }
      // Is it an opposite match?
      axisSpec = axes[0];
      if (axisSpec == null || isOppositeMatch(type, axisSpec)) {
        return 0;
      }
      number =  (axisSpec.getLabel() == null ? 0 : 1) +
                (axisSpec.getMajorTickChild() == null ? 0 : 2);
      return number;
    }

    /**
     * Determine if axis is on the opposite side of the guide
     */
    private static boolean isOppositeMatch(LocationPartType type, AxisSpecification axisSpec) {
      // Returns true, which means no spacers, when the axis's opposite flag equals whether the
      // side is TOP or RIGHT. For example, a BOTTOM side with a non-opposite axis gives false ==
      // false, which is true. A TOP side with the same axis gives false, so spacers are added. A
      // null opposite flag counts as false.
      boolean locationType;
      Boolean isOpposite;
      boolean opposite;
      locationType = (type == LocationPartType.TOP || type == LocationPartType.RIGHT);
      isOpposite = axisSpec.getOpposite();
      opposite= isOpposite == null ? false : isOpposite.booleanValue();
      return (opposite == locationType);
    }

    private static int getAxisToFind(GraphSpecification topMostGraph, LocationPartType type) {
      return type == LocationPartType.TOP || type == LocationPartType.BOTTOM ? 0 : 1;
    }

    /**
     * Creates a spec for locationPartType. Fixed: it is attached to the second argument and added
     * to the first. Unfixed: it is attached to the first argument and added to the second. The
     * return value is not used by the callers.
     */
    private static FrameSpecification attachLabel(FrameSpecification labelFrame,
                                                  FrameSpecification previousFrame,
                                                  boolean graphFixedInPosition,
                                                  LocationPartType locationPartType) {
      LocationSpecification attachedSpec = new LocationSpecification(locationPartType);
      if(graphFixedInPosition) {
        attachedSpec.setAttachedTo(previousFrame);
        labelFrame.addLocation(attachedSpec);
      }
      else {
        attachedSpec.setAttachedTo(labelFrame);
        previousFrame.addLocation(attachedSpec);
      }
      return labelFrame;
    }

    /**
     * Pins the frame's TOP or LEFT part at 0% and its BOTTOM or RIGHT part at 100%. Any other part
     * adds nothing.
     */
    private static void addAnchor(FrameSpecification frame,
                                  LocationPartType attachedLocationType) {
      LocationSpecification attachedSpec = null;
      // Add a Length to appropriate constructor to help anchor location.
      if(attachedLocationType == LocationPartType.TOP || attachedLocationType == LocationPartType.LEFT) {
        attachedSpec = new LocationSpecification(attachedLocationType,
                                                 new Length(0, UnitType.PERCENT));
        frame.addLocation(attachedSpec);
      }
      else if(attachedLocationType == LocationPartType.BOTTOM || attachedLocationType == LocationPartType.RIGHT){
        attachedSpec = new LocationSpecification(attachedLocationType,
                                                 new Length(100, UnitType.PERCENT));
        frame.addLocation(attachedSpec);
      }
    }

    /**
     * A null axesOutside counts as not fixed.
     */
    private static boolean isGraphFixedInPosition(GraphSpecification trinityGraph) {
      return trinityGraph.getAxesOutside() == null ? false : trinityGraph.getAxesOutside().booleanValue();
    }

    /**
     * Sorting must come first, because getSplitIndex and fill both assume that titles precede
     * footnotes and that levels ascend within each group.
     */
    private static PositionedText[] sortAndFill(PositionedText[] allText) {
      if(allText == null || allText.length < 1) {
        return allText;
      }
      Arrays.sort(allText);
      return fill(allText, getSplitIndex(allText));
    }

    /**
     * Fills each side separately so that titles and footnotes number their levels from 0 on their
     * own. Without a split, the whole array is one group, and element 0 tells which kind it is.
     */
    private static PositionedText[] fill(PositionedText[] allText, int indexOfSplit) {
      if(allText == null || allText.length < 1) {
        return allText;
      }
      ArrayList alltext = null;
      boolean hasSplit = indexOfSplit > -1;
      if(hasSplit) {
        alltext = fill(allText, 0, indexOfSplit, true);
        alltext.addAll(fill(allText, indexOfSplit, allText.length, false));
      }
      else {
        alltext = fill(allText, 0, allText.length, allText[0].isTitle());
      }
      return (PositionedText[])alltext.toArray(new PositionedText[alltext.size()]);
    }

    /**
     * Adds a blank text for each level skipped before an item, taking that item's side. For
     * example, levels [0, 2] become 0, blank 1, 2, and a lone level 2 becomes blank 0, blank 1, 2.
     * Duplicate levels give a difference of 0, so both items are kept and nothing is inserted.
     */
    private static ArrayList fill(PositionedText[] allText, int from, int to, boolean isTitle) {
      ArrayList alltext = new ArrayList();
      int start = -1;
      for(int i = from; i < to; i++) {
        for(int difference = allText[i].location - start; difference > 1; difference--) {
          start++;
          alltext.add(new PositionedText("", start, allText[i].attachToGraphAt, isTitle));
        }
        alltext.add(allText[i]);
        start = allText[i].location;
      }
      return alltext;
    }

    /**
     * Returns the first index whose side differs from element 0. In a sorted array that holds both
     * kinds, this equals the number of titles. It returns -1 when all texts share one side or the
     * array has a single element.
     */
    private static int getSplitIndex(PositionedText[] allText) {
      for(int i=1; i < allText.length; i++) {
        if(allText[i].attachToGraphAt != allText[0].attachToGraphAt) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Maps a function name to a level, a side and a kind. For example, "text.subfootnote" on an
     * unfixed graph gives level 1, BOTTOM, footnote, and on a fixed graph it gives TOP. Any other
     * name returns null.
     */
    private static PositionedText getPositionedText(String text, String function, boolean graphFixedInPosition) {
      PositionedText labelText = null;
      if(TITLE.equals(function)) {
        labelText = new PositionedText(text, 0, graphFixedInPosition ? FOOT_NOTE_POSITION : TITLE_POSITION, true);
      }
      else if(SUB_TITLE.equals(function)) {
        labelText = new PositionedText(text, 1, graphFixedInPosition ? FOOT_NOTE_POSITION : TITLE_POSITION, true);
      }
      else if(FOOT_NOTE.equals(function)) {
        labelText = new PositionedText(text, 0, graphFixedInPosition ? TITLE_POSITION : FOOT_NOTE_POSITION, false);
      }
      else if(SUB_SUB_TITLE.equals(function)) {
        labelText = new PositionedText(text, 2, graphFixedInPosition ? FOOT_NOTE_POSITION : TITLE_POSITION, true);
      }
      else if(SUB_FOOT_NOTE.equals(function)) {
        labelText = new PositionedText(text, 1, graphFixedInPosition ? TITLE_POSITION : FOOT_NOTE_POSITION, false);
      }
      else if(SUB_SUB_FOOT_NOTE.equals(function)) {
        labelText = new PositionedText(text, 2, graphFixedInPosition ? TITLE_POSITION : FOOT_NOTE_POSITION, false);
      }
      return labelText;
    }

    /**
     * Returns the first spec with the given part, or null when there is none, which addClonedParts
     * then skips.
     */
    private static LocationSpecification getLocationSpecForPart(LocationSpecification[] all, LocationPartType part) {
      for(int i = 0; i < all.length; i++) {
        if(all[i].getPart() == part) {
          return all[i];
        }
      }
      return null;
    }
  }
}
