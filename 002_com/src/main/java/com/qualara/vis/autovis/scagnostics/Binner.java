package com.qualara.vis.autovis.scagnostics;

/**
 * Likes to do hex binning
 *
 */
class Binner
	{
	/*
	 * Constants
	 */
	// Minimum threshold for point-hex distance
	// Bins will get centered if this is small
	private static final double thresholdForCenter = 0.25;
	// Maximum threshold for point-hex distance
	// Bins will be forced centered if this is not small
	private static final double thresholdForCorner = 1/3d;
	


  /*
   * Constructor
   */
    Binner()
        {
        }


  /*
   * Class methods
   */
	/**
	 * Bin points in hexes, scaled to N-1 hexagons wide, (N-1)/sqrt(3) hexagons high
	 * @param bins N, the number of hexagons across plus one
	 * @param xx X-values in 0...+1
	 * @param yy Y-values in 0...+1
	 */
	public final BinnedData binHex(double[] xx, double[] yy, int bins)
		{
		/*
		 * Units
		 */
		int N = xx.length;
		// With bins=40, x spans 0..39 and y spans 0..39/sqrt(3), about 22.5, in hex units.
		double scaleX = bins-1;
		double scaleY = scaleX/Math.sqrt(3);
		// Each row of offset2 slots holds lattice cells in the first half and the half-shifted
		// cells in the second half, starting at offset1.
		int offset1 = bins-0;
		int offset2 = 2*bins-0;
		// For bins=40 the largest index is 23*80+39=1879, well within 60*60=3600.
		int bufferSize = (bins+20)*(bins+20);
		
		/*
		 * Counter-center bins
		 */
		// Because each of these corresponds to an n x (2n) integer grid loc
		// Guaranteed distance to nearest one: sqrt(3)/2/sqrt(3) = 0.5
		int[] ncC = new int[bufferSize];
		double[] xcC = new double[bufferSize];
		double[] ycC = new double[bufferSize];

		/*
		 * Bin points
		 */
		for(int i = 0; i<N; i++)
			{
			double xp = scaleX*xx[i];
			double yp = scaleY*yy[i];
			int x = (int) (xp+0.5);
			int y = (int) (yp+0.5);
			double dx = xp-x;
			double dy = yp-y;
			// Squared distance with dy weighted by 3, undoing the sqrt(3) squash of the y axis.
			double d = (dx*dx+3*dy*dy);
			int bin = -1;
			if (d<thresholdForCenter)
				{
				// counter-center
				bin = y*offset2+x;
				}
			else if (d>thresholdForCorner)
				{
				// centered
				bin = (int) yp*offset2+(int)xp+offset1;
				}
			else
				{
				// OK, now deal with that 3rd that are maybe either
				int xc = (int) xp;
				int yc = (int) yp;
				dx = xp-xc-0.5;
				dy = yp-yc-0.5;
				double dc = (dx*dx+3*dy*dy);
				// Ties go to the lattice (counter-center) bin.
				if (d<=dc)
					bin = y*offset2+x;
				else
					bin = yc*offset2+xc+offset1;
				}
			// Add to bin
			int nb = ++ncC[bin];
			// Running mean of the bin's points. Example: 0.2 then 0.4 gives 0.2, then
			// 0.2+(0.4-0.2)/2=0.3.
			xcC[bin] += (xx[i]-xcC[bin])/nb;
			ycC[bin] += (yy[i]-ycC[bin])/nb;
			}
		/*
		 * Extract filled bins.  Recursively bin to coarser granularity if there
		 * are too many filled bins.
		 */
		int nBins = this.deleteEmptyBins(ncC,xcC,ycC);
		if(nBins>250)
			{
			// Rebins from the raw points at half the resolution: 40, then 20, then 10...
			return this.binHex(xx,yy,bins/2);
			}
		int[] ncF = new int[nBins];
		double[] xcF = new double[nBins];
		double[] ycF = new double[nBins];
		// After compaction the first nBins slots hold the filled bins in index order.
		System.arraycopy(ncC, 0, ncF, 0, nBins);
		System.arraycopy(xcC, 0, xcF, 0, nBins);
		System.arraycopy(ycC, 0, ycF, 0, nBins);
		return new BinnedData(xcF,ycF,ncF);
		}
	

	/**
	 * Deletes all empty bins, shifting the rest over
	 * @param nc
	 * @param xc
	 * @param yc
	 */
	private int deleteEmptyBins(int[] nc, double[] xc, double[] yc)
		{
		int nFilled = 0;
		// In-place compaction is safe because nFilled never exceeds i, so no unread slot is
		// overwritten.
		for(int i = 0; i<nc.length; i++)
			{
			if(nc[i]>0)
				{
				nc[nFilled] = nc[i];
				xc[nFilled] = xc[i];
				yc[nFilled] = yc[i];
				nFilled++;
				}
			}
		return nFilled;
		}



	}
