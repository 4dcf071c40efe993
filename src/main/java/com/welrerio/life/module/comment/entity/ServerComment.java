/*
 * Holds four text fields, name, content, time and star, each null until its setter runs. Nothing
 * is checked or converted, so any number in star or date in time is left for the reader to parse.
 */
package com.welrerio.life.module.comment.entity;

public class ServerComment {

	private String name;
	private String content;
	private String time;
	private String star;

	public ServerComment() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}
