/*
 * Computes cumulative probabilities, densities, inverse cdfs and random draws for the
 * distributions selected by the integer codes from StatConstants, and also supplies gamma-function
 * helpers. random maps a uniform number through cdfinv. cdfinv uses a closed form or a
 * DistFunctions inverse where one exists; for the studentized range, binomial and Poisson cases it
 * brackets a root and runs Brent's method on ptrng or on an incomplete beta or gamma expression.
 * When a density is requested, cdf evaluates the distribution function twice and returns a
 * difference quotient. Every method is static and works only on its own locals, so no state is
 * kept between calls.
 */
package com.qualara.parser;

/** This sets of utilities are used to create cumulative density functions
    for various statistical functions.
 */
abstract class Probability implements StatConstants {

    /**
     * Random number generator
     */
    static final double random(double start, double end, int distribution) {
        // Counts draws; the pre-increment check below allows at most 20 calls to cdfinv before
        // giving up.
        int c = 0;
        double f = Double.NaN;
        while (true) {
            double r = Math.random();

            // give it 20 chances to return a value
            if (++c > 20) break;

            // uniform
            if (distribution == UNIFORM) return start + r * (end - start);

            // For non-uniform distributions start and end are passed as the parameters p and q of
            // cdfinv, not as bounds of the result. A NaN from cdfinv, for example r = 0 with the
            // normal case, causes a fresh draw.
            f = cdfinv(r, start, end, distribution);

            if (!Double.isNaN(f)) break;

        }

        // After 20 NaN results this is the last cdfinv result, which is still NaN.
        return f;
    }

