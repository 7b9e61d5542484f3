package backpropagation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.Main;

import neuralNetwork.Layer;
import neuralNetwork.NeuralNetwork;
import neuralNetwork.Neuron;

import pririvo.TrainingMetrics;

/**
 * This class represents the backpropagation algorithm
 * 
 */
public class BackPropagation {

	/**
	 * neuralNetwork
	 */
	private NeuralNetwork neuralNetwork;

	/**
	 * minibatches to executing backpropagation
	 */
	private Map<List<Double>, List<Double>> trainingData;

	/**
	 * This attribute stores, for each Neuron, it's error
	 */
	private Map<Integer, Double> errors;

	/**
	 * structura que almacenará para cada conexión el momento
	 */
	private Map<String, Double> momentum;

	/**
	 * Constructor
	 * 
	 * @param neuralNetwork
	 * @param data
	 */
	public BackPropagation(NeuralNetwork neuralNetwork,
			Map<List<Double>, List<Double>> data) {
		if (neuralNetwork == null) {
			throw new IllegalArgumentException(
					"Backpropagation (constructor) : neural network can't be null.");
		} else if (data == null || data.isEmpty()) {
			throw new IllegalArgumentException(
					"Backpropagation (constructor) : data can't be null or empty.");
		} else {
			this.neuralNetwork = neuralNetwork;
			this.trainingData = data;
			this.momentum = new HashMap<String, Double>();
			this.errors = new HashMap<Integer, Double>();
		}
	}

	/**
	 * Calculate the inputs error (OUTPUT layer).
	 * 
	 * @param neuronState
	 * @param expectedValue
	 */
	private Double outputError(Double neuronState, Double expectedValue) {
		// The factor state * (1 - state) is the logistic derivative written through the neuron's
		// output. For example, state 0.8 and expected 1.0 give 0.8 * 0.2 * 0.2 = 0.032.
		return neuronState * (1 - neuronState) * (expectedValue - neuronState);
	}

	/**
	 * Calculate the inputs error (HIDDEN layer).
	 * 
	 * @param neuronState
	 * @param in
	 *            Array list with the multiplication of error and weights of the
	 *            upper layer.
	 */
	private Double hiddenNeuronError(Double neuronState, List<Double> in) {
		Double sum = 0.0;

		for (Double values : in) {
			sum = sum + values;
		}

		return sum * neuronState * (1 - neuronState);
	}

	/**
	 * Calculate the new apw, also includes the momentum calculations
	 * 
	 * @param previousWeight
	 * @param neuron
	 * @param target
	 * @param errorI
	 * @return
	 */
	private Double correctWeight(Double previousWeight, Neuron neuron,
			Neuron target, Double errorI) {

		// Momentum is keyed by the connection, "source,target", so each weight keeps its own
		// previous change. Before the first update there is none, so it starts at 0.0.
		String connection = neuron.getNumber() + "," + target.getNumber();
		if (!momentum.containsKey(connection)) {
			momentum.put(connection, 0.0);
		}

		// For example, rate 0.8, state 0.5, error 0.032 and a previous change of 0.1 give 0.0128 +
		// 0.015 = 0.0278, which is added to the weight and kept as the new momentum.
		Double momentumValue = Main.LEARNING_CONSTANT * neuron.getState()
				* errorI + Main.ALFAMOMENTUM
				* momentum.get(connection);

		momentum.put(connection, momentumValue);

		return previousWeight + momentumValue;
	}

	/**
	 * Processes a given mibatch (Dj)
	 * 
	 * @param inputData
	 * @param expectedOutput
	 */
	private void processDataInOutputLayer(List<Double> inputData,
			List<Double> expectedOutput) {
		Map<Neuron, Double> results = neuralNetwork.process(inputData);

		if (results.size() != expectedOutput.size()) {
			throw new IllegalArgumentException(
					"Backpropagation (processData) : the expectedOutput ("
							+ expectedOutput.size()
							+ ") hasn't the same size as output neurons ("
							+ results.size() + ")");
		}

		Double errorInOutputLayer = 0.0;
		// Calculates the OK, for each neuron of the OUTPUT layer.
		int i = 0;
		// The i-th expected value is paired with the i-th key in the result map's iteration order,
		// so that order has to match the order of expectedOutput.
		for (Neuron n : results.keySet()) {
			// Calculate the error for the N-th neuron of the OUTPUT layer.
			errorInOutputLayer = outputError(n.getState(),
					expectedOutput.get(i));
			// Stores this value on the map
			errors.put(n.getNumber(), errorInOutputLayer);
			i++;
			// Corrects the corresponding umbral weight.
			correctUmbralWeights(n, errorInOutputLayer);
		}
	}

