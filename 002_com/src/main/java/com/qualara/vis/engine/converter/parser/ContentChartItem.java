package com.qualara.vis.engine.converter.parser;

/**
 * This class is a "special" ChartItem that exists only to hold text that occurs
 * in the middle of mixed content like: <b>this is</b> a test <sup>5</sup>
 */
public class ContentChartItem extends ChartItem {
	/**
	 * A field separate from the base class content, which getContent returns; the text given here
	 * is fixed at construction.
	 */
	private final String content;

	public ContentChartItem(String content) {
		super("#content", null);
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
