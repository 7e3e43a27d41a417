package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.combat.MarioAttack;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.sm64.lib.SM64MarioState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Turns SM64's combat into hits: every frame, each living entity near Mario is tested with [MarioAttack]'s check using Mario's
 * current action, and a hit is queued for the server. A stomp bounces Mario up.
 *
 * A punch may grab the entity instead of hurting it, when the grab predicate takes it.
 */
final class MarioAttacks {
    // Mario's capsule, blocks.
    private static final double RADIUS = 37.0 / Units.PER_BLOCK;

    private static final double HEIGHT = 160.0 / Units.PER_BLOCK;
    private static final double MAX_REACH = 1.0;
    // 30 SM64 units per frame.
    private static final double BOUNCE = 30.0 / Units.PER_BLOCK;
    // The same target is never hit again within this many frames.
    private static final int COOLDOWN_FRAMES = 12;

    /**
     * Entity id to the frame of its last hit or grab. Old entries are pruned only once the map
     * holds more than 64.
     */
    private final Map<Integer, Long> lastHit = new HashMap<>();
    private final Predicate<Entity> grab;
    private final List<Payloads.Attack> pending = new ArrayList<>();
    private long frames;
    /**
     * Hits counted so far.
     */
    int hits;

    MarioAttacks(Predicate<Entity> grab) {
        this.grab = grab;
    }

    /**
     * After each SM64 frame: test Mario's current attack against nearby entities.
     */
    void afterFrame(MarioInstance mario, LocalPlayer player, Level level) {
        SM64MarioState state = mario.state;
        Vec3 pos = mario.position();
        // The capsule grown by 1.1 blocks on every side. Entities outside this box are never
        // tested, whatever an attack's reach.
        AABB area = new AABB(
            pos.x - RADIUS, pos.y, pos.z - RADIUS,
            pos.x + RADIUS, pos.y + HEIGHT, pos.z + RADIUS
        ).inflate(1.1);
        // Counts afterFrame calls and starts at 1, so it is the clock the cooldowns are measured
        // against.
        long frame = ++this.frames;
        boolean bounced = false;
        for (Entity entity : level.getEntities(player, area,
            e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                && e != player.getVehicle() && !e.hasPassenger(player))) {
            Long last = this.lastHit.get(entity.getId());
            // Example: a hit on frame 10 skips this entity on frames 11 to 21, and it can be hit
            // again on frame 22.
            if (last != null && frame - last < COOLDOWN_FRAMES) continue;
            AABB box = entity.getBoundingBox();
            double dx = (box.minX + box.maxX) / 2.0 - pos.x;
            double dz = (box.minZ + box.maxZ) / 2.0 - pos.z;
            // Horizontal distance between the capsule's edge and the entity's box edge. It is
            // negative when they already overlap.
            double gap = Math.sqrt(dx * dx + dz * dz) - RADIUS - entity.getBbWidth() / 2.0f;
            // Mario's capsule must overlap the entity's box vertically.
            boolean overlapsVertically = pos.y <= box.maxY + 0.1 && pos.y + HEIGHT >= box.minY;
            if (!overlapsVertically) continue;
            // Counts as from above when Mario's feet are higher than the entity's mid-height.
            boolean fromAbove = pos.y > box.minY + entity.getBbHeight() * 0.5;
            MarioAttack attack = MarioAttack.determine(
                state.action, state.flags, state.faceAngle, state.velocity[0], state.velocity[1], state.velocity[2],
                dx, dz, fromAbove
            );
            if (attack == null || gap > attack.reach()) continue;
            // The cooldown is recorded before the grab test, so a grabbed entity is also left
            // alone for COOLDOWN_FRAMES.
            this.lastHit.put(entity.getId(), frame);
            if (attack == MarioAttack.PUNCH && this.grab.test(entity))
                continue; // grabbed, not hurt
            this.pending.add(new Payloads.Attack(entity.getId(), attack.ordinal()));
            this.hits++;
            // Several stomps in one frame give a single bounce. Vertical speed is replaced with
            // 30/110, about 0.27 blocks per frame, and horizontal speed is kept.
            if (attack == MarioAttack.STOMP && !bounced) {
                bounced = true;
                Vec3 v = mario.velocity();
                mario.setVelocity(new Vec3(v.x, BOUNCE, v.z));
            }
        }
        // Prune expired cooldowns so the map stays small.
        if (this.lastHit.size() > 64) this.lastHit.values().removeIf(t -> frame - t >= COOLDOWN_FRAMES);
    }

    /**
     * Hits since the last call, for the server to apply.
     */
    List<Payloads.Attack> drain() {
        if (this.pending.isEmpty()) return List.of();
        // Copied before clearing, so later frames never change a list already handed out.
        List<Payloads.Attack> out = List.copyOf(this.pending);
        this.pending.clear();
        return out;
    }
}
