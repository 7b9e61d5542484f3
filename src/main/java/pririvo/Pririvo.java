/*
 * Drives training with early stopping, then testing, for one network and one data file. Each epoch
 * retrains the network on the training set through BackPropagation and records its training error.
 * Every Main.STRIP epochs it measures the validation error, keeps the best network seen so far in
 * Statistics and checks the stop rule. testingProcess then scores a given network on the test set
 * and writes the results into Statistics.
 */
package pririvo;

import backpropagation.BackPropagation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import main.Main;

import neuralNetwork.NeuralNetwork;

public class Pririvo {

	private DataContainer data;
	private NeuralNetwork neuralNetwork;

	public Pririvo(NeuralNetwork neuralNetwork, String dataFile) throws IOException {
		this.data = new DataContainer(dataFile);
		this.neuralNetwork = neuralNetwork;
	}

	/**
	 * A new BackPropagation is built every epoch, and the network it returns replaces the current
	 * one.
	 */
	private Double processAnEpoch() {
		BackPropagation backPropagation = null;
		try {
			backPropagation = new BackPropagation(this.neuralNetwork, this.data.getTrainingSet());
		} catch (Exception e) {
			System.out.println("Error has ocurred!");
		}
		this.neuralNetwork = backPropagation.coachNeuralNetwork();

		Double Etr = TrainingMetrics.meanSquaredErrorForTrainingSet(
				this.neuralNetwork.getOutputLayer().getNumberOfNeurons(),
				this.data.getNumberOfTrainingExamples());

		return Etr;

	}

	/**
	 * Runs at most Main.MAX_EPOCHS - 1 epochs, since epoch starts at 1. The returned
	 * Statistics.bestNN is set only by a validation round whose Eva beats the stored best.
	 */
	public NeuralNetwork trainingProcess() {
		System.out.println("");
		System.out.print("- Training the network (epochs course):");
		Integer epoch = 1;
		List<Double> Etrs = new ArrayList<Double>();
		while (epoch < Main.MAX_EPOCHS) {
			System.out.print("..." + epoch);
			Double Etr = this.processAnEpoch();
			Etrs.add(Etr);
			if (epoch % Main.STRIP == 0) {
				Double Eva = this.iterateOverTheValidationSet();
				Double Eopt = TrainingMetrics.Eopt();
				Double Gl = TrainingMetrics.Gl(Eva, Eopt);
				Double Pk = TrainingMetrics.Pk(Etrs);

				if (Statistics.bestEva > Eva) {
					Statistics.bestNN = this.neuralNetwork;
					Statistics.bestEva = Eva;
					Statistics.epochToReachBestNN = epoch;
				}

				Statistics.overfit = Gl;

				// A break skips the increment, so the recorded total is the epoch where training
				// stopped; a full run ends with Main.MAX_EPOCHS.
				if (this.stopAlgorithm(Gl, Pk))
					break;
				// Clearing after each round means Pk sees only the training errors of the latest
				// strip of epochs.
				Etrs.clear();
			}
			epoch++;
		}

		Statistics.totalEpochsToFinishTraining = epoch;
		System.out.println("");
		System.out.println("- Training has finish !");
		System.out.println("- A file txt with the training statistics has been created in the same root of this file.");
		return Statistics.bestNN;
	}

	private Double iterateOverTheValidationSet() {
		List<Double> squaredErrors = new ArrayList<Double>();

		for (List<Double> validationInputs : this.data.getValidationSet().keySet()) {
			List<Double> targetOutputs = this.data.getValidationSet().get(validationInputs);
			// values() is a view of the map that process reuses, so it must be used up before the
			// next process call overwrites it.
			Collection<Double> outputs = this.neuralNetwork.process(validationInputs).values();

			Double error = TrainingMetrics.squaredError(outputs, targetOutputs);
			squaredErrors.add(error);
		}
		Double Eva = TrainingMetrics.meanSquaredError(squaredErrors, this.neuralNetwork.getOutputLayer().getNumberOfNeurons(),
				this.data.getNumberOfValidationExamples());
		TrainingMetrics.Evas.add(Eva);

		if (Statistics.minimumMeanSquaredErrorOnValidation > Eva) {
			Statistics.minimumMeanSquaredErrorOnValidation = Eva;
		}

		return Eva;
	}

	/**
	 * Either condition alone is enough to stop: Gl above Main.STRIP or Pk below Main.Pk_MIN.
	 */
	private Boolean stopAlgorithm(Double Gl, Double Pk) {
		Boolean stop = false;

		if (Gl > Main.STRIP)
			stop = true;
		if (Pk < Main.Pk_MIN)
			stop = true;

		return stop;
	}

	public void testingProcess(NeuralNetwork network) {
		System.out.println("");
		System.out.print("- Testing the network");
		List<Double> squaredErrors = new ArrayList<Double>();
		Integer numberOfOutputsNeuron = 0;
		Integer numberOfExamples = this.data.getTestSet().size();
		for (List<Double> inputs : this.data.getTestSet().keySet()) {
			System.out.print("...");
			Collection<Double> outputs = network.process(inputs).values();
			List<Double> targets = this.data.getTestSet().get(inputs);

			Statistics.calculateFaliuresClassifying(outputs, targets);

			squaredErrors.add(TrainingMetrics.squaredError(outputs, targets));
			// Taken from the last example; with an empty test set it stays 0.
			numberOfOutputsNeuron = outputs.size();
		}
		System.out.println("");
		System.out.print("- Testing has finished !");
		System.out.println("");

		Statistics.meanSquaredErrorPercentageAtMiniumValidationError = TrainingMetrics
				.meanSquaredError(squaredErrors, numberOfOutputsNeuron, numberOfExamples);

	}
}
