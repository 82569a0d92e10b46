// Stand-in for the Process Engine client API.
package filenet.vw.api;

public class VWException extends Exception
{
	public VWException(String message)
	{
		super(message);
	}
}
