/*
 * Helpers shared by the tests. startSite copies the site folder into a new temporary directory,
 * serves that copy, and sets AppConfig.siteUrl so the app loads from this server; it keeps
 * siteRoot for tests that edit the served files. drain queues a marker task on the background
 * executor, waits for it, and then idles the main looper.
 */
package com.belnonex.mobile_phone.atfsite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.config.AppConfig;
import config.TaskExecutor;
import site.SiteServer;

/** Starts the stand-in site for a test and waits for the app's background work. */
final class TestSupport {
    /** The folder that the site started last serves. */
    static File siteRoot;

    private TestSupport() {}

    /** Serves a copy of stubs/site/www, which a test may change, and points the app at it. */
    static SiteServer startSite() throws IOException {
        Path copy = Files.createTempDirectory("site");
        Path www = new File("stubs/site/www").toPath();
        try (Stream<Path> files = Files.walk(www)) {
            // Files.walk lists each directory before its contents, so every target folder exists
            // before its files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string so that it joins onto the temporary
                // directory.
                Path target = copy.resolve(www.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        siteRoot = copy.toFile();
        SiteServer site = new SiteServer(siteRoot);
        AppConfig.siteUrl = site.url();
        return site;
    }

    /** Runs the app's queued background work to its end, then what it posted to the main thread. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The marker task counts the latch down; the wait gives up after ten seconds without
        // failing, and the main looper is idled either way.
        TaskExecutor.getInstance().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
