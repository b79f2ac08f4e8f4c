/* Stand-in for com.danikula.videocache (stubs/, named in the README): no registry serves it. A small
   cache for the audio the app plays online: the first request caches the file in the background and
   plays the original address; once it is cached, the local copy is given. */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1));
        if (cached.exists()) return cached.getAbsolutePath();
        new Thread(() -> {
            File part = new File(cached.getPath() + ".part");
            try (InputStream in = new URL(url).openStream()) {
                cacheDir.mkdirs();
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.move(part.toPath(), cached.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                part.delete();
            }
        }).start();
        return url;
    }
}
