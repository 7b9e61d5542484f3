package neuralNetwork;

import java.util.List;

/**
 * Neurons are numbered by a static counter in creation order from 0, so N0 is number 0 and a
 * network built from the same topology gets the same numbers in every run.
 */
public class Neuron {

	private static Integer counter = 0;

	private Integer number;
	/**
	 * A new neuron's state is 1.0, which N0 keeps as the threshold's input.
	 */
	private Double state = 1.0;

	public Neuron() {
		this.number = Neuron.counter++;
	}

	/**
	 * The highest number given so far.
	 */
	public static Integer numberOfNeuronsCreated() {
		return Neuron.counter - 1;
	}

	/**
	 * net = sum of values[i] * weights[i]; the state becomes the logistic sigmoid of net.
	 */
	public void inputFunction(List<Double> values, List<Double> weights) {
		Double net = 0.0;
		for (int i = 0; i < values.size(); i++) {
			net = net + values.get(i) * weights.get(i);
		}
		this.state = 1 / (1 + Math.exp(-net));
	}

	/**
	 * Maps keyed by neurons then iterate in the same order in every run, so the outputs of a
	 * network loaded in a later run meet their targets as they did in training.
	 */
	@Override
	public int hashCode() {
		return this.number;
	}

	public Integer getNumber() {
		return number;
	}

	public Double getState() {
		return state;
	}

	public void setState(Double state) {
		this.state = state;
	}

}
