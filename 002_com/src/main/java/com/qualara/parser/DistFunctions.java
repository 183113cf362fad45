/*
 * Evaluates cumulative probabilities and their inverses for the beta, chi-square, F, Student t and
 * normal distributions, built on a few shared numeric kernels. dErf and dErfc are piecewise
 * polynomial fits that prbNrm combines into the normal CDF, and probit inverts that CDF. dnLGam
 * supplies log-gamma values to the incomplete beta evaluator cdfBet and the incomplete gamma
 * evaluator gammad. The F and t routines rescale their arguments onto cdfBet or betInv, while the
 * chi-square routines go through gammad and idfChi, which falls back to the bisection in idfchb.
 * No state is shared: each method is a static function of its arguments, and bad input mostly
 * comes back as MV.Missing(), while betInv uses -1.0.
 */
package com.qualara.parser;

/**
 * Holds only static methods, so callers use the class name directly and no instance state exists.
 */
abstract class DistFunctions {

    /*=====================================================================*
     * percentile point of the beta distribution.
     * Returns -1.0 for illegal arguments.
     *=====================================================================*/
    static final double betInv(double u, double a, double b) {
        // Stays -1.0 on the early-exit paths that never assign a result: illegal arguments, a
        // probit result that tests as missing, or a cdfBet value that tests as missing inside the
        // Newton loop.
        double value = -1.0;
        // Acts as a "done" flag: once set, every later block is skipped and the current value is
        // returned, so the order of the blocks below is the order of the checks.
        boolean goto70 = false;
        double xx = 0.0;
        double pp = 0.0;
        double g = 0.0;
        double z = 0.0;
        double bb = 0.0;
        double y = 0.0;

        // The negated comparisons also reject NaN for any of the three inputs, because every
        // comparison with NaN is false.
        if (!(a > 0.0) || !(b > 0.0) || !(u <= 1.0) || !(u >= 0.0)) {
            value = -1.0;
            goto70 = true;
        }

        if (!goto70) {
            //	CHECK F FOR 1.OR.0
            if (u == 0.0) {
                // The endpoints are answered exactly, which also keeps Math.log away from zero in
                // the b == 1 branch and in the start-value estimates further down.
                value = 0.0;
                goto70 = true;
            } else if (u == 1.0) {
                value = 1.0;
                goto70 = true;
            }
        }

        if (!goto70) {
            // Set to true before the special cases; the branches with no closed form switch it
            // back to false so that the general Newton solution runs.
            goto70 = true;
            // CHECK ALPHA = BETA FOR SPECIAL CASES
            if (a == b) {
                if (u == 0.5) {
                    // With equal shape parameters the distribution is symmetric, so the median 0.5
                    // is exact.
                    value = 0.5;
                } else if (a == 0.5) {
                    double sin = Math.sin(0.5 * u * Math.PI);
                    // Closed form for a = b = 0.5: u = 1/3 gives sin(pi/6)^2 = 0.25, the inverse
                    // of cdfBet's arcsine branch at the same point.
                    value = sin * sin;
                } else {
                    goto70 = false;
                }
            } else if (a == 1.0) {
                // For a = 1 the inverse is 1 - (1-u)^(1/b); u = 0.75 with b = 2 gives log(0.25)/2
                // = -0.693, exp = 0.5, value 0.5.
                double t = 1.0 - u;
                // CHECK WHETHER NUMBER IS TOO SMALL TO TAKE LOG OF
                if (t > 0.0) {
                    double logValue = Math.log(t) / b;
                    // A log below -708.39 is taken to make exp give zero, so the result is set to
                    // 1.0 and exp is not called.
                    if (logValue < -708.39) {
                        value = 1.0;
                    } else {
                        value = 1.0 - Math.exp(logValue);
                    }
                } else {
                    value = 1.0;
                }
            } else if (b == 1.0) {
                // For b = 1 the inverse is u^(1/a); u = 0.25 with a = 2 gives exp(log(0.25)/2) =
                // 0.5. u is strictly inside (0,1) here, so the log is finite.
                double logValue = Math.log(u) / a;
                if (logValue < -708.39) {
                    value = 0.0;
                } else {
                    value = Math.exp(logValue);
                }
            } else {
                goto70 = false;
            }
        }

        // A b that is negligible next to a puts the quantile at 1.0 without iterating.
        if (!goto70 && b <= 1.0e-20 * a) {
            value = 1.0;
            goto70 = true;
        }

        if (!goto70) {
            // The normal quantile of u seeds the start-value formulas; when MV.IsMissing flags it,
            // the method returns -1.0.
            z = probit(u);
            if (MV.IsMissing(z)) {
                goto70 = true;
            } else if (u <= 0.5) {
                // IF U < 0.5 WE FIND SMALL VALUE, OTHERWISE LARGE VALUE.
                xx = a;
                pp = b;
                g = u;
                z = -z;
            } else {
                // For u > 0.5 the shape parameters swap and the complementary probability g = 1 -
                // u is solved, so the root y is mirrored back as 1 - y at the end.
                xx = b;
                pp = a;
                g = 1.0 - u;
            }
        }

        if (!goto70) {
            // logarithm of the complete beta function
            bb = dnLGam(xx) + dnLGam(pp) - dnLGam(xx + pp);
            if (Double.isNaN(bb)) {
                return Double.NaN;
            }
            // ESTIMATE A START VALUE
            if (xx > 1.0 && pp > 1.0) {
                // MIDDLE VALUES
                double r = (z * z - 3.0) / 6.0;
                double s = 1.0 / (xx + xx - 1.0);
                double t = 1.0 / (pp + pp - 1.0);
                double h = 2.0 / (s + t);
                double w = z * Math.sqrt(h + r) / h
                        - (t - s) * (r + 0.8333333333333334 - 2.0 / (3.0 * h));
                y = xx / (xx + pp * Math.exp(w + w));
            } else {
                // NEAR START VALUES
                double r = pp + pp;
                double t = 1.0 / (9.0 * pp);
                double w = 1.0 - t + z * Math.sqrt(t);
                double chi = r * (w * w * w);
                if (chi > 0.0) {
                    // ratio <= 1 means the lower-tail approximation y = (g * xx * B)^(1/xx) is
                    // used, computed in logs as (log(g*xx) + bb) / xx.
                    double ratio = (4.0 * xx + r - 2.0) / chi;
                    if (ratio <= 1.0) {
                        double logY = (Math.log(g * xx) + bb) / xx;
                        if (logY > 709.78) {
                            // RETURN MODE
                            value = a / (a + b);
                            goto70 = true;
                        } else if (logY < -708.39) {
                            y = 0.0;
                        } else {
                            y = Math.exp(logY);
                        }
                    } else {
                        // Rational start for larger ratios: ratio = 3 gives 1 - 2/4 = 0.5, and the
                        // value stays below 1 for any positive ratio.
                        y = 1.0 - 2.0 / (ratio + 1.0);
                    }
                } else {
                    // When chi is not positive, the start comes from the upper tail, 1 - ((1-g) *
                    // pp * B)^(1/pp), again formed in logs.
                    double logY = (Math.log((1.0 - g) * pp) + bb) / pp;
                    if (logY > 709.78) {
                        // RETURN MODE
                        value = a / (a + b);
                        goto70 = true;
                    } else if (logY < -708.39) {
                        y = 1.0;
                    } else {
                        y = 1.0 - Math.exp(logY);
                    }
                }
            }
        }

        if (!goto70) {
            // r = 1 - xx and t = 1 - pp make now1 the negative log beta density at y, so exp(now1)
            // is the reciprocal density.
            double r = 1.0 - xx;
            double t = 1.0 - pp;
            // prevStep starts at 0, so on the first pass step * prevStep is 0 and limit is taken
            // from the initial moveSq of 1.
            double prevStep = 0.0;
            double moveSq = 1.0;
            double limit = 1.0;
            // The start is clamped into [1e-8, 0.9999999] so that log(y) and log(1 - y) stay
            // finite on the first iteration.
            if (y < 1.0e-08) {
                y = 1.0e-08;
            }
            if (y > 0.9999999) {
                y = 0.9999999;
            }
            int j = 1;
            // j counts accepted moves only; shrinking a rejected move does not advance it, and at
            // most 50 moves are made.
            newton: while (j <= 50.0) {
                // cdfBet is evaluated with the possibly swapped shapes xx and pp, matching g,
                // which is also in the swapped orientation.
                double zx = cdfBet(y, xx, pp);
                if (MV.IsMissing(zx)) {
                    // MISSING VALUE OR OVERFLOW
                    goto70 = true;
                    break;
                }
                // EVALUATE LOG DENSITY
                double now1 = bb + r * Math.log(y) + t * Math.log(1.0 - y);
                // A reciprocal density too large to exponentiate stops the iteration and returns a
                // / (a + b), as the start-value checks do.
                if (now1 > 709.78) {
                    value = a / (a + b);
                    goto70 = true;
                    break;
                }
                double step;
                if (now1 < -708.39) {
                    step = 0.0;
                } else {
                    // Newton step (F(y) - g) / f(y); when the log reciprocal density is below
                    // -708.39 the step is taken as zero.
                    step = (zx - g) * Math.exp(now1);
                }
                // sign change: the root is bracketed
                if (step * prevStep <= 0.0) {
                    limit = moveSq;
                }
                // eta scales the step; each rejection divides it by 3, giving moves of step,
                // step/3, step/9 and so on.
                double eta = 1.0;
                // shrink the move until it stays inside (0, 1)
                while (true) {
                    double move = eta * step;
                    moveSq = move * move;
                    // A move is accepted only if its square is below limit and the new point stays
                    // strictly inside (0,1); otherwise it is shrunk and tried again.
                    if (moveSq < limit) {
                        double next = y - move;
                        if (next > 0.0 && next < 1.0) {
                            // check for convergence
                            if (limit <= 1.0e-20 || step * step <= 1.0e-20 || next == y) {
                                break newton;
                            }
                            y = next;
                            prevStep = step;
                            j++;
                            break;
                        }
                    }
                    eta /= 3.0;
                }
            }
        }

        if (!goto70) {
            // Undoes the orientation swap: for u > 0.5 the root was found for 1 - u with swapped
            // shapes, so the answer is 1 - y.
            value = y;
            if (u > 0.5) {
                value = 1.0 - value;
            }
        }

        return value;
    }

