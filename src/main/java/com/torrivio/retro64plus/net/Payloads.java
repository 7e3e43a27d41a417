/*
 * Defines the mod's custom payloads, each a record with a TYPE named under the retro64plus
 * namespace and a StreamCodec that fixes its wire layout. The two pose payloads share one optional
 * MarioUpdate codec, which writes a presence flag and then the update only if there is one. Offer
 * and ShopOffers carry item stacks and so use the registry-aware buffer; the others use the plain
 * FriendlyByteBuf. Most integer fields use VAR_INT, which takes fewer bytes for small non-negative
 * values and five bytes for negative ones.
 */
package com.torrivio.retro64plus.net;

import com.torrivio.retro64plus.config.ServerSettings;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The mod's network payloads. */
public final class Payloads {
    /**
     * The class only holds nested types and static members, so it is never instantiated.
     */
    private Payloads() {}

    /**
     * Builds an id of the form retro64plus:<name>, so "mario_state" becomes
     * retro64plus:mario_state; each payload here must pass a distinct name, or two types would
     * share one id.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("retro64plus", name));
    }

    /* ---------------- Mario poses ---------------- */

    private static final StreamCodec<FriendlyByteBuf, Optional<MarioUpdate>> OPTIONAL_UPDATE =
            ByteBufCodecs.optional(MarioUpdate.CODEC);

    /**
     * The codec maps between the record and its Optional, so on the wire it is just the optional
     * update, with no extra bytes.
     */
    public record MarioState(Optional<MarioUpdate> update) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<MarioState> TYPE = payloadType("mario_state");

        public static final StreamCodec<FriendlyByteBuf, MarioState> CODEC =
                OPTIONAL_UPDATE.map(MarioState::new, MarioState::update);

