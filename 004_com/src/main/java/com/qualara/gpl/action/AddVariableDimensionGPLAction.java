/*
 * Adds a new variable to a single-graph specification as an extra dimension of every position
 * algebra. It first runs the ordinary add-variable action, then either creates a point element for
 * the variable alone or rewrites each existing algebra. A unity dimension is replaced by the
 * variable; otherwise the algebra is crossed with it and the coordinate system is widened. Each
 * rewritten algebra also gets a GUIDE axis labelled with the variable on the dimension it now
 * occupies. The boolean dimensionAdded links the rewrite loop to the later COORD update, which
 * runs once after all algebras have been handled.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.ExpressionBuilder;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.InvalidExpressionException;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementMismatchException;
import com.qualara.vis.specification.action.AddVariableActionSpecification;
import com.qualara.vis.specification.action.AddVariableDimensionActionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <b>Note:</b>This action assumes all the position functions have the same dimensionality.
 */
@Copyright
public class AddVariableDimensionGPLAction implements GplAction
{
	private static final Library lib = GplLibrary.getInstance();
	
	private final AddVariableDimensionActionSpecification spec;
	
	public AddVariableDimensionGPLAction(AddVariableDimensionActionSpecification spec)
	{
		this.spec = spec;
	}
	
	/**
	 * Throws on a null specification or on any graph count other than one, so zero graphs fail as
	 * well as several.
	 */
	public void modify(Specification gplSpec) throws GplActionException
	{
		
		if(gplSpec == null)
			throw new GplActionException("The specification to be modified was null");
		
		if(gplSpec.getGraphCount() != 1) 
			throw new GplActionException("Can only apply an action to a single graph");
		
		// The variable must be declared before any algebra names it, so the add-variable action
		// runs first, even when there are no elements yet.
		invokeAddVariableAction(gplSpec);
		
		// With no ELEMENT statements there is no algebra to extend, so a point element carrying
		// only the variable is created instead.
		if(Specifications.getElementStatements(gplSpec).size() < 1)
		{
			addPoint(gplSpec);
		}
		else
		{
			// Every library function of type Position is tried in turn, and all of its calls
			// anywhere in the specification are rewritten.
			Set positionTypes = lib.getFunctionsForType(lib.getType("Position"));
			
			if(positionTypes.size() < 1)
			{
				throw new GplActionException("Unable to find position type functions");
			}
			
			Iterator typeIter = positionTypes.iterator();
			boolean dimensionAdded = false;
			
			/*
			 * Iterate over all the position functions
			 */
			while(typeIter.hasNext())
			{
				Function function = (Function) typeIter.next();
				List positions = Specifications.getFunctionCalls(gplSpec, function);
				for(int i=0; i < positions.size(); i++)
				{
					FunctionCall position = (FunctionCall) positions.get(i);
					/* Get all the algebra functions */
					List algebras =  FunctionCalls.getFunctionCalls(position, lib.getType("Algebra"));
					
					/*
					 * Iterate over each of the algebra functions
					 * There should be only one, but with statistics and density transformations can be nested 
					 */
					for(int j = 0; j < algebras.size(); j++)
					{
						FunctionCall algebra = (FunctionCall) algebras.get(j);
						
						// The algebra's first primitive argument is taken to be its expression.
						Expression expression = (Expression) algebra.getPrimitiveArgument(0);
					
						int axis = 0;
						try{
							Expression newExpression = null;
							/*
							 * Determine which if any of the dimensions have an expression with just a literal
							 * If there are any, insert the sliceby
							 */
							for(int k = 1; k <= expression.getDimensionCount(); k++)
							{
								// Dimensions are scanned from 1, and only the first one that
								// Expressions.isUnity accepts is replaced; axis records which
								// dimension that was.
								if(Expressions.isUnity(expression, k))
								{
									newExpression = Expressions.setDimensionExpression(expression, k, ExpressionBuilder.build(spec.getVariableName()));
									axis = k;
									break;
								}
							}
							
							// No dimension was a unity mapping, so append the slice by to the end
							if(newExpression == null)
							{
								// Parentheses keep the original algebra intact before it is
								// crossed with the variable, so a*b becomes (a*b)*var.
								newExpression = ExpressionBuilder.build("("+expression.getOriginalExpressionString() + ")*"+spec.getVariableName());
							}
							
							// The algebra is not edited in place; a new call to the same function
							// replaces it in its parent's named argument.
							FunctionCall replaceExpression = new FunctionCall(algebra.getFunction(), new PrimitiveArgument(newExpression));
							NamedArgument args = (NamedArgument) algebra.getParent().getArgument();
							args.replaceParameter(replaceExpression);
							
							// A new variable was not used to slice by a dimension, thus need to adjust the coordinate system
							if(axis == 0)
							{
								// This flag is the only trigger for the COORD update after the
								// loops; a unity replacement leaves the dimension count unchanged
								// and needs no update.
								dimensionAdded = true;
								/*
								 * Newly sliced by dimension will take on the last dimension value for the expression
								 */
								axis = newExpression.getDimensionCount();
							}
							
						}catch(InvalidExpressionException e){
							throw new GplActionException(e);
						}catch(ArgumentException e)
						{
							throw new GplActionException(e);
						}
						
						
						// Runs once per rewritten algebra, so each algebra adds its own GUIDE
						// statement.
						addAxisGuide(gplSpec, axis);
					}
				}
			}
			
			// The flag is checked once after every position has been handled, so the coordinate
			// update is made only once.
			if(dimensionAdded)
			{
				incrementCoordDimFunction(gplSpec);
			}
		}
	}
	