    /*=====================================================================*
     * auxiliary function of the normal approximation in cdfBet
     *=====================================================================*/
    static final double cbtAux(double x) {
        // Arguments above sqrt(Double.MAX_VALUE) are not evaluated, so that x * x cannot overflow.
        double limit = Math.sqrt(Double.MAX_VALUE);
        double result;
        if (x > 0.0) {
            if (x <= limit) {
                double t = 1.0 - x;
                if (t == 0.0) {
                    // At x = 1 the formula is 0/0; the code returns 0.0 for that point.
                    result = 0.0;
                } else {
                    // Formula (1 - x^2 + 2x ln x) / (1 - x)^2; x = 2 gives (1 - 4 + 4 * 0.693) / 1
                    // = -0.227.
                    result = (1.0 - x * x + 2.0 * x * Math.log(x)) / (t * t);
                }
            } else {
                result = -1.0;
            }
        } else if (x == 0.0) {
            // x = 0 returns 1.0, which is what the formula gives when x ln x goes to 0.
            result = 1.0;
        } else {
            // Negative input has no log and is returned as MV.Missing().
            result = MV.Missing();
        }
        return result;
    }

    /*=====================================================================*
     * cumulative beta distribution
     * cdbet(x,a,b)
     * x      1-st argument
     * a, b    2-nd, 3-rd argument
     *=====================================================================*/
    static final double cdfBet(double x, double a, double b) {
        double missing = MV.Missing();
        // 1 = power series, 2 = continued fraction, 3 = normal approximation
        long method = 3L;
        int miss_ = 0;
        double result = 0.0;
        double sum = 0.0;
        // Tracks whether the current xx, aa, bb still describe the requested lower tail; every
        // swap of x with 1 - x and a with b flips it, and the final result is complemented when it
        // is false.
        boolean lowerTail = true;
        double xx = x;
        double yy = 1.0 - x;
        double aa = a;
        double bb = b;
        double ab = aa + bb;
        boolean doit;

        // Shape parameters must both be positive, otherwise miss_ makes the result MV.Missing(); x
        // <= 0 gives 0 and x >= 1 gives 1 without any series.
        if (aa > 0.0 && bb > 0.0) {
            doit = false;
            if (xx <= 0.0) {
                result = 0.0;
            } else if (yy <= 0.0) {
                result = 1.0;
            } else {
                doit = true;
            }
        } else {
            miss_ = 1;
            doit = false;
        }

        if (doit) {
            doit = false;
            if (aa == 1.0) {
                if (bb == 1.0) {
                    // a = b = 1 is the uniform distribution, so the CDF is x itself.
                    result = xx;
                } else {
                    // a = 1 gives 1 - (1 - x)^b; x = 0.5 with b = 2 gives 1 - 0.25 = 0.75, the
                    // value betInv inverts in its a == 1 branch.
                    double t = bb * Math.log(yy);
                    if (t < -708.39) {
                        result = 1.0;
                    } else {
                        result = 1.0 - Math.exp(t);
                    }
                }
            } else if (bb == 1.0) {
                // b = 1 gives x^a, computed as exp(a ln x), with logs below -708.39 returning 0.
                double t = aa * Math.log(xx);
                if (t < -708.39) {
                    result = 0.0;
                } else {
                    result = Math.exp(t);
                }
            } else {
                doit = true;
            }
        }

        if (doit && aa == bb) {
            if (xx == 0.5) {
                result = 0.5;
            } else if (aa == 0.5) {
                result = 2.0 * (Math.asin(Math.sqrt(xx)) / Math.PI);
            } else {
                doit = true;
            }
        }

        if (doit) {
            // Both shapes above 1 use the continued fraction; otherwise the power series runs
            // first.
            if (!(aa <= 1.0) && !(bb <= 1.0)) {
                method = 2L;
            } else {
                method = 1L;
            }
            if (method == 1L) {
                // If aa <= 1 the roles of x and 1 - x and of the two shapes are exchanged before
                // summing, and lowerTail flips to record it.
                if (aa <= 1.0) {
                    lowerTail = !lowerTail;
                    double tmp = xx;
                    xx = yy;
                    yy = tmp;
                    tmp = aa;
                    aa = bb;
                    bb = tmp;
                }
                doit = false;
                // sum = 1 + sum of terms, each term being the previous times (a+b+k)/(a+1+k) * x;
                // for k = 0 the first term is (a+b)/(a+1) * x.
                sum = 1.0;
                double term = 1.0;
                double num = ab;
                double den = aa + 1.0;
                // At most 10001 terms are tried; if no term drops below 1e-15, doit stays false
                // and the continued fraction is tried instead.
                for (long k = 0L; k <= 10000L; k += 1L) {
                    double dk = k;
                    term = (num + dk) / (den + dk) * xx * term;
                    sum = term + sum;
                    if (Math.abs(term) < 1e-15) {
                        doit = true;
                        break;
                    }
                }
                if (!doit) {
                    method = 2L;
                }
            }
            if (method == 2L) {
                // Swaps to the complementary tail when x is at or above (a+1)/(a+b+2), flipping
                // lowerTail, so the fraction is evaluated on the side below that point.
                if (xx >= (aa + 1.0) / (ab + 2.0)) {
                    lowerTail = !lowerTail;
                    double tmp = xx;
                    xx = yy;
                    yy = tmp;
                    tmp = aa;
                    aa = bb;
                    bb = tmp;
                }
                doit = false;
                // First partial denominator; q = 1 + first and p = 1 start the recurrence, so sum
                // begins at 1 / (1 - x(a+b)/(a+1)).
                double first = -xx * (ab / (aa + 1.0));
                double pPrev = 1.0;
                double p = 1.0;
                double qPrev = 1.0;
                double q = 1.0 + first;
                sum = p / q;
                for (long k = 1L; k <= 10000L; k += 1L) {
                    double dk = k;
                    double ak = aa + dk;
                    double a2k = ak + dk;
                    // Each pass adds an even coefficient k(b-k)x / ((a+2k-1)(a+2k)) and an odd
                    // coefficient -(a+k)(a+b+k)x / ((a+2k)(a+2k+1)), advancing the three-term
                    // recurrences for numerator p and denominator q.
                    double even = xx * (dk / a2k) * ((bb - dk) / (a2k - 1.0));
                    double p1 = p + even * pPrev;
                    double q1 = q + even * qPrev;
                    double odd = -xx * (ak / a2k) * ((ak + bb) / (a2k + 1.0));
                    double p2 = p1 + odd * p;
                    double q2 = q1 + odd * q;
                    // With a zero denominator the state advances without dividing, and the
                    // convergence test is skipped for this pass.
                    if (q2 == 0.0) {
                        pPrev = p1;
                        qPrev = q1;
                        p = p2;
                        q = q2;
                    } else {
                        // renormalize
                        pPrev = p1 / q2;
                        qPrev = q1 / q2;
                        p = p2 / q2;
                        q = 1.0;
                        double old = sum;
                        sum = p;
                        // Converged when two successive convergents differ by less than 1e-15 in
                        // absolute terms.
                        if (Math.abs(sum - old) < 1e-15) {
                            doit = true;
                            break;
                        }
                    }
                }
                if (!doit) {
                    // After 10000 passes without converging, the normal approximation takes over.
                    method = 3L;
                }
            }
        }

        if (doit && method != 3L) {
            if (sum > 0.0) {
                // Result = x^a (1-x)^b * sum * Gamma(a+b) / (Gamma(a+1) Gamma(b)), assembled in
                // logs via dnLGam so that the powers and gamma values cannot overflow.
                double t = aa * Math.log(xx) + bb * Math.log(yy) + Math.log(sum)
                        + (dnLGam(ab) - dnLGam(aa + 1.0) - dnLGam(bb));
                if (t < -708.39) {
                    result = 0.0;
                } else {
                    result = Math.exp(t);
                }
            } else {
                // A non-positive sum gives 0 instead of taking its log.
                result = 0.0;
            }
            if (!lowerTail) {
                // The computed value belongs to the swapped tail, so the requested CDF is its
                // complement.
                result = 1.0 - result;
            }
        }

        if (doit && method == 3L) {
            // normal approximation
            double m = ab - 1.0;
            double v = (xx * cbtAux((aa - 0.5) / m) + yy * cbtAux((bb - 0.5) / m) + 1.0)
                    / ((m + 0.16666666666666666) * xx * yy);
            double z;
            if (v > 0.0) {
                z = ((1.0 + xx) / 3.0 + m * (xx - aa / m) + (xx / bb - yy / aa + (xx - 0.5) / ab) / 50.0)
                        * Math.sqrt(v);
            } else {
                // A non-positive v gives z = 0 and therefore a result of 0.5.
                z = 0.0;
            }
            if (!lowerTail) {
                // In the swapped orientation, negating z yields the complementary normal
                // probability.
                z = -z;
            }
            result = prbNrm(z);
        }

        if (miss_ > 0) {
            // Invalid shape parameters replace whatever was computed with MV.Missing().
            result = missing;
        }
        return result;
    }

