/*
 * Wires each custom payload type to its codec and handler through the loader's NetworkHelper.
 * Serverbound payloads go to server-side handlers that also receive the sending ServerPlayer.
 * Clientbound payloads go to a matching ClientNetwork method. A payload can only be encoded and
 * decoded once its type and codec are paired here.
 */
package com.torrivio.retro64plus.net;

import com.torrivio.retro64plus.client.ClientNetwork;
import com.torrivio.retro64plus.enemies.BobombEntity;
import com.torrivio.retro64plus.enemies.KoopaShellEntity;
import com.torrivio.retro64plus.platform.NetworkHelper;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.server.ServerGroundPound;
import com.torrivio.retro64plus.server.ServerMarioAttacks;
import com.torrivio.retro64plus.server.ServerMarioHealth;
import com.torrivio.retro64plus.server.ServerMarios;
import com.torrivio.retro64plus.server.ServerShop;

/** Registers all custom payloads. */
public final class Retro64PlusNetwork {

    private Retro64PlusNetwork() {}

    /**
     * Serverbound handlers are BiConsumers of payload and sender, so each handler knows which
     * player sent the payload; clientbound handlers are plain Consumers that take only the
     * payload.
     */
    public static void register() {
        // Services.NETWORK is the loader's NetworkHelper implementation, so this method has the
        // same shape on every loader.
        NetworkHelper net = Services.NETWORK;

        // Client -> server
        net.registerServerbound(Payloads.MarioState.TYPE, Payloads.MarioState.CODEC, ServerMarios::onState);
        // Each serverbound payload type maps to exactly one static handler, so changing a
        // handler's signature means changing its registration line here too.
        net.registerServerbound(Payloads.Attack.TYPE, Payloads.Attack.CODEC, ServerMarioAttacks::onAttack);
        net.registerServerbound(Payloads.SelfDamage.TYPE, Payloads.SelfDamage.CODEC, ServerMarioHealth::onSelfDamage);
        net.registerServerbound(Payloads.GroundPound.TYPE, Payloads.GroundPound.CODEC, ServerGroundPound::onLanding);
        net.registerServerbound(Payloads.ShopBuy.TYPE, Payloads.ShopBuy.CODEC, ServerShop::onBuy);
        // Hold is the only serverbound payload that is checked before dispatch; it is then split
        // by kind between two entity classes.
        net.registerServerbound(Payloads.Hold.TYPE, Payloads.Hold.CODEC, (payload, player) -> {
            // A NaN or infinite yaw drops the whole payload, so neither KoopaShellEntity nor
            // BobombEntity ever receives a non-finite rotation.
            if (!Float.isFinite(payload.yaw())) return;
            // Kind 3 rides a Koopa shell; every other kind is a held object.
            if (payload.kind() == Payloads.Hold.RIDE) {
                KoopaShellEntity.onRide(payload, player);
            } else {
                BobombEntity.onHold(payload, player);
            }
        });

        // Server -> client
        net.registerClientbound(Payloads.Release.TYPE, Payloads.Release.CODEC,
                payload -> ClientNetwork.onRelease(payload));
        // Clientbound handlers only forward the decoded payload to ClientNetwork, which keeps
        // client-only code out of this registration logic.
        net.registerClientbound(Payloads.ShopOffers.TYPE, Payloads.ShopOffers.CODEC,
                payload -> ClientNetwork.onShopOffers(payload));
        net.registerClientbound(Payloads.RemoteMario.TYPE, Payloads.RemoteMario.CODEC,
                payload -> ClientNetwork.onRemoteMario(payload));
        net.registerClientbound(Payloads.MarioRules.TYPE, Payloads.MarioRules.CODEC,
                payload -> ClientNetwork.onRules(payload));
        net.registerClientbound(Payloads.CapState.TYPE, Payloads.CapState.CODEC,
                payload -> ClientNetwork.onCaps(payload));
        net.registerClientbound(Payloads.CoinCount.TYPE, Payloads.CoinCount.CODEC,
                payload -> ClientNetwork.onCoinCount(payload));
        net.registerClientbound(Payloads.Sm64Sound.TYPE, Payloads.Sm64Sound.CODEC,
                payload -> ClientNetwork.onSm64Sound(payload));
        net.registerClientbound(Payloads.StarCount.TYPE, Payloads.StarCount.CODEC,
                payload -> ClientNetwork.onStarCount(payload));
        net.registerClientbound(Payloads.StarCollected.TYPE, Payloads.StarCollected.CODEC,
                payload -> ClientNetwork.onStarCollected(payload));
    }
}
