/*
 * Holds a card's category: cover image URL, id, name and parent id.
 */
package com.cydanix.postcard.model;

public class Category_INFO {
	public String cover_url;
	public int id;
	public String name;
	int parent_id;
}
