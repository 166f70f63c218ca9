package net.renvonia.gdispatch.cmsv6.model;

/**
 * Status of a cmsv6 device (vehicles[].status). bd808.DeviceStatusInfo extends it with the rest
 * of the long-key status fields.
 */
public class DeviceStatus {
	protected Integer online; // >0 在线
	protected Integer status1;
	protected Integer tempSensor1;
	protected Integer tempSensor2;
	protected Integer tempSensor3;
	protected Integer tempSensor4;

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public Integer getStatus1() {
		return status1;
	}

	public void setStatus1(Integer status1) {
		this.status1 = status1;
	}

	public Integer getTempSensor1() {
		return tempSensor1;
	}

	public void setTempSensor1(Integer tempSensor1) {
		this.tempSensor1 = tempSensor1;
	}

	public Integer getTempSensor2() {
		return tempSensor2;
	}

	public void setTempSensor2(Integer tempSensor2) {
		this.tempSensor2 = tempSensor2;
	}

	public Integer getTempSensor3() {
		return tempSensor3;
	}

	public void setTempSensor3(Integer tempSensor3) {
		this.tempSensor3 = tempSensor3;
	}

	public Integer getTempSensor4() {
		return tempSensor4;
	}

	public void setTempSensor4(Integer tempSensor4) {
		this.tempSensor4 = tempSensor4;
	}
}
