// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection to the
// integrated server. Each tick it does what the tracking packets do: twins of the server's entities in the client
// level, the local player following its server player (its inventory too, and a new one on respawn), and the server's
// chat and action-bar lines.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(new ClientAsset.ResourceTexture(
            Identifier.withDefaultNamespace("entity/player/wide/steve"),
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);

    private final Minecraft minecraft;
    /** The local player's side on the server; a respawn puts a new one on the same connection. */
    public ServerPlayer serverPlayer;
    private ClientLevel level;
    /** Where the local player was after the last sync: a change since is its own move, sent to the server. */
    private double lastX, lastY, lastZ;
    private float lastYRot, lastXRot;
    /** How many of the server player's chat and action-bar lines the client has shown. */
    private int shownChat, shownOverlay;
    /** How many of the server level's entity and damage events the client has handled. */
    private int shownEvents;
    /** Whether the local player's death was shown, as the server's kill packet does once. */
    private boolean deathShown;

    private ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** Joins the client to the server as the given player: its level, the local player and the game mode. */
    public static ClientPacketListener join(Minecraft minecraft, ServerPlayer serverPlayer) {
        var listener = new ClientPacketListener(minecraft, serverPlayer);
        minecraft.connection = listener;
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);
        listener.setLevel(serverPlayer.level());
        listener.tick();
        return listener;
    }

    private void setLevel(Level server) {
        level = new ClientLevel(server.dimension(), server);
        shownEvents = ((ServerLevel) server).entityEvents.size();
        minecraft.level = level;
        addLocalPlayer();
    }

    private void addLocalPlayer() {
        var player = new LocalPlayer(level, DEFAULT_SKIN);
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        copy(serverPlayer, player, true);
        level.addFreshEntity(player);
        minecraft.player = player;
        remember(player);
    }

    /** What the respawn packet does: a new local player for the connection's new server player, the death screen closed. */
    private void respawn() {
        serverPlayer = serverPlayer.connection.player;
        level.removeEntity(minecraft.player);
        addLocalPlayer();
        minecraft.gui.setScreen(null);
    }

    public void tick() {
        if (serverPlayer.connection.player != serverPlayer) respawn();
        if (serverPlayer.level() != level.serverLevel()) setLevel(serverPlayer.level());
        syncPlayer(minecraft.player);
        if (serverPlayer.isDeadOrDying() && !deathShown) minecraft.gui.setScreen(new DeathScreen(null, false));
        deathShown = serverPlayer.isDeadOrDying();
        level.setGameTime(serverPlayer.level().getGameTime());
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity entity : serverPlayer.level().getAllEntities()) {
            if (entity != serverPlayer && !entity.isRemoved()) seen.put(entity.getId(), entity);
        }
        seen.forEach((id, entity) -> {
            Entity twin = level.getEntity(id);
            boolean fresh = twin == null;
            if (fresh) {
                twin = entity instanceof Player ? new RemotePlayer(level, DEFAULT_SKIN)
                        : entity.getType().create(level, EntitySpawnReason.LOAD);
                if (twin == null) return;
                twin.setId(id);
                twin.setUUID(entity.getUUID());
                level.addFreshEntity(twin);
            }
            copy(entity, twin, fresh);
        });
        var events = serverPlayer.level().entityEvents;
        for (; shownEvents < events.size(); shownEvents++) {
            var event = events.get(shownEvents);
            Entity twin = level.getEntity(event.entityId());
            if (twin instanceof LivingEntity living && event.damage() != null) living.handleDamageEvent(event.damage());
            else if (twin != null && event.damage() == null) twin.handleEntityEvent(event.event());
        }
        // Twins go last, so an entity removed this tick still got its events.
        for (Entity twin : level.getAllEntities()) {
            if (twin != minecraft.player && !seen.containsKey(twin.getId())) level.removeEntity(twin);
        }
        for (; shownChat < serverPlayer.systemMessages.size(); shownChat++) {
            minecraft.gui.addChat(serverPlayer.systemMessages.get(shownChat));
        }
        for (; shownOverlay < serverPlayer.overlayMessages.size(); shownOverlay++) {
            minecraft.gui.setOverlayMessage(serverPlayer.overlayMessages.get(shownOverlay));
        }
    }

    /** The local player's own moves go to the server as a move packet; then it takes the server's answer. */
    private void syncPlayer(LocalPlayer player) {
        // A move the server made itself (a teleport) wins: the client's own move from before it is dropped.
        boolean teleported = serverPlayer.getX() != lastX || serverPlayer.getY() != lastY || serverPlayer.getZ() != lastZ;
        if (!teleported && (player.getX() != lastX || player.getY() != lastY || player.getZ() != lastZ
                || player.getYRot() != lastYRot || player.getXRot() != lastXRot)) {
            serverPlayer.setYRot(player.getYRot());
            serverPlayer.setXRot(player.getXRot());
            serverPlayer.connection.handleMovePlayer(new ServerboundMovePlayerPacket(player.getX(), player.getY(),
                    player.getZ(), player.getYRot(), player.getXRot(), player.onGround(), true, true));
        }
        copy(serverPlayer, player, false);
        copyInventory(serverPlayer, player);
        remember(player);
    }

    /** The server player's slots, selected slot and off hand, as the inventory menu's slot packets carry them. */
    private static void copyInventory(Player from, Player to) {
        var items = from.getInventory().getNonEquipmentItems();
        for (int i = 0; i < items.size(); i++) to.getInventory().getNonEquipmentItems().set(i, items.get(i).copy());
        to.getInventory().setSelectedSlot(from.getInventory().getSelectedSlot());
        to.setItemInHand(InteractionHand.OFF_HAND, from.getOffhandItem().copy());
    }

    private void remember(LocalPlayer player) {
        lastX = player.getX();
        lastY = player.getY();
        lastZ = player.getZ();
        lastYRot = player.getYRot();
        lastXRot = player.getXRot();
    }

    /** Position, rotation, motion, synched data and health, as the tracking packets carry them. */
    private static void copy(Entity from, Entity to, boolean snap) {
        to.setOldPosAndRot();
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        if (snap) to.setOldPosAndRot();
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.tickCount = from.tickCount;
        to.getEntityData().assignValues(from.getEntityData().getAllValues());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.setHealth(a.getHealth());
            b.setAbsorptionAmount(a.getAbsorptionAmount());
        }
    }
}
