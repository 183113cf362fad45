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
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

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
 * Downloads a data set from a PRISM (application server) reporting service
 * as XML and converts it to an EmbeddedSource.
 *
 * @see EmbeddedSource
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp.\r\n" + 
		"\r\n" + 
		"Example Products: Visualization Platform\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2003, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n")
public class ReportServicesProvider
{   
	/**
	 * Constant for Content Repository protocol name within the application server.
	 */
	protected static final String CONTENT_REPOSITORY_PROTOCOL = "spsscr://";
	/**
	 * Contant for Reporting Web Service context within the application server.
	 */
	private static final String REPORTING_WEB_SERVICE = "/reporting-ws/services/Reporting";

	/**
	 * Initiate the process to download data from PRISM.
	 *
	 * @param source The ReportSourceSpecification from which this
	 * <tt>ReportServicesProvider</tt> is being constructed.
	 * @param credentials Credentials that can be used to make a connections.
	 * @param helper A CredentialsHelper that can query for missing credentials
	 * and correct invalid credentials.
	 * @return An <tt>EmbeddedSource</tt> holding the data requested by the SourceSpecification.
	 * @throws CredentialException
	 * @throws VisualizationConnectionFailedException
	 * @throws VisualizationParserConfigurationException
	 * @throws VisualizationIOException
	 * @throws VisualizationDatasetException
	 * @throws VisualizationException
	 * @see EmbeddedSource
	 */
	public Source getSource( ReportSourceSpecification source, Credentials credentials, CredentialHelper helper )
		throws VisualizationException
	{
		// Every failure below is rethrown as a VisualizationException subtype, so callers only
		// handle the declared type.
		try
		{
			// Pull out properties used to download data
			String reportVersion = source.getVersionLabel();
			String dataSetName = source.getDataSetName();
			String id = source.getId();

			// Make a connection to PRISM
			URI reportPath = new URI(source.getUrl());
			// The service endpoint always uses plain http on the host and port of the report URL,
			// whatever scheme that URL carries.
			URL reportService = new URL("http", reportPath.getHost(), reportPath.getPort(),
					ReportServicesProvider.REPORTING_WEB_SERVICE );
			// Username and password are looked up by host alone, so one stored pair serves every
			// report on the same server.
			Reporting serviceLocator = new ReportingServiceLocator().getReporting(reportService);
			UriLocation reportLocation = new UriLocation();
			reportLocation.setUri(reportPath);

			// Collect the credentials necessary to make the connection
			String user = credentials.getNameFor(reportPath.getHost());
			String pass = credentials.getPasswordFor(reportPath.getHost());
			// The token must be attached before the first remote call; the metadata request below
			// is the first one made with it.
			WSSecurityUtil.addUsernameToken(serviceLocator,user,pass);

			// Download report metadata
			ReportMetadata metaData = serviceLocator.getSelectedReportMetadata(reportLocation,null);

			// If the dataset does not exist on the server, give a useful error
			if (!this.containsDataset(metaData,dataSetName))
			{
				// Checked before any data source credentials are requested, so a wrong data set
				// name is reported without prompting the user.
				throw new VisualizationDatasetException(dataSetName);
			}

			// Create a LocationType to represent the report to be downloaded
			 reportLocation = this.createReportLocation(reportPath,reportVersion);

			// Assemble all the credentials required for data sources which the report uses
			DataSourceLogin[] dataSourceLogins =
				this.makeDataSourceLogins(source,metaData,credentials,serviceLocator,reportLocation,helper);

			// Use renderJob with configuration for DataSet (xml) output
			OutputSpecification data = new OutputSpecification();
			// XML output is the only format ReportServicesReader parses, and it is decoded as
			// UTF-8 further down.
			data.setMimeType("text/xml");
			data.setEncoding("utf8");
			// An attachment output makes the rendered result come back as a SOAP attachment on the
			// stub instead of in the message body.
			data.setOutputLocation(new AttachmentOutput());

			RenderSpecification configuration = new RenderSpecification();
			configuration.setReportLocation(reportLocation);
			configuration.setOutputs(new OutputSpecification[] {data});
			configuration.setDataSetName(dataSetName);
			configuration.setDataSources(dataSourceLogins);
			configuration.setVariables(this.getPromptValues(source));

			// The job id is read back at once with retrieveJobResult, so this code expects the
			// result to be ready when that call returns.
			String jobId = serviceLocator.renderJob(configuration);

			// Check the status of the download to allow us to handle errors
			JobResult jobResult = serviceLocator.retrieveJobResult(jobId);
			JobStatus status = jobResult.getJobStatus();
			// Only the exact status "FAILED" stops processing here; any other status goes on to
			// look for the attachment.
			if(status.getStatus().equals("FAILED"))
			{
				throw new VisualizationConnectionFailedException(status.getMessage(),null);
			}

			// Extract the id of the attachment holding the rendered output
			String href = ((AttachmentLocation)jobResult.getRenderedResult().getResultLocation()).getHref().getPath();

			// capture the input stream from the attachments on the Reporting stub object
			Object[] attachments = ((Stub)serviceLocator).getAttachments();
			// With no attachments, or none whose content id matches, the loop falls through to the
			// failure below.
			if (attachments != null)
			{
				for(Object o:attachments)
				{
					AttachmentPart p = (AttachmentPart)o;
					if(p.getContentId().equals(href))
					{
						InputStream attachment = p.getDataHandler().getInputStream();
						// Decoding must stay UTF-8 to agree with the encoding requested in the
						// output specification.
						ReportServicesReader parser = new ReportServicesReader(new InputSource(new InputStreamReader(attachment, "UTF-8")));
						EmbeddedSource result = new EmbeddedSource(id,parser.getNames(),parser.getData());
						// Must run after getData, since a column learns it is a date only when its
						// values are converted.
						parser.setDateColumns(result);
						return result;
					}
				}
			}

			throw new VisualizationConnectionFailedException("Could not find an attachment",null);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new VisualizationIOException(e);
		}
		catch (URI.MalformedURIException e)
		{
			// The message carries the URL as given in the specification, not the parsed form.
			throw new VisualizationURISyntaxException(source.getUrl());
		}
		catch (SOAPException e)
		{
			throw new VisualizationConnectionFailedException("SOAP",e);
		}
		catch (IOException e)
		{
			throw new VisualizationIOException(e);
		}
		catch (ServiceException e)
		{
			throw new VisualizationConnectionFailedException("SOAP",e);
		}
	}

