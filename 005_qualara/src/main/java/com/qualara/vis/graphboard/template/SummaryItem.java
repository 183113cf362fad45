/*
 * A summary combo entry that pairs a summary type with a single-valued flag and a display name,
 * which toString returns for the combo to show. The name is looked up in the statistic bundle
 * using the type's toString. When the item is not single-valued, a localized range prefix is
 * placed in front of it. The no-argument form is an empty entry whose type is null.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.graphboard.property.PropertyInternationalization;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Summary item for the Summaries comboBox.
 */
class SummaryItem{

    /**
     * Looked up once, when the class is initialized.
     */
    private static final String RANGE_PREFIX = PropertyInternationalization.UiBundle.getString("stat-range-prefix");

    SummaryType type;
    private String name;
    private boolean singleValued;
    
    /**
     * Creates a single-valued item.
     * @param type the summary type
     */
    public SummaryItem(SummaryType type){
    	this(type, true);
    }

    public SummaryItem(SummaryType type, boolean singleValued){
        this.type = type;
        this.singleValued = singleValued;
        String statisticName = StatisticInternationalization.UiBundle.getString(type.toString()); 

        if (singleValued){
        	this.name = statisticName;
        }else{        
	        // With prefix P and statistic name S, the name becomes "P S".
	        this.name = RANGE_PREFIX + ' ' + statisticName;
        }
    }

    /**
     * The type stays null and singleValued stays false.
     */
    public SummaryItem(){
        this.name = "";
    }

    @Override
    public String toString(){
        return name;
    }

    public SummaryType getType(){
        return type;
    }
    
    public boolean getSingleValued(){
    	return singleValued;
    }
}
