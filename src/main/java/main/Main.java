package main;

import java.io.IOException;

import neuralNetwork.NeuralNetwork;

import pririvo.Pririvo;

/**
 * This class will group the all the parameter read from the configuration file
 * and all other parameter params to select between differents execution ways.
 */
public class Main {
	/**
	 * Dynamic Alfamomentum
	 */
	public static Double ALFAMOMENTUM = 0.15;

	/**
	 * Dynamic learning constant
	 */
	public static Double LEARNING_CONSTANT = 0.8;

	/**
	 * Examples to be presented to the ANNS at the same time
	 */
	public static Integer STRIP = 5;

	/**
	 * Criteria Stop
	 */
	public static Double Pk_MIN = 0.1;

	/**
	 * Maximun number Epcoch
	 */
	public static Integer MAX_EPOCHS = 3000;

	/**
	 * Maximun desired output
	 */
	public static Double O_MAX = 1.0;

	/**
	 * Minimun desired output
	 */
	public static Double O_MIN = 0.0;

	/**
	 * This attribute specify if the output values has been read from the
	 * configuration file
	 */
	public static Boolean output_initialized = true;

	public static String topology;

	public static Boolean trained = false;

	/**
	 * Data file used for training and testing
	 */
	public static String probenFile = "";

	/**
	 * Entry point of the program.
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		// The option is always read from args[1], and args[0] is never inspected.
		if ((args.length < 2) || (args.length > 5)) {
			System.out.println("- Plese type \"nn -help\" and choose a valid option.");
		} else {
			// If the configuration read fails, no option runs, not even -help.
			if (initialise_params()) {
				if (args[1].equals("-help")) {
					Utilities.printHelp();
				} else if (args[1].equals("create_default_config_file")) {
					Utilities.writeConfigFile();
				} else if ((args[1].equals("-new")) && (args.length == 4)) {
					String topology = args[2];
					String file = args[3];
					Main.topology = topology;
					NeuralNetwork neuralNetwork = Utilities.networkFromString(topology);
					Utilities.StoreNetwork(file + ".txt", neuralNetwork);

				} else if ((args[1].equals("-train")) && (args.length == 4)) {
					NeuralNetwork neuralNetwork = Utilities.loadNeuralNetwork(args[2]);
					// The base name is the path without its file extension, if it has one.
					String file_name = args[2].replaceFirst("\\.[^./]*$", "");

					if (trained) {
						System.out.println("- The network " + args[2] + " is alredy trained.");
					} else {
						Main.probenFile = args[3];
						Pririvo pririvo = new Pririvo(neuralNetwork, args[3]);
						neuralNetwork = pririvo.trainingProcess();
						Main.trained = true;
						// Training and testing statistics go to the same file name.
						Utilities.writeTrainingStatistics(file_name + "_statistics.txt");
						Utilities.writeTestingStatistics(file_name + "_statistics.txt");
						Utilities.StoreNetwork(args[2], neuralNetwork);
					}
				} else if ((args[1].equals("-test")) && (args.length == 4)) {
					NeuralNetwork neuralNetwork = Utilities.loadNeuralNetwork(args[2]);
					if (!trained) {
						System.out.println("- The network need's to be trained.");
					} else {
						Main.probenFile = args[3];
						Pririvo pririvo = new Pririvo(neuralNetwork, args[3]);
						pririvo.testingProcess(neuralNetwork);
						String file_name = args[2].replaceFirst("\\.[^./]*$", "");
						Utilities.writeTestingStatistics(file_name + "_statistics.txt");
					}
				} else if ((args[1].equals("-ctt")) && (args.length == 5)) {
					String topology = args[2];
					Main.topology = topology;
					String name = args[3];
					String data_file = args[4];
					NeuralNetwork network = Utilities.networkFromString(topology);

					Main.probenFile = data_file;

					Pririvo pririvo = new Pririvo(network, data_file);

					network = pririvo.trainingProcess();
					Main.trained = true;

					// This option has no trained check; it tests the freshly trained network in
					// memory before storing it.
					pririvo.testingProcess(network);

					Utilities.StoreNetwork(name + ".txt", network);

					Utilities.writeTrainingStatistics(name + "_statistics.txt");
					Utilities.writeTestingStatistics(name + "_statistics.txt");

				} else {
					System.out.println("- Plese type \"nn -help\" and choose a valid option.");
				}
			}
		}
	}

	/**
	 * Reads the configuration file.
	 * 
	 * @throws IOException
	 */
	private static Boolean initialise_params() throws IOException {
		Boolean res = Utilities.readConfigFile();

		// Checks if the user write the output_max and output_min in the
		// configuration file.
		if ((Main.O_MAX == 0) && (Main.O_MIN == 0)) {
			Main.output_initialized = false;
		}

		return res;
	}
}
