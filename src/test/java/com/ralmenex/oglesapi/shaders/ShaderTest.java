/*
 * Checks how ShaderLoader turns a raw resource into a program. The text is split at a [FRAGMENT]
 * line into vertex and fragment sources, and a file without that line yields programId 0 and hands
 * no source to GL. The loader must also keep one Shader per name until delete empties it.
 */
package com.ralmenex.oglesapi.shaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralmenex.oglesapi.GLCalls;
import com.ralmenex.oglesapi.TestData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderTest {

    private final ShaderLoader loader = new ShaderLoader(new TestData()
            .with("raw/split", "vertex source\n[FRAGMENT]\nfragment source".getBytes())
            .with("raw/whole", "vertex source only".getBytes()));

    @Before
    public void resetGL() {
        GLCalls.reset();
    }

    @Test
    public void aSourceSplitAtFragmentMakesOneProgramOfBothParts() {
        assertNotEquals(0, loader.load("split").programId);
        // The newlines on either side of the divider stay with their parts, as the recorded
        // sources show.
        assertEquals(Arrays.asList("vertex source\n", "\nfragment source"), GLCalls.shaderSources);
    }

    @Test
    public void aSourceWithoutTheDividerMakesNoProgram() {
        // No source reaches GL here, so the split has to fail before any shader is compiled.
        assertEquals(0, loader.load("whole").programId);
        assertTrue(GLCalls.shaderSources.isEmpty());
    }

    @Test
    public void theLoaderKeepsOneShaderPerNameUntilDeleted() {
        Shader split = loader.load("split");
        assertSame(split, loader.load("split"));
        assertNotSame(split, loader.load("whole"));

        loader.delete();
        // After delete the same name must give a new Shader, not the one kept before.
        assertNotSame(split, loader.load("split"));
    }
}
