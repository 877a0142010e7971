/*
 * Holds the full detail of one card as filled by JsonParse.parseCardInfo; the three nested info
 * objects are created up front so that the parser can write into their fields directly.
 */
package com.cydanix.postcard.model;

public class CardInfoModel {
	public Author_INFO author = new Author_INFO();
	public Category_INFO category = new Category_INFO();
	public String author_name;
	public int category_id;
	public String date_create;
	public String date_update;
	public int favor_count;
	public boolean favored;
	public int id;
	public String other_msg;
	public Parent_category_INFO parent_category = new Parent_category_INFO();
	public String thumb;
	public String thumbhd;
	public String title;
	public String url;
	public int user_id;
	public String weibo_msg;
}
