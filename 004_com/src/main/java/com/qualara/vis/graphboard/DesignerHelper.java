/*
 * Serves designer help through a standalone Eclipse help server running in a separate Java
 * process. startEclipseHelp launches it with eclipse/help/en_US under the base directory as its
 * data directory. showEclipseHelp reads the port from .metadata/.connection in that directory and
 * opens a topic page on the loopback address in a browser. stopEclipseHelp sends the shutdown
 * command and forgets the cached port. One shared instance is used, and its start, stop and show
 * methods lock on it.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.help.Helper;
import com.qualara.uitools.help.BrowserLaunch;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DesignerHelper implements Helper {

        // Must keep this consistent with the version in the help plugin service.
        private static final String VERSION = "1.0.3";
        
        /**
         * Absolute path of helpbase.jar, built on first use.
         */
        private String helpBasePath;
        /**
         * Port read from the connection file. It is null until read, and null again after
         * stopEclipseHelp.
         */
        private String eclipsePort;
        
        public static DesignerHelper getHelper() {
            return HelpHolder.DESIGNER_HELPER;
            
        }
        
        /**
         * The instance is created when getHelper first touches this class, and class
         * initialization makes that happen once.
         */
        private static final class HelpHolder {
            static final DesignerHelper DESIGNER_HELPER = new DesignerHelper();
        }
        
        private DesignerHelper() {
        	// nothing
        	
        }
        
        /**
         * The URL argument is used as the topic id.
         */
        public void handleHelp(String helpURL) {

        	// just go get it from eclipse.
        	showEclipseHelp(helpURL);

        }

        // open a topic in the special visdesigner eclipse	help.
        
        public synchronized boolean showEclipseHelp(String id) {
        	boolean retval = false;
        	// A null or empty id opens nothing and returns false.
        	if (null == id || 0 == id.length()) {
        		return retval;
        	}
        	try {
        		
        		StringBuilder sb = new StringBuilder(
        				"http://127.0.0.1:"); // connection file always
        										// listed on 127.0.0.1
        		sb.append(getEclipseHelpPort());
        		
        		sb.append("/help/topic/").append("com.ibm.spss.visdesigner")
        				.append("/").append(id.toLowerCase())
        				.append(".htm");
        		
        		BrowserLaunch.getBrowserLaunch().openURL(sb.toString()); 
        		
        		// Returns true only if the browser call returned without throwing. Any failure,
        		// including an unreadable connection file, shows a dialog instead.
        		retval = true;
        	} catch (Exception ex) {
        		// there may be a problem with the help. Say something to the user.
        		JOptionPane.showMessageDialog(null, "could not find help for " + id);
        	}
        	return retval;
        }
        
    	// Not used; required by the Helper interface.
    	public void setHelpFile(String help, String title) {
    		// do nothing.
    		
    	}

        
        /**
         * Keeps the trimmed rest of the first line that starts with port=, and a cached value
         * skips the file. If no such line exists, the result is null and the file is read again
         * next time. I/O errors go to the caller.
         */
        String getEclipseHelpPort() throws IOException {
            if (eclipsePort!=null) {
                return(eclipsePort);
            }
        	StringBuilder sb = new StringBuilder(  );
        	sb.append(getEclipseHelpPath() ).append(File.separator).append(".metadata");
        	sb.append(File.separator).append(".connection");
        	
            FileInputStream fis = new FileInputStream(sb.toString());
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));

            String line = reader.readLine();
            while (line!=null) {
                if (line.startsWith("port=")) {
                    eclipsePort = line.substring(5).trim();
                    break;
                }
                line = reader.readLine();
            }
            fis.close();

            return(eclipsePort);
        }

        // this is the path of helpbase.jar. its required on the vm.
       
        String getEclipseHelpBasePath () {
            // The path is cached after the first call.
            if (helpBasePath==null) {
                // default
                StringBuilder sb = new StringBuilder( BuildGraphboardDirectories.getBaseDir().getPath() );
                sb.append(File.separator).append("eclipse");
                sb.append(File.separator).append("plugins");
                sb.append(File.separator).append("org.eclipse.help.base");
                sb.append(File.separator).append("helpbase.jar");
                File f = new File(sb.toString());
                helpBasePath = f.getAbsolutePath();
            }
            return(helpBasePath);
        }
        
        // start the standalone eclipse help server.
        public synchronized boolean startEclipseHelp() {
        	// Reports success once the process starts, without waiting for the server to accept
        	// connections. A launch failure is printed and returns false.
        	boolean retval = true; // assume
        	try {
    			Vector<String>  args = makeArgListStart();
    			ProcessBuilder pBuild = new ProcessBuilder();
    			pBuild.directory(BuildGraphboardDirectories.getBaseDir()  );
    			pBuild.command(args);
    			Process proc = pBuild.start();
    			
    			// Drains the child's two output streams on their own threads into buffers that are
    			// never read, so the child cannot stall on a full pipe.
    			PrintStream consumerOut = new PrintStream(new ByteArrayOutputStream());
    			PrintStream consumerErr = new PrintStream(new ByteArrayOutputStream());
    			ConsumeStream c1 = new ConsumeStream(proc.getInputStream(), consumerOut);
    			c1.start();
    			ConsumeStream c2 = new ConsumeStream(proc.getErrorStream(), consumerErr);
    			c2.start();

            } catch (Exception ex) {
            	retval = false;
            	ex.printStackTrace();
            }
        	return retval;
        }
       
        
        // arguments for starting the standalone help server
        Vector<String>  makeArgListStart() throws IOException {
            // Command line for a new JVM running the standalone help launcher with the start
            // command. Relative paths such as eclipse and plugins/... resolve against the base
            // directory, which is the process working directory.
            Vector<String>  args = new Vector<String>();

            // the system java executable
            args.add(getJavaExecutablePath().getAbsolutePath());
            
            args.add("-classpath");
            args.add(getEclipseHelpBasePath());
            args.add("org.eclipse.help.standalone.Help");
            
            args.add("-eclipsehome");
            args.add("eclipse");
            
            args.add("-plugincustomization");
            // The customization path embeds VERSION, so it must match the installed plugin folder
            // name.
            args.add("plugins/com.ibm.spss.visdesigner_" + VERSION + "/plugin_customization.ini");
            
            args.add("-command");
            args.add("start");
            
            args.add("-host");
            args.add("127.0.0.1");
            
        
            args.add("-noexec"); args.add("-clean");
            args.add("-nl"); args.add("en_US");
            
            // The data directory is where getEclipseHelpPort looks for the connection file.
            args.add("-configuration");
            args.add(this.getEclipseHelpConfigPath());
            
            args.add("-data");
            args.add(this.getEclipseHelpPath());
            
            args.add("-vmargs");
            // Sets the server context path to /help, which starts every topic URL built by
            // showEclipseHelp.
            args.add("-Dorg.eclipse.equinox.http.jetty.context.path=/help");
            args.add("-Xms128M");
            args.add("-Xmx256M");

            return(args);
            
        }

        /**
         * Returns <base>/eclipse/configuration, neither cached nor made absolute.
         */
        String getEclipseHelpConfigPath () {
			StringBuilder sb = new StringBuilder( BuildGraphboardDirectories.getBaseDir().getPath() );
			sb.append(File.separator).append("eclipse");
			sb.append(File.separator).append("configuration");
			return sb.toString();
        }

        /**
         * IOExceptions are printed and swallowed, which leaves the cached port as it is.
         */
        public synchronized void stopEclipseHelp () {
        	try {
    			Vector<String>  args = makeArgListStop();
    			ProcessBuilder pBuild = new ProcessBuilder();
    			pBuild.directory(BuildGraphboardDirectories.getBaseDir()  );
    			pBuild.command(args);
    			Process proc = pBuild.start();
    			
    			PrintStream consumerOut = new PrintStream(new ByteArrayOutputStream());
    			PrintStream consumerErr = new PrintStream(new ByteArrayOutputStream());
    			ConsumeStream c1 = new ConsumeStream(proc.getInputStream(), consumerOut);
    			c1.start();
    			ConsumeStream c2 = new ConsumeStream(proc.getErrorStream(), consumerErr);
    			c2.start();
    			
    			// Clears the port so the next help request rereads the connection file.
    			eclipsePort = null;
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }

       
        
        // arguments for shutting down the standalone help server
        Vector<String>  makeArgListStop() throws IOException {
            // Uses the same launcher and data directory as the start command, with the
            // customization, configuration and heap options left out.
            Vector<String>  args = new Vector<String>();

            // the system java executable
            args.add(getJavaExecutablePath().getAbsolutePath());
            
            args.add("-classpath");
            args.add(getEclipseHelpBasePath());
            args.add("org.eclipse.help.standalone.Help");
            
            args.add("-eclipsehome");
            args.add("eclipse");
            
            args.add("-command");
            args.add("shutdown");
        
            args.add("-host");
            args.add("127.0.0.1");
            
            args.add("-data");
            args.add(getEclipseHelpPath());
            
            args.add("-vmargs");
            args.add("-Dorg.eclipse.equinox.http.jetty.context.path=/help");

            return(args);
            
        }
        
        // the java executable, according to the os.
        private File	getJavaExecutablePath () {
            // Both branches build <java.home>/bin/java, the launcher of the JVM running this code.
            StringBuilder sb = new StringBuilder();
            if ( System.getProperty("os.name").toLowerCase().startsWith("mac os x") ) {
                sb.append( System.getProperty("java.home") );
                sb.append(File.separator).append("bin");
                sb.append(File.separator).append("java");
            } else {
                sb.append(  System.getProperty("java.home") );
                sb.append(File.separator).append("bin");
                sb.append(File.separator).append("java");
            }
            return( new File(sb.toString()));
        }

        /**
         * Returns <base>/eclipse/help/en_US, which is used as -data for both commands and as the
         * folder holding .metadata/.connection.
         */
        String getEclipseHelpPath ()  throws IOException {
            StringBuilder sb = new StringBuilder( BuildGraphboardDirectories.getBaseDir().getPath() );
            sb.append(File.separator).append("eclipse");
            sb.append(File.separator).append("help");
            sb.append(File.separator).append("en_US");
            
            return sb.toString();
        }
        
      
        // copies a process stream to a print stream.
        static class ConsumeStream extends Thread {
            
            private final InputStream mIn;
            private final PrintStream mOut;
            
            public ConsumeStream(InputStream in, PrintStream out) {
                super();
                mIn = in;
                mOut = out;
            }
            
            @Override
            public final void run() {
                // Copies lines until the child closes the stream. The input is decoded with the
                // platform default charset, and a read error ends the copy with a stack trace.
                InputStreamReader read = null;
                BufferedReader br = null;
                try {
                    read = new InputStreamReader(mIn);
                    br = new BufferedReader(read);
                    String s = br.readLine();
                    while (s != null) {
                        mOut.println(s); 
                        s = br.readLine();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        
    }
