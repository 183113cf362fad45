package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.LengthPrimitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.action.AddGraphActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.List;

@Copyright
/**
 * An AddGraphGplAction will modify a GPL Specification by adding an "empty" graph.
 * 
 * <p>
 * Given that the new graph is empty, the position of the new graph should not disrupt the existing graphs in a Specification.
 * 
 * <p>
 * Although a variety of properties on an AddGraphActionSpecification could control the position of the new graph, this is not the focus currently. Instead,
 * this graph will be positioned in a default location.  However, the new graph should not be
 * added on top of an existing graph.
 * 
 * <p>
 * There are rules which apply to the first invocation of this action on a given GPL Specification.  If the GPL Specification only has a single graph, then it
 * must be encapsulated within GRAPH statements before we can ask for an additional graph.
 * 
 * <p>
 * Encapsulation of a graph is taken to mean that all of the specifications for this graph are defined within the program statements between the
 * begin and end statements from a function category of Graph.
 * 
 * @see AddGraphActionSpecification action specification for this action.
 */
public class AddGraphGplAction implements GplAction
{
	
	/** The start position of the graph along a dimension, specified as percent of chart area.  Must be set to a value >= 0*/
	private static String BEGIN_LENGTH = "2%";
	
	/** The scale, or size, of an axis for a graph along a dimension, specified as percent of like axis scale on chart area. Must be set to a 
	 * value > BEGIN_LENGTH */
	private static String SCALE_LENGTH = "96%";
	
	private static Library lib = GplLibrary.getInstance();
	private AddGraphActionSpecification spec;
	
	/**
	 * Create a new AddGraphGplAction relative to the specified action specification.
	 * @param addGraphActionSpec the action specification which carries the data required to add this new graph
	 */
	public AddGraphGplAction(AddGraphActionSpecification addGraphActionSpec)
	{
		spec = addGraphActionSpec;
	}
	
	public void modify(Specification gplSpec) throws GplActionException
	{
		try
		{

			// A null action specification does nothing, but a null GPL specification is an error.
			if(spec == null) return;

			if(gplSpec == null)
				throw new GplActionException("The specification to be modified was null");

			// if GPL Specification has a single graph, and it is not encapsulated, then we should encapsulate before proceeding
			if(gplSpec.getGraphCount() == 1 && isUncapsulated(gplSpec))
			{
				encapsulateGraphWithGraphStatements(gplSpec);
			}

			addGraph(gplSpec);
		}
		catch (ArgumentException e)
		{
			throw new GplActionException(e);
		}
		catch (StatementMismatchException e)
		{
			throw new GplActionException(e);
		}

	}

	/**
	 * Determine if the compound specification is an un-scaled specification. The compound specification should be encapsulated by graph statements, but
	 * might not be
	 * at all scenarios.
	 * 
	 * @param gplSpec full GPL Specification.
	 * @return true if this graph does not have an encapsulation in GRAPH statements, false otherwise.
	 */
	private boolean isUncapsulated(Specification gplSpec)
	{
		// Only graph 0 is checked. The caller guarantees there is exactly one graph at this point.
		return Specifications.getStatements(gplSpec.getGraph(0), lib.getStatementLabel("GRAPH")).isEmpty();
	}

	/**
	 * Encapsulate all specifications for the graph of this Specification with GRAPH statements. This encapsulation is a two step process, first we 'contract'
	 * all
	 * statements under the main compound specification.
	 * Then we rescale this graph container through GRAPH statements pre-pending and post-pending the contracted graph specifications.
	 * 
	 * @param gplSpec the specification which will be re-scaled.
	 * @throws StatementMismatchException should never occur, it mean that the params for a standard graphBegin and graphEnd statement where incorrect
	 * @throws ArgumentException should never occur, it means that the standard usage params for a graphBegin and graphEnd statement where incorrect
	 * 
	 */
	private void encapsulateGraphWithGraphStatements(Specification gplSpec) throws ArgumentException, StatementMismatchException
	{
		// contract all graph specifications inside teh main compound specification.
		List statements = gplSpec.getGraphSpecifications().get(0).getStatements();
		// The statements are copied into an array before removal, because removing them from the
		// specification may change the list being read.
		Statement[] contractedGraphStatements = (Statement[])statements.toArray(new Statement[statements.size()]);
		for(int i = 0; i < contractedGraphStatements.length; i++)
			gplSpec.remove(contractedGraphStatements[i]);

		// now re-scale the graph
		gplSpec.add(buildGraphBeginStatement(getDefaultOriginAndScale()));
		// append the graph statements back in
		for(int i = 0; i < contractedGraphStatements.length; i++)
			gplSpec.add(contractedGraphStatements[i]);
		gplSpec.add(buildGraphEndStatement());
	}

