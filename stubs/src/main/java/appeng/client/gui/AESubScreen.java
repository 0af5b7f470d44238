// Stand-in for AE2's AESubScreen: a screen over its parent's menu, with the style at the given path under assets/ae2.
package appeng.client.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public abstract class AESubScreen<M, P extends AEBaseScreen<M>> extends AEBaseScreen<M> {
    private final P parent;

    public AESubScreen(P parent, String stylePath) {
        super(parent.m_6262_(), loadStyle(stylePath));
        this.parent = parent;
        this.f_96541_ = parent.f_96541_;
    }

    private static JsonObject loadStyle(String path) {
        // Reads the style straight from the classpath as JSON, where AE2 loads it through its
        // StyleManager.
        try (InputStream in = AESubScreen.class.getResourceAsStream("/assets/ae2" + path)) {
            if (in == null) {
                throw new IllegalStateException("Missing screen style " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected void returnToParent() {
        switchToScreen(parent);
    }
}
