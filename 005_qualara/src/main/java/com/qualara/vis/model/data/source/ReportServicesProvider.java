/*
 * Fetches one data set of a report from a remote reporting web service and turns it into an
 * in-memory EmbeddedSource. getSource builds a SOAP client from the report URL's host and port and
 * authenticates it with credentials keyed by host. It then checks that the requested data set is
 * in the report metadata, builds and validates data source logins (retrying through the
 * CredentialHelper), and renders the report as XML into a SOAP attachment. The nested
 * ReportServicesReader parses that XML into named, typed columns; its getData must run before
 * setDateColumns, because converting a column is what records its date format. populateCredentials
 * and getPesKey reuse the same URL and key conventions without rendering anything.
 */
package com.qualara.vis.model.data.source;

import com.qualara.reporting.ws.Reporting;
import com.qualara.reporting.ws.ReportingServiceLocator;
import com.qualara.reporting.ws.schema.AttachmentLocation;
import com.qualara.reporting.ws.schema.AttachmentOutput;
import com.qualara.reporting.ws.schema.Credential;
import com.qualara.reporting.ws.schema.DataSet;
import com.qualara.reporting.ws.schema.DataSource;
import com.qualara.reporting.ws.schema.DataSourceLogin;
import com.qualara.reporting.ws.schema.JobResult;
import com.qualara.reporting.ws.schema.JobStatus;
import com.qualara.reporting.ws.schema.LocationType;
import com.qualara.reporting.ws.schema.OutputSpecification;
import com.qualara.reporting.ws.schema.RenderSpecification;
import com.qualara.reporting.ws.schema.ReportMetadata;
import com.qualara.reporting.ws.schema.UriLocation;
import com.qualara.reporting.ws.schema.ValidateDataSourceResult;
import com.qualara.reporting.ws.schema.ValueDescription;
import com.qualara.reporting.ws.schema.VariableName;
import com.qualara.reporting.ws.schema.VariableValue;
import com.qualara.security.ws.axis.WSSecurityUtil;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.exception.CredentialException;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationConnectionFailedException;
import com.qualara.vis.exception.VisualizationDataException;
import com.qualara.vis.exception.VisualizationDatasetException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationParserConfigurationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.exception.VisualizationURISyntaxException;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.ReportValueSpecification;
import com.qualara.vis.specification.data.ReportVariableSpecification;
import com.qualara.vis.util.StringUtilities;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Stub;
import org.apache.axis.types.URI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Not intended for public use.
 *
 */
public class ReportServicesProvider {
    
    /**
     * Path appended to the report's host and port to form the HTTP endpoint of the reporting
     * service, in both getSource and populateCredentials.
     */
    private final static String REPORTING_WEB_SERVICE = "/reporting-ws/services/Reporting";
    /**
     * Scheme that prefixes content repository locations; its length (9 characters) also drives the
     * trimming in makeDataSourceKey.
     */
    protected final static String CONTENT_REPOSITORY_PROTOCOL = "spsscr://";
    
