/*
 * A fixed set of four server types, each pairing a name with a MIME type. Each constructor call
 * registers its instance in two static maps, so valueOf can find a type by its exact name or by
 * its MimeType.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.MimeType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServerType {
  
  /**
   * These maps must be declared before the constants. Static initializers run in textual order, so
   * the constructors' put calls would otherwise hit null maps.
   */
  private static Map nameLookUp     = new HashMap();
  private static Map mimeTypeLookUp = new HashMap();
  
  public static final ServerType SAS        = new ServerType("SAS",        "application/x-vnd.spss-sas-serverdef");
  public static final ServerType SPSS       = new ServerType("SPSS",       "application/x-vnd.spss-spss-serverdef");
  public static final ServerType CLEMENTINE = new ServerType("CLEMENTINE", "application/x-vnd.spss-clementine-serverdef");
  public static final ServerType REPOSITORY = new ServerType("REPOSITORY", "application/x-vnd.spss-repository-serverdef");
  
  private MimeType mimeType = new MimeType();
  private String name;
  
  private ServerType(String name, String mimeType) {
    this.mimeType.setValue(mimeType);
    ServerType.nameLookUp.put(name, this);
    // Lookup by MimeType depends on how MimeType defines equals and hashCode, because the key is
    // the MimeType object and not its string.
    ServerType.mimeTypeLookUp.put(this.mimeType, this);
    this.name = name;
  }
  
  MimeType getMimeType() {
    return this.mimeType;
  }
  
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (that == null || (!(that instanceof ServerType))) {
      return false;
    }
    else {
      // Two instances are equal when their names match.
      return this.toString().equals(that.toString());
    }
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public String toString() {
    return this.name();
  }

  public String name() {
    return this.name;
  }

  /**
   * Matching is exact and case-sensitive, so "sas" throws while "SAS" returns SAS.
   */
  public static ServerType valueOf(String name) {
    ServerType toReturn = (ServerType) nameLookUp.get(name);
    if (toReturn == null) {
      throw new IllegalArgumentException(name + " - does not correspond to a valid server type.");
    }
    return toReturn;
  }

  static ServerType valueOf(MimeType mimeType) {
    ServerType toReturn = (ServerType) mimeTypeLookUp.get(mimeType);
    if (toReturn == null) {
      throw new IllegalArgumentException(mimeType.getValue() + " - does not correspond to a valid server type.");
    }
    return toReturn;
  }

  public static java.util.Collection values() {
    // Returns a read-only view that follows HashMap order, not declaration order.
    return Collections.unmodifiableCollection(ServerType.nameLookUp.values());
  }
}
