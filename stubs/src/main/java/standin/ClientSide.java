// The start's client side, for both loaders: the loaders' client registrations and Mod Menu's entry points, the
// game's Minecraft with the local player joined to the integrated server, and the client's tick and frame.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ClientSide {
    private ClientSide() {}

    /** The game's client comes first; the mods' client init runs while it starts. */
    public static Minecraft create(Path gameDir) {
        return new Minecraft(gameDir.toFile());
    }

    /** After the loader loaded the mods for the client: the mods' keys into the options and the renderer tables,
     *  as Fabric API does at once and NeoForge through its client mod-bus events; then Mod Menu's entry points. */
    public static void modsLoaded(ModLoader loader, Minecraft mc) throws Exception {
        if (loader instanceof ModLoader.NeoForgeLoader neoForge) {
            neoForge.post(new RegisterKeyMappingsEvent(mc.options.keyMappings));
            neoForge.post(new EntityRenderersEvent.RegisterRenderers());
            return;
        }
        mc.options.keyMappings.addAll(KeyMappingHelper.KEYS);
        for (String text : ModLoader.metadata("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseString(text).getAsJsonObject();
            JsonObject entries = mod.getAsJsonObject("entrypoints");
            if (entries == null || !entries.has("modmenu")) continue;
            for (JsonElement e : entries.getAsJsonArray("modmenu")) {
                String name = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
                ModMenu.register(mod.get("id").getAsString(), (ModMenuApi) Class.forName(name).getConstructor().newInstance());
            }
        }
    }

    /** With the server started: the sound engine, the renderers and the initial screens; the local player joins. */
    public static void join(Minecraft mc, ServerPlayer player) {
        mc.start();
        ClientPacketListener.join(mc, player);
    }

    /** One client tick and one frame after it. */
    public static void tick(Minecraft mc) {
        mc.tick();
        mc.renderFrame(1.0F);
    }

    /** Clicks the open screen's button whose text has the given translation key (or text); false if none. */
    public static boolean click(Minecraft mc, String key) {
        var screen = mc.gui.screen();
        if (screen == null) return false;
        for (var child : screen.children()) {
            if (child instanceof Button b && (b.getMessage() instanceof MutableComponent m && key.equals(m.getKey())
                    || b.getMessage().getString().startsWith(key))) {
                return screen.mouseClicked(new MouseButtonEvent(b.x + 1, b.y + 1, 0), false);
            }
        }
        return false;
    }
}
