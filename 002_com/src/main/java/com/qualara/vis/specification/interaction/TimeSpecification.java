package com.qualara.vis.specification.interaction;

/**
 * The specification for adding time behaviors to a graph.
 */
public class TimeSpecification extends InteractionSpecification
{

  /* Attributes */
  private static final String DURATION = "duration";
  /**
   * No reference attributes are passed to the base class, so all four attributes are stored as
   * plain values.
   */
  private static final String WINDOW = "window";
  private static final String DATE_FORMAT_PATTERN = "dateFormatPattern";
  private static final String TIME_ZONE = "timeZone";

  /**
   * Sets the duration of the frames of the interaction.
   * 
   * @param duration The duration
   */
  public void setDuration( Double duration )
  {
    // No range is checked here, so zero or a negative duration is stored as given.
    setAttribute( DURATION, duration );
  }

  /**
   * Gets the duration of the frames of the interaction.
   * 
   * @return The duration
   * @see #setDuration(Double)
   */
  public Double getDuration()
  {
    return getAttributeAsDouble( DURATION );
  }

  /**
   * Sets the width of the moving window.
   * 
   * @param window The width of the window
   */
  public void setWindow( Double window )
  {
    setAttribute( WINDOW, window );
  }

  /**
   * Gets the width of the moving window, or NaN if it is not set.
   * 
   * @see #setWindow(Double) 
   */
  public double getWindow()
  {
    Double window = getAttributeAsDouble( WINDOW );
    // Unlike the other getters this returns a primitive, with NaN marking an unset window; test it
    // with Double.isNaN, because NaN == NaN is false.
    return window == null ? Double.NaN : window;
  }
  
  
  /**
   * Sets the date format pattern of the date variable.
   * 
   * @param datePattern The date format pattern.
   */
  public void setDateFormatPattern(String datePattern)
  {
    // Stored as a plain string and not checked here; an invalid pattern is only found by whatever
    // code later parses it.
    setAttribute( DATE_FORMAT_PATTERN, datePattern );
  }

  /**
   * Gets the date format pattern of the date variable.
   * 
   * @see #setDateFormatPattern(String)
   */
  public String getDateFormatPattern()
  {
    return getAttributeAsString( DATE_FORMAT_PATTERN );
  }
  
  /**
   * Sets the time zone of the date variable.
   * 
   * @param timeZone The timeZone id.
   */
  public void setTimeZone(String timeZone)
  {
    // Stored as a plain string ID with no check that the zone exists.
    setAttribute( TIME_ZONE, timeZone );
  }

  /**
   * Gets the time zone of the date variable.
   * 
   * @return The timeZone id
   * @see #setTimeZone(String)
   */
  public String getTimeZone()
  {
    return getAttributeAsString( TIME_ZONE );
  }

}
