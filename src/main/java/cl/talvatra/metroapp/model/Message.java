package cl.talvatra.metroapp.model;

/**
 * A chat message. type 1 is a message sent from this device, type 0 one received.
 */
public class Message {

	private String userId;
	private String remoteUser;
	private String body;
	private int type;
	private String time;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
