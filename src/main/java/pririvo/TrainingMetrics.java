package pririvo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import main.Main;

/**
 * Errors and early stopping criteria of the PROBEN1 rules. The lists are static and shared by
 * every run in the process.
 */
public class TrainingMetrics {

	public static List<Double> Evas = new ArrayList<Double>();
	public static List<Double> squaredErrorsForAnEpochOfTrainingSet = new ArrayList<Double>();

	/**
	 * The i-th output in the collection's order is paired with targets.get(i).
	 */
	public static Double squaredError(Collection<Double> outputs, List<Double> targets) {
		Double error = 0.0;
		int i = 0;
		for (Double output : outputs) {
			error = error + Math.pow(output - targets.get(i), 2);
			i++;
		}
		return error;
	}

	/**
	 * The squared error percentage: 100 * (O_MAX - O_MIN) / (outputs * examples) * sum. The range
	 * factor is 1 when the configuration gave no output range.
	 */
	public static Double meanSquaredError(List<Double> squaredErrors, Integer numberOfOutputs,
			Integer numberOfExamples) {
		Double range = 1.0;
		if (Main.output_initialized) {
			range = Main.O_MAX - Main.O_MIN;
		}
		Double sum = 0.0;
		for (Double error : squaredErrors) {
			sum = sum + error;
		}
		return 100 * range / (numberOfOutputs * numberOfExamples) * sum;
	}

	/**
	 * Etr of the epoch just run. The list is emptied for the next epoch.
	 */
	public static Double meanSquaredErrorForTrainingSet(Integer numberOfOutputs, Integer numberOfTrainingExamples) {
		Double Etr = meanSquaredError(squaredErrorsForAnEpochOfTrainingSet, numberOfOutputs, numberOfTrainingExamples);
		squaredErrorsForAnEpochOfTrainingSet.clear();

		if (Statistics.minimumMeanSquaredErrorOnTraining > Etr) {
			Statistics.minimumMeanSquaredErrorOnTraining = Etr;
		}
		return Etr;
	}

	/**
	 * The lowest validation error so far.
	 */
	public static Double Eopt() {
		return Collections.min(Evas);
	}

	/**
	 * Generalisation loss.
	 */
	public static Double Gl(Double Eva, Double Eopt) {
		return 100 * (Eva / Eopt - 1);
	}

	/**
	 * Training progress over a strip of k = Etrs.size() epochs.
	 */
	public static Double Pk(List<Double> Etrs) {
		Double sum = 0.0;
		for (Double Etr : Etrs) {
			sum = sum + Etr;
		}
		return 1000 * (sum / (Etrs.size() * Collections.min(Etrs)) - 1);
	}

}
