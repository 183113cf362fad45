package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for type-safe enumerations. Each instance registers itself
 * by name under its class, so it can be looked up later.
 *
 * Subclasses should follow this pattern closely.
 */
public abstract class EnumeratedType
{
  private final String name;

  /**
   * Registration and lookup both key by Class.toString(), so the two must use the same form. Inner
   * maps keep registration order.
   */
  private static final Map<String, Map<String, EnumeratedType>> map = new LinkedHashMap<String, Map<String, EnumeratedType>>();


  /**
   * Use for on-the-fly initialization without populating the map.
   */
  protected EnumeratedType() {
    // Never registered, so it cannot clash with real members or appear among them.
    name = "initializer";
  }


  protected EnumeratedType(final String name)
  {
    this.name = name;
    final String className = getClass().toString();

    Map<String, EnumeratedType> typeMap = map.get(className);
    if (typeMap == null) {
      typeMap = new LinkedHashMap<String, EnumeratedType>();
      map.put(className, typeMap);
    }

    // A second member with the same name in one class fails during class initialization.
    if (typeMap.containsKey(name)) {
      throw new RuntimeException("DUPLICATE KEY: " + name + " for " + className);
    }

    typeMap.put(name, this);
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof EnumeratedType)) return false;

    final EnumeratedType enumeratedType = (EnumeratedType) o;

    // Only names are compared, so members of different subclasses with the same name are equal.
    return name.equals(enumeratedType.name);
  }

  @Override
  public int hashCode()
  {
    return name.hashCode();
  }

  /**
   * A null name gives null. An unknown name throws, listing the valid members.
   */
  public static <T extends EnumeratedType> T get(final String name, final Class<T> c) {
    if (name == null)
      return null;

    Map typeMap = getTypeMap(c);
    if (typeMap != null) {
      T type = (T) typeMap.get(name);
      if (type == null) {
        throw new SpecificationException("'" + name + "' is not a member of " + c.getName() + ": " + typeMap);
      }
      return type;
    } else {
      throw new SpecificationException(c.getName() + " is not an EnumeratedType");
    }
  }

  private static Map<String, EnumeratedType> getTypeMap(final Class c) {
    Map<String, EnumeratedType> typeMap = map.get(c.toString());
    if (typeMap == null) {
      // force the type to initialize by using reflection
      try {
        // Class.forName initializes the class, running its static fields, which register the
        // members.
        Class<?> aClass = Class.forName(c.getName());

        // double check that it is working properly
        if (aClass.getFields().length == 0) {
          throw new IllegalStateException();
        }

        // This should not be null since we reflectively initialized the class
        typeMap = map.get(c.toString());
      } catch (ClassNotFoundException e) {
        // really shouldn't happen if we reflectively just loaded it, but you never know.
        throw new IllegalStateException("Class is already loaded - we're just initializing, " +
            "so this shouldn't happen.");
      }
    }
    return typeMap;
  }

    public static Enumeration getEnumeration(final Class c) {
    final Map<String, EnumeratedType> m = getTypeMap(c);
    final Collection<EnumeratedType> valueCollection = m.values();

    // Elements come in registration order.
    return Collections.enumeration(valueCollection);
  }

  public static boolean contains(final Class c, final String name) {
    final Map typeMap = getTypeMap(c);
    if (typeMap == null) {
      throw new IllegalStateException();
    }

    final EnumeratedType type = (EnumeratedType) typeMap.get(name);
    return type != null;
  }
}
