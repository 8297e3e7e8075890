/*
 * Holds one reward's type, id and amount; there are no setters, so Gson fills these fields from
 * JSON.
 */
package com.ixdanix.spilsdk.models.reward;

public class Reward {

	private String type;
	private int id;
	private int amount;

	public String getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public int getAmount() {
		return amount;
	}
}
