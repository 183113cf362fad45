package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specifies how to label the given aesthetics with the given scales and form
 * the text.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LabelingSpecification extends AestheticSpecification {

	private static final String STYLE = "style";

	private static final String TEXT_FRAME_STYLE = "textFrameStyle";

	/**
	 * These two keys hold specification references rather than plain values. The list is handed to
	 * the base constructor so that the style and the text frame style are treated as references.
	 */
	private static final List referenceAttributes;

	static {
		// Any new attribute that holds a style specification must be added to this array, or it
		// will not be handled as a reference.
		String[] refs = { STYLE, TEXT_FRAME_STYLE };
		referenceAttributes = Arrays.asList(refs);
	}

	/**
	 * Used to set and get the connectingLines of this LabelingSpecification
	 */
	private static final String CONNECTING_LINES = "connectingLines";

	/**
	 * Used to set and get the minimum connecting line length of this
	 * LabelingSpecification
	 */
	private static final String MIN_LENGTH = "minConnectingLineLength";
	
	/**
	 * Used to set and get the part of this LabelingSpecification 
	 */
	private static final String PART =  "part";

	/**
	 * Constructs a new LabelingSpecification with no parent
	 */
	public LabelingSpecification() {
		// Every constructor goes through this one, so the list of reference attributes is always
		// registered.
		super("labeling", null, null, referenceAttributes);
	}

	/**
	 * Constructor that allows users to specify the initial scale and summary
	 * statistic for this LabelingSpecification
	 * 
	 * @param scale
	 *            the VariableSpecification for the scale
	 * @param summaryStatistic
	 *            the summary statistic applied to this LabelingSpecification
	 */
	public LabelingSpecification(VariableSpecification scale,
			SummaryStatisticSpecification summaryStatistic) {
		// The base is built first with a null variable and statistic, then the variable and
		// statistic are set, so the reference list is in place before they are.
		this();
		setVariable(scale);
		// A null summary statistic is passed on as is; what setSummaryChild does with null depends
		// on the base.
		setSummaryChild(summaryStatistic);
	}

	/**
	 * Constructor that allows the initial scale to be set for this
	 * LabelingSpecification
	 * 
	 * @param scale
	 *            the VariableSpecification for the scale
	 */
	public LabelingSpecification(VariableSpecification scale) {
		this();
		setVariable(scale);
	}

	/**
	 * Gets the TextStyle for this LabelingSpecification
	 * 
	 * @return the TextStyle or null if not set
	 */
	public TextStyle getStyle() {
		return (TextStyle) getAttributeAsSpecification(STYLE);
	}

	/**
	 * Sets the TextStyle
	 * 
	 * @param style
	 *            the TextStyle to set
	 */
	public void setStyle(TextStyle style) {
		// A non-null TextStyle that is not a StyleSpecification is rejected with an error, instead
		// of failing later on the cast below.
		if ((style != null) && !(style instanceof StyleSpecification)) {
			throw new SpecificationException("Given specification "
					+ style + " is not of the type"
					+ "StyleSpecification.");
		}
		// Passing null stores null under the style key.
		setAttribute(STYLE, (StyleSpecification) style);
	}

	/**
	 * Gets the FrameStyle for the text frame of this LabelingSpecification
	 * 
	 * @return the FrameStyle or null if not set
	 */
	public FrameStyle getTextFrameStyle() {
		// The stored value is cast to StyleSpecification and returned as a FrameStyle, so it must
		// implement both types.
		return (StyleSpecification) getAttributeAsSpecification(TEXT_FRAME_STYLE);
	}

	/**
	 * Sets the FrameStyle for the text frame of this
	 * LabelingSpecification
	 * 
	 * @param textFrameStyle
	 *            the FrameStyle to set
	 */
	public void setTextFrameStyle(FrameStyle textFrameStyle) {
		// This cast has no instanceof check like the one in setStyle, so a FrameStyle that is not
		// a StyleSpecification throws ClassCastException here.
		setAttribute(TEXT_FRAME_STYLE, (StyleSpecification) textFrameStyle);
	}

	/**
	 * Sets whether to connect labels with lines if they collide
	 * 
	 * @param val
	 *            whether or not to connect labels with lines
	 */
	public void setConnectingLines(Boolean val) {
		setAttribute(CONNECTING_LINES, val);
	}

	/**
	 * Gets whether to connect labels with lines if they collide
	 * 
	 * @return whether to or not to connect labels with lines, or null if this
	 *         attribute is not set
	 */
	public Boolean getConnectingLines() {
		return getAttributeAsBoolean(CONNECTING_LINES);
	}

	/**
	 * Sets the minimum length of a connecting line for labels if they collide.
	 * 
	 * @param minLength
	 *            the minimum connecting line length
	 */
	public void setMinConnectingLineLength(Length minLength) {
		setAttribute(MIN_LENGTH, minLength);
	}

	/**
	 * Gets the minimum length of a connecting line for labels if they collide.
	 * 
	 * @return the minimum connecting line length, or null if this attribute is
	 *         not set
	 */
	public Length getMinConnectingLineLength() {
		return getAttributeAsLength(MIN_LENGTH);
	}

	/**
	 * Sets the specification used to format labels
	 * 
	 * @param formatSpec
	 *            the FormatSpecification to set
	 */
	public void setFormatChild(FormatSpecification formatSpec) {
		// The old child is removed and the new one added under a single write lock, so readers
		// never see two format children or a half-done swap.
		Lock lock = getLock().writeLock();
		lock.lock();
		try {
			// When no format child exists, getFormatChild returns null and remove receives null.
			remove(getFormatChild());
			// Passing null removes the current format child; what add does with null depends on
			// the base.
			add(formatSpec);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Gets the FormatSpecification used to format labels.
	 * 
	 * @return the FormatSpecification or null if not set.
	 */
	public FormatSpecification getFormatChild() {
		return getChild(FormatSpecification.class);
	}

	/**
	 * Adds AestheticSpecifications to be used to form this labeling aesthetic
	 * 
	 * @param aesthetic
	 *            the AestheticSpecification to add
	 */
	public void addAesthetic(AestheticSpecification aesthetic) {
		// Nested aesthetics are stored as ordinary children and are not checked against each
		// other.
		add(aesthetic);
	}

	/**
	 * Gets the AestheticSpecifications used to form this labeling
	 * aesthetic
	 * 
	 * @return the children as an array
	 */
	public AestheticSpecification[] getAestheticSpecifications() {
		// This may also include the FormatAestheticSpecification child, if that type is an
		// AestheticSpecification.
		return getChildrenAsArray(AestheticSpecification.class);
	}

	/**
	 * Gets the missing value of this LabelingSpecification
	 * 
	 * @return the missing value to show for null entries in one of the aesthetics
	 * 			of this labeling aesthetic
	 */
	public String getMissing() {
		return getAttributeAsString("missing");
	}

	/**
	 * Sets the missing value of this LabelingSpecification
	 * 
	 * @param missing
	 *            the missing value to show for null entries in one of the aesthetics
	 */
	public void setMissing(String missing) {
		setAttribute("missing", missing);
	}

	/**
	 * Gets the part for labeling a box plot
	 * 
	 * @return the part or null if not set
	 */
	public BoxPlotPartType getPart(){
		return getAttributeAsEnumerated(PART, BoxPlotPartType.class);
	}
	
	/**
	 * Sets the part for labeling a box plot.
	 * 
	 * @param part
	 *            the BoxPlotPartType for this LabelingSpecification
	 */
	public void setPart(BoxPlotPartType part){
		setAttribute(PART, part);
	}

	/**
	 * Sets the FormatAestheticSpecification as a child of this
	 * LabelingSpecification 
	 * 
	 * @param formatAesthetic
	 * 				the FormatAestheticSpecification to set
	 */
	public void setFormatAestheticChild(FormatAestheticSpecification formatAesthetic) {
		// The swap happens under the write lock, so only one FormatAestheticSpecification child
		// remains afterwards.
		Lock lock = getLock().writeLock();
		lock.lock();
		try {
			remove(getFormatAestheticChild());
			add(formatAesthetic);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Gets the FormatAestheticSpecification for this LabelingSpecification
	 * 
	 * @return the FormatAestheticSpecification or null if not set
	 */
	public FormatAestheticSpecification getFormatAestheticChild() {
		return getChild(FormatAestheticSpecification.class);
	}
	
	@Override
	protected void addChildren(Element rootElem, Document document) {
		// Children are written to the document in a fixed order: scales, then summary statistics,
		// then format specifications, then aesthetics. The read lock holds that order steady
		// against concurrent edits.
		Lock lock = getLock().readLock();
		lock.lock();
		try {
			addChildren(getMatchingChildrenOfType(
					ScaleSpecification.class), rootElem, document);
			addChildren(getMatchingChildrenOfType(
					SummaryStatisticSpecification.class), rootElem, document);
			addChildren(getMatchingChildrenOfType(
					FormatSpecification.class), rootElem, document);
			// Children that match none of these four types are not written to the document.
			addChildren(getMatchingChildrenOfType(
					AestheticSpecification.class), rootElem, document);
		} finally {
			lock.unlock();
		}
	}
}
