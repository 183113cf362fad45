/*
 * Parses one stylesheet statement of the form "<targets> aesthetic <name> = { key: value; ... }"
 * and decides whether it applies to a given genealogy. The constructor runs three steps in order:
 * it resolves the base type from the aesthetic name, builds target conditions from the text before
 * "aesthetic", and then reads parameters. SyntaxChecker validates the parameters against that base
 * type, so the type must be set before they are read. The outer target array holds OR alternatives
 * and each inner array holds AND conditions, matched against the genealogy's ancestor counts.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class AestheticParametersStatement
{
    public static final String AESTHETIC = "aesthetic";
    public static final String GRAPH = "graph";
    private static final Pattern SEPERATOR_PATTERN = Pattern.compile( "\\s?,\\s?" );

    /**
     * Stays null for a global statement, meaning one with no target conditions.
     */
    private Target[][] targets;
    private Map<String, String> parameterMap;
    private AestheticBaseType aestheticType;
    private String aestheticTarget;

    private String targetString;

    /** All targets (for all OR conditions). */
    private String targetKeys[];

    AestheticParametersStatement( String str ) throws StyleSheetException
    {
        // Rejecting the statement here guarantees that "aesthetic" and '=' are present for the
        // parsing steps that follow.
        if( !isAestethicStatement( str ) )
            throw new StyleSheetException( str );
        
        setBaseType( str );
        targets = getTargetsFromStatement( str );
        setParameters( aestheticType, str );
    }

    private void setBaseType( String statement )
    {
        aestheticTarget = getAestheticFromStatement( statement );
        aestheticType = SyntaxChecker.getAestheticBaseType( aestheticTarget );
    }

    Target[][] getTargetsFromStatement( String str )
    {
        String targetsStr = str.toLowerCase( Locale.US ).substring( 0, str.indexOf( AESTHETIC ) ).trim();
        // Lowercased text before '=', for example "point, line aesthetic color"; getTargetKeys
        // splits it into one key per alternative.
        targetString = str.toLowerCase( Locale.US ).substring( 0, str.indexOf( "=" ) ).trim();
        return CycleStatement.buildTargets( targetsStr );
    }

    private void setParameters( AestheticBaseType aestheticType, String str ) throws StyleSheetException
    {
        parameterMap = new HashMap<String, String>();
        // Everything after the first '{' is parameter text; each ';'-separated piece is read as
        // "key:value", and only the first two ':' parts are used.
        String paramsStr = str.substring( str.indexOf( '{' ) + 1 );
        String[] paramsPair = paramsStr.split( ";" );

        for( int ii = 0; ii < paramsPair.length; ++ii )
        {
            String[] dup = paramsPair[ii].split( ":" );
            String value = dup[1].trim();
            // The value is checked before the key; a later duplicate key overwrites the earlier
            // value in the map.
            SyntaxChecker.checkSyntax( aestheticType, new String[]{value}, str );
            String key = dup[0].trim();
            SyntaxChecker.checkValidAestheticParameterKey( key );
            parameterMap.put( key, value );
        }
    }

    public Map<String, String> getParameters()
    {
        return parameterMap;
    }

    public AestheticBaseType getAestheticType()
    {
        return aestheticType;
    }

    public String[] getTargetKeys()
    {
        // The keys are built once and cached; later calls return the same array.
        if( targetKeys != null )
            return targetKeys;
        if( targets == null )
        {
            targetKeys = new String[]{targetString};
            return targetKeys;
        }
        int index = targetString.indexOf( AESTHETIC );
        String targString = targetString.substring( 0, index );
        String rest = targetString.substring( index );
        // The split happens on commas with at most one space on either side. For "point, line
        // aesthetic color" this gives "point aesthetic color" and "line aesthetic color".
        targetKeys = SEPERATOR_PATTERN.split( targString );
        for( int ii = 0; ii < targetKeys.length; ++ii )
        {
            targetKeys[ii] = targetKeys[ii].trim() + " " + rest;
        }
        return targetKeys;
    }
    
    public boolean isGlobal()
    {
        return targets == null;
    }

    public boolean isStatementApplicable( Genealogy genealogy, String targetStr )
    {
        if( isGlobal() )
            return true;
        if( genealogy == null )
            return false;
        Map ancestors = genealogy.getAncestorMap();

        if( targetStr == null )
        {
            for( int ii = 0; ii < targets.length; ++ii )
            {
                if( isTarget( targets[ii], ancestors ) )
                    return true;
            }
            return false;
        }

        // Relies on the keys being in the same order as the outer target array, so the key's
        // position selects its AND group.
        int index = findTargetIndex( targetStr );
        return index < 0 ? false : isTarget( targets[index], ancestors );
    }

    private boolean isTarget( Target[] targs, Map map )
    {
        for( int ii = 0; ii < targs.length; ++ii )
        {
            if( !isTarget( targs[ii], map ) )
                return false;
        }
        return true;
    }

    private boolean isTarget( Target targ, Map ancestors )
    {
        // An unindexed "graph" target matches without consulting ancestors.
        if( targ.getTarget().equals( GRAPH ) && !targ.isIndexed() )
            return true;

        // Ancestor map values are Integer counts; a target absent from the map never matches.
        Integer count = (Integer) ancestors.get( targ.getTarget() );
        if( count == null )
            return false;
        return targ.isTargetIndex( count );
    }

    private int findTargetIndex( String targetStr )
    {
        String[] targets = getTargetKeys();
        if( targets == null )
            return -1;

        for( int ii = 0; ii < targets.length; ++ii )
        {
            if( targets[ii].equals( targetStr ) )
                return ii;
        }
        return -1;
    }

    public static boolean isAestethicStatement( String str )
    {
        if( str.trim().startsWith( AESTHETIC ) )
            return true;

        int index = str.indexOf( AESTHETIC );
        // This is a case-sensitive check: "aesthetic" must appear after the start, and the first
        // '=' must follow it.
        if( index > 0 && str.indexOf( '=' ) > index )
            return true;
        return false;
    }

    private static String getAestheticFromStatement( String statement )
    {
        String lower = statement.toLowerCase( Locale.US );
        // For "point aesthetic color = {", this leaves " color = {", and the next step trims it to
        // "color".
        lower = lower.substring( statement.indexOf( AESTHETIC ) + AESTHETIC.length() );
        lower = lower.substring( 0, lower.indexOf( "=" ) ).trim();
        return lower;
    }

}
