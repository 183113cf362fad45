/*
 * Declares a static native apply(chart, template) that returns a String. The constructor loads the
 * vizedit library and rethrows any link error as an Exception that reports java.library.path.
 */
package com.qualara.charteditor.template;

public class ApplyTemplate {

    public static native String apply(String chart, String template);    

    public ApplyTemplate() throws Exception {
		try {
            System.loadLibrary("vizedit");            
		}
		catch(UnsatisfiedLinkError ex) {
            String str = "java.library.path";
			throw new Exception("\n"+str+" "+System.getProperty(str)+"\n"+ex.getMessage()+ex.getStackTrace());            
		}
    };
}
