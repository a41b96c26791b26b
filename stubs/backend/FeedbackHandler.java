package backend;

import java.io.IOException;
import java.util.List;

/**
 * huser/suggestion: the user's feedback (access_token and suggestion, as FeedbackActivity posts
 * them), kept in the store; the answer is the kept suggestion.
 */
final class FeedbackHandler implements Backend.Handler {
	private final Store store;

	FeedbackHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Exchange ex, List<String> path) throws IOException {
		if (!path.isEmpty()) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		ex.requireMethod("POST");
		Store.User user = AccountHandler.caller(store, ex);
		ex.sendJson(200, store.addSuggestion(user, ex.require("suggestion")));
	}
}