	/**
	 * Extract report prompts from a ReportSourceSpecification.
	 *
	 * @param source ReportSourceSpecification to extract prompts from.
	 *
	 * @return	VariableValues to be used when rendering the report.
	 */
	private VariableValue[] getPromptValues( ReportSourceSpecification source )
	{
		// we need the value descriptions and the variable names
		ReportVariableSpecification[] reportPromptValues = source.getReportPromptChild();

		// make the arguments to send to the report
		VariableValue[] variableValues = new VariableValue[reportPromptValues.length];
		// One VariableValue per prompt, in specification order; an empty prompt list yields an
		// empty array rather than null.
		for (int i=0; i<reportPromptValues.length; i++)
		{
			// create objects to hold the parameters to be sent to the report
			variableValues[i]= new VariableValue();
			VariableName variableName = new VariableName();
			variableName.setName(reportPromptValues[i].getName());
			variableValues[i].setVariableName(variableName);

			// use the variable values
			ReportValueSpecification[] promptValues = reportPromptValues[i].getPromptValueChildren();
			ValueDescription[] valueDescriptions = new ValueDescription[promptValues.length];
			// A prompt may carry several values, or none, giving an empty value array for that
			// variable.
			for(int j = 0; j < valueDescriptions.length; j++)
			{
				valueDescriptions[j] = new ValueDescription();
				valueDescriptions[j].setValue(promptValues[j].getValue());
			}
			variableValues[i].setValues(valueDescriptions);
		}

		// return the array of variable names and their values
		return variableValues;
	}