    /**
     * Calls the Report Services server for the data set.
     * @param spec
     * @param credentials
     * @return the source
     */
    public Source getSource(ReportSourceSpecification spec, Credentials credentials, 
    		CredentialHelper credentialHelper)
            throws VisualizationException {
        // The catch clauses below map URI, SOAP, service and I/O failures onto visualization
        // exceptions, so callers see only VisualizationException subtypes for these cases.
        try {
            String version = spec.getVersionLabel();
            String dataSetName = spec.getDataSetName();
            String id = spec.getId();
            // The spec URL is parsed once: its host and port pick the service endpoint, and its
            // host alone is the key for the service login; a malformed URL becomes
            // VisualizationURISyntaxException.
            URI uri = new URI(spec.getUrl());
            
            Reporting reportingService = new ReportingServiceLocator()
                    .getReporting(new URL("http", uri.getHost(), uri.getPort(), REPORTING_WEB_SERVICE));
            
            UriLocation sourceLocation = new UriLocation();
            sourceLocation.setUri(uri);
            
            // The username token must be attached before the first remote call on this stub; it
            // uses host-keyed credentials, unlike data source logins, which use makeDataSourceKey.
            WSSecurityUtil.addUsernameToken(reportingService, 
                    credentials.getNameFor(uri.getHost()),
                    credentials.getPasswordFor(uri.getHost()));
            // Metadata is fetched for the raw report URL and serves both the data set check and
            // the list of data sources needing logins.
            ReportMetadata metadata = 
                reportingService.getSelectedReportMetadata(sourceLocation, null);

            // Fails before any login validation or render job when the requested data set name is
            // not in the metadata.
            if (!containsDataset(metadata, dataSetName))
                    throw new VisualizationDatasetException(dataSetName);
            
            // Login validation and rendering use the versioned content repository location built
            // here, not the raw URL used for metadata.
            UriLocation location = createReportLocation(uri, version);
            DataSourceLogin[] datasources = makeDataSourceLogins(spec, metadata, 
            		credentials, reportingService, location, credentialHelper);
            // Asks for XML output delivered as an attachment, which is what the attachment search
            // and ReportServicesReader below expect.
            OutputSpecification output = new OutputSpecification();
            output.setMimeType("text/xml");
            output.setEncoding("utf8");
            AttachmentOutput outputLocation = new AttachmentOutput();
            output.setOutputLocation(outputLocation);
            
            RenderSpecification renderReportSpec = new RenderSpecification();
            renderReportSpec.setReportLocation(location);
            OutputSpecification[] outputs = { output };
            renderReportSpec.setOutputs(outputs);
            
            // switch the dataset
            renderReportSpec.setDataSetName(dataSetName);
            renderReportSpec.setDataSources(datasources);
            renderReportSpec.setVariables(getPromptValues(spec));
            
            // The job id returned by renderJob is the only link to its result, so the two calls
            // must stay in this order.
            String jobId = reportingService.renderJob(renderReportSpec);
            JobResult jobResult = reportingService.retrieveJobResult(jobId);
            
            JobStatus status = jobResult.getJobStatus();
           
            // Only the status string "FAILED" aborts, with the server's message; any other status
            // goes on to the attachment lookup.
            if (status.getStatus().equals("FAILED"))
                throw new VisualizationConnectionFailedException(status.getMessage(), null);
            
            // The result location is cast to AttachmentLocation; the path of its href is the
            // content id of the attachment that holds the rendered XML.
            AttachmentLocation attachmentLocation = 
                (AttachmentLocation) (Object) jobResult.getRenderedResult().getResultLocation();
            String href = attachmentLocation.getHref().getPath();
            
            // Attachments come from the stub's last response; the first one whose content id
            // equals the href is parsed, and if none matches or there are none, the method fails
            // with "Could not find an attachment".
            Object[] attachments = ((Stub) reportingService).getAttachments();
            if (attachments != null) {
                for (Object object : attachments) {
                    AttachmentPart clip = (AttachmentPart) object;
                    if (clip.getContentId().equals(href)) {
                        InputStreamReader in = new InputStreamReader(clip.getDataHandler().getInputStream());
                        ReportServicesReader reader = new ReportServicesReader(new InputSource(in));
        
                        // Evaluating reader.getData() here converts every column, which sets the
                        // date formats that setDateColumns then copies into the new source.
                        EmbeddedSource source = 
                            new EmbeddedSource(id, reader.getNames(), reader.getData());

                        reader.setDateColumns(source);
                        return source;
                    }
                }
            }
            throw new VisualizationConnectionFailedException("Could not find an attachment", null);
            
        } catch (UnsupportedEncodingException e) {
            throw new VisualizationIOException(e);
        } catch (URI.MalformedURIException e) {
            throw new VisualizationURISyntaxException(spec.getUrl());
        } catch (SOAPException e) {
            throw new VisualizationConnectionFailedException("SOAP", e);
        } catch (IOException e) {
            throw new VisualizationIOException(e);
        } catch (ServiceException e) {
            throw new VisualizationConnectionFailedException("SOAP", e);
        }
    }
    