        @Override public CustomPacketPayload.Type<MarioState> type() { return TYPE; }
    }

    /**
     * The entity id is written first as a VAR_INT, then the optional update in the same form
     * MarioState uses.
     */
    public record RemoteMario(int entityId, Optional<MarioUpdate> update) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RemoteMario> TYPE = payloadType("remote_mario");

        public static final StreamCodec<FriendlyByteBuf, RemoteMario> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RemoteMario::entityId,
                OPTIONAL_UPDATE, RemoteMario::update,
                RemoteMario::new);

        @Override public CustomPacketPayload.Type<RemoteMario> type() { return TYPE; }
    }

    /** What this server lets players be. */
    public record MarioRules(boolean forceMario, boolean allowMario, int allowedCharacters)
            implements CustomPacketPayload {
        /**
         * Two booleans of one byte each, then allowedCharacters as a VAR_INT; the codec passes on
         * any int without checking it.
         */
        public static final CustomPacketPayload.Type<MarioRules> TYPE = payloadType("mario_rules");

        public static final StreamCodec<FriendlyByteBuf, MarioRules> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, MarioRules::forceMario,
                ByteBufCodecs.BOOL, MarioRules::allowMario,
                ByteBufCodecs.VAR_INT, MarioRules::allowedCharacters,
                MarioRules::new);

        @Override public CustomPacketPayload.Type<MarioRules> type() { return TYPE; }
    }

    /* ---------------- cap timers ---------------- */

    public record CapState(long wing, long metal, long vanish) implements CustomPacketPayload {
        /**
         * The three timers are written in wing, metal, vanish order as VAR_LONG; small
         * non-negative values take few bytes, and a negative value takes ten.
         */
        public static final CustomPacketPayload.Type<CapState> TYPE = payloadType("cap_state");

        public static final StreamCodec<FriendlyByteBuf, CapState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, CapState::wing,
                ByteBufCodecs.VAR_LONG, CapState::metal,
                ByteBufCodecs.VAR_LONG, CapState::vanish,
                CapState::new);

        @Override public CustomPacketPayload.Type<CapState> type() { return TYPE; }
    }

    /** Self-damage of the given kind and amount. */
    public record SelfDamage(int kind, int units) implements CustomPacketPayload {
        /**
         * FALL and LAVA are the only kind values named here, but the codec writes whatever int
         * kind holds without checking it against them.
         */
        public static final int FALL = 0;
        public static final int LAVA = 1;

        public static final CustomPacketPayload.Type<SelfDamage> TYPE = payloadType("self_damage");

        public static final StreamCodec<FriendlyByteBuf, SelfDamage> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SelfDamage::kind,
                ByteBufCodecs.VAR_INT, SelfDamage::units,
                SelfDamage::new);

        @Override public CustomPacketPayload.Type<SelfDamage> type() { return TYPE; }
    }

    /** A ground pound at this position. */
    public record GroundPound(double x, double y, double z) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GroundPound> TYPE = payloadType("ground_pound");

        /**
         * Each coordinate is a full 8-byte double, 24 bytes in all, so the position keeps its full
         * precision.
         */
        public static final StreamCodec<FriendlyByteBuf, GroundPound> CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, GroundPound::x,
                ByteBufCodecs.DOUBLE, GroundPound::y,
                ByteBufCodecs.DOUBLE, GroundPound::z,
                GroundPound::new);

        @Override public CustomPacketPayload.Type<GroundPound> type() { return TYPE; }
    }

    /* ---------------- coins ---------------- */

    public record CoinCount(int coins) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CoinCount> TYPE = payloadType("coin_count");

        /**
         * VAR_INT.map gives a codec over a plain ByteBuf, and cast() narrows its buffer type to
         * FriendlyByteBuf so the field type matches.
         */
        public static final StreamCodec<FriendlyByteBuf, CoinCount> CODEC =
                ByteBufCodecs.VAR_INT.map(CoinCount::new, CoinCount::coins).cast();

        @Override public CustomPacketPayload.Type<CoinCount> type() { return TYPE; }
    }

    /* ---------------- star shop ---------------- */

    /** The star count together with the cap duration and recharge. */
    public record StarCount(int stars, float capDuration, float capRecharge) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StarCount> TYPE = payloadType("star_count");

        /**
         * The star count is a VAR_INT, followed by the cap duration and recharge as 4-byte floats.
         */
        public static final StreamCodec<FriendlyByteBuf, StarCount> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, StarCount::stars,
                ByteBufCodecs.FLOAT, StarCount::capDuration,
                ByteBufCodecs.FLOAT, StarCount::capRecharge,
                StarCount::new);

        @Override public CustomPacketPayload.Type<StarCount> type() { return TYPE; }
    }

    /** A star has been collected: its id and the new total. */
    public record StarCollected(String id, int total) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StarCollected> TYPE = payloadType("star_collected");

        /**
         * stringUtf8(256) limits the id to 256 characters, and encoding or decoding a longer one
         * throws.
         */
        public static final StreamCodec<FriendlyByteBuf, StarCollected> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(256), StarCollected::id,
                ByteBufCodecs.VAR_INT, StarCollected::total,
                StarCollected::new);

        @Override public CustomPacketPayload.Type<StarCollected> type() { return TYPE; }
    }

    /** One thing for sale, with its price and star count. */
    public record Offer(ItemStack stack, int price, int stars) {
        /**
         * Offer has no TYPE of its own and is only encoded inside ShopOffers.
         * ItemStack.STREAM_CODEC needs a RegistryFriendlyByteBuf, which is why this codec and the
         * ShopOffers codec are registry-aware.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Offer> CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, Offer::stack,
                ByteBufCodecs.VAR_INT, Offer::price,
                ByteBufCodecs.VAR_INT, Offer::stars,
                Offer::new);
    }

    public record ShopOffers(List<Offer> offers) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ShopOffers> TYPE = payloadType("shop_offers");

        /**
         * The list is capped at ServerSettings.MAX_SHOP_OFFERS entries, and a longer list fails to
         * encode or decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ShopOffers> CODEC =
                Offer.CODEC.apply(ByteBufCodecs.list(ServerSettings.MAX_SHOP_OFFERS))
                        .map(ShopOffers::new, ShopOffers::offers);

        @Override public CustomPacketPayload.Type<ShopOffers> type() { return TYPE; }
    }

    public record ShopBuy(int index) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ShopBuy> TYPE = payloadType("shop_buy");

        /**
         * The index is a bare VAR_INT, and nothing here checks it against the number of offers.
         */
        public static final StreamCodec<FriendlyByteBuf, ShopBuy> CODEC =
                ByteBufCodecs.VAR_INT.map(ShopBuy::new, ShopBuy::index).cast();

        @Override public CustomPacketPayload.Type<ShopBuy> type() { return TYPE; }
    }

    /* ---------------- holding entities ---------------- */

    /**
     * A hold action of the given {@code kind} on {@code entityId}.
     */
    public record Hold(int entityId, int kind, float yaw) implements CustomPacketPayload {
        /**
         * GRAB, THROW, DROP and RIDE name the kind values 0 to 3; the codec does not check kind
         * against them.
         */
        public static final int GRAB = 0;

        public static final int THROW = 1;

        public static final int DROP = 2;

        public static final int RIDE = 3;

        public static final CustomPacketPayload.Type<Hold> TYPE = payloadType("hold");

        /**
         * Written as entity id, then kind as VAR_INTs, then yaw as a 4-byte float.
         */
        public static final StreamCodec<FriendlyByteBuf, Hold> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Hold::entityId,
                ByteBufCodecs.VAR_INT, Hold::kind,
                ByteBufCodecs.FLOAT, Hold::yaw,
                Hold::new);

        @Override public CustomPacketPayload.Type<Hold> type() { return TYPE; }
    }

    /** Let go of {@code entityId}. */
    public record Release(int entityId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Release> TYPE = payloadType("release");

        /**
         * This uses the same map-then-cast pattern as CoinCount, so the wire holds only the
         * VAR_INT entity id.
         */
        public static final StreamCodec<FriendlyByteBuf, Release> CODEC =
                ByteBufCodecs.VAR_INT.map(Release::new, Release::entityId).cast();

        @Override public CustomPacketPayload.Type<Release> type() { return TYPE; }
    }

    /** An SM64 sound played at a position. */
    public record Sm64Sound(double x, double y, double z, int sound) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sm64Sound> TYPE = payloadType("sm64_sound");

        /**
         * The sound id uses fixed 4-byte INT rather than VAR_INT, as the sound list in MarioUpdate
         * does, after three 8-byte doubles.
         */
        public static final StreamCodec<FriendlyByteBuf, Sm64Sound> CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Sm64Sound::x,
                ByteBufCodecs.DOUBLE, Sm64Sound::y,
                ByteBufCodecs.DOUBLE, Sm64Sound::z,
                ByteBufCodecs.INT, Sm64Sound::sound,
                Sm64Sound::new);

        @Override public CustomPacketPayload.Type<Sm64Sound> type() { return TYPE; }
    }

    /**
     * An attack of the given kind on {@code entityId}.
     */
    public record Attack(int entityId, int attack) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Attack> TYPE = payloadType("attack");

        /**
         * Two VAR_INTs are written in order: the entity id, then the attack value.
         */
        public static final StreamCodec<FriendlyByteBuf, Attack> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Attack::entityId,
                ByteBufCodecs.VAR_INT, Attack::attack,
                Attack::new);

        @Override public CustomPacketPayload.Type<Attack> type() { return TYPE; }
    }
}