	/**
	 * Make a DataSource key that can be used in the CredentialHelper
	 *
	 * @param source The specification from which this source is built.
	 * @param dataSource The PRISM server DataSource object that is being processed.
	 * @return A key that shall be used to retrieve credentials for the DataSource.
	 */
	private String makeDataSourceKey( ReportSourceSpecification source, DataSource dataSource )
	{
		// After lower-casing and trimming, the first CONTENT_REPOSITORY_PROTOCOL.length()
		// characters (9) are dropped here, and the last 9 on the next line. A URL shorter than 18
		// characters makes substring throw.
		String pesKey = source.getUrl().toLowerCase().trim().substring(CONTENT_REPOSITORY_PROTOCOL.length());
		StringBuffer key = new StringBuffer(pesKey.substring(0,pesKey.length()-CONTENT_REPOSITORY_PROTOCOL.length()));
		// The data source name is added unchanged, so keys differ when names differ only in case,
		// even though the URL part is lower-cased.
		key.append(dataSource.getName());
		return key.toString();
	}

	/**
	 * Create a report location object for use in calling the reporting service.
	 *
	 * @param reportPath The path to the report
	 * @param version The version of the report to access.
	 * @return A LocationType defining the report in question.
	 * @throws VisualizationURISyntaxException
	 */
	private UriLocation createReportLocation( URI reportPath, String version )
		throws VisualizationURISyntaxException
	{
		// on the server, the report name might contain spaces which need to be encoded
		String uriPath = ReportServicesProvider.CONTENT_REPOSITORY_PROTOCOL+reportPath.getPath();
		// A missing, empty or "LATEST" label (any case, surrounding spaces ignored) leaves the URI
		// without a version, so the server picks its latest. Any other label adds "#l.<label>",
		// e.g. "3" gives "...#l.3".
		if (version != null && !"".equals(version) && !"LATEST".equals(version.trim().toUpperCase()))
		{
			uriPath += ("#l."+version);
		}
		// Only spaces are escaped; any other character the URI parser rejects ends up in the
		// exception below.
		String encodedPath = uriPath.replaceAll("[ ]","%20");

		// create an encoded location string
		UriLocation data_location = new UriLocation();
		try
		{
			data_location.setUri(new URI(ReportServicesProvider.CONTENT_REPOSITORY_PROTOCOL+reportPath.getHost()+":"+reportPath.getPort()+encodedPath));
		}
		catch (URI.MalformedURIException e)
		{
			throw new VisualizationURISyntaxException(ReportServicesProvider.CONTENT_REPOSITORY_PROTOCOL+reportPath.getHost()+":"+reportPath.getPort()+encodedPath);
		}

		return data_location;
	}

