package com.qualara.vis.util.format;

import java.util.Date;

/** This public interface describes the services available
 * to classes wishing to provide format (and parse) services
 * for instances of java.util.Date.
 *
 */

public interface DateFormatter {

/** given an instance of java.util.Date, return the
 * datum that represents that date.
 *
 * @param aDate Date
 */

  public  double  dateToDouble(Date aDate);


/** return an instance of java.util.Date represented by
 * the input datum
 *
 * @param aDate double
 */

  public  Date  doubleToDate(double aDate); 

}
