/*
 * Passes the writer straight to opencsv's constructor, which keeps opencsv's default separator,
 * quote character and line end.
 */
package com.bravavik.scankey.csv;

import java.io.Writer;

/**
 * The CSV writer that Utils exports with: opencsv's, under the name the project imports.
 */
public class CSVWriter extends com.opencsv.CSVWriter {

	public CSVWriter(Writer writer) {
		super(writer);
	}
}
