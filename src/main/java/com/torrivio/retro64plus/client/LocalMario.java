package com.torrivio.retro64plus.client;

import com.torrivio.retro64plus.MarioCharacter;
import com.torrivio.retro64plus.MarioHooks;
import com.torrivio.retro64plus.Retro64Plus;
import com.torrivio.retro64plus.enemies.BobombEntity;
import com.torrivio.retro64plus.enemies.KoopaShellEntity;
import com.torrivio.retro64plus.health.MarioHealth;
import com.torrivio.retro64plus.net.MarioUpdate;
import com.torrivio.retro64plus.net.Payloads;
import com.torrivio.retro64plus.platform.Services;
import com.torrivio.retro64plus.sm64.Actions;
import com.torrivio.retro64plus.sm64.LibSM64;
import com.torrivio.retro64plus.sm64.Units;
import com.torrivio.retro64plus.sm64.lib.SM64MarioInputs;
import com.torrivio.retro64plus.world.CollisionBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The local player, when toggled into Mario. Each client tick runs the
 * libsm64 frames due (1.5 per tick), drives the player to Mario's position
 * and sends Mario's state, damage, attacks and holds to the server.
 */
public final class LocalMario {
    private static final int RADIUS = 6;
    private static final int BELOW = 8;
    private static final int ABOVE = 8;
    /** Rebuild the world surfaces at most this often (frames). */
    private static final int REBUILD_FRAMES = 6;
    /** Beyond this, an out-of-band move (respawn, death, teleport) resyncs. */
    private static final double TELEPORT_DISTANCE = 1.5;

    /** Ticks to wait while dying before showing a death screen. */
    static final int DEATH_SCREEN_DELAY = 50;
    /** A hit is resolved when health drops, or after this many ticks. */
    private static final int HIT_WAIT_TICKS = 2;

    @Nullable
    private static LocalMario active;

    private final MarioInstance mario;
    private final CollisionBuilder collision = new CollisionBuilder();
    private final CameraType previousCamera;
    private LocalPlayer player;
    private Level level;

    private long ticks;
    @Nullable
    private BlockPos collisionCenter;
    private int framesSinceCollision;
    /** Position the player was last driven to; noticing the player moved elsewhere
     *  (respawn, death) is how we know to resync Mario. */
    private Vec3 placedAt;
    private boolean wasRiding;
    private boolean wasSleeping;
    /** Throws/punches done in the world. */
    private final MarioAttacks attacks = new MarioAttacks(this::tryGrab);
    /** Entity id of the bobomb held in hand, or -1. */
    private int heldBobomb = -1;
    /** Riding a shell (entity id in {@link #rideShellId}). */
    private boolean ridingShell;
    private int rideShellId = -1;
    /** Hold events this tick, sent to the server at the end of the tick. */
    private final List<Payloads.Hold> holds = new ArrayList<>();
    /** Sounds this tick, flushed into the network payload. */
    private final List<Integer> tickSounds = new ArrayList<>();
    /**
     * Per-frame sound buffer. lastFrameSounds reports how many of the 16 slots were filled.
     */
    private final int[] frameSounds = new int[16];
    /** Fall/lava self-damage accumulating over this tick's frames. */
    private int selfFallDamage;
    private int selfLavaDamage;
    /** A hit whose knockback is waiting for the resulting health change. */
    @Nullable
    private DamageSource pendingHit;
    private int pendingHitAge;
    /**
     * -1 means no reading yet. The first tick's difference is then negative and cannot resolve a
     * hit by itself.
     */
    private float lastHealth = -1F;

    // Death: the death screen is held back for a delay, then opened.
    @Nullable
    private Screen heldDeathScreen;
    private boolean holdingDeathScreen;
    private int deadTicks;
    /** Set while we open a death screen ourselves, so
     *  {@link #holdDeathScreen} doesn't intercept our own open. */
    private static boolean openingDeathScreen;

    // Counters of what Mario did, logged by DevAutoTest.
    /** Times Mario took damage (knockback actually applied). */
    int knockbacks;
    /** Where the last ground pound landed, if not yet sent. */
    @Nullable
    private Vec3 groundPoundAt;
    int groundPounds;
    int starDances;
    int grabs;
    int throwsMade;
    int teleports;
    int shellRides;

