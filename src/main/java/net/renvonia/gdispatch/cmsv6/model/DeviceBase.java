/*
 * Adds an owning account and a status snapshot to a device record, and derives from them the
 * online state and the channel display names.
 */
package net.renvonia.gdispatch.cmsv6.model;

public class DeviceBase extends DeviceObject {
	protected UserAccountEx userAccount;
	private DeviceStatus status;

	public DeviceBase() {

	}

	public UserAccountEx getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccountEx userAccount) {
		this.userAccount = userAccount;
	}


	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}
	
	/**
	 * True only when a status is present and its online value is non-null and above zero, so null
	 * or 0 both give false.
	 */
	public boolean isOnline() {
		return getStatus() != null 
				&& getStatus().getOnline() != null
					&& getStatus().getOnline() > 0;
	}

	public boolean hasVideo(){
        return true;
    };

    public String getChannelName(int channelIndex){
	    // Falls back to a 1-based label: index 2 gives "CH 3". With names "Front,Rear", index 1
	    // gives "Rear" and index 2 keeps "CH 3".
	    String result = "CH " + (channelIndex + 1);

	    if (chnName != null){
            // channel names are stored comma-separated
            String[] arChnNames = chnName.split(",");
            if (channelIndex < arChnNames.length) {
                result = arChnNames[channelIndex];
            }
        }

	    return result;
    }
}
