package com.ibm.tadfdc.sizing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sizing stored procedures that DefaultComputeUsage calls, run inside the datamart database:
 * the datamart DDL (004 tadfdcdb_ddl.sql) registers each method with CREATE ALIAS ... FOR.
 * Every procedure reads the measurements of the working-set VMs (ANL_PLACEMENT_SET_V, matched on
 * VM_NAME) from the MES_VM_{CPU,MEM,DATA_STORE,NETWORK}_&lt;granularity&gt; views, column
 * AVG_&lt;attribute&gt;, kept when their ANL_TIME_DIM row (CANDLETIMESTAMP = WRITETIME) starts
 * inside the global time window of CFG_USER_CONFIGURATION, and writes per VM into
 * ANL_RESOURCE_DEMAND (DEVICE_TYPE 'VM', updated or inserted). A VM with no measurement in the
 * window is left as it is.
 */
public class SizingProcedures {

	// Per resource, in the order of the procedure's parameter blocks: CPU, memory, storage, network.
	private static final String[] VIEWS = { "MES_VM_CPU_", "MES_VM_MEM_", "MES_VM_DATA_STORE_", "MES_VM_NETWORK_" };
	private static final String[] MEASURES = { "AVG_CPU_UTILIZATION", "AVG_GUEST_UTILIZATION", "AVG_DISK_IO_MBPS", "AVG_NETWORK_MBPS" };
	// Demand columns written; the memory value goes to both of its columns, as VMUtilizationView edits them.
	private static final String[][] DEMANDS = { { "CPU_DEMAND_PERCENTAGE" }, { "MEMORY_DEMAND_PERCENTAGE", "MEMORY_DEMAND_MB" },
			{ "DISK_DEMAND_MBPS" }, { "NETWORK_DEMAND_MBPS" } };
	private static final String[] VARIANCES = { "CPU_VAR", "MEM_VAR", "DISK_VAR", "NETWORK_VAR" };
	private static final String GRANULARITIES = "HDWMQY";

