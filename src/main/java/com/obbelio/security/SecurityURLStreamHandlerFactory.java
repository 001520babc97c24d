/*
 * Registers a JVM-wide URL handler for the "secure" protocol, so a URL such as secure:/draft reads
 * the image bytes held by the shared Printing instance from memory. The factory returns null for
 * other protocols, which leaves them to the JDK's default handlers.
 */
package com.obbelio.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class SecurityURLStreamHandlerFactory implements URLStreamHandlerFactory {
    private static boolean isSetup = false;

    /**
     * The JDK accepts this factory only once per JVM and throws an Error on a second call, so the
     * flag stops repeated setup calls from this class.
     */
    public static void setup() {
	if (!isSetup) {
	    java.net.URL.setURLStreamHandlerFactory(new SecurityURLStreamHandlerFactory());
	    isSetup = true;
	}
    }

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals("secure")) {
            return new SecurityURLStreamHandler();
        }
        return null;
    }

    static class SecurityURLStreamHandler extends URLStreamHandler {
	
        protected URLConnection openConnection(URL u) throws IOException {
            return new SecurityURLConnection(u);
        }
    }

    static class SecurityURLConnection extends URLConnection {

        public SecurityURLConnection(URL url) { // always a secure URL
            super(url);
        }

        public void connect() throws IOException {
        }

        /**
         * The content type is taken from the URL query, so secure:/draft?image/png reports
         * image/png.
         */
        public String getContentType() {
            return url.getQuery();
        }

        /**
         * Only the path "/draft" with a live Printing instance yields data; any other request
         * returns null.
         */
        public InputStream getInputStream() throws IOException {
	    if (
		(Printing.instance() != null) &&
		(url.getPath().equals("/draft"))
		) {
		return Printing.instance().getImageStream();
	    }
	    return null;
	}
    }
}
