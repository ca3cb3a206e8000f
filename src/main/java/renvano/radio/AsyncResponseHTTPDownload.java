/*
 * Callback interface that passes a single untyped result object to its implementer.
 */
package renvano.radio;

public interface AsyncResponseHTTPDownload {
	void processFinish(Object output);
}
