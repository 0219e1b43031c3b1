// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: only the members this app calls.
package net.tsz.afinal.http;

/** Reply handler of FinalHttp; both methods are called on the main thread. */
public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	/** t is the reply body as a String. */
	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when there was none (connection or I/O error). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