	/**
	 * Add a new graph to the compound Specification.
	 * 
	 * This new graph will be placed in the lower half of the area of the last graph, whose height is halved to make room for it.
	 * 
	 * @param gplSpec compound specification which will have a new graph added.
	 */
	private void addGraph(Specification gplSpec) throws ArgumentException, StatementMismatchException
	{
		// if there is an existing graph, attempt to determine the position of the new graph below the last graph.
		Length[] newGraphData = splitLastGraphInYAndGetRemainingOriginAndScale(gplSpec);

		// A null result means the last graphBegin lacks an origin or a scale. In that case the new
		// graph uses the full-area default of 2% origin and 96% size and may overlap the graph
		// before it.
		addGraph(gplSpec, newGraphData==null ? getDefaultOriginAndScale() : newGraphData);
	}

	/**
	 * Regardless of the presence of or number of existing graphs, return a default units for Origin and Scale.
	 */
	private Length[] getDefaultOriginAndScale()
	{
		// The order is x origin, y origin, width, height, which is the layout buildLengthArgument
		// reads as the pairs (0,1) and (2,3).
		Length[] lengthData = new Length[4];
		lengthData[0] = new Length(BEGIN_LENGTH);
		lengthData[1] = new Length(BEGIN_LENGTH);
		lengthData[2] = new Length(SCALE_LENGTH);
		lengthData[3] = new Length(SCALE_LENGTH);
		return lengthData;
	}

	/**
	 * Split the last Graph specification in y and get the lengths for a new graph in the freed area.
	 * 
	 * @param gplSpec the GPL Specification which we want to search for an existing graph specification
	 * @return array of four lengths, specifically, (0) graph.x, (1) graph.y, (2) graph.w, (3) graph.h, default lengths if the last graph has no
	 * graphBegin statement, or null if its graphBegin lacks an origin or a scale.
	 */
	private Length[] splitLastGraphInYAndGetRemainingOriginAndScale(Specification gplSpec)
	{
		// Only the last graph is searched, and only its first graphBegin statement counts. If none
		// is found, getDefaultLengthForNewGraph places the new graph in the lower half.
		List gplStatements = gplSpec.getGraph(gplSpec.getGraphCount() - 1).getStatements();
		Statement statement;
		int statementCount = gplStatements.size();
		for(int i = 0; i < statementCount; i++)
		{
			statement = (Statement)gplStatements.get(i);
			if(GplActionHelper.isGraphLabelStatement(statement))
				if(((ProgramStatement)statement).getFunctionCall().getFunction().equals(lib.getFunction("graphBegin")))
				{
					FunctionCall graphBeginFC = ((ProgramStatement)statement).getFunctionCall();
					PrimitiveArgument scaleFuncArg = getArgs(graphBeginFC, "GraphScale");
					return adjustYScaleAndGetLengthsForNewGraph(getArgs(graphBeginFC, "GraphOrigin"), scaleFuncArg);
				}
		}
		return getDefaultLengthForNewGraph();
	}

	/**
	 * Get a default value for a graph Origin and Scale, one that is suitable to appear in the lower half of the chart area.
	 */
	private Length[] getDefaultLengthForNewGraph()
	{
		Length[] lengthData = new Length[4];
		lengthData[0] = new Length(BEGIN_LENGTH);
		// The lower-half default matches the full-area default split in two. It starts at 2% + 46%
		// + 4% = 52% in y, with each half 46% high.
		lengthData[1] = new Length("52%");
		lengthData[2] = new Length("46%");
		lengthData[3] = new Length("46%");
		return lengthData;
	}

	/**
	 * Given a graphOrigin and graphScale primitive arguments from a graphBegin() fuction, get the mutated lengths for this specifying the position of the
	 * a new graph.
	 * This new graph will have an origin offset by the size of the last graph and a scale less then the last graph.
	 * 
	 * @param origin the graphOrigin argument for a graphBegin() function.
	 * @param scale the graphScale argument for a graphBegin() function.
	 * @return an array of four lengths, in order, [0] graph.x, [1] graph.y, [2] graph.width, [3] graph.height, these lengths may be used in the call to
	 * addGraph(Specification, Length[]), or null if either argument is null
	 */
	private Length[] adjustYScaleAndGetLengthsForNewGraph(PrimitiveArgument origin, PrimitiveArgument scale)
	{
		if(origin == null || scale == null)
			return null;

		// Index 1 of graphOrigin is y, while index 0 of graphScale is the width and index 1 the
		// height. Each argument is cast to LengthPrimitive and assumed to hold at least two
		// values.
		LengthPrimitive y = (LengthPrimitive)origin.getPrimitives().get(1);
		List primitives = scale.getPrimitives();
		LengthPrimitive x = (LengthPrimitive)primitives.get(0);
		LengthPrimitive h = (LengthPrimitive)primitives.get(1);

		Length[] ret = new Length[4];
		String unit = y.getUnit();
		// Origin y and scale height can only be added when they share a unit. With mixed units the
		// last graph is left untouched and the new graph takes the fixed lower-half default
		// instead.
		if(unit.equals(h.getUnit()))
		{
			float yf = y.getMetric();
			float half = h.getMetric() / 2;
			// Only the height is halved and written back into the last graph's graphScale, so the
			// old graph keeps its width and origin and shrinks upward. Example: origin y 10% and
			// height 80% give half 40%, a new graph at y 50% with height 40%, and the old graph's
			// height becomes 40%.
			String newY = yf + half + unit;
			String newH = half + unit;
			scale.replaceValue(new LengthPrimitive[]{x, new LengthPrimitive(newH)});
			// The origin x and the width are copied unchanged, so the new graph lines up
			// horizontally with the one it was split from.
			ret[0] = new Length(origin.getPrimitives().get(0).toString());
			ret[1] = new Length(newY);
			ret[2] = new Length(x.toString());
			ret[3] = new Length(newH);
		}
		else
		{
			ret = getDefaultLengthForNewGraph();
		}
		return ret;
	}

