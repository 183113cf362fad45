package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.util.VariableDirectionLayout;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * An abstract base class defining common behavior for PropertyPanes. A PropertyPane is responsible for display
 * and valid modification of a single aspect of a graphboard property model. For instance, one instance handles 
 * conversion between axis limit ui elements and the resulting specification, another handles element opacity, 
 * etc. Note that included utility methods and protocol are provided for convenience, but
 * subclasses are not obliged to use them.
 */
abstract public class PropertyPane extends JPanel implements LocaleChangeListener {
	protected static final String AXIS_HELP_ID = "graphboard_editing_axes";
	/**
	 * Padded with a space on each side; callers that compare typed text use VALUE_AUTO.trim() or
	 * isAuto, because a user rarely types the spaces.
	 */
	public static final String VALUE_AUTO = " "+PropertyInternationalization.getLocalizedMessage("auto")+" ";   //$NON-NLS-1$, //$NON-NLS-2$
    protected String seperator = "------------------";

    protected Locale paneLocale = Locale.getDefault();
	/**
	 * Rebuilt in localeChanges so number parsing follows the pane locale, e.g. "1,5" parses as 1.5
	 * under a German locale.
	 */
	protected NumberFormat formatter = NumberFormat.getInstance(paneLocale);

	//layout manager that flips from horizontal to vertical css layout
    private final VariableDirectionLayout mgr;

    protected final  NviznModel model;  //the model that is being edited
	protected final Graphboard graphboard;     //the top level component
    
    private String name;  //the name of this pane for visibility defaulting and ui building
	private String helpId;
    protected final String prefix;
    
    /**
     * abstract method that implementation subclasses are required to implement. This method should create
     * the ui elements of this property pane. 
     */
    protected abstract void build(); 
    
    /**
     * abstract method that implementation subclasses are required to implement. A subclass can use the utility methods
     * of this class to simplify implementation. Note that hit should be checked against null.
     * This method should be inexpensive as it can be called multiple times during hit testing.
     * @param hit
     * @return true if this property pane should apply to the current hit selection, else false.
     */
    protected abstract boolean isTarget(HitInfo hit);   //can return true if multiple selections are ok if implementation handles uniformly
    
    /**
     * this method is called when then selection changes. Subclasses must update their
     * ui elements to reflect the current model. Implementations can rely on all hit tested values of the model to
     * be in sync, unlike the build and isTarget methods.
     */
    public abstract void updateFromModel();
 
    
    
    /**
     * standard constructor taking name of target property and the graphboard.
     * A PropertyPane should never be reused across graphboards; it is assumed one instance is used for one property across all model revisions 
     * of one instance of a graphboard.
     * @param name
     * @param graphboard
     */
    protected PropertyPane(String name, Graphboard graphboard) {
    	this.graphboard = graphboard;
    	this.name = name;
    	model = graphboard.getModel();
    	// Keys for labels, check boxes and combo items are looked up under this prefix, e.g. name
    	// "margins" gives "margins-".
    	prefix = name + "-";    //i18n prefix //$NON-NLS-1$
    	mgr = new VariableDirectionLayout(this);
    	setLayout(mgr);
    	setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
    	setName(GraphboardHelper.getInternationalizedString("name",name+"-")); //get descriptive name //$NON-NLS-1$, //$NON-NLS-2$
    	// Registers this pane for the life of the graphboard, which is one reason a pane must not
    	// be reused across graphboards.
    	graphboard.addinputLocaleChangeListener(this);
    }
    
    /**
     * creates a target pane with the given name and target helpid
     * @param name
     * @param graphboard
     * @param helpAnchor
     */
    protected PropertyPane(String name, Graphboard graphboard, String helpAnchor) {
    	this(name,graphboard);
    	helpId = helpAnchor;
    }
    
    
    
    /**
     * 
     * @return true if this property pane should apply to the current hit selection, else false.
     */
    public boolean isTarget() {
    	// Availability is checked first so that isTarget(HitInfo) is never consulted for a
    	// property that is disabled on accelerated models.
    	return isAvailable() && isTarget(model.getHitItem());
    }
    
    private final boolean isAvailable() {
    	// Unaccelerated models always allow the pane; accelerated ones allow it only when the
    	// preferences list this pane name for aggregated data.
    	return !model.isAccelerated() || GraphboardPreferences.availableForAggregatedData("property", name);
    }

    protected void setHelpId(String string) {
		this.helpId = string;		
	}

