/*
 * Sends one typed request to the configured URL and returns the object the server answers with.
 * The request type goes first as a string, then an int mode, then the params map serialized to
 * bytes. Non-handshake, non-close requests are encrypted with the session key when one is set and
 * compressed either way, and the reply is undone in reverse order. The session key and the cookie
 * from the first response live on the instance, so a handshake and its follow-up requests must
 * share one object. Replies are read through a stream that accepts only a fixed set of classes.
 */
package com.prinonex.server.fredi;

import com.prinonex.common.EncryptionManager;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.SecretKey;

public class FrediConnection {

    private String baseUrl;

    /**
     * Taken from a Set-Cookie header by storeCookie and sent as the Cookie header on each later
     * connection this object opens.
     */
    private String cookie;

    /**
     * Stays null until a caller sets it after the handshake; while null, regular requests are only
     * compressed, not encrypted.
     */
    private SecretKey sessionKey;


    public FrediConnection(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public SecretKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(SecretKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Wraps sendRequest and turns every failure into a ServerException, whether it is thrown
     * locally or the server replies with an exception object; any other reply is cast unchecked to
     * the caller's T.
     */
    public <T, V> T request(int requestType, Map<String, V> params)  throws ServerException {
        LogManager.logInfo("Request Type: " + requestType);
        Object result = null;
        try {
            result = sendRequest(baseUrl, requestType, params);
        } catch (Exception e) {
            LogManager.logError("Error on Client");
            LogManager.logError(e.getMessage());
            e.printStackTrace();
            throw new ServerException("Error on Client\n"+e.getMessage());
        } catch (Throwable e) {
            LogManager.logError("Failed while getting data on Client: " + e);
            throw new ServerException("Critical Error on Client\n" + e.toString());
        }


        // The server answers with the exception object when the request failed
        if (result instanceof Exception) {
            Exception exception = (Exception) result;
            // A message carrying the "MESSAGE:" prefix is passed on without its 8 prefix
            // characters; for example, "MESSAGE:Bad login" becomes "Bad login".
            if (exception.getMessage() != null && exception.getMessage().startsWith("MESSAGE:")) {
                throw new ServerException(exception.getMessage().substring(8));
            } else {
                throw new ServerException(exception.getMessage());
            }
        }
        return (T) result;
    }

    /**
     * Writes the request body and reads the reply over a single URLConnection, in this order: type
     * string, mode int, payload byte array; the reply is a level int, then a byte array that holds
     * a second serialized object.
     */
    private <T, V> T sendRequest(String url, int requestType, Map<String, V> params)
            throws IOException, ServerException, ClassNotFoundException {


        URLConnection connection = openConnection(url);
        connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");

        ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeObject(String.valueOf(requestType));
        int mode = FrediConstants.plainLevel;

        // Handshake and close-session requests always go as plainLevel: the handshake is what
        // supplies the key, so it cannot be encrypted with it.
        if (requestType != FrediConstants.handshakeRequest && requestType != FrediConstants.closeSessionRequest) {
            if (sessionKey != null) {
                mode = FrediConstants.encryptedMode;
            } else {
                mode = FrediConstants.compressedMode;
            }
        }

        out.writeInt(mode);

        byte[] data = Utils.writeObjectToBytes(params);

        // When sending, the payload is encrypted first and then compressed; the reply path below
        // undoes these steps in reverse order.
        if (mode == FrediConstants.compressedMode || mode == FrediConstants.encryptedMode) {
            if (mode == FrediConstants.encryptedMode) {
                data = EncryptionManager.getInstance().encryptData(data, sessionKey);
            }
            data = Utils.compress(data);

        }

        out.writeObject(data);

        out.close();
        out.flush();
        // Headers are read only after the body is written and closed, so the response, and any
        // cookie in it, is already there.
        storeCookie(connection);

        InputStream inputStream = connection.getInputStream();
        ObjectInputStream in = openResponseStream(inputStream);

        int responseLevel = in.readInt();
        data = (byte[]) in.readObject();
        // The server's level alone decides the decoding, regardless of the mode this request was
        // sent with; an encrypted reply needs sessionKey to still be the key the server used.
        if (responseLevel == FrediConstants.compressedMode || responseLevel == FrediConstants.encryptedMode) {
            data = Utils.decompress(data);
            if (responseLevel == FrediConstants.encryptedMode) {
                data = EncryptionManager.getInstance().decryptData(data, sessionKey);
            }
        }

        // The unwrapped payload goes through the same class filter as the outer stream.
        ObjectInputStream in2 = openResponseStream(new ByteArrayInputStream(data));
        T result = (T) in2.readObject();
        in2.close();

        in.close();
        inputStream.close();

        return result;
    }


    /**
     * Overrides resolveClass so that each class in the reply, array classes included via their
     * element type, must pass isResponseType; otherwise deserialization stops with
     * InvalidClassException.
     */
    private ObjectInputStream openResponseStream(InputStream stream) throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> type = super.resolveClass(desc);
                Class<?> base = type;
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                if (!isResponseType(base)) {
                    throw new InvalidClassException(desc.getName(), "Unexpected type in response");
                }
                return type;
            }
        };
    }

    private static boolean isResponseType(Class<?> type) {
        if (type.isPrimitive() || Throwable.class.isAssignableFrom(type)) {
            return true;
        }
        String name = type.getName();
        // "java.lang." is 10 characters long, so no later dot means the class sits directly in
        // java.lang: java.lang.Integer passes, while java.lang.reflect.Method does not.
        if (name.startsWith("java.lang.") && name.indexOf('.', 10) == -1) {
            return true;
        }
        // These prefixes match the nested JDK classes behind Collections.unmodifiableList,
        // emptyList and the like.
        return type == ArrayList.class
                || name.startsWith("java.util.Collections$Unmodifiable")
                || name.startsWith("java.util.Collections$Empty");
    }

    private void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Caching is turned off for this connection, and the stored cookie, if any, is attached before
     * the caller writes the body.
     */
    private URLConnection openConnection(String filePath)
            throws IOException {
        URL url = new URL(filePath);
        URLConnection connection = url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setDefaultUseCaches(true);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    // Keeps the first session cookie the server sets
    private void storeCookie(URLConnection connection) {
        // Scanning starts at index 1, since for HTTP connections index 0 holds the status line and
        // its key is null.
        int index = 1;
        while (true) {
            String name = connection.getHeaderFieldKey(index);
            if (name == null) {
                return;
            }
            // A Set-Cookie header stops the scan only when no cookie is stored yet; with a cookie
            // already held, the loop runs to the end of the headers and returns without replacing
            // it.
            if (name.equals("Set-Cookie")) {
                if (this.cookie == null) {
                    break;
                }
            }
            index++;
        }
        setCookie(connection.getHeaderField(index));
    }
}
