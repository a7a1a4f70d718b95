/*
 * Holds one contact group member: its numeric id, its name, and its text and background colors,
 * each with a getter. The additional block has an empty type and no getter.
 */
package com.zalvono.dsmail.net.vos;

public class ContactGroupMemberVo {
	private int id;
	private String name;
	private String text_color;
	private String background_color;
	private ContactGroupAdditionalVo additional;

	static class ContactGroupAdditionalVo {}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTextColor() {
		return text_color;
	}

	public String getBackgroundColor() {
		return background_color;
	}
}
