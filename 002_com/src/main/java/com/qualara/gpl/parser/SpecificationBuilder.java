/*
 * Checks that page and graph begin/end calls nest properly as statements arrive one at a time, and
 * collects each accepted statement into a Specification. The check is a small state machine: the
 * field state holds one of three inner State objects (OUTSIDE, PAGE, GRAPH). Each state's accept
 * looks at the called function and either switches state through setNewState or throws
 * InvalidStatementStructureException. The two flags say whether page and graph blocks must be
 * written explicitly; when they need not be, the constructor starts inside the implied block and
 * finish closes it. Callers must pass every statement to addStatement in order, then call finish,
 * and only then getSpecification.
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

/**
 * This class detects misplaced PAGE or GRAPH begin or end functions, without
 * having to parse the actual <tt>ProgramStatement</tt>s.
 */
final class SpecificationBuilder {

    /**
     * A statement is added only after the current state accepts it, so a statement that triggers
     * an exception never reaches the specification.
     */
    private final Specification specification = new Specification();

    /**
     * When false, a graph block is implied around the contents of a page and no graphBegin or
     * graphEnd may appear.
     */
    private final boolean explicitGraphBlocks;

    /**
     * When false, the whole program is one implied page and no pageEnd may appear.
     */
    private final boolean explicitPageBlocks;

    /**
     * Usage:
     * <code>
     * void addStatement(Statement s){
     * state.accept(s)
     * }
     * </code>
     */
    private State state;

    /**
     * True iff this object has processed all statements.
     */
    private boolean finished = false;

    /**
     * One instance of each state per builder; finish and the constructor compare states by
     * identity.
     */
    private final State OUTSIDE = new OutsideState();
    private final State PAGE = new PageState();
    private final State GRAPH = new GraphState();

    private static final Library lib = GplLibrary.getInstance();

    /**
     * Resolved once by name from the library; statements are classified by equality with these
     * four functions.
     */
    private static final Function graphBeginFunction = lib.getFunction("graphBegin");
    private static final Function graphEndFunction = lib.getFunction("graphEnd");
    private static final Function pageBeginFunction = lib.getFunction("pageBegin");
    private static final Function pageEndFunction = lib.getFunction("pageEnd");

    /**
     * Used by GraphState to separate PAGE statements from graph-level ones.
     */
    private static final StatementLabel pageLabel = lib.getStatementLabel("PAGE");

    /**
     * Start state: with explicit pages, OUTSIDE; with implicit pages but explicit graphs, PAGE;
     * with both implicit, GRAPH.
     */
    SpecificationBuilder(final boolean explicitPageBlocks, final boolean explicitGraphBlocks) {
        this.explicitPageBlocks = explicitPageBlocks;
        this.explicitGraphBlocks = explicitGraphBlocks;
        state = OUTSIDE;
        if (!explicitPageBlocks) {
            state = PAGE;
        }
        if (state == PAGE && !explicitGraphBlocks) {
            state = GRAPH;
        }
    }

    /**
     * Indicates that no more accepts are coming.  If it hasn't happened
     * already, switches from PAGE to OUTSIDE state and GRAPH to PAGE states,
     * to close off the page or graph block, if applicable.
     *
     * @throws InvalidStatementStructureException
     */
    void finish() throws InvalidStatementStructureException {
        // Unwinds implied blocks innermost first. With both flags false and the state at GRAPH, it
        // moves to PAGE and then to OUTSIDE, which succeeds. With explicit pages and the state
        // still at PAGE, it throws because pageEnd is missing.
        if (!explicitGraphBlocks && state == GRAPH) {
            state = PAGE;
        }
        if (!explicitPageBlocks && state == PAGE) {
            state = OUTSIDE;
        }
        if (state == OUTSIDE) {
            finished = true; //good.
        } else if (state == PAGE) {
            throw new InvalidStatementStructureException("Unanchored PAGE block.  PAGE end() is missing.");
        } else if (state == GRAPH) {
            throw new InvalidStatementStructureException(
                    "Unanchored GRAPH block.  GRAPH end() is missing.");
        } else {
            throw new NeverShouldHappenException("Unrecognized state " + state);
        }
    }

    /**
     * Only valid after finish has succeeded, so the returned specification has passed the
     * end-of-input nesting check.
     */
    Specification getSpecification() {
        if (!finished) {
            throw new IllegalStateException("Not finished yet");
        }
        return specification;
    }

    /**
     * Implied blocks are checked here first, since the state objects only handle the explicit
     * forms.
     */
    void addStatement(final Statement s) throws InvalidStatementStructureException {
        //Sanity checks
        if (!explicitPageBlocks && (s instanceof ProgramStatement)) {
            final Function f = ((ProgramStatement) s).getFunctionCall().getFunction();
            // With implied pages a pageEnd can never match a begin, so it is rejected before any
            // state sees it.
            if (f.equals(pageEndFunction)) {
                throw new InvalidStatementStructureException("PAGE end without PAGE begin");
            }
            assert !(f.equals(pageBeginFunction) || f.equals(pageEndFunction));
            //see the OutsideState for where page functions would be
            //dealt with otherwise
        }
        if (!explicitGraphBlocks && (s instanceof ProgramStatement)) {
            final Function f = ((ProgramStatement) s).getFunctionCall().getFunction();
            // The same rule applies to graphEnd when graph blocks are implied.
            if (f.equals(graphEndFunction)) {
                throw new InvalidStatementStructureException("GRAPH end without GRAPH begin");
            }
            //see the OutsideState or PageState for where graph functions
            //would be dealt with otherwise
            assert !(f.equals(graphBeginFunction) || f.equals(graphEndFunction));
        }

        //Now accept the statement.
        state.accept(s);
        // Reached only when accept returned normally, so the state change for this statement has
        // already been made.
        specification.add(s);
    }

