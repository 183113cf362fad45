/*
 * Declares an empty package-private class whose only constructor does nothing.
 */
package com.qualara.vis.modelviewer.interactivity;

class ClusterTextEditController$1
{
	
    ClusterTextEditController$1()
	{
		
	}
	
}
