package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An assortment of variable-related utility functions
 **/
public class VariableUtil {
    
    private static final String[] kRoleKeys = {"x","y", "z","theta","r","phi"};
    private static final int MAX_LABEL_LEN = 30;    // labels longer than this are truncated

    public static final int EXPRESSION_NONE = 0;
    public static final int EXPRESSION_OVERLAY = 1;
    public static final int EXPRESSION_SPLOM = 2;
    
    public static VariableObject createVariableObject( VariableSpecification varSpec ){
        String shortLabel = getLabel(varSpec, true);
        String longLabel = getLabel(varSpec, false);
        String id = varSpec.getId();
        
        // get the source name if the variable is a SourceVariableSpecification
        String srcName = null;
        if(varSpec instanceof SourceVariableSpecification){
            SourceVariableSpecification sourceVarSpec = (SourceVariableSpecification)varSpec;
            srcName = sourceVarSpec.getSourceName();
        }
        
        // Get the measurement level (ordinal, nominal, or continuous)
        boolean isCatType = varSpec.getCategorical();
        
        // Create a variableObject
        return new VariableObject(shortLabel, longLabel, id, srcName, isCatType);
    }
    
    /**
     * The dont_trunc flag is not read here: the long label is always untruncated and the short
     * label is always truncated, whatever value is passed.
     */
    public static VariableObject createVariableObject(
                                                      VariableSpecification varSpec, boolean dont_trunc ){
        String shortLabel = getLabel(varSpec, true);
        String longLabel = getLabel(varSpec, false, true);
        String id = varSpec.getId();
        
        // get the source name if the variable is a SourceVariableSpecification
        String srcName = null;
        if(varSpec instanceof SourceVariableSpecification){
            SourceVariableSpecification sourceVarSpec = (SourceVariableSpecification)varSpec;
            srcName = sourceVarSpec.getSourceName();
        }
        
        // Get the measurement level (ordinal, nominal, or continuous)
        boolean isCatType = varSpec.getCategorical();
        
        // Create a variableObject
                return new VariableObject(shortLabel, longLabel, id, srcName, isCatType);
    }

    /**
     * The id "dummy" and the empty source name mark the object as not tied to any specification in
     * the tree.
     */
    public static VariableObject createDummyVariableObject( String shortLabel,
                                                            String longLabel,
                                                            boolean isCatType ){
        return new VariableObject( shortLabel, longLabel, "dummy", "", isCatType );
    }

    /**
     * Obtain the variable in the specified role for a given ElementSpecification. 
     * @param element The element to find a variable on
     * @param role The role to find
     * @param checkFacets if true, also check facets for the variable
     * @return the VariableSpecification for the variable or null if none 
     */
    public static VariableSpecification getAxisVariableElement( ElementSpecification element, 
                                                                String role, 
                                                                boolean checkFacets ){
        VariableSpecification var = null;

        // Facet variables take precedence: when checkFacets is set and the graph has a cluster
        // variable for the role, the element's own x, y or z is never consulted.
        if (checkFacets)
            var = getFacetVariable(TrinityUtil.getGraphSpec(element), role);

        if (var == null){
            // Roles other than x, y and z (for example theta) only resolve through facets and
            // otherwise return null.
            if ( role.equals("x") )
                var = element.getX();
            else if ( role.equals("y") )
                var = element.getY();
            else if ( role.equals("z") )
                var = element.getZ();
        }
        return var;
    }
    
    
    /**
     * getLabel 
     * 
     * @param varSpec Get a label for the variable specification
     * @param short_pref   Flag indicating either short or long label
     * @return short or long label
     */
    private static String getLabel(VariableSpecification varSpec, boolean short_pref){
        return getLabel(varSpec, short_pref, false);
    }
    
    private static String getLabel(VariableSpecification varSpec, boolean short_pref, boolean dont_trunc){
        String ret = "";
        String label_long = "";
        String label_short = "";

        label_short = varSpec.getShortLabel();
        if (label_short == null)
            label_short = "";
        
        label_long = varSpec.getLabel();
        if (label_long == null)
            label_long = "";

        // For the long label, the short label is preferred when the long one is empty or strictly
        // shorter. For the short label, the long one is used when the short one is empty or
        // strictly longer. Either way, the shorter non-empty text wins toward short and the longer
        // toward long.
        if (!short_pref)
            ret = (label_long.length() == 0 || (label_long.length() < label_short.length())) ? label_short : label_long;
        else 
            ret = (label_short.length() == 0 || (label_short.length() > label_long.length())) ? label_long : label_short;
        
        // If we don't have either label, use the variable ID
        if (ret !=null && ret.length() == 0)
            ret = varSpec.getId();
        
        // truncate long labels
        if(!dont_trunc && ret != null && ret.length() > MAX_LABEL_LEN)
            ret = ret.substring(0, MAX_LABEL_LEN) + "...";
        
        return ret;        
    }


    
    /**
     * is given variable special (created by an external creator)
     */
    public static boolean isExternalVariable(VariableSpecification aVar) {
        if (aVar == null)
            return false;
        
        String creator = aVar.getCreator();
        return (   creator != null
                && creator.indexOf("external_") != -1 );
    }
    
