// Stand-in for the song-metadata record of an ID3 tag library that the app calls under shrunk
// names in package b (the library is not published under these names). Holds the title, artist
// and album that playback.MediaTagUtils reads and writes; aq fills it from mp3agic.
package b;

public class af {
	private String title;
	private String artist;
	private String album;

	public af() {
	}

	/** The song title, or null when not set. */
	public String a() {
		return title;
	}

	/** The artist, or null when not set. */
	public String b() {
		return artist;
	}

	/** The album, or null when not set. */
	public String c() {
		return album;
	}

	public void a(String title) {
		this.title = title;
	}

	public void b(String artist) {
		this.artist = artist;
	}

	public void c(String album) {
		this.album = album;
	}
}
