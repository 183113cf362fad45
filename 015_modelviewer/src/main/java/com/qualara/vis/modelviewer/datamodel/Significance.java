package com.qualara.vis.modelviewer.datamodel;

/**
 * This class represents a significance value in the model.
 */
public class Significance
{
        /**
         * An enumeration of possible types of significance calculations.
         */
	public enum SigType {

        	/**
        	 * The asymptotic significance.
        	 */
                AsymptoticSig,

                /**
                 * The asymptotic significance calculated in one tail.
                 */
                AsymptoticSig1Tailed,

                /**
                 * The asymptotic significance calculated in two tails.
                 */
                AsymptoticSig2Tailed,

                /**
                 * The exact significance.
                 */
                ExactSig,

                /**
                 * The exact significance calculated in one tail.
                 */
                ExactSig1Tailed,

                /**
                 * The exact significance calculated in two tails.
                 */
                ExactSig2Tailed,

                /**
                 * Fisher's exact significance.
                 */
                FisherExactSig
        };

        /**
         * An enumeration of possible significance classes.
         */
	public enum SigClass
		{
                /**
                 * Yates's continuity correction.
                 */
		YatesContinuityCorrection,

                /**
                 * Trimmed control group.
                 */
                TrimmedControlGroup,

                /**
                 * Observed control group.
                 */
                ObservedControlGroup,

                /**
                 * Maximum possible.
                 */
                MaximumPossible,

                /**
                 * Minimum possible.
                 */
                MinimumPossible
        	}

	private Double sigValue;
	private boolean isExact;

	/**
	 * Picks a sub table by algorithm, falling back to the whole table, then takes the first
	 * non-empty value in a fixed order of significance types.
	 */
	public Significance( Algorithm.AlgorithmName algorithmType, StructuredTable sigTable ) {

                // search for the sub table that we need:
                StructuredTable subSigTable = null;

                // Only these two algorithms look for a named sub table; if it is absent the search
                // runs on sigTable itself.
                if (algorithmType == Algorithm.AlgorithmName.IWaldWolfowitzRuns) {

                        subSigTable = sigTable.getStructuredTableByName(SigClass.MaximumPossible.name());
                }
                else if (algorithmType == Algorithm.AlgorithmName.IMoses) {

                        subSigTable = sigTable.getStructuredTableByName(SigClass.TrimmedControlGroup.name());
                }

                if (null == subSigTable)
                        subSigTable = sigTable;

                // search for the significance values in the following order (one after the other):
                // fisher exact sig (median test only)
                // exact sig
                // exact sig 2-sided
                // exact sig 1-sided
                // asymptotic sig
                // asymptotic sig 2-sided
                // asymptotic sig 1-sided

                isExact = true;
                String sigAsString = null;

                // The Fisher exact value is tried only for the median test, ahead of every other
                // type.
                if (algorithmType == Algorithm.AlgorithmName.IMedian) {

                        sigAsString = subSigTable.getAttributeValueByName(SigType.FisherExactSig.name());
                }

                if (null == sigAsString || sigAsString.equals(""))
                        sigAsString = subSigTable.getAttributeValueByName(SigType.ExactSig.name());

                if (null == sigAsString || sigAsString.equals(""))
                        sigAsString = subSigTable.getAttributeValueByName(SigType.ExactSig2Tailed.name());

                if (null == sigAsString || sigAsString.equals(""))
                        sigAsString = subSigTable.getAttributeValueByName(SigType.ExactSig1Tailed.name());

                // From here on a found value is asymptotic, so isExact is cleared before the
                // asymptotic lookups.
                if (null == sigAsString || sigAsString.equals("")) {

                        sigAsString = subSigTable.getAttributeValueByName(SigType.AsymptoticSig.name());
                        isExact = false;
                }

                if (null == sigAsString || sigAsString.equals(""))
                        sigAsString = subSigTable.getAttributeValueByName(SigType.AsymptoticSig2Tailed.name());

                if (null == sigAsString || sigAsString.equals(""))
                        sigAsString = subSigTable.getAttributeValueByName(SigType.AsymptoticSig1Tailed.name());

                // A blank string from the last lookup reaches the parser and fails, so blank,
                // missing and non-numeric input all leave sigValue null.
                if (null != sigAsString) {
                	try {
	                        sigValue = Double.parseDouble(sigAsString);
                	} catch ( NumberFormatException nfe ) {
                		sigValue = null;
                	}
                }

	}

	/**
	 * Returns null when no usable significance value was found.
	 */
	public Double getSignificanceValue() {

	        return sigValue;
	}

        /**
         * Determines whether the significance is exact or asymptotic.
         *
         * @return True if the significance is exact and false if the significance is
         * asymptotic.
         */
	public boolean isExact() {

	        return isExact;
        }
}
