/*
 * Runs the nn command-line program end to end and checks what it prints and the files it writes.
 * Each run is a separate JVM started in a temporary folder. The tests cover help and invalid
 * arguments, the default configuration file, the weight file for each topology form, training with
 * early stopping, testing, the combined create-train-test option and the refusal of a faulty
 * configuration.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job runs as its own process in a new folder holding the example data, as the launcher
 * starts it: neurons are numbered afresh in each run, so a stored network only loads in a new run.
 */
public class JobsTest {

	/**
	 * Text that every rejected command line is expected to print.
	 */
	private static final String INVALID = "choose a valid option";

	/**
	 * TemporaryFolder gives each test a new empty folder and deletes it afterwards, so files
	 * written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@Before
	public void copyData() throws IOException {
		dir = folder.getRoot();
		// The source path is resolved against the test process's working directory, so tests must
		// run from the project root.
		Files.copy(new File("data/example.dt").toPath(), new File(dir, "example.dt").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Builds the command from the running JRE's java and the compiled classes under
	 * target/classes, so those classes must be built first, followed by "nn" and the given
	 * arguments.
	 */
	private String nn(String... args) throws Exception {
		String[] command = new String[args.length + 5];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = new File("target/classes").getAbsolutePath();
		command[3] = "main.Main";
		command[4] = "nn";
		System.arraycopy(args, 0, command, 5, args.length);
		// Merging stderr into stdout lets error messages be matched in the returned text as well.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Reading to end of stream before waitFor keeps the child from blocking on a full output
		// pipe.
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	private String read(String name) throws IOException {
		return Files.readString(new File(dir, name).toPath());
	}

	private int count(String text, String part) {
		// Pattern.quote makes "$ " match literally, and limit -1 keeps trailing empty pieces, so n
		// matches give n+1 pieces; "a$ b$ " splits into "a", "b" and "", giving 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void helpAndInvalidOptions() throws Exception {
		assertTrue(nn("-help").contains("nn User's manual"));
		assertTrue(nn("-bogus").contains(INVALID));
		// A topology without a network name is rejected like an unknown option.
		assertTrue(nn("-new", "2,2").contains(INVALID));
		assertTrue(nn().contains(INVALID));
	}

	@Test
	public void createDefaultConfigFile() throws Exception {
		nn("create_default_config_file");
		String config = read("configuration.txt");
		for (String key : new String[] { "ALFAMOMENTUM", "LEARNING_CONSTANT", "STRIP", "Pk_MIN", "MAX_EPOCHS",
				"O_MAX", "O_MIN" }) {
			// Each key must appear exactly once with its " = " separator.
			assertEquals(key, 1, count(config, key + " = "));
		}
	}

	@Test
	public void newWritesEachTopology() throws Exception {
		nn("-new", "4,2", "a");
		nn("-new", "4,1,3,2", "b");
		nn("-new", "4,2,[3,5],2", "c");
		// The bracketed single size must give the same layers as the plain form used for b.
		nn("-new", "4,1,[3],2", "d");
		String a = read("a.txt"), b = read("b.txt"), c = read("c.txt");
		assertTrue(a.contains("Trained status = false"));
		// The threshold neuron 0 sits on layer -1, inputs are numbered 2 to 5 and outputs 6 and 7,
		// each mapped to its state of 1.0.
		assertTrue(a.contains("# -1 {0=1.0}\n# 0 {2=1.0, 3=1.0, 4=1.0, 5=1.0}\n# 1 {6=1.0, 7=1.0}\n"));
		assertTrue(b.contains("# 1 {6=1.0, 7=1.0, 8=1.0}\n# 2 {9=1.0, 10=1.0}\n"));
		assertTrue(c.contains("# 2 {9=1.0, 10=1.0, 11=1.0, 12=1.0, 13=1.0}\n# 3 {14=1.0, 15=1.0}\n"));
		assertTrue(read("d.txt").contains("# 1 {6=1.0, 7=1.0, 8=1.0}\n# 2 {9=1.0, 10=1.0}\n"));
		// Connections plus one threshold line for every hidden and output neuron
		assertEquals(4 * 2 + 2, count(a, "$ "));
		// 4*3 + 3*2 connections plus 5 thresholds for 3 hidden and 2 output neurons.
		assertEquals(4 * 3 + 3 * 2 + 5, count(b, "$ "));
		// 4*3 + 3*5 + 5*2 = 37 connections plus 10 thresholds for 3 + 5 + 2 neurons.
		assertEquals(4 * 3 + 3 * 5 + 5 * 2 + 10, count(c, "$ "));
	}

	@Test
	public void trainStopsAndStoresTrainedNetwork() throws Exception {
		nn("-new", "2,1,3,2", "net");
		nn("-train", "net.txt", "example.dt");
		assertTrue(read("net.txt").contains("Trained status = true"));
		String statistics = read("net_statistics.txt");
		Matcher epochs = Pattern.compile("Total epochs = (\\d+)").matcher(statistics);
		assertTrue(epochs.find());
		// Fewer than 3000 epochs means an early stopping criterion ended training.
		assertTrue(Integer.parseInt(epochs.group(1)) < 3000);
		assertFalse(statistics.contains("Training minimum mean squared error = 9999.0"));
		assertFalse(statistics.contains("Validation minimum mean squared error = 99999.0"));
		// A network already marked trained is refused, with the message matched exactly as
		// printed.
		assertTrue(nn("-train", "net.txt", "example.dt").contains("is alredy trained"));
	}

	@Test
	public void testNeedsATrainedNetwork() throws Exception {
		nn("-new", "2,2", "net");
		assertTrue(nn("-test", "net.txt", "example.dt").contains("need's to be trained"));
		nn("-train", "net.txt", "example.dt");
		nn("-test", "net.txt", "example.dt");
		String statistics = read("net_statistics.txt");
		// Index 2 of the split is the text after the second heading.
		assertEquals(2, count(statistics, "TESTING STATISTICS"));
		String testing = statistics.split("TESTING STATISTICS")[2];
		assertTrue(testing.contains("Testing examples = 12\n"));
		assertFalse(testing.contains("Mean squared error = 0.0\n"));
	}

	@Test
	public void cttTrainsTestsAndStores() throws Exception {
		// One run creates, trains and tests, so the statistics hold exactly one section of each
		// kind.
		nn("-ctt", "2,2,[3,2],2", "c", "example.dt");
		assertTrue(read("c.txt").contains("Trained status = true"));
		String statistics = read("c_statistics.txt");
		assertEquals(1, count(statistics, "TRAINING STATISTICS"));
		assertEquals(1, count(statistics, "TESTING STATISTICS"));
		// The configuration file missing, its defaults are written and used in the same run
		assertTrue(statistics.contains("O_max and O_min = 0.0, 0.0"));
		// A later test run appends another testing section to the same statistics file.
		assertFalse(nn("-test", "c.txt", "example.dt").contains("need's to be trained"));
		assertEquals(2, count(read("c_statistics.txt"), "TESTING STATISTICS"));
	}

	@Test
	public void configurationLackingAKeyOrUnparsableRunsNoOption() throws Exception {
		// STRIP is absent here, and the second configuration adds it with a non-numeric value.
		String lacking = "ALFAMOMENTUM = 0.15\nLEARNING_CONSTANT = 0.8\nPk_MIN = 0.1\nMAX_EPOCHS = 3000\nO_MAX = 0.0\nO_MIN = 0.0\n";
		for (String config : new String[] { lacking, lacking + "STRIP = five\n" }) {
			Files.writeString(new File(dir, "configuration.txt").toPath(), config);
			assertTrue(nn("-new", "2,2", "net").contains("Error reading config file"));
			assertFalse(new File(dir, "net.txt").exists());
			// Unlike a missing file, a faulty one is left as written and no network file is
			// created.
			assertEquals(config, read("configuration.txt"));
		}
	}
}