    /*=====================================================================*
     *
     * cumulative chi square distribution
     *
     *=====================================================================*/

    static final double cdfChi(double x, double df) {
        // Non-positive degrees of freedom leave this MV.Missing() value in place.
        double result = MV.Missing();

        if (df > 0.0) {
            if (x <= 0.0) {
                result = 0.0;
            } else {
                // Chi-square CDF as the regularized lower incomplete gamma P(df/2, x/2); df = 2, x
                // = 2 goes through gammad's alpha == 1 branch and gives 1 - e^-1 = 0.632.
                result = gammad(x / 2.0, df / 2.0, true);
            }
        }
        return result;
    }

    /*=====================================================================*
     *
     * cumulative F distribution
     *
     *=====================================================================*/
    static final double cdfF(double x, double df1, double df2) {
        double missing = MV.Missing();
        double result = 0.0;
        int miss_ = 0;
        if (df1 > 0.0 && df2 > 0.0) {
            if (x > 0.0) {
                // central F
                result = cdfBet(x / (x + df2 / df1), 0.5 * df1, 0.5 * df2);
                if (MV.IsMissing(result)) {
                    // A missing cdfBet result is passed on as MV.Missing() through miss_.
                    miss_ = 2;
                }
            } else {
                // central F is 0.0 for x <= 0.0
                result = 0.0;
            }
        } else {
            miss_ = 1;
        }
        if (miss_ > 0) {
            result = missing;
        }
        return result;
    }

    /*=====================================================================*
     *
     * cumulative student T distribution
     *
     *=====================================================================*/
    static final double cdfT(double x, double df) {
        double missing = MV.Missing();
        double result;

        if (df > 0.0) {
            if (x != 0.0) {
                double e = df;
                if (e != 1.0) {
                    double ax = Math.abs(x);
                    if (ax > 1.0) {
                        // xsq is df / |x|, so the beta argument xsq / (xsq + |x|) is df / (df +
                        // x^2); df = 2, x = 2 gives 1/(1 + 2) = 2/6 = 1/3.
                        double xsq = e / ax;
                        result = cdfBet(xsq / (xsq + ax), 0.5 * e, 0.5);
                        if (!MV.IsMissing(result)) {
                            // The beta value is the two-sided tail beyond |x|, so half of it is
                            // one tail; inside this branch |x| > 1, so x > 1.0 is the same as x
                            // being positive, and only then is the result complemented.
                            result = 0.5 * result;
                            if (x > 1.0) {
                                result = 1.0 - result;
                            }
                        }
                    } else {
                        // For |x| <= 1 the argument is x^2 / (x^2 + df) and the beta value is the
                        // central probability between -|x| and |x|.
                        result = cdfBet(ax / (ax + e / ax), 0.5, 0.5 * e);
                        if (!MV.IsMissing(result)) {
                            if (x < 0.0) {
                                result = -result;
                            }
                            // Negating the central part for negative x and mapping it through 0.5
                            // + 0.5r turns the two-sided value into the CDF.
                            result = 0.5 + 0.5 * result;
                        }
                    }
                } else {
                    // e == 1.0
                    double t = Math.atan(x);
                    // One degree of freedom has the closed form 0.5 + atan(x)/pi; x = 1 gives
                    // 0.75.
                    result = 0.5 + t / Math.PI;
                }
            } else {
                // The distribution is symmetric about 0, so x = 0 gives 0.5 exactly.
                result = 0.5;
            }
        } else {
            // illegal parameter
            result = missing;
        }
        return result;
    }

