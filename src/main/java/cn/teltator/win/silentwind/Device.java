package cn.teltator.win.silentwind;

import java.io.Serializable;
import java.util.List;

/**
 * A controller found by the search: its MAC and its name history, the newest name last.
 */
public class Device implements Serializable {
	private String mac;
	private List<String> name;

	public Device(String mac, List<String> name) {
		this.mac = mac;
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}
}
