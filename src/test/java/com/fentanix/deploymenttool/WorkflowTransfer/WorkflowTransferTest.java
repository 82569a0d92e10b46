/*
 * Each test writes RMWorkflowTransferConfig.xml and workflow definition files into the working
 * directory, runs WorkflowTransfer.main with username and password arguments while capturing
 * System.out, and then checks the printed text, the log, the .vwversion file beside each
 * definition and the numbered files under stubs/pe/<connection point>. setUp rebuilds the stubs
 * tree before every test, so region numbering restarts at 1 and no .vwversion survives from
 * another test. The config and definition helpers must run before start or run, because the files
 * are read from disk during the run.
 */
package com.fentanix.deploymenttool.WorkflowTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the tool over the stand-ins in stubs/, in the tests' working directory under target/.
 */
public class WorkflowTransferTest
{
	/**
	 * Folder that Factory resolves for object store OS and folder path Records
	 * Management/Workflows; the tests put every definition here.
	 */
	private static final Path WORKFLOWS = Paths.get("stubs/ce/OS/Records Management/Workflows");

	@Before
	public void setUp() throws IOException
	{
		if (Files.exists(Paths.get("stubs"))) {
			// Reverse order lists children before their parents, so each file is deleted before
			// File::delete reaches its directory; a directory that still held files would not be
			// removed.
			try (Stream<Path> paths = Files.walk(Paths.get("stubs"))) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(WORKFLOWS);
		// REPLACE_EXISTING lets every test repeat the copy; without it the second setUp would fail
		// with FileAlreadyExistsException.
		Files.copy(Paths.get(System.getProperty("basedir"), "log4j.properties"), Paths.get("log4j.properties"), StandardCopyOption.REPLACE_EXISTING);
		// Deleting the old log means any line a test reads from WorkflowTransfer.log came from
		// that test's own runs.
		Files.deleteIfExists(Paths.get("WorkflowTransfer.log"));
	}

	/**
	 * Writes the four elements every test shares (host localhost, port 9080, connection point CP,
	 * object store OS) and appends elements just before </config>; an empty string adds nothing.
	 */
	private static void config(String elements) throws IOException
	{
		Files.writeString(Paths.get("RMWorkflowTransferConfig.xml"), "<config><ce_host_name>localhost</ce_host_name>"
				+ "<ce_wsi_port_number>9080</ce_wsi_port_number><connection_point_name>CP</connection_point_name>"
				+ "<object_store_name>OS</object_store_name>" + elements + "</config>");
	}

	/**
	 * Stores content as <name>.xml in WORKFLOWS, which Folder.get_ContainedDocuments lists as a
	 * document whose get_Name is name.
	 */
	private static void definition(String name, String content) throws IOException
	{
		Files.writeString(WORKFLOWS.resolve(name + ".xml"), content);
	}

	/**
	 * An empty string means no VWVersion is saved, because WorkflowDefinition.save deletes the
	 * file when the version is null.
	 */
	private static String version(String name) throws IOException
	{
		Path file = WORKFLOWS.resolve(name + ".xml.vwversion");
		return Files.exists(file) ? Files.readString(file) : "";
	}

	/**
	 * The finally block restores the console even when main throws, and autoflush true makes each
	 * println reach the buffer before it is read.
	 */
	private static String run(String... args)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			WorkflowTransfer.main(args);
		}
		finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static String start()
	{
		// Both credentials are non-empty, which is all VWSession.logon checks before accepting
		// them.
		return run("username=admin", "password=secret");
	}

	@Test
	public void settingsReadTheSixElementsAndRetransferOnlyForYes() throws Exception
	{
		config("<connection>https</connection><retransfer>YeS</retransfer>");
		WorkflowTransferConfig settings = new WorkflowTransferConfig();
		assertEquals("localhost", settings.getCEHostName());
		assertEquals("9080", settings.getCEWsiPortNumber());
		assertEquals("https", settings.getProtocol());
		assertEquals("CP", settings.getConnectionPointName());
		assertEquals("OS", settings.getObjStoreName());
		assertTrue(settings.getReTransferFlag());

		// The value true is not yes, so the flag is false, and the absent elements read as empty
		// strings rather than null.
		Files.writeString(Paths.get("RMWorkflowTransferConfig.xml"), "<config><retransfer>true</retransfer></config>");
		settings = new WorkflowTransferConfig();
		assertFalse(settings.getReTransferFlag());
		assertEquals("", settings.getCEHostName());
		assertEquals("", settings.getProtocol());
	}

	@Test
	public void settingsThatAreNotXmlEndTheRunAfterTheirMessage() throws IOException
	{
		Files.writeString(Paths.get("RMWorkflowTransferConfig.xml"), "not xml");
		String out = start();
		// Non-XML settings must print the parse message first and then the runtime exception, and
		// the transfer banner must never appear.
		assertTrue(out, out.startsWith("Fail to parse the config XML file: "));
		assertTrue(out, out.contains("Get Runtime Exception : "));
		assertFalse(out, out.contains("Starting transfer workflows..."));
	}

