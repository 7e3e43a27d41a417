/*
 * Round-trips a sample of each payload in Payloads through its StreamCodec. Each check covers the
 * encoded byte count where one is given, that decoding reads every written byte, and that the
 * result is equal to the original. roundTrip records each payload's class and type id, so the last
 * check can prove that every CustomPacketPayload nested in Payloads was sampled and has its own
 * id. The second test shows that over-long star ids, sound lists and offer lists fail both when
 * encoding and when decoding.
 */
package com.torrivio.retro64plus.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrivio.retro64plus.net.Payloads.*;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PayloadsTest {
    /**
     * Distinct and partly negative values make a swapped or sign-lost field break equality; the
     * pose takes 49 bytes in the sizes below: three floats, an int, thirteen shorts and seven
     * bytes.
     */
    private static final MarioPose POSE = new MarioPose(1.5F, -2F, 3.25F, 8389180,
            (short) 1, (short) -2, (short) 3, (short) 4, (short) 5, (short) 6, (short) 7, (short) 8,
            (short) 9, (short) 10, (short) 11, (short) 12, (short) -13,
            (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) -7);
    // The shop never sends empty stacks (the game's ItemStack.STREAM_CODEC refuses them).
    private static final Item COIN = Registry.register(BuiltInRegistries.ITEM,
            Identifier.fromNamespaceAndPath("test", "coin"), new Item(new Item.Properties()));

    /**
     * JUnit makes a new test instance for each method, so both sets start empty in every test.
     */
    private final Set<Class<?>> kinds = new HashSet<>();
    private final Set<Identifier> ids = new HashSet<>();

    private static RegistryFriendlyByteBuf buffer() {
        // The registry access comes from the built-in registries, so the ItemStack codec can
        // resolve COIN.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
    }

    /** Encodes, checks the size the codec's comment gives (-1: not checked), decodes all of it. */
    private <T extends CustomPacketPayload> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload, int bytes) {
        this.kinds.add(payload.getClass());
        this.ids.add(payload.type().id());
        RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, payload);
        // The size is checked before decoding; zero readable bytes afterwards means the decoder
        // read exactly what was written.
        if (bytes >= 0) assertEquals(bytes, buf.readableBytes(), payload.toString());
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), payload.toString());
        return decoded;
    }

    private <T extends CustomPacketPayload> void check(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload, int bytes) {
        assertEquals(payload, roundTrip(codec, payload, bytes));
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        List<Integer> sounds = Collections.nCopies(MarioUpdate.MAX_SOUNDS, 0x2410C081);
        // An empty Optional costs a single byte.
        check(MarioState.CODEC, new MarioState(Optional.empty()), 1);
        // One presence byte, the 49-byte pose, one list-length byte and 4 bytes per sound; the 32
        // * 4 term takes MAX_SOUNDS to be 32.
        check(MarioState.CODEC, new MarioState(Optional.of(new MarioUpdate(POSE, sounds))), 1 + 49 + 1 + 32 * 4);
        // An id of -1 in variable-length form takes 5 bytes, followed by presence, the pose and an
        // empty list.
        check(RemoteMario.CODEC, new RemoteMario(-1, Optional.of(new MarioUpdate(POSE, List.of()))), 5 + 1 + 49 + 1);
        check(MarioRules.CODEC, new MarioRules(true, false, 5), 3);
        // The small values cost 1 and 2 bytes in variable-length form, while -1 takes 10.
        check(CapState.CODEC, new CapState(0, 1200, -1), 1 + 2 + 10);
        check(SelfDamage.CODEC, new SelfDamage(SelfDamage.LAVA, 300), 3);
        // Three doubles of 8 bytes each.
        check(GroundPound.CODEC, new GroundPound(0.1, -64.25, 3e7), 24);
        // 999,999 fits in three variable-length bytes.
        check(CoinCount.CODEC, new CoinCount(999_999), 3);
        check(StarCount.CODEC, new StarCount(12, 1.6F, 0.4F), 9);
        // "é" is two bytes in UTF-8, so 256 characters take 512 bytes plus a 2-byte length, and
        // 300 takes 2 more; 256 characters pass while 257 fail below, so the limit counts
        // characters.
        check(StarCollected.CODEC, new StarCollected("é".repeat(256), 300), 2 + 512 + 2);
        // A negative value in variable-length form takes 5 bytes.
        check(ShopBuy.CODEC, new ShopBuy(-3), 5);
        check(Hold.CODEC, new Hold(42, Hold.RIDE, -90.5F), 6);
        check(Release.CODEC, new Release(200), 2);
        check(Sm64Sound.CODEC, new Sm64Sound(0.5, 64, -3, 0x2410C081), 28);
        check(Attack.CODEC, new Attack(7, 3), 2);

        // ItemStack has no equals, so the offers are compared field by field.
        List<Offer> offers = new ArrayList<>();
        // 256 offers, with counts cycling from 1 to 64; this is the largest list accepted, since
        // 257 fails below.
        for (int i = 0; i < 256; i++) offers.add(new Offer(new ItemStack(COIN, i % 64 + 1), i * 10, i));
        List<Offer> read = roundTrip(ShopOffers.CODEC, new ShopOffers(offers), -1).offers();
        assertEquals(offers.size(), read.size());
        for (int i = 0; i < offers.size(); i++) {
            Offer a = offers.get(i), b = read.get(i);
            assertEquals(List.of(COIN, a.stack().getCount(), a.price(), a.stars()),
                    List.of(b.stack().getItem(), b.stack().getCount(), b.price(), b.stars()));
        }

        // Every payload kind was sampled, and each has its own type id.
        long kinds = Arrays.stream(Payloads.class.getDeclaredClasses()).filter(CustomPacketPayload.class::isAssignableFrom).count();
        assertEquals(kinds, this.kinds.size());
        assertEquals(kinds, this.ids.size());
    }

    @Test
    void overLongStarIdsSoundListsAndOfferListsFailBothWays() {
        // Each list is one element over its limit.
        List<Integer> sounds = Collections.nCopies(MarioUpdate.MAX_SOUNDS + 1, 1);
        var offers = Collections.nCopies(257, new Offer(new ItemStack(COIN, 1), 1, 0));
        assertThrows(RuntimeException.class, () -> StarCollected.CODEC.encode(buffer(), new StarCollected("s".repeat(257), 1)));
        assertThrows(RuntimeException.class, () -> MarioUpdate.CODEC.encode(buffer(), new MarioUpdate(POSE, sounds)));
        assertThrows(RuntimeException.class, () -> ShopOffers.CODEC.encode(buffer(), new ShopOffers(offers)));

        // Decoding refuses them too, with every element there to read.
        RegistryFriendlyByteBuf id = buffer();
        // The length 257 is followed by all 257 ASCII bytes and then the value, so the decode
        // fails on the length and not on running out of data.
        ByteBufCodecs.VAR_INT.encode(id, 257);
        id.writeBytes("s".repeat(257).getBytes(StandardCharsets.UTF_8));
        ByteBufCodecs.VAR_INT.encode(id, 1);
        assertThrows(RuntimeException.class, () -> StarCollected.CODEC.decode(id));
        RegistryFriendlyByteBuf update = buffer();
        MarioPose.CODEC.encode(update, POSE);
        // The count is MAX_SOUNDS + 1, and each sound is a plain 4-byte int, as in the sizes
        // above.
        ByteBufCodecs.VAR_INT.encode(update, sounds.size());
        sounds.forEach(sound -> ByteBufCodecs.INT.encode(update, sound));
        assertThrows(RuntimeException.class, () -> MarioUpdate.CODEC.decode(update));
        RegistryFriendlyByteBuf shop = buffer();
        // 257 offers, each written with Offer.CODEC after the list length.
        ByteBufCodecs.VAR_INT.encode(shop, offers.size());
        offers.forEach(offer -> Offer.CODEC.encode(shop, offer));
        assertThrows(RuntimeException.class, () -> ShopOffers.CODEC.decode(shop));
    }
}
