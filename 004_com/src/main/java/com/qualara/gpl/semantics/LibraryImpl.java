/*
 * Holds the language's named types, statement labels, functions and system constants in four maps
 * keyed by name, filled by the package-level define methods and read through the Library getters.
 * Definitions must come in order: a function's return type must already be defined, because
 * defineFunction resolves it with getType. A failed lookup never returns null; handleNotFound
 * throws CaseSensitiveException when only the letter case differs, or UndefinedException
 * otherwise. getConstant can also create and cache constants on demand for dotted names that end
 * in a quoted string.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class LibraryImpl implements Library
{
  private static final String UNQUOTED_STRING = "\\w+";
  private static final String QUOTED_STRING = "(?>\"[^\"]*)(?>\\\"[^\"]*)*\"";
  private static final String DOT = "\\.";
  /**
   * Matches one or more word-and-dot segments followed by a double-quoted string, for example
   * a.b."x y"; getConstant accepts such names even when they were never defined.
   */
  private static final String PATTERN = "(" + UNQUOTED_STRING + DOT + ")+" + QUOTED_STRING;

  /**
   * Every statement label also registers a Type of the same name here.
   */
  private final Map<String, Type>           types = new HashMap<String, Type>(30);
  private final Map<String, StatementLabel> statementLabels = new HashMap<String, StatementLabel>(20);
  private final Map<String, Function>       functions = new HashMap<String, Function>();
  private final Map<String, SystemConstant> constants =new HashMap<String, SystemConstant>(30);

  /**
   * Orders functions by name.
   */
  private static final Comparator<Function> functionComparator = new Comparator<Function>()
  {
    public int compare(final Function lhs, final Function rhs)
    {
      return lhs.getName().compareTo(rhs.getName());
    }
  };

  public Type

  getType(final String name)
  {
    Type ref = types.get(name);

    // handleNotFound always throws, so a null ref never reaches the return; the other getters rely
    // on the same rule.
    if (ref == null)
    {
      handleNotFound(Type.class, types, name);
    }
    return ref;
  }

  public StatementLabel

  getStatementLabel(final String name)
  {
    StatementLabel ref = statementLabels.get(name);

    if (ref == null)
    {
      handleNotFound(StatementLabel.class, statementLabels, name);
    }
    return ref;
  }

  public Set<StatementLabel>

  getAllStatementLabels()
  {
    // Returns a read-only copy, so labels defined later do not appear in a set already handed out.
    return Collections.unmodifiableSet(new HashSet<StatementLabel>(statementLabels.values()));
  }

    public Function

  getFunction(final String name)
  {
    Function ref = functions.get(name);

    if (ref == null)
    {
      handleNotFound(Function.class, functions, name);
    }
    return ref;
  }

  public SystemConstant

  getConstant(final String name)
  {
    SystemConstant ref = constants.get(name);

    if (ref == null)
    {
      // An aesthetic name without a side suffix falls back to its interior form. For example,
      // aesthetic.x is looked up as aesthetic.x.interior; if that is undefined, the recursive call
      // throws, because that name has no quoted part to match the pattern.
      if (name.startsWith("aesthetic.") && !name.endsWith(".interior") && !name.endsWith(".exterior"))
      {
        return getConstant(name+".interior");
      }

      // The pattern is compiled on every miss.
      final Pattern pattern = Pattern.compile(PATTERN);
      if (pattern.matcher(name).matches())
      {
        // A matching name becomes a new constant and is cached, so later lookups of the same name
        // return the same object.
        ref = new SystemConstant(name);
        constants.put(name, ref);
      }
      else
      {
        handleNotFound(SystemConstant.class, constants, name);
      }
    }
    return ref;
  }

  public Set<SystemConstant>

  getAllConstants()
  {
    // Copy taken at call time, wrapped read-only.
    final Set<SystemConstant> set = new HashSet<SystemConstant>();
    set.addAll(constants.values());
    return Collections.unmodifiableSet(set);
  }

  void defineType

  (final String name)
  {
    if (types.containsKey(name))
    {
      throw new IllegalStateException(this + " already contains Type " + name);
    }
    final Type t = new Type(name);
    types.put(name, t);
  }

  void defineStatementLabel

  (final String name, final Class underlyingClass,
   final Multiplicity multiplicity, final StatementType statementType)
  {
    // Each label gets a Type of the same name, which must not exist yet.
    if (types.containsKey(name))
    {
      throw new IllegalStateException(this + " already contains Type " + name);
    }
    final Type t = new Type(name);
    types.put(name, t);

    if (statementLabels.containsKey(name))
    {
      throw new IllegalStateException(this + " already contains StatementLabel " + name);
    }
    final StatementLabel s = new StatementLabel(name, t, underlyingClass, multiplicity, statementType);

    statementLabels.put(name, s);
  }

  void defineStatementLabel

  (final String name, final StatementType statementType)
  {
    // Shorthand for a label with no underlying class and Multiplicity.NONE.
    defineStatementLabel(name, null, Multiplicity.NONE, statementType);
  }

  void defineFunction

  (final String name, final String returnTypeName, final ArgumentDefinition[] argumentDefinitions)
  {
    // A repeated name throws; the return-type lookup that follows throws if that type was not
    // defined first.
    if (functions.containsKey(name))
    {
      throw new IllegalStateException(this + " already contains Function " + name);

    }
    final Type returnType = getType(returnTypeName);
    final OrdinaryFunction f = new OrdinaryFunction(name, returnType, argumentDefinitions);
    functions.put(name, f);
  }

  void defineFunction

  (final String name, final String returnTypeName, final FunctionValidator validator,
   final ArgumentDefinition[] argumentDefinitions)
  {
    // Same checks as the overload above, with the validator passed to the function.
    if (functions.containsKey(name))
    {
      throw new IllegalStateException(this + " already contains Function " + name);

    }
    final Type returnType = getType(returnTypeName);
    final OrdinaryFunction f =
    new OrdinaryFunction(name, returnType, argumentDefinitions, validator);
    functions.put(name, f);
  }

  void defineFunction

  (final String name, final String returnTypeName, final ArgumentDefinition argumentDefinition)
  {
    // Wraps a single argument definition in a one-element array.
    defineFunction(name, returnTypeName, new ArgumentDefinition[] { argumentDefinition});
  }

  void defineFunction

  (final String name, final String returnTypeName, final FunctionValidator validator,
   final ArgumentDefinition argumentDefinition)
  {
    defineFunction(name, returnTypeName, validator, new ArgumentDefinition[] { argumentDefinition});
  }

  void defineFunction

  (final String name, final String returnTypeName)
  {
    // A function declared with only a return type gets a single primitive argument definition.
    defineFunction(name, returnTypeName, new PrimitiveArgumentDefinition(Primitive.class, 0));
  }

  void defineConstant

  (final String name)
  {
    if (constants.containsKey(name))
    {
      throw new IllegalStateException(this + " already constains Constant " + name);
    }
    // Names starting with aesthetic. are built through Aesthetic.getInstance instead of as a plain
    // SystemConstant.
    final SystemConstant c = name.startsWith("aesthetic.") ? Aesthetic.getInstance(name) : new SystemConstant(name);
    constants.put(name, c);
  }

  public Set<Function>

  getFunctionsForType(final Type type)
  {
    // Scans every function and keeps those whose return type equals the given type; the result is
    // a read-only HashSet.
    assert type != null;

    final Collection<Function> values = functions.values();

    final List<Function> list = new ArrayList<Function>(values.size());
    for (Function function : values)
    {
      if (function.getReturnType().equals(type))
      {
        list.add(function);
      }
    }

    Collections.sort(list, functionComparator);

    return Collections.unmodifiableSet(new HashSet<Function>(list));
  }

  private static void handleNotFound

  (final Class kind, final Map<String, ?> map, final String name)
  {
    // Example: asking for page when only PAGE is defined reports the correctly cased PAGE instead
    // of an undefined name.
    final String caseSensitiveKey = getKeyIgnoreCase(map, name);
    if (caseSensitiveKey != null)
    {
      throw new CaseSensitiveException(kind, name, caseSensitiveKey);
    }
    throw new UndefinedException (kind, name);
  }

  private static String

  getKeyIgnoreCase(final Map<String, ?> map, final String key)
  {
    // Linear scan comparing lower-cased keys. It returns the first match in the map's iteration
    // order, or null if no key matches.
    final String lowerCaseKey = key.toLowerCase();

    for (final String mapKey : map.keySet())
    {
      final String lowerCaseMapKey = mapKey.toLowerCase();

      if (lowerCaseMapKey.equals(lowerCaseKey))
      {
        return mapKey;
      }
    }
    return null;
  }
}
