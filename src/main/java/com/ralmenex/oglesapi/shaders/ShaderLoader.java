/*
 * Caches Shader objects by resource name in a concurrent map, so repeated loads of a name return
 * the same compiled program. delete frees each cached program and empties the map.
 */
package com.ralmenex.oglesapi.shaders;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShaderLoader {

    private Map<String, Shader> shaders = new ConcurrentHashMap<>();
    private Context context;

    public ShaderLoader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Shader load(String shaderFileName) {
        Shader result;
        if (shaders.containsKey(shaderFileName)) {
            result = shaders.get(shaderFileName);
        } else {
            result = new Shader(shaderFileName, context);
            shaders.put(shaderFileName, result);
        }
        return result;
    }


    /**
     * Removing entries during the loop is allowed, because ConcurrentHashMap iterators are weakly
     * consistent and do not throw ConcurrentModificationException.
     */
    public void delete() {
        for (Map.Entry<String, Shader> entry : shaders.entrySet()) {
            entry.getValue().delete();
            shaders.remove(entry.getKey());
        }

    }



}
