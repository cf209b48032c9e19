package br.org.mivofen.app.gearsync.service.protocol;

/**
 * Message exchanged with the Gear app as JSON through Gson. Context and action take the values in
 * {@link Context} and {@link Action}. Numbers in data arrive from the Gear as Double and text as
 * String.
 */
public class Message {

	private int context;
	private int action;
	private String status;
	private String errorMessage;
	private Object data;

	public int getContext() {
		return context;
	}

	public void setContext(int context) {
		this.context = context;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
