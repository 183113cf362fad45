/*
 * Keeps the name tables behind Library: the package-level define methods fill maps of types,
 * statement labels, functions and constants, and the public getters read them. A failed getter
 * lookup goes through handleNotFound, which always throws and reports a case-insensitive match as
 * a suggestion when one exists. Types must be defined before the functions that return them, and
 * defining a statement label also defines a Type of the same name. getConstant can also add
 * entries during lookup.
 */
package com.qualara.gpl.semantics;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionValidator;
import com.qualara.gpl.syntax.function.OrdinaryFunction;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgumentDefinition;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.statement.Multiplicity;
import com.qualara.gpl.syntax.statement.StatementLabel;
import com.qualara.gpl.syntax.statement.StatementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class LibraryImpl implements Library {
    private static final String UNQUOTED_STRING = "\\w+";
    private static final String QUOTED_STRING = "(?>\"[^\"]*)(?>\\\"[^\"]*)*\"";
    private static final String DOT = "\\.";
    /**
     * Matches one or more word segments, each followed by a dot, then a string that opens and
     * closes with a double quote, e.g. color."Deep Red"; a name without a final quoted part never
     * matches.
     */
    private static final String PATTERN = "(" + UNQUOTED_STRING + DOT + ")+" + QUOTED_STRING;
    private final Map<String,Type> types = new HashMap(30);
    private final Map<String,StatementLabel> statementLabels = new HashMap(20);
    private final Map<String,Function> functions = new HashMap();
    private final Map<String,SystemConstant> constants = new HashMap(30);

    /**
     * Orders functions by name; its only use is the sort in getFunctionsForType.
     */
    private static final Comparator<Function> functionComparator = new Comparator<Function>() {
        public int compare(Function f0, Function f1) {
            return f0.getName().compareTo(f1.getName());
        }
    };
    /**
     * Returns the registered Type or throws UndefinedException, or CaseSensitiveException when
     * only the case differs. It never returns null, because handleNotFound always throws; the
     * other getters follow the same rule.
     */
    public Type getType(String str) {
        Type result = types.get(str);
        if (result == null) {
            handleNotFound(Type.class, types, str);
        }
        return result;
    }
    public StatementLabel getStatementLabel(String str) {
        StatementLabel result = statementLabels.get(str);
        if (result == null) {
            handleNotFound(StatementLabel.class, statementLabels, str);
        }
        return result;
    }
    /**
     * Returns a read-only snapshot, so labels defined later do not appear in a set already handed
     * out.
     */
    public Set<StatementLabel> getAllStatementLabels() {
        return Collections.unmodifiableSet(new HashSet(statementLabels.values()));
    }
    public Function getFunction(String str) {
        Function result = functions.get(str);
        if (result == null) {
            handleNotFound(Function.class, functions, str);
        }
        return result;
    }
    public SystemConstant getConstant(String str) {
        SystemConstant result = constants.get(str);
        if (result == null) {
            // An aesthetic name without a side suffix resolves to its interior form:
            // aesthetic.trim becomes aesthetic.trim.interior. If that is also missing, the error
            // names the suffixed form.
            if (str.startsWith("aesthetic.") && !str.endsWith(".interior") && !str.endsWith(".exterior")) {
                return getConstant(str + ".interior");
            } else if (Pattern.compile(PATTERN).matcher(str).matches()) {
                result = new SystemConstant(str);
                constants.put(str, result);
            } else {
                handleNotFound(SystemConstant.class, constants, str);
            }
        }
        return result;
    }
    public Set<SystemConstant> getAllConstants() {
        Set result = new HashSet();
        result.addAll(constants.values());
        return Collections.unmodifiableSet(result);
    }
    /**
     * A duplicate name throws IllegalStateException instead of replacing the entry.
     */
    void defineType(String name) {
        if (types.containsKey(name)) {
            throw new IllegalStateException(this + " already contains Type " + name);
        }

        types.put(name, new Type(name));
    }
    /**
     * Registers the name both as a Type, so that getType and defineFunction can resolve it, and as
     * a StatementLabel built on that Type. The name must not already be a Type, or
     * IllegalStateException is thrown.
     */
    void defineStatementLabel(String name, Class valueNameSpace, Multiplicity valueMultiplicity,
            StatementType definingStatementType) {
        if (types.containsKey(name)) {
            throw new IllegalStateException(this + " already contains Type " + name);
        }

        Type type = new Type(name);
        types.put(name, type);

        if (statementLabels.containsKey(name)) {
            throw new IllegalStateException(this + " already contains StatementLabel " + name);
        }

        StatementLabel statementLabel = new StatementLabel(name, type, valueNameSpace, valueMultiplicity,
                definingStatementType );
        statementLabels.put(name, statementLabel);
    }
    /**
     * Shorthand for a label that takes no value: a null namespace and Multiplicity.NONE.
     */
    void defineStatementLabel(String name, StatementType definingStatementType) {
        defineStatementLabel(name, null, Multiplicity.NONE, definingStatementType);
    }
    /**
     * The duplicate check runs before the return type lookup. The return type must already be
     * defined; otherwise getType throws UndefinedException and nothing is stored.
     */
    void defineFunction(String name, String returnTypeName, ArgumentDefinition[] argumentDescs) {
        if (functions.containsKey(name)) {
            throw new IllegalStateException(this + " already contains Function " + name);
        }

        Type returnType = getType(returnTypeName);
        OrdinaryFunction function = new OrdinaryFunction(name, returnType, argumentDescs);
        functions.put(name, function);
    }
    /**
     * Same rules as the overload without a validator, but the validator is passed on to
     * OrdinaryFunction.
     */
    void defineFunction(String name, String returnTypeName, FunctionValidator validator,
            ArgumentDefinition[] argumentDescs) {
        if (functions.containsKey(name)) {
            throw new IllegalStateException(this + " already contains Function " + name);
        }
        Type returnType = getType(returnTypeName);
        OrdinaryFunction function = new OrdinaryFunction(name, returnType, argumentDescs, validator);
        functions.put(name, function);
    }
    void defineFunction(String name, String returnTypeName, ArgumentDefinition argumentDesc) {
        defineFunction(name, returnTypeName, new ArgumentDefinition[] { argumentDesc });
    }
    void defineFunction(String name, String returnTypeName, FunctionValidator validator,
            ArgumentDefinition argumentDesc) {
        defineFunction(name, returnTypeName, validator, new ArgumentDefinition[] { argumentDesc });
    }
    /**
     * Uses a single PrimitiveArgumentDefinition built from Primitive.class and 0 as the argument
     * definition.
     */
    void defineFunction(String name, String returnTypeName) {
        defineFunction(name, returnTypeName, new PrimitiveArgumentDefinition(Primitive.class, 0));
    }
    /**
     * Names starting with "aesthetic." come from Aesthetic.getInstance, and all other names get a
     * plain SystemConstant.
     */
    void defineConstant(String name) {
        if (constants.containsKey(name)) {
            throw new IllegalStateException(this + " already constains Constant " + name);
        }
        SystemConstant constant = name.startsWith("aesthetic.") ? Aesthetic.getInstance(name) :
            new SystemConstant(name);
        constants.put(name, constant);
    }
    /**
     * Scans every function and keeps those whose return type equals the argument. Returns a
     * read-only set, which is empty when none match. A null type fails the assertion only when
     * assertions are enabled.
     */
    public Set<Function> getFunctionsForType(Type returnType) {
        assert returnType != null;

        Collection functionCollection = functions.values();
        List<Function> matchingFunctions = new ArrayList(functionCollection.size());

        for (Iterator it = functionCollection.iterator(); it.hasNext(); ) {
            Function function = (Function)it.next();

            if (function.getReturnType().equals(returnType)) {
                matchingFunctions.add(function);
            }
        }
        Collections.sort(matchingFunctions, functionComparator);
        return Collections.unmodifiableSet(new HashSet(matchingFunctions));
    }
    /**
     * Always throws: CaseSensitiveException when some key equals the name ignoring case (for
     * example, looking up color when Color exists), otherwise UndefinedException.
     */
    private static void handleNotFound(Class nameSpace, Map map, String name) {

        String key = getKeyIgnoreCase(map, name);
        if (key != null) {
            throw new CaseSensitiveException(nameSpace, name, key);
        } else {
            throw new UndefinedException(nameSpace, name);
        }
    }
    /**
     * Linear scan comparing lower-cased keys. Returns the first match in the map's iteration
     * order, or null when no key matches.
     */
    private static String getKeyIgnoreCase(Map<String,?> map, String name) {

        String nameLowerCase = name.toLowerCase();
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            String currName = (String)it.next();

            if (currName.toLowerCase().equals(nameLowerCase)) {
                return currName;
            }
        }
        return null;
    }
}
