/*
 * Plain holder for a card author's avatar URL, numeric id and nickname.
 */
package com.cydanix.postcard.model;

public class Author_INFO {
	public String avatar_url;
	public int id;
	public String nickname;
	
}