    private LocalMario(MarioInstance mario, LocalPlayer player, CameraType previousCamera) {
        this.mario = mario;
        this.player = player;
        this.level = player.level();
        this.previousCamera = previousCamera;
        this.placedAt = player.position();
    }

    public static boolean isActive() {
        return active != null;
    }

    @Nullable
    static LocalMario active() {
        return active;
    }

    static void toggle() {
        if (active != null) {
            turnOff();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator()) {
            return;
        }
        MarioTexture.ensureRegistered();
        // Load the spawn area's surfaces before Mario is created.
        CollisionBuilder spawnCollision = new CollisionBuilder();
        BlockPos at = player.blockPosition();
        spawnCollision.build(player.level(), at, RADIUS, BELOW, ABOVE, player.level().getMinY());
        LibSM64.lib().sm64_static_surfaces_load(spawnCollision.toSurfaces(), spawnCollision.triangleCount());

        MarioInstance mario = MarioInstance.create(player.position());
        if (mario == null) {
            Retro64Plus.LOGGER.warn("libsm64 refused to create Mario at {}", player.position());
            return;
        }
        LocalMario local = new LocalMario(mario, player, mc.options.getCameraType());
        local.collisionCenter = at;
        // Minecraft yaw in degrees becomes Mario's angle with the sign flipped, as in
        // updateRiding.
        mario.setAngle(Math.toRadians(-player.getYRot()));
        active = local;
        MarioHooks.setLocalMario(player);
        player.getAbilities().flying = false;
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    static void turnOff() {
        LocalMario local = active;
        if (local == null) {
            return;
        }
        local.release();
        Minecraft.getInstance().options.setCameraType(local.previousCamera);
    }

    private void release() {
        if (heldBobomb >= 0 && Minecraft.getInstance().getConnection() != null) {
            // Tell the server the held bobomb is dropped.
            Services.NETWORK.sendToServer(new Payloads.Hold(heldBobomb, Payloads.Hold.DROP, mario.state.faceAngle));
        }
        heldBobomb = -1;
        // active is cleared before any held death screen opens, so holdDeathScreen lets that open
        // through.
        active = null;
        // A death screen still held (e.g. toggled off while dying) opens now
        // rather than never.
        if (holdingDeathScreen && Minecraft.getInstance().level != null) {
            openDeathScreen(heldDeathScreen);
        }
        MarioHooks.setLocalMario(null);
        mario.delete();
        if (Minecraft.getInstance().getConnection() != null) {
            Services.NETWORK.sendToServer(new Payloads.MarioState(Optional.empty()));
        }
        // Runs after MarioHooks is cleared, so the player's bounding box is recomputed without
        // Mario.
        player.refreshDimensions();
    }

    static void tick() {
        LocalMario local = active;
        if (local == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // No player or level left: turn off.
            turnOff();
            return;
        }
        if (mc.player.isSpectator()) {
            turnOff();
            return;
        }
        // While paused, ticks does not advance, so no burst of catch-up frames runs on resume.
        if (mc.isPaused()) {
            return;
        }
        local.update(mc);
    }

    private void update(Minecraft mc) {
        if (mc.player != player || mc.level != level) {
            // New player (respawn) or level (dimension change).
            player = mc.player;
            level = mc.level;
            MarioHooks.setLocalMario(player);
            collisionCenter = null;
            // placedAt is reset to the new player's position first, so the move check does not
            // fire again next tick.
            placedAt = player.position();
            teleportTo(player.position());
            if (heldBobomb >= 0) {
                mario.drop();
                heldBobomb = -1;
            }
            ridingShell = false;
            rideShellId = -1;
            wasRiding = false;
            wasSleeping = false;
            mario.setAction(205521409);
            heldDeathScreen = null;
            holdingDeathScreen = false;
            deadTicks = 0;
            pendingHit = null;
            lastHealth = -1F;
        } else if (player.position().distanceTo(placedAt) > TELEPORT_DISTANCE
                && !player.isPassenger() && !player.isSleeping()) {
            // The player was moved by something else: bring Mario along.
            teleportTo(player.position());
        }
        player.getAbilities().flying = false;

        ticks++;
        // Integer division spreads 3 frames over 2 ticks: ticks 1, 2, 3, 4 give targets 1, 3, 4,
        // 6, so ticks alternate between 1 and 2 frames and average 1.5.
        long target = ticks * 3 / 2; // 20 Hz sim → 30 Hz SM64 frames
        while (mario.frameCount() < target) {
            runFrame();
        }

        if (!player.isPassenger() && !player.isSleeping()) {
            // Drive the player to where Mario is; while mounted or asleep the
            // player keeps its own position.
            Vec3 pos = mario.position();
            player.setPos(pos.x, pos.y, pos.z);
            player.setDeltaMovement(Vec3.ZERO);
            // The 2048 action flag is Mario's airborne state, so the player counts as grounded
            // only without it.
            player.setOnGround(!Actions.has(mario.state.action, 2048));
            // The player's own motion and fall distance are cleared each tick, because Mario's
            // position and self-damage drive them instead.
            player.resetFallDistance();
            placedAt = player.position();
        } else {
            placedAt = player.position();
        }
        if (player.getBbWidth() != MarioHooks.MARIO_DIMENSIONS.width()) {
            player.refreshDimensions();
        }

        updateHits();
        updateDeath(mc);

        // Send this tick's self-damage, state, attacks and holds to the server.
        if (selfFallDamage > 0) {
            Services.NETWORK.sendToServer(new Payloads.SelfDamage(Payloads.SelfDamage.FALL, selfFallDamage));
        }
        if (selfLavaDamage > 0) {
            Services.NETWORK.sendToServer(new Payloads.SelfDamage(Payloads.SelfDamage.LAVA, selfLavaDamage));
        }
        selfFallDamage = 0;
        selfLavaDamage = 0;
        MarioUpdate state = new MarioUpdate(mario.pose(character().id()), List.copyOf(tickSounds));
        tickSounds.clear();
        Services.NETWORK.sendToServer(new Payloads.MarioState(Optional.of(state)));
        for (Payloads.Attack attack : attacks.drain()) {
            Services.NETWORK.sendToServer(attack);
        }
        // Runs after the frames and before the holds are flushed, so a throw or drop made this
        // tick goes out in the same tick as any grab.
        updateHolding();
        for (Payloads.Hold hold : holds) {
            Services.NETWORK.sendToServer(hold);
        }
        holds.clear();
        if (groundPoundAt != null) {
            Services.NETWORK.sendToServer(new Payloads.GroundPound(
                    groundPoundAt.x, groundPoundAt.y, groundPoundAt.z));
            groundPounds++;
            groundPoundAt = null;
        }
    }

    /** The star-get dance. */
    void starDance() {
        if (!player.isAlive()) {
            return;
        }
        int action = mario.state.action;
        // Pick the dance variant for the current action group or airborne state.
        if ((action & 0x1c0) == 192) {
            mario.setAction(4867, 1);
        } else if (Actions.has(action, 2048)) {
            mario.setAction(6404, 1);
        } else {
            mario.setAction(4871, 1);
        }
        starDances++;
    }

    /**
     * Grabs the target if it is a grabbable bobomb and nothing is held yet.
     */
    private boolean tryGrab(Entity target) {
        // Only one bobomb is held at a time. If libsm64 refuses the grab, nothing is recorded.
        if (heldBobomb >= 0 || !(target instanceof BobombEntity bobomb) || !bobomb.grabbable()) {
            return false;
        }
        if (!mario.grab()) {
            return false;
        }
        heldBobomb = target.getId();
        holds.add(new Payloads.Hold(heldBobomb, Payloads.Hold.GRAB, mario.state.faceAngle));
        grabs++;
        return true;
    }

    private void updateHolding() {
        if (heldBobomb >= 0 && !mario.holding()) {
            // Mario stopped holding: a throw or a drop.
            boolean thrown = (mario.state.action & 0x80000000) != 0;
            // Hold codes used in this class: 0 grab, 1 throw, 2 drop, 3 shell ride.
            holds.add(new Payloads.Hold(heldBobomb, thrown ? Payloads.Hold.THROW : Payloads.Hold.DROP,
                    mario.state.faceAngle));
            if (thrown) {
                throwsMade++;
            }
            heldBobomb = -1;
        }
    }

    /** The entity was released: stop riding or holding it. */
    public static void onRelease(int entityId) {
        LocalMario local = active;
        if (local == null) {
            return;
        }
        // Releasing the ridden shell only changes Mario's action. ridingShell is cleared by
        // updateShell once libsm64 reports he is no longer riding.
        if (local.ridingShell && local.rideShellId == entityId) {
            local.mario.setAction(Actions.has(local.mario.state.action, 2048)
                    ? 16779404 : 205521409);
            return;
        }
        if (local.heldBobomb != entityId) {
            return;
        }
        local.heldBobomb = -1;
        local.mario.drop();
    }

    /** Where the local Mario holds this bobomb; null if he isn't. */
    @Nullable
    static Vec3 heldBobombPosition(int entityId, float partialTick) {
        LocalMario local = active;
        if (local == null || local.heldBobomb != entityId) {
            return null;
        }
        // Follows the player's interpolated render position, not Mario's frame position.
        return BobombEntity.heldPosition(local.player.getPosition(partialTick), local.mario.state.faceAngle);
    }

    int heldBobomb() {
        return heldBobomb;
    }

    public static void onDamaged(DamageSource source) {
        LocalMario local = active;
        if (local == null) {
            return;
        }
        // The knockback waits for the resulting health change.
        local.pendingHit = source;
        local.pendingHitAge = 0;
    }

    private void updateHits() {
        // Absorption is included, so damage soaked by absorption hearts still counts as health
        // lost.
        float health = player.getHealth() + player.getAbsorptionAmount();
        if (pendingHit != null) {
            float taken = lastHealth - health;
            // pendingHitAge only advances while no health has been lost. After onDamaged sets it
            // to 0, a hit with no health change resolves on the third tick (age 3 > 2).
            if (taken > 0F || ++pendingHitAge > HIT_WAIT_TICKS) {
                DamageSource source = pendingHit;
                pendingHit = null;
                // Fall, lava, drowning and starving never knock Mario back. Fall and lava are also
                // the self-damage this class reports from SM64.
                boolean quiet = source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.LAVA)
                        || source.is(DamageTypeTags.IS_DROWNING) || source.is(DamageTypes.STARVE);
                if (!quiet && player.isAlive()) {
                    // Knockback strength follows the health actually lost.
                    mario.knockback(MarioHealth.toSegments(Math.max(taken, 0F), player.getMaxHealth()),
                            source.getSourcePosition());
                    knockbacks++;
                }
            }
        }
        lastHealth = health;
    }

