/*
 * Checks solutions from the command line: --check reads one solution from standard input against a
 * graph file, and --run launches a solver command on each graph file under a time limit and checks
 * what it prints. Each file gets one status line. The exit code is 0 when every check passed, 2
 * when any failed, and 1 for a usage error.
 */
package dk.lorravo.mfmst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Validator {
	
	/**
	 * Wall-clock limit per run in milliseconds, since it is added to System.currentTimeMillis().
	 */
	public static final int DEADLINE = 20500;
	
	public static void main(String[] args) throws IOException, InterruptedException {
		boolean ok = true;
		// args[1] is the graph file or directory for both actions.
		File path = args.length > 1 ? new File(args[1]) : null;
		if (args.length >= 3 && args[0].equals("--run")) {
			// The solver command is args[2] onward, with the input path appended as its last
			// argument.
			List<String> command = new ArrayList<String>(args.length);
			for (int i = 2; i < args.length; i++)
				command.add(args[i]);
			// placeholder for the input file path, filled in per run
			command.add("");
			
			if (path.isDirectory()) {
				// Only names ending in .uwg, in any case, are run; one failure sets ok to false,
				// but the remaining files still run.
				for (File file : path.listFiles())
					if (file.getName().matches(".*\\.[Uu][Ww][Gg]$"))
						if (!runAndVerifySolution(command,file,DEADLINE))
							ok = false;
			} else {
				if (!runAndVerifySolution(command,path,DEADLINE))
					ok = false;
			}
		} else if (args.length >= 2 && args[0].equals("--check")) {
			System.out.print(path.getName() + ": ");
			ok = verifySolution(new UWG(new FileReader(path)), System.in);
		} else {
			System.err.println("Specify an action to perform using command line arguments:\n");
			
			System.err.println("--check input.swg\n\t" +
					"Reads a solution from standard input, and verifies that it is consistent with the specified UWG file.\n");
			
			System.err.println("--run input.swg command...\n\t" +
					"Runs the specified command on the specified UWG file; verifies that the " +
					"solution the command writes to standard output is consistent with the problem instance.\n");
			
			System.err.println("--run directory command...\n\t" +
					"Runs the specified command on each UWG file in the specified directory; verifies that the " +
					"solution the command writes to standard output is consistent with the problem instance.\n");
			
			System.err.println("Some examples:\n\t" +
					"java -jar validator.jar --check test02.uwg < test02.solution\n\t" +
					"java -jar validator.jar --run test02.uwg java --jar my-solution.jar\n\t" +
					"java -jar validator.jar --run . java --jar my-solution.jar");
			
			System.exit(1);
		}
		System.exit(ok ? 0 : 2);
	}
	
	/**
	 * Builds the solution from ins and compares its claimed score with the one evaluate computes.
	 * Rule breaks and missing or non-numeric tokens are printed as NOT OKAY and return false
	 * instead of propagating.
	 */
	private static boolean verifySolution(UWG inst, InputStream ins) {
		try {
			MFMST solution = new MFMST(new InputStreamReader(ins));
			long score = inst.evaluate(solution);
			System.out.println(score == solution.score ? "OKAY [" + score + "]" :
				"NOT OKAY [" + solution.score + " claimed; " + score + " verified]");
			return score == solution.score;
		} catch (InvalidSolutionException e) {
			System.out.println("NOT OKAY [wrong output]\n\t" + e.getMessage());
			return false;
		} catch (NoSuchElementException e) {
			System.out.println("NOT OKAY [parse error]");
			return false;
		}
	}
	
	private static boolean runAndVerifySolution(List<String> command, File input, int timeout) throws IOException {
		UWG inst = new UWG(new FileReader(input));
		// Overwrites the trailing slot, so the same command list is reused across files.
		command.set(command.size()-1, input.getCanonicalPath());
		// The solution goes to a file and stderr is dropped, so no full pipe can stall the child.
		File output = File.createTempFile("solution", ".txt");
		output.deleteOnExit();
		final Process child = new ProcessBuilder(command).redirectOutput(output)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The clock starts only after the process has been launched.
		long deadline = System.currentTimeMillis() + timeout;
		System.out.print(input.getName() + ": ");
		System.out.flush();
		// The wait runs on a separate thread so that the main thread can stop waiting at the
		// deadline by joining with a timeout.
		Thread watcher = new Thread() {
			@Override
			public void run() {
				try {
					child.waitFor();
				} catch (InterruptedException e) {}
			}
		}; watcher.start();
		// Loops because join can return early on an interrupt; the wait is kept at least 1 ms,
		// since join(0) would wait with no limit.
		while (watcher.isAlive() && System.currentTimeMillis() < deadline) {
			try {
				watcher.join(Math.max(1, deadline-System.currentTimeMillis()));
			} catch (InterruptedException e) { }
		}
		// Wakes the watcher if the child is still running, so it does not stay blocked in waitFor.
		watcher.interrupt();
		try {
			// exitValue() throws if the child is still running
			if (child.exitValue() != 0) {
				System.out.printf("NOT OKAY [exit code %d]\n", child.exitValue());
				return false;
			} else {
				// The output file is read only after the child has exited with code 0.
				return verifySolution(inst, new FileInputStream(output));
			}
		} catch (IllegalThreadStateException e) {
			// A solver still running at the deadline is killed, with what it started.
			child.descendants().forEach(ProcessHandle::destroyForcibly);
			child.destroyForcibly();
			System.out.println("NOT OKAY [timeout]");
			return false;
		}
	}
}