	/**
	 * Increments the dimensions of the COORD statement, or adds one if none exists and there are three or more dimensions
	 */
	private void incrementCoordDimFunction(Specification gplSpec) throws GplActionException
	{
		// More than one COORD statement is rejected. With none, a COORD rect(dim(...)) is created
		// only when the positions have three or more dimensions.
		List coords = Specifications.getStatements(gplSpec, lib.getStatementLabel("COORD"));
		
		if(coords.size() > 1)
		{
			throw new GplActionException("More then one COORD statement in GPL Specification.  This should not be allowed.");
		}
		
		if(coords.size() == 0)
		{
			try{
				int dimCount = determineMaxPositionDimensionality(gplSpec);
				// A rect coordinate system without a dim function is left implicit for one or two
				// dimensions, so nothing is added below three.
				if(dimCount >= 3){
					FunctionCall dim = createDimFunction(dimCount);
					FunctionCall newRect = new FunctionCall(lib.getFunction("rect"), new NamedArgument(dim));
					
					gplSpec.add(new ProgramStatement(lib.getStatementLabel("COORD"), newRect));
					
				}
			}catch(ArgumentException e)
			{
				throw new GplActionException(e);
			}catch(StatementMismatchException e)
			{
				throw new GplActionException(e);
			}
		}
		else
		{
			incrementExistingCoord(gplSpec, (ProgramStatement) coords.get(0));
		}
	}
	
	/**
	 * Builds dim(1, ..., dimCount); for example, dimCount 3 gives dim(1,2,3).
	 */
	private FunctionCall createDimFunction(int dimCount)throws GplActionException
	{
		DimensionPrimitive[] dims = new DimensionPrimitive[dimCount];
		
		for(int i = 0; i < dims.length; i++)
		{
			dims[i] = new DimensionPrimitive(i + 1);
		}
		
		FunctionCall dimFunc = null;
		try{
			dimFunc = new FunctionCall(lib.getFunction("dim"), new PrimitiveArgument(dims));
		}catch(ArgumentException e)
		{
			throw new GplActionException(e);
		}
		return dimFunc;
	}
	
	/**
	 * Determines the maximum dimension count among the position functions in the GPL Specification
	 */
	private int determineMaxPositionDimensionality(Specification gplSpec) throws GplActionException
	{
		// Returns 0 when there are no element statements.
		List elements = Specifications.getElementStatements(gplSpec);

		ProgramStatement element;
		FunctionCall position;
		int dimCount = 0;
		
		for(int i = 0; i < elements.size(); i++)
		{
			element = (ProgramStatement) elements.get(i);
			position = element.getFunctionCall();
			position = position.getNamedArgument(lib.getType("Position"));
			
			List algebras = FunctionCalls.getFunctionCalls(position, lib.getType("Algebra"));
			
			// Each element's Position argument must hold exactly one Algebra call, nested ones
			// included; zero or several cause an exception.
			if(algebras.size() != 1)
			{
				throw new GplActionException("There must be at least one FunctionCall of type Algebra in a element statement.");
		}
			Expression positionExpression = (Expression)((FunctionCall)algebras.get(0)).getPrimitiveArgument(0);
			
			if(positionExpression.getDimensionCount() > dimCount)
			{
				dimCount = positionExpression.getDimensionCount();
			}
		}
		
		return dimCount;
	}
	