    private void updateDeath(Minecraft mc) {
        if (!player.isDeadOrDying()) {
            deadTicks = 0;
            return;
        }
        deadTicks++;
        int action = mario.state.action;
        if (action == 277350553 || (action & 0x1c0) == 320) {
            mario.setAction(16779404);
        }
        if (holdingDeathScreen && deadTicks >= DEATH_SCREEN_DELAY) {
            Screen screen = heldDeathScreen;
            heldDeathScreen = null;
            holdingDeathScreen = false;
            openDeathScreen(screen);
        }
    }

    /**
     * Holds back the death screen while Mario is dying, until
     * {@link #DEATH_SCREEN_DELAY} ticks have passed. Returns true when the
     * caller should not open the screen now.
     */
    public static boolean holdDeathScreen(@Nullable Screen screen) {
        LocalMario local = active;
        if (local == null || openingDeathScreen) {
            return false;
        }
        if (screen == null) {
            // A null screen during the delay keeps the screen closed and returns true. If another
            // screen is already open, holding stops and deadTicks jumps to the delay, so later
            // calls and updateDeath stop intercepting.
            if (!local.player.isDeadOrDying() || local.deadTicks >= DEATH_SCREEN_DELAY) {
                return false;
            }
            if (Minecraft.getInstance().gui.screen() != null) {
                // Another screen is already open: stop holding.
                local.heldDeathScreen = null;
                local.holdingDeathScreen = false;
                local.deadTicks = DEATH_SCREEN_DELAY;
                return false;
            }
        } else {
            // The screen is only stashed here. updateDeath opens it once deadTicks reaches the
            // delay (50 ticks, 2.5 s at 20 ticks per second).
            local.heldDeathScreen = screen;
        }
        local.holdingDeathScreen = true;
        return true;
    }

