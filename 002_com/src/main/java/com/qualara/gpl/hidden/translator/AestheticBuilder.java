/*
 * Turns one aesthetic function call from a GPL element statement into either style settings on the
 * target element or an AestheticSpecification. buildAestheticSpecification first checks whether
 * the aesthetic's expression is a single system constant. If so, the value is written into the
 * element's named styles and null is returned. Otherwise the AestheticTranslator for the call's
 * return type builds the spec, which is then given a splitting flag, its variable, domain and
 * scale, an optional missing value, an optional summary statistic and clamping. The element and
 * Pool passed to the constructor are shared by every step, and the Pool also supplies
 * categorical-variable checks, the graph's coordinate statement, domains and the coordinate count.
 */
package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.hidden.translator.aesthetic.SystemConstantValueConverter;
import com.qualara.gpl.hidden.translator.positionBuilder.ExpressionConverter;
import com.qualara.gpl.hidden.translator.positionBuilder.PositionBuilder;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.Type;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Aesthetic;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.RotationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.TransparencyAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class AestheticBuilder {

    /**
     * Shared GPL library, used to resolve type names such as "Aesthetic" and "Statistic" and to
     * look up functions by qualified name.
     */
    private static final Library lib = GplLibrary.getInstance();

    /**
     * Element handed to the translator and the StatisticConverter; style writing and the splitting
     * test use the targetElement argument instead.
     */
    private final ElementSpecification element;
    private final Pool pool;

    /**
     * Resolved once; these types find the Aesthetic and AestheticMissing named arguments on the
     * parent statement.
     */
    private static final Type AESTHETIC_TYPE = lib.getType("Aesthetic");
    private static final Type AESTHETIC_MISSING_TYPE = lib.getType("AestheticMissing");

    AestheticBuilder(final ElementSpecification element,
                     final Pool pool) {
        this.element = element;
        this.pool = pool;
    }

    /**
     * Returns null when the aesthetic was applied as style, so callers must handle null. A null
     * parent skips the domain, scale and missing-value steps.
     */
    AestheticSpecification buildAestheticSpecification(final FunctionCall aesCallin,
                                                       final ProgramStatement parent,
                                                       final ElementSpecification targetElement,
                                                       final FunctionCall elem)
            throws InvalidSystemConstantException,
            UnsupportedAestheticException,
            UnsupportedFunctionException,
            InvalidExpressionException,
            TranslationFailureException,
            UnrecognizedIdentifierException,
            UnsupportedArgumentTypeException,
            BadParameterException,
            UnparseableTextException {
        // The call's argument is cast to NamedArgument, so any other argument kind fails here; the
        // Statistic parameter may be absent and then stays null.
        final NamedArgument statistic = (NamedArgument) aesCallin.getArgument();
        final FunctionCall statisticCall = statistic.getParameter(lib.getType("Statistic"));
        final Type returnType = aesCallin.getFunction().getReturnType();
        final Expression exp = ExpressionFinder.getExpression(aesCallin);
        final AestheticTranslator aestheticTranslator =
                AestheticTranslator.getAestheticTranslator(returnType, pool);
        final Aesthetic aesthetic = AestheticConverter.convert(returnType);

        // A constant such as a fixed colour needs no variable mapping, so it becomes style on the
        // element and no spec is built.
        if (handleWithStyle(aesthetic, exp, targetElement, aestheticTranslator)) {
            return null; //done
        }

        final AestheticSpecification aestheticSpec =
                aestheticTranslator.buildAestheticSpec(aesthetic,
                        exp,
                        this.element,
                        parent,
                        elem);

        // Only a false result is written back, because the spec already defaults to splitting.
        final boolean splitting = isSplit(targetElement, exp, elem);
        //Only set splitting when the aesthetic is not splitting, as models by default set this to true.
        if (!splitting) {
            aestheticSpec.setSplitting(splitting);
        }
        applyAlgebra(exp, aestheticSpec, parent);
        applyMissingAesthetic(parent, aestheticSpec);

        // A summary statistic is attached only when the call names one; the converter's result is
        // cast to SummaryStatisticSpecification.
        if (statisticCall != null) {
            final StatisticConverter statConverter =
                    new StatisticConverter(element, pool);
            final SummaryStatisticSpecification stat =
                    (SummaryStatisticSpecification) statConverter.
                            convertStatisticFunction(statisticCall);
            aestheticSpec.setSummaryChild(stat);
        }
        // Every spec returned by this method is clamped, whatever its type.
        aestheticSpec.setClamp(Boolean.TRUE);
        return aestheticSpec;
    }

    /**
     * Sets a missing value only when the parent statement has both an Aesthetic and an
     * AestheticMissing named argument; if either is absent, the spec keeps its default.
     */
    private void applyMissingAesthetic(ProgramStatement parent, AestheticSpecification aestheticSpec) throws InvalidSystemConstantException, UnrecognizedIdentifierException, BadParameterException {
        if (parent == null) {
            return;
        }
        FunctionCall call = parent.getFunctionCall();
        FunctionCall aestheticArg = call.getNamedArgument(AESTHETIC_TYPE);
        if (aestheticArg == null) {
            return;
        }
        FunctionCall missingArg = call.getNamedArgument(AESTHETIC_MISSING_TYPE);
        if (missingArg == null) {
            return;
        }
        applyMissing(aestheticArg.getArgument(), missingArg.getArgument(), aestheticSpec);
    }

    /**
     * Reads the first primitive of each argument. The aesthetic name comes from its subcategory,
     * or its name when there is none, and is matched with the constant's category or subcategory.
     * For example, "color.hue.interior" with a constant of subcategory "hue" sets a percentage
     * double on a ColorComponentAestheticSpecification. Each branch casts the spec, so the spec
     * type must match the aesthetic name.
     */
    private void applyMissing(Argument aesthetic, Argument missing, final AestheticSpecification aestheticSpec) throws InvalidSystemConstantException, UnrecognizedIdentifierException, BadParameterException {
        Aesthetic a = (Aesthetic) ((PrimitiveArgument) aesthetic).getPrimitives().get(0);
        String aesName = a.getSubcategory();
        if (aesName == null) {
            aesName = a.getName();
        }
        SystemConstant constant = (SystemConstant) ((PrimitiveArgument) missing).getPrimitives().get(0);
        String cat = constant.getCategory();
        boolean processed;
        // Plain colour matches on category "color", while the hue, saturation, brightness and
        // transparency branches below match on subcategory.
        if ((aesName.equals("color") || aesName.equals("color.interior") || aesName.equals("color.exterior")) && cat.equals("color")) { //color
            ((ColorAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makeColor(constant));
            processed = true;
        } else if ((aesName.equals("color.hue") || aesName.equals("color.hue.interior") || aesName.equals("color.hue.exterior")) && constant.getSubcategory() != null && constant.getSubcategory().equals("hue")) { //double color component
            ((ColorComponentAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makePercentageDouble(constant));
            processed = true;
        } else if ((aesName.equals("color.saturation") || aesName.equals("color.saturation.interior") || aesName.equals("color.saturation.exterior")) && constant.getSubcategory() != null && constant.getSubcategory().equals("saturation")) { //double color component
            ((ColorComponentAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makePercentageDouble(constant));
            processed = true;
        } else if ((aesName.equals("color.brightness") || aesName.equals("color.brightness.interior") || aesName.equals("color.brightness.exterior")) && constant.getSubcategory() != null && constant.getSubcategory().equals("brightness")) { //double color component
            ((ColorComponentAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makePercentageDouble(constant));
            processed = true;
        } else if (aesName.equals("size") && cat.equals("size")) { //size
            ((SizeAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makeLength(constant));
            processed = true;
        } else if ((aesName.equals("transparency") || aesName.equals("transparency.interior") || aesName.equals("transparency.exterior")) && constant.getSubcategory() != null && constant.getSubcategory().equals("transparency")) { //double transparency component
            ((TransparencyAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makePercentageDouble(constant));
            processed = true;
        } else if ((aesName.equals("shape") || aesName.equals("shape.interior") || aesName.equals("shape.exterior")) && cat.equals("shape")) { //shape 
            ((ShapeAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makeSymbolType(constant));
            processed = true;
        } else if (aesName.equals("rotation") && cat.equals("rotation")) { //rotation
            ((RotationAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makePercentageDouble(constant));
            processed = true;
        } else if ((aesName.equals("texture.pattern") || aesName.equals("texture.pattern.interior")) && cat.equals("texture") && constant.getSubcategory() != null && constant.getSubcategory().equals("pattern")) { //pattern index
            ((PatternAestheticSpecification) aestheticSpec).setMissing(SystemConstantValueConverter.makeTrinityPatternIndex(constant));
            processed = true;
        } else {
            processed = false;
        }
        // Any unmatched pair, such as "size" with a colour constant, is reported with the
        // constant's category.
        if (!processed) {
            throw new BadParameterException("aestheticMissing", cat);
        }
    }

    private boolean handleWithStyle(final Aesthetic aesthetic,
                                    final Expression exp,
                                    final ElementSpecification targetElement,
                                    final AestheticTranslator aestheticTranslator)
            throws InvalidSystemConstantException,
            UnrecognizedIdentifierException,
            UnsupportedAestheticException,
            TranslationFailureException {
        // Only an expression made of exactly one system constant is treated as style.
        if (Expressions.isSingleSystemConstant(exp)) {
            final SystemConstant systemConstant =
                    getSingleSystemConstant(exp);
            // Gets the style part names the constant should go to; for most elements this is the
            // single default part.
            final List<String> s =
                    getStyleParts(targetElement.getClass(), aesthetic);
            setStyleParts(targetElement,
                    s,
                    aesthetic,
                    systemConstant,
                    aestheticTranslator);

            return true;
        }
        return false;
    }

    private void setStyleParts(final ElementSpecification targetElement,
                               final Collection<String> styleParts,
                               final Aesthetic a,
                               final SystemConstant systemConstant,
                               final AestheticTranslator aestheticTranslator) throws InvalidSystemConstantException, UnrecognizedIdentifierException, UnsupportedAestheticException, TranslationFailureException {
        // Writes the same constant into each part, so a schema's hinge, outlier and extreme styles
        // all receive the colour.
        for (final String styleName : styleParts) {
            setStylePart(targetElement,
                    styleName,
                    a,
                    systemConstant,
                    aestheticTranslator);
        }
    }

    private void setStylePart(final ElementSpecification targetElement,
                              final String stylePartName,
                              final Aesthetic a,
                              final SystemConstant systemConstant,
                              final AestheticTranslator aestheticTranslator)
            throws InvalidSystemConstantException,
            UnrecognizedIdentifierException,
            UnsupportedAestheticException,
            TranslationFailureException {
        // An existing style is reused and a missing one is created and registered, so several
        // constant aesthetics accumulate in one StyleSpecification per part.
        StyleSpecification style = targetElement.getStyle(stylePartName);
        if (style == null) {
            style = new StyleSpecification();
            targetElement.setStyle(stylePartName, style);
        }
        aestheticTranslator.addStyle(style, a, systemConstant, targetElement);
    }

    /**
     * Returns false only for point, interval and schema elements, and only when some numerator
     * variable is categorical and some numerator variable sits in the position expression without
     * being clustered or faceted. The two conditions may come from different variables. For
     * example, a point coloured by a categorical variable that is also on the x axis gives false,
     * while the same aesthetic on any other element type gives true.
     */
    private boolean isSplit(final ElementSpecification targetElement, final Expression exp, final FunctionCall elem) {
        //determine if the target is split within its local scope
        boolean split;
        boolean catVar = false;
        boolean positioned = false;
        // Position expression of the element call, used to see whether aesthetic variables are
        // already placed by position.
        Expression positioned_exp = ExpressionFinder.getExpression(elem.getNamedArgument(lib.getType("Position")));
        Set<? extends VariableName> vars = Expressions.getNumeratorVariables(exp);
        for (VariableName var : vars) {
            if (pool.globalPool.isVariableCategorical(var)) {
                catVar = true;
            }
            // A variable placed only in a clustered or faceted dimension does not count as
            // positioned.
            if (Expressions.containsVariable(positioned_exp, var) && !isClustered(positioned_exp, var) && !isFaceted(positioned_exp, var)) {
                positioned = true;
            }
        }
        if ((targetElement instanceof PointSpecification
                || targetElement instanceof IntervalSpecification
                || targetElement instanceof SchemaSpecification) && (catVar && positioned)) {
            split = false;
        } else {
            split = true;
        }
        return split;
    }

    /**
     * Any variable of an expression with more than two dimensions counts as faceted, whichever
     * dimension holds it.
     */
    private boolean isFaceted(Expression exp, VariableName vn) {
        if (!Expressions.containsVariable(exp, vn)) {
            return false;
        }
        if (exp.getDimensionCount() > 2) {
            return true;
        }
        return false;
    }

    /**
     * Reads cluster flags from the graph's coordinate statement; with no such statement nothing is
     * clustered. Flag index i maps to 1-based dimension i + 1, so clusters {0, 1} checks only
     * dimension 2 of the expression.
     */
    private boolean isClustered(Expression exp, VariableName vn) {
        boolean clustered = false;
        ProgramStatement pr = PositionBuilder.getCoordStatement(pool.graphSpec);
        if (pr != null) {
            CoordinateTransform transform = CoordinateTransform.getCoordinateTransform(pr.getFunctionCall(), pool);
            int[] clusters = transform.getClusters();
            if (clusters != null && clusters.length > 0) {
                for (int i = 0; i < clusters.length; i++) {
                    if (clusters[i] > 0) {//cluster
                        Expression sub = Expressions.getDimension(exp, i + 1);
                        if (Expressions.containsVariable(sub, vn)) {
                            clustered = true;
                        }
                    }
                }
            }
        }
        return clustered;
    }

    /**
     * Domain and scale come from the parent statement, so both stay null without a parent. The
     * variable comes from converting the expression with the pool's coordinate count.
     */
    private void applyAlgebra(final Expression exp,
                              final AestheticSpecification aestheticSpec,
                              final ProgramStatement parent)
            throws UnsupportedFunctionException,
            UnrecognizedIdentifierException,
            InvalidExpressionException,
            TranslationFailureException,
            UnsupportedAestheticException,
            UnsupportedArgumentTypeException,
            UnparseableTextException {
        DomainSpecification domainSpec = null;
        ScaleSpecification scaleSpec = null;
        if (parent != null) {
            final FunctionCall aestheticArg = parent.getFunctionCall().getNamedArgument(lib.getType("Aesthetic"));
            assert aestheticArg != null;
            // The qualified aesthetic name, with an interior or exterior suffix added where
            // needed, is the key for the pool's domain lookup.
            final String qualifiedName = getQualifiedName(aestheticArg, aestheticArg.getReturnType());
            domainSpec =
                    pool.getDomain(qualifiedName, exp);
            scaleSpec = getScaleSpecFromNamedArg(parent);
        }

        assert exp != null;

        final ExpressionConverter converter =
                new ExpressionConverter(exp, pool, pool.getCoordCount());
        final VariableSpecification[] varSpecs = converter.getVariableSpecifications();
        final VariableSpecification varSpec;
        // One variable is attached; none leaves the spec without a variable; more than one is
        // rejected with UnsupportedOperationException.
        if (varSpecs.length == 1) {
            varSpec = varSpecs[0];
        } else if (varSpecs.length == 0) {
            varSpec = null;
        } else {
            throw new UnsupportedOperationException("Multivariate aesthetics are unsupported");
        }

        if (varSpec != null) {
            aestheticSpec.setVariable(varSpec);
        }

        if (domainSpec != null) {
            // A categorical domain with no variable references yet has unknown levels. It is
            // merged with any categorical domain already registered for this variable, then given
            // this variable as a reference.
            if (domainSpec instanceof CategoricalDomainSpecification) {
                // Obtain the set of variable references in the domain specification
                final VariableSpecification[] varRefs = domainSpec.getVariableReferences();
                if (varRefs == null || varRefs.length == 0) {
                    // If unknown levels, lookup/create the domain using the variable reference.
                    final DomainSpecification domainSpec2 =
                            DomainManager.getDomainFromVarReference(new
                                    VariableSpecification[]{varSpec});
                    if (domainSpec2 != null && //found an existing domain for this variable reference
                            domainSpec2 instanceof CategoricalDomainSpecification) {
                        DomainManager.combineDomains((CategoricalDomainSpecification) domainSpec,
                                (CategoricalDomainSpecification) domainSpec2);
                    }
                    domainSpec.addVariableReference(varSpec);
                }
            }
            // The domain is set even when it is not categorical; only categorical domains are
            // merged.
            aestheticSpec.setDomain(domainSpec);
        }

        if (scaleSpec != null) {
            aestheticSpec.setScaleChild(scaleSpec);
        }
    }


    /**
     * Appends ".interior" or ".exterior" when the name has neither suffix, is not size, rotation,
     * label or visible, and the suffixed library function has the same return type. Interior is
     * tried first. For example, "color" whose "color.interior" function returns the given type
     * becomes "color.interior"; if neither suffixed function matches, the name is returned
     * unchanged.
     */
    private static String getQualifiedName(final FunctionCall aes,
                                           final Type returnType) {
        String qualifiedName =
                SystemConstants.getQualifiedName((SystemConstant) aes.getPrimitiveArgument(0));

        if (!qualifiedName.endsWith(".interior") && !qualifiedName.endsWith(".exterior")) {
            if (Arrays.asList("size", "rotation", "label", "visible").contains(qualifiedName)) {
                return qualifiedName;
            }

            if (lib.getFunction(qualifiedName + ".interior").getReturnType().equals(returnType)) {
                qualifiedName += ".interior";
            } else if (lib.getFunction(qualifiedName + ".exterior").getReturnType().equals(returnType)) {
                qualifiedName += ".exterior";
            }
        }
        return qualifiedName;
    }

    /**
     * Colour-family aesthetics on schema elements are spread over three named styles. Everything
     * else uses the single empty-named part, which is the element's default style.
     */
    private static List<String> getStyleParts(final Class<? extends ElementSpecification> ev,
                                              final Aesthetic a) {

        if (SchemaSpecification.class.isAssignableFrom(ev) &&
                a.getCategory().equals("aesthetic") &&
                Arrays.asList("color", "color.hue", "color.saturation", "color.brightness").
                        contains(a.getSubcategory())) {
            return Arrays.asList("hinge", "outlier", "extreme");
        }

        return Collections.singletonList("");
    }

    /**
     * The scale converter is chosen by the parent statement's function and reads its scale
     * settings from that same call.
     */
    private static ScaleSpecification getScaleSpecFromNamedArg(final ProgramStatement statement) throws UnsupportedFunctionException {
        if (statement == null) {
            throw new NullPointerException("Statement is null");
        }
        final FunctionCall fc = statement.getFunctionCall();
        final ScaleConverter sc = ScaleConverter.getScaleConverter(fc.getFunction());
        return sc.makeScaleSpecification(fc);
    }

    /**
     * The expression must hold exactly one system constant, otherwise IllegalArgumentException;
     * handleWithStyle checks this before calling.
     */
    private static SystemConstant getSingleSystemConstant(final Expression exp) {
        final Set<?> scs =
                Expressions.getSystemConstants(exp);
        if (scs.size() != 1) {
            throw new IllegalArgumentException("Expression does not contain a single system constant " + exp);
        }
        return ((SystemConstantExpressionComponent) scs.iterator().next()).getSystemConstantPrimitive();
    }
}
