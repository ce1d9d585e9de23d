// A small stand-in for the framework class android.net.http.AndroidHttpClient (absent from the current
// Android jar), written for this project. Only keeps the User-Agent that HttpClientStack sends.
package android.net.http;

public final class AndroidHttpClient {

    private final String mUserAgent;

    private AndroidHttpClient(String userAgent) {
        mUserAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public String getUserAgent() {
        return mUserAgent;
    }
}
