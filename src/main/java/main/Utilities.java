/*
 * Moves settings and networks between text files and the static fields of Main. readConfigFile
 * fills Main's training parameters from configuration.txt, writing the defaults first when the
 * file is missing. networkFromString turns a comma-separated topology into a NeuralNetwork.
 * StoreNetwork writes Main.trained, Main.topology, neuron states and weights to a file, and
 * loadNeuralNetwork sets those two fields again, rebuilds the network from the topology and then
 * applies the stored states and weights. The two statistics writers put Main's settings and the
 * Statistics figures into one report, training first into a fresh file and testing appended after
 * it.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neuralNetwork.Layer;
import neuralNetwork.NeuralNetwork;
import neuralNetwork.Neuron;
import neuralNetwork.Synapse;

import pririvo.Statistics;

public class Utilities {


	/**
	 * Returns the text after the first '=' parsed as a Double, so 'STRIP = 5' gives 5.0; spaces
	 * around the number are accepted because Double parsing trims them. A line with no '=' is
	 * parsed whole, which throws NumberFormatException.
	 */
	private static Double treatLine(String line) {
	   Integer beginIndex = line.indexOf("=");
	   Integer endIndex   = line.length();
	   String  number     = line.substring(beginIndex+1,endIndex);
	   return new Double(number);
	}
	
	/**
	 * Returns false when the key lines do not add up to exactly seven or a value does not parse.
	 */
	public static boolean readConfigFile() throws IOException{
		// Keys are found with contains, so each line adds one to counter_ok for every key it
		// holds. A key seen twice counts twice and pushes the total past seven, and the later
		// value is the one left in Main.
		try (FileReader fileReader = new FileReader("configuration.txt");
				BufferedReader bufferReader = new BufferedReader(fileReader)) {
		String line = "";
		int counter_ok = 0;		
		while ((line = bufferReader.readLine()) != null) {
			if (line.contains("ALFAMOMENTUM")) { 
				Main.ALFAMOMENTUM = treatLine(line); 
				counter_ok++;
			}
			
			if (line.contains("LEARNING_CONSTANT")) { 
				Main.LEARNING_CONSTANT = treatLine(line); 
				counter_ok++;
			}
			
			if (line.contains("STRIP")) { 
				// STRIP and MAX_EPOCHS pass through the Double and keep the digits before the '.'
				// of its string form: 'STRIP = 5' gives 5.0, then '5.0', then 5, and 'STRIP = 5.9'
				// gives 5, so a fraction is cut off, not rounded.
				String number_string = treatLine(line).toString();
				Main.STRIP = new Integer(number_string.substring(0, number_string.indexOf(".")));
				counter_ok++;
			}
	 
			if (line.contains("Pk_MIN")) {  
				Main.Pk_MIN = treatLine(line); 
				counter_ok++;
			}
			
			if (line.contains("MAX_EPOCHS")) { 
				String number_string = treatLine(line).toString();
				Main.MAX_EPOCHS = new Integer(number_string.substring(0, number_string.indexOf(".")));
				counter_ok++;
			}
			
			if (line.contains("O_MAX")) { 
				Main.O_MAX = treatLine(line); 
				counter_ok++;
			}			
			
			if (line.contains("O_MIN")) { 
				Main.O_MIN = treatLine(line); 
				counter_ok++;
				
			}				
			
			} //while
	
		if (counter_ok != 7){
			System.out.println("");
			System.out.println("#### ERROR:Error reading config file, please check it out or generate a default configuration file.");
			System.out.println("");
			return false;
		}
			
		return true;	
		
		
		} 
		catch (FileNotFoundException e) {
		 		
		    // A missing file is written with the defaults, which are then read into Main.
		    Utilities.writeConfigFile();
		    // The second read sees the file just written, whose seven lines each match one key, so
		    // it returns true; if writing fails, the IOException leaves this method instead.
		    return readConfigFile();
		
		}
		catch (Exception e) {
			// A value that does not parse leaves the file as it is, like a missing key.
			System.out.println("");
			System.out.println("#### ERROR:Error reading config file, please check it out or generate a default configuration file.");
			System.out.println("");
			return false;
		}
	}
	
	/**
	 * Overwrites configuration.txt with one 'KEY = value' line for each key that readConfigFile
	 * looks for, each line naming exactly one key so the count there comes to seven. O_MAX and
	 * O_MIN both default to 0.0.
	 */
	public static void writeConfigFile() throws IOException{

	BufferedWriter writer = new BufferedWriter(new FileWriter("configuration.txt"));
	writer.write("ALFAMOMENTUM = 0.15");
	writer.newLine();
	writer.write("LEARNING_CONSTANT = 0.8");
	writer.newLine();	
	writer.write("STRIP = 5");
	writer.newLine();	
	writer.write("Pk_MIN = 0.1");
	writer.newLine();	
	writer.write("MAX_EPOCHS = 3000");
	writer.newLine();
	writer.write("O_MAX = 0.0");
	writer.newLine();	
	writer.write("O_MIN = 0.0");
	writer.newLine();

	writer.close();
	}
	
	/**
	 * Prints the command-line usage text to standard output and reads no state.
	 */
	public static void printHelp(){
				System.out.println("------------------- nn User's manual------------------- ");
				System.out.println("");
		        System.out.println(" CREATE A DEFAULT CONFIGURATION FILE:");
		        System.out.println("\t1 - Just type \"nn create_default_config_file\""); 
				System.out.println("");
				System.out.println(" CREATE A NETWORK");
		        System.out.println("\t1 - Just type \"nn -new [topology] [network_name]\"");
		        System.out.println("\t* three topologies available:");
		        System.out.println("\t\tTopology A: n, m -> n input neurons, m output neurons.");
		        System.out.println("\t\tTopology B: n, k, j, m -> n input neurons, k hidden layers with j neurons in each one and m output neurons.");
		        System.out.println("\t\tTopology C: n, k, [a,b,c,..], m -> n input neurons, k hidden layers with a number of neurons equal as indicated between the '['']' and m output neurons");
		        System.out.println("\t2 - Once created it will appear a file with the network name containing all the data.");
               	System.out.println("");
                System.out.println("LOAD A NETWORK AND TRAIN IT:");
                System.out.println("\t1 - Just type  \"nn -train [network_file] [proben_file]\"");
                System.out.println("\t2 - At the end the neural network obtained will be saved in the same file.");
		        System.out.println("");
		        System.out.println(" LOAD A NETWORK AND TEST IT");
		        System.out.println("\t1 - Just type  \"nn -test [network_file] [proben_file]\"");
		        System.out.println("\t2 - The results will appear in the console.");
		        System.out.println("");
		        System.out.println(" CREATE A NETWORK, TRAIN IT AND TEST IT.");
		        System.out.println("\t1 - Just type \"nn -ctt [topology] [network_name] [proben_file] \"");
		        System.out.println("\t2 - The results will appear in statistic file.");
		        System.out.println("");
		        System.out.println(" PLEASE USE ALWAYS THE STRUCTURE OF THE PROBEN FILE FOR BECHMARKING.");
		        System.out.println("");
		        System.out.println("------------------------------------------------------- ");				
				
	}

	/**
	 * Picks the form by field count after splitting on commas: two fields build form A, four
	 * fields with no '[' in the third build form B, and four or more fields whose third starts
	 * with '[' build form C. Any other string, such as one with three fields, returns null. Each
	 * field goes to Integer as it stands, so a field with spaces around it throws
	 * NumberFormatException.
	 */
	public static NeuralNetwork networkFromString(String topology){
		topology = topology.trim();
		String[] networkData = topology.split(",");
		NeuralNetwork network = null;
		// Topology A: n, m -> n input neurons, m (last column) output neurons
		if (networkData.length == 2){
			Integer inputs  = new  Integer(networkData[0]);
			Integer outputs = new  Integer(networkData[1]);
			network = new NeuralNetwork(inputs,outputs);
		}

		// Topology B: n, k, j, m -> n input neurons, k (networkData[1]) hidden layers with j (networkData[2]) neurons in each one and m (last column) output neurons
		else if ((networkData.length == 4) && (!networkData[2].contains("["))){
			Integer inputs            = new  Integer(networkData[0]);
			Integer number_of_layers  = new  Integer(networkData[1]);
			Integer neurons_per_layer = new  Integer(networkData[2]);
			Integer outputs           = new  Integer(networkData[3]);
			network = new NeuralNetwork(inputs,number_of_layers,neurons_per_layer, outputs);
		}
		
		// Topology C: n, k, [a,b,c,..], m -> n input neurons, k (networkData[1]) hidden layers with the neuron counts listed between the brackets and m (last column) output neurons
		else if ((networkData.length >=4) && (networkData[2].startsWith("["))){
			Integer inputs            = new  Integer(networkData[0]);
			Integer number_of_layers  = new  Integer(networkData[1]);
			// The bracketed counts are every field from index 2 up to the one before last, so
			// there are as many as the field count minus three, and this number is not compared
			// with number_of_layers. Example: '4,2,[3,5],1' splits into '4', '2', '[3', '5]', '1',
			// giving counts 3 and 5 and one output.
			int[ ]  neurons_per_layer = new int [networkData.length-3];
			for (int i=2; i < networkData.length-1; i++){
				String elem = networkData[i];
				if (elem.contains("[")){
					// The first count loses its '[' and also any ']', which covers a single count
					// such as '[3]'. A count in the middle has neither bracket.
					neurons_per_layer[i-2] = new Integer((elem.substring(1).replace("]", "")));
				}
				else if (elem.contains("]")){
					neurons_per_layer[i-2] = new Integer((elem.substring(0,elem.indexOf("]"))));
				}
				else {
					neurons_per_layer[i-2] = new Integer(elem);
				}
				
			}
			Integer outputs           = new  Integer(networkData[networkData.length-1]);
			network = new NeuralNetwork(inputs,number_of_layers,neurons_per_layer, outputs);
			return network;
		}
		return network;
	}

	/**
	 * Writes the file that loadNeuralNetwork reads: '//' header lines with the Trained and
	 * Topology values after '=', one '# position {number=state, ...}' line for the threshold layer
	 * and for each network layer, then '$ out,in,weight' lines. Any exception is printed to the
	 * console and not rethrown, and the file may then be only partly written.
	 */
	public static void StoreNetwork(String fileName, NeuralNetwork network){
		try{
		File f = new File(fileName);
		FileWriter fr = new FileWriter(f);
		BufferedWriter writer = new BufferedWriter(fr);
		PrintWriter outFile = new PrintWriter(writer);
		// The PrintWriter writes into the same BufferedWriter, so the file starts with this space.
		// The loader finds header lines with contains, so the space has no effect there.
		outFile.write(" ");
		
		List<Neuron> neurons = new ArrayList<Neuron>();
		writer.write("// Trained status = " + Main.trained);
		writer.newLine();
		// loadNeuralNetwork rebuilds the layers from this value alone, so it has to describe the
		// network being stored.
		writer.write("// Topology = " + Main.topology);
		writer.newLine();
		writer.write("// Number of neurons = " + Neuron.numberOfNeuronsCreated());
		writer.newLine();
		writer.write("// Layer information: (layer_position {neuron_i = status_i, ...})");
		writer.newLine();
		writer.newLine();
		
		Map<Integer,Double> umbralState = new HashMap<Integer,Double>();
		umbralState.put(NeuralNetwork.getN0().getNumber(),NeuralNetwork.getN0().getState());
		// The HashMap's string form gives the '{number=state}' text that the loader splits on '{',
		// ',' and '='.
		writer.write("# "+ NeuralNetwork.getUmbralLayer().getLayerPosition()+ " " + umbralState);
		writer.newLine();
		
		for (Layer layer: network.getNetwork()){
			
			Map<Integer,Double> neuronsStates = new HashMap<Integer,Double>();
			for(Neuron neuron: layer.getNeurons()){
				neuronsStates.put(neuron.getNumber(),neuron.getState());
				// Every neuron is collected here so that threshold weights can be written below
				// for all neurons outside the input layer.
				neurons.add(neuron);
			}
			writer.write("# "+layer.getLayerPosition().toString()+" "+neuronsStates);
			writer.newLine();
		}
		
		writer.newLine();
		writer.write("// Synapsys information: (neuron_j neuron_i weight)");
		writer.newLine();
		writer.newLine();
		// Each synapse writes one line for every pair of an output-layer neuron and an input-layer
		// neuron, out number first and in number second, the order loadNeuralNetwork reads them
		// back in.
		for (Synapse synapse:network.getSynapses()){
			for (Neuron outNeuron: synapse.getLayerOutput().getNeurons()){
				String key = "";
				Double weight = 0.0;
				for (Neuron inNeuron: synapse.getLayerInput().getNeurons()){
					key = outNeuron.getNumber()+","+inNeuron.getNumber();
					weight = network.getWeight(outNeuron, inNeuron);
					writer.write("$ " + key + ", " +weight);
					writer.newLine();
				}
			}
		}	
				
		// The first layer returned by getNetwork is treated as the input layer, and its neurons
		// get no threshold line.
		List<Neuron> input = network.getNetwork().get(0).getNeurons();
		for (Neuron n:input){neurons.remove(n);} // Removing input neurons

		for (Neuron n: neurons){
			// Threshold lines use N0's number as the out field, and the loader reads them back
			// under out number 0.
			Double weight = NeuralNetwork.getUmbralSynapse().getWeight(NeuralNetwork.getN0(), n);
			writer.write("$ " + NeuralNetwork.getN0().getNumber()+ "," +n.getNumber()+ ","+ weight);	
			writer.newLine();	
		}	

		
		
		// Closing the PrintWriter also closes the BufferedWriter beneath it, which flushes the
		// buffered text; the second close then does nothing.
		outFile.close();
		writer.close();
		
		}catch (Exception e) {
			System.out.println("");
			System.out.println("#### ERROR:Error writing the file: " + fileName);
			System.out.println("");
		}
	}
	
	
	/**
	 * Unlike treatLine, keeps the text after the first '=' as an untrimmed string, so callers trim
	 * it themselves.
	 */
	private static String treatNetworkLine(String line) {
		   Integer beginIndex = line.indexOf("=");
		   Integer endIndex   = line.length();
		   return line.substring(beginIndex+1,endIndex);
	}
	

	/**
	 * Reads in two passes. The loop only parses lines into Main's fields, the network built from
	 * the topology and two maps, so header, '#' and '$' lines may come in any order; afterwards
	 * the states and weights are applied to that network. Any failure, such as a missing file, no
	 * Topology line, a value that does not parse or a layer or neuron missing from the maps, is
	 * caught and gives null.
	 */
	public static NeuralNetwork loadNeuralNetwork(String file){
		try (FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader)) {
		String line = "";
		NeuralNetwork net = null;
		Map<Integer,Map<Integer,Double>> layerMap = new HashMap<Integer,Map<Integer,Double>>();
		Map<Integer,Map<Integer,Double>> synapsysMap = new HashMap<Integer,Map<Integer,Double>>();

		while ((line = bufferReader.readLine()) != null) {
			if (line.contains("Trained")) {
				// Boolean parsing gives true only for 'true' in any case; any other text sets
				// Main.trained to false.
				Main.trained = new Boolean(treatNetworkLine(line).trim());
			}
			
			if (line.contains("Topology")) {
				String topology = treatNetworkLine(line);
				Main.topology = topology;
				net = networkFromString(topology);
			}
			
			if (line.contains("#")){
				line = line.replace('#', ' ');
				// Example: '# 2 {4=0.5, 5=0.1}' becomes layer '2' and entries '4=0.5' and '
				// 5=0.1'. The last character is dropped as the closing brace, and trim removes the
				// space left where the '#' was.
				String layer = line.substring(0,line.indexOf("{"));
				String[] data = line.substring(line.indexOf("{")+1,line.length()-1).trim().split(",");
				Map<Integer,Double> neuronStatus = new HashMap<Integer,Double>();
				for (int i=0; i<data.length;i++){
					String [] info = data[i].split("=");
					Integer neuronNumber = new Integer(info[0].trim());
					Double status        = new Double(info[1].trim());
					neuronStatus.put(neuronNumber, status);
				}
				layerMap.put(new Integer(layer.trim()), neuronStatus);
			}
			
			if (line.contains("$")){
				line = line.replace('$', ' ');
				// Example: '$ 5,1, 0.25' gives out 5, in 1 and weight 0.25 after trimming.
				// synapsysMap groups weights by out number and then by in number, and a repeated
				// pair keeps the later weight.
				String [] params = line.split(",");
				Integer out      = new Integer(params[0].trim());
				Integer in 	     = new Integer(params[1].trim());
				Double weight    = new Double (params[2].trim());
				Map<Integer,Double> value = new HashMap<Integer,Double>();
				if (synapsysMap.containsKey(out)){
					value = synapsysMap.get(out);	
					value.put(in, weight);
					synapsysMap.put(out, value);
				} else {
					value.put(in, weight);
					synapsysMap.put(out, value);
				}
			}
		}//while
		
		Map<Integer,Neuron> neurons = new HashMap<Integer,Neuron>();
		for (Layer layer:net.getNetwork()){
			Integer numberLayer = layer.getLayerPosition();
			// Layers at position -1 are skipped, so any states read for that position are not
			// applied. Every other layer needs its own '#' line, because otherwise neuronStatus is
			// null and the load ends with null.
			if (!numberLayer.equals(-1)){
				Map<Integer,Double> neuronStatus = layerMap.get(numberLayer);
				for (Neuron neuron:layer.getNeurons()){
					Double state = neuronStatus.get(neuron.getNumber());
					neuron.setState(state);
					neurons.put(neuron.getNumber(), neuron);				
				}	
			}
		}
		
		for (Synapse synap: net.getSynapses()){
			// Each neuron number of the synapse is taken as an out neuron and needs '$' lines, and
			// every in number stored under it has to belong to a loaded layer; otherwise a
			// NullPointerException ends the load with null.
			for (Integer numOutNeur: synap.getNeuronsInSynapse()){
				Neuron out = neurons.get(numOutNeur);
				for (Integer neightbour: synapsysMap.get(numOutNeur).keySet()){
					Neuron in = neurons.get(neightbour);
					Double weight = synapsysMap.get(out.getNumber()).get(in.getNumber());
					synap.setWeight(out, in, weight);
				}
			}
		}
		 
		// Getting Umbral
		Synapse umbral = NeuralNetwork.getUmbralSynapse();
		// Threshold weights are the lines whose out number is 0 and are applied from N0 to each
		// neuron they list. With no such line the lookup fails and the method returns null.
		for (Integer neightbour: synapsysMap.get(0).keySet()){
			Neuron in = neurons.get(neightbour);
			Double weight = synapsysMap.get(0).get(in.getNumber());
			umbral.setWeight(NeuralNetwork.getN0(), in, weight);
		}

		return net;
	}catch (Exception e) {
		System.out.println("");
		System.out.println("#### ERROR:Error reading the file: " + file + ". It's look like dosen't exists");
		System.out.println("");
		return null;
	}
		
	}
	
	
	/**
	 * Creates or overwrites the report with Main's current settings and the training figures in
	 * Statistics, so it has to run before writeTestingStatistics appends to the same file. The
	 * network name keeps only the text before the first '_statistics' and adds '.txt', so
	 * 'net_statistics.txt' shows as 'net.txt'.
	 */
	public static void writeTrainingStatistics(String fileName) throws IOException{
		File         file       = new File(fileName);  
		FileWriter   fileWriter = new FileWriter(file);  
		BufferedWriter writer   = new BufferedWriter(fileWriter);  
		writer.write("######## TRAINING STATISTICS ########");
		writer.newLine();
		writer.newLine();
		writer.write("File name: "+ fileName.split("_statistics")[0]+".txt");
		writer.newLine();
		writer.write("Proben file: "+ Main.probenFile);
		writer.newLine();
		writer.newLine();
		writer.write("Topology: "+ Main.topology);
		writer.newLine();
		writer.write("Learning constant = "+Main.LEARNING_CONSTANT);
		writer.newLine();
		writer.write("Alfa momentum = "+Main.ALFAMOMENTUM);
		writer.newLine();
		writer.write("O_max and O_min = "+Main.O_MAX+", "+Main.O_MIN);
		writer.newLine();
		writer.write("Output was initialized = "+Main.output_initialized);
		writer.newLine();
		writer.write("Number of training examples = "+Statistics.numberOfTrainingExamples);
		writer.newLine();
		writer.write("Training minimum mean squared error = "+Statistics.minimumMeanSquaredErrorOnTraining);
		writer.newLine();
		writer.write("Number of validation examples = "+Statistics.numberOfValidationExamples);
		writer.newLine();
		writer.write("Validation minimum mean squared error = "+Statistics.minimumMeanSquaredErrorOnValidation);
		writer.newLine();
		writer.write("Overfit = "+Statistics.overfit);
		writer.newLine();
		writer.write("Total epochs = "+Statistics.totalEpochsToFinishTraining);
		writer.newLine();
		writer.write("Relevant epochs = "+Statistics.epochToReachBestNN);
		writer.newLine();
		
		writer.close();		
	}
	
	
	/**
	 * Opens the file in append mode, creating it if it is absent, and writes a blank line first so
	 * the testing section follows the training report.
	 */
	public static void writeTestingStatistics(String fileName) throws IOException{
		File         file       = new File(fileName);  
		FileWriter   fileWriter = new FileWriter(file, true);  
		BufferedWriter writer   = new BufferedWriter(fileWriter);  
		writer.newLine();
		writer.append("######## TESTING STATISTICS ########");
		writer.newLine();
		writer.write("Testing examples = "+Statistics.numberOFTestElements);
		writer.newLine();
		writer.write("Mean squared error = "+Statistics.meanSquaredErrorPercentageAtMiniumValidationError);
		writer.newLine();
		writer.write("FaliuresClassifying = "+Statistics.faliuresClassifying);
		writer.newLine();
		writer.close();
		
		
	}

	
}
