package com.qualara.pes.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values given for the prompts of a report, by prompt name.
 */
public class ReportPromptParameters
{
    private final Map prompts;

    /**
     * @param prompts the value (a String) of each prompt, by name
     */
    public ReportPromptParameters(Map prompts)
    {
        // The LinkedHashMap keeps the caller's order of prompts, and later changes to the caller's
        // map do not show here.
        this.prompts = new LinkedHashMap(prompts);
    }

    /**
     * @return the value (a String) of each prompt, by name.
     */
    public Map getAllPrompts()
    {
        // The held map itself is returned, so changes made through it change these parameters.
        return prompts;
    }
}