    /**
     * Maps each prompt of the spec to a VariableValue carrying the prompt name and one
     * ValueDescription per prompt value, in the spec's order; for example a prompt "region" with
     * values "N" and "S" gives one VariableValue with two descriptions.
     */
    private VariableValue[] getPromptValues(ReportSourceSpecification spec) {
        ReportVariableSpecification[] reportPrompts = spec.getReportPromptChild();
        VariableValue[] values = new VariableValue[reportPrompts.length];
        for (int i=0; i<reportPrompts.length; i++) {
            values[i] = new VariableValue();
            VariableName name = new VariableName();
            name.setName(reportPrompts[i].getName());
            values[i].setVariableName(name);
            ReportValueSpecification[] promptValues = reportPrompts[i].getPromptValueChildren();
            ValueDescription[] descriptions = new ValueDescription[promptValues.length];
            for (int j=0; j<descriptions.length; j++) {
                descriptions[j] = new ValueDescription();
                descriptions[j].setValue(promptValues[j].getValue());
            }
            values[i].setValues(descriptions);
        }
        return values;
    }

    /**
     * Builds the key under which data source credentials are read, cleared and reported;
     * makeDataSourceLogins and populateCredentials both rely on it, so they stay consistent only
     * while this one method is used. It lowercases and trims the spec URL, drops as many leading
     * characters as the scheme has, then as many trailing characters, and appends the data source
     * name.
     */
    private String makeDataSourceKey(ReportSourceSpecification spec, DataSource ds) {
        String url = spec.getUrl().toLowerCase().trim();
        url = url.substring(CONTENT_REPOSITORY_PROTOCOL.length()); // chop off spsscr
        return new StringBuffer(url.substring(0, url.length() - CONTENT_REPOSITORY_PROTOCOL.length()))
                    .append(ds.getName())
                    .toString();
    }

    
    /**
     * Creates the UniformResourceIdentifier of the location.
     * @param u
     * @param version
     * @return the location
     * @throws VisualizationURISyntaxException
     */
    private UriLocation createReportLocation(URI u, String version) 
    throws VisualizationURISyntaxException {
        // The path is prefixed with the scheme; a version adds "#l." plus the version unless it is
        // null, empty or "LATEST" in any case after trimming, so "3" gives a "#l.3" suffix while "
        // latest " gives none.
        String examine;
        examine = CONTENT_REPOSITORY_PROTOCOL + u.getPath();
        if (version != null && !"".equals(version) && !"LATEST".equals(version.trim().toUpperCase())) {
            examine += "#l." + version;
        }
        // Only spaces are escaped, as %20; other characters are left as they are.
        examine = examine.replaceAll("[ ]", "%20");
        UriLocation location = new UriLocation();
        // The host, port and assembled path are joined into one URI string; if it is malformed,
        // the exception carries that same string.
        try {
            location.setUri(
                    new URI(CONTENT_REPOSITORY_PROTOCOL + 
                    		u.getHost() + ":" + u.getPort() + examine));
        } catch (URI.MalformedURIException e) {
            throw new VisualizationURISyntaxException(CONTENT_REPOSITORY_PROTOCOL + u.getHost() 
                    + ":" + u.getPort() + examine);
        }
        return location;
    }   
    
