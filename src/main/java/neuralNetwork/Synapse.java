/*
 * Stores the weighted connections from each neuron of a source layer to every neuron of a target
 * layer, keyed by neuron number. For each source neuron it keeps a list of target numbers and a
 * weight list at matching indices, so a weight is found at the position of the target in the first
 * list. A negative source layer position switches to threshold mode, where key 0 feeds every
 * neuron numbered from 1 up to the count created so far.
 */
package neuralNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Synapse {

	/**
	 * Maps a source neuron number to its target neuron numbers; each list lines up, index by
	 * index, with the list under the same key in weights.
	 */
	private Map<Integer, List<Integer>> synapses;
	private Map<Integer, List<Double>> weights;
	private Integer layerNumber;
	private Layer layerOutput;
	private Layer layerInput;

	/**
	 * targetLayer may be null only in threshold mode, because the regular branch reads its
	 * neurons. Threshold mode leaves layerOutput and layerInput null.
	 */
	public Synapse(Layer sourceLayer, Layer targetLayer) {
		this.synapses = new HashMap<Integer, List<Integer>>();
		this.weights = new HashMap<Integer, List<Double>>();

		if (sourceLayer.getLayerPosition() >= 0) {
			for (Neuron n : sourceLayer.getNeurons()) {
				List<Integer> neighbours = new ArrayList<Integer>();
				List<Double> associatedWeights = new ArrayList<Double>();
				for (Neuron n1 : targetLayer.getNeurons()) {
					neighbours.add(n1.getNumber());
					associatedWeights.add(randomWeight());
				}
				this.synapses.put(n.getNumber(), neighbours);
				this.weights.put(n.getNumber(), associatedWeights);
			}
			this.layerNumber = sourceLayer.getLayerPosition();
			this.layerInput = targetLayer;
			this.layerOutput = sourceLayer;
		}

		else {
			// Threshold layer: neuron 0 connects to every neuron created so far
			List<Integer> neighbours = new ArrayList<Integer>();
			List<Double> associatedWeights = new ArrayList<Double>();

			// Only numbers 1 to numberOfNeuronsCreated() are covered. A neuron created later gets
			// no threshold weight, so getWeight returns null for it. Neurons that the shared
			// threshold synapse already covers keep their weights, so earlier networks stay as
			// they are.
			List<Double> previous = NeuralNetwork.getUmbralSynapse() == null ? new ArrayList<Double>()
					: NeuralNetwork.getUmbralSynapse().getWeights(NeuralNetwork.getN0());
			for (int i = 1; i <= Neuron.numberOfNeuronsCreated(); i++) {
				neighbours.add(i);
				associatedWeights.add(i <= previous.size() ? previous.get(i - 1) : randomWeight());
			}

			this.synapses.put(0, neighbours);
			this.weights.put(0, associatedWeights);
			this.layerNumber = -1;
		}

	}

	/**
	 * Returns a value in (-0.1, 0.1). The magnitude is Math.random() / 10, and the sign is
	 * negative when Math.random() * 10 rounds to an odd number; for example 0.37 gives 3.7, which
	 * rounds to 4 and stays positive.
	 */
	private Double randomWeight() {
		Long bin = Math.round(Math.random() * 10) % 2;
		Double number = Math.random() / 10;

		if (bin == 1) {
			number = number * -1;
		}

		return number;

	}

	/**
	 * Throws IllegalArgumentException, rather than returning false, when outputNeuron is not a
	 * source in this synapse.
	 */
	private Boolean areNeighbours(Neuron outputNeuron, Neuron inputNeuron) {
		if (!this.synapses.containsKey(outputNeuron.getNumber())) {
			throw new IllegalArgumentException("Synapses (areNeighbours) : the outputNeuron ("
					+ outputNeuron.getNumber() + ") dosen't belongs to this layer (" + this.layerNumber + ")");
		}
		List<Integer> neighbour = this.synapses.get(outputNeuron.getNumber());
		return neighbour.contains(inputNeuron.getNumber());
	}

	/**
	 * Returns null when outputNeuron is a source here but is not connected to inputNeuron.
	 */
	public Double getWeight(Neuron outputNeuron, Neuron inputNeuron) {
		Double weight = null;
		if (this.areNeighbours(outputNeuron, inputNeuron)) {
			List<Integer> neighbour = this.synapses.get(outputNeuron.getNumber());
			List<Double> weights = this.weights.get(outputNeuron.getNumber());
			int index = neighbour.indexOf(inputNeuron.getNumber());
			weight = weights.get(index);
		}

		return weight;

	}

	public void setWeight(Neuron outputNeuron, Neuron inputNeuron, Double newWeight) {

		if (this.areNeighbours(outputNeuron, inputNeuron)) {
			List<Integer> neighbour = this.synapses.get(outputNeuron.getNumber());
			List<Double> weights = this.weights.get(outputNeuron.getNumber());
			int index = neighbour.indexOf(inputNeuron.getNumber());
			weights.set(index, newWeight);

		}
	}

	public Boolean belongsHere(Neuron neuron) {
		return this.synapses.containsKey(neuron.getNumber());
	}

	public Set<Integer> getNeuronsInSynapse() {
		return this.synapses.keySet();
	}

	/**
	 * Returns the stored list itself, so changes to it change this synapse; when n is not a source
	 * it returns a new empty list.
	 */
	public List<Double> getWeights(Neuron n) {
		List<Double> weights = new ArrayList<Double>();
		if (this.belongsHere(n)) {
			weights = this.weights.get(n.getNumber());
		}
		return weights;
	}

	public Layer getLayerOutput() {
		return layerOutput;
	}

	public Layer getLayerInput() {
		return layerInput;
	}

}
