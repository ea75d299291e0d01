package com.alnora.hbwds.happytour.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

public class FileUtil {

    /**
     * Makes the parent folders and writes the text as UTF-8, replacing the file.
     */
    public static void writeFile(String path, String text) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file; a missing file throws.
     */
    public static String readTxt(String path, String charset) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), charset);
    }
}
