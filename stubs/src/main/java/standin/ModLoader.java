// Stand-in for the loaders' own part of the start (Fabric Loader with Fabric API, FML with NeoForge): loading
// the mod from its metadata, filling the registries as each loader does, and passing the game's events and
// payloads to the mod.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Picks Fabric or NeoForge by name and, for that loader, reads the mod metadata on the system
 * class path, constructs the mod's entry classes, lets them fill the registries, freezes the
 * registries and fills the creative tabs. Afterwards the game calls it to look up payload codecs,
 * run payload handlers, drain the outboxes and fire the server-start and player join and leave
 * events.
 */
public abstract class ModLoader {
    /** Payload codecs and handlers as the loader keeps them. */
    public abstract StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(
            CustomPacketPayload.Type<?> type, boolean toServer);

    /** Runs the mod's handler for a payload that reached its side (player: the sender, or the local player). */
    public abstract void handle(CustomPacketPayload payload, boolean onServer, Player player);

    /** Payloads the mod sent, waiting for the connections to carry them. */
    public abstract Queue<Map.Entry<ServerPlayer, CustomPacketPayload>> clientbound();

    public abstract Queue<CustomPacketPayload> serverbound();

    public abstract String name();

    /** Where the mod finds the game folder; before any mod class loads. */
    public abstract void setGameDir(Path gameDir);

    /** Loads the mods for the side and has them fill the registries. */
    public abstract void loadMods(boolean client) throws Exception;

    public abstract void serverStarting(MinecraftServer server);

    public abstract void playerJoined(Connection connection);

    public abstract void playerLeft(Connection connection);

    public static ModLoader of(String name) {
        return switch (name) {
            case "fabric" -> new Fabric();
            case "neoforge" -> new NeoForgeLoader();
            default -> throw new IllegalArgumentException("Unknown loader " + name + " (fabric or neoforge)");
        };
    }

    /** The game freezes its registries once the mods have filled them, then builds the creative tabs. */
    static void freezeRegistries() {
        for (Identifier id : BuiltInRegistries.REGISTRY.keySet()) BuiltInRegistries.REGISTRY.getValue(id).freeze();
        BuiltInRegistries.REGISTRY.freeze();
    }

