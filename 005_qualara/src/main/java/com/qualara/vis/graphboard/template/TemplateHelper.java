/*
 * Static helpers shared by the template panels cover width limiting, mnemonic lookup, HTML
 * wrapping of template names for button captions, icon and display-name lookup with fallbacks,
 * field filters over GraphboardField, and the too-new notice. getTemplateButton builds toggle
 * buttons whose TemplateButtonAction shows the notice when showDialog allows it. The action then
 * records the user's answer with applyNoDialog and passes the selection to TemplateSelection. The
 * show-again map on TemplateModel, keyed by template name, is the state these notice paths share
 * with TemplateComboPanel.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.template.BaseTemplateInternationalization;
import com.qualara.vis.template.Template;
import com.qualara.vis.util.InfoMessageDialog;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class TemplateHelper
{
	public static final String  SEPERATOR  = ":";

	public static final int MAX_PANEL_WIDTH = 400;
	public static final int MAX_COMBO_WIDTH = 160;
	public static final int MAX_REQUIRED_STRING_WIDTH = 110;
	
	/**
	 * Lines are filled with words while they stay under 15 characters; a lone word under 20
	 * characters still gets a line of its own.
	 */
	private static int SINGLE_LINE_LENGTH = 15;
	private static int MAX_LINE_LENGTH = 20;

	static JLabel makeLabelPanel(String aString)
	{
		// The width is capped at 110 pixels; the tooltip keeps the full text visible when the
		// label is cut.
		JLabel label = new JLabel(aString);
		limitWidth(label, MAX_REQUIRED_STRING_WIDTH);
		label.setToolTipText(aString);
		return label;
	}

	
	/**
	 * add filler to fill up the grid.
	 * 
	 */
	static void addFiller(JPanel panel, GridBagLayout gbl, GridBagConstraints cons)
	{
		JPanel filler = new JPanel();
		// Sets weighty on the caller's constraints object, so the filler takes up spare vertical
		// space and the caller's constraints keep that weight afterwards.
		cons.weighty = 1.0;
		gbl.setConstraints(filler, cons);
		panel.add(filler);
	}
	
    
	public static void setMnemonicOnLabelForComponent(JLabel labelToAddMnemonic, Component componentToApply, String mnemonicKey, char defalutMnemonic, Locale loc) 
	{
		labelToAddMnemonic.setLabelFor(componentToApply);
		labelToAddMnemonic.setDisplayedMnemonic(getMnemonic(mnemonicKey,defalutMnemonic, loc));
	}

	public static char getMnemonic(String mnemonicKey, char defalutMnemonic, Locale loc) 
	{
		char mnemonic;
		try
		{
			// Uses the first non-blank character of the localized string; a null or empty string,
			// or a missing key (which is logged), falls back to the default.
			String key = TemplateInternationalization.getLocalizedString(mnemonicKey, loc);
			if (key != null && key.length() != 0)
				mnemonic = key.trim().charAt(0);
			else
				mnemonic = defalutMnemonic;
		}
		catch (MissingResourceException e)
		{
			Log.warning("missing key "+ mnemonicKey + " from com.qualara.vis.graphboard.template.resource.templatesUiBundle");
			mnemonic = defalutMnemonic;
		}
		return mnemonic;
	}

	public static String getMultiLineNameText(String aString)
	{
		// 1. string is 15 or less: output original string with no alterations
		// 2. otherwise wrap only at word boundaries:
		//    - words are collected while the line stays under 15 characters
		//    - a single word that fills a line on its own is written on a line by itself
		//    - a word of 20 or more characters is broken into pieces ending in "-"
		// Last: a remainder of 20 or more characters is broken into 15-character segments.
		
		int textLength = aString.length();
		// Strings of at most 15 characters come back unchanged, without HTML; longer ones come
		// back wrapped in html tags with br breaks.
		if (textLength <= SINGLE_LINE_LENGTH)
			return aString;
		
		BreakIterator wb = BreakIterator.getWordInstance();
		wb.setText(aString);
		StringBuffer buf = new StringBuffer("<html>");
		
		// Example: "Clustered Bar Chart Summary" (27 characters, word boundaries 0, 9, 10, 13, 14,
		// 19, 20, 27). Words collect up to 14; the word ending at 19 overflows, so "Clustered Bar
		// " is written and followed by a break. "Chart Summary" is then written at the end.
		int prev = wb.first();
		int next = prev;
		// prev marks the start of the current line and next the end of the words collected for it;
		// next minus prev stays under 15, so the loop runs until the final boundary breaks out or
		// prev reaches the end.
		while (next - prev < SINGLE_LINE_LENGTH && prev < textLength)
		{
			int boundary = wb.next();
			// At the final boundary the rest is written: under 20 characters it goes out as is;
			// otherwise any collected words end the line, and finishUnbrokenEnd splits the
			// remainder.
			if (boundary == textLength)
			{
				// at end; must write current string, even if over width. 
				// to improve boundary look, find a space that works
				if (boundary - prev < MAX_LINE_LENGTH)
					buf.append(aString.substring(prev, boundary));
				else
				{
					// we are at the end of a string that needs to wrap. See if there is
					// a safe place to break
					if (next != prev && next - prev < SINGLE_LINE_LENGTH)
					{
						// finish the last line at the collected words
						// and start the unbreakable one
						buf.append(aString.substring(prev, next)).append("<br>");
						finishUnbrokenEnd(aString, textLength, buf, next);
					}
					else
					{
						finishUnbrokenEnd(aString, textLength, buf, prev);
					}
				}
				break;
			}
			else
			{
				// we have a word. will it fit on the line, or is it just a little over?
				if (boundary - prev < SINGLE_LINE_LENGTH)
				{
					next = boundary;
					// save this one and then look for another word that might otherwise go over the line length
					continue;
				}
				else if (prev == next)
				{
					// the word alone fills the line
					if (boundary - prev < MAX_LINE_LENGTH)
					{
						// not very long; write it on its own line
						buf.append(aString.substring(prev, boundary)).append("<br>");
						prev = boundary;
						next = prev;
					}
					else
					{
						// much too long. break it 15 chars per line, put in "-" at break
						int numLines = (boundary - prev) / SINGLE_LINE_LENGTH;
						for (int j = 0; j <= numLines; j++)
						{
							if (j == numLines)
							{
								next = boundary;
								buf.append(aString.substring(prev, next));
							}
							else 
							{
								next = prev + SINGLE_LINE_LENGTH - 1;
								buf.append(aString.substring(prev, next)).append("-");
							}
							buf.append("<br>");
							prev = next;
						}
					}
				}
				else
				{
					// write the collected words; the triggering word starts the next line
					buf.append(aString.substring(prev, next)).append("<br>");
					prev = next;
				}
			}
		}
		buf.append("</html>");
		return buf.toString();
	}
	
	private static void finishUnbrokenEnd(String aString, int textLength, StringBuffer buf, int next)
	{
		// Writes 15-character segments while more than 15 characters remain, then the tail; for
		// example, 32 remaining characters become 15, 15 and 2.
		while(next + SINGLE_LINE_LENGTH < textLength)
		{
			buf.append(aString.substring(next, next+SINGLE_LINE_LENGTH)).append("<br>");
			next = next + SINGLE_LINE_LENGTH;
		}
		buf.append(aString.substring(next, textLength));
	}
	
	static String getDisplayName(Template template, Locale loc)
	{
		try
		{
			// Any exception from the localized lookup falls back to the template's plain name.
			return template.getInternationalizedName(loc);
		}
		catch (Exception ex)
		{
			return template.getName();
		}
	}

	static ImageIcon getIcon(Template template, String displayName)
	{
		if (template == null)
		{
			return null;
		}
		
		// A null template or a null image gives no icon; the icon's description is the display
		// name, or the template name when none is given.
		String name = (displayName == null) ? template.getName() : displayName;
		Image image = template.getImage();

		return (image == null) ? null : new ImageIcon(image, name);
	}

	static JToggleButton getTemplateButton(BuildableTemplate template, TemplateSelection ts, TemplateModel model)
	{
		if (template == null)
			return null;
		
		JToggleButton button = new JToggleButton(new TemplateButtonAction(template, ts, model));
		
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setBorder(BorderFactory.createEmptyBorder(8, 10, 2, 10));

		String description;
		try
		{
			// The template description is used as a resource key; if the key is missing, the raw
			// description becomes the tooltip.
			description = BaseTemplateInternationalization.getString(template.getTemplate().getDescription(), model.getLocale());
		}
		catch (MissingResourceException ex)
		{
			description = template.getTemplate().getDescription();
		}
		
		if (templateIsTooNew(template))
		{
			// For a too-new template, a half-transparent gray rectangle is painted over the icon's
			// image to dim it. The action command then marks the button for the notice in
			// TemplateButtonAction.
			ImageIcon icon = getIcon(template.getTemplate(), template.getTemplate().getInternationalizedName(model.getLocale()));
			Image grayImage = icon.getImage();
			
			int height = grayImage.getHeight(null);
			int width = grayImage.getWidth(null);
			Graphics gr = grayImage.getGraphics();
			gr.setPaintMode();
			gr.setColor(new Color(128, 128, 128, 128));
			gr.fillRect(0, 0, width, height);
			gr.dispose();

			button.setIcon(icon);
			button.setActionCommand(TOO_NEW_ACTION);

		}
		
		button.setToolTipText(description);
		Dimension prefSize = button.getPreferredSize();
		// Size and maximum size are fixed at the preferred size so layouts do not stretch the
		// button.
		button.setSize(prefSize);
		button.setMaximumSize(prefSize);
		return button;
	}

	private static final String TOO_NEW_ACTION = "tooNewAction";
			
	public static boolean templateIsTooNew(BuildableTemplate currentTemplate) 
	{
		// A missing or empty version is never too new; otherwise the version is parsed as a number
		// and compared with the fixed threshold, so a non-numeric version makes Double.parseDouble
		// throw NumberFormatException.
		String version = currentTemplate.getTemplate().getVersion();
		if (version == null || version.equals(""))
			return false;
		else
		{
			if ( Double.parseDouble(version) > Double.parseDouble("2.7") )
				return true;
		}
		return false;
	}

	static FieldFilter getCategoricalFieldFilter()
	{
		return new FieldFilter()
		{
			public boolean include(Field fieldToCheck)
			{
				// Each filter casts to GraphboardField, so it may only be given such fields, and
				// it rejects TYPELESS fields before its own test.
				if (isTypeless((GraphboardField)fieldToCheck))
					return false;
				return ((GraphboardField)fieldToCheck).getVariableType().mayBeCategorical();
			}
		};
	}

    static FieldFilter getNonMrAndNonStatisticFieldFilter()
    {
    	return new FieldFilter()
		{
			public boolean include(Field fieldToCheck)
			{
				GraphboardField sfield = (GraphboardField)fieldToCheck;
				if (isTypeless(sfield))
					return false;
				// Keeps fields that have no Mr components and no statistic name.
				return sfield.getMrComponents() == null && sfield.getStatName() == null;
			}
		};
    }
        
    static FieldFilter getNonStatisticFieldFilter()
    {
    	return new FieldFilter()
		{
			public boolean include(Field fieldToCheck)
			{
				GraphboardField sfield = (GraphboardField)fieldToCheck;
				if (isTypeless(sfield))
					return false;
				return sfield.getStatName() == null;
			}
		};
    }

    static FieldFilter getContinousAndNonStatisticFieldFilter()
    {
    	return new FieldFilter()
		{
			public boolean include(Field fieldToCheck)
			{
				GraphboardField sfield = (GraphboardField)fieldToCheck;
				if (isTypeless(sfield))
					return false;
				return sfield.getVariableType().mayBeContinuous() && sfield.getStatName() == null;
			}
		};
    }
    
    public static void limitWidth(JComponent comp, int maxWidth)
	{
		// Caps both the preferred and the current width at maxWidth and keeps the heights; for
		// example, a preferred 220×24 combo with a maximum of 160 becomes 160×24, while a width of
		// 100 stays 100.
		Dimension dim = comp.getPreferredSize();
		Dimension prefd = new Dimension(Math.min(dim.width, maxWidth), dim.height);
		comp.setPreferredSize(prefd);
		dim = comp.getSize();
		Dimension newd = new Dimension(Math.min(dim.width, maxWidth), dim.height);
		comp.setSize(newd);
	}

	public static ZoneVariable getDependentVariable(TemplateModel model)
	{
		ZoneVariable[] vars = model.getOrderedSelectedVariables();
		// The ordered selected variables are indexed by the dimension ActionHelper returns for
		// their count; a null index means there is no dependent variable.
		Integer dimIndex = ActionHelper.getDependentDimension(vars.length, false);
		if (dimIndex == null)
			return null;
		return vars[dimIndex.intValue()];
	}
	
	private static boolean isTypeless(GraphboardField agField)
	{
		return agField.getVariableType() == VariableType.TYPELESS;
	}
	
	// selects the template; a click that would deselect the button selects it again
	static private class TemplateButtonAction extends AbstractAction
	{
		BuildableTemplate template;
		TemplateSelection  templateSelection;
		TemplateModel      model;
		
		TemplateButtonAction(BuildableTemplate currentTemplate, TemplateSelection templateSelection, TemplateModel model)
		{
			// The caption is the wrapped display name; the icon is built with no display name, so
			// its description is the template name.
			super(getMultiLineNameText(currentTemplate.getDisplayName()), getIcon(currentTemplate.getTemplate(), null));
			
			this.templateSelection = templateSelection;
			template = currentTemplate;
			this.model = model;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (!(e.getSource() instanceof AbstractButton))
				return;
			AbstractButton tbutton = (AbstractButton)e.getSource();
			
			// The notice runs before selection handling, and only for buttons that
			// getTemplateButton marked as too new.
			if (tbutton.getActionCommand() != null && tbutton.getActionCommand().equals(TOO_NEW_ACTION))
			{
				if (showDialog(template, model)) 
				{
					InfoMessageDialog popDial = new InfoMessageDialog(tbutton, "showInfoForTooNew", null);
					popDial.setModal(true);
					popDial.setVisible(true);
					
					applyNoDialog(popDial.isChecked(), template, model);
				}
			}
			
			if (tbutton.isSelected())
				templateSelection.setSelectedTemplate(template);
			else
				tbutton.setSelected(true);
		}
	}

	public static boolean showDialog(BuildableTemplate currentTemplate, TemplateModel model)
	{
		// Without a map, the notice is always shown.
		Map showAgainMap = model.getShowDialogAgainMap();
		if (showAgainMap == null)
			return true;
		
		String key = currentTemplate.getName();
    	// Only a non-null Boolean stored under a non-empty template name can suppress the notice;
    	// that value is negated, so a stored true means do not show. A missing entry means show.
    	if (key != null && !key.equals("") && showAgainMap.containsKey(key)) 
    	{
    		Object value = showAgainMap.get(key);
    		if (value != null)
    			return ! ((Boolean)value).booleanValue();
    	}
		return true;
	}

	public static void applyNoDialog(boolean popDialClicked, BuildableTemplate currentTemplate, TemplateModel model)
	{
		// Records the check box state under the template name through the model; showDialog treats
		// a true entry under that name as do not show.
		model.addShowAgainEntry(currentTemplate.getName(), popDialClicked);
	}
}
