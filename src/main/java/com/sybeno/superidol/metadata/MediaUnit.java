/*
 * Holds one piece of a feed's media. The constructor takes all seven values, and the getters
 * return them unchanged. There are no setters, so a unit's fields never change after it is built.
 * No value is checked, so any field may be null.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.utils.ImageWorker;

/**
 * 一条动态里的多媒体内容（语音、音乐、视频、图片、链接、应用），交给 MediaView 显示。
 * type 为 {@link ContentType} 的名字，uri 为媒体地址，thumb 为缩略图地址（不带尺寸后缀）。
 */
public class MediaUnit {

	private ImageWorker imageWorker;
	private String type;
	private String name;
	private String album;
	private String source;
	private String thumbUri;
	private String uri;

	public MediaUnit(ImageWorker imageWorker, String type, String name, String album, String source,
			String thumbUri, String uri) {
		this.imageWorker = imageWorker;
		this.type = type;
		this.name = name;
		this.album = album;
		this.source = source;
		this.thumbUri = thumbUri;
		this.uri = uri;
	}

	public ImageWorker getImageWorker() {
		return imageWorker;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAlbum() {
		return album;
	}

	public String getSource() {
		return source;
	}

	public String getThumbUri() {
		return thumbUri;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public String toString() {
		// Lists every field except imageWorker.
		return "MediaUnit [type=" + type + ", name=" + name + ", album=" + album + ", source=" + source
				+ ", thumbUri=" + thumbUri + ", uri=" + uri + "]";
	}
}