    /*=====================================================================*
     * Compute the error function.
     *=====================================================================*/
    static final double dErf(double x) {

        // Five blocks of 13 polynomial coefficients, one per unit interval of x^2 over [0, 5).
        double[] p = {
            5.958930743e-11, -1.13739022964e-09, 1.466005199839e-08, -1.635035446196e-07,
            1.6461004480962e-06, -1.492559551950604e-05, 0.00012055331122299264, -0.0008548326981129666,
            0.005223977624823223, -0.026866170645077334, 0.11283791670954882, -0.3761263890318375,
            1.1283791670955126, 2.372510631e-11, -4.5493253732e-10, 5.90362766598e-09, -6.642090827576e-08,
            6.7595634268133e-07, -6.21188515924e-06, 5.10388300970969e-05, -0.00037015410692956176,
            0.00233307631218881, -0.012549884771821921, 0.05657061146827042, -0.21379664776456006,
            0.8427007929497149, 9.49905026e-12, -1.8310229805e-10, 2.39463074e-09, -2.721444369609e-08,
            2.8045522331686e-07, -2.61830022482897e-06, 2.195455056768781e-05, -0.00016358986921372656,
            0.0010705215356411031, -0.006082847181135901, 0.029869784652462584, -0.13055593046562267,
            0.674933236039655, 3.82722073e-12, -7.421598602e-11, 9.793057408e-10, -1.126008898854e-08,
            1.1775134830784e-07, -1.1199275838265e-06, 9.62023443095201e-06, -7.404402135070773e-05,
            0.0005068999365414488, -0.003075530514392729, 0.016689778925531657, -0.08548534594781312,
            0.5690907664239364, 1.55296588e-12, -3.032205868e-11, 4.0424830707e-10, -4.71135111493e-09,
            5.011915876293e-08, -4.8722516178974e-07, 4.30683284629395e-06, -3.445026145385764e-05,
            0.00024879276133931664, -0.0016294094174807928, 0.009887863739323505, -0.05962426839442304,
            0.49766113250947636
        };

        // Five blocks of 13 coefficients for the unit intervals [2,3) through [6,7) of |x|, used
        // in the 2.2 to 6.9 range.
        double[] q = {
            -2.9734388465e-10, 2.69776334046e-09, -6.40788827665e-09, -1.6678201321e-08,
            -2.1854388148686e-07, 2.66246030457984e-06, 1.612722157047886e-05, -0.00025616361025506627,
            0.00015380842432375364, 0.00815533022524928, -0.014022836638963193, -0.19746892495383023,
            0.7151172032884284, -1.951073787e-11, -3.2302692214e-10, 5.22461866919e-09, 3.42940918551e-09,
            -3.5772874310272e-07, 1.9999935792654e-07, 2.687044575042908e-05, -0.00011843240273775776,
            -0.0008099172895603227, 0.006610629705022412, 0.009095309223548273, -0.20160072778491014,
            0.5116969671872764, 3.147682272e-11, -4.8465972408e-10, 6.3675740242e-10, 3.377623323271e-08,
            -1.5451139637086e-07, -2.03340624738438e-06, 1.947204525295057e-05, 2.854147231653228e-05,
            -0.0010156506315220028, 0.0027118700352009566, 0.023280950354228107, -0.16725021123116876,
            0.32490054966649434, 2.31936337e-11, -6.303206648e-11, -2.64888267434e-09, 2.050708040581e-08,
            1.1371857327578e-07, -2.11211337219663e-06, 3.68797328322935e-06, 9.823686253424796e-05,
            -0.0006586024399045536, -0.0007528581489523087, 0.025854344242029606, -0.11637092784486193,
            0.1826733677529661, -3.67789363e-12, 2.0876046746e-10, -1.93319027226e-09, -4.35953392472e-09,
            1.8006992266137e-07, -7.8441223763969e-07, -6.75407647949153e-06, 8.428418334440096e-05,
            -0.00017604388937031816, -0.002397296114350716, 0.02064129023876023, -0.06905562880005864,
            0.09084526782065479
        };

        double ax, t, y;

        ax = Math.abs(x);
        if (ax <= 0.0) {
            // erf(0) is 0.
            y = 0.0;
        } else if (ax < 2.2) {
            // With |x| < 2.2, t = x^2 is below 4.84, so k = floor(t) is 0 to 4; x = 1.5 gives t =
            // 2.25, k = 2, block start j = 26 and a fractional part of 0.25.
            t = ax * ax;
            int k = (int) Math.floor(t);
            t -= (double) k;
            int j = 13 * k;
            // Horner evaluation in the fractional part of x^2, multiplied by |x| to keep the
            // function odd near 0.
            y = ((((((((((((p[j] * t + p[j + 1]) * t + p[j + 2]) * t + p[j + 3]) * t + p[j + 4]) * t
                    + p[j + 5]) * t + p[j + 6]) * t + p[j + 7]) * t + p[j + 8]) * t + p[j + 9]) * t
                    + p[j + 10]) * t + p[j + 11]) * t + p[j + 12]) * ax;
        } else if (ax < 6.9) {
            // Here k = floor(|x|) is 2 to 6, so j = 13(k-2) selects a block from 0 to 52; x = 3
            // gives k = 3, j = 13, t = 0.
            int k = (int) Math.floor(ax);
            t = ax - (double) k;
            int j = 13 * (k - 2);
            y = (((((((((((q[j] * t + q[j + 1]) * t + q[j + 2]) * t + q[j + 3]) * t
                    + q[j + 4]) * t + q[j + 5]) * t + q[j + 6]) * t + q[j + 7]) * t + q[j + 8]) * t
                    + q[j + 9]) * t + q[j + 10]) * t + q[j + 11]) * t + q[j + 12];
            // The three squarings and the final y * y raise the polynomial to the 16th power, so
            // erf is returned as 1 - poly^16.
            y *= y;
            y *= y;
            y *= y;
            y = 1.0 - y * y;
        } else {
            // From |x| = 6.9 upward the result is 1.0.
            y = 1.0;
        }

        if (x < 0.0) {
            // erf is odd, so the sign of x is applied last.
            y = -y;
        }
        return y;
    }

    /*=====================================================================*
     * Compute the complement of the error function.
     *=====================================================================*/
    static final double dErfc(double x) {

        // 23 coefficients of one polynomial in a shifted variable, covering all positive
        // arguments.
        double[] p = {
            0.0012710976495261409, 0.00011931402283834095, -0.003963850973605135,
            -0.0008707796353172959, 0.007736725283135267, 0.003833351262648873,
            -0.012722381378212275, -0.013382364453346007, 0.016131532973325226,
            0.039097684558848406, 0.002493672000535033, -0.0838864557023002,
            -0.11946395996432542, 0.016620792496936737, 0.35752427444953105,
            0.8052764087529106, 1.1890298290927332, 1.3704021768233816,
            1.313146538310231, 1.0792551515585667, 0.7743681991195386,
            0.49016508058531844, 0.2753747415973768
        };

        double ax, t, y;

        ax = Math.abs(x);
        if (ax <= 0.0) {
            // erfc(0) is 1.
            y = 1.0;
        } else {

            // t falls in (0, 1] for any |x| >= 0, so u = t - 0.5 lies in (-0.5, 0.5], the range
            // the polynomial is evaluated on.
            t = 3.97886080735226 / (3.97886080735226 + ax);
            double u = t - 0.5;
            y = ((((((((((((((((((((((p[0] * u + p[1]) * u + p[2]) * u + p[3]) * u + p[4]) * u
                    + p[5]) * u + p[6]) * u + p[7]) * u + p[8]) * u + p[9]) * u + p[10]) * u
                    + p[11]) * u + p[12]) * u + p[13]) * u + p[14]) * u + p[15]) * u + p[16]) * u
                    + p[17]) * u + p[18]) * u + p[19]) * u + p[20]) * u + p[21]) * u + p[22]) * t;
            if (y > 0.0) {
                // The polynomial times t is combined with exp(-x^2) in logs; logs below -708.39
                // give 0 rather than calling exp.
                y = Math.log(y) - ax * ax;
                if (y >= -708.39) {
                    y = Math.exp(y);
                } else {
                    y = 0.0;
                }
            } else {
                y = 0.0;
            }
        }

        if (x < 0.0) {
            // erfc(-x) = 2 - erfc(x), so negative arguments give results between 1 and 2.
            y = 2.0 - y;
        }
        return y;
    }

    /*=====================================================================*
     *
     * natural logarithm of Gamma function.
     *
     *=====================================================================*/

