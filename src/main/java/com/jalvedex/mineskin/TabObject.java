/*
 * Pairs a category's menu label with its backend Type.
 */
package com.jalvedex.mineskin;

/**
 * A category of skins: its name on the menu and the Type of its rows on the backend.
 */
public class TabObject {
	String Name;
	int Type;

	public TabObject(String Name, int Type) {
		this.Name = Name;
		this.Type = Type;
	}
}
