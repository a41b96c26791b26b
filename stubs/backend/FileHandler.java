package backend;

import java.io.IOException;
import java.util.List;

/**
 * img/res/{dir}/{name}: the uploaded files, served back with the type they were sent with.
 */
final class FileHandler implements Backend.Handler {
	private final Store store;

	FileHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		ex.requireMethod("GET", "HEAD");
		Store.StoredFile file = path.size() == 2 ? store.file(path.get(0), path.get(1)) : null;
		if (file == null) {
			throw new Exchange.Failure(404, "No such file: " + ex.path());
		}
		ex.send(200, file.contentType, file.data);
	}
}