    // Given two Expression Variable Specs, of the same form
    // (series 1 vs series 2 for example), 
    // create a vector containing two element vectors consisting
    // of the pairs of variables used in each expression
    public static Vector createVectorOnExpression(ExpressionVariableSpecification series1, ExpressionVariableSpecification series2){
        Vector pairs = new Vector();
        VisualizationSpecification spec = series1.getTop();
        String op = series1.getExpression();
        StringTokenizer st1 = new StringTokenizer(op, "+");
        op = series2.getExpression();
        StringTokenizer st2 = new StringTokenizer(op, "+");
        // Pairing stops at the shorter expression. For "a+b+c" against "d+e", the result holds
        // only (a,d) and (b,e).
        while (st1.hasMoreTokens() && st2.hasMoreTokens()){
            String var1 = st1.nextToken().trim();
            String var2 = st2.nextToken().trim();
            // The cast assumes each id names a variable; an id that resolves to another kind of
            // specification throws ClassCastException.
            VariableSpecification spec1 = (VariableSpecification)spec.getSpecification(var1);
            VariableSpecification spec2 = (VariableSpecification)spec.getSpecification(var2);
            // A pair is dropped when either id fails to resolve. This shifts nothing: later tokens
            // still pair by position.
            if (spec1 != null && spec2 != null){
                VariableObject var1Obj = VariableUtil.createVariableObject(spec1);
                VariableObject var2Obj = VariableUtil.createVariableObject(spec2);
                if (var1Obj != null && var2Obj != null){
                    Object[] content = new Object[2];
                    content[0] = var1Obj;
                    content[1] = var2Obj;
                    pairs.add(new VariableObjectVector(content));
                }
            }
        }
        return pairs;
    }
     
    /**
     * obtain a vector of all relabeling and tick values of a variable.
     * Returns tick values if there are no relabel specifications.
     * Also checks for legend values if specified by a parameter
     */
    public static Vector aestheticValues( VariableSpecification var, EditorInfo editorInfo,
                                          boolean forLegend ){
        Vector ret = new Vector();
        RelabelSpecification [] relabel;
        if (var != null){
            // Outside legends, relabel source values win. Axis ticks are used only when the
            // variable has no relabel descendants, so the two are never mixed.
            if (!forLegend){    // only get the the relabel value or the ticks for real axis specs
                relabel = var.findDescendantsOfType(RelabelSpecification.class);
                if (relabel.length > 0){
                    for (int i = 0; i < relabel.length; i++)
                        ret.add(relabel[i].getFrom());
                }            
                else { // no relabel, use axis tick instead
                    Vector tickVect = TrinityUtil.getAllTicks(TrinityUtil.findLegendTargetByVariable(var), editorInfo);
                    for (int i = 0; i < tickVect.size(); i++)
                        ret.add(tickVect.get(i));
                }
            }
            else {
                // only get the legend values if the variable is an expression variable
                if (var instanceof ExpressionVariableSpecification){
                    Vector tickVect = TrinityUtil.getAllTicks(TrinityUtil.findLegendTargetByVariable(var), editorInfo);
                    for (int i = 0; i < tickVect.size(); i++)
                        ret.add(tickVect.get(i));
                }
            }
        }
        return ret;
    }

