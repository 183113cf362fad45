/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.charteditor.util.iocv;

class OBITIM$1
{
}
