package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家分类
 */
public class Category {

	private Long id;
	private String name;

	/**
	 * Reads one item of the /resource/decoratehouse/leftmenu reply. Both keys are required; a
	 * missing or mistyped key returns null.
	 */
	public static Category valueOf(JSONObject json) {
		Category category = null;
		try {
			category = new Category();
			category.setId(json.getLong("id"));
			category.setName(json.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
			category = null;
		}
		return category;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
