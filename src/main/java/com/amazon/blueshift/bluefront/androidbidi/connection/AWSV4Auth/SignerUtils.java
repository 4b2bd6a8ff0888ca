/*
 * Static helpers for canonicalizing the path, query and headers of a request, hashing with SHA-256
 * and computing HMACs. AWSV4Signer joins the canonical pieces into its canonical request and uses
 * hash and macSign for the string to sign and for key derivation. Digest and MAC failures surface
 * as InvalidAuthArgumentException.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.google.common.base.Charsets;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignerUtils {

    public static final String AMPERSAND = "&";
    public static final String COLON = ":";
    public static final String EQUAL = "=";

    public static final String FORWARD_SLASH = "/";
    public static final String LINE_SEPERATOR = "\n";
    public static final String MULTIPLE_SPACE = "\\s+";
    public static final String ONE_SPACE = " ";
    public static final String SEMI_COLON = ";";


    private SignerUtils() {}

    /**
     * The pairs follow the map's iteration order.
     */
    public static List<Pair<String, String>> convertToNameValuePairs(
            Map<String, String> parameters) {
        Preconditions.checkNotNull(parameters, "Parameters map cannot be null.");
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            pairs.add(Pair.create(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    /**
     * java.net.URI returns -1 when no port is given, so "Example.com" with no port becomes
     * "example.com:-1".
     */
    public static String getCanonicalizedEndpoint(URI endpoint) {
        Preconditions.checkNotNull(endpoint, "Endpoint cannot be null.");
        String endpointForStringToSign = endpoint.getHost().toLowerCase(Locale.US)
                + COLON + endpoint.getPort();
        return endpointForStringToSign;
    }

    /**
     * Trims and lowercases each header name and collapses runs of whitespace to a single space in
     * both names and values. The output has one "name:value\n" line per name, sorted, and ends
     * with a newline. For example, {"Host": " a.b "} gives "host:a.b\n". Entries that become the
     * same name are joined in sorted order with ';'. Null values are dropped, which leaves a bare
     * "name:" line.
     */
    public static String getCanonicalizedHeaderString(
            Map<String, String> headers) {

        Preconditions.checkNotNull(headers, "Headers cannot be null.");
        // The copy lets remove run even when the caller passes a read-only map, as
        // getHeadersToSign does.
        Map<String, String> headersCopy = new HashMap<String, String>(headers);
        Multimap sortedHeaderMap = ArrayListMultimap.create();

        headersCopy.remove(null);

        for (Map.Entry<String, String> entry : headersCopy.entrySet()) {
            sortedHeaderMap.put(entry.getKey().trim()
                    .toLowerCase(Locale.US)
                    .replaceAll(MULTIPLE_SPACE, ONE_SPACE), entry.getValue() == null ? null: entry.getValue()
                    .trim().replaceAll(MULTIPLE_SPACE, ONE_SPACE));
        }

        StringBuilder buffer = new StringBuilder();
        for (Object keyObject : Sets.newTreeSet(sortedHeaderMap.keySet())) {
            String key = (String) keyObject;
            buffer.append(key).append(COLON);
            SortedSet<String> set =
                    Sets.newTreeSet(Iterables.filter(sortedHeaderMap.get(key),
                            Predicates.notNull()));
            if (!set.isEmpty()) {
                buffer.append(Joiner.on(SEMI_COLON)
                        .join(set));
            }
            buffer.append(LINE_SEPERATOR);
        }
        return buffer.toString();
    }

    /**
     * Percent-encodes each key and value with Uri.encode before sorting, so the order follows the
     * encoded keys. The pairs are joined as k=v with '&' between them, and an empty map gives "".
     */
    public static String getCanonicalizedQueryString(
            Map<String, String> parameters) {
        Preconditions.checkNotNull(parameters, "Parameters map cannot be null.");
        SortedMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sorted.put(Uri.encode(key), Uri.encode(value));
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> pairs =
                sorted.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry<String, String> pair = pairs.next();
            builder.append(pair.getKey());
            builder.append(EQUAL);
            builder.append(pair.getValue());
            if (pairs.hasNext()) {
                builder.append(AMPERSAND);
            }
        }
        return builder.toString();
    }

    public static String getCanonicalizedResourcePath(String resourcePath) {
        return getCanonicalizedResourcePath(resourcePath, false);
    }

    /**
     * A null or empty path gives "/". Otherwise the result is forced to start with '/', so "ws"
     * becomes "/ws".
     */
    public static String getCanonicalizedResourcePath(String resourcePath,
            boolean urlEncode) {
        if (Strings.isNullOrEmpty(resourcePath)) {
            return FORWARD_SLASH;
        }
        String value = urlEncode ? Uri.encode(resourcePath) : resourcePath;

        if (value.startsWith(FORWARD_SLASH)) {
            return value;
        }
        return FORWARD_SLASH + value;
    }

    /**
     * Returns the 32-byte SHA-256 of the UTF-8 bytes; AWSV4Signer hashes "" to stand for an empty
     * payload.
     */
    public static byte[] hash(String text) {
        Preconditions.checkNotNull(text, "The string to hash cannot be null.");
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes(Charsets.UTF_8));
            return md.digest();
        } catch (Exception e) {
            throw new InvalidAuthArgumentException(
                    "Unable to compute hash while signing request.", e);
        }
    }

    public static byte[] macSign(final String stringToSign, final byte[] key, final String algorithm) {
        Preconditions.checkNotNull(stringToSign, "String to sign cannot be null.");
        try {
            return macSign(stringToSign.getBytes(Charsets.UTF_8), key, algorithm);
        } catch (Exception e) {
            throw new InvalidAuthArgumentException(
                    "Unable to calculate a request signature.",
                    e);
        }
    }

    /**
     * Each call creates and initializes a new Mac with the key bytes. An unknown algorithm or a
     * null key fails here and is wrapped.
     */
    public static byte[] macSign(final byte[] data, final byte[] key, final String algorithm) {
    	Preconditions.checkNotNull(algorithm, "Signing algorithm cannot be null.");
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new InvalidAuthArgumentException(
                    "Unable to calculate a request signature.",
                    e);
        }
    }

    public static String signAndBase64Encode(String data, String key,
            String algorithm) {
        Preconditions.checkNotNull(data, "String to sign cannot be null.");
        return signAndBase64Encode(data.getBytes(Charsets.UTF_8), key, algorithm);
    }

    /**
     * The key string's UTF-8 bytes are used directly. Base64.DEFAULT wraps lines, so the output
     * can contain newlines.
     */
    public static String signAndBase64Encode(byte[] data, String key,
            String algorithm) {
        Preconditions.checkNotNull(key, "Key cannot be null.");
        try {
            byte[] signed = macSign(data, key.getBytes(Charsets.UTF_8), algorithm);
            return Base64.encodeToString(signed, Base64.DEFAULT);
        } catch (Exception e) {
            throw new InvalidAuthArgumentException("Unable to calculate a request signature." , e);
        }
    }
}