	/**
	 * For every DataSource used within a PRISM report, retrieve a credential
	 * pair that can be used to render the report.
	 *
	 * @param source The ReportSourceSpecification from which this source is being created.
	 * @param metaData Describes the data sources used in the current metadata.
	 * @param credentials Credentials that can be used againsts different PES nodes and system components.
	 * @param serviceLocator A handle on the report service used to validate the data source credentials.
	 * @param reportLocation A handle on the report which ties together data sources and their credentials.
	 * @param helper A CredentialHelper used to resupply invalid credentials.
	 * @return An array consisting of a data source along with login to access it.
	 * @throws CredentialException
	 * @throws RemoteException
	 */
	private DataSourceLogin[] makeDataSourceLogins( ReportSourceSpecification source, ReportMetadata metaData,
													Credentials credentials, Reporting serviceLocator,
													LocationType reportLocation, CredentialHelper helper )
		throws VisualizationException, RemoteException
	{
		DataSource[] dataSources = metaData.getReportDataSources();

		// Allow for resupplying of invalid credentials; failures are collected per attempt
		List<String> badGuys = new LinkedList<String>();
		DataSourceLogin[] dataSourceLogins;
		// Each pass rebuilds every login from the current credentials, so values resupplied by the
		// helper take effect on the next pass.
		while (true)
		{
			badGuys.clear();
			// Builds the new DataSourceLogins Array to do validation for failed logins
			List<DataSourceLogin> loginList = new LinkedList<DataSourceLogin>();
			for (DataSource dataSource : dataSources)
			{
				// Data sources that need no credentials are left out of the login array entirely.
				if(dataSource.isIsCredentialRequired())
				{
					// create an element for this data source
					DataSourceLogin dataSourceLogin = new DataSourceLogin();
					dataSourceLogin.setDataSource(dataSource);
					loginList.add(dataSourceLogin);

					// found the key for obtaining the credential values
					String key = this.makeDataSourceKey(source,dataSource);

					String userName = credentials.getNameFor(key);
					if (userName == null)
					{
						// A missing name or password ends the call at once; the helper is asked
						// only about credentials the server rejected, not about missing ones.
						throw new CredentialException(key);
					}

					String password = credentials.getPasswordFor(key);
					if(password == null)
					{
						throw new CredentialException(key);
					}

					// create an element with the correct values
					Credential credential = new Credential();
					credential.setPassword(password);
					credential.setUsername(userName);
					dataSourceLogin.setCredential(credential);
				}
			}

			// Stays null when no data source needs credentials, and that null is what gets passed
			// on to the render configuration.
			dataSourceLogins = null;
			if (loginList.size() > 0)
			{
				dataSourceLogins = loginList.toArray(new DataSourceLogin[loginList.size()]);
	
				// validate all of the data sources to see if they found a "FAILED" credential
				ValidateDataSourceResult[] results = serviceLocator.validateDataSource(reportLocation, dataSourceLogins);
	
				//This is the fail check for credentials
				for (ValidateDataSourceResult result : results)
				{
					if(result.getStatus().equals("FAILED"))
					{
						String pesKey = this.makeDataSourceKey(source,result.getDataSourceLogin().getDataSource());
						badGuys.add(pesKey);
						// Rejected credentials are cleared so that the helper, or a later caller,
						// must supply fresh ones.
						credentials.clearCredentials(pesKey);
					}
				}
			}

			// Check for a missing helper condition
			if (helper == null)
			{
				// With no helper there is one validation pass only.
				break;
			}

			// Resupply the invalid credentials
			if (!helper.resupplyDataSourceCredentials(badGuys, credentials))
			{
				break;
			}
		}

		// Deal with any data sources that failed to get the correct credentials
		if (badGuys.size() > 0)
		{
			// The message lists every key that failed in the last pass.
			throw new CredentialException(badGuys.toString());
		}

		return dataSourceLogins;
	}

	/**
	 * Determine if a PES data set contains the named data set.
	 *
	 * @param metaData The metadata associated with the PES report.
	 * @param dataSetName The data set being attempted to retrieve.
	 * @return TRUE if the data set exists; FALSE otherwise.
	 */
	private boolean containsDataset( ReportMetadata metaData, String dataSetName )
	{
		boolean contained = false;
		DataSet[] dataSets = metaData.getDataSets();
		if (dataSets == null)
		{
			return contained;
		}
		// The match is exact and case-sensitive; data sets with a null name throw here.
		for(DataSet set:dataSets)
		{
			if (set.getName().equals(dataSetName))
			{
				contained = true;
			}
		}
		return contained;
	}