    static final double dnLGam(double x) {

        // Two blocks of 11 coefficients, one for x below 0.25 and one for 0.25 to 0.5.
        double[] p1 = {
            9.967270908702825e-05, -0.00019831672170162227, -0.0011708531534962581, 0.007220128109483195,
            -0.00962213009367803, -0.04219772092994235, 0.1665386106524361, -0.04200263501129018,
            -0.6558780715206193, 0.5772156649015352, 1.0, 4.67209725901142e-05, -6.812300803992063e-05,
            -0.0013253115907661008, 0.007335211781072028, -0.00968095666383936, -0.042176428118735405,
            0.16653313644244427, -0.04200165481709275, -0.6558781879278274, 0.5772156731520919,
            0.9999999997356523
        };

        // Seven blocks of 14 coefficients, one per segment of the shifted argument z for 0.5 <= x
        // < 3.5.
        double[] p2 = {
            -4.587497028e-11, 1.902363396e-10, 8.6377323367e-10, 1.15513678861e-08, -2.556403058605e-08,
            -1.5236723372486e-07, -3.1680510638574e-06, 1.22903704923381e-06, 2.334372474572637e-05,
            0.0011154403808879769, 0.00344717051723469, 0.031982870451487885, -0.327053336529554,
            0.4012044244095393, -5.184290387e-11, -8.3355121068e-10, -2.56167239813e-09, 1.455875381397e-08,
            1.3512178394703e-07, 2.9898826810905e-07, -3.58107254612779e-06, -2.445260816156224e-05,
            -4.417127762011821e-05, 0.0011285945518941657, 0.008046944543467282, 0.049197757471266916,
            -0.24818372840948855, 0.11071780856646862, 3.0279161576e-10, 1.60742167357e-09, -4.05596009522e-09,
            -5.089259920266e-08, -2.029496209743e-08, 1.35130272477793e-06, 3.91430041115376e-06,
            -2.871505678061895e-05, -0.00023052137536922035, 0.00045534656385400746, 0.0115344458559304,
            0.07924014651650477, -0.12152192626936503, -0.07916438300260539, -5.091914958e-10, -1.15274986907e-09,
            1.237873512188e-08, 2.937383549209e-08, -3.0621450667958e-07, -7.7409414949954e-07,
            8.16753874325579e-06, 2.412433382517375e-05, -0.000260612176060637, -0.0009100008765865923,
            0.010680938505983808, 0.11395654404408483, 0.07209569059984075, -0.10971041451764267, 4.0119897187e-10,
            -1.3224526679e-10, -1.002723190355e-08, 2.569249716518e-08, 2.0336011868466e-07, -1.1809768272606e-06,
            -3.00660303810663e-06, 4.402212897757763e-05, -1.462405876235375e-05, -0.0016487379559600127,
            0.005139275208664437, 0.13843580753590579, 0.3273019097825406, 0.08588339725978625, -1.5413428348e-10,
            6.4905779353e-10, 1.60702811151e-09, -2.655645793815e-08, 7.619544277956e-08, 4.7604380765353e-07,
            -4.90748870866195e-06, 8.21513040821212e-06, 0.00014804944070262948, -0.0012215225576216323,
            -0.0008742528920549853, 0.14438703699657968, 0.6131588973359554, 0.5551370815997648, 1.049740243e-11,
            -2.5832017855e-10, 1.39591845075e-09, -2.1177278325e-10, -5.082950464905e-08, 3.7801785193343e-07,
            -7.3982266659145e-07, -1.088918441519888e-05, 0.00012491810452478904, -0.000491717907051399,
            -0.004257070894482665, 0.13595080378472757, 0.8951835600314951, 1.3107391253519625
        };

        // Five blocks of 13 coefficients, one per unit interval from 3.5 to 8.
        double[] p3 = {
            1.16333640008e-08, -8.33156123568e-08, 3.832869977018e-07, -1.5814047847688e-06,
            6.50106723241e-06, -2.74514060128677e-05, 0.0001209015360925566, -0.0005666333178228163,
            0.0029294103665559734, -0.018034008606918582, 0.16517887805011663, 1.103156640645243,
            1.2009736023470743, 1.3842760642e-09, -6.9417501176e-09, 3.42976459827e-08, -1.785317236779e-07,
            9.525947257118e-07, -5.2483007560905e-06, 3.02364659535708e-05, -0.0001858396115473822,
            0.0012634378559425383, -0.010259470220195433, 0.12436255151950502, 1.3888709263595291,
            2.4537365708424423, 1.298977078e-10, -8.02957489e-10, 4.945484615e-09, -3.17563534834e-08,
            2.092136698089e-07, -1.4252023958462e-06, 1.01652510114008e-05, -7.74550502862323e-05,
            0.0006537746948291077, -0.006601491253552183, 0.09967119349481382, 1.6110931485817512,
            3.9578139676187165, 1.83995642e-11, -1.353537034e-10, 9.984676809e-10, -7.6346363974e-09,
            5.99311464148e-08, -4.868554120177e-07, 4.1441957716669e-06, -3.77160856623282e-05,
            0.0003805693126824884, -0.0045979851178130195, 0.08314226787497912, 1.792911330399933,
            5.662562059857142, 3.4858778e-12, -2.97587783e-11, 2.557677575e-10, -2.2705728282e-09,
            2.0702499245e-08, -1.954426390917e-07, 1.9343161886722e-06, -2.0479024910257e-05,
            0.0002405181940241215, -0.00338420875610748, 0.0713079483483519, 1.9467574842460869,
            7.534364236758733
        };

        // Six coefficients in 1/x^2 plus a constant for the asymptotic series used from x = 8.
        double[] p4 = {
            -0.0016331235920050082, 0.0008364453370338596, -0.0005951894757572819, 0.0007936505750541542,
            -0.0027777777773546303, 0.08333333333333309, 0.9189385332046728
        };

        int i;

        double w;
        double z, c, y;

        if (x <= 0.0) {
            // log-gamma is only evaluated for positive x; zero and negatives give MV.Missing().
            w = MV.Missing();
        } else if (x < 0.5) {
            i = (x < 0.25) ? 0 : 11;
            // The polynomial times x yields c, and the result is -ln c, so c must be positive;
            // otherwise MV.Missing() is returned.
            c = ((((((((((p1[i] * x + p1[i + 1]) * x + p1[i + 2]) * x + p1[i + 3]) * x + p1[i + 4]) * x
                    + p1[i + 5]) * x + p1[i + 6]) * x + p1[i + 7]) * x + p1[i + 8]) * x + p1[i + 9]) * x
                    + p1[i + 10]) * x;
            if (c > 0.0) {
                w = -Math.log(c);
            } else {
                w = MV.Missing();
            }
        } else if (x == 1.0 || x == 2.0) {
            // Gamma(1) = Gamma(2) = 1, so both logs are exactly zero.
            w = 0.0;
        } else if (x < 3.5) {
            // shifted argument selects one of seven segments
            z = x - 4.5 / (x + 0.5);
            // z runs from -4 at x = 0.5 to 2.375 near x = 3.5, so i is 0 to 6 and t lies in [-0.5,
            // 0.5); x = 1.5 gives z = -0.75, i = 3, t = -0.25, j = 42.
            i = (int) Math.floor(z + 4.0);
            double t = z - ((double) i - 3.5);
            int j = i * 14;
            y = ((((((((((((p2[j] * t + p2[j + 1]) * t + p2[j + 2]) * t + p2[j + 3]) * t + p2[j + 4])
                    * t + p2[j + 5]) * t + p2[j + 6]) * t + p2[j + 7]) * t + p2[j + 8]) * t
                    + p2[j + 9]) * t + p2[j + 10]) * t + p2[j + 11]) * t + p2[j + 12]) * t
                    + p2[j + 13];

            w = y;
        } else if (x < 8.0) {
            // i = floor(x) - 3 is 0 to 4 and z is centred on the half-integer, in [-0.5, 0.5); x =
            // 5.2 gives i = 2, z = -0.3.
            i = (int) Math.floor(x) - 3;
            z = x - ((double) i + 3.5);
            int j = i * 13;
            y = (((((((((((p3[j] * z + p3[j + 1]) * z + p3[j + 2]) * z + p3[j + 3]) * z + p3[j + 4])
                    * z + p3[j + 5]) * z + p3[j + 6]) * z + p3[j + 7]) * z + p3[j + 8]) * z
                    + p3[j + 9]) * z + p3[j + 10]) * z + p3[j + 11]) * z + p3[j + 12];
            w = y;
        } else {
            // Stirling series
            z = 1.0 / x;
            double zsq = z * z;
            // (x - 0.5) ln x - x plus a constant and an odd series in 1/x; all of its terms stay
            // finite for large x.
            w = (((((p4[0] * zsq + p4[1]) * zsq + p4[2]) * zsq + p4[3]) * zsq + p4[4]) * zsq + p4[5]) * z
                    + p4[6] + ((x - 0.5) * Math.log(x) - x);
        }

        return w;
    }