    static List<ResourceKey<CreativeModeTab>> tabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .map(id -> ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), id)).toList();
    }

    static List<String> metadata(String file) throws IOException {
        List<String> texts = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources(file))) {
            try (InputStream in = url.openStream()) {
                texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    /** Fabric: fabric.mod.json entry points; everything registers at once; Fabric API's events. */
    static final class Fabric extends ModLoader {
        @Override public String name() { return "Fabric"; }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(
                CustomPacketPayload.Type<?> type, boolean toServer) {
            return (toServer ? PayloadTypeRegistry.serverboundPlay() : PayloadTypeRegistry.clientboundPlay()).codec(type);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void handle(CustomPacketPayload payload, boolean onServer, Player player) {
            Object receiver = (onServer ? ServerPlayNetworking.RECEIVERS : ClientPlayNetworking.RECEIVERS).get(payload.type());
            if (receiver == null) throw new IllegalStateException("No receiver for " + payload.type());
            if (onServer) ((ServerPlayNetworking.PlayPayloadHandler) receiver).receive(payload, () -> (ServerPlayer) player);
            else ((ClientPlayNetworking.PlayPayloadHandler) receiver).receive(payload, Minecraft::getInstance);
        }

        @Override public Queue<Map.Entry<ServerPlayer, CustomPacketPayload>> clientbound() { return ServerPlayNetworking.OUTBOX; }
        @Override public Queue<CustomPacketPayload> serverbound() { return ClientPlayNetworking.OUTBOX; }

        @Override
        public void setGameDir(Path gameDir) {
            FabricLoader.getInstance().setGameDir(gameDir);
        }

        @Override
        public void loadMods(boolean client) throws Exception {
            List<JsonObject> mods = new ArrayList<>();
            for (String text : metadata("fabric.mod.json")) {
                JsonObject mod = JsonParser.parseString(text).getAsJsonObject();
                FabricLoader.getInstance().addMod(mod.get("id").getAsString());
                mods.add(mod);
            }
            // Fabric runs every mod's "main" entry points, then (on a client) every "client" one.
            for (JsonObject mod : mods) {
                for (Object entry : entryPoints(mod, "main")) ((ModInitializer) entry).onInitialize();
            }
            if (client) {
                for (JsonObject mod : mods) {
                    for (Object entry : entryPoints(mod, "client")) ((ClientModInitializer) entry).onInitializeClient();
                }
            }
            freezeRegistries();
            for (ResourceKey<CreativeModeTab> tab : tabs()) {
                var output = new FabricCreativeModeTabOutput(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(tab.identifier()).getDisplayItems());
                CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(output);
            }
        }

        private static List<Object> entryPoints(JsonObject mod, String kind) throws Exception {
            List<Object> entries = new ArrayList<>();
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(kind)) return entries;
            for (JsonElement e : all.getAsJsonArray(kind)) {
                // The whole value goes to Class.forName and gets a no-argument instance, so the
                // Class::member form that Fabric's default adapter accepts for fields and methods,
                // and any adapter key, are not handled here.
                String name = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
                entries.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
            return entries;
        }

        @Override
        public void serverStarting(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        }

        @Override
        public void playerJoined(Connection connection) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection,
                    payload -> ServerPlayNetworking.send(connection.player, payload), connection.player.server);
        }

        @Override
        public void playerLeft(Connection connection) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, connection.player.server);
        }
    }

    /** NeoForge: neoforge.mods.toml and the @Mod classes, a mod bus and its events, NeoForge.EVENT_BUS. */
    static final class NeoForgeLoader extends ModLoader {
        private final Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> payloads = new HashMap<>();
        private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();

        @Override public String name() { return "NeoForge"; }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(
                CustomPacketPayload.Type<?> type, boolean toServer) {
            var registration = payloads.get(type);
            return registration != null && registration.toServer() == toServer ? registration.codec() : null;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void handle(CustomPacketPayload payload, boolean onServer, Player player) {
            PayloadRegistrar.Registration registration = payloads.get(payload.type());
            if (registration == null || registration.toServer() != onServer) {
                throw new IllegalStateException("No " + (onServer ? "serverbound" : "clientbound") + " handler for " + payload.type());
            }
            registration.handler().handle(payload, () -> player);
        }

        @Override public Queue<Map.Entry<ServerPlayer, CustomPacketPayload>> clientbound() { return PacketDistributor.OUTBOX; }
        @Override public Queue<CustomPacketPayload> serverbound() { return ClientPacketDistributor.OUTBOX; }

        @Override
        public void setGameDir(Path gameDir) {
            FMLPaths.loadAbsolutePaths(gameDir);
        }

        @Override
        public void loadMods(boolean client) throws Exception {
            Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
            for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                List<String> ids;
                try (InputStream in = url.openStream()) {
                    ids = modIds(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                Map<String, ModContainer> containers = new HashMap<>();
                for (String id : ids) {
                    ModContainer container = new ModContainer(id);
                    ModList.get().add(container);
                    containers.put(id, container);
                }
                // The common @Mod classes first, then the side's own (which build on what the common ones set up).
                List<AnnotationNode> mods = new ArrayList<>(modClasses(url));
                mods.sort(Comparator.comparing(mod -> mod.values.contains("dist")));
                for (AnnotationNode mod : mods) construct(mod, containers, dist);
            }
            // The mod-bus events, in the game's order; then the registries freeze and the tabs are built.
            for (Identifier id : BuiltInRegistries.REGISTRY.keySet()) {
                Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(id);
                modBus.post(new RegisterEvent(registry.key(), registry));
            }
            modBus.post(new EntityAttributeCreationEvent());
            modBus.post(new RegisterSpawnPlacementsEvent());
            modBus.post(new RegisterPayloadHandlersEvent(payloads));
            freezeRegistries();
            for (ResourceKey<CreativeModeTab> tab : tabs()) {
                modBus.post(new BuildCreativeModeTabContentsEvent(tab,
                        BuiltInRegistries.CREATIVE_MODE_TAB.getValue(tab.identifier()).getDisplayItems()));
            }
        }

        /** Posts one more event on the mod bus (the client's own mod-bus events). */
        public <T extends Event & IModBusEvent> T post(T event) {
            return modBus.post(event);
        }

        /** The modId of each [[mods]] entry. */
        private static List<String> modIds(String toml) {
            List<String> ids = new ArrayList<>();
            boolean inMods = false;
            for (String line : toml.lines().map(String::strip).toList()) {
                // Only the text between the first and last double quote on a line starting with
                // modId inside a [[mods]] table is taken, whereas FML parses the TOML file.
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.startsWith("modId")) ids.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
            return ids;
        }

        /** The @Mod annotations of the classes in the mod file (in a dev layout: the class path's folders). */
        private static List<AnnotationNode> modClasses(URL toml) throws Exception {
            List<Path> roots = new ArrayList<>();
            if (toml.getProtocol().equals("jar")) {
                String jar = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
                roots.add(FileSystems.newFileSystem(Path.of(URI.create(jar))).getPath("/"));
            } else {
                for (URL dir : Collections.list(ClassLoader.getSystemResources(""))) roots.add(Path.of(dir.toURI()));
            }
            List<AnnotationNode> mods = new ArrayList<>();
            for (Path root : roots) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        ClassNode node = new ClassNode();
                        new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
                        if (node.visibleAnnotations == null) continue;
                        for (AnnotationNode a : node.visibleAnnotations) {
                            if (a.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                                a.values.add("class");
                                a.values.add(node.name.replace('/', '.'));
                                mods.add(a);
                            }
                        }
                    }
                }
            }
            return mods;
        }

        /** Constructs a @Mod class for its side, handing its constructor the mod bus, container and side it asks for. */
        private void construct(AnnotationNode mod, Map<String, ModContainer> containers, Dist dist) throws Exception {
            Map<String, Object> values = new HashMap<>();
            for (int i = 0; i < mod.values.size(); i += 2) values.put((String) mod.values.get(i), mod.values.get(i + 1));
            if (values.get("dist") instanceof List<?> dists
                    && dists.stream().noneMatch(d -> ((String[]) d)[1].equals(dist.name()))) return;
            ModContainer container = containers.get((String) values.get("value"));
            if (container == null) throw new IllegalStateException("No [[mods]] entry for @Mod " + values);
            Constructor<?> constructor = Class.forName((String) values.get("class")).getDeclaredConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container
                        : type == Dist.class ? dist : null;
                if (args[i] == null) throw new IllegalStateException("@Mod constructor asks for " + type);
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        }

        @Override
        public void serverStarting(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        }

        @Override
        public void playerJoined(Connection connection) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(connection.player));
        }

        @Override
        public void playerLeft(Connection connection) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(connection.player));
        }
    }
}
