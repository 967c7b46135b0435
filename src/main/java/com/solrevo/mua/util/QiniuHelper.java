/*
 * Uploads images to the Qiniu storage service over OkHttp. getToken posts an empty JSON body to
 * the app's token endpoint and reads the "uptoken" field. The upload methods send that token with
 * JPEG data as a multipart form to AsyncHttpUtil.QINIU_UPLOAD and return the "key" field of the
 * JSON reply. uploadImage first reads only the image bounds, and it recompresses a downsampled
 * copy only when both sides exceed maxSide; otherwise it sends the file bytes unchanged. Every
 * call runs synchronously, so callers must stay off the Android main thread.
 */
package com.solrevo.mua.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuHelper {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType typeJpg = MediaType.parse("image/jpeg");

    /**
     * Returns an empty string when the request, the body read or the JSON parse fails, because
     * every exception is caught and only printed.
     */
    public static String getToken() {
        RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(AsyncHttpUtil.UPLOAD_TOKEN_STRING)
                .post(body)
                .build();
        String token = "";
        try {
            String reply = new OkHttpClient().newCall(request).execute().body().string();
            token =  new JSONObject(reply).getString("uptoken");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Compresses the bitmap in memory as JPEG at quality 90. The form field "file" carries it
     * under the file name "picture", and "token" carries the upload token. A reply that is not
     * JSON, or that has no "key", raises JSONException.
     */
    public static String uploadBitmap(String qiniuToken, Bitmap bitmap) throws IOException, JSONException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        RequestBody fileBody = RequestBody.create(typeJpg, baos.toByteArray());
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", "picture", fileBody)
                .addFormDataPart("token", qiniuToken)
                .build();
        Request request = new Request.Builder()
                .url(AsyncHttpUtil.QINIU_UPLOAD)
                .post(requestBody)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        return new JSONObject(response.body().string()).getString("key");
    }

    public static String uploadImage(String qiniuToken, String filePath, int maxSide) throws IOException, JSONException {
        // A throwaway Point receives the uploaded size, for callers that don't need it.
        return uploadImage(qiniuToken, filePath, maxSide, new Point());
    }

    public static String uploadImage(String qiniuToken, String filePath, int maxSide, Point outSize) throws IOException, JSONException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        RequestBody fileBody;
        // Recompression happens only when both sides exceed maxSide. With maxSide 1000, an
        // 800x3000 file is sent as is and outSize becomes 800x3000.
        if (options.outHeight <= maxSide || options.outWidth <= maxSide) {

            outSize.x = options.outWidth;
            outSize.y = options.outHeight;

            File file = new File(filePath);
            // The file's bytes are streamed as is under the image/jpeg type.
            fileBody = RequestBody.create(typeJpg, file);
        } else {
            // For a 4000x3000 image and maxSide 1000 the sample size is 2, so the decoded bitmap
            // is about 2000x1500. Only powers of two are used, so the result can still exceed
            // maxSide.
            options.inSampleSize = calculateInSampleSize(options, maxSide, maxSide);

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            fileBody = RequestBody.create(typeJpg, baos.toByteArray());

            // outSize reports the decoded, downsampled dimensions, not the file's original ones.
            outSize.x = bitmap.getWidth();
            outSize.y = bitmap.getHeight();

            // The bitmap is freed once its JPEG bytes have been copied into the request body.
            bitmap.recycle();
        }

        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", "picture", fileBody)
                .addFormDataPart("token", qiniuToken)
                .build();
        Request request = new Request.Builder()
                .url(AsyncHttpUtil.QINIU_UPLOAD)
                .post(requestBody)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        return new JSONObject(response.body().string()).getString("key");
    }

    /**
     * Returns 1 unless a side exceeds the request. Otherwise it doubles the sample size while both
     * halved dimensions, divided by it, still exceed the request. Example: 3000 high and 4000 wide
     * with a request of 1000 give halves of 1500 and 2000. At 1 both exceed 1000, so it becomes 2;
     * then 750 fails the test and 2 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