    /**
     * Computes cumulative distribution function of a fixed distribution
     * with parameters that vary.
     *
     *      p: The parameter of the distribution (such as normal mean).
     *      q: Second parameter of the distribution (such as normal std).
     *      distribution: Type of distribution. See distribution constants.
     *      cumulative: If true, the density is computed instead.
     */
    static final double cdf(double deviate, double p, double q, int distribution, boolean cumulative) {
        if (Double.isNaN(deviate)) return Double.NaN;

        // Codes are compared by absolute value here, so a negated BINOMIAL or POISSON code also
        // counts as discrete. The switch below matches codes exactly.
        boolean isDiscrete = (Math.abs(distribution) == BINOMIAL || Math.abs(distribution) == POISSON);
        double f = Double.NaN;
        double x0 = f;
        double y0 = f;
        double wx = deviate;
        double x = deviate;
        double eps = 0.0;
        // the density is approximated by a difference quotient of the cdf
        if (cumulative) {
            // Step of the difference quotient. For deviate = 3 it is max(3e-5, 1e-7) = 3e-5, so a
            // continuous density is estimated from the cdf at 2.99997 and 3.00003. Discrete
            // distributions step by one count.
            eps = Math.max(Math.abs(deviate) / 1e5, 1e-7);
            if (isDiscrete) eps = 1.0;
            // A discrete deviate below 1 is not moved, because there is no lower count to
            // subtract; that case returns the first evaluation directly further down.
            if (wx >= eps || !isDiscrete) wx -= eps;
        }
        boolean repeatAgain;
        do {
            repeatAgain = false;
            f = 0.0;
            switch (distribution) {
                case UNIFORM: // uniform
                    if (q <= p) return Double.NaN;
                    if (cumulative) {
                        // The uniform density is 1/(q - p) inside [p, q] and 0 outside. It uses x,
                        // the untouched deviate, so it needs no second evaluation.
                        return (x < p || x > q) ? 0.0 : 1.0 / (q - p);
                    }
                    return Math.max(Math.min(1.0, (x - p) / (q - p)), 0.0);

                case NORMAL: // normal
                    if (q <= 0.0) return Double.NaN;
                    // Standardizes the deviate. Cases that reassign deviate always return inside
                    // their own case, so the loop's later use of deviate still sees the caller's
                    // value.
                    deviate = (x - p) / q;
                    if (cumulative) {
                        if (deviate * deviate > Math.abs(-708.39))
                            return 0.0;
                        // Closed-form normal density exp(-z²/2) / (sqrt(2π)·q). Larger z² are cut
                        // off to 0 by the check above.
                        return Math.exp(-(deviate * deviate) / 2.0) / (Math.sqrt(6.283185307179586) * q);
                    }
                    return DistFunctions.prbNrm(deviate);

                case T: // Student t
                    f = DistFunctions.cdfT(wx, p);
                    break;

                case F: // F
                    f = DistFunctions.cdfF(wx, p, q);
                    break;

                case CHISQUARE: // chi-square
                    f = DistFunctions.cdfChi(wx,p);
                    break;

                case GAMMA: // gamma
                    f = DistFunctions.gammad(wx, p, true);
                    break;

                case BETA: // beta
                    f = DistFunctions.cdfBet(wx, p, q);
                    break;

                case EXPONENTIAL: // exponential
                    if (q <= 0.0) return Double.NaN;
                    if (p > x) return 0.0;
                    // The exponent (p - x)/q is never positive here because p ≤ x. Its exponential
                    // is the survival probability, and the guard sends very negative exponents to
                    // 0.
                    deviate = (p-x)/q;
                    if (deviate < -708.39) {
                        deviate = 0.0;
                    } else {
                        deviate = Math.exp(deviate);
                    }
                    if (cumulative) {
                        return deviate/q;
                    }
                    // Example: p = 0, q = 2, x = 2 gives a survival of e^-1 ≈ 0.368, a cdf of
                    // 0.632 and a density of 0.184.
                    return 1 - deviate;

                case LOGISTIC: // logistic
                    if (q <= 0.0) return Double.NaN;
                    double z = (x-p)/q;
                    if (cumulative) {
                        // The logistic density is e^z / (q·(1+e^z)²). Extreme z return 0 so that
                        // exp does not overflow.
                        return (z > Math.abs(-708.39) || Math.abs(z) > Math.abs(709.78)) ? 0.0 : Math.exp(z)/(q*Math.pow((1+Math.exp(z)),2.0)) ;
                    }
                    if (z < -708.39) {
                        return 0.0;
                    } else if (z > 709.78) {
                        return 1;
                    }
                    // At z = 0 this is 0.5, and the density branch gives 1/(4q).
                    return Math.exp(z) / ( 1 + Math.exp(z)) ;

                case STUDENTIZEDRANGE: // studentized range
                    f = ptrng(wx,p,q);
                    break;

                case WEIBULL: // Weibull
                    if (p <= 0.0 || q <= 0.0) return Double.NaN;
                    if (x <= 0.0 ) return 0.0;
                    // r is the log of p·x^q, so p scales the hazard and q is the shape. The
                    // branches turn exp(-p·x^q) into a survival value and cut off extreme
                    // exponents.
                    double r = Math.log(p) + q*Math.log(x);
                    if (r > 709.78) {
                        deviate = 0.0;
                    } else if (r < -708.39) {
                        deviate = 1.0;
                    } else {
                        r = -Math.exp(r);
                        if (r < -708.39) {
                            deviate = 0.0;
                        } else {
                            deviate = Math.exp(r);
                        }
                    }
                    if (cumulative) {
                        if (deviate == 0.0)
                            return 0.0;
                        // Example: p = 1, q = 2, x = 1 gives a survival of e^-1 ≈ 0.368, a cdf of
                        // 0.632 and a density of 0.368·1·2·1 = 0.736.
                        return deviate*p*q*Math.pow(x,(q-1));
                    }
                    return 1-deviate;

                case BINOMIAL: // binomial
                    // The small offset lets a count stored as 2.9999999999999996 floor to 3. p
                    // must be a whole number of trials of at least 1, and q must be a probability
                    // in [0, 1].
                    double dev = Math.floor(wx + 1e-15);
                    double para = Math.floor(p + 1e-15);
                    if (para != p || para < 1 || q < 0 || q > 1) return Double.NaN;
                    // The mass function is zero away from whole counts.
                    if (cumulative && dev != wx) return 0.0;
                    if (dev > para) {
                        f = 0;
                    } else if (dev < 0) {
                        return 0;
                    } else if (dev < para) {
                        f = DistFunctions.cdfBet( q, dev+1, para-dev);
                    } else {
                        f = 0.0;
                    }
                    break;

                case POISSON: // Poisson
                    if (p < 0.0) return Double.NaN;
                    if (wx < 0.0) return 0.0;
                    // Same rounding as the binomial case. p is the mean and must be non-negative,
                    // and non-integer counts get zero mass when a density is requested.
                    double ctd = Math.floor(wx + 1e-15);
                    if (cumulative && ctd != wx) return 0.0;
                    f = DistFunctions.gammad(p, ctd + 1, true);
                    break;
            }

            if (Double.isNaN(f)) return Double.NaN;
            // Both discrete cases compute the upper tail, so this line turns it into the
            // cumulative probability.
            if (isDiscrete) f = 1.0 - f;

            if (cumulative) {
                // The first pass stores (x0, y0) and schedules a second evaluation; the second
                // pass divides the change in f by the change in position.
                if (Double.isNaN(x0)) {
                    repeatAgain = true;
                    // A discrete deviate below 1 is evaluated at the deviate itself, so F(0) is
                    // already the mass at 0 and is returned without a quotient.
                    if (!isDiscrete || deviate >=1.0) {
                        x0 = wx;
                        y0 = f;
                        if (isDiscrete) wx += eps;
                        else {
                            // A continuous deviate is evaluated again at deviate + eps, so the
                            // quotient spans 2·eps. A discrete count moves from deviate - 1 back
                            // to deviate, so the quotient is F(k) - F(k-1).
                            wx = deviate + eps;
                            if (Math.abs(distribution) == T) {
                                // For the t distribution the second point is kept from crossing
                                // ±1. For example deviate = 1 gives x0 = 0.99999, and wx is pulled
                                // back from 1.00001 to 0.999995.
                                if (x0 < 1.0 && wx > 1.0) wx = (x0+1.0)/2.0;
                                if (x0 < -1.0 && wx > -1.0) wx = (x0-1.0)/2.0;
                            }
                        }
                   } else return f;
                } else {
                    f = (f - y0) / (wx - x0);
                }
            }

        } while (repeatAgain);

        return f;
    }


