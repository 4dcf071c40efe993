/*
 * Holds one home-banner headline as strings. Every field has a setter, but only the head picture
 * has a getter, so headpic is the only value other code can read back.
 */
package com.welrerio.life.module.index.items.topvp;

/** a headline of the home banner */
public class TopInfo {

	private String hid;
	private String title;
	private String headpic;
	private String url;
	private String click;
	private String urlsrc;
	private String desc;
	private String content_url;

	/**
	 * The no-argument constructor leaves every field null until its setter runs.
	 */
	public TopInfo() {
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public void setUrlsrc(String urlsrc) {
		this.urlsrc = urlsrc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}
}
