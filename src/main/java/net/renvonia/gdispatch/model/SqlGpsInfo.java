package net.renvonia.gdispatch.model;

/**
 * A cached position ("lat,lng") and its address, as stored in SQLite.
 */
public class SqlGpsInfo {
	private String sqlPostion;
	private String sqlAddress;

	public String getSqlPostion() {
		return sqlPostion;
	}

	public void setSqlPostion(String sqlPostion) {
		this.sqlPostion = sqlPostion;
	}

	public String getSqlAddress() {
		return sqlAddress;
	}

	public void setSqlAddress(String sqlAddress) {
		this.sqlAddress = sqlAddress;
	}
}
