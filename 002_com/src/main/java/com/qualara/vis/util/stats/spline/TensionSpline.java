package com.qualara.vis.util.stats.spline;

import com.qualara.vis.model.TableRows;
import com.qualara.vis.util.stats.StatResults;

import java.util.LinkedList;

/**
 * TensionSpline computes a spline that allows adjustment of the tension in the curve.
 */
public class TensionSpline extends Splines {
	private double tension;

	public TensionSpline(double tension) {
		this.tension = tension;
	}
	/**
	 * Gets a spline interpolation
	 * @param xy the xy points
	 * @param nPoints the number of points in the spline to return
	 * @return the spline points in x and y, with the rows closest to each point
	 */
	@Override
	public StatResults compute(double[][] xy, TableRows rows, double[] weights, final int nPoints, final boolean maskGaps, final boolean trackGaps) {
		double[] xData = new double[xy[0].length];
		double[] yData = new double[xy[0].length];
		LinkedList ranges = new LinkedList();
		// nPoints is overwritten by the number of distinct x points, which splin1 and splin2 use;
		// the nPoints parameter is the output count and shadows it in this method.
		this.nPoints = preprocessData(xy, weights, xData, yData, ranges, trackGaps);
		double[][] out = new double[2][nPoints];
		double[] p2 = new double[this.nPoints];
		double[] p3 = new double[this.nPoints];
		// At least two distinct points are needed for a path; otherwise a NaN result is returned
		// covering all rows.
		if (this.nPoints < 2) {
			out[0][0] = Double.NaN;
			out[0][1] = Double.NaN;
			return new StatResults(out, new int[][] {rows.getAllRows()});
		}
		if (tension == 0) {
			// a tension of 0 would make the computation fail, so use .5 instead
			tension = .5;
		}
		// Tension is scaled by 10 to get sigma; a tension of 0.5 gives sigma 5.
		sigma = 10*tension;
		radiansPerDegree = .01745329252;
		// Both end angles are 0 degrees with NEITHER, so the curve leaves the first point and
		// reaches the last heading along +x.
		splin1(xData, yData, p2, p3, 0, 0, NEITHER);
		// The curve is sampled at equal fractions of its arc length, e.g. 11 output points give
		// steps of 0.1 from 0 to 1.
		double interval = 1.0/(nPoints-1);
		double pos = 0;
		for (int i = 0; i < nPoints; i++) {
			double[] p = splin2(pos, xData, yData, p2, p3);
			out[0][i] = p[0];
			// The gap test uses the arc-length step as its tolerance in x units.
			if (maskGaps && isContainedIn(p[0], ranges, interval)) {
				out[1][i] = Double.NaN;
			} else {
				out[1][i] = p[1];
			}
			pos += interval;
		}
		return makeResult(out, xy, rows);
	}

