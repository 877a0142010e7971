/*
 * Holds a card's parent category: cover and icon URLs, icon color, id and name.
 */
package com.cydanix.postcard.model;

public class Parent_category_INFO {
	public String cover_url;
	public String icon_color;
	public String icon_url;
	public int id;
	public String name;
	public String parent_id;
	
}
