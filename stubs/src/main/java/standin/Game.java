// The start's handle (no game class): starts a loader and side in a game folder the way the game and its
// loader do, runs the game's ticks, joins players over headless connections and stops. The launcher and the
// tests drive the game through it. One start per JVM: the mod's state is static.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluids;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("Game");
    private static final String[] VANILLA_TABS = {"building_blocks", "colored_blocks", "natural_blocks",
            "functional_blocks", "redstone_blocks", "tools_and_utilities", "combat", "food_and_drinks",
            "ingredients", "spawn_eggs"};
    private static Game started;

    public final ModLoader loader;
    public final boolean client;
    public final Path gameDir;
    private MinecraftServer server;
    /** The joined players' connections; a respawn keeps the connection with its new player. */
    private final List<Connection> connections = new ArrayList<>();
    /** The running client's own connection: the client's serverbound payloads travel on it. */
    Connection local;
    /** The client (client side only): Minecraft.getInstance(). */
    private Minecraft minecraft;

    private Game(ModLoader loader, boolean client, Path gameDir) {
        this.loader = loader;
        this.client = client;
        this.gameDir = gameDir;
    }

    /** Starts the loader ("fabric", "neoforge") on the side ("server", "client") in the game folder. */
    public static synchronized Game start(String loader, String side, Path gameDir) throws Exception {
        if (started != null) throw new IllegalStateException("The game was already started in this JVM");
        if (!side.equals("server") && !side.equals("client")) throw new IllegalArgumentException("Side: server or client");
        // The mixin agent reads the side when the first game class loads; the launcher sets it before.
        System.setProperty("standin.side", side);
        // NeoForge's event bus logs through Log4j's API; with no Log4j backend, its own simple one.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Game game = started = new Game(ModLoader.of(loader), side.equals("client"), gameDir.toAbsolutePath().normalize());
        game.loader.setGameDir(game.gameDir);
        bootstrap();
        if (game.client) game.minecraft = ClientSide.create(game.gameDir);
        game.loader.loadMods(game.client);
        if (game.client) ClientSide.modsLoaded(game.loader, game.minecraft);
        game.startServer();
        if (game.client) game.startClient();
        return game;
    }

    /** The game's own content, registered before any mod's. */
    private static void bootstrap() {
        // Loading these classes registers the game's fluids, blocks, entity types and items.
        List.of(Fluids.EMPTY, Blocks.AIR, EntityType.PLAYER, Items.AIR);
        for (String tab : VANILLA_TABS) {
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(tab), new CreativeModeTab());
        }
        // The game reads its structures from its data pack; here only the villages, which a chunk may start.
        for (String village : List.of("plains", "desert", "savanna", "snowy", "taiga")) {
            Registry.register(BuiltInRegistries.STRUCTURE, Identifier.withDefaultNamespace("village_" + village), new Structure());
        }
    }

    /** The server with its levels: a flat overworld (bedrock, dirt, grass), the nether and the end empty. */
    private void startServer() {
        LOGGER.info("Starting Minecraft server on {}", loader.name());
        server = new MinecraftServer(gameDir.resolve("world"), RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY),
                new Random().nextLong(), List.of(Level.OVERWORLD, Level.NETHER, Level.END));
        server.overworld().flatLayers.addAll(List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()));
        loader.serverStarting(server);
        LOGGER.info("Done! The server is running");
    }

    /** The client side: the local player joins the integrated server; what the server sent it on joining
     *  reaches the client once it has its level and player. */
    private void startClient() {
        ServerPlayer player = joinPlayer("Player");
        local = Connection.of(player);
        ClientSide.join(minecraft, player);
        local.client = minecraft;
        for (CustomPacketPayload payload : List.copyOf(local.received)) loader.handle(payload, false, minecraft.player);
        local.received.clear();
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs n game ticks: received payloads are handled, the server ticks, sent payloads travel. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            for (Connection connection : List.copyOf(connections)) connection.handleIncoming();
            // The integrated server pauses while the client shows a pausing screen.
            if (minecraft == null || !minecraft.isPaused()) server.tickServer(() -> true);
            flush();
            if (minecraft != null) ClientSide.tick(minecraft);
        }
    }

    /** Carries the payloads the mod sent, then shows each player's new chat and action-bar lines. */
    private void flush() {
        for (Map.Entry<ServerPlayer, CustomPacketPayload> out; (out = loader.clientbound().poll()) != null; ) {
            if (out.getKey().connection instanceof Connection to && connections.contains(to)) to.deliver(out.getValue());
        }
        for (CustomPacketPayload up; local != null && (up = loader.serverbound().poll()) != null; ) local.sendToServer(up);
        for (Connection c : connections) {
            if (c == local) continue;
            for (; c.shownChat < c.player.systemMessages.size(); c.shownChat++) {
                LOGGER.info("[{} chat] {}", c.name, c.player.systemMessages.get(c.shownChat).getString());
            }
            for (; c.shownOverlay < c.player.overlayMessages.size(); c.shownOverlay++) {
                LOGGER.info("[{} action bar] {}", c.name, c.player.overlayMessages.get(c.shownOverlay).getString());
            }
        }
    }

    /** A player joins over a headless connection (Connection.of(player) reads what it received). */
    public ServerPlayer joinPlayer(String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level);
        player.setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        BlockPos spawn = level.getSharedSpawnPos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        Connection connection = new Connection(server, player, name, loader);
        connections.add(connection);
        server.getPlayerList().placeNewPlayer(player);
        LOGGER.info("{} logged in with entity id {} at ({}, {}, {})", name, player.getId(), player.getX(), player.getY(), player.getZ());
        server.getPlayerList().broadcastSystemMessage(Component.literal(name + " joined the game"), false);
        loader.playerJoined(connection);
        flush();
        return player;
    }

    public void leave(ServerPlayer player) {
        Connection connection = Connection.of(player);
        loader.playerLeft(connection);
        flush();
        connections.remove(connection);
        server.getPlayerList().remove(player);
        LOGGER.info("{} lost connection: Disconnected", connection.name);
        server.getPlayerList().broadcastSystemMessage(Component.literal(connection.name + " left the game"), false);
    }

    /** Every player leaves, then the server saves and stops. */
    public void stop() {
        for (Connection connection : List.copyOf(connections)) leave(connection.player);
        server.stopServer();
        if (minecraft != null) minecraft.stop();
    }
}
