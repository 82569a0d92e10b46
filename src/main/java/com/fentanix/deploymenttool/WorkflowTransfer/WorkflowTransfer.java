/*
 * Reads connection settings from the XML config reader, builds the CE WSI URI, logs on to a
 * workflow session, then walks the documents in one fixed folder and transfers each workflow
 * definition, writing the version it gets back onto the document. main sets the order: config,
 * URI, command-line credentials, session logon, then transferWorkflow. transferWorkflow pushes a
 * JAAS subject before it fetches the domain, object store and folder, and hands each definition to
 * doTransfer. doTransfer reads, validates and transfers one definition and returns its new
 * version, or null on any failure. The instance's retransfer flag decides whether definitions that
 * already carry a version are skipped.
 */
package com.fentanix.deploymenttool.WorkflowTransfer;

import com.fentanix.api.collection.DocumentSet;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.WorkflowDefinition;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWTransferResult;
import filenet.vw.api.VWValidationError;
import filenet.vw.api.VWWorkflowDefinition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.PropertyResourceBundle;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class WorkflowTransfer
{	
	private static final String WORKFLOW_FOLDER_PATH = "/Records Management/Workflows";
	private static final String JAAS_STANZA_NAME = "FileNetP8WSI";
	private static final String USER_NAME = "username";
	private static final String PASSWORD = "password";
	private static final String HTTP_PROTOCOL = "http";
	private static final String WSI_DIME = "/wsi/FNCEWS40DIME";
	private static final Logger logger = Logger.getLogger(WorkflowTransfer.class);
	/**
	 * Set only by the constructor; when false, transferWorkflow skips every definition whose
	 * VWVersion is non-null and non-empty.
	 */
	private boolean mReTransferFlag = false; // Default is false
	
	/**
     * Entry point; reads the configuration file and transfers the workflows.
     * 
     * @param args
     *            Command line arguments in key=value form (username, password)
     */
    public static void main(String[] args)
    {        
    	PropertyConfigurator.configure("log4j.properties");
               
    	try
    	{
    		//Initialize several parameters from RMWorkflowTransferConfig.xml
    		WorkflowTransferConfig oWorkflowTransferConfig = new WorkflowTransferConfig();
        	String ceHostName = oWorkflowTransferConfig.getCEHostName();
        	String ceWsiPortNumber = oWorkflowTransferConfig.getCEWsiPortNumber();
        	String protocol = oWorkflowTransferConfig.getProtocol();
        	String ceURI = null;
        	
        	// A null or empty protocol passes here and falls back to http below; any other value
        	// besides http or https, case ignored, ends main before any connection is made, e.g.
        	// "ftp".
        	if (protocol !=null && !"".equals(protocol) && !protocol.equalsIgnoreCase(HTTP_PROTOCOL) && !protocol.equalsIgnoreCase("https")) {
        		//only support http or https currently
        		System.out.println("Failure: CE WSI connection onlu supports HTTP or HTTPS, the connection you input is not valid : " + protocol);
        		return;
        	}
        	
        	if (protocol !=null && !"".equals(protocol)) {
        		ceURI = protocol + "://" + ceHostName + ":" + ceWsiPortNumber + WSI_DIME;
        	}
        	else {
        		ceURI = HTTP_PROTOCOL + "://" + ceHostName + ":" + ceWsiPortNumber + WSI_DIME;
        	}
        	String connectionPointName = oWorkflowTransferConfig.getConnectionPointName();	
        	String objStoreName = oWorkflowTransferConfig.getObjStoreName();
        	boolean reTransferFlag = oWorkflowTransferConfig.getReTransferFlag();
        	
        	System.out.println("Connection : " + protocol);
        	System.out.println("CE Server Host Name : " + ceHostName);
        	System.out.println("CE WSI Port Number : " + ceWsiPortNumber );        	
        	System.out.println("Connection Point Name : " + connectionPointName );       
        	System.out.println("Object Store Name : " + objStoreName );
        	if (reTransferFlag) {
        		System.out.println("ReTransfer : yes");
        	}
        	else {
        		System.out.println("ReTransfer : no");
        	}
        	
        	logger.info("CE Server Host Name : " + ceHostName);
        	logger.info("CE WSI Port Number : " + ceWsiPortNumber );
        	logger.info("CE WSI Protocol : " + protocol );        	
        	logger.info("Connection Point Name : " + connectionPointName );       
        	logger.info("Object Store Name : " + objStoreName );
        	if (reTransferFlag) {
        		logger.info("ReTransfer : yes");
        	}
        	else {
        		logger.info("ReTransfer : no");
        	}
        	logger.info("CE URI : " + ceURI );
        	
        	WorkflowTransfer oWorkflowTransfer = new WorkflowTransfer(reTransferFlag);
        	
        	// Arguments are expected as key=value pairs such as "username=u1" "password=p1"; a
        	// missing key makes getString throw, and a null bundle makes it throw
        	// NullPointerException, both caught by the Throwable handler below.
        	PropertyResourceBundle oPRB = oWorkflowTransfer.getCommandLineInfo(args);     
    		String username = oPRB.getString(USER_NAME);        	
        	String password = oPRB.getString(PASSWORD);  
        	
        	// The session must be logged on before transferWorkflow, since doTransfer validates
        	// and transfers through it.
        	VWSession oVWSession = oWorkflowTransfer.getVWSession(ceURI, connectionPointName, username, password);
        	oWorkflowTransfer.transferWorkflow(ceURI, objStoreName, username, password, oVWSession);
        	
        }
        catch (Throwable e)
        {
        	// Every failure from config parsing, argument lookup, logon or transfer setup ends
        	// here; it is printed but not rethrown, so main returns normally.
        	System.out.println("Get Runtime Exception : " + e.getMessage());
        	e.printStackTrace();
        }
    }
    
    /**
     * The bootstrap URI has to be set before logon; a logon failure is logged and rethrown to
     * main, which stops the run.
     */
    public VWSession getVWSession(String ceURI, String connectionPointName, String username, String password) throws VWException {
    	VWSession oVWSession = new VWSession();
    	oVWSession.setBootstrapCEURI(ceURI);
    	try {   
    		 oVWSession.logon(username, password, connectionPointName);  
    	}
    	catch (VWException e) {
    		// Get an VWException
    		logger.error("Failed to get VWSession from PE : " + e.getMessage(), e);
    		throw e;
    	}
    	
    	return oVWSession;
    	
    }
  
    /**
     * The session passed in is used only by doTransfer; the repository side uses its own
     * connection built from the same URI and credentials.
     */
    public void transferWorkflow(String ceURI, String objStoreName, String username, String password, VWSession oVWSession) {
    	// Establish a connection to the content repository.
        Connection connection = Factory.Connection.getConnection(ceURI);
        
        // Create the subject.
        Subject subject = UserContext.createSubject(connection, username, password, JAAS_STANZA_NAME);
        // Pushing the subject onto the current thread's UserContext makes the following domain,
        // store and folder fetches run as this user.
        UserContext uc = UserContext.get();
        uc.pushSubject(subject);
        
        
        Domain domain = Factory.Domain.getInstance(connection, null);
        ObjectStore objectStore = Factory.ObjectStore.fetchInstance(domain, objStoreName, null);
        Folder folder = Factory.Folder.fetchInstance(objectStore, WORKFLOW_FOLDER_PATH, null);
        DocumentSet workflows = folder.get_ContainedDocuments();
        // A null set means there is nothing to transfer, so the method returns without touching
        // the session.
        if (workflows == null) {
        	logger.info("No available workflows in " + WORKFLOW_FOLDER_PATH + ", done!");
        	System.out.println("No available workflows in " + WORKFLOW_FOLDER_PATH + ", done!");
        	return;
        }
        Iterator it = workflows.iterator();
        
        while (it.hasNext()) {
        	WorkflowDefinition oWorkflowDefinition = (WorkflowDefinition) it.next();
        	        	
        	// Example: with retransfer off, a definition with VWVersion "" or null is transferred,
        	// while one with any non-empty version is logged and skipped.
        	if (mReTransferFlag ==false && (oWorkflowDefinition.get_VWVersion() != null && !"".equals(oWorkflowDefinition.get_VWVersion()))) {
        		logger.info(oWorkflowDefinition.get_Name() + " was already transferred before! Its current VWVersion is : " + oWorkflowDefinition.get_VWVersion());
        		System.out.println(oWorkflowDefinition.get_Name() + " was already transferred before!");
        		continue;
        	}
        	
        	// doTransfer returns null on any failure; the definition then keeps its last VWVersion.
        	String vwVersion = doTransfer(oWorkflowDefinition, objStoreName, oVWSession);
        	// A null result means doTransfer already reported the failure; the document is not
        	// saved, so its stored version stays as it was.
        	if (vwVersion == null) {
        		continue;
        	}
        	// The new version is written and saved with REFRESH, so this definition counts as
        	// transferred on a later run.
        	oWorkflowDefinition.set_VWVersion(vwVersion);
        	oWorkflowDefinition.save(RefreshMode.REFRESH);
        	
        	logger.info(oWorkflowDefinition.get_Name() + " : This Workflow Definition has been updated with a new vwversion id: " + vwVersion);
        	        	
        }       
    }
    
    /**
     * Each failure point (read, validation call, validation errors, transfer call, unsuccessful
     * result) returns vwVersion while it is still null; only a successful result sets it.
     */
    private String doTransfer(WorkflowDefinition oWorkflowDefinition, String objStoreName, VWSession oVWSession) {
    	String vwVersion = null;
    	
    	// Initialize the VWWorkflowDefinition.
        InputStream oContentStream = oWorkflowDefinition.accessContentStream(0);
        VWWorkflowDefinition oVWWorkflowDefinition = null;
               
        try {
            oVWWorkflowDefinition = VWWorkflowDefinition.read(oContentStream);
        }
        catch (VWException e) {
            // Get an VWException
        	logger.error("Failed to transfer " + oWorkflowDefinition.get_Name() + " , due to " + e.getMessage(), e);
        	System.out.println("Failed to transfer " + oWorkflowDefinition.get_Name() + " , due to get exception to read its content!");
        	return vwVersion;
        }
        finally {
        	// The stream is closed whether or not the read succeeded; a close failure is only
        	// logged and does not stop the transfer.
        	try {
        		oContentStream.close();
        	}
        	catch (IOException e) {
        		logger.error("Failed to close the input stream of WorkflowDefinition : " + oWorkflowDefinition.get_Name(), e);
        	}
        
        }
        
        //do the validation before transfer
        VWValidationError[] errors = null;
        try {
        	errors = oVWWorkflowDefinition.validate(oVWSession, false);
        }
        catch (VWException e) {
        	logger.error("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to VWWorkflowDefinition validation error: " + e.getMessage());
        	System.out.println("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to VWWorkflowDefinition validation error: " + e.getMessage());
        	return vwVersion;
        }
        // Any non-null array, even one of length zero, is treated as a validation failure and
        // stops this definition.
        if (errors != null) {
        	String sErrors = "";
        	// Errors are joined with no separator, e.g. two errors e1 and e2 print as "e1e2".
        	for (int i=0; i<errors.length; i++) {
        		sErrors += errors[i];
        	}	
        	// Handle VWWorkflowDefinition validation errors.
        	logger.error("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to VWWorkflowDefinition validation error: " + sErrors);
        	System.out.println("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to VWWorkflowDefinition validation error: " + sErrors);
        	return vwVersion;
        	
        }
                
        //do the transfer          
        VWTransferResult transferResult = null;
        try {
        	// The source bookmark is "document:" + store + ":" + current VWVersion + ":" + Id;
        	// e.g. store "OS1" and a null version give "document:OS1:null:" followed by the Id,
        	// since string concatenation renders null as "null".
        	transferResult = oVWSession.transfer(
        					 oVWWorkflowDefinition, // workflow definition object (VWWorkflowDefinition)
        					 "document:" + objStoreName + ":" + oWorkflowDefinition.get_VWVersion() + ":" + oWorkflowDefinition.get_Id(), // source bookmark (String)  
        					 false, // statusInfo (boolean)
        					 false); // deleteExistingVersion (boolean)  	
        }catch (VWException e) {
            // Get an VWException
        	logger.error("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to " + e.getMessage(), e);
        	System.out.println("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to " + e.getMessage());
        	return vwVersion;
        }
        
        // A transfer that returns but reports failure leaves vwVersion null, so the caller skips
        // saving; a null error array yields an empty message.
        if (transferResult.success() == false) {
        	String[] errs = transferResult.getErrors();
        	String sErrors = "";
        	if (errs!=null) {
        		for (int i=0; i<errs.length; i++) {
        			sErrors += errs[i];
        		}	
        	}
        	// Handle the errors here.
        	logger.error("Failed to transfer " + oVWWorkflowDefinition.getName() + " , due to " + sErrors);
        	System.out.println("Failed to transfer " + oVWWorkflowDefinition.getName());
        }
        else {
        	// Transfer completed normally.
        	vwVersion = transferResult.getVersion(); // get the new vwversion generated by transfer
        	logger.info("Successfully transfer " + oVWWorkflowDefinition.getName() + ", its VWVersion number is : " + vwVersion);
        	System.out.println("Successfully transfer " + oVWWorkflowDefinition.getName() + " !");        	
        }
        
        return vwVersion;
    }
    
 // Get parameters from command line and turn it into PropertyResourceBundle
 	private PropertyResourceBundle getCommandLineInfo(String[] args) {
 		// Each argument becomes one properties line, e.g. {"username=u1", "password=p1"} becomes
 		// "username=u1\npassword=p1\n"; no arguments give an empty bundle, and lookups on it then
 		// throw.
 		String sContent = "";
 		for (int i = 0; i < args.length; i++) {
 			sContent += args[i] + "\n";	
 		}
 		
 		PropertyResourceBundle oPRB = null; 
 		try {	
 			ByteArrayInputStream oStream = new ByteArrayInputStream(sContent.getBytes());	
 			oPRB = new PropertyResourceBundle(oStream);
 		}
 		catch (IOException ee) {
 			// On failure the error is only logged and null is returned, which main then
 			// dereferences.
 			logger.error("Failed to get command line info!" + ee.getMessage(), ee);
 			System.out.println("Failed to get command line info!" + ee.getMessage());
 			
 		}
 		    	
 		return oPRB;
 	}
 	
 	/**
 	 * The flag from the config is copied here, so it is fixed for the instance's whole run.
 	 */
 	public WorkflowTransfer(boolean reTransferFlag) {
 		System.out.println("Starting transfer workflows...");
 		mReTransferFlag = reTransferFlag;
 	}
}
