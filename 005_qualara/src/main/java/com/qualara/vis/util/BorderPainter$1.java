/*
 * Maps each BorderDrawMethod constant, by its ordinal, to a fixed case number from 1 to 9 (DASHED
 * 1 through NORMAL 9). A switch over these constants can then look up its case in this table once
 * the static block has run at class load.
 */
package com.qualara.vis.util;

class BorderPainter$1
{
    /**
     * The array is indexed by ordinal and sized to the number of constants present when the class
     * loads. Any slot that is never assigned stays 0, which matches none of the case numbers 1 to
     * 9.
     */
    static final int[] $SwitchMap$com$spss$vis$util$BorderDrawMethod = new int[BorderDrawMethod.values().length];

    static
    {
        try
        {
            // Each assignment sits in its own try block. If a constant is missing at run time, the
            // NoSuchFieldError leaves only that slot at 0 and the remaining constants are still
            // filled in.
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.DASHED.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.DOUBLE.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.SOLID.ordinal()] = 3;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.THICK.ordinal()] = 4;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.ETCH_LOWERED.ordinal()] = 5;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.ETCH_RAISED.ordinal()] = 6;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.THIN.ordinal()] = 7;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.NONE.ordinal()] = 8;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$spss$vis$util$BorderDrawMethod[BorderDrawMethod.NORMAL.ordinal()] = 9;
        } catch (NoSuchFieldError e)
        {
        }
    }
}
