/*
 * Builds currency text from an amount, a decimal count and a CurrencySetting. It formats the
 * absolute value with grouping and wraps it in the setting's negative or all-values prefix and
 * suffix. Functions.isOBOSP is consulted first, and its non-null result is returned as is.
 */
package com.qualara.charteditor.util.iocv;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * <code>OBOCD</code> converts
 * a <tt>Double</tt> into a <tt>String</tt> using the
 * given currency information.
 */
public class OBOCD
{
    static private char kFillCharacter = '*';
    /**
     * The pattern supplies only the grouping; the fraction digits are overwritten from pDecimals.
     */
    static private String kFormattingPattern ="#,##0.000";
    public static String asString(double pAmount,
                           int pWidth,
                           int pDecimals,
                           CurrencySetting pCurSet,
                           IOCVSettings pDefaults)
    {

        String ret = null;
        Object arg0 = null;
        ret = Functions.isOBOSP(pAmount,pWidth,pDecimals,pDefaults);
        if (ret == null) {

            // The sign is dropped from the number so that it appears only through the negative
            // prefix and suffix. -0.0 is not below 0.0, so it takes the non-negative affixes.
            boolean isNeg = pAmount < 0.0;
            double amount = pAmount;

            if (isNeg)
                amount = -amount;

            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // pCurSet must not be null. A value of 1 yields text like "1,234.50", and any other
            // value yields "1.234,50".
            if (pCurSet.getDecimalSeparator()
                == 1) {
                dfs.setGroupingSeparator(',');
                dfs.setDecimalSeparator('.');
            } else {
                dfs.setGroupingSeparator('.');
                dfs.setDecimalSeparator(',');
            }

            DecimalFormat nf = new DecimalFormat(kFormattingPattern);
            // Minimum and maximum are both pDecimals, so there are exactly that many fraction
            // digits, rounded in DecimalFormat's default half-even mode. With 2 decimals, 1234.5
            // gives "1,234.50".
            nf.setMaximumFractionDigits(pDecimals);
            nf.setMinimumFractionDigits(pDecimals);
            if (pDecimals == 0)
                nf.setDecimalSeparatorAlwaysShown(false);
            nf.setMinimumIntegerDigits(1);
            nf.setDecimalFormatSymbols(dfs);

            StringBuffer sb = new StringBuffer();
            String prefix = null;
            String postfix = null;

            if (isNeg) {
                prefix = pCurSet.getNegativeValuesPrefix();
                postfix = pCurSet.getNegativeValuesSuffix();
            } else {
                prefix = pCurSet.getAllValuesPrefix();
                postfix = pCurSet.getAllValuesSuffix();
            }

            // MessageFormat writes a null prefix or suffix as the text "null".
            Object [] arr = {prefix,new Double(amount),postfix};

            // Create the formatter.
            // The first placeholder is the prefix
            // second is the amount itself
            // third is the postfix.
            MessageFormat mf = new MessageFormat("{0}{1}{2}");
            // Element 1 is the amount, because the pattern lists its arguments in order.
            mf.setFormat(1,nf);

            // Format the stuff
            mf.format(arr,sb,new FieldPosition(0));

            // "Cast" the <tt>StringBuffer</tt> over to <tt>String</tt>
            ret = new String(sb);
        }

        return ret;
    }
}