    /**
     * Computes inverse cdf of a  distribution
     * with parameters that vary.
     *
     *      f: CDF value
     *      p: The parameter of the distribution (such as normal mean).
     *      q: Second parameter of the distribution (such as normal std).
     *      distribution: Type of distribution. See distribution constants.
     */
    static final double cdfinv(double f, double p, double q, int distribution) {
        double xlow = 1.0e-15;
        double xhigh = 1.0e15;
        double fxlow = 1.0e-15;
        double fxhigh = 0.999999999999999;
        int iter = 0;
        // Selects the function the Brent loop evaluates: 4 is the studentized range, 5 the
        // binomial and 6 the Poisson case. The other known distributions return before the loop.
        int codd = 0;
        boolean converged = false;
        boolean bisection = false;

        if (distribution == UNIFORM) { // uniform
            if (f < 0.0 || f >= 1.0 || q <= p) return Double.NaN;
            // Linear interpolation between p and q; for example f = 0.25, p = 0, q = 4 gives 1.
            return f * q + (1 - f) * p;
        }
        if (distribution == NORMAL) { // normal
            if (f <= 0.0 || f >= 1.0 || q<=0.0)
                return Double.NaN;
            return p + q * DistFunctions.probit(f);
        }
        if (distribution == T) { // Student t
            return DistFunctions.idfT(f, p);
        }
        if (distribution == F) { // F
            return DistFunctions.idfF(f, p, q);
        }
        if (distribution == CHISQUARE) { // chi-square
            return DistFunctions.idfChi(f, p);
        }
        if (distribution == GAMMA) { // gamma
            if (f < 0.0 || f >= 1.0 || p <= 0.0) {
                return Double.NaN;
            } else if ( f == 0.0) {
                return 0.0;
            }
            // A gamma variate with shape p is half of a chi-square variate with 2p degrees of
            // freedom, so its quantile is obtained by halving.
            return 0.5 * DistFunctions.idfChi(f,2.0*p);
        }
        if (distribution == BETA) { // beta
            if (f < 0.0 || f >= 1.0 || p <= 0.0 || q <= 0.0){
                return Double.NaN;
            } else if ( f == 0.0) {
                return 0.0;
            } else if ( f == 1.0) {
                return 1.0;
            }
            double x = DistFunctions.betInv(f,p,q);
            // A return of -1 from betInv is treated as failure.
            if (x==-1.0) return Double.NaN;
            return x;
        }
        if (distribution == EXPONENTIAL) { // exponential
            if (f < 0.0 || f >= 1.0 || q <= 0.0){
                return Double.NaN;
            }
            // Inverts 1 - exp(-(x - p)/q) = f; f = 0.5 with q = 2 and p = 0 gives 2·ln 2 ≈ 1.386.
            return -Math.log(1 - f)*q + p;
        }
        if (distribution == LOGISTIC) { // logistic
            if (f <= 0.0 || f >= 1.0 || q <= 0.0){
                return Double.NaN;
            }
            // Inverts the logistic cdf through the log-odds, so f = 0.5 maps to p.
            return Math.log(f / (1-f))*q + p;
        }

        if (distribution == STUDENTIZEDRANGE) { // studentized range
            if (f < 0.0 || f > 1.0 || p < 1.0 || q <= 0.0) {
                return Double.NaN;
            }
            // With a single group the range is zero, so only f = 1 has an answer.
            if (p == 1.0) {
                if (f == 1.0) {
                    return 0.0;
                }
                return Double.NaN;
            }
            if (f == 0.0) {
                return 0.0;
            }
            if (f == 1.0) {
                return Double.NaN;
            }
            if (p == 2.0) {
                // With two groups the range is √2 times a two-sided t value, which mirrors the px
                // == 2 branch of ptrng.
                double t = DistFunctions.idfT( (f+1.0)/2.0 , q);
                if (!Double.isNaN(t)) t = Math.sqrt(2.0)*t;
                return t;
            }

            codd = 4;
            double x;
            double xx;

            if (q > 1) {

                // The starting guess comes from a normal quantile adjusted for p and scaled by a
                // slope that grows with log(q - 1). xx is the half-width of the first bracket, and
                // it widens as f nears 1.
                double z = DistFunctions.probit(.5 + .5 * f);
                if (p < 1e5) {
                    z += (z * z * z + z)/p/4;
                }
                double slope = 0.8843 - 0.2368 * z;
                if (p < 1e5) {
                    slope = slope - 1.214/p + 1.208 * z / p;
                }
                x = z * (slope * Math.log(q-1) + 1.4142);

                xx = 1 / (10*p * (1 - f));
                if (xx < 1e-7)
                    xx = 1e-7;

            }  else {

                // For q ≤ 1 the search starts from a fixed wide guess.
                x = 38;
                xx = 30;

            }

            // widen the interval until it brackets the root
            do {
                // The bracket is centred on x and kept at or above zero. Doubling xx each round
                // widens it until ptrng - f changes sign between the ends.
                xlow = x - xx;
                xhigh = x + xx;
                if (xlow < 0.0) xlow = 0.0;
                fxlow = ptrng(xlow,p,q)-f;
                fxhigh = ptrng(xhigh,p,q)-f;
                xx *= 2.0;
            } while( (fxlow*fxhigh) > 0.0);

        } else if (distribution == WEIBULL) { // Weibull
            if (f < 0.0 || f >= 1.0 || p <= 0.0 || q <= 0.0)
                return Double.NaN;
            if (f ==0.0)
                return 0.0;
            // Solves p·x^q = -ln(1 - f) on the log scale. For example p = 1, q = 2 and f = 1 -
            // e^-1 give x = 0, so the result is 1.
            double x = (Math.log(-Math.log(1 - f)) - Math.log(p)) / q;
            if (x > 709.78)
                return Double.NaN;
            if (x < -708.39)
                return 0.0;
            return Math.exp(x);
        } else if (distribution == BINOMIAL) { // binomial
            if (p != Math.floor(p + 1e-15) || p < 1 || q < 0 || q > 1 || f < 0 || f > 1) {
                return Double.NaN;
            }
            if (f == 0) {
                // f = 0 returns a count just below the support, -1, unless q = 1, where every
                // trial succeeds.
                if (q < 1)
                    return -1;
                return p - 1;
            }
            if (f == 1) {
                if (q > 0)
                    return p;
                return 0;
            }

            // The bracket starts just above -1 so that the count 0 stays inside it. fxlow and
            // fxhigh keep their initial values until the first evaluation.
            xlow = -0.9999999;
            xhigh = p;
            codd = 5;

        } else if (distribution == POISSON) { // Poisson
            if (p < 0.0 || f < 0.0 || f >= 1.0 )
                return Double.NaN;
            if (f == 0)
                return -1;
            xlow = -0.9999999;
            xhigh = 1e15;
            codd = 6;
        }

        // Brent's root finding between xlow and xhigh
        while (true) {
            double xc = xlow;
            double fxc = fxlow;
            double step = xhigh - xlow;
            double prevStep = step;

            while (true) {
                // Swaps the points so that xhigh holds the best estimate, the one with the smaller
                // residual, and xc stays on the opposite side of the root.
                if (Math.abs(fxc) < Math.abs(fxhigh)) {
                    xlow = xhigh;
                    xhigh = xc;
                    xc = xlow;
                    fxlow = fxhigh;
                    fxhigh = fxc;
                    fxc = fxlow;
                }

                // Half of the signed distance to the opposite point; this is the bisection step.
                double xMid = 0.5 * (xc - xhigh);
                iter += 1;
                if (iter > 1000) {
                    return Double.NaN;
                }

                // Stops when the bracket is within a relative 1e-7 of xhigh or the residual is
                // below 1e-15. Otherwise it tries an interpolated step.
                if (!(Math.abs((xc - xhigh) / Math.max(1.0, Math.abs(xhigh))) <= 1e-7)
                        && !(Math.abs(fxhigh) < 1e-15)) {
                    bisection = true;
                    if (Math.abs(prevStep) > 1e-15 && Math.abs(fxlow) > Math.abs(fxhigh) ) {
                        double num;
                        double den;
                        if (xlow == xc) {
                            // secant step
                            double s = fxhigh/fxlow;
                            num = (xc-xhigh)*s;
                            den = 1.0-s;
                        } else {
                            // inverse quadratic interpolation
                            double r1 = fxlow/fxc;
                            double r2 = fxhigh/fxc;
                            double r3 = fxhigh/fxlow;
                            num = r3 * ((xc-xhigh) * r1*(r1-r2) -
                              (xhigh-xlow)*(r2-1.0));
                            den = (r1 - 1.0)*(r2 - 1.0)*(r3 - 1.0);
                        }
                        if (num > 0.0) {
                            den = -den;
                        }
                        num = Math.abs(num);
                        // The interpolated step is accepted only if it stays well inside the
                        // bracket and is shorter than half of the step before last; otherwise the
                        // loop falls back to bisection.
                        if (!(num+num > 3.0*xMid*den - Math.abs(1e-15*den))
                                && !(num >= Math.abs(0.5*prevStep*den))) {
                            prevStep = step;
                            step = num/den;
                            bisection = false;
                        } else {
                            bisection = true;
                        }
                    }

                    if (bisection) {
                        step = xMid;
                        prevStep = step;
                    }
                    xlow = xhigh;
                    fxlow = fxhigh;
                    double delta = step;
                    // Every move is at least 1e-15 toward the opposite point, so progress never
                    // stalls on a zero step.
                    if (Math.abs(delta) <= 1e-15) {
                        if (xMid < 0.0) delta = -1e-15;
                        else delta = 1e-15;
                    }
                    xhigh = xhigh + delta;

                    if (codd == 4) fxhigh = ptrng(xhigh, p, q) - f;
                    // Treats the count as continuous; xhigh plays the role of k in the binomial
                    // tail formula used by cdf.
                    if (codd == 5) fxhigh = 1.0 - DistFunctions.cdfBet(q,xhigh+1,p-xhigh) - f;
                    // Here xhigh plays the role of k + 1 in the gammad call, matching the Poisson
                    // case of cdf.
                    if (codd == 6) fxhigh = 1.0 - DistFunctions.gammad(p,xhigh, true) - f;

                    // If the new point still brackets the root against xc, the inner loop
                    // continues. Otherwise the outer loop resets xc to the previous point.
                    if (!converged && fxhigh * fxc <= 0.0) {
                        continue;
                    }
                } else {
                    converged = true;
                }

                if (converged) {
                    double x = xhigh;
                    // Turns the continuous root into a count. A binomial root of 2.4 becomes
                    // floor(3.4·0.9999999) = 3, while an exact 3 gives floor(3.9999996) = 3. The
                    // Poisson root of 3 maps to 2 because it stands for k + 1.
                    if (distribution == BINOMIAL) x = Math.floor((1+xhigh)*0.9999999);
                    if (distribution == POISSON) x = Math.floor(xhigh * 0.9999999);
                    if (x >= 1e15) x = Double.NaN;
                    return x;
                }
                break;
            }
        }
    }

