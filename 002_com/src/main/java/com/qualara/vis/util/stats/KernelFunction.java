/*
 * Provides fixed kernel functions as anonymous subclasses. Each one gives the kernel value at a
 * standardized distance z and a constant factor for Marron's bandwidth rule. UNIFORM,
 * EPANECHNIKOV, BIWEIGHT, TRIWEIGHT and TRICUBE return zero for |z| > 1, while GAUSSIAN and CAUCHY
 * are positive for every finite z.
 */
package com.qualara.vis.util.stats;

/**
 * Kernel functions.
 * */
public abstract class KernelFunction {

	public static final KernelFunction UNIFORM = new KernelFunction() {

		public double getMarronAdjustment() {
			return 1.351;
		}

		public double compute(double z) {
			// The support boundary is inclusive: at z = ±1 this kernel still returns 0.5.
			if (Math.abs(z) > 1)
				return 0d;
			return 0.5;
		}
	};
	
	public static final KernelFunction EPANECHNIKOV = new KernelFunction() {

		public double getMarronAdjustment() {
			return 1.7188;
		}

		public double compute(double z) {
			if (Math.abs(z) > 1)
				return 0d;
			// Example: z = 0.5 gives 0.75 * 0.75 = 0.5625, and z = ±1 gives 0.
			return 0.75 * (1 - z * z);
		}
	};
	
	public static final KernelFunction BIWEIGHT = new KernelFunction() {
		
		public double getMarronAdjustment() {
			return 2.0362;
		}
		
		public double compute(double z) {
			if (Math.abs(z) > 1)
				return 0d;
			final double t = 1 - z * z;
			// The d suffixes force floating-point division, since int 15 / 16 would be 0; at z = 0
			// this returns 0.9375.
			return 15d / 16d * t * t;
		}
	};
	
	public static final KernelFunction TRIWEIGHT = new KernelFunction() {

		public double getMarronAdjustment() {
			return 2.3122;
		}

		public double compute(double z) {
			if (Math.abs(z) > 1)
				return 0d;
			return 35d / 32d * Math.pow(1 - z * z, 3);
		}
	};
	
	public static final KernelFunction TRICUBE = new KernelFunction() {
		
		public double getMarronAdjustment() {
			return 2.0;
		}
		
		public double compute(double z) {
			if (Math.abs(z) > 1)
				return 0d;
			// The absolute value is needed because u is cubed: z = -0.5 without it would give v =
			// 1.125 instead of 0.875.
			final double u = Math.abs(z);
			final double v = 1 - u * u * u;
			return 0.864197531 * (v * v * v);
		}
	};
	
	public static final KernelFunction GAUSSIAN = new KernelFunction() {
		
		public double getMarronAdjustment() {
			return 0.7764;
		}
		
		public double compute(double z) {
			return 0.3989423 * Math.exp(-0.5 * z * z);
		}
	};
	
	public static final KernelFunction CAUCHY = new KernelFunction() {
		
		public double getMarronAdjustment() {
			return 0.5;
		}
		
		public double compute(double z) {
			return 1 / (1 + z * z) / Math.PI;
		}
	};
	
	/**
	 * Evaluate the kernel function.
	 * */
	public abstract double compute(double z);
	
	/**
	 * Adjustment factor of this kernel for Marron's bandwidth rule.
	 * */
	public abstract double getMarronAdjustment();
}
