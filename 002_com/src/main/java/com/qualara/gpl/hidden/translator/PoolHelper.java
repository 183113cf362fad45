package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper method for Pool
 *
 */
public final class PoolHelper
    {
    /**
     * Returns the statements with the given label in the pool's graph that have an Aesthetic argument.
     * 
     * @param label
     * @param aPool
     * @param library
     * @return
     */
    public static ProgramStatement[] getAestheticStatements(StatementLabel label, Pool aPool, Library library)
        {
        // k always equals list.size(), so each add appends and the statement order is kept.
        int k = 0;
        List<ProgramStatement> list = new ArrayList<ProgramStatement>();

        List<Statement> aList = Specifications.getStatements(aPool.graphSpec, label);
        for (ProgramStatement statement : (List<ProgramStatement>) (List) aList)
            {
            FunctionCall fc = statement.getFunctionCall();

            // Statements without an Aesthetic argument, such as position scales, are left out; no
            // matches gives an empty array.
            if (null == fc.getNamedArgument(library.getType("Aesthetic")))
                continue;
            list.add(k++, statement);
            }

        return list.toArray(new ProgramStatement[list.size()]);
        }
    }