	@Test
	public void startPrintsTheSettingsAndTransfers() throws IOException
	{
		config("<connection>http</connection><retransfer>no</retransfer>");
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		String out = start();
		assertTrue(out, out.startsWith("Connection : http\nCE Server Host Name : localhost\nCE WSI Port Number : 9080\n"
				+ "Connection Point Name : CP\nObject Store Name : OS\nReTransfer : no\n"));
		assertTrue(out, out.contains("Successfully transfer A !"));
		// The first transfer into region CP is written as 1.xml, a byte-for-byte copy of A.xml.
		assertEquals(Files.readString(WORKFLOWS.resolve("A.xml")), Files.readString(Paths.get("stubs/pe/CP/1.xml")));
	}

	@Test
	public void startTakesHttpsFallsBackToHttpAndRefusesOtherProtocols() throws IOException
	{
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		config("<connection>HTTPS</connection><retransfer>yes</retransfer>");
		assertTrue(start().contains("Successfully transfer A !"));

		config("<retransfer>yes</retransfer>");
		assertTrue(start().contains("Successfully transfer A !"));
		assertTrue(Files.readString(Paths.get("WorkflowTransfer.log")).contains("CE URI : http://localhost:9080/wsi/FNCEWS40DIME"));

		config("<connection>ftp</connection><retransfer>yes</retransfer>");
		String out = start();
		// The whole output is this single line, so not even the settings header is printed for an
		// unknown protocol.
		assertEquals("Failure: CE WSI connection onlu supports HTTP or HTTPS, the connection you input is not valid : ftp\n", out);
		// Version 2 comes from the two earlier runs, which wrote 1.xml and then 2.xml; the ftp run
		// left it unchanged.
		assertEquals("2", version("A"));
	}

	@Test
	public void startWithoutPasswordEndsTheRun() throws IOException
	{
		config("");
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		String out = run("username=admin");
		assertTrue(out, out.contains("Get Runtime Exception : "));
		assertEquals("", version("A"));
	}

	@Test
	public void refusedLogonIsRethrownAndNothingIsTransferred() throws IOException
	{
		config("");
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		// An empty password reaches VWSession.logon, whose refusal is expected in the output as a
		// runtime exception.
		String out = run("username=admin", "password=");
		assertTrue(out, out.contains("Get Runtime Exception : Logon refused"));
		assertEquals("", version("A"));
		// No stubs/pe folder means transfer never ran, since only transfer creates the region
		// directory.
		assertFalse(Files.exists(Paths.get("stubs/pe")));
	}

	@Test
	public void transferSavesEachVersionThenSkipsThemUnlessRetransferIsOn() throws IOException
	{
		config("<retransfer>no</retransfer>");
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		definition("B", "<workflow name=\"B\"><step name=\"S\"/></workflow>");
		start();
		// Files are listed sorted by name, so A is transferred first and gets version 1 and B gets
		// 2; the tool saves the returned version as VWVersion.
		assertEquals("1", version("A"));
		assertEquals("2", version("B"));

		String out = start();
		// A saved VWVersion with retransfer off makes the tool skip the definition, printing one
		// line per name in folder order.
		assertTrue(out, out.contains("A was already transferred before!\nB was already transferred before!\n"));
		assertEquals("1", version("A"));

		config("<retransfer>YES</retransfer>");
		start();
		// With retransfer on, numbering continues from the existing 1.xml and 2.xml, giving 3 and
		// 4.
		assertEquals("3", version("A"));
		assertEquals("4", version("B"));
	}

	@Test
	public void definitionThatFailsIsReportedAndTheOthersStillTransfer() throws IOException
	{
		config("<retransfer>yes</retransfer>");
		// An unclosed start tag makes VWWorkflowDefinition.read throw, which the tool reports as a
		// failure to read the content.
		definition("A", "<workflow name=\"A\"");
		definition("B", "<workflow name=\"B\"><step name=\"S\" next=\"X\"/></workflow>");
		// B must keep this 7, because it fails validation and so is never saved again.
		Files.writeString(WORKFLOWS.resolve("B.xml.vwversion"), "7");
		definition("C", "<workflow name=\"C\"><step name=\"S\"/></workflow>");
		String out = start();
		assertTrue(out, out.contains("Failed to transfer A , due to get exception to read its content!"));
		assertTrue(out, out.contains("Failed to transfer B , due to VWWorkflowDefinition validation error: Step S goes to X, which is no step. "));
		assertTrue(out, out.contains("Successfully transfer C !"));
		assertEquals("", version("A"));
		assertEquals("7", version("B"));
		// C gets 1 because neither A nor B stored anything in the region before it.
		assertEquals("1", version("C"));
	}

	@Test
	public void transferThatTheRegionCannotStoreIsReported() throws IOException
	{
		config("");
		definition("A", "<workflow name=\"A\"><step name=\"S\"/></workflow>");
		Files.createDirectories(Paths.get("stubs/pe"));
		// A plain file where the CP region folder should be makes Files.createDirectories throw,
		// so transfer returns a result with errors instead of throwing and no version is saved.
		Files.writeString(Paths.get("stubs/pe/CP"), "");
		String out = start();
		assertTrue(out, out.contains("Failed to transfer A\n"));
		assertEquals("", version("A"));
	}
}
