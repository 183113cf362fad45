/*
 * A single element with text content, rendered by createHtmlString as open tag, decorated content
 * and close tag. It can be built from plain text or from attributed text, which aciToString
 * converts and whose font gives a STYLE. It can also be built from a table item, which
 * additionally sets alignment, spans, background and text colour. HTMLTableProcessor builds one
 * per cell.
 */
package com.qualara.vis.processors.html;

import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.util.NamedColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.List;

class HtmlSimpleElement extends HtmlElement
{
	private String content;
	
    public HtmlSimpleElement (final String tagName, String content, final HtmlAttributes attributes, final List decorators)
    {
        super (tagName, attributes, decorators);
        this.content = content;
    }
    
    public HtmlSimpleElement (final String tagName, AttributedCharacterIterator content, final HtmlAttributes attributes, final List decorators)
    {
        this(tagName, aciToString(content), attributes, decorators);
        this.setStyleForFont(content);
    }
    /**
     * The item must have grid bounds, since they are read without a null check. COLSPAN and
     * ROWSPAN appear only when not 1, and BGCOLOR only when the colour is not fully transparent.
     * Non-black text gets a FONT decorator carrying that COLOR around the content.
     */
    public HtmlSimpleElement(String tagName, TableItem item){
    	super(tagName, null, null);
    	this.content = aciToString(item.getContents());
    	// Alignment
    	 addAttribute(HtmlConstants.ATTRIBUTE_ALIGN, getAlignString(item.getHorizontalAlignment()));
    	 addAttribute(HtmlConstants.ATTRIBUTE_VALIGN, getValignString(item.getVerticalAlignment()));

    	 // Spanning
         int width = (int)item.getGridCellsSpanned().getWidth();
         if (width != 1) {
        	 addAttribute(HtmlConstants.ATTRIBUTE_COLSPAN, Integer.toString(width));
         }
         int height = (int)item.getGridCellsSpanned().getHeight();
         if (height != 1) {
             addAttribute(HtmlConstants.ATTRIBUTE_ROWSPAN, Integer.toString(height));
         }
         // Background Color
         Color bgColor = item.getBackGroundColor();
         if (bgColor != null &&  bgColor.getAlpha() != 0 ) {
        	 addAttribute(HtmlConstants.ATTRIBUTE_BGCOLOR, NamedColor.getHexName(bgColor));
         }
         // Text Color
         Color textColor = item.getTextColor();
         if (textColor != null && ! isBlack(textColor)) {
        	 HtmlElementDecorator fontDecorator = new HtmlElementDecorator(HtmlConstants.TAGNAME_FONT, null, null);
        	 fontDecorator.addAttribute (HtmlConstants.ATTRIBUTE_COLOR, NamedColor.getHexName(textColor));

             addDecorator(fontDecorator);
         }
         
		this.setStyleForFont(item.getContents());
         
    }
	
	/**
	 * Only the FONT attribute of the last character counts; if that character has none, no style
	 * is set even when earlier ones do. Any STYLE already present is replaced. A bold SansSerif
	 * font yields font-family: sans-serif; font-weight: bold; followed by the font size converted
	 * from pixels to points.
	 */
	private void setStyleForFont(AttributedCharacterIterator aci){
		Font font = null;
		if(aci != null){
			// the font of the last character is used
			for (char c = aci.first(); c != CharacterIterator.DONE; c = aci
					.next()) {
				font = (Font) aci.getAttribute(TextAttribute.FONT);
			}
			if (font != null) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("font-family: "+getFontFamily(font)+"; ");
				if (font.isBold())
					buffer.append("font-weight: " + "bold;");
				if (font.isItalic()) {
					buffer.append("font-style:" + "italic;");
				}

				double specSizeInPts = new Length(font.getSize2D(),
						UnitType.PX).getValueInUnits(UnitType.PT, 1000);
				buffer.append("font-size: "
						+ Double.toString(specSizeInPts) + "pt");
				
				attributes.put(HtmlConstants.ATTRIBUTE_STYLE, buffer.toString());
				return;
			}
		}
	}
	
	/**
	 * Java logical families map to CSS generic ones; any other name is quoted with a sans-serif
	 * fallback, e.g. Arial becomes 'Arial', sans-serif.
	 */
	private String getFontFamily(Font font){
		String family = font.getFamily();
		if(family.equals("SansSerif")){
			return "sans-serif";
		}else if(family.equals("Serif")){
			return "serif";
		}else if(family.equals("Monospaced")){
			return "monospace";
		}
		return "'"+family+"'"+", sans-serif";
		
	}

	/**
	 * Alpha is ignored, so transparent black also counts as black.
	 */
	private boolean isBlack(Color color) {
         return  (color.getRed() == 0 && color.getBlue() == 0 && color.getGreen() == 0);
    }
    /**
     * Codes outside 0 to 2 fall back to CENTER.
     */
    private String getAlignString(int align){
   	 String ret = "";
   	 switch(align){
     	case 0:
     		ret = "LEFT";
     		break;
     	case 1:
     		ret = "CENTER";
     		break;
     	case 2:
     		ret = "RIGHT";
     		break;
     	default:
     		ret = "CENTER";
     		break;
     	}
   	 return ret;
    }
    /**
     * Here 0 maps to BOTTOM and 2 to TOP, the reverse order of the horizontal mapping; other codes
     * give CENTER.
     */
    private String getValignString(int align){
      	 String ret = "";
      	 switch(align){
        	case 0:
        		ret = "BOTTOM";
        		break;
        	case 1:
        		ret = "CENTER";
        		break;
        	case 2:
        		ret = "TOP";
        		break;
        	default:
        		ret = "CENTER";
        		break;
        	}
      	 return ret;
       }
    public String createHtmlString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append(createOpenTagString());

		buffer.append(getDecoratedValue(this.content));

		buffer.append(createCloseTagString());

		return buffer.toString();
	}
}