    /**
     * obtain all cross variables for a given role at the facet level.
     * This uses the role index: 0=x, 1=y, 2=z
     */
    public static VisSpecificationList getPanelVariablesByRole(AbstractSpecification vSpec,
                                                               String curRole){
        VisSpecificationList ret = new VisSpecificationList();
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vSpec.getTop());
        // getGraphSpec is assumed to find a graph; a missing graph throws NullPointerException
        // here.
        FacetingSpecification faceSpec = graphSpec.getFacetingChild();
        if (faceSpec != null){
            // Cross and dot expressions are split by role index. A lone variable as the faceting
            // expression is treated as a single row and only answers the x role.
            if (faceSpec.getExpressionChild() instanceof CrossSpecification ||
                faceSpec.getExpressionChild() instanceof DotSpecification){
                int roleIdx = 0;    // store index based on role: x=0, y=1, z=2
                // Any role other than "y" or "z", including null, falls through to index 0 (x).
                if ("y".equals(curRole))
                    roleIdx = 1;
                else if ("z".equals(curRole))
                    roleIdx = 2;
                getVarsForRoleIdx(ret, (ExpressionSpecification)faceSpec.getExpressionChild(), roleIdx);
            } 
            else if (curRole.equals("x") && 
                     faceSpec.getExpressionChild() instanceof VariableSpecification)// 1 row
                ret.add((VariableSpecification)faceSpec.getExpressionChild());
        }
        return ret;
    }

    /**
     * returns variable from an expression expressed as variable1 + variable2,
     * based on the passed index.  The first variable is at index 1
     */
    public static VariableSpecification getVariableFromExpression(VisualizationSpecification top, 
                                                                  String expression, int index) {
        // The index is 1-based: for "a + b", index 1 gives a and index 2 gives b. Index 0, a
        // negative index, or one beyond the last operand returns null.
        StringTokenizer expTokens = new StringTokenizer(expression, "+");
        int varIdx = 1;
        while (expTokens.hasMoreTokens()){
            String token = expTokens.nextToken();
            if (varIdx == index)
                return (VariableSpecification)top.getSpecification(token.trim());
            varIdx++;
        }
        return null;
    }
    
    /**
     * Return the type of expression that the var value represents
     * i.e. no expression, a variable overlay or a SPLOM
     * overlay is express by "+" and a SPLOM by "/"
     */
    public static int getVariableExpressionType(VariableSpecification varSpec){
        int type = EXPRESSION_NONE;
        
        if (varSpec instanceof ExpressionVariableSpecification){
            ExpressionVariableSpecification expression = (ExpressionVariableSpecification)varSpec;
            String expressionStr = expression.getExpression();
            // indexOf(...) > 0 ignores a separator at position 0, so an expression starting with
            // '+' counts as no expression. A '/' is only considered once a '+' is found, so "a/b"
            // alone yields EXPRESSION_NONE.
            if (expressionStr != null && expressionStr.indexOf('+') > 0){
                type = EXPRESSION_OVERLAY;
                if (expressionStr.indexOf('/') > 0)
                    type = EXPRESSION_SPLOM;
            }
        }
        return type;
    }
    
    /**
     * Get the Specification for the X Variable.
     * If the x variable cannot be found the null is returned.
     */
    public static VariableSpecification getIndependentVariable(ElementSpecification elemSpec) {
        VariableSpecification xVar = null;
        // use 'cluster var if present; otherwise, the x var.
        DimensionSpecification clusterDim = 
            TrinityUtil.getDimensionSpecByRole(elemSpec.getTop(), "x");
        if (clusterDim != null){
            VariableSpecification clusterVar = clusterDim.getClusterVariable();
            if (clusterVar != null)
                xVar = clusterVar;
        }
        if (xVar == null)    // not found, just use x
            xVar = elemSpec.getX();

        if (xVar == null)
            CETracer.println("VariableUtil:can't find independent variable");
        return xVar;
    }
    
    

    /**
     * Get the precision for a given axis (and it's assoc element spec).
     * This is determined by the first matching Number Format spec.
     */
    public static int getAxisVariablePrecision(AbstractSpecification vSpec,
                                               String axisRole)
    {
        int precision = 0;
        // Only the first element in the whole tree is used, whatever element vSpec belongs to.
        ElementSpecification eSpec = (ElementSpecification)
                TrinityUtil.findFirstDescendantOfType(vSpec.getTop(), ElementSpecification.class);

        VariableSpecification varSpec = VariableUtil.getVariableByRole(eSpec, axisRole, true);
        if (varSpec != null)
        {
            NumberFormatSpecification numForm = 
                (NumberFormatSpecification) TrinityUtil.findFirstDescendantOfType(varSpec, NumberFormatSpecification.class);
            if (numForm != null)
                precision = numForm.getMinimumFractionDigits();
        }
        return precision;
    }

    /**
     * Get the dependendent variable.  
     * Since this method is typically used in cases where the y-var is desired,
     * we can assume that if there is no Y-var, then a Z-var is the dependent
     * value, or in the case of histograms, the x-var. Important Note:
     * this may return a PARTIAL expression variable if the dependent variable
     * is in fact an expression variable.
     */
    public static VariableSpecification getDependentVariable(ElementSpecification elemSpec) {
        VariableSpecification varSpec = null;
        varSpec = elemSpec.getY();
        if (varSpec == null) // could be 3d graph...
            varSpec = elemSpec.getZ();

        if (varSpec == null)    // check the xvalue, too.
            varSpec = elemSpec.getX();
        
        if (varSpec == null){
            CETracer.println("ToggleDataUtil: Can't find dependent variable");
        }
        else {
            // in the case that an expression is used, attempt to turn this into
            // one of the constituent variables instead.
            if (varSpec instanceof ExpressionVariableSpecification) {
                String expression = ((ExpressionVariableSpecification)varSpec).getExpression();
                // getExpression is assumed non-null here; a null expression throws
                // NullPointerException.
                if (expression.length() > 0){
                    // Both '+' and '/' split the expression, so only the first operand of an
                    // overlay or SPLOM is returned. The token is not trimmed, so "a + b" looks up
                    // "a " with its trailing space.
                    StringTokenizer st = new StringTokenizer(expression, "+/");
                    String token = (st.hasMoreTokens()) ? st.nextToken() : null;
                    if (token != null){
                        Specification refSpec = elemSpec.getTop().getSpecification(token);
                        // If the first operand id does not resolve, the expression variable itself
                        // is returned unchanged.
                        if (refSpec != null){
                            varSpec = ((VariableSpecification)refSpec);
                        }
                    }
                }
            }
        }
        return varSpec;
    }
    
    /**
     * Find the variable spec for a given source variable name. 
     * Can be either from a ref source name or an extension statistic.
     * Examines Non-Derived variables within the top only.
     */
    public static VariableSpecification findVariable(AbstractSpecification vSpec,
                                                     String varName){
        VariableSpecification ret = null;
        VariableSpecification varSpecs[] = vSpec.getTop().getVariableSpecifications();
        for (int i=0; i < varSpecs.length; i++){
            VariableSpecification varSpec = varSpecs[i];
            // Only source variables are examined. A match on the source name is checked before the
            // extension statistic for each variable, and the first matching variable in tree order
            // wins.
            if (varSpec instanceof SourceVariableSpecification){
                if (varName.equals(((SourceVariableSpecification)varSpec).getSourceName()))
                    return varSpec;

                ExtensionSpecification ext = varSpec.getExtensionChild();
                // varName must be non-null, because equals is called on it.
                if (ext != null)
                    if (varName.equals(ext.get("statistic")))
                        return varSpec;
            }
        }
        return ret;
    }
    
    /**
     * Get the Variable Specification for a Labeling specification (if any)
     * else returns null.
     */
    public static VariableSpecification getLabelingVariable(ElementSpecification elemSpec) {
        VariableSpecification ret = null;
        // Only the labeling at index 0 of the element is considered.
        LabelingSpecification lblSpec = ElementUtil.findLabeling(elemSpec, 0);
        if (lblSpec != null)
            ret = lblSpec.getVariable();
        return ret;
    }

    /**
     *  Copy the X and Y, and Z variables from the srcElemSpec to the destElemSpec
     *  if the variables are non-null.
     */
    public static void copyRoleVariables(ElementSpecification srcElemSpec, ElementSpecification destElemSpec) {
        // x variables
        VariableSpecification xVar = srcElemSpec.getX();
        if (xVar != null)
            destElemSpec.setX(xVar);

        // y variables
        VariableSpecification yVar = srcElemSpec.getY();
        if (yVar != null)
            destElemSpec.setY(yVar);
        
        // z variables
        VariableSpecification zVar = srcElemSpec.getZ();
        if (zVar != null)
            destElemSpec.setZ(zVar);
    }    
    
    /**
     * Get the variable specification id for the passed role
     * on the given element spec. Facets are also included
     * if requested.
     */
    public static String getVariableIdByRole( ElementSpecification eSpec, String curRole, boolean checkFacets ){
        String ret = null;
        VariableSpecification valSpec = getVariableByRole(eSpec, curRole, checkFacets );        
        if ( valSpec != null )
            ret = valSpec.getId();
        return ret;
    }
    
    /**
     * Get the variable specification for the passed role/axis and associates the proper element spec for that
     * axis. Facets are also included, hence the need for a more full-blown axis role.
     */
    public static VariableSpecification getVariableByRole( ElementSpecification eSpec, String curRole, boolean checkFacets ){
        VariableSpecification ret = null;

        //  FACETS
        if (checkFacets){
            ret = getFacetVariable(TrinityUtil.getGraphSpec(eSpec), curRole);
        }

        if (ret == null){
            if ( "x".equals(curRole) )
                ret = eSpec.getX();
            else if ( "y".equals(curRole) )
                ret = eSpec.getY();
            else if ( "z".equals(curRole)  )
                ret = eSpec.getZ();
        }
        
        return ret;
    }

    /**
     * Get the facet variable spec id that corresponds to this role.  Will return null
     * if no facet is specified.
     * @return the id for the given facet.
     */
    public static String getFacetVariableId(GraphSpecification gSpec, String curRole){
        String ret = null;
        VariableSpecification facetVar = getFacetVariable(gSpec, curRole);
        if (facetVar != null)
            ret = facetVar.getId();
        return ret;
    }

    /**
     * Get the facet variable spec that corresponds to this role.  
     * returns the VariableSpecification or null if no matching facet
     */
    public static VariableSpecification getFacetVariable(GraphSpecification gSpec, String role){
        VariableSpecification ret = null;
        DimensionSpecification dimSpec = TrinityUtil.getDimensionSpecByRole( gSpec.getTop(), role );
        if (dimSpec != null){
            VariableSpecification facetVar = dimSpec.getClusterVariable();
            if (facetVar != null)
                ret = facetVar;
        }
        return ret;        
    }
    
    
    /** 
     * Find the first ElementSpecification which matches an
     * an element that plots the given role with that variable id
     *@param role the role of the field
     *@param variableId the variable id
     *@return first specification found which matches
     *        or null
     */
    public static ElementSpecification findFirstElementWith (GraphSpecification graphSpec, 
                                                             String role,
                                                             String variableId){
        ElementSpecification [] allElementSpecs = graphSpec.getElementSpecifications();
        ElementSpecification ret = null;
        for (int i=0; i < allElementSpecs.length; i++){
            ElementSpecification orig = allElementSpecs [i];
            VariableSpecification var =
                VariableUtil.getVariableByRole(orig, role, false);
            if (var != null){
                // Elements are compared by their own roles only, not by facets. A variable with a
                // null id throws NullPointerException here.
                if (var.getId().equals(variableId)){
                    ret = orig;
                    break;
                }
            }
        }
        return ret;
    }

    
    /**
     * get the variable used for a given axis.
     * 
     * @return our variable.  May be null.
     */
    public static VariableSpecification getVariableForAxis( AxisSpecification anAxis ){
        
        VariableSpecification ret = null;
        
        ElementSpecification anElementSpec = AxisUtil.elementForAxis(anAxis);
        String anAxisRole = AxisUtil.getAxisRole(anAxis);
        // Facets are checked first, so a faceted axis reports its cluster variable.
        if ( anElementSpec != null && anAxisRole != null )
            ret = VariableUtil.getVariableByRole(anElementSpec, anAxisRole, true);
        
        return ret;
    }
    
    /**
     * find the first dependent VariableSpec used by an element
     */
    public static VariableSpecification findFirstDependentVar( GraphSpecification graphSpec ){
    	// Element order follows the tree's descendant search. The first element with any y, z or x
    	// variable decides the result.
    	Specification[] eSpecs = graphSpec.findDescendantsOfType(ElementSpecification.class);
        
        VariableSpecification ret = null;
        for (int i=0; i < eSpecs.length; i++ ) {
            ElementSpecification anElementSpec = (ElementSpecification)eSpecs[i];
            ret = getDependentVariable(anElementSpec);
            if (ret != null)
                break;                
        }
        
        return ret;
    }
    
    /**
     * find the variable for the given domain
     */
    public static VariableSpecification findVariableByDomain(AbstractSpecification vSpec,
                                                     DomainSpecification domain){
        VariableSpecification ret = null;
        VariableSpecification varSpecs[] = vSpec.getTop().getVariableSpecifications();

        for (int i=0; i < varSpecs.length; i++){
            VariableSpecification varSpec = varSpecs[i];
            // Matching is by identity, not by equals, so an equal but separate domain object does
            // not match.
            if (varSpec.getDomain() == domain)
                return varSpec;
        }
        return ret;
        
    }
            
    
    /**
     * given a labeling, find either its format, or its source variable's format
     */
    public static FormatSpecification getFormatForLabeling(LabelingSpecification labelSpec) {
        FormatSpecification clientFormatSpec = labelSpec.getFormatChild();
        if (clientFormatSpec == null)
            clientFormatSpec = labelSpec.getVariable().getDisplayFormatChild();
        return clientFormatSpec;
    }
    
    
    /*
     * method to return the cross operations used at the facet level 
     * for the facetspec.  roleIndex will store 0,1,2 for X,Y, or Z
     */
    protected static int getVarsForRoleIdx(VisSpecificationList ret, 
                                         ExpressionSpecification facetSpec, int roleIndex){
        int cnt = 0;
        // test each variable.  Need to get a CrossSpecification of VariableSpecifications
        // (this is for a multi-column facet)
        Specification []children = facetSpec.getOperands();
        // keep track of which role is current
        int curRole =  ((children.length > 0) && (children[0] instanceof VariableSpecification)) ? 0 : 1;
        for (int i=0; i < children.length; i++ ){
            // A cross operand contributes all of its direct variable operands, but only when the
            // current role matches. Nested crosses inside it are not descended into.
            if ((children[i] instanceof CrossSpecification) && (curRole == roleIndex)){
                // get child variables
                Specification [] crossSpecs = ((CrossSpecification)children[i]).getOperands();
                for (int j=0; j < crossSpecs.length; j++){
                    if (crossSpecs[j] instanceof VariableSpecification){
                        ret.add((VariableSpecification)crossSpecs[j]);
                        cnt++;
                    }
                }
            }
            else if (children[i] instanceof NestSpecification) // ignored for now
                continue;
            else {
                if (children[i] instanceof VariableSpecification){
                    // 1st var is a strange case.  Log models can fit at top but not at bottom
                    // They seem to act like an initial nest which may be superfluous i nthe visualization
                    // so it can be ignored.
                    if (i > 0 && curRole == 0)
                        curRole++;
                    if (curRole == roleIndex){
                        ret.add((VariableSpecification)children[i]);
                        cnt++;
                    }
                }
            }                    
        }
        // The count equals the number of variables appended to ret by this call; ret may already
        // hold entries from the caller.
        return cnt;
    }

	/**
	 * Find the derived variable from the top-level visualization specification
	 * whose value matches the string passed.  This is most usefully used as 
	 * a way to find derived variables that have the palette-generation suffix.
	 * @param anySpec	any specification
	 * @param value		the value to match
	 * @return the matching derived variable, or null if none is found
	 */
	public static DerivedVariableSpecification findDerivedVariableByValue(
			AbstractSpecification anySpec, String value) {
				DerivedVariableSpecification ret = null;

				DerivedVariableSpecification[] varSpecs =
						anySpec.getTop().
									findDescendantsOfType(DerivedVariableSpecification.class);
				for (int i = 0; i < varSpecs.length; i++) {
					DerivedVariableSpecification derivedVarSpec = varSpecs[i];
					String derivedVarValue = derivedVarSpec.getValue();
					// Values must match exactly; the first match in tree order wins.
					if (    derivedVarValue != null
						 && derivedVarValue.equals(value)	) { 
						ret = derivedVarSpec;
						break;
					}
				}
				return ret;
			}
	
	public static List findDerivedVariablesByPartialValue(AbstractSpecification aSpec, String value)
	{
		List list = new LinkedList();
		
		DerivedVariableSpecification[] derivedVars = aSpec.getTop().
			findDescendantsOfType(DerivedVariableSpecification.class);
		
		for (int i = 0; i < derivedVars.length; i++) {
			DerivedVariableSpecification dvSpec = derivedVars[i];
			String id = dvSpec.getValue();
			if (id != null)	{
				// does the value contain the passed text
				if (id.indexOf(value) > -1)
				{
					list.add(dvSpec);
				}
			}
		}
		return list;
	}
	
	/**
	 * get all the panel variables as a list
	 */
	public static List getAllPanelVariables( AbstractSpecification vSpec )
	{
		List retList = new LinkedList();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vSpec);
		FacetingSpecification fSpec = graphSpec.getFacetingChild();
		
		if ( null != fSpec )
		{
			ReferenceSpecification[] refSpecs = 
												fSpec.findDescendantsOfType(ReferenceSpecification.class);
			
			for ( int i=0; i<refSpecs.length; i++ )
			{
				// References keep tree order, which the level-based lookups rely on as the panel
				// order.
				retList.add( refSpecs[i].getReference() );
			}
		}
		return retList;
	}
	
	/**
	 * quickly get the dim spec type for a panel variable
	 * @return DimensionType.X or DimesionType.Y
	 */
	public static DimensionType getDimensionTypeForPanelingVar( VariableSpecification varSpec )
	{
		DimensionType retVal = null;
		String[] axRoles = { "x", "y" };
		
		for ( int i=0; i<axRoles.length; i++ )
		{
			// The x role is searched before y, so a variable listed under both reports X. The
			// break only leaves the inner loop, so a later y match overrides an earlier x match.
			VisSpecificationList panelVars = VariableUtil.getPanelVariablesByRole( varSpec, axRoles[i] );
			for ( int j=0; j<panelVars.getLength(); j++ )
			{
				VariableSpecification aVar = (VariableSpecification)panelVars.item(j);
				if ( aVar == varSpec )
				{
					retVal = ( i == 0 ) ? DimensionType.X : DimensionType.Y;
					break;
				}
			}
		}
		return retVal;		
	}

	/**
	 * find the panel variable at the given level
	 * @param vSpec	any visualization spec
	 * @param level the level to retrieve a panel var for
	 * @return the var spec at the level or null
	 */
	public static VariableSpecification getPanelingVarForLevel( AbstractSpecification vSpec, int level ){
		VariableSpecification retSpec = null;
		
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vSpec);
		
		List panel_vars = VariableUtil.getAllPanelVariables(graphSpec);
		
		if ( null != panel_vars && panel_vars.size() > 0 )
		{
			// The list index is the facet level minus the layout's panel base level. For example,
			// with a base of 2, level 3 gives index 1. A level below the base, or one past the
			// last panel variable, makes List.get throw rather than return null.
			retSpec = (VariableSpecification)(
						panel_vars.get(level -
						VariablePaletteHelper.getPanelBaseLevel(graphSpec.getFacetLayoutChild()) ));
		}

		return retSpec;
	}
	
	
	/**
	 * find a matching categorical domain spec for a given variable
	 * @return a categorical domain specification matching var, or null  
	 */
	public static CategoricalDomainSpecification findCategoricalDomain(VariableSpecification vSpec){
		CategoricalDomainSpecification ret = null;

		// Non-categorical variables return null without searching.
		if ( ! vSpec.getCategorical() )	//not a category var => no domain
			return ret;

		CategoricalDomainSpecification[] catSpecs =
			vSpec.getTop().findDescendantsOfType(CategoricalDomainSpecification.class);

		for (int i=0; i<catSpecs.length; i++)
		{
			CategoricalDomainSpecification catSpec = catSpecs[i];
			ReferenceSpecification refSpec = (ReferenceSpecification)
													TrinityUtil.findFirstDescendantOfType(
																	catSpec, ReferenceSpecification.class);
			if ( null!=refSpec ){
				Specification varRef = refSpec.getReference();
				if ( ( varRef instanceof VariableSpecification ) && (varRef==vSpec) ){
					ret = catSpec;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * quickly get a boolean as to whether the source variable name passed
	 * is the same as the name on a source variable spec
	 * @param src	the spec to check the name on
	 * @param name	the name to match
	 */
	public static boolean isTheVariable(SourceVariableSpecification src, String name){
		boolean ret = false;
		if ( null != src )
		{
			String matchName = src.getSourceName();
			// name must be non-null when src is non-null; a null src gives false.
			ret = name.equals(matchName);
		}
		return ret;
	}
	
	
	/**
	 * Collect the aesthetic specifications of the element that are style aesthetics driven by a variable
	 * that can be used to support subgroups.
	 * 
	 * @param elemSpec	the element specification to inspect
	 * 
	 * @return a visualization specification list
	 */
	public static VisSpecificationList getSubgroupAestheticSpecs(ElementSpecification elemSpec){
		VisSpecificationList list = new VisSpecificationList();
		AestheticSpecification aesSpec;
		
		// loop through all the descendants looking for aesthetic specs
		// that may be used to support subgroups
		Specification[] inner = elemSpec.findDescendantsOfType(AestheticSpecification.class);
		for (int i = 0; i < inner.length; i++)
		{
			aesSpec = (AestheticSpecification)inner[i];
			// Unlike the per-element aesthetic list, this search covers every aesthetic
			// descendant, including nested ones.
			if (    ( null != aesSpec )
					&& ( VariableUtil.isSubgroupStyleAesthetic(aesSpec) )
				)
			{
				list.add(aesSpec);
			}
		}
		return list;
	}	
	
	public static List getSubgroupAestheticVariableSpecs(ElementSpecification elemSpec){
		List list = new ArrayList();
		Iterator it = getSubgroupAestheticVariables(elemSpec).iterator();
		while (it.hasNext())
			list.add((VariableSpecification)it.next());
		return list;
	}	

	public static Collection getSubgroupAestheticVariables(ElementSpecification elemSpec){
		Collection list = new ArrayList();
		AestheticSpecification aesSpec;
		AestheticSpecification[] aesSpecs = elemSpec.getAestheticSpecifications();
		for (int i = 0; i < aesSpecs.length; i++)
		{
			aesSpec = aesSpecs[i];
			if ( VariableUtil.isSubgroupStyleAesthetic(aesSpec) )
			{
				// Because isSubgroupStyleAesthetic requires a variable, no null entries are added.
				list.add(aesSpec.getVariable());
			}
		}
		return list;
	}	
	
	public static AestheticSpecification getFirstSubgroupAestheticSpec(ElementSpecification elemSpec)
	{
		AestheticSpecification aesSpec = null;
		VisSpecificationList subgroupesthetics = VariableUtil.getSubgroupAestheticSpecs(elemSpec);
		if ( null != subgroupesthetics && subgroupesthetics.getLength() > 0 )
			aesSpec = (AestheticSpecification)subgroupesthetics.item(0);
		return aesSpec;
	}

	public static VariableSpecification getFirstSubgroupAestheticVariableSpec(ElementSpecification elemSpec)
	{
		VariableSpecification aesVarSpec = null;
		List subgroupesthetics = VariableUtil.getSubgroupAestheticVariableSpecs(elemSpec);
		if ( null != subgroupesthetics && subgroupesthetics.size() > 0 )
			aesVarSpec = (VariableSpecification)subgroupesthetics.get(0);
		return aesVarSpec;
	}
	
	/**
	 * quickly check to see if an aesthetic is of the style variety that can be
	 * used for subgroups
	 */
	private static boolean isStyleAesthetic(AestheticSpecification aesSpec){
		// Labeling and other aesthetics are excluded from subgroup styling.
		return (   (aesSpec instanceof StyleAestheticSpecification) 
				|| (aesSpec instanceof ColorAestheticSpecification) 
				|| (aesSpec instanceof PatternAestheticSpecification) 
				|| (aesSpec instanceof DashAestheticSpecification) 
				|| (aesSpec instanceof ShapeAestheticSpecification)
				|| (aesSpec instanceof SizeAestheticSpecification));                    
	}
	
	public static boolean isSubgroupStyleAesthetic(AestheticSpecification aesSpec){
		boolean ret = false;
		
		if (    ( isStyleAesthetic(aesSpec) )
			 && aesSpec.getVariable() != null 
			 && !StyleCycleMgr.isExceptionAesthetic( aesSpec )			
		    )
			ret = true;
		
		return ret;
	}
	
	public static boolean isSameMeasurementLevel(ArrayList varObjects) {
		boolean isSameLevelFlag = true;
		boolean previousLevelFlag = false;
		boolean currentLevelFlag;
		VariableObject varObj;
		// An empty list counts as having the same level. Every later entry is compared against the
		// first one.
		for (int i = 0; i < varObjects.size(); i++){
			varObj = (VariableObject)varObjects.get(i); 
			currentLevelFlag = varObj.isCatType();
			if (i == 0)
				previousLevelFlag = currentLevelFlag;
			
			if (i > 0 && currentLevelFlag != previousLevelFlag){
				isSameLevelFlag = false;
				break;
			}
		}
		return isSameLevelFlag;
	}
	
	/**
	 * find the facet level spec associated with the passed var
	 * or return null if none is found
	 */
	public static FacetLevelSpecification getFacetLevelSpecByVariable( GraphSpecification graphSpec,
													VariableSpecification arVar ){
		FacetLevelSpecification result = null;
		
		FacetingSpecification facetingSpec = graphSpec.getFacetingChild();
		// Index stays 0 when the variable is not found among the faceting references, so an
		// unmatched variable resolves to the same level spec as the first panel variable.
		int index = 0;
		if ( null != facetingSpec )
		{	//currently, some assumptions are made about how the faceting is nested and the level:
			//1. [vara * varb] is the paneling var order in the array
			//	a. the level of panel var vara is + 1 the level of varb
			//2. the panel vars are at the base of the graph - 1 
			ReferenceSpecification[] refSpecs = 
														facetingSpec.findDescendantsOfType(ReferenceSpecification.class);
			
			for ( int i=0; i<refSpecs.length; i++ )
			{
				// The cast assumes every reference under faceting points at a variable; any other
				// referenced type throws ClassCastException.
				VariableSpecification aVarSpec = (VariableSpecification)refSpecs[i].getReference();
				if ( arVar == aVarSpec )
				{
					index = i;
					break;
				}
			}
		}
			
		//now the level
		int panelBase = VariablePaletteHelper.getPanelBaseLevel( graphSpec );
		FacetLevelSpecification[] facetLevelSpecs = 
									graphSpec.findDescendantsOfType(FacetLevelSpecification.class);

		for ( int i=0; i<facetLevelSpecs.length; i++ )
		{
			FacetLevelSpecification facetLevelSpec = facetLevelSpecs[i];
			int level = facetLevelSpec.getLevel().intValue();
			// The reference order is mapped to facet levels by offset from the panel base. With a
			// base of 1, reference index 0 matches a level-1 spec and reference index 1 matches a
			// level-2 spec.
			if ( index == ( level - panelBase ) )
			{
				result = facetLevelSpec;
				break;
			}
		}

		return result;
	}

	/**
	    A count or percent variable is recognized by the "numberOfCases"
	    statistic in its extension.
	*/
	public static boolean isCountOrPercentVariable(GraphSpecification graphSpec, VariableObject var1Obj) {
		String var1Id = var1Obj.getId();
		// An unknown id gives null, which the overload treats as not a count.
		VariableSpecification var1Spec = (VariableSpecification)graphSpec.getTop().getSpecification(var1Id);
		return isCountOrPercentVariable(var1Spec);
	}
	
	public static boolean isCountOrPercentVariable(VariableSpecification var1Spec) {
        boolean countOrPercentVar = false;        
        if(var1Spec != null){
            ExtensionSpecification extSpec = var1Spec.getExtensionChild();
            if(extSpec != null){
                Object statistic = extSpec.get("statistic");
                // Only the exact statistic "numberOfCases" qualifies.
                if ("numberOfCases".equals(statistic))
                    countOrPercentVar = true;
            }
        }	
       
		return countOrPercentVar;
	}
	
	/**
	 * find a match to the element passed by looking for an element for the same x and Y vars used
	 * @param matchTo the spec to look for a match to 
	 * @return an ElementSpecification from the top level specification if found, otherwise, null
	 */
	public static ElementSpecification findMatchToElement( GraphSpecification graphSpec,
														   ElementSpecification matchTo ){
		ElementSpecification result = null;

		ElementSpecification[] allElementSpecs = graphSpec.getElementSpecifications();
		VariableSpecification xVar = matchTo.getX();
		VariableSpecification yVar = matchTo.getY();

		for (int i=0; i < allElementSpecs.length; i++)
		{
			ElementSpecification aSpec = allElementSpecs[i];
			// Identity comparison: two nulls match, so an element with no x and no y matches the
			// first element that also lacks both. matchTo itself, when it is in the graph, can be
			// the result.
			if (    xVar == aSpec.getX() 
				 && yVar == aSpec.getY())
			{
				result = aSpec;
				break;
			}
		}

		return result;
	}
}
