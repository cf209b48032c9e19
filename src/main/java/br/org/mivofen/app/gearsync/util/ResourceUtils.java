package br.org.mivofen.app.gearsync.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Reads the raw bytes of a resource, such as a PNG drawable. Returns null when the resource
     * cannot be read, so a partly read file is never returned.
     */
    public static byte[] getContent(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            return content.toByteArray();
        } catch (IOException e) {
            LogUtils.log(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
        }
    }
}