	/**
	 * Determine whether the current credentials for a PES source are valid.
	 */
    public boolean populateCredentials( ReportSourceSpecification source, Credentials credentials )
    {
    	try
    	{
			// figure out where the data set is coming from
			String dataSetName = source.getDataSetName();
			URI reportPath = new URI(source.getUrl());
			
			// download the metadata for the report
			URL reportService = new URL("http",reportPath.getHost(),reportPath.getPort(),ReportServicesProvider.REPORTING_WEB_SERVICE);
			Reporting serviceLocator = new ReportingServiceLocator().getReporting(reportService);
			UriLocation reportLocation = new UriLocation();
			reportLocation.setUri(reportPath);
			// Passing null selects the same metadata as the call in getSource.
			LocationType reportLocation2 = null;
			String user = credentials.getNameFor(reportPath.getHost());
			String pass = credentials.getPasswordFor(reportPath.getHost());
			WSSecurityUtil.addUsernameToken(serviceLocator,user,pass);
			ReportMetadata metaData = serviceLocator.getSelectedReportMetadata(reportLocation,reportLocation2);
			
			// check the credentials required for the data set
			for (DataSet set : metaData.getDataSets())
			{
				if (set.getName().equals(dataSetName))
				{
					DataSource dataSource = set.getDataSource();
					if (dataSource.isIsCredentialRequired())
					{
						// Missing stored credentials make the check fail.
						String key = this.makeDataSourceKey(source,dataSource);
						if (credentials.getNameFor(key) == null || credentials.getPasswordFor(key) == null)
						{
							return false;
						}
					}
					return true;
				}
			}
			
			// An unknown data set still returns true; getSource reports that case separately.
			return true;
    	}
    	catch (Exception ex)
    	{
    		return false;
    	}
    }


	/**
	 * Get the key under which the credentials of the PES itself are stored.
	 *
	 * @param source	The specification from which this source is created.
	 * @return	The host of the report URL, or null if the URL is malformed.
	 */
	public String getPesKey( ReportSourceSpecification source )
	{
		String key = null;
		try
		{
			// Matches the host used as the credential key for the server login in getSource.
			key = new URI(source.getUrl()).getHost();
		}
		catch (URI.MalformedURIException e)
		{
			// no implementation required -- just go with a null host
		}
		return key;
	}


	static class ReportServicesReader
	{
		Col[] columns;

		public ReportServicesReader( InputSource source ) throws VisualizationSystemException
		{
			try
			{
				// the XML comes from a remote server, so external entities are not resolved
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Turning these off keeps the parser from fetching external entities named in a
				// server response.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setExpandEntityReferences(false);
				Document doc = factory.newDocumentBuilder().parse(source);
				this.buildData(doc);
			}
			catch(SAXException x)
			{
				throw new VisualizationParserConfigurationException(x);
			}
			catch(IOException x)
			{
				throw new VisualizationIOException(x);
			}
			catch(ParserConfigurationException x)
			{
				throw new VisualizationParserConfigurationException(x);
			}
		}

		public String[] getNames()
		{
			String[] names = new String[columns.length];
			for(int i=0; i< columns.length; i++ )
			{
				names[i] = columns[i].getName();
			}

			return names;
		}

		public Object[] getData() throws VisualizationDataException
		{
			Object[] data = new Object[columns.length];
			for(int i=0; i<columns.length; i++)
			{
				data[i] = columns[i].getColumn();
			}

			return data;
		}

		private void buildData( Document doc )
		{
			// Only the first dataSet and the first table element are read; a document without them
			// throws a NullPointerException here.
			Node dataHeader = doc.getElementsByTagName("dataSet").item(0);
			this.setColumnInfo(dataHeader);
			Node bodyData = doc.getElementsByTagName("table").item(0);
			this.populateColumns(bodyData);
		}

		private void populateColumns( Node bodyData )
		{
			NodeList kids = bodyData.getChildNodes();
			int length = kids.getLength();
			for(int i=0; i<length; i++)
			{
				Node row = kids.item(i);
				// Direct children of the table only; other child nodes, such as whitespace text,
				// are skipped.
				if ("row".equals(row.getNodeName()))
				{
					NamedNodeMap attr = row.getAttributes();
					// Every row must have a type attribute; rows of any type other than "data" are
					// ignored.
					String type = attr.getNamedItem("type").getNodeValue();
					if ("data".equals(type))
					{
						NodeList cells = row.getChildNodes();
						int cellLen = cells.getLength();
						// Cells fill columns by position, so a row with more cells than header
						// columns overruns the array.
						int column = 0;
						for (int j=0; j<cellLen; j++)
						{
							Node cell = cells.item(j);
							if ("cell".equals(cell.getNodeName()))
							{
								// An empty cell records null, which numeric columns later turn
								// into NaN. Only the first child is read, so a value split over
								// several nodes is cut short.
								Node datum = cell.getFirstChild();
								if(datum==null)
									columns[column].add(null);
								else
									columns[column].add(datum.getNodeValue());
								column++;
							}
						}
					}
				}
			}
		}

