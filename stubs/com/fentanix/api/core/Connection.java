// Stand-in for the Content Engine client API: a connection that only keeps its URI.
package com.fentanix.api.core;

public class Connection
{
	final String uri;

	Connection(String uri)
	{
		this.uri = uri;
	}
}