	public String getHelpId() {
		return helpId;
	}

    
    public void setVertical(boolean vertical) {
        mgr.setVertical(vertical);    	
    }
    
    public void buildIfNeeded() {
    	// An empty pane is taken to mean not yet built; build() must therefore add at least one
    	// component or it runs again on the next call.
    	if(getComponents().length == 0)
		{
			build();
			// Trailing glue pushes the built controls to the top when the pane is taller than its
			// content.
			add(Box.createVerticalGlue());
		}
    }


	public void localeChanges(Locale locale) {
		paneLocale = locale;
		formatter = NumberFormat.getInstance(paneLocale);
		// Only builds a pane that has never been built; existing controls keep the text and
		// formatter of the old locale.
		buildIfNeeded();
		
	}
  
    protected void addCheckBox(JCheckBox  check)
    {
    	UISkin.setUIOnProperty(check);
    	// Goes through the container's own add, so the component is placed by the variable
    	// direction layout.
    	add(check);  //call the hidden add method
    }

    
    protected void addComboBox(JComboBox  check)
    {
    	UISkin.setUIOnProperty(check);
    	add(check);  //call the hidden add method
    }
    
    protected void addComponentPanel(JComponent component)
    {
    	JPanel panel = new JPanel();
    	panel.add(component);
    	panel.setOpaque(false);
    	add(panel);
    }
    
    protected void addCheckBoxGridPanel(String[] names, JComponent[] checks, String[] toolTips)
    {
    	// names and toolTips must be at least as long as checks, and every entry of checks must be
    	// a JCheckBox or the cast fails.
    	JComponent[] panelComps = new JComponent[checks.length];
    	for(int i=0; i<checks.length;i++)
    	{
    		JCheckBox check = (JCheckBox)checks[i];
    		check.setText(GraphboardHelper.getInternationalizedString(names[i], prefix));
    		check.setToolTipText(getToolTip(toolTips[i]));
    		panelComps[i] = check;
    	}
    	addGridPanel(panelComps);
    }
            
    
    protected void addGridPanel(JComponent[] components)
    {
    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.setOpaque(false);
    	
    	GridBagConstraints gbc = new GridBagConstraints();
    	for(int i=0;i<components.length;i++)
    	{
    		// One component per row in a single column, each stretched to the panel width.
    		gbc.gridy = i;
    		gbc.gridx = 0;
    		gbc.anchor = GridBagConstraints.EAST;
        	gbc.weightx = 1;
        	gbc.fill = GridBagConstraints.HORIZONTAL;
        	panel.add(components[i], gbc);
    	}
    	add(panel);
    }

    /**
     * adds a labeled component to this pane in the form label component;
     * 
     * @param name
     * @param component
     * @param toolTipName
     */
    protected void addGridPanel(String name, JComponent component, String toolTipName)
    {
        // A null tool tip name passes a null array so that no tool tip is set on the label or the
        // component.
        addGridPanel(new String[] {name}, new JComponent[] {component}, toolTipName == null ? null : new String[] {toolTipName});
    }
    
    /**
     * adds an array of labeled components to this pane in the form labelN componentN;
     * 
     * @param names
     * @param components
     * @param toolTipNames
     */
    protected void addGridPanel(String[] names, JComponent[] components, String[] toolTipNames)
    {
    	JPanel panel = new JPanel(new GridBagLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder());
    	panel.setOpaque(false);
    	
    	GridBagConstraints gbc = new GridBagConstraints();
    	// components, and toolTipNames when given, must have at least as many entries as names.
    	for(int i=0;i<names.length;i++)
    	{
    		String toolTip = (toolTipNames==null) ? null : getToolTip(toolTipNames[i]);
	    	gbc.gridy = i;
	    	gbc.gridx = 0;
	    	gbc.weightx = 0;
	    	gbc.fill = GridBagConstraints.NONE;
	    	gbc.anchor = GridBagConstraints.EAST;
	    	JLabel label = makeLabel(names[i], toolTip);
	    	label.setLabelFor(components[i]);
	    	panel.add(label, gbc);
	    	// Label is right-aligned in column 0 with no extra width; the component takes all
	    	// spare width in column 1.
	    	gbc.anchor = GridBagConstraints.WEST;
	    	gbc.weightx = 1;
	    	gbc.gridx = 1;
	    	gbc.fill = GridBagConstraints.HORIZONTAL;
	    	panel.add(components[i], gbc);
	    	if(toolTipNames != null)
	    		components[i].setToolTipText(toolTip);
    	}
    	add(panel);
    }
    