    private static void openDeathScreen(@Nullable Screen screen) {
        // The flag is cleared in finally even if setScreen throws, so later opens are not let
        // through unheld.
        openingDeathScreen = true;
        try {
            Minecraft.getInstance().gui.setScreen(screen);
        } finally {
            openingDeathScreen = false;
        }
    }

    MarioCharacter character() {
        return MarioRules.character();
    }

    int hits() {
        return attacks.hits;
    }

    private void teleportTo(Vec3 pos) {
        teleports++;
        // Surfaces are rebuilt around the destination before Mario is moved there, so he lands on
        // loaded collision.
        refreshCollision(BlockPos.containing(pos), true);
        mario.teleport(pos);
        // ticks restarts at zero, so the frame target (ticks * 3 / 2) and the render frame count
        // up again from the teleport.
        ticks = 0;
    }

    private void runFrame() {
        refreshCollision(BlockPos.containing(mario.position()), false);
        updateInputs();
        updateRiding();
        updateSleeping();
        mario.setWaterLevel(waterLevel());
        // Poison puts the gas level at +infinity, so Mario is always in gas. Without poison it
        // sits at -infinity, so there is no gas.
        mario.setGasLevel(player.hasEffect(MobEffects.POISON) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
        applyEffects();
        mario.setCaps(ClientCaps.flags(), ClientCaps.hiddenFlags(framesIntoTick()));
        // Health that SM64 takes away by itself is reported while alive: as lava damage during the
        // lava action, otherwise as fall damage.
        int hurt = mario.setHealth(MarioHealth.sm64Health(player.getHealth(), player.getMaxHealth(), player.isDeadOrDying()));
        if (hurt > 0 && player.isAlive()) {
            if (mario.state.action == 16910519) {
                selfLavaDamage += hurt;
            } else {
                selfFallDamage += hurt;
            }
        }
        int before = mario.state.action;
        mario.frame();
        // Recorded only on the frame the action begins, not on every frame spent in it. If two
        // begin within one tick, only the last is sent.
        if (mario.state.action == 8389180 && before != 8389180) {
            groundPoundAt = mario.position();
        }
        int sounds = mario.lastFrameSounds(frameSounds);
        // Each frame reports into a 16-slot buffer, and a tick keeps at most 32 sounds. Anything
        // beyond that is dropped.
        for (int i = 0; i < sounds && tickSounds.size() < MarioUpdate.MAX_SOUNDS; i++) {
            tickSounds.add(frameSounds[i]);
        }
        attacks.afterFrame(mario, player, level);
        updateShell();
    }

    /**
     * Mounts a nearby shell when walking into it or falling onto it.
     */
    private void updateShell() {
        if (ridingShell) {
            if (!mario.riding()) {
                ridingShell = false;
                rideShellId = -1;
            }
            return;
        }
        int action = mario.state.action;
        boolean walking = action == 67109952 || action == 1090;
        boolean falling = Actions.has(action, 2048) && mario.state.velocity[1] < 0F;
        if (!walking && !falling) {
            return;
        }
        Vec3 pos = mario.position();
        // Sizes in blocks, from SM64 units divided by 110: 87, 50 and 160 units.
        double reach = 0.7909090909090909;
        double shellHeight = 0.45454545454545453;
        double marioHeight = 1.4545454545454546;
        for (KoopaShellEntity shell : level.getEntitiesOfClass(KoopaShellEntity.class,
                new AABB(pos, pos).inflate(reach + 0.5, marioHeight + 0.5, reach + 0.5), Entity::isAlive)) {
            double dx = shell.getX() - pos.x;
            double dz = shell.getZ() - pos.z;
            // When falling, only a shell below Mario's feet counts.
            if (dx * dx + dz * dz > reach * reach
                    || pos.y > shell.getY() + shellHeight || pos.y + marioHeight < shell.getY()
                    || !walking && pos.y <= shell.getY()) {
                continue;
            }
            // If libsm64 refuses the ride, no other shell is tried this frame.
            if (!mario.rideShell()) {
                return;
            }
            ridingShell = true;
            rideShellId = shell.getId();
            shellRides++;
            holds.add(new Payloads.Hold(shell.getId(), Payloads.Hold.RIDE, mario.state.faceAngle));
            return;
        }
    }

    static boolean ridingShell() {
        LocalMario local = active;
        return local != null && local.ridingShell;
    }

    /** Frames elapsed within the current 20 Hz client tick. */
    private int framesIntoTick() {
        // Counts from the previous tick's target, (ticks - 1) * 3 / 2. With ticks = 2 that base is
        // 1, so the tick's two frames see 0 and then 1. It is clamped at 0 so it never goes
        // negative.
        return (int) Math.max(0, mario.frameCount() - (ticks - 1) * 3 / 2);
    }

    private void refreshCollision(BlockPos center, boolean force) {
        framesSinceCollision++;
        // Rebuilds when forced, when the center block changes, or every 6 frames (about 4 ticks at
        // 1.5 frames per tick). The counter also advances on skipped calls.
        if (!force && center.equals(collisionCenter) && framesSinceCollision < REBUILD_FRAMES) {
            return;
        }
        // Covers a radius of 6 blocks around the center, with 8 blocks below and 8 above.
        collision.build(level, center, RADIUS, BELOW, ABOVE, level.getMinY());
        LibSM64.lib().sm64_static_surfaces_load(collision.toSurfaces(), collision.triangleCount());
        collisionCenter = center;
        framesSinceCollision = 0;
    }

    private void updateInputs() {
        SM64MarioInputs in = mario.inputs;
        ClientInput input = player.input;
        ControllerInput.poll();
        Input keys = input.keyPresses;
        boolean up = keys.forward();
        boolean down = keys.backward();
        boolean keyLeft = keys.left();
        boolean keyRight = keys.right();
        boolean jumping = keys.jump();
        boolean sneaking = keys.shift();
        // Keys as {-1, 0, 1}; the gamepad stick (when deflected) overrides.
        float forward = (up ? 1 : 0) - (down ? 1 : 0);
        float right = (keyRight ? 1 : 0) - (keyLeft ? 1 : 0);
        // The stick wins over the keys only when deflected. DevAutoTest overrides both.
        if (ControllerInput.stickForward != 0F || ControllerInput.stickRight != 0F) {
            forward = ControllerInput.stickForward;
            right = ControllerInput.stickRight;
        }
        if (DevAutoTest.active) {
            forward = DevAutoTest.forward;
            right = DevAutoTest.right;
        }
        // Clamp the input to the unit disc so diagonals are not faster.
        float length = (float) Math.sqrt(forward * forward + right * right);
        if (length > 1F) {
            forward /= length;
            right /= length;
        }
        // Speed/slowness potions scale the stick.
        float speed = stickScale();
        // SM64's stick X runs opposite to the player's right.
        in.stickX = -right * speed;
        in.stickY = forward * speed;
        double yaw = Math.toRadians(player.getYRot());
        in.camLookX = (float) Math.sin(yaw);
        // Yaw 0 gives camLook (0, -1), and yaw 90 degrees gives (1, 0).
        in.camLookZ = (float) -Math.cos(yaw);
        in.buttonA = (byte) (jumping || DevAutoTest.jump || ControllerInput.a ? 1 : 0);
        in.buttonB = (byte) (Retro64PlusClient.ACTION_KEY.isDown() || DevAutoTest.punch
                || ControllerInput.b ? 1 : 0);
        // Sneak maps to the Z button.
        in.buttonZ = (byte) (sneaking || DevAutoTest.crouch || ControllerInput.z ? 1 : 0);
        // The camera is placed at Mario's position, in SM64 units (110 per block).
        Vec3 pos = mario.position();
        in.cameraPosition[0] = (float) (pos.x * Units.PER_BLOCK);
        in.cameraPosition[1] = (float) (pos.y * Units.PER_BLOCK);
        in.cameraPosition[2] = (float) (pos.z * Units.PER_BLOCK);
    }

    /** The SPEED/SLOWNESS potions as movement multipliers on the stick. */
    private float stickScale() {
        float scale = 1F;
        MobEffectInstance speed = player.getEffect(MobEffects.SPEED);
        if (speed != null) {
            scale += 0.1F * (speed.getAmplifier() + 1);
        }
        MobEffectInstance slow = player.getEffect(MobEffects.SLOWNESS);
        if (slow != null) {
            scale -= 0.15F * (slow.getAmplifier() + 1);
        }
        return Math.max(0F, scale);
    }

    /** Levitation makes Mario rise, slow falling caps his fall speed. */
    private void applyEffects() {
        MobEffectInstance levitation = player.getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            Vec3 v = mario.velocity();
            // Each frame adds 0.04 per level and is capped at 0.2 upward. Any faster upward speed,
            // such as from a jump, is pulled down to 0.2.
            mario.setVelocity(new Vec3(v.x, Math.min(v.y + 0.04 * (levitation.getAmplifier() + 1), 0.2), v.z));
            // A grounded Mario is put into the air so he can rise.
            if (!Actions.has(mario.state.action, 2048)) {
                mario.setAction(16779404);
            }
        } else if (player.hasEffect(MobEffects.SLOW_FALLING)) {
            Vec3 v = mario.velocity();
            // Only downward speed beyond -0.2 is limited. Rising is left untouched.
            if (v.y < -0.2) {
                mario.setVelocity(new Vec3(v.x, -0.2, v.z));
            }
        }
    }

