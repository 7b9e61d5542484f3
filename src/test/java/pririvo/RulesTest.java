package pririvo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import main.Main;

import org.junit.Test;

public class RulesTest {

	@Test
	public void squaredErrorPercentageAndStoppingCriteria() {
		assertEquals(0.25 + 1.0, TrainingMetrics.squaredError(Arrays.asList(0.5, 1.0), Arrays.asList(1.0, 0.0)), 1e-9);

		List<Double> squaredErrors = Arrays.asList(0.5, 1.5);
		Main.O_MAX = 2.0;
		Main.O_MIN = 0.5;
		Main.output_initialized = true;
		assertEquals(100 * 1.5 / 4 * 2, TrainingMetrics.meanSquaredError(squaredErrors, 2, 2), 1e-9);
		Main.output_initialized = false;
		assertEquals(100.0 / 4 * 2, TrainingMetrics.meanSquaredError(squaredErrors, 2, 2), 1e-9);

		// An epoch's Etr empties the list and keeps the lowest Etr for the statistics
		TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.addAll(squaredErrors);
		Statistics.minimumMeanSquaredErrorOnTraining = 9999.0;
		assertEquals(50.0, TrainingMetrics.meanSquaredErrorForTrainingSet(2, 2), 1e-9);
		assertEquals(0, TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.size());
		assertEquals(50.0, Statistics.minimumMeanSquaredErrorOnTraining, 1e-9);
		TrainingMetrics.meanSquaredErrorForTrainingSet(2, 2);
		assertEquals(0.0, Statistics.minimumMeanSquaredErrorOnTraining, 1e-9);

		TrainingMetrics.Evas.clear();
		TrainingMetrics.Evas.addAll(Arrays.asList(3.0, 2.0, 2.5));
		assertEquals(2.0, TrainingMetrics.Eopt(), 1e-9);
		assertEquals(25.0, TrainingMetrics.Gl(2.5, TrainingMetrics.Eopt()), 1e-9);
		assertEquals(1000 * (6.0 / (3 * 1.0) - 1), TrainingMetrics.Pk(Arrays.asList(3.0, 2.0, 1.0)), 1e-9);
	}

	@Test
	public void dataRowsSplitByHeaderCounts() {
		DataContainer data = new DataContainer("data/example.dt");
		assertEquals(24, data.getTrainingSet().size());
		assertEquals(12, data.getValidationSet().size());
		assertEquals(12, data.getTestSet().size());
		// Rows 0 to 23 train, 24 to 35 validate, the rest test
		assertEquals(Arrays.asList(0.0, 1.0), data.getTrainingSet().get(Arrays.asList(0.63, 0.95)));
		assertEquals(Arrays.asList(0.0, 1.0), data.getValidationSet().get(Arrays.asList(0.55, 0.88)));
		assertEquals(Arrays.asList(1.0, 0.0), data.getValidationSet().get(Arrays.asList(0.64, 0.37)));
		assertEquals(Arrays.asList(0.0, 1.0), data.getTestSet().get(Arrays.asList(0.06, 0.51)));
	}
}
