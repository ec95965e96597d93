/*
 * Caches Texture objects by name in a concurrent map. The shorter load overloads fill in false for
 * missing flags and 1 mipmap level, then reach the five-argument load. load, loadBitmap and
 * loadBinary share one map, so a name cached by one of them is returned by the others whatever
 * their arguments. delete frees every cached texture.
 */
package com.ralmenex.oglesapi.textures;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextureLoader {

    private Map<String, Texture> textures = new ConcurrentHashMap<>();
    private Context context;

    public TextureLoader(Context context) {
        this.context = context;
    }

    /**
     * Not cached: each call builds a new Texture, and this loader's delete never frees it.
     */
    public Texture load(int[] tex) {
        return new Texture(tex, context);
    }

    public Texture load(String textureName) {
        return load(textureName, false, false, false);
    }

    public Texture load(String textureName, Boolean linear) {
        return load(textureName, linear, false, false);
    }

    public Texture load(String textureName, Boolean linear, Boolean alpha) {
        return load(textureName, linear, alpha, false);
    }

    public Texture load(String textureName, Boolean linear, Boolean alpha,
                        Boolean mipmaps) {
        return load(textureName, linear, alpha, mipmaps, 1);
    }
    /**
     * The cache key is only the name. After load("a", true, ...), a later load("a", false, ...)
     * returns the first, linear texture.
     */
    public Texture load(String textureName, Boolean linear, Boolean alpha,
                        Boolean mipmaps, int nrOfMipmaps) {
        Texture result;
        if (textures.containsKey(textureName)) {
            result = textures.get(textureName);
        } else {
            result = new Texture(textureName, linear, alpha, mipmaps, nrOfMipmaps, context);
            textures.put(textureName, result);
        }

        return result;
    }
    public Texture loadBitmap(String fileName, Boolean linear, Boolean clamp,
                              Boolean mipmaps) {
        Texture result;
        if (textures.containsKey(fileName)) {
            result = textures.get(fileName);
        } else {
            // The bitmap is decoded only on a cache miss; a hit skips Texture.loadBitmap entirely.
            result = new Texture(Texture.loadBitmap(fileName, context), linear, clamp, mipmaps, context);
            textures.put(fileName, result);
        }
        return result;
    }

    public Texture loadBinary(String textureName, int w, int h, Boolean linear,
                              Boolean clamp, Boolean mipmaps) {
        Texture result;
        if (textures.containsKey(textureName)) {
            result = textures.get(textureName);
        } else {
            // w and h reach the constructor only on a miss, so a cached entry keeps its first
            // size.
            result = new Texture(textureName, w, h, linear, clamp, mipmaps, context);
            textures.put(textureName, result);
        }

        return result;
    }

    /**
     * As in ShaderLoader, removing entries while iterating a ConcurrentHashMap is permitted.
     */
    public void delete() {
        for (Map.Entry<String, Texture> entry : textures.entrySet()) {
            entry.getValue().delete();
            textures.remove(entry.getKey());
        }

    }



}
