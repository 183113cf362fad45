package com.qualara.gpl.translator;

import com.qualara.gpl.hidden.translator.GlobalPool;
import com.qualara.gpl.hidden.translator.IllegalGplException;
import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.InvalidSystemConstantException;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UncaughtGplTranslationException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedAestheticException;
import com.qualara.gpl.hidden.translator.UnsupportedArgumentTypeException;
import com.qualara.gpl.hidden.translator.UnsupportedExpressionException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.parser.UnparseableTextException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * Translates a GPL specification into a VisualizationSpecification.
 */
public final class GplTranslator {

    /**
     * Translates the GPL.
     *
     * @param gpl the parsed GPL
     * @return the visualization the GPL describes
     * @throws UnsupportedFeatureException if the GPL asks for something that is not supported
     * @throws TranslationFailedException if the GPL cannot be translated
     * @throws InternalTranslatorException if the translator fails unexpectedly
     */
    public VisualizationSpecification getVisualizationSpecification(final Specification gpl)
            throws GplTranslationException {
        // Each call builds a new GlobalPool from the specification, so nothing carries over from
        // one translation to the next.
        try {
            return new GlobalPool(gpl).getVisualizationSpecification();
        } catch (UnsupportedAestheticException | UnsupportedFunctionException | UnsupportedArgumentTypeException
                | UnsupportedExpressionException e) {
            // The original message is reused, and the exception is kept as the cause for its stack
            // trace.
            throw new UnsupportedFeatureException(e.getMessage(), e);
        } catch (TranslationFailureException | InvalidExpressionException | UnrecognizedIdentifierException
                | IllegalGplException | InvalidSystemConstantException | UnparseableTextException e) {
            // GPL that is invalid or unresolved becomes TranslationFailedException, which takes
            // its message from this cause.
            throw new TranslationFailedException(e);
        } catch (RuntimeException e) {
            throw new InternalTranslatorException(new UncaughtGplTranslationException(e));
        }
    }
}
