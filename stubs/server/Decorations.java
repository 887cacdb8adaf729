// Stands in for the app API's decorations catalog (GET https://photoapp.example/api/v3/decorations:
// groups, filters, frames and hearts, no session needed) and for the catalog's image files at
// https://photoapp.example/decorations/<name>. The catalog is decorations.json beside this file;
// the images are in decorations/.
package server;

import static server.Server.API;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.Server.Call;

final class Decorations {
	private Decorations() {
	}

	static void routes() {
		Server.route("GET", API + "/decorations", false, Decorations::catalog);
		Server.route("GET|HEAD", "photoapp\\.example/decorations/([\\w.-]+)", false, Decorations::file);
	}

	/** The data file as the data of the envelope. */
	private static void catalog(Call c) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get(Store.DIR + "decorations.json")), StandardCharsets.UTF_8);
		c.send(200, "application/json; charset=utf-8", ("{\"data\":" + data + ",\"error_code\":0}").getBytes(StandardCharsets.UTF_8));
	}

	private static void file(Call c) throws IOException {
		Path path = Paths.get(Store.DIR + "decorations", c.group(1));
		if (Files.isRegularFile(path)) {
			c.send(200, "image/png", Files.readAllBytes(path));
		} else {
			c.error(404, "No such file");
		}
	}
}
