package com.qualara.charteditor.help;

/**
 * Marks the windows and palettes of the chart editor that have a topic in the host program's
 * context help.
 */
public interface HelpFileMap {
}