    /** While a passenger, follow the vehicle and take the player's facing. */
    private void updateRiding() {
        boolean riding = player.isPassenger();
        if (riding) {
            mario.teleportKeepingHistory(player.position());
            mario.setAngle(Math.toRadians(-player.getYRot()));
            if (mario.state.action != 131952) {
                mario.setAction(131952);
            }
        } else if (wasRiding && mario.state.action == 131952) {
            mario.setAction(205521409);
        }
        wasRiding = riding;
    }

    /**
     * In a bed: lie down on it, then get up once the player wakes.
     */
    private void updateSleeping() {
        boolean sleeping = player.isSleeping();
        if (sleeping && !wasSleeping) {
            player.getSleepingPos().ifPresent(head -> {
                // Place Mario between the bed's head and foot blocks.
                Direction facing = player.getBedOrientation();
                // Midpoint of the head block and the foot block (opposite the facing, north if
                // unknown), raised 0.5625, which is 9/16 of a block.
                Vec3 middle = Vec3.atBottomCenterOf(head)
                        .add(Vec3.atBottomCenterOf(head.relative(facing != null ? facing.getOpposite() : Direction.NORTH)))
                        .scale(0.5)
                        .add(0, 0.5625, 0);
                mario.teleportKeepingHistory(middle);
                if (facing != null) {
                    // Facing south (step 0, 1) gives angle 0, and facing east (1, 0) gives pi/2.
                    mario.setAngle(Math.atan2(facing.getStepX(), facing.getStepZ()));
                }
                mario.setAction(201327107);
                mario.setActionState(1);
            });
        } else if (!sleeping && wasSleeping) {
            mario.setAction(201327108);
        }
        wasSleeping = sleeping;
    }

    /** Top of the water found scanning down from one block above Mario, or -inf. */
    private double waterLevel() {
        // Scans from one block above Mario down 8 blocks. On the first water found, it climbs to
        // the top of that water column and returns that block's y plus the fluid height.
        BlockPos.MutableBlockPos pos = BlockPos.containing(mario.position()).mutable();
        pos.move(0, 1, 0);
        for (int i = 0; i < 8; i++) {
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                while (level.getFluidState(pos.above()).is(FluidTags.WATER)) {
                    pos.move(0, 1, 0);
                }
                FluidState top = level.getFluidState(pos);
                return pos.getY() + top.getHeight(level, pos);
            }
            pos.move(0, -1, 0);
        }
        return Double.NEGATIVE_INFINITY;
    }

    MarioInstance mario() {
        return mario;
    }

    /**
     * Mario's frame position for rendering, interpolated by the partial tick.
     */
    double renderFrame(float partialTick) {
        // Continuous frame position for rendering. For example, ticks = 3 and partialTick = 0.5
        // give 1.5 * 2.5 - 1 = 2.75.
        return 1.5 * (ticks - 1 + partialTick) - 1;
    }
}
