/*
 * Models the six places an axis can sit as constant anonymous subclasses: X, Y and Z, plus an
 * opposite of each. The constructor is private, so no other instances can be made. Each constant
 * fixes an index and a dimension handed to Location, a handedness sign and a name. The X and Y
 * pairs also carry four endpoint values. The four abstract methods supply the title strip, the
 * default label settings, a unit plane at a fixed coordinate, and whether the constant is the
 * opposite side. Each opposite constant reuses its base constant's plane, and the Z pair has no
 * title bounds.
 */
package com.qualara.vis.model.location;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.geom.Rectangle2D;

/**
 * Anything related to the "placing" of axis, including how much space
 * to allocate, rendering, decisecting, etc
 */
public abstract class AxisLocation extends Location
{

  /**
   * Four values for each X or Y constant and null for Z and ZOPPOSITE. The X pair both start 0, 1
   * and differ in their last two values (1, 1 versus 0, 0). The Y pair both end 0, 1 and differ in
   * their first two values (1, 1 versus 0, 0).
   */
  private final float[] endPoints ;
  /**
   * Either -1 or 1 in the shown constants: X, YOPPOSITE and ZOPPOSITE use -1, while XOPPOSITE, Y
   * and Z use 1. A plain axis and its opposite therefore always carry opposite signs.
   */
  private final float   handedness ;
  /**
   * Returned by toString; each constant passes its own field name here.
   */
  private final String  name ;

  /**
   * Constructor.
   */
  private AxisLocation( int index, int dimension, float handedness, String name, float[] endpoints )
  {
    // Location receives dimension first and index second, the reverse of this constructor's
    // parameter order. Index runs 0 to 5 across the constants, and dimension is 0, 1 or 2, shared
    // by each plain and opposite pair.
    super( dimension, index ) ;
    this.handedness = handedness ;
    this.name = name ;
    // The array is stored as given, not copied, and getEndpoints later hands out this same
    // reference.
    this.endPoints = endpoints ;
  }

  /** x = [0,1] */
  public static final AxisLocation X = new AxisLocation( 0, 0, -1, "X",
                                                         new float[]{ 0, 1, 1, 1 } )
                                     {
                                       // Puts the title in a full-width strip of height
                                       // titleHeight along the max-Y edge of axisBounds. For
                                       // bounds (10, 20, 100, 50) and height 8 the strip is (10,
                                       // 62, 100, 8).
                                       public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                          double titleHeight )
                                       {
                                         return new Rectangle2D.Double( axisBounds.getX(),
                                                                        axisBounds.getMaxY() - titleHeight,
                                                                        axisBounds.getWidth(),
                                                                        titleHeight ) ;
                                       }

                                       public LabelLocation getDefaultLocation()
                                       {
                                         // Only the last argument varies between constants: 0 here
                                         // and for XOPPOSITE, Z and ZOPPOSITE, -π/2 for Y and π/2
                                         // for YOPPOSITE.
                                         return new LabelLocation( 1, 0, 500, new Double( 0 ) ) ;
                                       }

                                       public PointArray makeConstantUnitPlane( float v )
                                       {
                                         // Row 0, this axis' dimension, holds v in all four
                                         // columns, while rows 1 and 2 step through (0,0), (1,0),
                                         // (1,1), (0,1). With v = 0.5 the columns read (0.5,0,0),
                                         // (0.5,1,0), (0.5,1,1), (0.5,0,1).
                                         return new PointArray( new float[][]
                                         {
                                           {
                                             v, v, v, v
                                           },
                                           {
                                             0, 1, 1, 0
                                           },
                                           {
                                             0, 0, 1, 1
                                           } } ) ;
                                       }

