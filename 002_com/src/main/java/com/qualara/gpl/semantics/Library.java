/*
 * Read side of the name tables used in semantic checks. Each single-name lookup declares
 * UndefinedException for unknown names, the getAll methods return every label or constant, and
 * getFunctionsForType selects functions by return type.
 */
package com.qualara.gpl.semantics;

import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.StatementLabel;

import java.util.Set;

public interface Library {
    
    Type getType(String name) throws UndefinedException;
    StatementLabel getStatementLabel(String name) throws UndefinedException;
    Set<StatementLabel> getAllStatementLabels();
    Function getFunction(String name) throws UndefinedException;
    SystemConstant getConstant(String name) throws UndefinedException;
    Set<SystemConstant> getAllConstants();
    Set<Function> getFunctionsForType(Type type);
}
