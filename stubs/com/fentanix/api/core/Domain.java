// Stand-in for the Content Engine client API: a domain reached through a connection.
package com.fentanix.api.core;

public class Domain
{
	final Connection connection;

	Domain(Connection connection)
	{
		this.connection = connection;
	}
}
