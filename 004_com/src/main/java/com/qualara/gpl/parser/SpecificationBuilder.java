/*
 * Checks that parsed statements nest their PAGE and GRAPH begin and end calls correctly, and
 * collects the accepted statements into a Specification. The parser calls addStatement once per
 * statement in order, then finish, then getSpecification, which throws until finish has succeeded.
 * Three inner State objects form a small state machine that shares and rewrites the builder's
 * state field, deciding which begin or end call or graph statement may come next. When page or
 * graph blocks are implicit, the builder starts already inside them, and finish closes them itself
 * instead of expecting end calls.
 */
package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.util.NeverShouldHappenException;

/*package*/ final class SpecificationBuilder
{
  /**
   * A statement is added only after the current state has accepted it, so a rejected statement
   * never reaches the specification.
   */
  private final Specification specification =   new Specification();
  private final boolean explicitGraphBlocks;
  private final boolean explicitPageBlocks;

  //Available states:
  //OUTSIDE   - neither within GRAPH nor PAGE
  //PAGE      - within PAGE
  //GRAPH     - within GRAPH
  private State state;

  /**
   * Set only by a successful finish, and checked by getSpecification.
   */
  private boolean finished = false;

  /**
   * Each builder gets its own three state objects, and transitions and finish compare against
   * these fields by identity. Instance initializers run before the constructor body, so these are
   * already set when the constructor picks a start state.
   */
  private final State OUTSIDE    = new OutsideState();
  private final State PAGE       = new PageState();
  private final State GRAPH      = new GraphState();

  private static final Library lib = GplLibrary.getInstance();
  private static final Function graphBeginFunction = lib.getFunction("graphBegin");
  private static final Function graphEndFunction  = lib.getFunction("graphEnd");
  private static final Function pageBeginFunction  = lib.getFunction("pageBegin");
  private static final Function pageEndFunction   = lib.getFunction("pageEnd");
  /**
   * GraphState uses this label to recognise page begin and end calls made while a graph is open.
   */
  private static final StatementLabel pageLabel = lib.getStatementLabel("PAGE");

  /*package*/ SpecificationBuilder(final boolean explicitPageBlocks, final boolean explicitGraphBlocks)
  {
    this.explicitPageBlocks = explicitPageBlocks;
    this.explicitGraphBlocks = explicitGraphBlocks;

    //Figure out which state to start in.
    state = OUTSIDE;

    // Start state: explicit pages give OUTSIDE, implicit pages with explicit graphs give PAGE, and
    // both implicit give GRAPH. With explicit pages and implicit graphs the builder stays OUTSIDE,
    // and a PAGE begin later jumps straight to GRAPH.
    if (!explicitPageBlocks)
    {
      state = PAGE;
    }

    if (state == PAGE && !explicitGraphBlocks)
    {
      state = GRAPH;
    }
  }

  /*package*/ void finish() throws InvalidStatementStructureException
  {
    //Correct for implicit page/graph blocks in state to verify they are completed.
    if (!explicitGraphBlocks && state == GRAPH)
    {
      // Implicit blocks never receive an end call, so finish steps back out of them before
      // checking. Example: with explicit pages and implicit graphs, input ending after PAGE begin
      // leaves GRAPH; that becomes PAGE, stays PAGE, and the missing PAGE end is reported.
      state = PAGE;
    }
    if (!explicitPageBlocks && state == PAGE)
    {
      state = OUTSIDE;
    }

    // Only OUTSIDE means every explicit block was closed.
    if (state == OUTSIDE)
    {
      finished = true;
    }
    else if (state == PAGE)
    {
      throw new InvalidStatementStructureException("Unanchored PAGE block.  PAGE end() is missing.");
    }
    else if (state == GRAPH)
    {
      throw new InvalidStatementStructureException("Unanchored GRAPH block.  GRAPH end() is missing.");
    }
    else
    {
      throw new NeverShouldHappenException("Unrecognized state " + state);
    }
  }

  /*package*/ Specification getSpecification()
  {
    if (!finished)
    {
      throw new IllegalStateException("Not finished yet");
    }
    return specification;
  }

  /*package*/ void addStatement(final Statement statement) throws InvalidStatementStructureException
  {
    //With implicit PAGE/GRAPH blocks, explicit end functions are rejected
    //and begin functions are not expected.
    if (!explicitPageBlocks)
    {
      // With implicit pages, a PAGE end can never match a begin, so it is rejected here before any
      // state sees it; a PAGE begin is only guarded by the assertion.
      if (statement instanceof ProgramStatement)
      {
        final Function function = ((ProgramStatement)statement).getFunctionCall().getFunction();
        if (function.equals(pageEndFunction))
        {
          throw new InvalidStatementStructureException("PAGE end without PAGE begin");
        }
        else
        {
          assert !function.equals(pageBeginFunction) && !function.equals(pageEndFunction);
        }
      }
    }
    // The same check for graph end calls when graph blocks are implicit.
    if (!explicitGraphBlocks)
    {
      if (statement instanceof ProgramStatement)
      {
        final Function function = ((ProgramStatement)statement).getFunctionCall().getFunction();
        if (function.equals(graphEndFunction))
        {
          throw new InvalidStatementStructureException("GRAPH end without GRAPH begin");
        }
        else
        {
          assert !function.equals(graphBeginFunction) && !function.equals(graphEndFunction);
        }
      }
    }

    // Runs before the add so that a throwing statement is not recorded; accept may also switch the
    // state for the next call.
    state.accept(statement);
    specification.add(statement);
  }

  /**
   * Graph specification content is accepted only in GRAPH state; OUTSIDE and PAGE both reject it.
   */
  private static final boolean isGraphStatement(final Statement s)
  {
    return s.getLabel().isGraphStatement();
  }

  /**
   * The class is non-static, so setNewState writes the enclosing builder's state field. The name
   * appears only through toString, for example in the unrecognized-state message in finish.
   */
  private abstract class State
  {
    private final String name;
    protected State(final String name)
    {
      assert name != null;
      this.name = name;
    }
    abstract void accept(final Statement s) throws InvalidStatementStructureException;
    
    final void setNewState(final State newState)
    {
      assert newState != null;
      state = newState;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  private final class OutsideState extends State
  {
    private OutsideState() { super("OUTSIDE"); }
    @Override
    void accept(final Statement statement) throws InvalidStatementStructureException
    {
      if (!(statement instanceof ProgramStatement)) return; //Only program statements affect the state.
      
      final Function function = ((ProgramStatement)statement).getFunctionCall().getFunction();
      // PAGE begin leads to PAGE, or straight to GRAPH when graph blocks are implicit, because no
      // GRAPH begin will follow.
      if (function.equals(pageBeginFunction))
      {
        setNewState(explicitGraphBlocks ? PAGE : GRAPH);
      }
      else if (function.equals(pageEndFunction))
      {
        throw new InvalidStatementStructureException("PAGE end while not in a page block.  No matching PAGE begin");
      }
      else if (function.equals(graphBeginFunction))
      {
        // With implicit pages, OUTSIDE is reached after a GRAPH end, so a new GRAPH begin opens
        // another graph on the same implicit page. With explicit pages, a graph must follow a PAGE
        // begin.
        if (explicitPageBlocks)
        {
          throw new InvalidStatementStructureException("GRAPH start while not in a PAGE block.");
        }
        else
        {
          setNewState(GRAPH);
        }
      }
      else if (function.equals(graphEndFunction))
      {
        throw new InvalidStatementStructureException("GRAPH end while not in a graph block.  No matching GRAPH begin");
      }
      else if (isGraphStatement(statement))
      {
        // Graph content with no open block is rejected; any other statement leaves the state at
        // OUTSIDE.
        throw new InvalidStatementStructureException("Graph specification statement specified outside of a GRAPH or PAGE block");
      }
    }
  }

  private final class PageState extends State
  {
    private PageState() { super("PAGE"); }
    @Override
    void accept(final Statement statement) throws InvalidStatementStructureException
    {
      if (!(statement instanceof ProgramStatement)) return; //Only program statements affect the state.

      // Calls not matched below, and statements without a graph label, leave the state at PAGE.
      final Function function = ((ProgramStatement)statement).getFunctionCall().getFunction();
      if (function.equals(pageEndFunction))
      {
        //PAGE begin(); ... PAGE end()
        setNewState(OUTSIDE);
      }
      else if (function.equals(graphBeginFunction))
      {
        //PAGE begin(); GRAPH begin()
        setNewState(GRAPH);
      }
      else if (function.equals(graphEndFunction))
      {
        throw new InvalidStatementStructureException("Unanchored GRAPH block.  End function is missing.");
      }
      else if (function.equals(pageBeginFunction))
      {
       //PAGE begin(); ... PAGE begin()
       throw new InvalidStatementStructureException("Page end is missing.  New page started without closing last page.");
      }
      else if (isGraphStatement(statement))
      {
        //PAGE begin(); enter graph info (outside GRAPH)
        throw new InvalidStatementStructureException("graph specification statement specified outside of a GRAPH block.  This is not allowed when there is at least 1 GRAPH block");
      }
    }
  }

  private final class GraphState extends State
  {
    private GraphState() { super("GRAPH"); }
    @Override
    void accept(final Statement statement) throws InvalidStatementStructureException
    {
      if (!(statement instanceof ProgramStatement)) return; //Only program statements affect the state.

      final Function function = ((ProgramStatement)statement).getFunctionCall().getFunction();
      // Statements with the PAGE label are expected to be only page begin or end calls; any other
      // function with that label is treated as impossible.
      if (statement.getLabel().equals(pageLabel)) //PAGE statement
      {
        // With explicit graphs, the graph has to be closed before the page.
        if (explicitGraphBlocks)
        {
          throw new InvalidStatementStructureException("PAGE statements are not allowed within a GRAPH block");
        }

        //GRAPH begin(); enter graph info; ... PAGE end()
        if (function.equals(pageEndFunction))
        {
          // With implicit graphs, PAGE end closes the implicit graph and the page in one step.
          setNewState(OUTSIDE);
        }
        else if (function.equals(pageBeginFunction))
        {
          //GRAPH begin(); enter graph info; ... PAGE begin(); ..., GRAPH end()
          throw new InvalidStatementStructureException("Page begin while in page block");
        }
        else
        {
          throw new NeverShouldHappenException("Unrecognized page function: " + function);
        }
      }
      else
      {
        assert !statement.getLabel().equals(pageLabel);
        //GRAPH begin(); enter graph info; ... GRAPH end()
        if (function.equals(graphBeginFunction))
        {
          throw new InvalidStatementStructureException("Unanchored GRAPH block.  End function is missing.");
        }
        else if (function.equals(graphEndFunction))
        {
          // Returns to the enclosing explicit page, or to OUTSIDE when pages are implicit; there,
          // OutsideState allows another GRAPH begin.
          setNewState(explicitPageBlocks ? PAGE : OUTSIDE);
        }
      }
    }
  }
}
