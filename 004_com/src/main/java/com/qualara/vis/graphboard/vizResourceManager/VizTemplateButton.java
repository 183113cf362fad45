/*
 * A toggle button that shows a template's icon above its wrapped localized name, with the
 * template's description as the tooltip. Two buttons are equal when their templates have the same
 * name. The template pane relies on this to spot newly added templates after a refresh.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.graphboard.template.util.TemplateIconsBuilder;
import com.qualara.vis.template.Template;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

class VizTemplateButton extends JToggleButton {
	public VizTemplateButton(Template template) {
		this.template = template;
		setIcon(makeImageIcon());
			// The wrapped name is also used as the tooltip when the description is empty.
			String multiLineNameText = TemplateHelper.getMultiLineNameText(template.getLocalizedName().toString());
			setText(multiLineNameText);
		String description = template.getLocalizedDescription().toString();
		if (description == null || description.length() < 1)
			setToolTipText(multiLineNameText);
		else
			setToolTipText(description);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createEmptyBorder(8, 10, 2, 10));
	}

	public Template getTemplate() {
		return template;
	}

	/**
	 * A null template on either side makes two distinct buttons unequal. Otherwise only the
	 * template names are compared.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VizTemplateButton button = (VizTemplateButton) o;

		if (template == null || button.getTemplate() == null)
			return false;
		if (template.getName().equals(button.getTemplate().getName()))
			return true;
		else
			return false;
	}

	public int hashCode() {
		return (template != null ? template.hashCode() : 0);
	}

	/**
	 * Uses the template's own image when it has one. Otherwise it loads a PNG named after the
	 * template from the resources beside TemplateIconsBuilder. Any exception while loading falls
	 * back to a single "?" placeholder icon, which is built on the first failure.
	 */
	private Icon makeImageIcon() {
		if (template.getImage() != null)
			return new ImageIcon(template.getImage());
		try {
			InputStream is = TemplateIconsBuilder.class.getResourceAsStream("resource/" + template.getName() + ".png");
			is = new BufferedInputStream(is);
			return new ImageIcon(ImageIO.read(is));
		}
		catch (Exception ex) {
			if (FAILED == null) {
				FAILED = new ImageIcon(TemplateIconsBuilder.makeFailed("?"));
			}
			return FAILED;
		}
	}

	private final Template template;
	/**
	 * Placeholder created on the first load failure and then shared by every button.
	 */
	private static ImageIcon FAILED;
}
