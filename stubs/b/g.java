// Stand-in for the write-failure exception of an ID3 tag library that the app calls under shrunk
// names in package b (the library is not published under these names): aq.a(File, ag, af) throws
// it when mp3agic cannot write the tag.
package b;

public class g extends Exception {

	public g(Throwable cause) {
		super(cause);
	}
}
