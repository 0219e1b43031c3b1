// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: only the members this app calls.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/** Request parameters of FinalHttp: strings, and files (which make the body multipart). */
public class AjaxParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	/** The request body: form-encoded UTF-8, or multipart when a file was put. */
	public HttpEntity getEntity() {
		if (params.values().stream().anyMatch(v -> v instanceof File)) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
			ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() instanceof File) {
					File f = (File) e.getValue();
					builder.addBinaryBody(e.getKey(), f, ContentType.DEFAULT_BINARY, f.getName());
				} else {
					builder.addTextBody(e.getKey(), e.getValue() == null ? "" : (String) e.getValue(), text);
				}
			}
			return builder.build();
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? null : e.getValue().toString()));
		}
		return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
	}
}
