// Stand-in for Minecraft's KeyMapping: name, bound key and a count of presses (click()).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    /**
     * The conflict context, input type and category are dropped here, unlike Minecraft's
     * KeyMapping, which keeps all three.
     */
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(keyCode);
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) { return key.getValue() == keysym; }
}
