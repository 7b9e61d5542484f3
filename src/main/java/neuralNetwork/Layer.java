/*
 * Holds one layer's neurons, building the requested number of new neurons at construction so they
 * take consecutive numbers from the neuron counter, and keeps the layer's position.
 */
package neuralNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is the input layer and 1, 2, ... follow; the threshold layer has position -1.
 */
public class Layer {

	private List<Neuron> neurons;
	private Integer layerPosition;

	public Layer(int numberOfNeurons, int layerPosition) {
		this.neurons = new ArrayList<Neuron>();
		for (int i = 0; i < numberOfNeurons; i++) {
			this.neurons.add(new Neuron());
		}
		this.layerPosition = layerPosition;
	}

	public List<Neuron> getNeurons() {
		return neurons;
	}

	public Integer getNumberOfNeurons() {
		return this.neurons.size();
	}

	public Integer getLayerPosition() {
		return layerPosition;
	}

}