    /**
     * Builds logins for the data sources that need credentials, validating them and
     * asking the credential helper to resupply any that fail.
     */
    private DataSourceLogin[] makeDataSourceLogins( 
    		ReportSourceSpecification rss, 
    		ReportMetadata meta, 
    		Credentials crds, 
    		Reporting rs, 
    		LocationType lt, 
    		CredentialHelper credentialsHelper) throws VisualizationException,
            RemoteException {
        // Data sources come from the report metadata, so every data source of the report is
        // considered, not just the one behind the requested data set.
        DataSource[] datasources = meta.getReportDataSources();
        List credentialsNeeded = new LinkedList();

        DataSourceLogin[] credlin;
	    // Each pass rebuilds logins for the sources that require credentials from the current
	    // Credentials, validates them on the server, and then lets the helper resupply the keys
	    // that failed; the loop repeats while the helper returns true.
	    do {
	        credentialsNeeded.clear();
	        List dataSourceLoginList = new LinkedList();
	        for (DataSource ds : datasources) {
	            if (ds.isIsCredentialRequired()) {
	                DataSourceLogin dsl = new DataSourceLogin();
	                dsl.setDataSource(ds);
	                dataSourceLoginList.add(dsl);
	                String key = makeDataSourceKey(rss, ds);
	                String username = crds.getNameFor(key);
	                // A missing name or password aborts at once with that key, without validation
	                // and without asking the helper.
	                if (username == null) throw new CredentialException(key);
	                String password = crds.getPasswordFor(key);
	                if (password == null) throw new CredentialException(key);
	                Credential cred = new Credential();
	                cred.setPassword(password);
	                cred.setUsername(username);
	                dsl.setCredential(cred);
	            }
	        }
	        // Stays null when no data source requires credentials, and getSource then passes null
	        // as the render job's data sources.
	        credlin = null;
	        if (dataSourceLoginList.size() > 0) {
	            credlin = (DataSourceLogin[]) 
	                dataSourceLoginList.toArray(
	                        new DataSourceLogin[dataSourceLoginList.size()]);
	            // All logins are validated in one call; for each "FAILED" result, its key is
	            // recorded and its stored credentials are cleared, so the next pass cannot reuse
	            // them.
	            ValidateDataSourceResult[] report = rs.validateDataSource(lt, credlin);
	            for (ValidateDataSourceResult res : report) {
	                if (res.getStatus().equals("FAILED")) {
	                    String key = makeDataSourceKey(rss, res.getDataSourceLogin().getDataSource());
	                    credentialsNeeded.add(key);
	                    crds.clearCredentials(key);
	                } 
	            }
	        }
	    } while (credentialsHelper != null && credentialsHelper.resupplyDataSourceCredentials(credentialsNeeded, crds)); 
        // Reached when there is no helper or the helper returns false; keys that still failed on
        // the last pass become one CredentialException listing them.
        if (credentialsNeeded.size() > 0)
            throw new CredentialException(credentialsNeeded.toString());

        return credlin;
    }
    
    /**
     * Does the metadata for the report contain the dataset named by dataSetName?
     * @param metaData
     * @param dataSetName
     * @return true if it does, false otherwise
     */
    private boolean containsDataset(ReportMetadata metaData, String dataSetName) {
        // Scans every data set without stopping early and matches the name exactly and
        // case-sensitively; a null data set array counts as no match.
        boolean contained = false;
        DataSet[] datasets = metaData.getDataSets();
        if (datasets==null) {
            return false;
        } else {
            for (DataSet s : datasets) {
                if (s.getName().equals(dataSetName))
                    contained = true;
            }
        }
        return contained;
    }
    
