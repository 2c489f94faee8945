/*
 * Runs the validator as a separate process, with files standing in for stdin, stdout and stderr,
 * then asserts its exact output and exit code. The check tests pass a claimed solution on stdin
 * against the fixed graph. The run tests give --run an instance or a directory plus a shell
 * command that prints the solution. Exit codes seen are 0 for OKAY, 2 for any NOT OKAY and 1 for a
 * usage error.
 */
package dk.lorravo.mfmst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Validator.main in a child JVM on the built classes, as the jar does.
 */
public class ValidatorTest {
	// Edge 1 pairs with edge 4 and edge 2 with edge 3; edges 1 and 4 both join nodes 1 and 2.
	private static final String GRAPH = "3 4\n1 2 1\n2 3 2\n1 3 4\n1 2 8\n";
	
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so file names can
	 * repeat across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Set by each validate call and read by the assertions that follow it.
	 */
	private int exit;
	private String out, err;
	
	private File write(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
	
	private void validate(String input, String... args) throws Exception {
		// The classpath is resolved against the working directory, so the classes must already be
		// compiled and the tests run from the project root.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File("target/classes").getAbsolutePath(), "dk.lorravo.mfmst.Validator"));
		command.addAll(Arrays.asList(args));
		File in = write("stdin", input), outFile = new File(tmp.getRoot(), "stdout"), errFile = new File(tmp.getRoot(), "stderr");
		// Redirecting to files rather than pipes means the child never blocks on a full buffer;
		// waitFor returns its exit code.
		exit = new ProcessBuilder(command).redirectInput(in).redirectOutput(outFile).redirectError(errFile).start().waitFor();
		out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
		err = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8);
	}
	
	private void check(String solution, int expectedExit, String expectedOut) throws Exception {
		validate(solution, "--check", write("g.uwg", GRAPH).getPath());
		assertEquals(expectedOut, out);
		assertEquals(expectedExit, exit);
	}
	
	@Test
	public void checkScoresTheLargerOfTheTwoWeightTotals() throws Exception {
		// edges 1+2 weigh 3, their mirrored edges 4+3 weigh 12
		check("12 1 2", 0, "g.uwg: OKAY [12]\n");
	}
	
	@Test
	public void checkRejectsWrongSolutions() throws Exception {
		// A tree on 3 nodes needs 2 edges, which rejects "3 1", and edge 5 is out of range because
		// there are only 4 edges.
		check("5 1 2", 2, "g.uwg: NOT OKAY [5 claimed; 12 verified]\n");
		check("3 1", 2, "g.uwg: NOT OKAY [wrong output]\n\tSolution spanning tree has 1 edges; expected 2.\n");
		check("6 1 5", 2, "g.uwg: NOT OKAY [wrong output]\n\tSolution references edge 5, graph has 4 edges.\n");
		check("9 1 4", 2, "g.uwg: NOT OKAY [wrong output]\n\tSolution spanning tree contains a loop containing edge 4.\n");
		check("twelve 1 2", 2, "g.uwg: NOT OKAY [parse error]\n");
	}
	
	@Test
	public void runVerifiesWhatTheCommandPrintsForTheInstance() throws Exception {
		File graph = write("g.uwg", GRAPH);
		write("g.uwg.sol", "12 1 2\n");
		// sh binds the appended instance path to $0, so the command prints g.uwg.sol.
		validate("", "--run", graph.getPath(), "sh", "-c", "cat \"$0.sol\"");
		assertEquals("g.uwg: OKAY [12]\n", out);
		assertEquals(0, exit);
		validate("", "--run", graph.getPath(), "sh", "-c", "exit 3");
		assertEquals("g.uwg: NOT OKAY [exit code 3]\n", out);
		assertEquals(2, exit);
		// more output, on stdout and on stderr, than a pipe holds
		validate("", "--run", graph.getPath(), "sh", "-c", "echo 12; yes '1 2' | head -n 40000; yes | head -c 100000 >&2");
		assertEquals("g.uwg: OKAY [12]\n", out);
	}
	
	@Test
	public void runStopsWaitingAtTheDeadline() throws Exception {
		long start = System.currentTimeMillis();
		File graph = write("g.uwg", GRAPH), alive = new File(graph + ".alive");
		// The background loop touches a file every 0.1 seconds and wait keeps the shell alive, so
		// only the deadline ends it.
		validate("", "--run", graph.getPath(), "sh", "-c", "(while :; do touch \"$0.alive\"; sleep 0.1; done) & wait");
		assertEquals("g.uwg: NOT OKAY [timeout]\n", out);
		assertEquals(2, exit);
		assertTrue(System.currentTimeMillis() - start < 30000);
		// the solver and what it started are killed, so the file they touch stays as it is
		long touched = alive.lastModified();
		Thread.sleep(1000);
		assertEquals(touched, alive.lastModified());
	}
	
	@Test
	public void runOnADirectoryRunsEachUwgFile() throws Exception {
		write("a.uwg", GRAPH);
		write("a.uwg.sol", "12 1 2\n");
		write("B.UWG", GRAPH);
		write("B.UWG.sol", "7 2 3\n");
		// B.UWG uses edges 2 and 3, mirrored by 3 and 2, so both totals are 2+4 = 6 and the claim
		// of 7 fails.
		validate("", "--run", tmp.getRoot().getPath(), "sh", "-c", "cat \"$0.sol\"");
		String[] lines = out.split("\n");
		// Output order is not fixed, so the lines are sorted; String order puts uppercase B before
		// lowercase a.
		Arrays.sort(lines);
		assertEquals(Arrays.asList("B.UWG: NOT OKAY [7 claimed; 6 verified]", "a.uwg: OKAY [12]"), Arrays.asList(lines));
		// One failing instance makes the whole run exit 2.
		assertEquals(2, exit);
	}
	
	@Test
	public void noOrAnUnknownActionPrintsTheUsage() throws Exception {
		validate("");
		assertTrue(err.startsWith("Specify an action"));
		assertEquals(1, exit);
		// An unknown action fails the same way and writes nothing to stdout.
		validate("", "--frob", "g.uwg");
		assertTrue(err.startsWith("Specify an action"));
		assertEquals("", out);
		assertEquals(1, exit);
	}
}