    /**
     * Whether the label marks a graph-specification statement, which is allowed only inside a
     * graph block.
     */
    private static final boolean isGraphStatement(final Statement s) {
        return s.getLabel().isGraphStatement();
    }

    /**
     * Inner, non-static class, so setNewState writes the enclosing builder's state field directly.
     */
    private abstract class State {
        private final String name;

        protected State(final String name) {
            assert name != null;
            this.name = name;
        }

        abstract void accept(final Statement s) throws InvalidStatementStructureException;

        final void setNewState(final State newState) {
            assert newState != null;
            state = newState;
        }

        public String toString() {
            return name;
        }
    }

    private final class OutsideState extends State {
        private OutsideState() {
            super("OUTSIDE");
        }

        /**
         * Statements that are not ProgramStatements, such as comments, are accepted in every state
         * without changing it.
         */
        void accept(final Statement s) throws InvalidStatementStructureException {
            if (!(s instanceof ProgramStatement)) {
                return;
            }
            final Function f = ((ProgramStatement) s).getFunctionCall().getFunction();

            //starting a new page if pageBegin
            if (f.equals(pageBeginFunction)) {
                // When graph blocks are implied, opening a page also opens its graph, so control
                // goes straight to GRAPH.
                setNewState(explicitGraphBlocks ? PAGE : GRAPH);
            //no page to end
            } else if (f.equals(pageEndFunction)) {
                throw new InvalidStatementStructureException("PAGE end while not in a page block.  No matching PAGE begin");
            //starting a graph if graphBegin
            } else if (f.equals(graphBeginFunction)) {
                // With explicit pages a graph must sit inside a page; OUTSIDE is reachable with
                // implied pages only after a graphEnd, and there a new graphBegin is allowed.
                if (explicitPageBlocks) {
                    throw new InvalidStatementStructureException("GRAPH start while not in a PAGE block.");
                }
                setNewState(GRAPH);
            } else if (f.equals(graphEndFunction)) {
                throw new InvalidStatementStructureException("GRAPH end while not in a graph block.  No matching GRAPH begin");
            } else if (SpecificationBuilder.isGraphStatement(s)) {
                throw new InvalidStatementStructureException("Graph specification statement specified outside of a GRAPH or PAGE block");
            }
        }
    }

    private final class PageState extends State {
        private PageState() {
            super("PAGE");
        }

        /**
         * Inside an explicit page with explicit graph blocks, only a graphBegin or pageEnd changes
         * the state.
         */
        void accept(final Statement s) throws InvalidStatementStructureException {
            if (!(s instanceof ProgramStatement)) {
                return;
            }
            final Function f = ((ProgramStatement) s).getFunctionCall().getFunction();
            //start a graph block
            if (f.equals(graphBeginFunction)) {
                setNewState(GRAPH);
            //graph end without graph begin
            } else if (f.equals(graphEndFunction)) {
                throw new InvalidStatementStructureException("Unanchored GRAPH block.  End function is missing.");
            //Unmatched page error
            } else if (f.equals(pageBeginFunction)) {
                // Pages do not nest, so a second pageBegin before pageEnd is an error.
                throw new InvalidStatementStructureException("Page end is missing.  New page started without closing last page.");
            //switch to OUTSIDE
            } else if (f.equals(pageEndFunction)) {
                setNewState(OUTSIDE);
            } else if (SpecificationBuilder.isGraphStatement(s)) {
                throw new InvalidStatementStructureException("graph specification statement specified outside of a GRAPH block."
                        + "  This is not allowed when there is at least 1 GRAPH block");
            }
        }

    }

    /**
     * State inside a graph.  Either through an explicit
     * PAGE or GRAPH block, or an implicit GRAPH statement.
     */
    private final class GraphState extends State {
        private GraphState() {
            super("GRAPH");
        }

        void accept(final Statement s) throws InvalidStatementStructureException {
            if (!(s instanceof ProgramStatement)) {
                return;
            }
            final Function f = ((ProgramStatement) s).getFunctionCall().getFunction();
            
            // PAGE-labelled statements can only be valid here when the graph is the one implied by
            // an explicit page.
            if (s.getLabel().equals(pageLabel)) {
                if (explicitGraphBlocks) {
                    throw new InvalidStatementStructureException("PAGE statements are not allowed within a GRAPH block");
                }
                //ending the page
                if (f.equals(pageEndFunction)) {
                    // With graph blocks implied, pageEnd closes the implied graph and the page
                    // together, so control goes straight to OUTSIDE.
                    setNewState(OUTSIDE);
                //starting a page while already in one
                } else if (f.equals(pageBeginFunction)) {
                    throw new InvalidStatementStructureException("Page begin while in page block");
                } else {
                    // Any PAGE function other than begin and end.
                    throw new NeverShouldHappenException("Unrecognized page function: " + f);
                }
            } else {
                assert !(s.getLabel().equals(pageLabel)); //PAGE statements have been taken care of
                if (f.equals(graphBeginFunction)) {
                    // Graphs do not nest, so a graphBegin inside a graph is rejected.
                    throw new InvalidStatementStructureException("Unanchored GRAPH block.  End function is missing.");
                } else if (f.equals(graphEndFunction)) {
                    // graphEnd returns to the enclosing page when pages are explicit; otherwise
                    // control goes to OUTSIDE.
                    setNewState(explicitPageBlocks ? PAGE : OUTSIDE);
                }
            }
        }
    }
}