	/**
	 * Extract the named member argument (GraphOrigin or GraphScale), if present, from the graphBegin *function call*.
	 * 
	 * @param graphBeginFC graphBegin function call to get the required argument from
	 * @param typeName graphBegin argument to get, either of [GraphOrigin, GraphScale].
	 * @return PrimitiveArguments for the named argument data for the specified graph, or null if not present.
	 */
	private static PrimitiveArgument getArgs(FunctionCall graphBeginFC, String typeName)
	{
		// Returns null when graphBegin has no argument of this type. The caller then treats the
		// graph as unsplittable.
		FunctionCall fc = graphBeginFC.getNamedArgument(lib.getType(typeName));
		if(fc == null)
			return null;
		return (PrimitiveArgument)fc.getArgument();
	}

	/**
	 * Add a graph to the compound specification. This graph is described by the given Origin and Scale parameters, these parameters define the graph origin
	 * and scale relative to the page origin
	 * which are not relative to any already existing graph.
	 * 
	 * @param gplSpec the compound Specification which will get a new graphBegin, graphEnd statement pair attached to it.
	 * @param orignScale array of four Lengths defining the functions graphOrigin(graph.x, graph.y) and graphScale(graph.widht, graph.height) in that
	 * order, for this new Specification.
	 */
	private static void addGraph(Specification gplSpec, Length[] orignScale) throws ArgumentException, StatementMismatchException
	{
		// The new graph is an empty begin/end pair appended at the end of the specification.
		gplSpec.add(buildGraphBeginStatement(orignScale));
		gplSpec.add(buildGraphEndStatement());
	}

	/**
	 * Generate a graphBegin statement object using the provided Length array.
	 * 
	 * @param orignScale array of four lengths used in the construction of the graphOrigin and graphScale args.
	 * @return a GRAPH statement with a graphBegin() function call.
	 * @throws ArgumentException should never occur, it means that the standard usage params for a graphBegin and graphEnd statement where incorrect
	 * @throws StatementMismatchException should never occur, it mean that the params for a standard graphBegin and graphEnd statement where incorrect
	 */
	private static ProgramStatement buildGraphBeginStatement(Length[] orignScale) throws ArgumentException, StatementMismatchException
	{
		StatementLabel l = lib.getStatementLabel("GRAPH");
		PrimitiveArgument origin = buildLengthArgument(orignScale, 0);
		PrimitiveArgument scale = buildLengthArgument(orignScale, 2);
		FunctionCall graphOriginFC = new FunctionCall(lib.getFunction("graphOrigin"), origin);
		FunctionCall graphScaleFC = new FunctionCall(lib.getFunction("graphScale"), scale);
		NamedArgument named = new NamedArgument(graphOriginFC);
		named.addParameter(graphScaleFC);
		FunctionCall graphBeginFC = new FunctionCall(lib.getFunction("graphBegin"), named);
		return new ProgramStatement(l, graphBeginFC);
	}

	/**
	 * Build an array of two primitive lengths, described by all four Lengths and which lengths to use for the primitives (for x and y). This array can
	 * directly
	 * be used a primitive arguments for a graphOrigin or graphScale.
	 * 
	 * @param orignScale array of four Lengths
	 * @param index which of the Lengths to use for the first of two primitive lengths in the return array.
	 * @return a PrimitiveArgument which represents Lengths index, and index+1. Either ((0),(1)) or ((2),(3)).
	 */
	private static PrimitiveArgument buildLengthArgument(Length[] orignScale, int index)
	{
		// The caller must pass index 0 or 2, so that index + 1 still falls inside the array of
		// four.
		LengthPrimitive first = new LengthPrimitive(orignScale[index].toString());
		LengthPrimitive second = new LengthPrimitive(orignScale[index + 1].toString());
		LengthPrimitive params[] = new LengthPrimitive[]{first, second};

		return new PrimitiveArgument(params);
	}

	/**
	 * Generate a graphEnd statement object.
	 * 
	 * @return a GRAPH statement with a graphEnd() function call.
	 * @throws ArgumentException should never occur, it means that the standard usage params for a graphBegin and graphEnd statement where incorrect
	 * @throws StatementMismatchException should never occur, it mean that the params for a standard graphBegin and graphEnd statement where incorrect
	 */
	private static ProgramStatement buildGraphEndStatement() throws StatementMismatchException, ArgumentException
	{
		StatementLabel l = lib.getStatementLabel("GRAPH");
		FunctionCall graphEndFC = new FunctionCall(lib.getFunction("graphEnd"));
		return new ProgramStatement(l, graphEndFC);
	}
	
}