		private void setColumnInfo( Node dataHeader )
		{
			NodeList header = dataHeader.getChildNodes();
			int headerLen = header.getLength();
			List<Col> list = new ArrayList<Col>();
			for (int i=0; i<headerLen; i++)
			{
				Node col = header.item(i);
				if ("column".equals(col.getNodeName()))
				{
					NamedNodeMap map = col.getAttributes();
					// Both attributes must be present on every column element; column order here
					// sets the order of names and data.
					list.add(new Col(map.getNamedItem("columnName").getNodeValue(), map.getNamedItem("columnType").getNodeValue()));
				}
			}

			columns = list.toArray(new Col[list.size()]);
		}
		
		public void setDateColumns( EmbeddedSource result )
		{
			VariableType[] type = null;
			String[] format = null;
			for(int i=0; i<columns.length; i++)
			{
				if(columns[i].isDate())
				{
					// The arrays are fetched only when a date column exists, and the date type and
					// format are written into the arrays the source returns.
					if(type==null)
					{
						type = result.getType();
						format = result.getDateInputFormats();
					}
					type[i] = VariableType.DATE_NUMERIC;
					format[i] = columns[i].getFormat();
				}
			}
		}

		private class Col
		{
			private List<String> data;
			private String name, type, dateFormat;

			Col( String name, String type )
			{
				this.name = name;
				this.type = type;
				this.data = new ArrayList<String>();
			}
			
			public boolean isDate()
			{
				return dateFormat!=null;
			}

			public void add( String datum )
			{
				data.add(datum);
			}

			public Object getColumn() throws VisualizationDataException
			{
				// Type names are matched exactly and are case-sensitive; any name not listed below
				// throws DataUnsuitableException.
				if ("VarChar".equals(type)||"String".equals(type))
					return data.toArray(new String[data.size()]);

				// TimeStamp and LongInt are parsed as plain numbers, not as dates; very large
				// LongInt values can lose precision as doubles.
				if ("Decimal".equals(type)||"Double".equals(type)||"Float".equals(type)||"Integer".equals(type)||"TimeStamp".equals(type)||"LongInt".equals(type))
					return this.convertToDoubles();

				if ("Date".equals(type)||"DateTime".equals(type)||"Time".equals(type))
				{
					String[] dates = data.toArray(new String[data.size()]);
					// Setting the format here is what makes isDate true, which is why getColumn
					// must run before setDateColumns.
					dateFormat = this.getFormat();
					return dates;
				}

				if ("Binary".equals(type))
					return data.toArray(new String[data.size()]);
				
				throw new DataUnsuitableException(type,"Unrecognized data type");
			}
			
			private String getFormat()
			{
				String pattern = null;
				if ("Date".equals(type))
					pattern = "yyyy-MM-dd";
				else if ("DateTime".equals(type))
					pattern = "yyyy-MM-dd HH:mm:ss.SSSZ";
				else if ("Time".equals(type))
					pattern = "HH:mm:ss.SSSZ";
				return pattern;
			}
			
			private double[] convertToDoubles() throws DataNotNumericException
			{
				double[] nums = new double[data.size()];
				for(int i=0; i<nums.length; i++)
				{
					try
					{
						// missing values become NaN
						String s = data.get(i);
						if(s!=null)
							nums[i] = StringUtilities.parseDouble(s);
						else
							nums[i] = Double.NaN;
					}
					catch (NumberFormatException ex)
					{
						// this data is not all numeric, so that is a problem
						throw new DataNotNumericException(this.name,ex);
					}
				}

				return nums;
			}

			public String getName()
			{
				return this.name;
			}
		}
	}
}
