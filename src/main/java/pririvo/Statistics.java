/*
 * Holds run-wide results as static fields that training and testing write; the large starting
 * error values let the first measured error replace them.
 */
package pririvo;

import java.util.Collection;
import java.util.List;

import neuralNetwork.NeuralNetwork;

public class Statistics {

	// Training
	public static Double minimumMeanSquaredErrorOnTraining = 9999.0;
	public static Integer numberOfTrainingExamples = 0;

	// Validation
	public static Double minimumMeanSquaredErrorOnValidation = 99999.0;
	public static Integer numberOfValidationExamples = 0;

	public static Integer totalEpochsToFinishTraining = 0;
	public static Double overfit = 0.0;

	public static Integer epochToReachBestNN = 0;
	public static NeuralNetwork bestNN = null;
	public static Double bestEva = 9999.0;

	// Test
	public static Double meanSquaredErrorPercentageAtMiniumValidationError = 0.0;
	public static Integer faliuresClassifying = 0;
	public static Integer numberOFTestElements = 0;

	/**
	 * Counts an example once when any output, rounded to the nearest integer, differs from its
	 * target at the same position. For example, outputs 0.4 and 0.6 against targets 1 and 0 round
	 * to 0 against 1 at the first position, which adds one.
	 */
	public static void calculateFaliuresClassifying(Collection<Double> outputs, List<Double> targets) {
		int i = 0;
		for (Double output : outputs) {
			Integer roundedOutputValue = (int) Math.round(output);
			Integer roundedTargetValue = (int) Math.round(targets.get(i));
			if (roundedOutputValue != roundedTargetValue) {
				Statistics.faliuresClassifying++;
				break;
			}
			i++;
		}

	}

}
