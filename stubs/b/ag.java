// Stand-in for the parsed-file record of an ID3 tag library that the app calls under shrunk names
// in package b (the library is not published under these names). aq.a(File) fills it: the ID3v1
// values, the ID3v2 values and the two merged, plus the mp3agic file they came from, which
// aq.a(File, ag, af) writes back.
package b;

import com.mpatric.mp3agic.Mp3File;

public class ag {
	/** The file's ID3v1 values, or null when it has no ID3v1 tag. */
	public af c;
	/** The file's ID3v2 values, or null when it has no ID3v2 tag. */
	public af d;
	/** Each value from ID3v2 where that has it, else from ID3v1; never null. */
	public af f;

	final Mp3File mp3;

	ag(Mp3File mp3) {
		this.mp3 = mp3;
	}
}