	/**
	 * Correct the synapse weights between the layer [j-1] and [j] ANN structures
	 * 
	 * @param layerj
	 * @param layeri
	 */
	private void correctWeigths(Layer layerj, Layer layeri) {
		// For each neuron of the HIDDEN layer.
		for (Neuron nj : layerj.getNeurons()) {
			// Each product uses the weight read before it is overwritten, so the hidden error is
			// computed from the pre-update weights.
			List<Double> in = new ArrayList<Double>();
			// For each OUTPUT layer's neuron.
			for (Neuron ni : layeri.getNeurons()) {
				// Gets the weight between this layer's neurons.

				// Get's the previous weight
				Double weight = neuralNetwork.getWeight(nj, ni);
				// Get's the output error
				Double errorI = errors.get(ni.getNumber());

				// Adds the result from the multiplication to the 'in' list
				in.add(weight * errorI);

				// Calculates the updated weight in order to change it at the
				// synapse of the ANN
				Double newWeight = correctWeight(weight, nj, ni, errorI);

				// Changes the weight on the ANN
				neuralNetwork.setWeight(nj, ni, newWeight);
			}
			// If it's an hidden neuron and not an input neuron, checks if the
			// neuron has error.
			if (layerj.getLayerPosition() > 0) {
				// Calculates the hidden neuron error.
				Double errorJ = hiddenNeuronError(nj.getState(), in);
				// Corrects the umbral weight.
				correctUmbralWeights(nj, errorJ);
				// put the error in the map
				errors.put(nj.getNumber(), errorJ);
			}
		}
	}

	/**
	 * Correct the UMBRAL synapse weights between the layers [j] ANN structures
	 * and the N0 neuron
	 * 
	 * @param ni
	 * @param errorI
	 */
	private void correctUmbralWeights(Neuron ni, Double errorI) {
		// All thresholds use the one shared n0, each with its own momentum entry.
		Neuron n0 = NeuralNetwork.getN0();

		// Get the umbral synapse's weight.
		Double previousWeight = NeuralNetwork.getUmbralSynapse().getWeight(n0,
				ni);

		// Calculates the new weigth
		Double newWeight = correctWeight(previousWeight, n0, ni, errorI);

		// Changes the weight at the ANN
		NeuralNetwork.getUmbralSynapse().setWeight(n0, ni, newWeight);
	}

	/**
	 * This method corrects synapse weights and umbrals.
	 */
	public NeuralNetwork coachNeuralNetwork() {
		// Each entry is one sample and weights change after every sample. Equal input lists are
		// one key, so duplicates are kept only once.
		for (List<Double> inputData : trainingData.keySet()) {

			processDataInOutputLayer(inputData, trainingData.get(inputData));

			// Gets the number of layers within the network.
			Integer numberOfLayers = this.neuralNetwork.getNetwork().size();

			// Iterates through all the layers within the ANN, correcting
			// weights and umbrals.
			for (int i = numberOfLayers - 2; i >= 0; i--) {
				int nextLayer = i + 1;
				// Gets the upper and the current layers.
				Layer layeri = neuralNetwork.getNetwork().get(nextLayer);
				Layer layerj = neuralNetwork.getNetwork().get(i);

				correctWeigths(layerj, layeri);
			}

			// The sample is run again after the update, so the recorded error reflects the
			// corrected weights.
			Collection<Double> outputs = neuralNetwork.process(inputData).values();
			Double error = TrainingMetrics.squaredError(outputs, trainingData.get(inputData));

			TrainingMetrics.squaredErrorsForAnEpochOfTrainingSet.add(error);			
		}
		return neuralNetwork;
	}

}