    /**
     * Looks up the data set's data source and, if it requires credentials, asks for them.
     * @param spec
     * @param credentials
     * @return false if the report server could not be queried, true otherwise
     */
    public boolean populateCredentials(ReportSourceSpecification spec, Credentials credentials) {
        // Any exception during lookup makes the result false; otherwise it is true whether or not
        // the named data set was found.
        try {
            String dataSetName = spec.getDataSetName();
            URI uri = new URI(spec.getUrl());
            
            Reporting reportingService = new ReportingServiceLocator()
                    .getReporting(new URL("http", uri.getHost(), uri.getPort(), REPORTING_WEB_SERVICE));
            
            UriLocation sourceLocation = new UriLocation();
            sourceLocation.setUri(uri);
            
            WSSecurityUtil.addUsernameToken(reportingService, 
                    credentials.getNameFor(uri.getHost()),
                    credentials.getPasswordFor(uri.getHost()));
            // Only the data set with the requested name is examined; its data source key is looked
            // up in the credentials only when that source requires credentials.
            for (DataSet s : reportingService.getSelectedReportMetadata(sourceLocation, null).getDataSets()) {
                if (s.getName().equals(dataSetName)) {
                    DataSource ds = s.getDataSource();
                    if (ds.isIsCredentialRequired())
                        credentials.getNameFor(makeDataSourceKey(spec, ds));
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * @param spec
     * @return the host of the report URL, or null if the URL is malformed
     */
    public String getPesKey(ReportSourceSpecification spec) {
        // The host of the report URL is also the key used for the service login in getSource.
        try {
            return new URI(spec.getUrl()).getHost();
        } catch (URI.MalformedURIException e) {
            return null;
        }
    }
    
    /**
     * A helper class to read a ResultSet element into names and data columns.
     *
     */
    static class ReportServicesReader {
        
        /**
         * One entry per column element, in document order; the i-th cell of each data row is
         * stored in the i-th entry. Set once by setColumnInfo before populateColumns runs.
         */
        Col[] columns;
                
        /**
         * Holds one column's name, server type and raw cell strings; dateFormat remains null until
         * getColumn converts a date-typed column.
         */
        private class Col {
            
            /**
             * The name of the column
             */
            private String name;
            
            /**
             * Date format, or null if inapplicable
             */
            private String dateFormat;
            
            /**
             * The datatype of the column: string, number
             */
            private String type;
            
            /**
             * The data
             */
            private List<String> data;
            
            /**
             * Constructs the column.
             * @param name
             * @param type
             */
            Col(String name, String type) {
                this.name = name;
                this.type = type;
                data = new ArrayList<String>();
            }
            
            /**
             * Is this set a date set?
             * @return true if it is, false otherwise
             */
            public boolean isDate() {
                return dateFormat != null;
            }
            
            /**
             * Adds an item to column data
             * @param value
             */
            public void add(String value) {
                data.add(value);
            }
            
            /**
             * Gets the column. Mostly this means converting strings to doubles.
             * @return the corresponding column
             * @throws VisualizationDataException - if the types are unsupported or the 
             * data is malformed
             */
            public Object getColumn() throws VisualizationDataException {
                
                // Text and binary types return the raw strings and numeric types return doubles;
                // for example an "Integer" column holding "1" and "2.5" gives {1.0, 2.5}. Any
                // other type name throws DataUnsuitableException.
                if (type.equals("VarChar") || type.equals("String"))
                    return data.toArray(new String[data.size()]);
                if (type.equals("Decimal") || type.equals("Double") 
                        || type.equals("Integer") || type.equals("TimeStamp") || type.equals("LongInt"))
                    return convertToDoubles();
                // Date, DateTime and Time columns stay strings, but this branch records their
                // format, which is what makes isDate true afterwards.
                if (type.equals("Date") || type.equals("DateTime") || type.equals("Time")) {
                    String[] list = data.toArray(new String[data.size()]);
                    dateFormat = getFormat();
                    return list;
                }
                if (type.equals("Binary"))
                    return data.toArray(new String[data.size()]);
                throw new DataUnsuitableException(type, "Unrecognized data type");
            }
            
            /**
             * Gives the type data's format.
             * @return the format, or null for non-date types
             */
            private String getFormat() {
                // Maps each date type to its parse pattern, for example "Date" to "yyyy-MM-dd";
                // every other type gets null.
                String format = null;
                if (type.equals("Date"))
                    format = "yyyy-MM-dd";
                else if (type.equals("DateTime"))
                    format = "yyyy-MM-dd HH:mm:ss.SSSZ";
                else if (type.equals("Time"))
                    format = "HH:mm:ss.SSSZ";
                return format;
            }
            
            /**
             * Converts the data strings into doubles.
             * @return the double array, of the same size as the data
             * @throws DataNotNumericException
             */
            private double[] convertToDoubles() throws DataNotNumericException {
                
                // The first cell that cannot be parsed aborts the whole column with a
                // DataNotNumericException naming the column.
                double[] doubles = new double[data.size()];
                for (int i=0; i<doubles.length; i++) {
                    try {
                        doubles[i] = StringUtilities.parseDouble(data.get(i));
                    } catch (NumberFormatException e) {
                        throw new DataNotNumericException(name, e);
                    }
                }
                return doubles;
            }

            /**
             * @return the name of the column
             */
            public String getName() {
                return name;
            }
            
        }
        
        /**
         * Creates a reader to parse the result set.
         * @param source
         * @throws VisualizationSystemException
         */
        public ReportServicesReader(InputSource source) throws VisualizationSystemException {
            // All parsing and column building happen in the constructor, so getNames and getData
            // only read the finished columns.
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities or DTDs from the server response
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder db = factory.newDocumentBuilder();
                Document doc = db.parse(source);
                buildData(doc);
            } catch (SAXException e) {
                throw new VisualizationParserConfigurationException(e);
            } catch (IOException e) {
                throw new VisualizationIOException(e);
            } catch (ParserConfigurationException e) {
                throw new VisualizationParserConfigurationException(e);
            }
        }
        
        /**
         * @return the names of the columns
         */
        public String[] getNames() {
            // Names follow column order, matching the order of the arrays returned by getData.
            String[] result = new String[columns.length];
            for (int i=0; i<columns.length; i++) {
                result[i] = columns[i].getName();
            }
            return result;
        }
        
        /**
         * @return all the data, numeric columns converted to doubles
         * @throws VisualizationDataException
         */
        public Object[] getData() throws VisualizationDataException {
            // Each call converts every column anew; the first call is also what sets the date
            // formats that setDateColumns uses.
            Object[] result = new Object[columns.length];
            for (int i=0; i<columns.length; i++) {
                result[i] = columns[i].getColumn();
            }
            return result;
        }
        
        /**
         * Fill out the document.
         * @param doc
         */
        private void buildData(Document doc) {
            // Only the first dataSet element and the first table element are read; column info
            // must come first because populateColumns writes into the columns array by position.
            Node dataSet = doc.getElementsByTagName("dataSet").item(0);
            setColumnInfo(dataSet);
            Node table = doc.getElementsByTagName("table").item(0);
            populateColumns(table);
        }
        
        /**
         * Populate the column data using the data rows stored inside the table element. 
         * @param table
         */
        private void populateColumns(Node table) {
            
            NodeList children = table.getChildNodes();
            int length = children.getLength();
            
            // Only row elements whose type attribute is "data" add values; within a row, children
            // other than cell elements (such as whitespace text) are skipped, and the position
            // counter restarts for each row.
            for (int index=0; index < length; index++) {
                Node node = children.item(index);
                if ("row".equals(node.getNodeName()) && 
                        "data".equals(node.getAttributes().getNamedItem("type").getNodeValue())) {
                    NodeList cells = node.getChildNodes();
                    
                    int count = cells.getLength();
                    int cIndex = 0;
                    for (int index2=0; index2<count; index2++ ) {
                        Node cell = cells.item(index2);
                        if ("cell".equals(cell.getNodeName())) {
                            Node data = cell.getFirstChild();
                            
                            // A cell with no child adds null, so every column still receives
                            // exactly one entry per data row.
                            if (data == null) {
                                columns[cIndex].add(null);
                            } else {
                                columns[cIndex].add(data.getNodeValue());
                            }
                            cIndex++;
                        }
                    }
                }
            }
        }
        
        /**
         * Sets the column information (type and name of the data set),
         * in proper order, without data.
         * @param dataSet
         */
        private void setColumnInfo(Node dataSet) {
            // Each column child contributes one Col, named from its columnName attribute and typed
            // from its columnType attribute.
            NodeList children = dataSet.getChildNodes();
            int length = children.getLength();
            
            List tempCols = new ArrayList();
            for (int i=0; i < length; i++) {
                Node node = children.item(i);
                if ("column".equals(node.getNodeName())) {
                    NamedNodeMap attr = node.getAttributes();
                    tempCols.add( 
                            new Col(
                                    attr.getNamedItem("columnName").getNodeValue(), 
                                    attr.getNamedItem("columnType").getNodeValue()));
                }
            }
            columns = (Col[])tempCols.toArray(new Col[tempCols.size()]);
        }
        
        /**
         * Marks the date columns of the source as date-numeric and sets their input formats.
         * @param source - the EmbeddedSource
         */
        public void setDateColumns(EmbeddedSource source) {
            // The source's type and format arrays are fetched only when a date column exists and
            // are written by column index, which lines up because the source was built from this
            // reader's getNames and getData in the same order.
            VariableType[] type = null;
            String[] format = null;
            for (int i=0; i<columns.length; i++) {
                if (columns[i].isDate()) {
                    if (type==null) {
                        type = source.getType();
                        format = source.getDateInputFormats();
                    }
                    type[i] = VariableType.DATE_NUMERIC;
                    format[i] = columns[i].getFormat();
                }
            }
        }
    }
  
}
