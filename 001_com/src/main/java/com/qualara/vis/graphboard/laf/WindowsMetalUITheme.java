/*
 * Builds a Metal theme from the Windows desktop properties. A static block reads fonts and colours
 * from the default Toolkit once, when the class is initialised. Each instance wraps those colours
 * in ColorUIResource fields and wraps fonts lazily on first request. The Metal getters return
 * these resources, several roles sharing one source colour, and the UITheme methods map
 * application-level colour and font requests back onto the same getters. addCustomEntriesToTable
 * adds combo box, tabbed pane and scroll bar entries on top of the Metal theme's own entries.
 */
package com.qualara.vis.graphboard.laf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Metal theme that takes its fonts and colours from the Windows desktop properties.
 */
public class WindowsMetalUITheme extends MetalTheme implements UITheme {
	
	/**
	 * These instance fields read static values that are declared further down. The static block
	 * runs at class initialisation, before any constructor, so the values are already set when
	 * these fields are built. Each source colour must be non-null, since the ColorUIResource
	 * constructor reads its RGB value.
	 */
	private final ColorUIResource menuBackground = new ColorUIResource(menuBackgroundColor);
	private final ColorUIResource menuForeground = new ColorUIResource(menuForegroundColor);
	private final ColorUIResource windowBackground = new ColorUIResource(windowBackgroundColor);
	private final ColorUIResource textForeground = new ColorUIResource(windowTextColor);
	private final ColorUIResource selectionBackground = new ColorUIResource(highlightBackgroundColour);
	private final ColorUIResource selectionForeground = new ColorUIResource(highlightForegroundColour);
	
	/**
	 * Primary and secondary ranges use the same three panel colours, so Metal's accent and neutral
	 * tones match: 1 is the dark shadow, 2 the light shadow and 3 the panel background.
	 */
	private final ColorUIResource primary1 = new ColorUIResource(panelDarkShadowColour);
	private final ColorUIResource primary2 = new ColorUIResource(panelLightShadowColour);
	private final ColorUIResource primary3 = new ColorUIResource(panelBackgroundColour);
	
	private final ColorUIResource secondary1 = new ColorUIResource(panelDarkShadowColour);
	private final ColorUIResource secondary2 = new ColorUIResource(panelLightShadowColour);
	private final ColorUIResource secondary3 = new ColorUIResource(panelBackgroundColour);
	
	private FontUIResource controlFontRes;
	private FontUIResource systemFontRes;
	private FontUIResource userFontRes;
	private FontUIResource menuFontRes;
	private FontUIResource smallFontRes;
	private FontUIResource windowFontRes;

	@Override
	public String getName() {
		return "NativeMetal";
	}

	@Override
	protected ColorUIResource getPrimary1() { return primary1; }
	
	@Override
	protected ColorUIResource getPrimary2() { return primary2; }
	
	@Override
	protected ColorUIResource getPrimary3() { return primary3; }
	
	@Override
	protected ColorUIResource getSecondary1() { return secondary1; }
	
	@Override
	protected ColorUIResource getSecondary2() { return secondary2; }
	
	@Override
	protected ColorUIResource getSecondary3() { return secondary3; }
	
	/**
	 * All four text colour roles return the same window text colour resource.
	 */
	@Override
	public ColorUIResource getUserTextColor() { return textForeground; }
	
	@Override
	public ColorUIResource getSystemTextColor() { return textForeground; }
	
	@Override
	public ColorUIResource getControlInfo() { return textForeground; }
	
	@Override
	public ColorUIResource getPrimaryControlInfo() { return textForeground; }

	@Override
	public ColorUIResource getWindowBackground() { return windowBackground; }

	@Override
	public ColorUIResource getMenuBackground() { return menuBackground; }

	@Override
	public ColorUIResource getMenuForeground() { return menuForeground; }

	/**
	 * Menu selection, accelerator selection and text highlight all use the item highlight colour
	 * pair.
	 */
	@Override
	public ColorUIResource getMenuSelectedBackground() { return selectionBackground; }

	@Override
	public ColorUIResource getMenuSelectedForeground() { return selectionForeground; }

	@Override
	public ColorUIResource getAcceleratorForeground() { return menuForeground;	}

	@Override
	public ColorUIResource getAcceleratorSelectedForeground() { return selectionForeground; }
	
	@Override
	public ColorUIResource getTextHighlightColor() { return selectionBackground; }

	@Override
	public ColorUIResource getHighlightedTextColor() { return selectionForeground; }
	
	/**
	 * Fonts are wrapped on the first call and cached, one field per getter. Five of the six
	 * getters wrap the status font and only the menu getter uses the menu font.
	 */
	public FontUIResource getControlTextFont() { 
		if (controlFontRes == null) {
			controlFontRes = new FontUIResource(smallFont);
		}
		return controlFontRes; 
	}
	
	public FontUIResource getSystemTextFont() { 
		if (systemFontRes == null) {
			systemFontRes = new FontUIResource(smallFont);
		}
		return systemFontRes; 
	}
	
	public FontUIResource getUserTextFont() { 
		if (userFontRes == null) {
			userFontRes = new FontUIResource(smallFont);
		}
		return userFontRes; 
	}
	
	public FontUIResource getMenuTextFont() { 
		if (menuFontRes == null) {
			menuFontRes = new FontUIResource(menuFont);
		}
		return menuFontRes; 
	}
	
	public FontUIResource getWindowTitleFont() { 
		if (windowFontRes == null) {
			windowFontRes = new FontUIResource(smallFont);
		}
		return windowFontRes; 
	}
	
