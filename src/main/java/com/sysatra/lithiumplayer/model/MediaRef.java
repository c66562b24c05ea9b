/*
 * Plain serializable record of an id, album id, name and path, defaulting to -1 and empty strings.
 */
package com.sysatra.lithiumplayer.model;

import java.io.Serializable;

public class MediaRef implements Serializable {
	
	public long id = -1;
	public long albumId = -1;
	public String name = "";
	public String path = "";
	
	public MediaRef() {
		
	}

}