    /**
     * Cumulative distribution function of the studentized range statistic
     */
    static final double ptrng(double wx, double px, double g) {
        double[] gc = new double[120];
        double[] gd = new double[120];
        // g is the degrees-of-freedom-like second parameter and px is the first parameter. px = 2
        // reuses the t distribution: 2·F(w/√2) - 1.
        if (g <= 0.0 || px < 1.0) {
            return Double.NaN;
        }
        double f = 0.0;
        if (wx <= 0.0) {
            return f;
        }
        if (px == 1.0) {
            if (wx >= 0.0) {
                return 1.0;
            }
            return 0.0;
        }
        if (px == 2.0) {
            double t = DistFunctions.cdfT(wx/Math.sqrt(2.0), g);
            if (!Double.isNaN(t)) t = t + t - 1;
            return t;
        }

        double eps1 = 1e-13;
        double epsg = 1e-13;
        double capc = 0.35;
        double igmx = 100000.0;
        int mgMin = 20;
        int mg = 30;
        int mfMin = 20;
        int mf = 30;

        // Small px or g get a finer step, 0.15, and more nodes per axis, 45.
        if (px <= 3.0 || g <= 2.0) {
            eps1 = 1e-13;
            epsg = 1e-13;
            capc = 0.15;
            mgMin = 30;
            mg = 45;
            mfMin = 30;
            mf = 45;
        }

        // Grid steps shrink as px^-0.2 and g^-0.5. For example px = 4 and g = 10 give hfx ≈ 0.265
        // and hgx ≈ 0.111.
        double hfx = capc * Math.pow(px,-0.2);
        double sqlp = 0.5*Math.log(px);
        double pf1 = px - 1.0;
        double hgx = capc * Math.pow(g,-0.5);
        double sqrq = g*0.5;
        // The log of the constant factors shared by every term, including both step widths and the
        // g-dependent normalizing terms. This lets each term be computed as one exp of a sum.
        double small = Math.log(2.0)-0.5*Math.log(6.283185307179586)+
          sqrq*Math.log(sqrq)-sqrq-DistFunctions.dnLGam(sqrq)+
          Math.log(hgx*px*hfx) ;
        double xw = hfx;
        int ngc = mg + 1;
        // A value of -1 marks a slot of the g-grid cache that is not yet filled. Filled slots
        // depend only on wx, g and the slot, so later rounds reuse them.
        gc[0] = -1.0;
        gc[ngc - 1] = -1.0;
        double rf = 1.0;
        double rfPrev = 1.0;

        for (int kx = 1; kx <= mf; kx++) {
            // Together with the sign flip below, this visits the centre sqlp once when kx = 1
            // (-0.0 ends the inner loop), then ±hfx, then ±2·hfx, and so on.
            xw = xw - hfx;

            // evaluate on both sides of the centre point
            do {
                xw = -xw;
                double xd = sqlp + xw;
                double term = 0.0;
                // Once the previous term was negligible past the minimum node count, the term is
                // left at zero.
                if (rfPrev > epsg || kx <= mfMin) {
                    double arg = small - xd * xd * 0.5;
                    double s1 = 1.0 - DistFunctions.prbNrm(xd);
                    // The difference of the two normal values is the probability of falling within
                    // width wx below xd; it is raised to the power px - 1 in log form.
                    double t1 = 1.0 - DistFunctions.prbNrm(xd - wx) - s1;
                    if (t1 > 0.0) {
                        double e = arg + pf1*Math.log(t1);
                        if (e >= -708.39)
                            term = Math.exp(e);
                    }
                    if (g <= igmx) {
                        // Makes two passes over the g-grid: slots 0..mg-1 with a positive hgx,
                        // then slots mg..2mg-1 with a negative one. After both passes hgx is
                        // positive again.
                        int igg = -mg;
                        do {
                            igg += mg;
                            for (int m = 0; m < mg; m++) {
                                int k = m + igg;
                                if (gc[k] <= 0.0) {
                                    double c3 = hgx * (m + 1.0);
                                    if (m < mg) gc[k + 1] = -1.0;
                                    if (c3 >= -708.39) {
                                        double e = Math.exp(c3);
                                        // The scaled range for this node and its log weight gd,
                                        // which enter each inner term's exponent.
                                        gc[k] = wx * e;
                                        gd[k] = g * (c3 + 0.5 - e * e * 0.5);
                                    } else {
                                        gc[k] = 0.0;
                                        gd[k] = g * (c3 + 0.5);
                                    }
                                }
                                double t = 0.0;
                                double t2 = 1.0 - DistFunctions.prbNrm(xd - gc[k]) - s1;
                                if (t2 > 0.0) {
                                    double e = arg + gd[k] + pf1*Math.log(t2);
                                    if (e >= -708.39) {
                                        t = Math.exp(e);
                                        term += t;
                                    }
                                }
                                // Cuts a pass short once a term falls to eps1, after the minimum
                                // number of nodes.
                                if (t <= eps1 && (k > mgMin || kx > mfMin)) {
                                    break;
                                }
                            }
                            hgx = -hgx;
                        } while (hgx < 0.0);
                    }
                }

                f += term;
                // Stops after the minimum number of outer nodes once the last two terms are both
                // at or below epsg.
                if (kx > mfMin && term <= epsg && rf <= epsg) {
                    return f;
                }
                rfPrev = rf;
                rf = term;
            } while (xw > 0.0);
        }

        // The summed integral is clamped to [0, 1].
        return Math.max(Math.min(f, 1.0),0.0);
    }