	/**
	 * Caches into smallFontRes, an object separate from the control and system fonts, though all
	 * three wrap the same status font.
	 */
	public FontUIResource getSubTextFont() {
		if (smallFontRes == null) {
			smallFontRes = new FontUIResource(smallFont);
		}
		return smallFontRes; 
	}	
	
	/*
	 * Implement UITheme
	 */
	
	public FontUIResource getDefaultLabelFont() { return getSystemTextFont(); }
	
	/**
	 * Resolves to the control text font, which is built from the status font, so no bold style is
	 * applied here.
	 */
	public FontUIResource getDefaultBoldLabelFont() { return getControlTextFont(); }
	
	/**
	 * Chains through getWindowBackgroundColor to the window background resource.
	 */
	public Color getApplicationColor() { return getWindowBackgroundColor(); }
	
	public Color getWindowBackgroundColor() { return getWindowBackground(); }
	
	public Color getWindowTextColor() { return getUserTextColor(); }
	
	public Color getStreamCanvasBackgroundColor() { return getWindowBackground(); }
	
	public Color getStreamCanvasForegroundColor() { return getWindowTextColor(); }
	
	public Color getCustomWindowBackgroundColor1() { return getWindowBackground(); }

	public Color getCustomWindowForegroundColor1() { return getWindowTextColor(); }
	
	/**
	 * Metal's getControl returns getSecondary3, so panels take the Windows 3D background colour.
	 */
	public Color getPanelBackgroundColor1() { return getControl(); }
	
	public Color getAreaFocusBorderColor() { return Color.BLACK; }
	
	public Color getNodeFocusBorderColor() { return getWindowTextColor(); }	
	
	/**
	 * Add combo box, tabbed pane and scroll bar defaults
	 */
	@Override
	public void addCustomEntriesToTable(UIDefaults table) {
		// The Metal defaults go in first so that the entries below replace any entries with the
		// same keys.
		super.addCustomEntriesToTable(table);
		
		// Combo boxes follow the window text and background colours and use the highlight pair for
		// the selected item.
		Object[] cellRenderers = new Object[]{
		      "ComboBox.foreground", getUserTextColor(),
		      "ComboBox.background", getWindowBackground(),
		      "ComboBox.selectionForeground", getHighlightedTextColor(),
		      "ComboBox.selectionBackground", getTextHighlightColor(),	      
		};
		table.putDefaults(cellRenderers);	
		
		Object[] tabPaneDefaults = new Object[]{
				"TabbedPane.background", getControl(),
		};
		table.putDefaults(tabPaneDefaults);	
		
		// The value is whatever object the toolkit reports for this property. If the property is
		// absent it is null, and putDefaults then removes any ScrollBar.width entry instead of
		// storing null.
		Object scrollBarWidth = Toolkit.getDefaultToolkit().getDesktopProperty("win.scrollbar.width");
		
		Object[] miscDefaults = new Object[] {
				"ScrollBar.width", scrollBarWidth
		};
		table.putDefaults(miscDefaults);
	}	
	
	//
	// Static properties functionality
	//
	
	// Windows default desktop properties
	private static Font menuFont, captionFont, smallFont;
	private static Color menuBackgroundColor;
	private static Color menuForegroundColor;
	private static Color windowBackgroundColor, windowTextColor;
	private static Color disabledTextColor;
	/**
	 * The two shadow colours feed ranges 1 and 2 of the theme and the background colour feeds
	 * range 3.
	 */
	private static Color panelBackgroundColour, panelHighlightColour, panelLightColour, panelLightShadowColour, panelDarkShadowColour;
	private static Color highlightBackgroundColour, highlightForegroundColour;
	
	static {
		// Initialise the Windows-specific settings
		lookupWindowsSettings();
	}
	
	/**
	 * Each value is cast straight from getDesktopProperty, which gives null for a property the
	 * platform does not define. The colour lookups then reach the ColorUIResource constructors of
	 * each new instance.
	 */
	private static void lookupWindowsSettings() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		
		menuFont = (Font) toolkit.getDesktopProperty("win.menu.font");
		captionFont = (Font) toolkit.getDesktopProperty("win.frame.captionFont");
		// The status font is the basis for every text font except the menu font.
		smallFont = (Font) toolkit.getDesktopProperty("win.status.font");
		
		menuBackgroundColor = (Color) toolkit.getDesktopProperty("win.menu.backgroundColor");
		menuForegroundColor = (Color) toolkit.getDesktopProperty("win.menu.textColor");
		
		windowTextColor = (Color) toolkit.getDesktopProperty("win.frame.textColor");
		windowBackgroundColor = (Color) toolkit.getDesktopProperty("win.frame.backgroundColor");
		
		highlightBackgroundColour = (Color) toolkit.getDesktopProperty("win.item.highlightColor");
		highlightForegroundColour = (Color) toolkit.getDesktopProperty("win.item.highlightTextColor");
		
		disabledTextColor = (Color) toolkit.getDesktopProperty("win.frame.inactiveCaptionTextColor");
		
		panelBackgroundColour = (Color) toolkit.getDesktopProperty("win.3d.backgroundColor");
		panelHighlightColour = (Color) toolkit.getDesktopProperty("win.3d.highlightColor");
		panelLightColour = (Color) toolkit.getDesktopProperty("win.3d.lightColor");
		panelLightShadowColour = (Color) toolkit.getDesktopProperty("win.3d.shadowColor");		
		panelDarkShadowColour = (Color) toolkit.getDesktopProperty("win.3d.darkShadowColor");			
	}	
}
