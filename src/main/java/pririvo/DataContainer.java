/*
 * Reads a space-separated data file into training, validation and test maps, each from an input
 * vector to its target vector. Header lines of the form name=value set the column counts and the
 * number of examples in each set. Every other line is a data row split by those counts. Rows go by
 * order, first to training, then to validation, then to test, and the three counts are copied into
 * Statistics after reading.
 */
package pririvo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataContainer {
	/**
	 * Keyed by the input vector, so when two rows of one set have equal inputs only the later
	 * target is kept, leaving fewer entries than the header count.
	 */
	private Map<List<Double>, List<Double>> testSet = new HashMap<List<Double>, List<Double>>();
	private Map<List<Double>, List<Double>> trainingSet = new HashMap<List<Double>, List<Double>>();
	private Map<List<Double>, List<Double>> validationSet = new HashMap<List<Double>, List<Double>>();

	/**
	 * These stay null until their header line is read. A data row that comes before the headers
	 * makes the index sums throw, and readFile catches that.
	 */
	private Integer bool_in;
	private Integer real_in;
	private Integer bool_out;
	private Integer real_out;
	private Integer training_examples;
	private Integer validation_examples;
	private Integer test_examples;

	/**
	 * readFile handles its own errors, so a missing or malformed file leaves the sets empty or
	 * partly filled, and the counts copied to Statistics may be null.
	 */
	public DataContainer(String fileName) {
		try {
			this.readFile(fileName);
			Statistics.numberOfTrainingExamples = training_examples;
			Statistics.numberOfValidationExamples = validation_examples;
			Statistics.numberOFTestElements = test_examples;
		} catch (Exception e) {
		}

	}

	private Map<List<Double>, List<Double>> readFile(String file) throws IOException {
		try (FileReader fileReader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(fileReader)) {
			String line = "";
			Map<List<Double>, List<Double>> data = new HashMap<List<Double>, List<Double>>();
			Integer counter = 0;

			while ((line = bufferReader.readLine()) != null) {
				// Any line containing a header name counts as a header, and the text after the
				// first = must be a bare integer or the Integer constructor throws.
				if (line.contains("bool_in")) {
					this.bool_in = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("real_in")) {
					this.real_in = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("bool_out")) {
					this.bool_out = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("real_out")) {
					this.real_out = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("training_examples")) {
					this.training_examples = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("validation_examples")) {
					this.validation_examples = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}
				if (line.contains("test_examples")) {
					this.test_examples = new Integer(line.substring(line.indexOf("=") + 1));
					continue;
				}

				List<Double> key = new ArrayList<Double>();
				List<Double> value = new ArrayList<Double>();
				// Boolean columns come before real ones and both count. With bool_in=0, real_in=8
				// and bool_out=2, the inputs are columns 0 to 7 and the outputs are columns 8 and 9.
				Integer beginIndex = this.bool_in + this.real_in;
				Integer endIndex = this.bool_out + this.real_out;
				// Splits on single spaces, so a row with doubled spaces gives empty tokens that
				// fail to parse as Double.
				String[] subLine = line.split(" ");
				for (int i = 0; i < beginIndex; i++) {
					key.add(new Double(subLine[i]));
				}

				// Output columns follow the input columns
				for (int i = 0; i < endIndex; i++) {
					value.add(new Double(subLine[beginIndex + i]));
				}

				// With training_examples 4 and validation_examples 2, rows 0 to 3 go to training,
				// rows 4 and 5 to validation, and every later row to test.
				if (counter < this.training_examples)
					this.trainingSet.put(key, value);
				else if (counter < this.training_examples + this.validation_examples)
					this.validationSet.put(key, value);
				else
					this.testSet.put(key, value);

				counter++;

			}
			return data;
		} catch (Exception e) {
			System.out.println("");
			System.out.println("#### ERROR:Error reading the file: " + file + ". It looks like doesn't exists");
			System.out.println("");
			return null;
		}
	}

	public Map<List<Double>, List<Double>> getTestSet() {
		return testSet;
	}

	public Map<List<Double>, List<Double>> getTrainingSet() {
		return trainingSet;
	}

	public Map<List<Double>, List<Double>> getValidationSet() {
		return validationSet;
	}

	public Integer getBool_in() {
		return bool_in;
	}

	public Integer getReal_in() {
		return real_in;
	}

	public Integer getBool_out() {
		return bool_out;
	}

	public Integer getReal_out() {
		return real_out;
	}

	public Integer getNumberOfTrainingExamples() {
		return training_examples;
	}

	public Integer getNumberOfValidationExamples() {
		return validation_examples;
	}

	public Integer getNumberOfTestExamples() {
		return test_examples;
	}

}