	/**
	 * Either adds a dim function to an existing COORD, or appends one more dimension to the dim
	 * function it already has.
	 */
	private void incrementExistingCoord(Specification gplSpec, ProgramStatement coordStatement) throws GplActionException
	{
		FunctionCall coord = coordStatement.getFunctionCall();
		List dimFunctions = FunctionCalls.getFunctionCalls(coord, lib.getType("Dim"));
		PrimitiveArgument dimArgument = null;
		List dims = null;
		int maxDim = 1;
		
		// Several Dim calls inside the COORD statement cause an exception.
		if(dimFunctions.size() > 1)
		{
			throw new GplActionException("There should only be a single Dim FunctionCall in a COORD statement.");
		}
		
		if(dimFunctions.size() == 0)
		{
			/*
			 * Without a dim function a rect coordinate system only displays the first two dimensions,
			 * so a dim function is needed for three or more dimensions or for other coordinate systems
			 */
			
			int dimCount = determineMaxPositionDimensionality(gplSpec);
			
			// Outside rect, a dim function is always added; for rect, only when there are three or
			// more dimensions. The method then returns without appending anything.
			if(dimCount >= 3 || !coord.getFunction().equals(lib.getFunction("rect")))
			{
				FunctionCall dim = createDimFunction(dimCount);
				NamedArgument rectArg = (NamedArgument) coord.getArgument();
				rectArg.addParameter(dim);
			}
			return;
		}
		else
		{
			dimArgument = (PrimitiveArgument) ((FunctionCall) dimFunctions.get(0)).getArgument();
		}
		
		// The new dimension is appended to the list returned by getPrimitives, after the highest
		// first dimension found.
		dims = dimArgument.getPrimitives();
		
		/*
		 * Determine the maximum dimension and then increment it
		 */
		for(int i = 0; i < dims.size(); i++)
		{
			DimensionPrimitive dim = (DimensionPrimitive) dims.get(i);
			// maxDim starts at 1 and is raised by larger first dimensions; for dim(1,2) it ends at
			// 2, so DimensionPrimitive 3 is appended.
			if(dim.getFirstDim() > maxDim)
			{
				maxDim = dim.getFirstDim();
			}
		}
		
		
		/*
		 * Add on an extra dimensions onto the coord function to increment the dimension count
		 */
		dims.add(new DimensionPrimitive(maxDim + 1));
	}
	
	/**
	 * The add-variable action gets the same name, unit and source fields as this action's
	 * specification, so the variable it declares matches the one written into the algebras.
	 */
	private void invokeAddVariableAction(Specification gplSpec) throws GplActionException
	{
		AddVariableActionSpecification addVarSpec = new AddVariableActionSpecification();
		addVarSpec.setVariableName(spec.getVariableName());
		addVarSpec.setUnit(spec.getUnit());
		addVarSpec.setSourceType(spec.getSourceType());
		addVarSpec.setSourceLocation(spec.getSourceLocation());
		addVarSpec.setSourceFieldName(spec.getSourceFieldName());
		
		// Any exception from the created action passes straight to the caller, and no algebra has
		// been touched at that point.
		GplAction gplAction = ActionFactory.createGplAction(addVarSpec);
		
		if(gplAction == null)
		{
			throw new GplActionException("Unable to retrieve AddVariableGplAction.");
		}
		
		gplAction.modify(gplSpec);
		
	}
	
	private void addAxisGuide(Specification gplSpec, int axisDimension) throws GplActionException
	{
		try
		{
			// Builds GUIDE axis(dim(axisDimension), labelLiteral(variableName)), which puts the
			// variable name on the axis of that dimension.
			FunctionCall dim = new FunctionCall(lib.getFunction("dim"), new PrimitiveArgument(new DimensionPrimitive(axisDimension)));
			FunctionCall label = new FunctionCall(lib.getFunction("labelLiteral"), new PrimitiveArgument(spec.getVariableName()));
			FunctionCall axisFunc = new FunctionCall(lib.getFunction("axis"), new NamedArgument(dim, label));
			
			gplSpec.add(new ProgramStatement(lib.getStatementLabel("GUIDE"), axisFunc));
			
		}catch(ArgumentException e)
		{
			throw new GplActionException(e);
		}catch(StatementMismatchException e)
		{
			throw new GplActionException(e);
		}
	}
	
	
	/**
	 * Adds a point with algebra(variableName) to the current specification
	 */
	private void addPoint(Specification gplSpec) throws GplActionException
	{
		try
		{
			// Builds ELEMENT point(position(algebra(variableName))), a one-dimensional element
			// that shows only the new variable.
			PrimitiveArgument expressionPrimitive = new PrimitiveArgument(ExpressionBuilder.build(spec.getVariableName()));
			FunctionCall algebraFunc = new FunctionCall(lib.getFunction("algebra"), expressionPrimitive);
			FunctionCall position = new FunctionCall(lib.getFunction("position"), new NamedArgument(algebraFunc));
			FunctionCall padPoint = new FunctionCall(lib.getFunction("point"), new NamedArgument(position));
			
			gplSpec.add(new ProgramStatement(lib.getStatementLabel("ELEMENT"), padPoint));
		
			// The point's only dimension is 1, so the guide for the variable goes on that axis.
			addAxisGuide(gplSpec, 1);
		}
		catch(GplSyntaxException e)
		{
			throw new GplActionException(e);
		}
		catch(InvalidExpressionException e)
		{
			throw new GplActionException(e);
		}
	}
	
}
