package com.gardenor.ecare.entity;

/**
 * The getnewapp reply: its code, its desc and the update it offers.
 */
public class Version {
	private int code;
	private String desc;
	private Update update;

	public void setCode(int code) {
		this.code = code;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}