    /*=====================================================================*
     *
     * incomplete gamma function.
     *
     *=====================================================================*/
    static final double gammad(double x, double alpha, boolean CDF) {
        // Threshold for rescaling the continued-fraction terms before they can overflow.
        double sqrtdisc = Math.sqrt(Double.MAX_VALUE);
        double logTen = Math.log(10.0);
        double missing = MV.Missing();
        double lnd = 0.0;
        // method stays 0 when the answer is settled by a special case, so none of the later blocks
        // run.
        int method = 0; // 1 power series, 2 continued fraction, 3 cornish-fisher
        double value = 0.0;
        int missflag = 0;
        int doit = 1;

        if (alpha > 0.0) {
            if (x > 0.0) {
                // alpha = 1 is the exponential case: the upper tail is exp(-x) and the CDF is its
                // complement; a log below -708.39 leaves the tail at 0, so CDF gives 1.
                if (alpha == 1.0) {
                    doit = 0;
                    lnd = -x;
                    if (lnd >= -708.39)
                        value = Math.exp(lnd);
                    if (CDF)
                        value = 1.0 - value;
                }
            } else {
                doit = 0;
                // For x <= 0 the CDF is 0 and the upper tail is 1.
                if (!CDF)
                    value = 1.0;
            }
        } else {
            // Non-positive alpha makes the final result MV.Missing().
            missflag = 1;
            doit = 0;
        }
        if (doit != 0) {
            // choose method of computation
            if (!(x <= 1.0) && !(x <= alpha)) {
                method = 2;
                // lnd temporarily holds ln Gamma(alpha); it is compared with the same MV.Missing()
                // value that dnLGam returns for bad input.
                lnd = dnLGam(alpha);
                // A large x, with 4 ln x at or above 709.78, skips the fraction and goes straight
                // to the approximation.
                if (lnd == missing || 4.0 * Math.log(x) >= 709.78)
                    method = 3;
            } else {
                method = 1;
                // Estimates how many series terms are needed: the ratio x/(alpha+1) is below 1 in
                // this branch, so its base-10 log is negative and expectedTerms = -14 / that log
                // is positive.
                double lnRatio = Math.log(x / (alpha + 1.0)) / logTen;
                if (lnRatio != 0.0) {
                    double expectedTerms = Math.log(1e-14) / logTen / lnRatio;
                    if (expectedTerms > 0.0) {
                        // If the square of 10 + 2 * sqrt(expectedTerms) reaches the int limit, the
                        // approximation is used instead of summing.
                        double bound = 10.0 + 2.0 * Math.sqrt(expectedTerms);
                        if (bound * bound >= 2.147483647E09)
                            method = 3; //too many terms needed
                    }
                } else
                    method = 3;
                if (method == 1) {
                    // The series prefactor uses ln Gamma(alpha + 1), which absorbs the 1/alpha of
                    // the first term.
                    lnd = dnLGam(alpha + 1.0);
                    if (lnd == missing)
                        method = 3;
                }
            }
        }
        if ((method == 1) || (method == 2)) {
            // lnd becomes alpha ln x - x - ln Gamma(...), the log of the prefactor shared by the
            // series and the fraction.
            lnd = alpha * Math.log(x) - (lnd + x);
        }
        if (method == 1) {
            // power series
            double a = alpha;
            double del = 1.0;
            value = 1.0;
            do {
                a += 1.0;
                del = del * x / a;
                value += del;
            } while (!(del < 1e-14));
            lnd += Math.log(value);
            // A positive log would mean a probability above 1, so the approximation is used
            // instead.
            if (lnd > 0.0)
                method = 3; //number out of range
            else if (lnd >= -708.39) {
                value = Math.exp(lnd);
                if (!CDF)
                    value = 1.0 - value;
            } else if (CDF)
                value = 0.0;
            else
                value = 1.0;
        }

        if (method == 2) {
            // continued fraction
            double a = 1.0 - alpha;
            double b = a + x + 1.0;
            double kk = 0.0;
            double del0 = 1.0;
            double del1 = x;
            double del2 = x + 1.0;
            double del3 = x * b;
            value = del2 / del3;
            while (true) {
                a += 1.0;
                b += 2.0;
                kk += 1.0;
                double bkk = a * kk;
                double num = b * del2 - bkk * del0;
                double den = b * del3 - bkk * del1;
                // A zero denominator skips the convergent update but still advances the
                // recurrence.
                if (Math.abs(den) > 0.0) {
                    double old = num / den;
                    // Converged when the change is within both 1e-14 and 1e-14 times the new
                    // convergent; the upper tail is then exp(lnd + ln value), complemented for
                    // CDF.
                    if (Math.abs(value - old) <= Math.min(1e-14, 1e-14 * old)) {
                        double logValue = lnd + Math.log(value);
                        if (logValue > 0.0) {
                            method = 3; // value out of range
                            break;
                        }
                        if (logValue >= -708.39) {
                            value = Math.exp(logValue);
                            if (CDF)
                                value = 1.0 - value;
                            break;
                        }
                        if (CDF) {
                            value = 1.0;
                            break;
                        }
                        value = 0.0;
                        break;
                    }
                    value = old;
                }
                del0 = del2;
                del1 = del3;
                del2 = num;
                del3 = den;
                //Scale back if too big.
                if (Math.abs(num) >= sqrtdisc) {
                    del0 /= sqrtdisc;
                    del1 /= sqrtdisc;
                    del2 /= sqrtdisc;
                    del3 /= sqrtdisc;
                }
            }
        }
        if (method == 3) {
            // final method, cornish-fisher approximation
            if (!CDF && !(alpha < 0.5)) {
                double recur1 = (alpha - 0.5) / x;
                double scale;
                if (recur1 == 0.0) {
                    scale = Math.sqrt(2.0 / x);
                } else if (recur1 == 1.0) {
                    scale = Math.sqrt(1.0 / x);
                } else {
                    scale = Math.sqrt(2.0 * (1.0 + recur1 * Math.log(recur1) - recur1) / x)
                            / Math.abs(1.0 - recur1);
                }
                value = prbNrm((alpha + 0.022 / alpha - x - 0.3333333333333333) * scale);
            } else {
                // Otherwise z = 3 sqrt(alpha) * ((x/alpha)^(1/3) + 1/(9 alpha) - 1), a cube-root
                // transform to a normal variable.
                double c = 3.0 * Math.sqrt(alpha);
                double z;
                if (x != alpha) {
                    double recur1 = Math.log(x / alpha) / 3.0;
                    double cubeRoot;
                    if (recur1 >= -708.39)
                        cubeRoot = Math.exp(recur1);
                    else
                        cubeRoot = 0.0;
                    z = c * (cubeRoot + 1.0 / (9.0 * alpha) - 1.0);
                } else {
                    // At x = alpha the cube root is 1, so z reduces to 3 sqrt(alpha)/(9 alpha) =
                    // 1/(3 sqrt(alpha)).
                    z = 1.0 / c;
                }
                if (!CDF)
                    z = -z;
                value = prbNrm(z);
            }
        }
        if (missflag > 0)
            value = missing;
        return value;
    }

