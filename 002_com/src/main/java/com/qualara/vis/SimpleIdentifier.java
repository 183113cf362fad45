package com.qualara.vis;

/**
 *         An identifier whose type defaults to "simple".
 */
public class SimpleIdentifier implements Identifier {
  /**
   * The type defaults to "simple" only through the one-argument constructor; the two-argument form
   * stores whatever type it is given, null included.
   */
  private String id;
  private String idType;

  public SimpleIdentifier(String newId) {
    id = newId;
    idType = "simple";
  }
  public SimpleIdentifier(String newId, String newType) {
    id = newId;
    idType = newType;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getIdType() {
    return idType;
  }

  /**
   * There is no parent identifier to simple identifiers
   */
  @Override
  public Identifier getParentIdentifier() {
    return null;
  }

  @Override
  public String toString() {
    return id;
  }

}