                                       // Separates X from XOPPOSITE, which share dimension 0 and
                                       // the same plane.
                                       public boolean isOpposite()
                                       {
                                         return false ;
                                       }
                                     } ;
  /** Opposite X */
  public static final AxisLocation XOPPOSITE = new AxisLocation( 1, 0, 1, "XOPPOSITE",
                                                                 new float[]{ 0, 1, 0, 0 } )
                                             {
                                               public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                                  double titleHeight )
                                               {
                                                 // The same strip as X, but along the min-Y edge;
                                                 // bounds (10, 20, 100, 50) with height 8 give (10,
                                                 // 20, 100, 8).
                                                 return new Rectangle2D.Double( axisBounds.getX(),
                                                                                axisBounds.getMinY(),
                                                                                axisBounds.getWidth(),
                                                                                titleHeight ) ;
                                               }

                                               public LabelLocation getDefaultLocation()
                                               {
                                                 return new LabelLocation( 1, 0, 500,
                                                                           new Double( 0 ) ) ;
                                               }

                                               public PointArray makeConstantUnitPlane( float v )
                                               {
                                                 // Delegates, so both X constants yield an identical
                                                 // plane for any v. Only title bounds, endpoints,
                                                 // handedness and isOpposite set the pair apart.
                                                 return X.makeConstantUnitPlane( v ) ;
                                               }

                                               public boolean isOpposite()
                                               {
                                                 return true ;
                                               }
                                             } ;

  /** y = [0,1] */
  public static final AxisLocation Y = new AxisLocation( 2, 1, 1, "Y",
                                                         new float[]{ 1, 1, 0, 1 } )
                                     {
                                       public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                          double titleHeight )
                                       {
                                         // A full-height strip of width titleHeight at the min-X
                                         // edge; bounds (10, 20, 100, 50) with height 8 give (10,
                                         // 20, 8, 50).
                                         return new Rectangle2D.Double( axisBounds.getX(),
                                                                        axisBounds.getY(),
                                                                        titleHeight,
                                                                        axisBounds.getHeight() ) ;
                                       }

                                       public LabelLocation getDefaultLocation()
                                       {
                                         return new LabelLocation( 1, 0, 500, new Double( -Math.PI / 2 ) ) ;
                                       }

                                       public PointArray makeConstantUnitPlane( float v )
                                       {
                                         // Here row 1, the Y dimension, holds v, and rows 0 and 2
                                         // trace the corners (0,0), (1,0), (1,1), (0,1).
                                         return new PointArray( new float[][]
                                         {
                                           {
                                             0, 1, 1, 0
                                           },
                                           {
                                             v, v, v, v
                                           },
                                           {
                                             0, 0, 1, 1
                                           } } ) ;
                                       }

                                       public boolean isOpposite()
                                       {
                                         return false ;
                                       }
                                     } ;

  /** Opposite Y */
  public static final AxisLocation YOPPOSITE = new AxisLocation( 3, 1, -1, "YOPPOSITE",
                                                                 new float[]{ 0, 0, 0, 1 } )
                                             {
                                               public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                                  double titleHeight )
                                               {
                                                 // A full-height strip of width titleHeight against
                                                 // the max-X edge; bounds (10, 20, 100, 50) with
                                                 // height 8 give (102, 20, 8, 50).
                                                 return new Rectangle2D.Double( axisBounds.getMaxX()
                                                                                        - titleHeight,
                                                                                axisBounds.getY(),
                                                                                titleHeight,
                                                                                axisBounds.getHeight() ) ;
                                               }

                                               public LabelLocation getDefaultLocation()
                                               {
                                                 return new LabelLocation( 1, 0, 500,
                                                                           new Double( Math.PI / 2 ) ) ;
                                               }

                                               public PointArray makeConstantUnitPlane( float v )
                                               {
                                                 // Gives the same plane as Y for any v.
                                                 return Y.makeConstantUnitPlane( v ) ;
                                               }

                                               public boolean isOpposite()
                                               {
                                                 return true ;
                                               }
                                             } ;

  /** z = [0,1] */
  public static final AxisLocation Z = new AxisLocation( 4, 2, 1, "Z", null )
                                     {
                                       public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                          double titleHeight )
                                       {
                                         // The Z constants have no title strip. Any caller that
                                         // may hold Z or ZOPPOSITE must avoid this method or
                                         // handle UnsupportedOperationException.
                                         throw new UnsupportedOperationException() ;
                                       }

                                       public LabelLocation getDefaultLocation()
                                       {
                                         return new LabelLocation( 1, 0, 500, new Double( 0 ) ) ;
                                       }

                                       public PointArray makeConstantUnitPlane( float v )
                                       {
                                         // Row 2, the Z dimension, holds v, and rows 0 and 1 trace
                                         // the corners (0,0), (1,0), (1,1), (0,1).
                                         return new PointArray( new float[][]
                                         {
                                           {
                                             0, 1, 1, 0
                                           },
                                           {
                                             0, 0, 1, 1
                                           },
                                           {
                                             v, v, v, v
                                           } } ) ;
                                       }

                                       public boolean isOpposite()
                                       {
                                         return false ;
                                       }
                                     } ;

  /** Opposite Z */
  public static final AxisLocation ZOPPOSITE = new AxisLocation( 5, 2, -1, "ZOPPOSITE", null )
                                             {
                                               public Rectangle2D getTitleBounds( Rectangle2D axisBounds,
                                                                                  double titleHeight )
                                               {
                                                 // Throws just as Z does, so neither Z constant gives
                                                 // title bounds.
                                                 throw new UnsupportedOperationException() ;
                                               }

                                               public LabelLocation getDefaultLocation()
                                               {
                                                 return new LabelLocation( 1, 0, 500, new Double( 0 ) ) ;
                                               }

                                               public PointArray makeConstantUnitPlane( float v )
                                               {
                                                 // Gives the same plane as Z for any v.
                                                 return Z.makeConstantUnitPlane( v ) ;
                                               }

                                               public boolean isOpposite()
                                               {
                                                 return true ;
                                               }
                                             } ;



  /**
   * Returns the -1 or 1 fixed by the constant; a plain axis and its opposite always differ in
   * sign.
   */
  public float getHandedness()
  {
    return handedness ;
  }



  /*-----To String-----*/
  public String toString()
  {
    // Prints the constant's name, for example "XOPPOSITE".
    return name ;
  }



  /**
   * @return The endpoint coordinates of the axis in question, or null for the Z locations.
   */
  public float[] getEndpoints()
  {
    // Returns the stored array itself, so every caller sees the same array. For Z and ZOPPOSITE
    // the result is null.
    return endPoints ;
  }



  /** Pick this location's entry from the choices. */
  public PointArray getEndpoints3D( PointArray[] choices )
  {
    // Indexes by the constant's index, so choices needs six entries in the order X, XOPPOSITE, Y,
    // YOPPOSITE, Z, ZOPPOSITE. YOPPOSITE picks choices[3], and a shorter array throws
    // ArrayIndexOutOfBoundsException.
    return choices[ getIndex() ] ;
  }



  /**
   * Returns the strip of axisBounds that holds the title, titleHeight thick across the axis. The X
   * pair gives horizontal strips and the Y pair vertical ones; the Z pair throws.
   */
  public abstract Rectangle2D getTitleBounds( Rectangle2D axisBounds, double titleHeight ) ;



  /**
   * Each call builds a new LabelLocation rather than returning a shared one.
   */
  public abstract LabelLocation getDefaultLocation() ;



  /** Make a unit plane whose coordinate on this axis' dimension is fixed at v. */
  public abstract PointArray makeConstantUnitPlane( float v ) ;



  /**
   * True for XOPPOSITE, YOPPOSITE and ZOPPOSITE, and false for X, Y and Z.
   */
  public abstract boolean isOpposite() ;
}
