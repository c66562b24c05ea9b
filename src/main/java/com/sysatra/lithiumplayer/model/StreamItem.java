/*
 * A stream media item holding a text, stored as an empty string when null; compareTo orders stream
 * items by that text and casts its argument to StreamItem.
 */
package com.sysatra.lithiumplayer.model;

import java.io.Serializable;

public class StreamItem extends MediaItem implements Serializable, Comparable {
	
	private String text;

	public StreamItem(String text) {
		super(MediaType.STREAM);
		this.text = text == null ? "" : text;
	}

	public int compareText(StreamItem other) {
		return text.compareTo(other.getText());
	}

	public String getText() {
		return text;
	}

	@Override
	public int compareTo(Object o1) {
		return compareText((StreamItem) o1);
	}

}