    /**
     * add a standard separator to this pane.
     */
    protected void addSpacer()
    {
    	add(new JSeparator());
    }

    protected String getToolTip(String toolTipName)
    {
        return PropertyInternationalization.getLocalizedMessage(toolTipName);
    }
    
    /**
     * creates an internationalized label using the passed name as key
     * @param name
     * @param toolTip
     */
	protected JLabel makeLabel(String name, String toolTip) {
		JLabel label = new JLabel(GraphboardHelper.getInternationalizedString(name, prefix)+":"); //$NON-NLS-1$
		UISkin.setUIOnProperty(label);
		label.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		label.setHorizontalAlignment(SwingConstants.TRAILING);
		
		if( toolTip != null){
			label.setToolTipText(toolTip);
		}
		return label;
	}
	

	protected void setSelected(JComboBox box, EnumeratedType choice)
	{
		if(choice == null)
		{
			// A null choice selects the first item, so every combo is expected to hold at least
			// one item.
			box.setSelectedIndex(0);
			return;
		}
		int count= box.getItemCount();
		for(int i=0;i<count;i++)
		{
			Object item = box.getItemAt(i);
			// Compares by identity, which relies on each EnumeratedType value being a single
			// shared instance; when nothing matches, the selection is left unchanged.
			if(item != null && (item instanceof InternationalizedType) && choice == ((InternationalizedType)item).getType())
			{
				box.setSelectedIndex(i); //array should not change
				return;
			}
		}
	}
	
	protected void setSelected(JCheckBox box, Boolean value)
	{
		// A null value is shown as unchecked.
		box.setSelected(value == null ? false : value);
	}
	

	protected EnumeratedType getType(JComboBox box)
	{
		// Throws if the selection is not an InternationalizedType; a separator or null-type entry
		// yields null.
		return ((InternationalizedType)box.getSelectedItem()).getType();
	}
	
	protected Boolean toBoolean(JCheckBox box)
	{
		return box.isSelected() ? Boolean.TRUE : Boolean.FALSE; 
	}
	
	protected Integer toInteger(JTextField field)
	{
		String text = field.getText().trim();
		// Blank text or the auto word means no value, returned as null.
		if(VALUE_AUTO.trim().equals(text) || text.length() == 0)
			return null;
		try {
			// NumberFormat stops at the first unparseable character, so "12abc" gives 12 and a
			// value like "3.7" is truncated to 3.
			return formatter.parse(text).intValue();
		} catch (ParseException e) {
			// Fallback for text the locale format rejects; a NumberFormatException propagates when
			// this parse fails too.
			return Integer.valueOf(text);
		}
	}
	
	protected Double toDouble(JTextField field)
	{
		String text = field.getText().trim();
		if(VALUE_AUTO.trim().equals(text) || text.length() == 0)
			return null;
		try {
			return formatter.parse(text).doubleValue();
		} catch (ParseException e) {
			return Double.valueOf(text);
		}
	}
	
	protected boolean isAuto(String text)
	{
		// Exact match with the padded form, as set by code that writes VALUE_AUTO back into a
		// field.
		if ( text.equals(VALUE_AUTO) )
			return true;
		
		text = text.trim().toLowerCase();
		if ( text.length() == 0 )
			return true;
		
		// Allow user to enter 'auto' with any case.
	    String lowVal = VALUE_AUTO.trim().toLowerCase();
	    return text.equals(lowVal);
	}
	
	public InternationalizedType getNullType(String key)
	{
		return new PropertyPane.InternationalizedType(key);
	}
	
	public class InternationalizedType
	{
		private final String name;
		private final EnumeratedType type;
		
		public InternationalizedType(EnumeratedType type)
		{
			// Summary statistics take their name from the statistic resources; other types use the
			// pane prefix with the type's toString as key.
			name = ((type instanceof SummaryType)) ? 
					StatisticInternationalization.getLocalizedStatistic((SummaryType)type) :
					GraphboardHelper.getInternationalizedString(type.toString(),prefix);
				this.type = type;
		}
		
		protected InternationalizedType(String key)
		{
			// The separator entry keeps its literal dashes instead of being looked up as a key.
			if(!key.equals(seperator))
				this.name = GraphboardHelper.getInternationalizedString(key,prefix);
			else
				this.name = seperator;
			// No type, so getType and the combo helpers treat this entry as the null choice.
			this.type = null;
		}

		public EnumeratedType getType() {
			return type;
		}
		
		public String toString()
		{
			return name;
		}
	}
	
}
