package by.soldalio.ideal.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PathUtil {

    /**
     * Creates an empty file in the app's external files folder, which camera apps can write to.
     * The name is unique, because the name without extension is the key the file is sent and
     * reported by.
     */
    public static File createNewFile(Context context, String extension) throws IOException {
        File file = new File(context.getExternalFilesDir(null), extension + "_" + UUID.randomUUID().toString().replace("-", "") + "." + extension);
        file.createNewFile();
        return file;
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
