package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.primitive.Aesthetic;

/**
 * This exception is thrown when an unsupported aesthetic is encountered
 */
public final class UnsupportedAestheticException extends Exception {
  public final Aesthetic aesthetic;
  /**
   * Set only by the qualifier constructor; null otherwise.
   */
  public String qualifier;
  /**
   * Create a new UnsupportedAestheticException
   * @param type The unsupported Type
   */
  public UnsupportedAestheticException(Type type) {
    super("Unsupported aesthetic: " + type);
    // The aesthetic is derived from the type by AestheticConverter rather than passed in.
    this.aesthetic = AestheticConverter.convert(type);
  }
  /**
   * Create a new UnsupportedAestheticException
   * @param aes The unsupported aesthetic
   */
  public UnsupportedAestheticException(Aesthetic aes) {
    super("Unsupported aesthetic: " + aes);
    this.aesthetic = aes;
  }

  /**
   * Create a new UnsupportedAestheticException with a qualifier
   * @param aes The unsupported aesthetic
   * @param qualifier A message qualifying the unsupported aesthetic
   */
  public UnsupportedAestheticException(Aesthetic aes, String qualifier) {
    super("Aesthetic " + aes + " not supported because: " + qualifier);
    this.aesthetic = aes;
    this.qualifier = qualifier;
  }
}
