/*
 * Builds a fully connected feed-forward network as an ordered list of layers, with one Synapse for
 * each pair of neighbouring layers, and runs input vectors forward through it. process loads each
 * input value into a first-layer neuron. It then fills each later layer from the one before,
 * adding the threshold neuron n0 and its weight from the threshold synapse to every sum. The
 * threshold neuron, layer and synapse are static, so all networks share them, and each constructor
 * rebuilds the synapse only after creating its own layers.
 */
package neuralNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeuralNetwork {

	/**
	 * Layers in feed-forward order: index 0 is the input layer and the last index is the output
	 * layer.
	 */
	private List<Layer> network;
	/**
	 * Index i holds the synapse from network.get(i) to network.get(i + 1); processTwoLayers picks
	 * a synapse by this index.
	 */
	private List<Synapse> synapses;
	private static Neuron n0 = new Neuron();
	private static Layer UmbralLayer = new Layer(1, -1);
	private static Synapse UmbralSynapse = null;
	/**
	 * Reused by every process call: entries keyed by output neuron are overwritten, and callers
	 * get this same map back, so an earlier result changes when process runs again.
	 */
	private Map<Neuron, Double> results;

	public NeuralNetwork(int input, int output) {
		this.network = new ArrayList<Layer>();
		this.synapses = new ArrayList<Synapse>();
		this.results = new HashMap<Neuron, Double>();

		Layer layer0 = new Layer(input, 0);
		Layer layer1 = new Layer(output, 1);

		this.network.add(layer0);
		this.network.add(layer1);

		Synapse synapse = new Synapse(layer0, layer1);
		this.synapses.add(synapse);

		// This runs after all layers exist, so every neuron created so far gets a threshold
		// weight. Each new network replaces this shared static synapse but keeps its weights.
		NeuralNetwork.UmbralSynapse = new Synapse(NeuralNetwork.UmbralLayer, null);

	}

	/**
	 * With hiddenLayers 0 this gives the two-layer shape of the first constructor; input 8,
	 * hiddenLayers 2, hiddenNeurones 5 and output 2 give layers of 8, 5, 5 and 2 neurons joined by
	 * three synapses.
	 */
	public NeuralNetwork(int input, int hiddenLayers, int hiddenNeurones, int output) {
		this.network = new ArrayList<Layer>();
		this.synapses = new ArrayList<Synapse>();
		this.results = new HashMap<Neuron, Double>();

		int layerNumber = 0;
		Layer layer0 = new Layer(input, layerNumber);
		this.network.add(layer0);

		while (layerNumber < hiddenLayers) {
			layerNumber++;
			Layer layerHidden = new Layer(hiddenNeurones, layerNumber);
			this.network.add(layerHidden);
			Synapse synapse = new Synapse(this.network.get(layerNumber - 1), this.network.get(layerNumber));
			this.synapses.add(synapse);
		}

		layerNumber++;
		Layer layerf = new Layer(output, layerNumber);
		this.network.add(layerf);
		Synapse synapse = new Synapse(this.network.get(layerNumber - 1), this.network.get(layerNumber));
		this.synapses.add(synapse);

		NeuralNetwork.UmbralSynapse = new Synapse(NeuralNetwork.UmbralLayer, null);
	}

	/**
	 * hiddenNeurones[k] sizes hidden layer k + 1, so the array needs at least hiddenLayers entries
	 * or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public NeuralNetwork(int input, int hiddenLayers, int[] hiddenNeurones, int output) {
		this.network = new ArrayList<Layer>();
		this.synapses = new ArrayList<Synapse>();
		this.results = new HashMap<Neuron, Double>();

		int layerNumber = 0;

		Layer layer0 = new Layer(input, layerNumber);
		this.network.add(layer0);

		while (layerNumber < hiddenLayers) {
			layerNumber++;
			Layer layerHidden = new Layer(hiddenNeurones[layerNumber - 1], layerNumber);
			this.network.add(layerHidden);
			Synapse synapse = new Synapse(this.network.get(layerNumber - 1), this.network.get(layerNumber));
			this.synapses.add(synapse);
		}

		layerNumber++;
		Layer layerf = new Layer(output, layerNumber);
		this.network.add(layerf);
		Synapse synapse = new Synapse(this.network.get(layerNumber - 1), this.network.get(layerNumber));
		this.synapses.add(synapse);

		NeuralNetwork.UmbralSynapse = new Synapse(NeuralNetwork.UmbralLayer, null);
	}

	public static Neuron getN0() {
		return n0;
	}

	public static Layer getUmbralLayer() {
		return UmbralLayer;
	}

	public static Synapse getUmbralSynapse() {
		return UmbralSynapse;
	}

	public List<Layer> getNetwork() {
		return network;
	}

	public List<Synapse> getSynapses() {
		return synapses;
	}

	public Layer getOutputLayer() {
		return this.network.get(this.network.size() - 1);
	}

	private Map<Neuron, Double> getResults() {
		for (Neuron n : this.getOutputLayer().getNeurons()) {
			this.results.put(n, n.getState());
		}
		return this.results;
	}

	/**
	 * Each input goes through inputFunction with a single weight of 1.0. Layers are then filled
	 * strictly in order, because each pair reads the states the previous pair has just set.
	 */
	public Map<Neuron, Double> process(List<Double> dataEntry) {
		if (dataEntry.size() != this.network.get(0).getNumberOfNeurons()) {
			throw new IllegalArgumentException("NeuralNetwork (process) : the data entry size (" + dataEntry.size()
					+ ") is grather or lower than the input neurons (" + this.network.get(0).getNumberOfNeurons());
		}

		int i = 0;
		for (Neuron n : this.network.get(0).getNeurons()) {
			Double value = dataEntry.get(i);
			List<Double> initialWeights = new ArrayList<Double>();
			initialWeights.add(1.0);
			List<Double> data = new ArrayList<Double>();
			data.add(value);
			n.inputFunction(data, initialWeights);
			i++;
		}

		for (i = 0; i + 1 < this.network.size(); i++) {
			this.processTwoLayers(this.network.get(i), this.network.get(i + 1), i);
		}

		return getResults();

	}

	private void processTwoLayers(Layer layerj, Layer layeri, Integer synapseNumber) {
		for (Neuron ni : layeri.getNeurons()) {
			List<Double> weightsNjsNi = new ArrayList<Double>();
			List<Double> ajsValues = new ArrayList<Double>();

			for (Neuron nj : layerj.getNeurons()) {
				Synapse synapse = this.synapses.get(synapseNumber);
				weightsNjsNi.add(synapse.getWeight(nj, ni));
				ajsValues.add(nj.getState());

			}

			// Threshold (bias) neuron input
			ajsValues.add(NeuralNetwork.n0.getState());
			// This lookup works only if n0's number is 0, the only key of the threshold synapse,
			// since otherwise areNeighbours throws. A neuron the threshold synapse doesn't cover
			// gets a null weight.
			weightsNjsNi.add(NeuralNetwork.UmbralSynapse.getWeight(NeuralNetwork.n0, ni));

			ni.inputFunction(ajsValues, weightsNjsNi);
		}

	}

	/**
	 * outputNeuron is the source side of a connection. Every synapse is checked and the last match
	 * wins; the result is 0.0 when no synapse has outputNeuron as a source, as for output-layer
	 * neurons.
	 */
	public Double getWeight(Neuron outputNeuron, Neuron inputNeuron) {
		Double weight = 0.0;
		for (Synapse s : this.synapses) {
			if (s.belongsHere(outputNeuron)) {
				weight = s.getWeight(outputNeuron, inputNeuron);
			}
		}
		return weight;
	}

	public void setWeight(Neuron outputNeuron, Neuron inputNeuron, Double newWeight) {
		for (Synapse s : this.synapses) {
			if (s.belongsHere(outputNeuron)) {
				s.setWeight(outputNeuron, inputNeuron, newWeight);
			}
		}
	}
}
