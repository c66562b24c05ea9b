// Stand-in for the reader/writer of an ID3 tag library that the app calls under shrunk names in
// package b (the library is not published under these names). It hands the work to mp3agic:
// a(File) reads a file's ID3v1 and ID3v2 title, artist and album; a(File, ag, af) writes the given
// values into the file's tags. mp3agic saves to a new file only, so the tagged copy is written
// next to the original and then moved over it.
package b;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class aq {

	public aq() {
	}

	/**
	 * Reads the tags of an MP3 file. Returns null when the file holds no MP3 audio; throws
	 * IOException when it cannot be read or its tag is of an unsupported version.
	 */
	public ag a(File file) throws IOException {
		Mp3File mp3;
		try {
			mp3 = new Mp3File(file);
		} catch (InvalidDataException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// mp3agic's answer to a file shorter than an ID3v1 tag (128 bytes): no MP3 audio either
			return null;
		} catch (UnsupportedTagException e) {
			throw new IOException(e);
		}
		ag result = new ag(mp3);
		if (mp3.hasId3v1Tag()) {
			result.c = toMetadata(mp3.getId3v1Tag());
		}
		if (mp3.hasId3v2Tag()) {
			result.d = toMetadata(mp3.getId3v2Tag());
		}
		result.f = new af();
		result.f.a(pick(result.d != null ? result.d.a() : null, result.c != null ? result.c.a() : null));
		result.f.b(pick(result.d != null ? result.d.b() : null, result.c != null ? result.c.b() : null));
		result.f.c(pick(result.d != null ? result.d.c() : null, result.c != null ? result.c.c() : null));
		return result;
	}

	/**
	 * Writes the non-null title, artist and album of values into file, read before as set: into
	 * its ID3v2 tag (added when missing) and into its ID3v1 tag when it has one.
	 */
	public void a(File file, ag set, af values) throws IOException, g {
		Mp3File mp3 = set.mp3;
		ID3v2 v2 = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		apply(v2, values);
		mp3.setId3v2Tag(v2);
		if (mp3.hasId3v1Tag()) {
			apply(mp3.getId3v1Tag(), values);
		}

		File target = file.getAbsoluteFile();
		File temp = File.createTempFile("tag", ".tmp", target.getParentFile());
		try {
			mp3.save(temp.getPath());
			Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (NotSupportedException e) {
			throw new g(e);
		} finally {
			temp.delete();
		}
	}

	private static af toMetadata(ID3v1 tag) {
		af metadata = new af();
		metadata.a(tag.getTitle());
		metadata.b(tag.getArtist());
		metadata.c(tag.getAlbum());
		return metadata;
	}

	private static String pick(String preferred, String fallback) {
		return preferred != null && preferred.length() > 0 ? preferred : fallback;
	}

	private static void apply(ID3v1 tag, af values) {
		if (values.a() != null) tag.setTitle(values.a());
		if (values.b() != null) tag.setArtist(values.b());
		if (values.c() != null) tag.setAlbum(values.c());
	}
}
