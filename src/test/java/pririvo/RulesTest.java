/*
 * Checks the training rules inside the test JVM: the TrainingMetrics formulas with hand-worked
 * numbers, the split of a data file into training, validation and test rows, a single
 * backpropagation step, and that building one network leaves another's outputs unchanged. The
 * tests assign Main's static O_MAX, O_MIN and output_initialized and TrainingMetrics' static
 * lists, so that state is shared with anything else run in the same JVM.
 */
package pririvo;

import static org.junit.Assert.assertEquals;

import backpropagation.BackPropagation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.Main;

import neuralNetwork.NeuralNetwork;
import neuralNetwork.Neuron;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void squaredErrorPercentageAndStoppingCriteria() {
		// (0.5 - 1)^2 + (1 - 0)^2 = 0.25 + 1.
		assertEquals(0.25 + 1.0, TrainingMetrics.squaredError(Arrays.asList(0.5, 1.0), Arrays.asList(1.0, 0.0)), 1e-9);

		List<Double> squaredErrors = Arrays.asList(0.5, 1.5);
		Main.O_MAX = 2.0;
		Main.O_MIN = 0.5;
		Main.output_initialized = true;
		// Range 2.0 - 0.5 = 1.5 and sum 0.5 + 1.5 = 2, so 100 * 1.5 / (2 * 2) * 2 = 75.
		assertEquals(100 * 1.5 / 4 * 2, TrainingMetrics.meanSquaredError(squaredErrors, 2, 2), 1e-9);
		Main.output_initialized = false;
		// With the flag off the range factor is 1, giving 100 / 4 * 2 = 50; the flag stays off for
		// the calls below.
		assertEquals(100.0 / 4 * 2, TrainingMetrics.meanSquaredError(squaredErrors, 2, 2), 1e-9);

		// An epoch's Etr empties the list and keeps the lowest Etr for the statistics
		TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.addAll(squaredErrors);
		Statistics.minimumMeanSquaredErrorOnTraining = 9999.0;
		assertEquals(50.0, TrainingMetrics.meanSquaredErrorForTrainingSet(2, 2), 1e-9);
		assertEquals(0, TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.size());
		assertEquals(50.0, Statistics.minimumMeanSquaredErrorOnTraining, 1e-9);
		// The list is now empty, so the sum and Etr are 0, which lowers the minimum again.
		TrainingMetrics.meanSquaredErrorForTrainingSet(2, 2);
		assertEquals(0.0, Statistics.minimumMeanSquaredErrorOnTraining, 1e-9);

		// The list is static and may still hold values from other tests.
		TrainingMetrics.Evas.clear();
		TrainingMetrics.Evas.addAll(Arrays.asList(3.0, 2.0, 2.5));
		assertEquals(2.0, TrainingMetrics.Eopt(), 1e-9);
		// Eopt is 2.0, so 100 * (2.5 / 2.0 - 1) = 25.
		assertEquals(25.0, TrainingMetrics.Gl(2.5, TrainingMetrics.Eopt()), 1e-9);
		// Sum 6 over k = 3 epochs with minimum 1 gives 1000 * (2 - 1) = 1000.
		assertEquals(1000 * (6.0 / (3 * 1.0) - 1), TrainingMetrics.Pk(Arrays.asList(3.0, 2.0, 1.0)), 1e-9);
	}

	@Test
	public void dataRowsSplitByHeaderCounts() throws Exception {
		DataContainer data = new DataContainer("data/example.dt");
		assertEquals(24, data.getTrainingSet().size());
		assertEquals(12, data.getValidationSet().size());
		assertEquals(12, data.getTestSet().size());
		// Rows 0 to 23 train, 24 to 35 validate, the rest test
		assertEquals(Arrays.asList(0.0, 1.0), data.getTrainingSet().get(Arrays.asList(0.63, 0.95)));
		assertEquals(Arrays.asList(0.0, 1.0), data.getValidationSet().get(Arrays.asList(0.55, 0.88)));
		assertEquals(Arrays.asList(1.0, 0.0), data.getValidationSet().get(Arrays.asList(0.64, 0.37)));
		assertEquals(Arrays.asList(0.0, 1.0), data.getTestSet().get(Arrays.asList(0.06, 0.51)));

		// Boolean and real columns both count, boolean first
		File mixed = folder.newFile("mixed.dt");
		// One training row: boolean input 1, real input 0.5, boolean output 0, real output 0.25.
		Files.writeString(mixed.toPath(), "bool_in=1\nreal_in=1\nbool_out=1\nreal_out=1\n"
				+ "training_examples=1\nvalidation_examples=0\ntest_examples=0\n1 0.5 0 0.25\n");
		assertEquals(Arrays.asList(0.0, 0.25), new DataContainer(mixed.getPath()).getTrainingSet().get(Arrays.asList(1.0, 0.5)));
	}

	@Test
	public void eachWeightAndThresholdMovesByItsOwnError() {
		// One input neuron feeding two output neurons directly.
		NeuralNetwork network = new NeuralNetwork(1, 2);
		List<Double> input = Arrays.asList(0.5);
		List<Double> targets = Arrays.asList(1.0, 0.0);
		List<Neuron> outputs = new ArrayList<Neuron>(network.process(input).keySet());
		Neuron in = network.getNetwork().get(0).getNeurons().get(0);
		// States, weights and thresholds are recorded before training so each update can be
		// recomputed.
		List<Double> states = new ArrayList<Double>(), weights = new ArrayList<Double>(), thresholds = new ArrayList<Double>();
		for (Neuron out : outputs) {
			states.add(out.getState());
			weights.add(network.getWeight(in, out));
			// Each threshold is the weight from neuron N0 to the output in the threshold synapse.
			thresholds.add(NeuralNetwork.getUmbralSynapse().getWeight(NeuralNetwork.getN0(), out));
		}
		Map<List<Double>, List<Double>> data = new HashMap<List<Double>, List<Double>>();
		data.put(input, targets);
		new BackPropagation(network, data).coachNeuralNetwork();
		// Training appends squared errors to the static list, which is emptied so other tests
		// start clean.
		TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.clear();

		// With no earlier change, each update is rate * source state * the target's own error
		for (int i = 0; i < outputs.size(); i++) {
			Double state = states.get(i);
			// The sigmoid's derivative state * (1 - state) times the output's error, scaled by the
			// learning constant.
			Double change = Main.LEARNING_CONSTANT * state * (1 - state) * (targets.get(i) - state);
			assertEquals(weights.get(i) + change * in.getState(), network.getWeight(in, outputs.get(i)), 1e-12);
			// N0's state is 1.0, so the threshold moves by the change alone.
			assertEquals(thresholds.get(i) + change, NeuralNetwork.getUmbralSynapse().getWeight(NeuralNetwork.getN0(), outputs.get(i)), 1e-12);
		}
	}

	@Test
	public void anotherNetworkLeavesTheFirstUnchanged() {
		NeuralNetwork first = new NeuralNetwork(2, 2);
		List<Double> outputs = new ArrayList<Double>(first.process(Arrays.asList(0.3, 0.7)).values());
		// Building a second network creates more neurons; the first network's outputs, compared in
		// the same order, must stay equal.
		new NeuralNetwork(2, 1, 3, 2);
		assertEquals(outputs, new ArrayList<Double>(first.process(Arrays.asList(0.3, 0.7)).values()));
	}
}