	/**
	 * ANL_WORKLOAD_SIZING_TIME_SHIFT: four blocks of four (CPU, memory, storage, network) of
	 * granularity (H, D, W, M, Q, Y), aggregation (avg, max, min), measurement type and filter clause
	 * (" AND ( TIME.&lt;col&gt;=v ... ) " on ANL_TIME_DIM TIME), then four shifts in hours of each
	 * resource's time window. A resource whose granularity is empty is skipped. The demand is the
	 * aggregation of the VM's measurements.
	 */
	public static void workloadSizingTimeShift(Connection con, String g0, String g1, String g2, String g3,
			String a0, String a1, String a2, String a3, String m0, String m1, String m2, String m3,
			String f0, String f1, String f2, String f3, double s0, double s1, double s2, double s3) throws SQLException {
		String[] g = { g0, g1, g2, g3 }, a = { a0, a1, a2, a3 }, f = { f0, f1, f2, f3 };
		double[] s = { s0, s1, s2, s3 };
		for (int r = 0; r < 4; r++) {
			if (g[r] == null || g[r].trim().length() == 0)
				continue;
			String gran = g[r].trim().toUpperCase();
			String agg = a[r] == null ? "" : a[r].trim().toUpperCase();
			if (gran.length() != 1 || GRANULARITIES.indexOf(gran) < 0 || !(agg.equals("AVG") || agg.equals("MAX") || agg.equals("MIN")))
				throw new SQLException("Unknown granularity or aggregation: " + g[r] + ", " + a[r]);
			String sql = "SELECT P.SERVER_PK, " + agg + "(M." + MEASURES[r] + ") FROM ANL_PLACEMENT_SET_V P, "
					+ VIEWS[r] + gran + " M, ANL_TIME_DIM TIME WHERE M.VM_NAME = P.VM_NAME AND TIME.CANDLETIMESTAMP = M.WRITETIME"
					+ " AND TIME.TIME_RANGE_START BETWEEN ? AND ? AND M." + MEASURES[r] + " > -1 " + (f[r] == null ? "" : f[r])
					+ " GROUP BY P.SERVER_PK";
			Map<Long, Double> demand = new LinkedHashMap<Long, Double>();
			Timestamp[] window = window(con, s[r]);
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				ps.setTimestamp(1, window[0]);
				ps.setTimestamp(2, window[1]);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					demand.put(rs.getLong(1), rs.getDouble(2));
			} finally {
				ps.close();
			}
			write(con, DEMANDS[r], demand, window);
		}
	}

	/** ANL_PERCENTILE_CPU_SIZING: the pct-th percentile (nearest rank) of the hourly CPU measurements. */
	public static void percentileCpuSizing(Connection con, int pct, String filter) throws SQLException {
		percentile(con, 0, pct, filter);
	}

	/** ANL_PERCENTILE_MEM_SIZING */
	public static void percentileMemSizing(Connection con, int pct, String filter) throws SQLException {
		percentile(con, 1, pct, filter);
	}

	/** ANL_PERCENTILE_DISK_SIZING */
	public static void percentileDiskSizing(Connection con, int pct, String filter) throws SQLException {
		percentile(con, 2, pct, filter);
	}

	/** ANL_PERCENTILE_NW_SIZING */
	public static void percentileNwSizing(Connection con, int pct, String filter) throws SQLException {
		percentile(con, 3, pct, filter);
	}

	/**
	 * The filter is a clause on the hourly view itself (" WHERE ( INT(SUBSTR(WRITETIME,8,2))=h ... ) ").
	 * Of a VM's n measurements sorted ascending, the one at rank ceil(pct/100 * n) is its demand.
	 */
	private static void percentile(Connection con, int r, int pct, String filter) throws SQLException {
		Timestamp[] window = window(con, 0);
		Map<Long, List<Double>> values = measurements(con, r, (filter == null ? "" : filter), window);
		Map<Long, Double> demand = new LinkedHashMap<Long, Double>();
		for (Map.Entry<Long, List<Double>> e : values.entrySet()) {
			List<Double> v = e.getValue();
			demand.put(e.getKey(), v.get((int) Math.ceil(pct * v.size() / 100.0) - 1));
		}
		write(con, DEMANDS[r], demand, window);
	}

	/**
	 * ANL_VARIANCE: for each resource given a measurement type (null skips it), the spread of each
	 * VM's hourly measurements in the window, as coefficient of variation (population standard
	 * deviation over mean): below 0.25 'Low', below 0.5 'Medium', else 'High' (the DESC_VAR values of
	 * ANL_THRESHOLDS), written to the resource's _VAR column.
	 */
	public static void variance(Connection con, String m0, String m1, String m2, String m3) throws SQLException {
		String[] m = { m0, m1, m2, m3 };
		Timestamp[] window = window(con, 0);
		for (int r = 0; r < 4; r++) {
			if (m[r] == null)
				continue;
			Map<Long, String> level = new LinkedHashMap<Long, String>();
			for (Map.Entry<Long, List<Double>> e : measurements(con, r, "", window).entrySet()) {
				double sum = 0, sq = 0;
				int n = e.getValue().size();
				for (double v : e.getValue()) {
					sum += v;
					sq += v * v;
				}
				double mean = sum / n;
				double cv = mean == 0 ? 0 : Math.sqrt(Math.max(0, sq / n - mean * mean)) / mean;
				level.put(e.getKey(), cv < 0.25 ? "Low" : cv < 0.5 ? "Medium" : "High");
			}
			for (Map.Entry<Long, String> e : level.entrySet())
				upsert(con, new String[] { VARIANCES[r] }, e.getKey(), new Object[] { e.getValue() }, null);
		}
	}

	/** The hourly measurements of each working-set VM in the window, ascending. */
	private static Map<Long, List<Double>> measurements(Connection con, int r, String filter, Timestamp[] window) throws SQLException {
		String sql = "SELECT P.SERVER_PK, M." + MEASURES[r] + " FROM ANL_PLACEMENT_SET_V P, (SELECT * FROM " + VIEWS[r] + "H "
				+ filter + ") M, ANL_TIME_DIM T WHERE M.VM_NAME = P.VM_NAME AND T.CANDLETIMESTAMP = M.WRITETIME"
				+ " AND T.TIME_RANGE_START BETWEEN ? AND ? AND M." + MEASURES[r] + " > -1 ORDER BY 1, 2";
		Map<Long, List<Double>> values = new LinkedHashMap<Long, List<Double>>();
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			ps.setTimestamp(1, window[0]);
			ps.setTimestamp(2, window[1]);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				if (!values.containsKey(rs.getLong(1)))
					values.put(rs.getLong(1), new ArrayList<Double>());
				values.get(rs.getLong(1)).add(rs.getDouble(2));
			}
		} finally {
			ps.close();
		}
		return values;
	}

	/** The global window (USERNAME and COMPONENT_NAME null), shifted by the given hours. */
	private static Timestamp[] window(Connection con, double shiftHours) throws SQLException {
		PreparedStatement ps = con.prepareStatement("SELECT START_TIME, END_TIME FROM CFG_USER_CONFIGURATION"
				+ " WHERE USERNAME IS NULL AND COMPONENT_NAME IS NULL");
		try {
			ResultSet rs = ps.executeQuery();
			if (!rs.next() || rs.getTimestamp(1) == null || rs.getTimestamp(2) == null)
				throw new SQLException("The time window for workload sizing is not set.");
			long shift = (long) (shiftHours * 3600000L);
			return new Timestamp[] { new Timestamp(rs.getTimestamp(1).getTime() + shift),
					new Timestamp(rs.getTimestamp(2).getTime() + shift) };
		} finally {
			ps.close();
		}
	}

	private static void write(Connection con, String[] columns, Map<Long, Double> demand, Timestamp[] window) throws SQLException {
		for (Map.Entry<Long, Double> e : demand.entrySet()) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				// whole numbers for the BIGINT columns (MB, MBPS), rounded up
				values[i] = columns[i].endsWith("PERCENTAGE") ? (Object) e.getValue() : (Object) (long) Math.ceil(e.getValue());
			upsert(con, columns, e.getKey(), values, window);
		}
	}

	/** Updates the VM's demand row, or inserts one when it has none. */
	private static void upsert(Connection con, String[] columns, long serverPk, Object[] values, Timestamp[] window) throws SQLException {
		StringBuilder set = new StringBuilder(), cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < columns.length; i++) {
			set.append(i == 0 ? "" : ", ").append(columns[i]).append(" = ?");
			cols.append(", ").append(columns[i]);
			marks.append(", ?");
			params.add(values[i]);
		}
		if (window != null) {
			set.append(", START_TIME = ?, END_TIME = ?");
			cols.append(", START_TIME, END_TIME");
			marks.append(", ?, ?");
			params.add(window[0]);
			params.add(window[1]);
		}
		params.add(serverPk);
		if (run(con, "UPDATE ANL_RESOURCE_DEMAND SET " + set + " WHERE SERVER_PK = ? AND DEVICE_TYPE = 'VM'", params) == 0)
			run(con, "INSERT INTO ANL_RESOURCE_DEMAND (DEVICE_TYPE" + cols + ", SERVER_PK) VALUES ('VM'" + marks + ", ?)", params);
	}

	private static int run(Connection con, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++)
				ps.setObject(i + 1, params.get(i));
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
