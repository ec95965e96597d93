/*
 * Builds a test Context from named byte arrays. getResources answers identifier lookups and raw
 * reads from those arrays. getAssets packs the same arrays into a temporary zip that a fresh
 * AssetManager opens. Ids are list positions plus one, so a name that was never added resolves to
 * 0.
 */
package com.ralmenex.oglesapi;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * A Context whose resources, looked up by name as the library does, and assets are the test's
 * own.
 */
public class TestData extends ContextWrapper {
    /**
     * These two lists run in parallel: the name at each index belongs to the bytes at the same
     * index of data.
     */
    private final List<String> names = new ArrayList<>();
    private final List<byte[]> data = new ArrayList<>();

    public TestData() {
        super(RuntimeEnvironment.getApplication());
    }

    // name: type/name, as in "raw/box_van", or assets/file
    public TestData with(String name, byte[] bytes) {
        names.add(name);
        data.add(bytes);
        return this;
    }

    @Override
    public Resources getResources() {
        Resources app = getBaseContext().getResources();
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // Drops everything up to ':' and looks up the rest, e.g. "pkg:raw/box_van" becomes
                // "raw/box_van". When a name was added twice the first match wins, and an unknown
                // name gives -1 + 1 = 0.
                return names.indexOf(name.substring(name.indexOf(':') + 1)) + 1;
            }

            @Override
            public InputStream openRawResource(int id) {
                // Turns the one-based id back into an index; id 0 gives index -1 and throws
                // IndexOutOfBoundsException.
                return new ByteArrayInputStream(data.get(id - 1));
            }

            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                return openRawResource(id);
            }
        };
    }

    @Override
    public AssetManager getAssets() {
        try {
            // Each call writes a new zip of all entries, so entries added after an earlier call
            // are still seen.
            File zip = File.createTempFile("assets", ".zip");
            zip.deleteOnExit();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (int i = 0; i < names.size(); i++) {
                    // Entry names become paths inside the zip, which is why assets are added as
                    // "assets/name" and then opened as "name".
                    out.putNextEntry(new ZipEntry(names.get(i)));
                    out.write(data.get(i));
                }
            }
            AssetManager assets = new AssetManager();
            assets.addAssetPath(zip.getPath());
            return assets;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
