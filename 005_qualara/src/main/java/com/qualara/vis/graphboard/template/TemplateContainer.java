/*
 * Pairs a template with its localized display name for list display: toString yields that name,
 * and getIcon builds the icon through TemplateHelper. setSelected records whether this entry
 * matches a given template, where an entry with no template matches only a null selection, and
 * isSelected reports the last result.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.Template;

import javax.swing.Icon;

class TemplateContainer 
{
	private Template 	template;
	private LocalizedString displayName;
	private boolean 	isSelected;
	
	public TemplateContainer(Template template, LocalizedString displayName)
	{
		this.template = template;
		this.displayName = displayName;
	}

	public String toString()
	{
        return displayName.toString();
	}

	public Template getTemplate()
	{		
		return template;		
	}

	public boolean isSelected() 
	{
		return isSelected;
	}
	public void setSelected(Template selected) 
	{
		if (template == null)
		{
			isSelected = (selected == null);
		}
		else
		{
			isSelected = template.equals(selected);
		}
	}
	
	public Icon getIcon() 
	{
		return TemplateHelper.getIcon(template, displayName);
	}
}
