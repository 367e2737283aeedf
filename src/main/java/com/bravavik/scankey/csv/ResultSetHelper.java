package com.bravavik.scankey.csv;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Generic interface for transforming a Databse ResultSet into an array of Strings.
 */
public interface ResultSetHelper {

    /**
     * From the meta-data of a ResultSet, return a String[] of <b>only</b> the column names.  The ResultSet
     * is just used to get the meta-data, it **does not**  move the ResultSet forward.  It will be the responsibility
     * of the caller to ensure that the ResultSet is at the row they are interested in before calling getColumnValues(...)
     *
     * @param resultSet to pull the column names
     * @return String[] an array that should be added to the CSV file iterator first.
     * @throws SQLException
     */
    String[] getColumnNames(ResultSet resultSet) throws SQLException;

    /**
     * From the ResultSet, retrieve the current row and build the output of Strings.  **Must** call resultSet.next() at the end of this to move
     * to the next row in the resultSet.  This typically means the <pre>return</pre> is at the end of this method. It is the caller's responsibility
     * to ensure that any rows that are not desired to be exported must be skipped by he caller of this method before continuing on to the
     * other rows.
     * <p/>
     * <pre>return</pre> can be null or an empty array if the caller just wishes to skip the row.
     *
     * @param resultSet - guaranteed to be pointing at the current row that has not yet been read.  It is the responsibility of this method to
     *                  call resultSet.next() to move forwards before exiting.
     * @return String[] of values to be put in the CSV file
     * @throws SQLException
     * @throws IOException
     */
    String[] getColumnValues(ResultSet resultSet) throws SQLException, IOException;

}