    static final double dlgam(double z) {
          return DistFunctions.dnLGam(z);
        }


    /**
     * Computes the gamma function. For arguments above 10 it takes exp of an asymptotic series in
     * 1/x that includes (x - 0.5)·ln x - x. Otherwise it moves the argument into [2, 3] by the
     * recurrence Γ(x+1) = x·Γ(x) and evaluates a polynomial in x - 2. For example x = 5 gives
     * dgamma = 4·3 = 12 times the value at 3, and x = 0.5 divides by 0.5·1.5. When x = 0, dgamma
     * becomes zero, so its reciprocal is infinite.
     */
    static final double dgamma(double x) {
        double dgamma=1.0;
        double capRX=x;
        double result;

        if (capRX > 10.0) {
            // asymptotic series for large arguments
            double capR = 1.0/capRX;
            double capR2 = capR*capR;
            result = Math.exp((((((((((-1.392432216905901 * capR2 + 0.1796443723688306) * capR2
                    - 0.02955065359477124) * capR2 + 0.00641025641025641) * capR2 - 0.0019175269175269174) * capR2
                    + 0.0008417508417508418) * capR2 - 0.0005952380952380952) * capR2 + 0.0007936507936507937) * capR2
                    - 0.002777777777777778) * capR2 + 0.08333333333333333) * capR + 0.9189385332046727
                    + (capRX - 0.5) * Math.log(capRX) - capRX);
        } else {
            // shift the argument into [2, 3]
            if (capRX < 2.0) {
                do {
                    dgamma = capRX * dgamma;
                    capRX += 1.0;
                } while (capRX < 2.0);
                dgamma = 1.0 / dgamma;
            } else if (capRX > 3.0) {
                do {
                    capRX -= 1.0;
                    dgamma *= capRX;
                } while (capRX > 3.0);
            }
            double capT = capRX - 2.0;
            result = (((((((((((((((-5.113262726698e-07 * capT + 5.1063592072582e-06) * capT
                    - 2.48410053848712e-05) * capT + 8.15530498066373e-05) * capT - 0.0002064476319159326) * capT
                    + 0.0004677678114964956) * capT - 0.0009083465574200522) * capT + 0.002099759035077063) * capT
                    - 0.002851501243034649) * capT + 0.0111538196719067) * capT - 0.0002669510287555266) * capT
                    + 0.07424900794340127) * capT + 0.08157691940138868) * capT + 0.4118403304219815) * capT
                    + 0.4227843350985181) * capT + 0.9999999999999999) * dgamma;
        }

        return result;
    }
}
