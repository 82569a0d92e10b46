// Stand-in for the Process Engine client API. A definition is, in this stand-in's own format:
// <workflow name="Review"><step name="Start" next="Approve"/><step name="Approve"/></workflow>
package filenet.vw.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VWWorkflowDefinition
{
	final byte[] content;
	private final Element workflow;

	private VWWorkflowDefinition(byte[] content, Element workflow)
	{
		this.content = content;
		this.workflow = workflow;
	}

	public static VWWorkflowDefinition read(InputStream in) throws VWException
	{
		byte[] content;
		Element root;
		try {
			content = in.readAllBytes();
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(content)).getDocumentElement();
		}
		catch (Exception e) {
			throw new VWException("Cannot read the workflow definition: " + e.getMessage());
		}
		if (!"workflow".equals(root.getTagName())) {
			throw new VWException("Not a workflow definition: <" + root.getTagName() + ">");
		}
		return new VWWorkflowDefinition(content, root);
	}

	public String getName()
	{
		return workflow.getAttribute("name");
	}

	/**
	 * In this stub session and strict are ignored and only the name, steps and next links are
	 * checked; the Process Engine API uses the session to check the definition against the server.
	 */
	public VWValidationError[] validate(VWSession session, boolean strict) throws VWException
	{
		List<VWValidationError> errors = new ArrayList<VWValidationError>();
		if (getName().isEmpty()) {
			errors.add(new VWValidationError("The workflow has no name. "));
		}
		NodeList steps = workflow.getElementsByTagName("step");
		if (steps.getLength() == 0) {
			errors.add(new VWValidationError("The workflow has no step. "));
		}
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < steps.getLength(); i++) {
			names.add(((Element) steps.item(i)).getAttribute("name"));
		}
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			String next = step.getAttribute("next");
			if (!next.isEmpty() && !names.contains(next)) {
				errors.add(new VWValidationError("Step " + step.getAttribute("name") + " goes to " + next + ", which is no step. "));
			}
		}
		return errors.isEmpty() ? null : errors.toArray(new VWValidationError[0]);
	}
}
