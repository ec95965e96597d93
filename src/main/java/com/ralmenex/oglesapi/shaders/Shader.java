/*
 * Reads a named raw resource, decodes it with an XOR over the package name when its first byte is
 * 0xFF, and splits it at the "[FRAGMENT]" marker into vertex and fragment sources. It compiles
 * both parts, attaches them to a new GL program and links it, keeping the program name in
 * programId. All GLES20 calls here need a current GL context on the calling thread.
 */
package com.ralmenex.oglesapi.shaders;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;

import com.ralmenex.oglesapi.utils.G;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shader {

    /**
     * GL program name. It stays 0 when the resource yields null or has no marker, because it is
     * only assigned inside that branch.
     */
    public int programId;
    private static final Logger log = LoggerFactory.getLogger(Shader.class);
    /**
     * Quoting is needed because split takes a regex, and bare brackets would form a character
     * class that splits on any one of those letters.
     */
    private final String divider = Pattern.quote("[FRAGMENT]");

    /**
     * Package-private, so code outside this package gets instances through ShaderLoader.load.
     */
    Shader(String name, Context context) {
        String source = loadShader(name, context);

        if (source != null) {
            // vertex source comes first, fragment source after the divider
            String[] src = source.split(divider);
            // With no marker there is a single part, so nothing is created. With two markers,
            // "A[FRAGMENT]B[FRAGMENT]C" gives three parts and C is ignored.
            if (src.length > 1) {
                int vertex = createShader(GLES20.GL_VERTEX_SHADER, src[0]);
                int fragment = createShader(GLES20.GL_FRAGMENT_SHADER, src[1]);
                programId = GLES20.glCreateProgram();

                GLES20.glAttachShader(programId, vertex);
                G.checkGlError();
                GLES20.glAttachShader(programId, fragment);
                G.checkGlError();
                linkProgram();
                // Only flagged now: the program keeps them, and they are freed with it.
                GLES20.glDeleteShader(vertex);
                G.checkGlError();
                GLES20.glDeleteShader(fragment);
                G.checkGlError();
                GLES20.glReleaseShaderCompiler();
                G.checkGlError();
            }
        }
    }

    /**
     * Links whatever is attached to programId. The constructor calls it once, after both shaders
     * are attached.
     */
    public void linkProgram() {
        GLES20.glLinkProgram(programId);
        G.checkGlError();

    }

    public void delete() {
        // For programId 0, glIsProgram returns false, so nothing is deleted.
        if (GLES20.glIsProgram(programId))
            GLES20.glDeleteProgram(programId);
        G.checkGlError();
    }



    /**
     * Returns the new shader name, or 0 if creation or compilation failed. On a compile failure it
     * logs the source, the type constant and the info log, then deletes the shader.
     */
    private static int createShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        G.checkGlError();

        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            G.checkGlError();
            GLES20.glCompileShader(shader);
            G.checkGlError();

            // A one-element array, because the query writes its result into an int array at the
            // given offset.
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            G.checkGlError();

            if (compiled[0] == 0) {
                log.error("Could not compile shader name:" + shaderCode + " =>" + type + ":");
                log.error(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
                G.checkGlError();
            }
        }
        return shader;
    }


    private static String loadShader(String shaderName, Context context) {
        Resources res = context.getResources();
        // For the package p and the name basic, this looks up "p:raw/basic".
        int shader = res.getIdentifier(context.getPackageName() + ":raw/" + shaderName, null, null);
        String result = null;
        InputStream ins = res.openRawResource(shader);
        try {
            byte[] data = readBinary(ins);
            // The mask turns the signed byte into 0..255, so a 0xFF byte compares as 255 rather
            // than -1.
            int firstLetter = data[0] & 0x000000FF;

            // a leading 0xFF byte marks a source XOR-encoded with the package name
            if (firstLetter == 255) {
                String keyWord = context.getPackageName();
                // The marker byte is skipped, so only the bytes after it are XORed.
                result = decrypt(Arrays.copyOfRange(data, 1, data.length), keyWord);
            } else {
                // Unmarked data is decoded with the platform default charset, while decoded data
                // uses UTF-8.
                result = new String(data);
            }

        } catch (IOException e) {
            e.printStackTrace();
            log.error("loadShader IOException", e);
        }

        return result;
    }

    /**
     * XORs byte i with key byte i modulo the key length, using the UTF-8 bytes of keyWord. With a
     * 3-byte key, byte 4 uses key byte 1. Because XOR is its own inverse, the same routine also
     * produces encoded data.
     */
    private static String decrypt(byte[] string, String keyWord) {
        byte[] result = new byte[string.length];
        byte[] keyarr = keyWord.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < string.length; i++) {
            result[i] = (byte) (string[i] ^ keyarr[i % keyarr.length]);//%-not more keyarr.length
        }
        return new String(result, Charset.forName("UTF-8"));
    }



    /**
     * Reads to end of stream in 16 KB chunks, then closes the stream, so callers must not read
     * from it again.
     */
    public static byte[] readBinary(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];

        for (int bytesRead; (bytesRead = in.read(buffer, 0, buffer.length)) != -1; ) {
            bos.write(buffer, 0, bytesRead);
        }
        bos.flush();
        in.close();
        return bos.toByteArray();
    }





}
