/*
 * Pairs a numeric id with a display name, both exposed as public fields.
 */
package com.beldetro.kuaid.net.entity;

public class MapInfo {

	public int id;

	public String name;
}
