/*
 * Reads a table of string rows from a local file by opening the path, handing the stream and path
 * to the inherited stream parser, then closing it. A missing file or read error is logged under a
 * bundle key and yields null. When the environment's log level is above 2, every parsed row is
 * logged.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data source that reads its rows from a local file.
 */
public class FileDataSource extends StreamDataSource {

	/**
	 * Returns the array containing the data.
	 */
	public String[][] getData(String relFile) {

		InputStream in = null;
		String[][] data = null;

		try {
			in = new FileInputStream(relFile);
			Mac mac = Mac.getMac();
			if (mac != null) {
				// When Mac.getMac() returns an object, the path passed on is first converted by
				// its makeJavaPretty; otherwise it goes through unchanged.
				data = super.getData(in, mac.makeJavaPretty(relFile));
			} else {
				data = super.getData(in, relFile);
			}
			in.close();
		} catch (FileNotFoundException fe) {
			env.logMessage("com.lanvadex.generator.resources.DataSourceData",
										"InvalidFile", relFile);
			data = null;
		} catch (IOException ioe) {
			env.logMessage("com.lanvadex.generator.resources.DataSourceData",
										"IOException", relFile);
			data = null;
		}

		// if we're debugging see what was in there.
		if (data != null && env != null && env.logLevel() > 2) {
			env.logMessage("com.lanvadex.generator.resources.DataSourceData",
										"DumpData", relFile);

			int nRows = data.length;
			int nCols;
			StringBuffer sb = new StringBuffer(128);
			// Rows are numbered from 1 and cells joined with ", ", so a first row of "a","b" logs
			// "1: a, b".
			for (int i = 0; i < nRows; i++) {
				sb.setLength(0);
				sb.append(i+1);
				sb.append(": ");
				nCols = data[i].length;
				for (int j = 0; j < nCols; j++) {
					if (j > 0) {
						sb.append(", ");
					}
					sb.append(data[i][j]);
				}
				env.logMessage("com.lanvadex.generator.resources.DataSourceData",
										"DumpRow", sb.toString());
			}
		}

		return data;
	}

	public static void main(String[] args) {

		FileDataSource inst = new FileDataSource();
		inst.setEnvironment(new FlashEnvironment(1, false, null, null, null));
		String[][] data = inst.getData(args[0]);
		int nRows = data.length;
		int nCols = data[0].length;
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nCols; j++) {
				System.out.print(data[i][j] + ",");
			}
			System.out.println("");
		}
	}
}
