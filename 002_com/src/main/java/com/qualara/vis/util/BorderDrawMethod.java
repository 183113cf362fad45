package com.qualara.vis.util;

/**
 * This enumeration describes a variety of border drawing methods.
 *
 */
public enum BorderDrawMethod {
  /** No border at all */
  NONE,
  /**
   * Has no doc comment of its own, so its meaning is set by how drawing code treats it.
   */
  NORMAL,
  /** Single-thickness, solid border */
  SOLID,
  /** Dashed border */
  DASHED,
  /** Thick border */
  THICK,
  /** Thin border */
  THIN,
  /** Double border */
  DOUBLE,
  /** Etched low border */
  ETCH_LOWERED,
  /** Etched high border */
  ETCH_RAISED
}
