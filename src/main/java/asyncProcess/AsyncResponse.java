package asyncProcess;

/**
 * Delegate of the async tasks: receives the JSON report when the task ends.
 */
public interface AsyncResponse {
	void processFinish(String output);
}
