/*
 * Stand-in for the online POI database behind the giswireless service (see StubServer): the
 * same POIs the map-engine stand-in reads, from the data set's mapdata/poi.txt. The data set
 * folder is the system property stubserver.navidata, else stubs/data/autonavidata50 below the
 * working directory. The file is read once, on first use.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PoiData {

	static final class Poi {
		String name;
		String address;
		String tel;
		/** Spelling initials of the name. */
		String initials;
		int adminCode;
		/** Degrees x 1e6. */
		int lon;
		int lat;
	}

	private static List<Poi> pois;

	private PoiData() {
	}

	static synchronized List<Poi> get() {
		if (pois == null) {
			File dir = new File(System.getProperty("stubserver.navidata", "stubs/data/autonavidata50"));
			pois = read(new File(dir, "mapdata/poi.txt"));
		}
		return pois;
	}

	/**
	 * The map engine stand-in's format: one POI a line, UTF-8, '|'-separated:
	 * lon|lat (degrees x 1e6)|class (hex)|admin code|name|address|phone|spelling initials;
	 * '#' starts a comment line. A missing file gives no POIs.
	 */
	static List<Poi> read(File file) {
		List<Poi> list = new ArrayList<Poi>();
		if (!file.isFile()) {
			return Collections.unmodifiableList(list);
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\|", -1);
					if (f.length < 5) {
						continue;
					}
					Poi p = new Poi();
					p.lon = Integer.parseInt(f[0].trim());
					p.lat = Integer.parseInt(f[1].trim());
					p.adminCode = Integer.parseInt(f[3].trim());
					p.name = f[4].trim();
					p.address = f.length > 5 ? f[5].trim() : "";
					p.tel = f.length > 6 ? f[6].trim() : "";
					p.initials = f.length > 7 ? f[7].trim() : "";
					list.add(p);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		return Collections.unmodifiableList(list);
	}
}
