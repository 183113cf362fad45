/*
 * A mutable holder for a named server's host, port and output path. Equality, hashing and toString
 * all depend on the definition name alone, so two definitions with the same name but different
 * hosts are equal. A definition with a null name throws NullPointerException from equals and
 * hashCode.
 */
package com.qualara.repository.client.application;

public class ServerDefinition {
  
  /**
   * Inclusive bounds that setPortNumber enforces.
   */
  public static final int MIN_VALUE = 0;
  public static final int MAX_VALUE = 65535;

  private String definitionName = null;
  private String hostName       = null;
  /**
   * The default of 0 lies inside the allowed range.
   */
  private int    portNumber     = 0;
  private String outputPath     = null;
  
  public String getDefinitionName() {
    return definitionName;
  }
  
  public void setDefinitionName(String definitionName) {
    this.definitionName = definitionName;
  }
  
  public String getHostName() {
    return hostName;
  }
  
  public void setHostName(String hostName) {
    this.hostName = hostName;
  }
  
  public String getOutputPath() {
    return outputPath;
  }
  
  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }
  
  public int getPortNumber() {
    return portNumber;
  }
  
  public void setPortNumber(int portNumber) {
    // For example, 65535 is stored, while 65536 or -1 throws and leaves the previous value
    // unchanged.
    if (portNumber >= ServerDefinition.MIN_VALUE && portNumber <= ServerDefinition.MAX_VALUE) {
      this.portNumber = portNumber;
    }
    else {
      StringBuffer buff = new StringBuffer();
      buff.append("Illegal port number entered.  Port number provided was ");
      buff.append(portNumber);
      buff.append(" but valid ranges are between ");
      buff.append(ServerDefinition.MIN_VALUE);
      buff.append(" and ");
      buff.append(ServerDefinition.MAX_VALUE);
      buff.append(".");
      throw new IllegalArgumentException(buff.toString());
    }
  }
  
  public boolean equals(Object that) {
    if (that == this) {
      return true;
    }
    if (that == null || (!(that instanceof ServerDefinition))) {
      return false;
    }
    else {
      return this.getDefinitionName().equals(((ServerDefinition) that).getDefinitionName());
    }
  }

  public int hashCode() {
    return getDefinitionName().hashCode();
  }

  public String toString() {
    return getDefinitionName();
  }

  /**
   * Copies all four fields; the port passes setPortNumber's check again, which cannot fail because
   * the stored value is already in range.
   */
  protected ServerDefinition cloneMe() {
    ServerDefinition clone = new ServerDefinition();
    clone.setDefinitionName(this.getDefinitionName());
    clone.setHostName(this.getHostName());
    clone.setOutputPath(this.getOutputPath());
    clone.setPortNumber(this.getPortNumber());
    return clone;
  }
}
