/*
 * Checks rendering of a TD with plain content: first with no attributes, giving a newline then
 * <TD>data</TD>, then after addAttribute on the same element, with the bgcolor pair and its
 * leading space inside the open tag.
 */
package com.qualara.vis.processors.html;

import junit.framework.TestCase;

public class HtmlSimpleElementTest extends TestCase{
	
	public void testCreateHtmlString(){
		String content = "data";
		HtmlSimpleElement element = new HtmlSimpleElement(HtmlConstants.TAGNAME_COLUMN, content, null, null);
		assertEquals(HtmlConstants.TAG_OPEN+HtmlConstants.TAGNAME_COLUMN+HtmlConstants.TAG_CLOSE+content+HtmlConstants.TAG_OPENCLOSING+HtmlConstants.TAGNAME_COLUMN+HtmlConstants.TAG_CLOSE, element.createHtmlString());
		
		HtmlAttributes attributes = new HtmlAttributes();
		element.addAttribute("bgcolor", "red");
		assertEquals(HtmlConstants.TAG_OPEN+HtmlConstants.TAGNAME_COLUMN+" bgcolor=\"red\""+HtmlConstants.TAG_CLOSE+content+HtmlConstants.TAG_OPENCLOSING+HtmlConstants.TAGNAME_COLUMN+HtmlConstants.TAG_CLOSE, element.createHtmlString());

	}

}
