/*
 * Supplies robust weighting rules as shared singleton strategies, each turning a first value q, an
 * incoming weight wi and a third value u into a new weight. Some cut off on q and shape the weight
 * from u, some use only one input, and several pass wi through unchanged outside their cutoff.
 */
package com.qualara.vis.util.stats;

/** Defines various weighting functions that may be used for robust statistical calculations.
 *
 */
public abstract class RobustWeightingFunction {

  /**
   * Returns the incoming weight untouched.
   */
  public static final RobustWeightingFunction NOT_ROBUST = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      return wi;
    }
  };

  public static final RobustWeightingFunction ANDREWS = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // Below the 4.207 cutoff the weight is sin(v)/v with v = u/1.339, set to 1 for q near zero,
      // where that ratio tends to 1; at or beyond the cutoff wi passes through.
      if (q < 4.207) {
        if (q < 1.0E-7) {
          wi = 1.0;
        } else if (q > 1.0E-7) {
          double scaleVal = u / 1.339;
          wi = Math.sin(scaleVal) / scaleVal;
        }
      }
      return wi;
    }
  };

  public static final RobustWeightingFunction BIWEIGHT = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // Below the cutoff the weight is (1 − (u/4.685)²)², so u = 0 gives 1; otherwise wi passes
      // through.
      if (q < 4.685) {
        double scaleVal = u / 4.685;
        wi = (1.0 - scaleVal * scaleVal);
        wi *= wi;
      }
      return wi;
    }
  };

  public static final RobustWeightingFunction CAUCHY = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // Ignores q and wi: u = 2.385 gives 1/(1 + 1) = 0.5.
      double scaleVal = u / 2.385;
      wi = (1.0 / (1.0 + scaleVal * scaleVal));
      return wi;
    }
  };

  public static final RobustWeightingFunction FAIR = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // The weight function has the same form as the Cauchy one.
      double scaleVal = 1.400;
      // Uses q rather than u: q = 1.4 gives 0.5.
      wi = (1.0 / (1.0 + q / scaleVal));
      return wi;
    }
  };

  public static final RobustWeightingFunction HUBER = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // Ignores wi: q = 2.69 gives 1.345/2.69 = 0.5, and any q up to 1.345 gives 1.
      if (q > 1.345) {
        wi = 1.345 / q;
      } else {
        wi = 1.0;
      }
      return wi;
    }
  };

  public static final RobustWeightingFunction LOGISTIC = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      double scaleVal = u / 1.205;

      // tanh(v)/v tends to 1 as v nears zero, so small and negative v are set to 1.
      if (scaleVal < 1.0E-7) {
        wi = 1.0;
      } else if (scaleVal > 1.0E-7) {
        wi = Math.tanh(scaleVal) / scaleVal;
      }
      return wi;
    }
  };

  public static final RobustWeightingFunction TALWAR = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      // Full weight 1 up to 2.795; beyond that wi passes through.
      if (q <= 2.795) {
        wi = 1.0;
      }
      return wi;
    }
  };

  public static final RobustWeightingFunction WELSCH = new RobustWeightingFunction() {
    public double compute(double q, double wi, double u) {
      double scaleVal = u / 2.985;
      scaleVal *= scaleVal;
      // exp(−30) is already below 1e−13, so larger exponents are set to zero directly.
      if (scaleVal > 30) {
        wi = 0.0;
      } else {
        wi = Math.exp(-scaleVal);
      }
      return wi;
    }
  };

  /** Compute the weight
   *
   * @param absResiduals the absolute value of the adjusted residual.
   * @param weight the data weight
   * @param chiSquaredValue the value that determines the degree of robustness.
   * @return the robust weight
   */
  public abstract double compute(double absResiduals, double weight, double chiSquaredValue) ;
}
