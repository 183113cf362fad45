package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.util.FieldFilter;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.Template;
import com.qualara.vis.util.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TemplateHelper
{
	public static final String SEPERATOR = ":";
	
	public static final int MAX_PANEL_WIDTH = 400;
	public static final int MAX_COMBO_WIDTH = 160;
	public static final int MIN_COMBO_WIDTH = 60;
	public static final int MAX_REQUIRED_STRING_WIDTH = 110;	//max pixel width of strings listing required variables (Dep Var, Ind Var etc)
	private static int SINGLE_LINE_LENGTH = 15; 
	private static int MAX_LINE_LENGTH = 20;	

	/**
	 * Creates GUI label "panel" and returns it.  The text may be trimmed
	 * if the label would be too wide.
	 */
	static JLabel makeLabelPanel(String label, String colon, String suggestedToolTip)
	{
		// A null colon leaves the label as it is, with no separator appended.
		String fullName = colon == null ? label : label + colon;

		JLabel rv = new JLabel(fullName);
		limitWidth(rv, MAX_REQUIRED_STRING_WIDTH);
		// An empty or null suggested tooltip falls back to the untrimmed label text.
		String toolTip = suggestedToolTip != null && suggestedToolTip.length() >= 1 ? suggestedToolTip : label;
		rv.setToolTipText(toolTip);

		return rv;
	}

	static void addFiller(JPanel panel, GridBagLayout layout, GridBagConstraints constraints)
	{
		JPanel filler = new JPanel();
		// The filler takes up the leftover vertical space; this changes the caller's constraints
		// object, which GridBagLayout copies.
		constraints.weighty = 1.0;
		layout.setConstraints(filler, constraints);
		panel.add(filler);
	}

	public static void setMnemonicOnLabelForComponent(JLabel label, Component comp, String key, char defaultMnemonic, Locale locale)
	{
		label.setLabelFor(comp);
		// The locale argument is not used in the lookup.
		char mnmonic = getMnemonic(key, defaultMnemonic, locale);
		label.setDisplayedMnemonic(mnmonic);
	}
	
    /**
     * Given a key to a localized string, retrieve the first character of the localized string as a mnemonic (e.g. accelerator) character.
     * @param key
     * @param defaultMnemonic default mnemonic character, to be used if none is defined in the resource bundle.
     * @param locale not used
     * @return the mnemonic character
     */
	public static char getMnemonic(String key, char defaultMnemonic, Locale locale)
	{
		char rv;
		try
		{
			String mnemonicString = TemplateInternationalization.getLocalizedString(key);
			if(mnemonicString == null || mnemonicString.length() == 0)
			{
				// use supplied default
				rv = defaultMnemonic;
			}
			else
			{
				// NB Entries are allowed to start with a space, hence the trim
				rv = mnemonicString.trim().charAt(0);
			}
		}
		catch(MissingResourceException mre)
		{
			Log.warning("missing key " + key + " from com.qualara.vis.graphboard.template.resource.templatesUiBundle");
			rv = defaultMnemonic;
		}

		return rv;
	}
	/**
	 * Add html line breaks after a set number of characters to a variable name
	 * 
	 * @param s name of variable
	 * @return the name, as html if it was broken into lines
	 */
	public static String getMultiLineNameText(String s)
	{
		int len = s.length();
		// Names of 15 characters or fewer are returned unchanged and not wrapped in html.
		if(len <= SINGLE_LINE_LENGTH)return s;
		
		BreakIterator words = BreakIterator.getWordInstance();	
		words.setText(s);
		StringBuffer sb = new StringBuffer("<html>");	
		int start = words.first();
		int end = start;
		// start is the beginning of the current line and end is the last word boundary kept for
		// it; the loop stops when a line reaches 15 characters or start reaches the end of the
		// text.
		while(end - start < SINGLE_LINE_LENGTH && start < len)
		{
			int next = words.next();	
			if(next == len)
			{
				//if there is room for the full thing then use it
				if(next - start < MAX_LINE_LENGTH)
				{
					sb.append(s.substring(start, next));
				}
				//if the string is split into a couple of fragments then use two lines
				//and if a content fragment is bigger than our limit then add on the fragment
				else if(end != start && end - start < SINGLE_LINE_LENGTH)
				{
					sb.append(s.substring(start, end)).append("<br>");
					finishUnbrokenEnd(s, len, sb, end);	
				}
				//otherwise bung it in on the last line	
				else
				{				
					finishUnbrokenEnd(s, len, sb, start);
				}
				break;
			}
			//spin on for more info
			else if(next - start < SINGLE_LINE_LENGTH)
			{
				end = next;
			}
			//split after the first word, and if the word is too long then split manually
			else
			{
				//fragment is too big to include as a single piece
				if(start == end)
				{
					//worst case check, fragment isn't atrociously long
					if(next - start < MAX_LINE_LENGTH)
					{
						sb.append(s.substring(start, next)).append("<br>");
						start = next;
						end = start;
					}
					//atrociously long fragment, split manually					
					else
					{
						// A word of 20 or more characters is cut into pieces with a hyphen after
						// each; for example, with 40 characters fragCount is 2, giving two
						// 14-character pieces and a 12-character remainder.
						int fragCount = (next - start) / SINGLE_LINE_LENGTH;
						for(int i = 0; i <= fragCount; i++)
						{
							if(i == fragCount)
							{
								end = next;
								sb.append(s.substring(start, end));
							}
							else
							{
								// Each piece is 14 characters so that, with the hyphen added, the
								// line is 15 characters long.
								end = start + SINGLE_LINE_LENGTH - 1;
								sb.append(s.substring(start, end));
								sb.append("-");
							}
							sb.append("<br>");
							start = end;
						}
					}
				}
				//fragment is not too big, include as a single piece
				else
				{
					sb.append(s.substring(start, end)).append("<br>");
					start = end;
					end = start;			
				}		
			}
		} 	
		sb.append("</html>");
		return sb.toString();
	}
	
	private static void finishUnbrokenEnd(String s, int len, StringBuffer sb, int start)
	{
		int end;
		// The rest is cut into 15-character lines; the last line may hold up to 15 characters.
		while(start +  SINGLE_LINE_LENGTH < len)
		{
			end =  start + SINGLE_LINE_LENGTH;	
			sb.append(s.substring(start, end)).append("<br>");
			start = end;
		}
		sb.append(s.substring(start, len));
	}

	static ImageIcon getIcon(Template template, LocalizedString name)
	{
		if(template == null)return null;

		ImageIcon rv = null;
		if(name == null)name = template.getLocalizedName();
		// the template may have no image
		Image image = template.getImage();
		// The icon description is the given name, or the template's localized name when no name is
		// given.
		if(image != null) rv = new ImageIcon(image, name.toString());
		return rv;
	}
	
	public static boolean templateIsTooNew(BuildableTemplate bt) 
	{
		boolean templateIsTooNew = false;
		String templateVersion = bt.getTemplate().getVersion();
		final String currentVersion = "3.0";
		// The versions are compared as decimal numbers, so "2.5" is older and "3.1" newer; a
		// version that is not a number throws NumberFormatException. A null or empty version
		// counts as not too new.
		if ((templateVersion != null) && (!templateVersion.equals("")) && (Double.parseDouble(templateVersion) > Double.parseDouble(currentVersion)))
		{
			templateIsTooNew = true;
		}
		return templateIsTooNew;
	}
	public static FieldFilter getCategoricalFieldFilter() 
	{
		FieldFilter filter = new FieldFilter() 
		{
			public boolean include(Field field)
			{
				if(field instanceof ZoneVariable)
				{
					ZoneVariable zoneVariable = (ZoneVariable) field;
					// Fields that are not ZoneVariable, or are typeless, are always left out.
					return !isTypeless(zoneVariable) && zoneVariable.getVariableType().mayBeCategorical();
				}
				else
				{
					return false;
				}
			}
		};
		return filter;
	}

	static FieldFilter getNonMrAndNonStatisticFieldFilter() 
	{
		FieldFilter filter = new FieldFilter() 
		{
			public boolean include(Field field)
			{
				//don't want multi-response sets
				if(!(field instanceof ZoneVariableV))return false;
				ZoneVariableV zv = (ZoneVariableV) field;
				//don't want typeless quantities or multi response sets
				return !isTypeless(zv) && !zv.isMultipleResponse();
			}
		};
		return filter;
	}
	
	static FieldFilter getNonStatisticFieldFilter() 
	{
		FieldFilter filter = new FieldFilter() 
		{
			public boolean include(Field field)
			{
				if(!(field instanceof ZoneVariable))return false;
				ZoneVariable zoneVariable = (ZoneVariable) field;
				//don't want typeless quantities
				return !isTypeless(zoneVariable);
			}
		};
		return filter;
	}	
	static FieldFilter getContinousAndNonStatisticFieldFilter() 
	{
		FieldFilter filter = new FieldFilter() 
		{
			public boolean include(Field field)
			{
				if(!(field instanceof ZoneVariable))return false;
				ZoneVariable zoneVariable = (ZoneVariable) field;
				return !isTypeless(zoneVariable) && zoneVariable.getVariableType().mayBeContinuous();
			}
		};
		return filter;
	}	
							
	public static void limitWidth(JComponent comp, int maxWidth)
	{
		Dimension d = comp.getPreferredSize();
		// Only the width is capped; the height is kept. A preferred width of 500 becomes 400 with
		// a limit of 400.
		Dimension maxD = new Dimension(Math.min(d.width, maxWidth), d.height);

		comp.setPreferredSize(maxD);

		Dimension dimMax = comp.getSize();
		// When the component has already been sized, its actual size, capped in width, is used
		// instead of the preferred size.
		if (dimMax.height != 0 || dimMax.width != 0){
			Dimension realMaxD = new Dimension(Math.min(dimMax.width, maxWidth), dimMax.height);
			maxD = realMaxD;
		}

		// combo boxes get an explicit minimum size
		if(comp instanceof JComboBox)
		{
			comp.setMinimumSize(new Dimension(MIN_COMBO_WIDTH, maxD.height));
		}

		comp.setSize(maxD);
	}

	private static boolean isTypeless(ZoneVariable zoneVariable)
	{
		return zoneVariable.getVariableType() == VariableType.TYPELESS;
	}

	/**
	 * Indicates whether or not to show the dialog again for this template
	 */
	public static boolean showDialog(BuildableTemplate bt, TemplateModel model) 
	{
		//retrieve map for model
		Map<String,Boolean> map = model.getShowDialogAgainMap();
		// With no map, or with no entry for this id, the dialog is shown.
		if (map == null)
		{
			return true;
		}
		String id = bt.getId();
		if ((id == null) || (id.equals("")) || (!map.containsKey(id)))
		{
			return true;
		}
		Object booleanObj = map.get(id);
		if (booleanObj == null)
		{
			return true;
		}
		else
		{
			// The map holds "do not show" flags, so the value is negated.
			return !((Boolean) booleanObj).booleanValue();
		}
	}
	public static void applyNoDialog(boolean doNotShow, BuildableTemplate bt, TemplateModel model) 
	{
		// Add "no dialog" option to map
		model.addShowAgainEntry(bt.getId(), doNotShow);
	}

	public static MapInfo.ReferenceMap convertToReferenceMap(MapStatisticInfo mapStatisticInfo) {
		return new MapInfo.ReferenceMap(new MapInfo.FileMapIdentifier(mapStatisticInfo.getMapFilePath()));
	}

	public static MapInfo.MainMap convertToMainMap(MapStatisticInfo info) {
		MapInfo.FileMapIdentifier identifier = new MapInfo.FileMapIdentifier(info.getMapFilePath());
		return new MapInfo.MainMap(identifier, info.getMapKey(), info.isShowAll());
	}

	public static void populateReferenceMap(MapInfo.ReferenceMap referenceMap, MapStatisticInfo info) {
		info.setMapFilePath(((MapInfo.FileMapIdentifier)referenceMap.getMapIdentifier()).getFilePath());
	}

	public static void populateMainMap(MapInfo.MainMap mainMap, MapStatisticInfo info) {
		String mapFilePath = ((MapInfo.FileMapIdentifier) mainMap.getMapIdentifier()).getFilePath();
		// Assertions run only when the JVM has assertions enabled; otherwise null values are
		// passed through.
		assert mapFilePath != null;
		info.setMapFilePath(mapFilePath);

		String mapKey = mainMap.getMapKey();
		assert mapKey != null;
		info.setMapKey(mapKey);

		// The map layer is always cleared when copying from a main map.
		info.setMapLayer(null); 
		
		// A null showAll is stored as false.
		info.setShowAll((mainMap.isShowAll() == null) ? false : mainMap.isShowAll().booleanValue());
	}
}