	/**
	 * This subroutine calculates the second derivatives of the x and y splines at the nodes.
	 * The one-dimensional rational cubic interpolatory spline subroutine in tension actually
	 * ff(x) is a function of the arc length.  Thus, each coordinate is allowed to depend
	 * upon the arc length rather than one coordinate depending upon the other.
	 */
	private void splin1(double[] xIn, double[] yIn, double[] secnd1, double[] secnd2, double preAngle, double postAngle, int boundCondition) {
		double[] delta = new double[this.nPoints];
		int compute = 1;
		int i, kn, n, km;
		double dx, dx1, dx2, dy, dy1, dy2, dels, temp, tempNext, sinha1, a1, a2, del, denom;
		double ss, sinha, sinhd1, sinhs, sinhsa1, dsqrd1, dsqrd2, dsqrd;
		double px, py, tempx, tempyp, t, yp1, ypn;
		double temp1, temp3, temp2;
		arclength = 0;
		// set up delta x, delta y and delta arc length vector
		n = this.nPoints - 1;
		kn = this.nPoints - 1;
		km = this.nPoints - 2;
		dx1 = xIn[1] - xIn[0];
		dy1 = yIn[1] - yIn[0];
		// Every segment length must be non-zero; coincident consecutive points end the setup early
		// and leave arclength unset.
		del = Math.sqrt(dx1 * dx1 + dy1 * dy1);
		if (Math.abs(del) < 1E-15) {
			return;
		}
		px = dx1 / del;
		py = dy1 / del;
		// The loop runs only once for NEITHER; the other conditions derive end angles and fall
		// through to the two-point handling.
		while (true) {
			int secndCondition = boundCondition;
			if (secndCondition == (NEITHER)) {
				// end angles given by preAngle and postAngle
				a1 = preAngle * radiansPerDegree;
				a2 = postAngle * radiansPerDegree;
				secnd1[0] = px - Math.cos(a1);
				secnd2[0] = py - Math.sin(a1);
				ss = 0;
				delta[0] = del;
				ss += del;
				if (this.nPoints != 2) {
					for (i = 1; i < kn; i++) {
						dx2 = xIn[i + 1] - xIn[i];
						dy2 = yIn[i + 1] - yIn[i];
						dels = Math.sqrt(dx2 * dx2 + dy2 * dy2);
						if (Math.abs(dels) < 1E-15) {
							return;
						}
						dx1 = dx2;
						dy1 = dy2;
						tempx = px;
						tempyp = py;
						px = dx1 / dels;
						py = dy1 / dels;
						secnd1[i] = px - tempx;
						secnd2[i] = py - tempyp;
						delta[i] = dels;
						del = dels;
						ss += del;
					}
				}
				secnd1[n] = Math.cos(a2) - px;
				secnd2[n] = Math.sin(a2) - py;
				dels = ss;
				if (Math.abs(dels) < 1E-15) {
					return;
				}
				// t scales each segment's tension so that the whole path, not each segment, gets
				// sigma; hyperbolic terms use exp(t*length).
				t = Math.abs(sigma) * n / dels;
				sinhs = t * delta[0];
				// Arguments beyond about ±34.5 make exp exceed 1E15, so very tight tension over a
				// long segment aborts the setup.
				if (Math.abs(Math.exp(sinhs)) < 1E-15) {
					return;
				}
				if (Math.abs(Math.exp(sinhs)) > 1E15) {
					return;
				}
				sinhsa1 = 0.5 * (Math.exp(sinhs) - 1.0 / (Math.exp(sinhs)));
				sinha = delta[0] * sinhsa1;
				if (Math.abs(sinha) < 1E-15) {
					return;
				}
				temp1 = 1.0 / sinha;
				temp = temp1 * (sinhs * 0.5 * (Math.exp(sinhs) + 1.0 / (Math.exp(sinhs))) - sinhsa1);
				if (Math.abs(temp) < 1E-15) {
					return;
				}
				temp2 = 1.0 / temp;
				// The forward sweep of a tridiagonal elimination; delta is reused to hold the
				// elimination factors.
				secnd1[0] = temp2 * secnd1[0];
				secnd2[0] = temp2 * secnd2[0];
				temp3 = temp1 * (sinhsa1 - sinhs);
				delta[0] = temp2 * temp3;
				if (this.nPoints != 2) {
					for (i = 1; i < kn; i++) {
						a1 = t * delta[i];
						if (Math.abs(Math.exp(a1)) < 1E-15) {
							return;
						}
						if (Math.abs(Math.exp(a1)) > 1E15) {
							return;
						}
						sinha1 = 0.5 * (Math.exp(a1) - 1.0 / (Math.exp(a1)));
						sinhd1 = delta[i] * sinha1;
						if (Math.abs(sinhd1) < 1E-15) {
							return;
						}
						temp1 = 1.0 / sinhd1;
						tempNext = temp1 * (a1 * (0.5 * (Math.exp(a1) + 1.0 / (Math.exp(a1)))) - sinha1);
						denom = temp + tempNext - temp3 * delta[i - 1];
						if (Math.abs(denom) < 1E-15) {
							return;
						}
						temp2 = 1.0 / denom;
						secnd1[i] = temp2 * (secnd1[i] - temp3 * secnd1[i - 1]);
						secnd2[i] = temp2 * (secnd2[i] - temp3 * secnd2[i - 1]);
						temp3 = temp1 * (sinha1 - a1);
						delta[i] = temp2 * temp3;
						temp = tempNext;
					}
				}
				denom = temp - temp3 * delta[km];
				if (Math.abs(denom) < 1E-15) {
					return;
				}
				temp2 = 1.0 / denom;
				secnd1[n] = temp2 * (secnd1[n] - temp3 * secnd1[km]);
				secnd2[n] = temp2 * (secnd2[n] - temp3 * secnd2[km]);
				arclength = ss;
				if (this.nPoints != 2) {
					// Back substitution turns the eliminated values into the second derivatives in
					// place.
					for (i = km; i >= 0; i--) {
						secnd1[i] = secnd1[i] - delta[i] * secnd1[i + 1];
						secnd2[i] = secnd2[i] - delta[i] * secnd2[i + 1];
					}
					return;
				}
			}
			if (this.nPoints != 2) {
				if (secndCondition != EQUAL) {
					if (secndCondition != LAST) {
						// estimate the end angle from the last three points
						dy = yIn[kn - 1] - yIn[km - 1];
						dx = xIn[kn - 1] - xIn[km - 1];
						dsqrd1 = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
						dy = yIn[km] - yIn[n];
						dx = xIn[km] - xIn[n];
						dsqrd2 = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
						dsqrd = dsqrd1 + dsqrd2;
						if (Math.abs(dsqrd1) < 1E-15) {
							return;
						}
						if (Math.abs(dsqrd2) < 1E-15) {
							return;
						}
						if (Math.abs(dsqrd) < 1E-15) {
							return;
						}
						temp1 = (dsqrd + dsqrd2) / dsqrd / dsqrd2;
						temp2 = -dsqrd / dsqrd2 / dsqrd1;
						temp3 = dsqrd2 / dsqrd / dsqrd1;
						temp = temp3 * xIn[km - 1] + temp2 * xIn[km] + temp1 * xIn[n];
						// The end angle comes from a three-point difference formula on the last
						// points, converted to degrees.
						ypn = Math.atan2(temp3 * yIn[km - 1] + temp2 * yIn[km] + temp1 * yIn[n], temp) / radiansPerDegree;
						postAngle = ypn;
					}
					compute = 1;
					if (boundCondition != 1) {
						// estimate the start angle from the first three points
						dy = yIn[2] - yIn[1];
						dx = xIn[2] - xIn[1];
						dsqrd2 = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
						dsqrd = del + dsqrd2;
						if (Math.abs(del) < 1E-15) {
							return;
						}
						if (Math.abs(dsqrd) < 1E-15) {
							return;
						}
						if (Math.abs(dsqrd2) < 1E-15) {
							return;
						}
						temp1 = -(dsqrd + del) / dsqrd / del;
						temp2 = dsqrd / del / dsqrd2;
						temp3 = -del / dsqrd / dsqrd2;
						temp = temp1 * xIn[0] + temp2 * xIn[1] + temp3 * xIn[2];
						yp1 = Math.atan2(temp1 * yIn[0] + temp2 * yIn[1] + temp3 * yIn[2], temp) / radiansPerDegree;
						preAngle = yp1;
					} else {
						compute = 0;
					}
				} else {
					// one angle for both ends, taken across the last and the first points
					dx = xIn[km] - xIn[n];
					dy = yIn[km] - yIn[n];
					dsqrd2 = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
					dsqrd = del + dsqrd2;
					if (Math.abs(dsqrd2) < 1E-15) {
						return;
					}
					if (Math.abs(dsqrd) < 1E-15) {
						return;
					}
					if (Math.abs(del) < 1E-15) {
						return;
					}
					temp1 = -del / dsqrd2 / dsqrd;
					temp2 = (del - dsqrd2) / del / dsqrd2;
					temp3 = dsqrd2 / dsqrd / del;
					temp = temp1 * xIn[kn - 1] + temp2 * xIn[0] + temp3 * xIn[1];
					temp2 = temp1 * yIn[kn - 1] + temp2 * yIn[0] + temp3 * yIn[1];
					// Points that give no direction fall back to an angle of 0 degrees.
					if (temp == 0 && temp2 == 0) {
						temp = 1;
					}
					ypn = Math.atan2(temp2, temp) / radiansPerDegree;
					postAngle = ypn;
					preAngle = ypn;
				}
			}
			if (compute != 0) {
				// two points only, or derive the start angle from the first segment
				if (secndCondition == NEITHER) {
					secnd1[0] = 0;
					secnd1[1] = 0;
					secnd2[0] = 0;
					secnd2[1] = 0;
					// With only two points the second derivatives are zero, giving a straight
					// segment.
					t = Math.atan2(yIn[1] - yIn[0], xIn[1] - xIn[0]) / radiansPerDegree;
					return;
				}
				if (secndCondition == LAST) {
					dx = xIn[1] - xIn[0];
					dy = yIn[1] - yIn[0];
					preAngle = Math.atan2(dy - postAngle * dx, dx - postAngle * dy) / radiansPerDegree;
				}
				if (secndCondition == FIRST) {
					dx = xIn[1] - xIn[0];
					dy = yIn[1] - yIn[0];
					preAngle = Math.atan2(dy - preAngle * dx, dx - preAngle * dy) / radiansPerDegree;
				}
				arclength = 0;
			}
		}
	}
	/**
	 * Evaluates the two dimensional tension spline set up by the <code>splin1</code> subroutine
	 * at a fraction of its arc length (Zero <= XOUT <= 1).
	 * @param xOut the fraction of the arc length at which to evaluate the spline
	 * @param xIn the input x values of the spline path
	 * @param yIn the input y values of the spline path
	 * @param secndX the second derivatives of x computed by <code>splin1</code>
	 * @param secndY the second derivatives of y computed by <code>splin1</code>
	 * @return the x and y values of the spline at xOut, or 0,0 if no spline was computed
	 */
	private double[] splin2(double xOut, double[] xIn, double[] yIn, double[] secndX, double[] secndY) {
		double[] outVal = new double[2];
		// arclength stays 0 when splin1 returned early, so every evaluation yields the point 0,0.
		if (this.arclength == 0) {
			return outVal;
		}
		int k, kk;
		double temp, temp1, arg, selo, sehi, abarg, scale, sinhd1, sinhd2, sinhsa1;
		double dx, dy, nnOut;
		scale = Math.abs(this.sigma) * (this.nPoints - 1) / this.arclength;
		arg = Math.abs(xOut * this.arclength);
		// A non-negative xOut restarts the search from the first segment; the cached previous
		// index and sum otherwise let repeated calls walk forward.
		if (xOut >= 0) {
			previous = 1;
			outVal[0] = xIn[0];
			outVal[1] = yIn[0];
			this.sum = 0;
			if (xOut == 0) {
				return outVal;
			}
		}
		k = previous;
		double len = 0;
		for (int i = previous; i < this.nPoints; i++) {
			k = i;
			dx = xIn[k] - xIn[k - 1];
			dy = yIn[k] - yIn[k - 1];
			len = Math.sqrt(dx * dx + dy * dy);
			// Stops at the segment holding the target arc length; sum then holds the length of the
			// segments before it.
			if (this.sum + len >= arg) {
				break;
			}
			this.sum = this.sum + len;
		}
		if (xOut > 1) {
			outVal[0] = xIn[this.nPoints - 1];
			outVal[1] = yIn[this.nPoints - 1];
			if (Math.abs(xOut) > 1) {
				return outVal;
			}
		}
		// selo and sehi are the distances from the target to the segment start and end.
		selo = arg - this.sum;
		sehi = len - selo;
		abarg = Math.exp(scale * selo);
		if (Math.abs(abarg) > 1E-15) {
			sinhd1 = 0.5 * (abarg - 1.0 / abarg);
			temp = Math.exp(scale * sehi);
			if (Math.abs(temp) > 1E-15) {
				sinhd2 = 0.5 * (temp - 1.0 / temp);
				temp1 = abarg * temp;
				if (Math.abs(temp1) > 1E-15) {
					sinhsa1 = (0.5 * (temp1 - 1.0 / temp1));
					if (Math.abs(sinhsa1) > 1E-15) {
						if (Math.abs(len) > 1E-15) {
							// The tension-spline value: the hyperbolic parts weight the second
							// derivatives, and the linear parts interpolate the nodes.
							outVal[0] = (secndX[k] * sinhd1 + secndX[k - 1] * sinhd2) / sinhsa1 + ((xIn[k] - secndX[k]) * selo + (xIn[k - 1] - secndX[k - 1]) * sehi) / len;
							outVal[1] = (secndY[k] * sinhd1 + secndY[k - 1] * sinhd2) / sinhsa1 + ((yIn[k] - secndY[k]) * selo + (yIn[k - 1] - secndY[k - 1]) * sehi) / len;
							previous = k;
							return outVal;
						}
					}
				}
			}
		}
		// If the hyperbolic terms fail, the nearest input point by index fraction is returned
		// instead.
		nnOut = Math.abs(xOut * this.nPoints);
		kk = (int)nnOut;
		kk = Math.max(kk, 1);
		kk = Math.min(kk, this.nPoints);
		outVal[0] = xIn[kk - 1];
		outVal[1] = yIn[kk - 1];
		return outVal;
	}
	private int previous;
	private int nPoints;
	/// working arclength
	private double sum;
	/// working arclength
	private double arclength;
	/// working tension
	private double sigma;
	/// working conversion factor
	private double radiansPerDegree;
	/// boundary conditions for splin1
	private static final int FIRST = 1;
	private static final int LAST = 2;
	private static final int NEITHER = 3;
	private static final int EQUAL = 4;
}