    /*=====================================================================*
     * inverse chi square distribution by bisection, starting from x
     *=====================================================================*/
    static final double idfchb(double p, double v, double x) {
        double missing = MV.Missing();
        int missflag = 0;
        // Bisection works on the gamma argument with shape v/2, matching cdfChi's use of gammad,
        // so the final midpoint is doubled back to the chi-square scale.
        double halfV = v * 0.5;
        double lower = 0.0;
        double upper = 0.0;
        double mid = 0.0;
        double lowerProb = 0.0;
        double upperProb = 0.0;

        // The start value must be positive; anything else, including NaN, gives MV.Missing().
        if (!(x > 0.0)) {
            missflag = 1;
        }
        if (missflag == 0) {
            // Initial bracket in gamma units is [x/4, x]; x = 10 brackets chi-square values 5 to
            // 20.
            lower = x * 0.5 * 0.5;
            lowerProb = gammad(lower, halfV, true);
            if (!MV.IsMissing(lowerProb)) {
                upper = x;
                upperProb = gammad(upper, halfV, true);
                if (MV.IsMissing(upperProb)) {
                    missflag = 2;
                }
            } else {
                missflag = 2;
            }
        }
        // If the lower end already has probability above p, the root is not bracketed and the
        // result is MV.Missing().
        if (missflag == 0 && !(lowerProb <= p)) {
            missflag = 2;
        }
        // An upper end that is too low is doubled once; if that still falls short of p,
        // MV.Missing() is returned.
        if (missflag == 0 && !(upperProb >= p)) {
            upper *= 2.0;
            double prob = gammad(upper, halfV, true);
            if (MV.IsMissing(prob)) {
                missflag = 2;
            } else if (!(prob >= p)) {
                missflag = 2;
            }
        }
        if (missflag == 0) {
            int count = 1;
            double width = upper - lower;
            mid = (upper + lower) * 0.5;
            // Each pass halves the bracket, for at most 40 passes, stopping once its width is
            // within 1e-8 of the midpoint.
            while (count <= 40 && width > 1e-08 * mid && missflag == 0) {
                double prob = gammad(mid, halfV, true);
                if (!MV.IsMissing(prob)) {
                    if (prob > p) {
                        upper = mid;
                    } else {
                        lower = mid;
                    }
                    count++;
                    width = upper - lower;
                    mid = (upper + lower) * 0.5;
                } else {
                    missflag = 2;
                }
            }
        }
        double result;
        if (missflag > 0) {
            result = missing;
        } else {
            // The midpoint is in gamma units, so doubling gives the chi-square quantile.
            result = mid * 2.0;
        }
        return result;
    }

    /*=====================================================================*
     * inverse chi square distribution
     *=====================================================================*/
    static final double idfChi(double p, double df) {
        double result = 0.0;
        double halfDf = 0.0;
        double lnGamma = 0.0;
        double shape1 = 0.0;
        double ch = 0.0;
        double start = 0.0;
        int missflag = 0;
        double missing = MV.Missing();
        boolean doit = false;

        // p must lie in [0, 1) and df must be positive; p = 0 returns 0.
        if (p >= 0.0 && p < 1.0 && df > 0.0) {
            if (p == 0.0) {
                result = 0.0;
            } else {
                doit = true;
            }
        } else {
            missflag = 1;
        }

        if (doit) {
            halfDf = 0.5 * df;
            lnGamma = dnLGam(halfDf);
            shape1 = halfDf - 1.0;
            // For small p relative to df, the start value comes from the leading power-law term of
            // the lower tail.
            if (df < -1.2400000095367432 * Math.log(p)) {
                // small chi-square start value
                double t = (Math.log(p) + Math.log(halfDf) + lnGamma + halfDf * 0.6931471805599453) / halfDf;
                if (t < -708.39) {
                    ch = 0.0;
                } else if (t > 141.956) {
                    missflag = 2;
                    doit = false;
                } else {
                    ch = Math.exp(t);
                }
                if (ch < 5e-07) {
                    // A start below 5e-7 is returned directly without refinement.
                    result = ch;
                    doit = false;
                }
            } else if (df <= 0.3199999928474426) {
                // start value for small degrees of freedom
                ch = 0.4000000059604645;
                double logQ = Math.log(1.0 - p);
                double previous;
                do {
                    previous = ch;
                    double p1 = 1.0 + ch * (4.670000076293945 + ch);
                    double p2 = ch * (6.730000019073486 + ch * (6.659999847412109 + ch));
                    double t = -0.5 + (4.670000076293945 + 2.0 * ch) / p1
                            - (6.730000019073486 + ch * (13.319999694824219 + 3.0 * ch)) / p2;
                    double e = logQ + lnGamma + 0.5 * ch + shape1 * 0.6931471805599453 + Math.log(p2) - Math.log(p1);
                    if (e < -708.39) {
                        ch += -1.0 / t;
                    } else if (e > 141.956) {
                        missflag = 2;
                        doit = false;
                    } else {
                        ch += -(1.0 - Math.exp(e)) / t;
                    }
                } while (Math.abs(previous / ch - 1.0) > 0.009999999776482582 && doit);
            } else {
                // Wilson-Hilferty start value
                double z = probit(p);
                if (MV.IsMissing(z)) {
                    missflag = 2;
                    doit = false;
                }
                if (doit) {
                    double c = 0.2222220003604889 / df;
                    // ch = df * w^3, computed through logs of |w| with the sign of w restored
                    // afterwards.
                    double w = z * Math.sqrt(c) + 1.0 - c;
                    if (w == 0.0) {
                        ch = 0.0;
                    } else {
                        double e = Math.log(df) + 3.0 * Math.log(Math.abs(w));
                        if (e < -708.39) {
                            ch = 0.0;
                        } else if (e > 141.956) {
                            missflag = 2;
                            doit = false;
                        } else {
                            ch = Math.exp(e);
                            if (w < 0.0) {
                                ch = -ch;
                            }
                        }
                    }
                    // When the cube-based start exceeds 2.2 df + 6, it is replaced by an estimate
                    // built from log(1 - p) and ln Gamma.
                    if (ch > 2.200000047683716 * df + 6.0 && doit) {
                        ch = -2.0 * (Math.log(1.0 - p) - shape1 * Math.log(0.5 * ch) + lnGamma);
                    }
                }
            }
        }

        if (doit) {
            // refine the start value with a Taylor series step
            start = ch;
            for (int iter = 1; iter <= 20; iter++) {
                // The refinement needs a positive ch for its logarithms; a non-positive one gives
                // MV.Missing().
                if (ch <= 0.0) {
                    missflag = 2;
                    break;
                }
                double previous = ch;
                double halfCh = 0.5 * ch;
                // gammad(ch/2, df/2) is the chi-square CDF at ch, the same call cdfChi makes.
                double prob = gammad(halfCh, halfDf, true);
                if (MV.IsMissing(prob)) {
                    missflag = 2;
                    break;
                }
                double diff = p - prob;
                double e = halfDf * 0.6931471805599453 + lnGamma + halfCh - shape1 * Math.log(ch);
                double t;
                if (e < -708.39) {
                    t = 0.0;
                } else {
                    if (e > 141.956) {
                        missflag = 2;
                        break;
                    }
                    // t scales the probability error p - prob by exp(e); exponents above 141.956
                    // stop with MV.Missing().
                    t = diff * Math.exp(e);
                }
                double b = t / ch;
                double a = 0.5 * t - b * shape1;
                double s1 = (210.0 + a * (140.0 + a * (105.0 + a * (84.0 + a * (70.0 + 60.0 * a))))) / 420.0;
                // The correction is a series in t with coefficients in a and b, applied to ch in
                // one step.
                ch += t * (1.0 + 0.5 * t * s1 - b * shape1 * (s1 - b * ((420.0
                        + a * (735.0 + a * (966.0 + a * (1141.0 + 1278.0 * a)))) / 2520.0 - b * ((210.0
                        + a * (462.0 + a * (707.0 + 932.0 * a))) / 2520.0 - b * ((252.0
                        + a * (672.0 + 1182.0 * a) + shape1 * (294.0 + a * (889.0 + 1740.0 * a))) / 5040.0 - b
                        * ((84.0 + 2264.0 * a + shape1 * (1175.0 + 606.0 * a)) / 2520.0
                        - b * ((120.0 + shape1 * (346.0 + 127.0 * shape1)) / 5040.0)))))));
                // Accepted once the change is within 5e-7 of ch; if 20 passes do not reach this,
                // doit stays true.
                if (Math.abs(previous - ch) <= 5e-07 * ch) {
                    result = ch;
                    doit = false;
                    break;
                }
            }
        }

        if (doit) {
            // fall back to bisection
            result = idfchb(p, df, start);
        }
        if (missflag > 0) {
            // Any failure flag replaces the result with MV.Missing(), including a missing result
            // returned by idfchb.
            result = missing;
        }
        return result;
    }

