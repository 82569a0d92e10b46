package com.fentanix.deploymenttool.WorkflowTransfer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Loads RMWorkflowTransferConfig.xml once, at construction. A missing element leaves its default:
 * an empty string, or false for retransfer.
 */
public class WorkflowTransferConfig
{
	private static final String XMLFILENAME = "RMWorkflowTransferConfig.xml";
	private static final String OBJSTORE_NAME = "object_store_name";
	private static final String CE_HOST_NAME = "ce_host_name";
	private static final String CE_WSI_PORT_NUMBER = "ce_wsi_port_number";
	private static final String CONNECTION_POINT_NAME = "connection_point_name";
	private static final String RETRANSFER = "retransfer";
	private static final String PROTOCOL = "connection";

	private DOMParser domParser = null;
	private Document document = null;
	private Node rootNode = null;
	private String mObjStoreName = "";
	private String mCEHostName = "";
	private String mConnectionPointName = "";
	private String mCEWsiPortNumber = "";
	private boolean mReTransferFlag = false;
	private String mProtocol = "";

	/**
	 * WorkflowTransferConfig Constructor
	 * 
	 * @throws Exception
	 */
	public WorkflowTransferConfig() throws Exception
	{
		parseXML();
	}

	/**
	 * Get Object Store name
	 * 
	 * @return
	 */
	public String getObjStoreName()
	{
		return mObjStoreName;
	}

	/**
	 * Get WSI port number
	 * 
	 * @return
	 */
	public String getCEWsiPortNumber()
	{
		return mCEWsiPortNumber;
	}

	/**
	 * Get the connection point name
	 * 
	 * @return
	 */
	public String getConnectionPointName()
	{
		return mConnectionPointName;
	}

	/**
	 * Get the CE Server host name
	 * 
	 * @return
	 */
	public String getCEHostName()
	{
		return mCEHostName;
	}
	
	/**
	 * Get whether need to re-transfer all workflows or not
	 * 
	 * @return
	 */
	public boolean getReTransferFlag()
	{
		return mReTransferFlag;
	}
	
	public String getProtocol() {
		return mProtocol;
	}

	/**
	 * Parse the configuration file
	 * 
	 * @throws Exception
	 */
	public void parseXML() throws Exception
	{
		domParser = new DOMParser();

		try
		{
			// do not resolve external entities or DTDs
			domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// A bare file name here is resolved against the process working directory.
			InputSource is = new InputSource(XMLFILENAME);
			is.setEncoding("UTF-8");
			domParser.parse(is);
			document = domParser.getDocument();

			rootNode = document.getDocumentElement();

			NodeList nodeList = null;
			Node node = null;

			// Only direct children of the root element are searched. An element nested deeper is
			// not found.
			nodeList = rootNode.getChildNodes();

			// get the CE host name
			node = getNodeNamed(nodeList, CE_HOST_NAME);
			if (node != null)
			{
				mCEHostName = getNodeText(node);
			}

			// get the object store name
			node = getNodeNamed(nodeList, OBJSTORE_NAME);
			if (node != null)
			{
				mObjStoreName = getNodeText(node);
			}
			
			// get the CE WSI port number
			node = getNodeNamed(nodeList, CE_WSI_PORT_NUMBER);
			if (node != null)
			{
				mCEWsiPortNumber = getNodeText(node);
			}
			
			// get the connection point name
			node = getNodeNamed(nodeList, CONNECTION_POINT_NAME);
			if (node != null)
			{
				mConnectionPointName = getNodeText(node);
			}
			
			node = getNodeNamed(nodeList, RETRANSFER);
			if (node != null)
			{	
				// Only "yes", in any case, enables retransfer. Other values, such as "true", leave
				// it off.
				if("yes".equalsIgnoreCase(getNodeText(node))) {
					mReTransferFlag = true;
				}
				
			}
			
			node = getNodeNamed(nodeList, PROTOCOL);
			if (node != null)
			{	
				mProtocol = getNodeText(node);
			}
			
		}
		catch (Exception e)
		{
			// The error is printed here and then rethrown, so the caller reports it as well.
			System.out.println("Fail to parse the config XML file: " + e.getMessage());
			throw e;
		}
	}
	
    /**
     * Helper method to retrieve a node from a NodeList by its name.
     * 
     * @param namedItems
     *            NodeList to search
     * @param name
     *            Name of Node to find
     * @return Node if found, or null if not
     */
    private Node getNodeNamed(NodeList namedItems, String name)
    {
        // The first match wins, and names are compared case-sensitively.
        Node returnNode = null;

        // Walk through the NodeList looking for the needed node.
        if (namedItems != null)
        {
            for (int j = 0; j < namedItems.getLength(); j++)
            {
                // Get an item in the NodeList.
                Node theNode = namedItems.item(j);

                // Is the item what we're looking for?
                if (name.compareTo(theNode.getNodeName()) == 0)
                {
                    // Yes, make a note of it and quit the search.
                    returnNode = theNode;
                    break;
                }
            }
        }

        return returnNode;
    }
	/**
	 * Helper method to retrieve the value of a Node.
	 * 
	 * @param node
	 *            Node for which to retrieve text value
	 * @return text value of Node
	 */
	private String getNodeText(Node node)
	{
		String text = "";
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node currNode = nodeList.item(i);

			// The last text child wins, and no trimming is done. For example, "a<!--c-->b" yields
			// "b", and " host " keeps its spaces.
			if (currNode.getNodeType() == Node.TEXT_NODE)
			{
				text = currNode.getNodeValue();
			}
		}

		return text;
	}
}
