/*
 * Builds mock objects for a VisualizationComponentImpl: each factory creates a helper object with
 * this instance and the component, then returns what that object's getter yields; navigation
 * always uses TABLE_SCROLL.
 */
package com.qualara.vis.implementation;

public class JUnitHelper
{

    public JUnitHelper()
    {
    }

    public MockRefreshThread getMockRefreshThread(VisualizationComponentImpl impl)
    {
        return new MockRefreshThread(this, impl).getMockRefreshThread();
    }

    public MockComponentNavigation getMockComponentNavigation(VisualizationComponentImpl impl)
    {
        return new MockComponentNavigation(this, impl, ComponentNavigation.Method.TABLE_SCROLL).getMockComponentNavigation();
    }
}
