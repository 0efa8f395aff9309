/*
 * Turns SQL written with named parameters such as :cust_id into JDBC SQL with '?' placeholders and
 * prepares it on the given connection. The constructor scans the text once, replaces each
 * parameter with '?' and records in paramMap the 1-based positions where each name occurs. The
 * addValue methods then look a name up and bind the same value at every recorded position, so a
 * name missing from the scanned SQL makes them throw.
 */
package com.bralevex.calendardc.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SQLParamMapper {
	// symbols which can indicate the end of the param
	private final static String strDelimiter = " !@#$%^&*()+={}[]\\|;\",<>.?/`~";

	/**
	 * Maps each name to its placeholder positions in order of appearance, e.g. :id used twice
	 * gives id -> [1, 2].
	 */
	private HashMap<String, ArrayList<Integer>> paramMap = new HashMap<String, ArrayList<Integer>>();

	private PreparedStatement stmt = null;
	private String builtSql;
	private String orgSql;
	private String sql;

	/**
	 * Example: "select * from t where a = :id and b = :id " becomes "select * from t where a = ?
	 * and b = ? " with id -> [1, 2]. seq counts placeholders, and last marks how much input has
	 * already been copied into built.
	 */
	public SQLParamMapper(Connection conn, PreparedStatement stm, String sqlNoParam)
			throws Exception {
		int index = -1;
		String key;

		String strCmd = sqlNoParam;
		int idx = strCmd.indexOf(":");
		int len = strCmd.length();
		int seq = 1;
		orgSql = sqlNoParam;
		builtSql = sqlNoParam;
		StringBuilder built = new StringBuilder();
		int last = 0;

		while (idx > -1 && idx < len - 1) {
			// Finds the first delimiter after the ':'; when none is found, index keeps its value
			// from the previous pass.
			for (int i = idx + 1; i < len; i++) {
				if (strDelimiter.indexOf(strCmd.charAt(i)) >= 0) {
					index = i;
					break;
				}
			}

			if (index > 0) {
				if (index > idx + 1) {
					key = strCmd.substring(idx + 1, index);
				} else if (index == idx + 1) { // the : is directly followed by a delimiter
					// A ':' followed at once by a delimiter, as in ":=", stays in the SQL and the
					// search resumes further on.
					index++;
					idx = strCmd.indexOf(":", index + 1);
					continue;
				} else {
					// Reached when index is left over from an earlier parameter and lies before
					// this ':'; the rest of the SQL becomes the name, and -10 ends the loop after
					// it.
					key = strCmd.substring(idx + 1);
					index = -10;
				}
			} else {
				key = strCmd.substring(idx + 1);
			}
			

			if (key.indexOf(":") > 0) { //in case of :":PARAM" this would be an SQL string
				// In a quoted format like 'hh24:mi:ss', the ':' before mi yields the key "mi:ss'"
				// because the quote is no delimiter; that key is not registered, and scanning
				// resumes at the delimiter that ended it.
				idx = index;
				continue;
			} else if (key.isEmpty()) {
				continue;
			}

			ArrayList<Integer> list = paramMap.get(key);

			if (list != null) {
				list.add(seq);
			} else {
				list = new ArrayList<Integer>();
				list.add(seq);
				paramMap.put(key, list);
			}

			// Copies the text since the previous parameter up to the ':', then the placeholder;
			// last then skips past the ':' and the name, so the name never reaches the prepared
			// SQL.
			built.append(strCmd, last, idx).append('?');
			last = idx + 1 + key.length();
			seq++;
			// index below zero means the name ran to the end of the SQL, so nothing is left to
			// scan.
			idx = strCmd.indexOf(":", index + 1);
			if (idx < 0 || index < 0)
				break;

		}// end while

		// Each collected name holding a space, '=' or ", " after its first character aborts
		// construction with an exception.
		int size = paramMap.size();
		String[] sortedParam = new String[size];
		Set<Map.Entry<String, ArrayList<Integer>>> s = paramMap.entrySet();
		Iterator<Map.Entry<String, ArrayList<Integer>>> it = s.iterator();
		int count = 0;
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<Integer>> e = it
					.next();
			key = e.getKey();
			// to make sure the key does not have space
			if (key.indexOf(" ") > 0 || key.indexOf("=") > 0
					|| key.indexOf(", ") > 0) {
				throw new Exception("Sql contains invalid parameter: " + key);
			}
			sortedParam[count] = key;
			count++;
		}

		// sort the key desc by length
		for (int i = 0; i < size - 1; i++) {
			// Each pass i swaps in any later name longer than the one at i, so [id, cust_id, mi]
			// ends as [cust_id, id, mi].
			for (int k = i + 1; k < size; k++) {
				if (sortedParam[k].length() > sortedParam[i].length()) {
					String tmp = sortedParam[k];
					sortedParam[k] = sortedParam[i];
					sortedParam[i] = tmp;
				}
			}
		}

		// now replace the possible named parameters from the longest one
		for (int i = 0; i < size; i++) {
			key = sortedParam[i];
			// to make sure the key does not have space
			if (key.indexOf(" ") > 0 || key.indexOf("=") > 0
					|| key.indexOf(", ") > 0) {
				throw new Exception("Sql contains invalid parameter: " + key);
			}
		}

		// Appends the text after the last parameter; this string is kept for getFormatedSql and is
		// what gets prepared.
		sqlNoParam = built.append(strCmd.substring(last)).toString();
		sql = sqlNoParam;
		stmt = conn.prepareStatement(sqlNoParam);
	}

	/**
	 * Same scan as the first constructor; only the prepareStatement call differs.
	 */
	public SQLParamMapper(Connection conn, PreparedStatement stm,
			String sqlNoParam, int opt) throws Exception {
		int index = -1;
		String key;

		String strCmd = sqlNoParam;
		int idx = strCmd.indexOf(":");
		int len = strCmd.length();
		int seq = 1;
		orgSql = sqlNoParam;
		builtSql = sqlNoParam;
		StringBuilder built = new StringBuilder();
		int last = 0;

		while (idx > -1 && idx < len - 1) {
			for (int i = idx + 1; i < len; i++) {
				if (strDelimiter.indexOf(strCmd.charAt(i)) >= 0) { // indexOf will get
																// the location,
																// otherwise, get
																// -1
					index = i;
					break;
				}
			}

			if (index > 0) {
				if (index > idx + 1) {
					key = strCmd.substring(idx + 1, index);
				} else if (index == idx + 1) { // the : is directly followed by a delimiter
					index++;
					idx = strCmd.indexOf(":", index + 1);
					continue;
				} else {
					key = strCmd.substring(idx + 1);
					index = -10;
				}
			} else {
				key = strCmd.substring(idx + 1);
			}

			if (key.indexOf(":") > 0) { //in case of :":PARAM" this would be an SQL string
				idx = index;
				continue;
			} else if (key.isEmpty()) {
				continue;
			}

			ArrayList<Integer> list = paramMap.get(key);

			if (list != null) {
				list.add(seq);
			} else {
				list = new ArrayList<Integer>();
				list.add(seq);
				paramMap.put(key, list);
			}
			built.append(strCmd, last, idx).append('?');
			last = idx + 1 + key.length();
			seq++;
			idx = strCmd.indexOf(":", index + 1);
			if (idx < 0 || index < 0)
				break;
		}// end while

		int size = paramMap.size();
		String[] sortedParam = new String[size];
		Set<Map.Entry<String, ArrayList<Integer>>> s = paramMap.entrySet();
		Iterator<Map.Entry<String, ArrayList<Integer>>> it = s.iterator();
		int count = 0;
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<Integer>> e = it
					.next();
			key = e.getKey();
			// to make sure the key does not have space
			if (key.indexOf(" ") > 0 || key.indexOf("=") > 0
					|| key.indexOf(", ") > 0) {
				throw new Exception("Sql contains invalid parameter: " + key);
			}
			sortedParam[count] = key;
			count++;
		}

		// sort the key desc by length
		for (int i = 0; i < size - 1; i++) {
			for (int k = i + 1; k < size; k++) {
				if (sortedParam[k].length() > sortedParam[i].length()) {
					String tmp = sortedParam[k];
					sortedParam[k] = sortedParam[i];
					sortedParam[i] = tmp;
				}
			}
		}

		// now replace the possible named parameters from the longest one
		for (int i = 0; i < size; i++) {
			key = sortedParam[i];
			// to make sure the key does not have space
			if (key.indexOf(" ") > 0 || key.indexOf("=") > 0
					|| key.indexOf(", ") > 0) {
				throw new Exception("Sql contains invalid parameter: " + key);
			}
		}
		// opt is passed on to prepareStatement, e.g. to return generated keys
		sqlNoParam = built.append(strCmd.substring(last)).toString();
		sql =  sqlNoParam;
		stmt = conn.prepareStatement(sql, opt);
	}

	public PreparedStatement getStatement() {
		return stmt;
	}

	/**
	 * Returns the field itself, so changes by the caller affect later bindings.
	 */
	public HashMap<String, ArrayList<Integer>> getParam() {
		return paramMap;
	}
	
	public String getFormatedSql() {
		return this.sql;
	}

	/**
	 * Binds value at every recorded position; null and "" are both bound as SQL NULL, so an empty
	 * string cannot be stored this way.
	 */
	public void addValue(String name, String value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {

			if (value == null || value.equals("")) {
				stmt.setString(list.get(i), null);
			} else {
				stmt.setString(list.get(i), value);
			}
		}
	}
	
	public void addNValue(String name, String value) throws Exception {
		
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);
		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			if (value == null || value.equals("")) {
				stmt.setNString(list.get(i), null);
			} else {
				stmt.setNString(list.get(i), value);
			}

		}
	}

	/**
	 * The numeric, date, timestamp and boolean overloads share one pattern: look up the positions,
	 * throw if the name is unknown, then call the matching setter at each position.
	 */
	public void addValue(String name, long value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setLong(list.get(i), value);
		}
	}

	public void addValue(String name, double value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setDouble(list.get(i), value);
		}
	}

	public void addValue(String name, float value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setFloat(list.get(i), value);
		}
		
	}

	public void addValue(String name, Date value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setDate(list.get(i), value);
		}

	}

	public void addValue(String name, Timestamp value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setTimestamp(list.get(i), value);

		}

	}

	public void addValue(String name, boolean value) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		int nSize = list.size();
		for (int i = 0; i < nSize; i++) {
			stmt.setBoolean(list.get(i), value);
		}
	}

	/**
	 * Marks every position of name as an OUT parameter; when the statement is not a
	 * CallableStatement, nothing is registered and no error is raised.
	 */
	public void registerOutParam(String name, int sqlType) throws Exception {
		ArrayList<Integer> list = (ArrayList<Integer>) paramMap.get(name);
		checkParam(list, name);

		if (stmt instanceof java.sql.CallableStatement) {
			CallableStatement cs = (CallableStatement) stmt;
			int nSize = list.size();
			for (int i = 0; i < nSize; i++) {
				cs.registerOutParameter(list.get(i), sqlType);
			}
		}

	}

	/**
	 * A null list means the name never appeared in the scanned SQL.
	 */
	private void checkParam(ArrayList<Integer> list, String name)
			throws Exception {
		if (list == null) {
			throw new Exception(name + " does not exist in the sql");
		}
	}

	/**
	 * Sample run on a query whose quoted date format holds ':' characters; exceptions are printed
	 * rather than propagated.
	 */
	public static void main(String[] args) {
		try {
			
			SQLParamMapper sph = new SQLParamMapper(null, null, "select * from customer"
					+" where cust_id = :cust_id and date =to_date(:date,'dd/mm/yyyy hh24:mi:ss') " +
							"and time = :mi");
			HashMap<String, ArrayList<Integer>> p = sph.getParam();
			System.out.println(p.get("cust_id"));
			System.out.println(sph.getFormatedSql());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
