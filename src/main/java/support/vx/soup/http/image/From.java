package support.vx.soup.http.image;

/**
 * Where a displayed bitmap came from.
 */
public enum From {
	NETWORK
}
