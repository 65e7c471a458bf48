/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Files kept under a local folder (setting kd.fileservice.root); a url is a path in that folder. */
public class FileService {
    private Path path(String url) {
        return Paths.get(System.getProperty("kd.fileservice.root", "target/fileservice")).resolve(url.replaceFirst("^/+", ""));
    }

    public void download(String url, OutputStream out, String userAgent) {
        try {
            Files.copy(path(url), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String upload(String url, InputStream in) {
        try {
            Path file = path(url);
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