    /*=====================================================================*
     * inverse F distribution
     *=====================================================================*/
    static final double idfF(double p, double df1, double df2) {
        double missing = MV.Missing();
        double result;
        if (p >= 0.0 && p < 1.0 && df1 > 0.0 && df2 > 0.0) {
            if (p > 0.0) {
                // Inverts cdfF's mapping: the beta quantile with shapes df1/2 and df2/2 is found
                // first.
                result = betInv(p, df1 / 2.0, df2 / 2.0);
                if (!MV.IsMissing(result)) {
                    if (result >= 0.0 && result < 1.0) {
                        // x is mapped back by (df2/df1) * x/(1-x); with df1 = df2 and x = 0.5 this
                        // gives 1.
                        result = df2 / df1 * (result / (1.0 - result));
                    } else {
                        // betInv's -1.0 for illegal arguments, or a value of 1, falls outside [0,
                        // 1) and becomes MV.Missing().
                        result = missing;
                    }
                }
            } else {
                // The 0 quantile of F is 0.
                result = 0.0;
            }
        } else {
            result = missing;
        }
        return result;
    }

    /*=====================================================================*
     * inverse student T distribution
     *=====================================================================*/
    static final double idfT(double p, double df) {
        int missflag = 0;
        double result = 0.0;
        // p = 0.5 leaves the result at 0, the median.
        if (p != 0.5) {
            double twoTail;
            if (p < 0.5) {
                // Converts p into the two-sided tail probability beyond |t|: p = 0.025 and p =
                // 0.975 both give 0.05.
                twoTail = p + p;
            } else {
                twoTail = 2.0 - p - p;
            }
            // Inverts cdfT's beta mapping, in which the two-sided tail equals I(df/(df+t^2); df/2,
            // 1/2).
            double beta = betInv(twoTail, df * 0.5, 0.5);
            // -1.0 is betInv's return for illegal arguments.
            if (beta == -1.0) {
                missflag = 2;
            } else {
                // From beta = df/(df + t^2), t^2 = df(1/beta - 1); the sign comes back from which
                // side of 0.5 p was on.
                result = df * (1.0 / beta - 1.0);
                if (result >= 0.0) {
                    result = Math.sqrt(result);
                    if (p < 0.5) {
                        result = -result;
                    }
                } else {
                    missflag = 2;
                }
            }
            if (missflag > 0) {
                result = MV.Missing();
            }
        }
        return result;
    }

    /*=====================================================================*
     * cumulative net normal distribution
     * prbNrm(x)
     * x        point in distribution
     *=====================================================================*/
    static final double prbNrm(double x) {
        double result = 0.5;

        if (x > 0.0) {
            // For positive x, Phi(x) = (1 + erf(x/sqrt 2))/2.
            result = 0.5 * (dErf(x / Math.sqrt(2.0)) + 1.0);
        } else if (x < 0.0) {
            // For negative x the complement form erfc(|x|/sqrt 2)/2 is used; x = 0 keeps the
            // initial 0.5.
            result = 0.5 * dErfc((-x) / Math.sqrt(2.0));
        }
        return result;
    }

    /*=====================================================================*
     * Compute the percent point function of the normal distribution.
     * For a normal r.v. with mean=0, std = 1,
     * probit(u) = x s.t. u = prob[X <= x]
     *=====================================================================*/
    static final double probit(double prob) {

        double result;
        // Boundary between the central and tail rational approximations, measured as |prob - 0.5|.
        final double q0 = 0.425;

        double[] aa = new double[]{
            2509.0809287301227, 33430.57558358813, 67265.7709270087, 45921.95393154987,
            13731.69376550946, 1971.5909503065513, 133.14166789178438, 3.3871328727963665
        };

        double[] bb = new double[]{
            5226.495278852854, 28729.085735721943, 39307.89580009271, 21213.794301586597,
            5394.196021424751, 687.1870074920579, 42.31333070160091
        };

        double[] cc = new double[]{
            0.0007745450142783414, 0.022723844989269184, 0.2417807251774506, 1.2704582524523684,
            3.6478483247632045, 5.769497221460691, 4.630337846156546, 1.4234371107496835
        };

        double[] dd = new double[]{
            1.0507500716444169e-09, 0.0005475938084995345, 0.015198666563616457, 0.14810397642748008,
            0.6897673349851, 1.6763848301838038, 2.053191626637759
        };

        double[] ee = new double[]{
            2.0103343992922881e-07, 2.7115555687434876e-05, 0.0012426609473880784, 0.026532189526576124,
            0.29656057182850487, 1.7848265399172913, 5.463784911164114, 6.657904643501103
        };

        double[] ff = new double[]{
            2.0442631033899397e-15, 1.421511758316446e-07, 1.8463183175100548e-05, 0.0007868691311456133,
            0.014875361290850615, 0.1369298809227358, 0.599832206555888
        };

        double q;
        if (prob <= 0.0 || prob >= 1.0) {
            // Probabilities of 0 or 1 or outside (0, 1) have no finite quantile and give
            // MV.Missing().
            result = MV.Missing();

        } else {
            q = prob - 0.5;
            if (q == 0.0) {
                result = 0.0;
            } else if (Math.abs(q) <= q0) {
                // fabs(q) <= .425
                double r = 0.180625 - q * q;
                result = q * (((((((aa[0] * r + aa[1]) * r + aa[2]) * r + aa[3]) * r + aa[4]) * r
                        + aa[5]) * r + aa[6]) * r + aa[7]) / (((((((bb[0] * r + bb[1]) * r + bb[2]) * r
                        + bb[3]) * r + bb[4]) * r + bb[5]) * r + bb[6]) * r + 1.0);
            } else {
                double r;
                // In the tails the smaller of prob and 1 - prob is used, so both tails share one
                // formula.
                if (q < 0.0) {
                    r = prob;
                } else {
                    r = 1.0 - prob;
                }
                // r = sqrt(-ln(tail)) grows slowly as the tail shrinks; r <= 5 uses the first tail
                // fit shifted by 1.6, and larger r the second shifted by 5.
                r = Math.sqrt(-Math.log(r));
                if (r <= 5.0) {
                    // r <= 5
                    r -= 1.6;
                    result = (((((((cc[0] * r + cc[1]) * r + cc[2]) * r + cc[3]) * r + cc[4]) * r
                            + cc[5]) * r + cc[6]) * r + cc[7]) / (((((((dd[0] * r + dd[1]) * r + dd[2]) * r
                            + dd[3]) * r + dd[4]) * r + dd[5]) * r + dd[6]) * r + 1.0);
                } else {
                    // r > 5
                    r -= 5.0;
                    result = (((((((ee[0] * r + ee[1]) * r + ee[2]) * r + ee[3]) * r + ee[4]) * r
                            + ee[5]) * r + ee[6]) * r + ee[7]) / (((((((ff[0] * r + ff[1]) * r + ff[2]) * r
                            + ff[3]) * r + ff[4]) * r + ff[5]) * r + ff[6]) * r + 1.0);
                }

                if (q < 0.0) {
                    // The tail formulas give the magnitude; the lower tail is negated.
                    result = -result;
                }

            }
        }

        return result;
    }    // probit(double)


} /* end class DistFunctions */
