/*
 * Pairs an integer id with a name; the fields are set only by the constructor.
 */
package com.mitevia.jzsq.bean;

public class IdNameBean {
	private int id;
	private String name = "";

	public IdNameBean() {
	}

	public IdNameBean(int id, String name) {
		this.id = id;
		// A null name is stored as an empty string, so getName never returns null.
		this.name = name == null ? "" : name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
