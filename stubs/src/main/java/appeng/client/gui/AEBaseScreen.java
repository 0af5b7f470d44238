// Stand-in for AE2's AEBaseScreen: a menu screen laid out by its style, whose texts are set by id.
package appeng.client.gui;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public abstract class AEBaseScreen<T> extends AbstractContainerScreen<T> {
    private final JsonObject style;
    private final Map<String, Component> textContent = new LinkedHashMap<>();

    protected AEBaseScreen(T menu, JsonObject style) {
        super(menu);
        this.style = style;
    }

    protected void updateBeforeRender() {
    }

    @Override
    public void render() {
        // AE2's screen goes on to draw after this call; the stub's render does nothing else.
        updateBeforeRender();
    }

    /** The texts shown, by id. */
    public Map<String, Component> getTextContent() {
        return textContent;
    }

    protected void setTextContent(String id, Component content) {
        JsonObject texts = style.getAsJsonObject("text");
        if (texts == null || !texts.has(id)) {
            throw new IllegalStateException("The screen style declares no text " + id);
        }
        textContent.put(id, content);
    }

    public void switchToScreen(Screen screen) {
        f_96541_.m_91152_(screen);
    }
}
