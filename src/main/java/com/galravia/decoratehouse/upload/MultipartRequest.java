/*
 * Sends a multipart POST whose entity is built once in the constructor. Volley later reads that
 * entity twice, through getBodyContentType for the header and getBody for the bytes, which are
 * serialized into memory on each call. The reply is decoded with the charset from its headers and
 * is always delivered as a success.
 */
package com.galravia.decoratehouse.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * POSTs a multipart/form-data body: every file under filePartName, every param as a UTF-8 text
 * part. The reply body is handed to the listener as a String.
 */
public class MultipartRequest extends Request<String> {

    private Response.Listener<String> mListener;
    private HttpEntity mEntity;

    public MultipartRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<String> listener, String filePartName,
            List<InputStreamBody> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // All files share one part name, so the server receives that field once per file. An empty
        // list gives a body with text parts only.
        for (InputStreamBody file : files) {
            builder.addPart(filePartName, file);
        }
        // Declaring the charset keeps non-ASCII param values encoded as UTF-8.
        ContentType text = ContentType.create("text/plain", "UTF-8");
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addTextBody(param.getKey(), param.getValue(), text);
        }
        mEntity = builder.build();
    }

    /**
     * multipart/form-data with the entity's boundary.
     */
    @Override
    public String getBodyContentType() {
        // The boundary is generated by the builder, so the header has to come from the entity to
        // match the body.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // Only logged; the body returned holds whatever was written before the failure.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when the Content-Type has no charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached for a charset name the platform does not know; the platform default is used.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
