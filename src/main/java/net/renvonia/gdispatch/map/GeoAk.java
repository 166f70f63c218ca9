/*
 * Tracks failures for one key: setFailed adds one and stamps the time, and isValid turns false
 * once the count passes 3, until the day of the month changes.
 */
package net.renvonia.gdispatch.map;

import java.util.Calendar;
import java.util.Date;

public class GeoAk {
	
	public String m_szAk;
	public int m_nFailedCount;
	public Date m_FaileTime;
	
	public GeoAk(String szAk) {
		m_szAk = szAk;
		m_nFailedCount = 0;
		m_FaileTime = new Date();
	}
	
	private int getMonthDay(Date Time)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Time);
		
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public synchronized boolean isValid() {
		// Example: after four failures on the 5th it returns false all day; on the 6th the count
		// resets to 0 and it returns true.
		if (m_nFailedCount > 3) {
			Date curDate = new Date();
			if (getMonthDay(m_FaileTime) != getMonthDay(curDate)) {
				m_nFailedCount = 0;
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true;
		}
	}
	
	public synchronized void setFailed() {
		m_nFailedCount += 1;
		
		m_FaileTime = new Date();
	}

	public String getAK() {
		return m_szAk;
	}
}
