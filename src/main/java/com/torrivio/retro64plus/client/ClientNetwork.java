/*
 * Handles payloads from the server, most by forwarding their fields into client state: remote
 * Mario updates, cap end ticks, Mario rules, coin and star counts with cap bonuses, and entity
 * releases. Two handlers do more. A collected star updates the count, shows a gold action-bar
 * message and plays a celebration. A sound payload plays through SM64 audio, with vanilla
 * fallbacks for a few sounds.
 */
package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.caps.StarBonus;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.server.ServerSounds;
import com.torrivio.retro64plus.sm64.LibSM64;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

// Client-side payload handlers.
public final class ClientNetwork {

    private ClientNetwork() {}

    public static void onRemoteMario(Payloads.RemoteMario payload) {
        RemoteMarios.onUpdate(payload.entityId(), payload.update());
    }

    public static void onCaps(Payloads.CapState payload) {
        ClientCaps.set(payload.wing(), payload.metal(), payload.vanish());
    }

    public static void onRules(Payloads.MarioRules payload) {
        MarioRules.set(payload.forceMario(), payload.allowMario(), payload.allowedCharacters());
    }

    public static void onCoinCount(Payloads.CoinCount payload) {
        ClientCoins.set(payload.coins());
    }

    public static void onShopOffers(Payloads.ShopOffers payload) {
        // Opens the shop screen with the received offers right away, replacing whatever screen is
        // showing.
        Minecraft.getInstance().gui.setScreen(new ShopScreen(payload.offers()));
    }

    public static void onStarCount(Payloads.StarCount payload) {
        ClientCoins.setStars(payload.stars());
        StarBonus.clientDuration = payload.capDuration();
        StarBonus.clientRecharge = payload.capRecharge();
    }

    public static void onRelease(Payloads.Release payload) {
        LocalMario.onRelease(payload.entityId());
    }

    public static void onStarCollected(Payloads.StarCollected payload) {
        ClientCoins.setStars(payload.total());
        Retro64PlusClient.actionBar(Component.translatable("message.retro64plus.star", payload.total())
                .withStyle(ChatFormatting.GOLD));
        LocalMario local = LocalMario.active();
        // Order of preference: an active local Mario plays its star dance; otherwise the SM64
        // jingle plays once the library is READY; otherwise a vanilla chime plays, and only if a
        // player exists.
        if (local != null) {
            local.starDance();
        } else if (LibSM64.status() == LibSM64.Status.READY) {
            MarioAudio.playStarJingle();
        } else {
            // Without SM64 audio, fall back to a vanilla chime.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1.0f);
            }
        }
    }

    public static void onSm64Sound(Payloads.Sm64Sound payload) {
        Vec3 at = new Vec3(payload.x(), payload.y(), payload.z());
        boolean played = MarioAudio.playAt(at, payload.sound());
        // The test hook hears about every sound and whether it played, before any fallback is
        // tried.
        DevAutoTest.onSound(payload.sound(), played);
        if (played) return;
        // Vanilla stand-ins for a few sounds when the SM64 sound couldn't play.
        Minecraft mc = Minecraft.getInstance();
        // Fallbacks need a level to play in; without one the sound is dropped.
        if (mc.level == null) return;
        switch (payload.sound()) {
            case ServerSounds.COIN ->
                    mc.level.playLocalSound(at.x, at.y, at.z, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3f, 1.6f, false);
            case ServerSounds.ONE_UP ->
                    mc.level.playLocalSound(at.x, at.y, at.z, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.6f, false);
            case ServerSounds.CAP ->
                    mc.level.playLocalSound(at.x, at.y, at.z, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1.0f, 1.0f, false);
            // Sounds other than coin, one-up and cap stay silent when SM64 audio can't play them.
            default -> { }
        }
    }
}
